package acc.db.arbdatabase;

/**
 * Holder for one line's values. factor defaults to 1, and every other field to empty or zero.
 */
public final class LineValues {
    public String text;
    public String unit;
    public int count;
    public double factor;
    public double total;

    public LineValues() {
        this.text = "";
        this.unit = "";
        this.count = 0;
        this.factor = 1;
        this.total = 0;
    }

}
