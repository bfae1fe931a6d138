/*
 * A plain holder for one BillItems line. Amounts and percentages start at 0, and the material,
 * store, cost and tax references start as the all-zero GUID.
 */
package acc.db.arbdatabase;

/**
 * One bill line as it is written to BillItems (amounts already in the bill's currency rate).
 */
public class BillItemRecord {
	public double bonusQty = 0;
	public String costGuid = "00000000-0000-0000-0000-000000000000";
	public double discPercent = 0;
	public double discount = 0;
	public double extra = 0;
	public double extraPercent = 0;
	public String guid = "";
	public String itemInfo = "";
	public String materialGuid = "00000000-0000-0000-0000-000000000000";
	public double negativeVat = 0;
	public String notes = "";
	public double positiveVat = 0;
	public double price = 0;
	public double qty = 0;
	public String storeGuid = "00000000-0000-0000-0000-000000000000";
	public String taxGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Starts at 0, not 1, so it has to be set before any quantity is converted with it.
	 */
	public double unitFactor = 0;
	public int unitIndex = 0;
	public double vatPercent = 0;
}
