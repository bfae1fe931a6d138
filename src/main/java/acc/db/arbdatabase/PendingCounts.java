/*
 * Counters of unsent rows, one per table. hasAny tells whether any data still waits to go to the
 * server.
 */
package acc.db.arbdatabase;

/**
 * Rows of the offline database that still wait to be sent to the server, per table.
 */
public final class PendingCounts {
	public int pos = 0, posBonds = 0, inventoryStore = 0, locationUser = 0;
	public int entryBonds = 0, bills = 0, bonds = 0, assembleOperation = 0, transferOperation = 0;

	/** True while any table still has rows to send. */
	public boolean hasAny() {
		// Only positive counts count: a new object, or one with all zeros or negatives, returns
		// false.
		return pos > 0 || posBonds > 0 || inventoryStore > 0 || locationUser > 0 || entryBonds > 0 || bills > 0 || bonds > 0
				|| assembleOperation > 0 || transferOperation > 0;
	}
}
