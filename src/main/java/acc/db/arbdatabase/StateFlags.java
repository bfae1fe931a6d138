package acc.db.arbdatabase;

/**
 * Defaults are disabled, zero weight and visible.
 */
public final class StateFlags {
	// Fields the screens of other versions read and write.
	public double quantity = 0, rate = 1, totalDiscount = 0, costPrice = 0;
	public String reference = "";
	public String costName = "";
	public int matType = 0;
	public String name = "";
	public int number = 0;
	public String storeName = "";
	public double taxPrice = 0;
	public int taxType = 0;
	public String unitName = "";
	public double warehouseQty = 0;

	// Fields the screens of other versions read and write.
	public double bonusQty = 0;
	public String costGuid = "00000000-0000-0000-0000-000000000000";
	public double discPercent = 0;
	public double discount = 0;
	public double extra = 0;
	public double extraPercent = 0;
	public String guid = "00000000-0000-0000-0000-000000000000";
	public String itemInfo = "";
	public String materialGuid = "00000000-0000-0000-0000-000000000000";
	public String notes = "";
	public double price = 0;
	public double qty = 0;
	public String storeGuid = "00000000-0000-0000-0000-000000000000";
	public String taxGuid = "00000000-0000-0000-0000-000000000000";
	public double unitFactor = 1;
	public int unitIndex = 0;
	public double vat = 0;
	public double vatPercent = 0;

	public boolean enabled = false;
	public double weight = 0;
	public boolean visible = true;

	/** The line's material has stock in its store (stock items only; services always do). */
	public boolean hasStock() {
		return matType != 0 || warehouseQty > 0;
	}
}
