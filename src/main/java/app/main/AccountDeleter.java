/*
 * Deletes one account row on a background thread. It does so only when no EntryBondsItems or Bonds
 * row references it by AccountGUID and no Bills row references it as CustAccGUID. Failures are
 * logged through ArbGlobal.addError and are not rethrown.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;

public final class AccountDeleter extends Thread {

	public final String accountGuid;

	public AccountDeleter(String accountGuid) {

		this.accountGuid = accountGuid;
	}

	public final void run() {

		String sql;
		String SQLwhere;

		try { 
			SQLwhere = "AccountGUID = '" + accountGuid + "'";
			
			// Any referencing row makes run return without deleting, and nothing is reported.
			if (AppDatabase.getDb().getCount("EntryBondsItems", SQLwhere) > 0) {
				return;
			}

			if (AppDatabase.getDb().getCount("Bonds", SQLwhere) > 0) {
				return;
			}
			
			SQLwhere = "CustAccGUID = '" + accountGuid + "'";
			
			if (AppDatabase.getDb().getCount("Bills", SQLwhere) > 0) {
				return;
			}

			sql = " delete from Accounts" +
					" where GUID = '" + accountGuid + "'";
			AppDatabase.getDb().execSQL(sql);
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc746", e);
		}
	}
}
