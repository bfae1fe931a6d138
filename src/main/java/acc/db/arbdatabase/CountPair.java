package acc.db.arbdatabase;

public final class CountPair {
	public int readCount = 0;
	public int writeCount = 0;
	/** Rows a table sync inserted into, and clearings it made in, the target. */
	public int inserted = 0;
	public int deleted = 0;

	public CountPair() {
	}

	public final boolean hasChanges() {
		// Negative counts count as no changes.
		return readCount > 0 || writeCount > 0 || inserted > 0 || deleted > 0;
	}
}
