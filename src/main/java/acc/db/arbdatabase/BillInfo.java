package acc.db.arbdatabase;

/**
 * The pattern and customer of a point-of-sale bill.
 */
public class BillInfo {
	public String customerName = "";
	public String name = "";
}
