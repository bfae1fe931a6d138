/*
 * Holds one document line and computes two totals from a subset of its fields. getTotal divides
 * price times quantity by unitFactor, adds extraCharge, subtracts deduction and adds taxAmount.
 * getNetTotal reuses getTotal and passes both the plain and the full total, with discountRate and
 * discountAmount, to MaterialCostHelper.calcPriceWithMargin. Both methods reset a zero unitFactor
 * to 1 in the field itself, so calling either can change the object.
 */
package acc.db.arbdatabase;

/**
 * Document line with price, quantity and computed totals.
 */
public final class InvoiceLine {
	// Fields the screens of other versions read and write.
	public double bonusQty = 0;
	public String color = "";
	public String costGUID = "00000000-0000-0000-0000-000000000000";
	public double disc = 0;
	public double discountPercent = 0;
	public double extra = 0;
	public double extraValue = 0;
	public double fact = 0;
	public String materialGUID = "00000000-0000-0000-0000-000000000000";
	public double qty = 0;
	public String size = "";
	public int unity = 0;
	public double vatExclusive = 0;
	public String vatGUID = "00000000-0000-0000-0000-000000000000";
	public double vatInclusive = 0;

    public int rowNumber = 0;
    public int typeCode = 0;

    public String itemGuid = "00000000-0000-0000-0000-000000000000";
    public String unitGuid = "00000000-0000-0000-0000-000000000000";
    public String storeGuid = "00000000-0000-0000-0000-000000000000";
    public String costCenterGuid = "00000000-0000-0000-0000-000000000000";
    public String parentGuid = "00000000-0000-0000-0000-000000000000";

    public int status = 0;
    public double price = 0;
    public double quantity = 0;
    public int decimals = 0;
    /**
     * Defaults to 1 so a line with no unit conversion divides by one and keeps price times
     * quantity unchanged.
     */
    public double unitFactor = 1;

    public String note = "";
    public int sortOrder = 0;
    public double discountRate = 0;
    public double taxAmount = 0;
    public double discountAmount = 0;
    public double extraCharge = 0;
    public double bonusAmount = 0;
    public double deduction = 0;
    public double paidAmount = 0;
    public double remaining = 0;
    public String barcode = "";
    public String serialNo = "";

    public double getTotal() {
        double factor = this.unitFactor;
        // Guards the division below, which reads the field, not the local copy. Example: price 12,
        // quantity 6, unitFactor 12 gives 6; extraCharge 2 makes 8; deduction 1 and taxAmount 0.5
        // give 7.5.
        if (factor == 0) {
            this.unitFactor = 1.0d;
        }
        double baseTotal = ((this.price * this.quantity) / this.unitFactor) + this.extraCharge;
        return (baseTotal - this.deduction) + this.taxAmount;
    }

    public double getNetTotal() {
        double factor = this.unitFactor;
        if (factor == 0) {
            this.unitFactor = 1.0d;
        }
        // Unlike getTotal, this base leaves out extraCharge, deduction and taxAmount.
        double baseTotal = (this.price * this.quantity) / this.unitFactor;
        double total = getTotal();
        return MaterialCostHelper.calcPriceWithMargin(this.discountRate, this.discountAmount, baseTotal, total);
    }
}
