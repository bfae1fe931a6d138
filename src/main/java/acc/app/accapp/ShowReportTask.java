/*
 * Runs on the UI thread to open a preview of a report that has already been built. The preview is
 * labelled with the inventory settlement text and the name from the list's name source. It reaches
 * the list through the loading thread's task and logs any failure under Acc454 instead of letting
 * it propagate.
 */
package acc.app.accapp;

import app.main.PreviewWindow;
import app.main.BillPrinter;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.PreviewLabels;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ShowReportTask implements Runnable {
    public final ReportLoadThread thread;
    public final BillPrinter report;

    /**
     */
    public ShowReportTask(ReportLoadThread thread, BillPrinter report) {
        this.thread = thread;
        this.report = report;
    }

    @Override
    public void run() {
        try {
            PreviewLabels labels = new PreviewLabels(0);
            labels.label = AppDatabase.getText(R.string.inventory_settlement);
            labels.value = thread.task.list.nameSource.getName();
            // The window is created only for the effect of its constructor; no reference to it is
            // kept.
            new PreviewWindow(
                    thread.task.list,
                    AppSettings.printerReportsDef,
                    report,
                    labels,
                    false
            );
        } catch (Exception e) {
            ArbGlobal.addError("Acc454", e);
        }
    }
}
