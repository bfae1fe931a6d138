/*
 * Mutable holder of one record's values: a guid and name, amounts such as price, discounts, tax,
 * quantity, net, total and balance, and selection and active flags. All fields are public and read
 * or written directly.
 */
package acc.db.arbdatabase;

public final class RecordData {
	// Fields the screens of other versions read and write.
	public double discount = 0;
	public boolean selected = false;
	public double total = 0;
	public double weight = 0;

	public String guid = "00000000-0000-0000-0000-000000000000";
	public String name = "";
	public double price = 0.0f;
	public double dis = 0.0f;
	public double net = 0.0f;
	public double tax = 0.0f;
	public double quantity = 0.0f;
	public double balance = 0.0f;
	public double meas = 0.0f;
	public boolean isActive = false;

	public RecordData() {

	}
}
