package acc.db.arbdatabase;

public final class CountPair {
	public int readCount = 0;
	public int writeCount = 0;

	public CountPair() {
	}

	public final boolean hasChanges() {
		// Negative counts count as no changes.
		return readCount > 0 || writeCount > 0;
	}
}
