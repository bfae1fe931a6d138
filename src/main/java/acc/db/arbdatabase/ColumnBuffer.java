package acc.db.arbdatabase;

/** Parallel arrays of names, values and ids, with the number of entries in use. */
public final class ColumnBuffer {

	public String[] names;

	public String[] values;

	public int[] ids;

	/**
	 * Entries at index count and above are not in use.
	 */
	public int count = 0;
}
