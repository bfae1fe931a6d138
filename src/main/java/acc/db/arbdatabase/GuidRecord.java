package acc.db.arbdatabase;

/**
 * Every GUID field starts as the all-zero GUID string rather than null, and version starts at 0.
 */
public final class GuidRecord {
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

    public GuidRecord() {
    }
}
