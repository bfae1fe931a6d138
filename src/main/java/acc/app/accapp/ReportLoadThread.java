/*
 * Builds the list's report off the UI thread, then hands a non-null result to ShowReportTask on
 * the UI thread; a null report shows nothing. The progress dialog is cancelled in every case.
 * Failures are logged under Acc454, the same code ShowReportTask uses.
 */
package acc.app.accapp;

import app.main.BillPrinter;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

public final class ReportLoadThread extends Thread {

    public final ListMaterials.BalanceCheckTask task;
    public final ProgressDialog progressDialog;

    public ReportLoadThread(ListMaterials.BalanceCheckTask task, ProgressDialog progressDialog) {
        this.task = task;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        ListMaterials.BalanceCheckTask outer = task;
        ProgressDialog dialog = progressDialog;
        try {
            BillPrinter report = outer.list.buildReport();
            if (report != null) {
                outer.list.runOnUiThread(new ShowReportTask(this, report));
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        } finally {
            dialog.cancel();
        }
    }
}
