/*
 * Two name fields that start as ""; neither constructor sets them.
 */
package acc.db.arbdatabase;

/**
 * The pattern and customer of a point-of-sale bill.
 */
public class BillInfo {
	public BillInfo() {
	}

	/** The int is ignored (the form the POS screen uses). */
	public BillInfo(int ignored) {
	}

	public String customerName = "";
	public String name = "";
}
