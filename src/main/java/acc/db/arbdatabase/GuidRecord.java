package acc.db.arbdatabase;

/**
 * Every GUID field starts as the all-zero GUID string rather than null, and version starts at 0.
 */
public final class GuidRecord {
	// Fields the screens of other versions read and write.
	public String posBillGuid = "00000000-0000-0000-0000-000000000000";

    public String billGuid = "00000000-0000-0000-0000-000000000000";
    public String bondGuid = "00000000-0000-0000-0000-000000000000";
    public String accountGuid = "00000000-0000-0000-0000-000000000000";
    public String customerGuid = "00000000-0000-0000-0000-000000000000";
    public String materialGuid = "00000000-0000-0000-0000-000000000000";
    public String groupGuid = "00000000-0000-0000-0000-000000000000";
    public String posGuid = "00000000-0000-0000-0000-000000000000";
    public String orderGuid = "00000000-0000-0000-0000-000000000000";
    public String tableGuid = "00000000-0000-0000-0000-000000000000";
    public String partGuid = "00000000-0000-0000-0000-000000000000";
    public String noteGuid = "00000000-0000-0000-0000-000000000000";
    public String entryGuid = "00000000-0000-0000-0000-000000000000";
    public String hostGuid = "00000000-0000-0000-0000-000000000000";
    public int version = 0;
    /** A tree node of the accounts (AccountQueries.loadChildNodes): the card and its place in the tree. */
    public String guid = "00000000-0000-0000-0000-000000000000";
    public String code = "", name = "", latinName = "";
    public int number = 0, level = 0;
    public boolean isDefault = false, hasChildren = false;

    public GuidRecord() {
    }

    /** A node; type 1 leaves the GUID empty ("") instead of all-zero, as DbSettings does. */
    public GuidRecord(int type) {
        if (type == 1) guid = "";
    }
}
