/*
 * Mutable per-line document state: public fields whose defaults are set in the constructor, plus
 * two checks that read them. applyAdjustment fills adjustment from baseAmount and sign, and
 * checkCreditLimit compares quantity times rate against creditLimit under global AppSettings
 * flags. Callers set the fields directly, and nothing here validates them.
 */
package acc.db.arbdatabase;

public final class DocumentState {
	// Fields the screens of other versions read and write.
	public String materialGuid = "00000000-0000-0000-0000-000000000000";
	public int offerIndex = 0;
	public int priceLevel = 0;
	public int printerState = 0;
	public double taxPrice = 0;
	public int taxType = 0;
	public int unityId = 0;

    public String guid;
    public int lineType;
    public int decimals;
    public String note;
    public String reference;
    public double rate;
    public double quantity;
    public double amount;
    public double discount;
    public double tax;
    public double totalDiscount;
    public double totalTax;
    public double costTotal;
    public double netTotal;
    public double grossTotal;
    public double paidAmount;
    public double balance;
    public boolean taxable;
    public double extra;
    public String code;
    public String barcode;
    public String unit;
    public String serial;
    public String remarks;
    public String priceGuid;
    public double baseAmount;
    public int sign;
    public int mode;
    public double minPrice;
    public double maxPrice;
    public double adjustment;
    public double rounding;
    public double creditLimit;
    public String itemGuid;
    public String storeGuid;
    public String description;
    public String summary;
    public int flagA;
    public int flagB;
    public int flagC;
    public boolean selected;
    public boolean enabled;
    public boolean locked;
    public int rowIndex;

    /**
     * Defaults: rate is 1, so quantity times rate equals quantity until a rate is set. Decimals is
     * 1, taxable and enabled are true, and rowIndex is -1. creditLimit is -9999999, a value
     * checkCreditLimit skips.
     */
    public DocumentState() {
        guid = "00000000-0000-0000-0000-000000000000";
        lineType = 0;
        decimals = 1;
        note = "";
        reference = "";
        rate = 1;
        quantity = 0;
        amount = 0;
        discount = 0;
        tax = 0;
        totalDiscount = 0;
        totalTax = 0;
        costTotal = 0;
        netTotal = 0;
        grossTotal = 0;
        paidAmount = 0;
        balance = 0;
        taxable = true;
        extra = 0;
        code = "";
        barcode = "";
        unit = "";
        serial = "";
        remarks = "";
        priceGuid = "00000000-0000-0000-0000-000000000000";
        baseAmount = 0;
        sign = 0;
        mode = 0;
        minPrice = 0;
        maxPrice = 0;
        adjustment = 0;
        rounding = 0;
        creditLimit = -9999999;
        itemGuid = "00000000-0000-0000-0000-000000000000";
        storeGuid = "00000000-0000-0000-0000-000000000000";
        description = "";
        summary = "";
        flagA = 0;
        flagB = 0;
        flagC = 0;
        selected = false;
        enabled = true;
        locked = false;
        rowIndex = -1;
    }

    /**
     * Only fills an unset adjustment. When both flags are true, adjustment is 0 and baseAmount is
     * nonzero, adjustment becomes baseAmount, negated when sign is 0. Example: baseAmount 5 with
     * sign 0 gives -5, and with sign 1 gives 5. A nonzero adjustment is never overwritten, so
     * repeated calls leave it unchanged.
     */
    public void applyAdjustment(boolean allowAdvancedFeatures, boolean applyAdjustment) {
        if (allowAdvancedFeatures && applyAdjustment && adjustment == 0 && baseAmount != 0) {
            adjustment = baseAmount;
            if (sign == 0) {
                adjustment *= -1;
            }
        }
    }

    /**
     * Always passes with stored procedures or mode 1. Returns false only when the database is
     * writable and either isMatWarehouseWarning is set or allowSaleNoneMaterial is false. The line
     * total must also exceed the limit by more than a negligible amount. Example: creditLimit 10,
     * quantity 3 and rate 4 leave -2 and fail. A limit of -9999999 always passes.
     */
    public boolean checkCreditLimit() {
        if (AppSettings.usesStoredProcs()) {
            return true;
        }
        if (mode == 1) {
            return true;
        }
        if (AppSettings.isWritableDb()
                && (AppSettings.isMatWarehouseWarning || !MaterialCostHelper.allowSaleNoneMaterial())) {
            double restLimit = creditLimit - quantity * rate;
            if (restLimit < 0 && !AppDatabase.isNegligible(restLimit) && creditLimit != -9999999) {
                return false;
            }
        }
        return true;
    }
}
