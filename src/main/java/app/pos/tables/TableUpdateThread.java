/*
 * Runs TableStateList.loadStates for a guid list off the calling thread; on failure it logs the
 * error and calls checkConnect on the main database.
 */
package app.pos.tables;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class TableUpdateThread extends Thread {
    public final TableStateList owner;
    public final String tableGuids;

    public TableUpdateThread(TableStateList owner, String guidList) {
        this.owner = owner;
        tableGuids = guidList;
    }

    @Override
    public final void run() {
        try {
            owner.loadStates(tableGuids);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc231", ex);
            AppDatabase.getMainSql().checkConnect();
        }
    }
}
