/*
 * Plain mutable holder of two limits, a total, a label and a GUID.
 */
package acc.db.arbdatabase;

public final class ItemDetails {
	public double lowerLimit = -1;
	public double upperLimit = 0;
	public double total = 0;
	public String label = "";
	public String guid = "00000000-0000-0000-0000-000000000000";
}
