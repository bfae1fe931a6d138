/*
 * Plain holder of the licence flags. Every field is public, so the check code sets them directly.
 */
package acc.db.arbdatabase;

/**
 * What the entered licence key allows. A new state allows nothing: no days, not lifetime, no
 * feature flags.
 */
public class LicenseState {
	public int daysRemaining = 0;
	public boolean lifetime = false;
	public boolean flagEleven = false, flagTwelve = false, flagSixteen = false, flagEighteen = false;
	/** Set only when a key passed the check (activated and allowed with it). */
	public boolean isValid = false, activated = false, allowed = false;
	/** Set when support has blocked the install. */
	public boolean blocked = false;
	/**
	 * Starts at zero, like daysRemaining, so a new state has no runs left.
	 */
	public int remainingRuns = 0;
	public boolean networkEdition = false;
	public boolean isVersion1 = false;
}
