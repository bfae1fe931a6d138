package acc.db.arbdatabase;

/**
 * Defaults are disabled, zero weight and visible.
 */
public final class StateFlags {
	public boolean enabled = false;
	public double weight = 0;
	public boolean visible = true;
}
