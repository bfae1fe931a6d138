/*
 * Handles a row picked in a search dialog for the bill screen. It stores the row's guid as the
 * screen's originalBillGuid, posts a label update using the row's name, closes the dialog, and
 * then posts a SelectGuidRunnable that may pass the row's code on as a customer. Any exception is
 * logged under a fixed code rather than thrown.
 */
package acc.app.accapp;

import app.main.InvoiceLabelTask;

import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SearchDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class DocumentLoadCallback implements ItemSelectionAdapter.OnItemSelectedListener {
  public final PosBillScreen screen;
  public final SearchDialog searchDialog;

  public DocumentLoadCallback(PosBillScreen screen, SearchDialog searchDialog) {
    this.screen = screen;
    this.searchDialog = searchDialog;
  }

  @Override
  public void onItemSelected(RowData row) {
    try {
      PosBillScreen self = screen;
      self.originalBillGuid = row.guid;
      self.runOnUiThread(new InvoiceLabelTask(self, row.name));
      searchDialog.dismiss();
      self.runOnUiThread(new SelectGuidRunnable(this, row));
    } catch (Exception error) {
      ArbGlobal.addError("Acc149", error);
    }
  }
}
