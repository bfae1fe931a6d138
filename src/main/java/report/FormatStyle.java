/*
 * Holds a label, a unit text and a scale factor starting at 1.0.
 */
package report;

public final class FormatStyle {
    public String label = "";
    public String unit = "";
    public double scale = 1.0;
}
