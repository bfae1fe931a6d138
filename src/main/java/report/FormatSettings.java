package report;

/**
 * Prefix, suffix, ratio, decimals and limit, unused unless enabled. As a column of a report's
 * title, field or totals rows: prefix is the field, suffix its caption, ratio its width weight,
 * decimals the field type (1 int, 2 text, 4 date, 9 amount, 10 qty) and limit its place (0 to 100).
 */
public final class FormatSettings {
    public boolean enabled = false;
    public String prefix = "";
    public String suffix = "";
    public double ratio = 0;
    public int decimals = 2;
    public int limit = 100;
}
