/*
 * Posted to the UI thread by DocumentLoadCallback. It passes the picked row's code to
 * onCustomerChosen only when that code is a valid GUID and the screen's baseBillGuid() equals the
 * all-zero GUID; in every other case it returns without doing anything.
 */
package acc.app.accapp;

import acc.db.arbdatabase.RowData;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

public final class SelectGuidRunnable implements Runnable {
  public final DocumentLoadCallback outer;
  public final RowData row;

  public SelectGuidRunnable(DocumentLoadCallback outer, RowData row) {
    this.outer = outer;
    this.row = row;
  }

  @Override
  public void run() {
    if (!ArbSQLGlobal.isValueGUID(row.code)) {
      return;
    }
    PosBillScreen screen = outer.screen;
    if (!screen.baseBillGuid().equals("00000000-0000-0000-0000-000000000000")) {
      return;
    }
    outer.screen.onCustomerChosen(row.code);
  }
}
