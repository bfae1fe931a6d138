package app.main;

import acc.app.accapp.PosMenu;

import com.taldavik.delivery.R;

/**
 * Base screen with no-op hooks and defaults for subclasses to override.
 */
public class BaseScreen extends PosRecord {
    public int rowLayout = R.layout.arb_db_row;
    public boolean dirty = false;
    /** The screen is the POS touch screen (taxes are then applied by the pattern, not per line). */
    public boolean posMode = false;

    /**
     * The null and default GUIDs are both the all-zero GUID, which callers compare against to mean
     * none.
     */
    public String getNullGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public String getDefaultGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public void onSaveState(String value, String output) {}

    public double getDefaultPrice() {
        return 0;
    }

    public double getDefaultScale() {
        return 1;
    }

    public void onCancel(String cue) {}

    public void onUpdate(String cue, String message) {}

    public void onPrepare(String message) {}

    public void onReady(String message) {}

    /** The "all" row of a group list was picked. */
    public void onAllSelected(String message) {}

    public void onCreateExtra() {}

    /**
     * Returns false unless a subclass overrides it.
     */
    public boolean isAllowed(String message) {
        return false;
    }

    public boolean handleMenu(PosMenu menu, String type, double value, int index) {
        return false;
    }

    public void onRefresh() {}

    public void onEntrySelected(String getter, boolean result) {}
}
