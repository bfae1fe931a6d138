package report;

/**
 * Prefix, suffix, ratio, decimals and limit, unused unless enabled.
 */
public final class FormatSettings {
    /** A totals column: field, caption, weight, field type (1 int, 2 text, 4 date, 9 amount, 10 qty), any value. */
    public String fieldName = "";
    public String caption = "";
    public double weight = 0;
    public int fieldType = 2;
    public boolean hasValue = false;
    /** Place among the totals columns, 0 to 100. */
    public int order = 100;
    public boolean enabled = false;
    public String prefix = "";
    public String suffix = "";
    public double ratio = 0;
    public int decimals = 2;
    public int limit = 100;
}
