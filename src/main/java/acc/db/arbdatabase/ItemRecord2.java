/*
 * Plain holder for one item line: identifiers, quantity, unit price, name, unit, discount and
 * note.
 */
package acc.db.arbdatabase;

public final class ItemRecord2 {
	public String guid;
	public String code;
	public double quantity;
	public double unitPrice;
	public String name;
	public String unit;
	public double discount;
	public String note;
}
