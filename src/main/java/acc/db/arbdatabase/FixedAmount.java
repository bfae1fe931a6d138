/*
 * Holds one discount or extra amount. isSet tells whether the bill has one at all, and value is
 * read as a plain amount or as a percentage.
 */
package acc.db.arbdatabase;

/**
 * A discount or extra amount of a bill: a value, or a percentage when isPercent.
 */
public class FixedAmount {
	public boolean isPercent = false;
	public boolean isSet = false;
	public double value = 0;
}
