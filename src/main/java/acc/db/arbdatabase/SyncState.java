/*
 * Mutable sync holder that starts with status 0, active true and the all-zero UUID.
 */
package acc.db.arbdatabase;

public final class SyncState {
    public int status;
    public boolean active;
    public String uuid;

    public SyncState() {
        status = 0;
        active = true;
        uuid = "00000000-0000-0000-0000-000000000000";
    }
}
