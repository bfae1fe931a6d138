/*
 * Recomputes bill totals, then point-of-sale totals, for a local database. It reports success as a
 * boolean, and the other methods are aliases of execute.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * Brings the totals of a local database up to date after its rows were copied or changed (on MSSQL
 * the server's own processes do this): the bill and point-of-sale totals are computed again.
 */
public final class SyncService {

	/** Hands a table sync the numbering of DatabaseRepair (new bill numbers for copied rows). */
	public static final class LookupCallback implements TableSyncer.SyncCallback {
		public final SyncService outer;

		public LookupCallback(SyncService outer) {
			this.outer = outer;
		}
	}

	public final ArbDbSQL database;
	/**
	 * Starts null and is not read by the methods shown.
	 */
	public DatabaseRepair callback = null;

	public SyncService(ArbDbSQL database) {
		this.database = database;
	}

	/** Computes the totals again; true when done. */
	public boolean execute(boolean showMessage) {
		try {
			// A missing database or an MSSQL connection returns false at once, with nothing
			// computed and no message.
			if (database == null || database.typeSQL == ArbSQLClass.TypeSQL.MSSQL) return false;
			// Bill totals are computed before the point-of-sale totals. If the bill step throws,
			// the second step is skipped.
			ItemTotals.updateBillTotals();
			ItemTotals.updatePosTotals();
			// The success message shows only after both steps have finished.
			if (showMessage) AppDatabase.showMessage(com.taldavik.delivery.R.string.mes_modified_successfully);
			return true;
		} catch (Exception e) {
			// Any failure is logged, and the result is false. A caller cannot tell this false
			// apart from the MSSQL case.
			ArbGlobal.addError("DB320", e);
			return false;
		}
	}

	public boolean execute() {
		return execute(false);
	}

	public boolean runSync(boolean showMessage) {
		return execute(showMessage);
	}

	public boolean sync() {
		return execute(false);
	}
}
