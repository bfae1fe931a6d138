/*
 * Pairs a GUID string with an integer version, both set at start.
 */
package acc.db.arbdatabase;

public final class SyncInfo {
    public String guid = "00000000-0000-0000-0000-000000000000";
    public int version = 0;
}
