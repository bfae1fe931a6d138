/*
 * Mutable holder: mode starts at 0, text is empty and all three flags are false.
 */
package acc.db.arbdatabase;

public final class SyncFlags {
    public int mode = 0;
    public String text = "";
    public boolean enabled = false;
    public boolean active = false;
    public boolean paused = false;
}
