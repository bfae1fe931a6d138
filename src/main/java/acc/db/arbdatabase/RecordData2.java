/*
 * A mutable holder for one record's values, with public fields and no behaviour. Every GUID field
 * starts with the same fixed GUID string, text fields start empty, and amounts start at zero,
 * while rate and currencyVal start at 1.
 */
package acc.db.arbdatabase;

public final class RecordData2 {
	// Fields the screens of other versions read and write.
	public String accountGUID = "00000000-0000-0000-0000-000000000000";
	public String accountName = "";
	public double additionalValue = 0;
	public String contraAccGUID = "00000000-0000-0000-0000-000000000000";
	public String costGUID = "00000000-0000-0000-0000-000000000000";
	public double credit = 0;
	public String currencyGUID = "00000000-0000-0000-0000-000000000000";
	public double currencyVal = 1;
	public double debit = 0;
	public String tieGuid = "00000000-0000-0000-0000-000000000000";


    /**
     * accountGuid and accountGUID are separate fields, as are currencyGuid and currencyGUID, so
     * setting one leaves the other unchanged.
     */
    public String guid;
    public String parentGuid;
    public String code;
    public String unitGuid;
    public double quantity;
    public double price;
    public double amount;
    public String accountGuid;
    public String storeGuid;
    public String costCenterGuid;
    public String currencyGuid;
    public double rate;
    public String name;
    public String notes;
    public String reference;

    public RecordData2() {
        super();

        this.guid = "00000000-0000-0000-0000-000000000000";
        this.parentGuid = "00000000-0000-0000-0000-000000000000";
        this.code = "";
        this.unitGuid = "00000000-0000-0000-0000-000000000000";
        this.quantity = 0;
        this.price = 0;
        this.amount = 0;
        this.accountGuid = "00000000-0000-0000-0000-000000000000";
        this.storeGuid = "00000000-0000-0000-0000-000000000000";
        this.costCenterGuid = "00000000-0000-0000-0000-000000000000";
        this.currencyGuid = "00000000-0000-0000-0000-000000000000";
        this.rate = 1;
        this.name = "";
        this.notes = "";
        this.reference = "";
    }

}
