package acc.db.arbdatabase;

/**
 * Records together with a total.
 *
 */
public final class ItemAmount {
	public RecordData[] lines;
	/**
	 * Total is stored separately and is not computed from the lines here.
	 */
	public double total;
}
