package report;

/**
 * Label and unit text, with a scale defaulting to 1.0. As a totals entry of a report file
 * ("field;caption;weight") it holds the field, its caption and column weight.
 */
public final class FormatStyle {
    public String fieldName = "";
    public String caption = "";
    public double weight = 0;
    public String label = "";
    public String unit = "";
    public double scale = 1.0;
}
