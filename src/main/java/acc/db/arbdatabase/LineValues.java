/*
 * A mutable holder for one line's values. The constructor starts text and unit empty, count and
 * total at 0, and factor at 1.
 */
package acc.db.arbdatabase;

public final class LineValues {
	// Fields the screens of other versions read and write.
	public String code = "";
	public String name = "";
	public double price = 0;
	public int unitNumber = 0;
	public int unity = 0;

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
