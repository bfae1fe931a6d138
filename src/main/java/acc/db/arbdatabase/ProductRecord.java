/*
 * Holds one product's identity, grouping, pricing, unit, store, account and status values as
 * public fields with defaults. displayName joins code and name when AppSettings.isShowCode is on.
 */
package acc.db.arbdatabase;

/**
 * Plain record holding a product's code, name, prices and related values.
 */
public final class ProductRecord {
	// Fields the screens of other versions read and write.
	public String accountCode = "";
	public String accountName = "";
	public boolean changed = false;
	/**
	 * GUID fields default to this fixed all-zero value rather than an empty string.
	 */
	public String costGuid = "00000000-0000-0000-0000-000000000000";
	public String costName = "";
	public double credit = 0;
	public String currencyGuid = "00000000-0000-0000-0000-000000000000";
	public String currencyName = "";
	/**
	 * Rates and factors default to 1, so multiplying by them leaves a value unchanged.
	 */
	public double currencyRate = 1;
	public double debit = 0;
	public String notes = "";
	public int type = 0;
	public double vatRate = 0;
	public double vatValue = 0;

	public String guid = "";
	public String parentGuid = "";
	public String groupName = "";
	public int typeCode = 0;
	public String code = "";
	public String name = "";
	public String barcode = "";
	public double cost = 0;
	public double price = 0;
	public double minPrice = 0;
	public double discount = 0;
	public String unit = "";
	public String unitGuid = "00000000-0000-0000-0000-000000000000";
	/**
	 * Default factor of 1 means one unit.
	 */
	public double unitFactor = 1;
	public String storeGuid = "00000000-0000-0000-0000-000000000000";
	public String note1 = "";
	public String note2 = "";
	public boolean isActive = false;
	public boolean isDeleted = false;
	/**
	 * The only status flag that defaults to true.
	 */
	public boolean isVisible = true;
	public String accountGuid = "00000000-0000-0000-0000-000000000000";
	public double balance = 0;
	public int sortOrder = 0;

	/** Returns the display name for this product. */
	public String displayName() {
		// Needs both the setting and a non-empty code. With code "A12" and name "Tea" the result
		// is "A12-Tea". With an empty code it is just "Tea".
		if (AppSettings.isShowCode && !code.equals("")) {
			return code + "-" + name;
		}
		return name;
	}
}
