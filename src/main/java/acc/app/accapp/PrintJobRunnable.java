/*
 * Wraps an order-items print job so it can run on the UI thread; printOrderMaster posts it with
 * runOnUiThread. run builds preview labels titled with the order string resource and opens a
 * PreviewWindow on the stored job, name and flag. Any exception is printed and then swallowed.
 */
package acc.app.accapp;

import app.main.BillPrinter;
import app.main.OrderItemsPrinter;
import app.main.PreviewWindow;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.PreviewLabels;

import com.taldavik.delivery.R;

public final class PrintJobRunnable implements Runnable {
        public final ArbBaseActivity context;
        public final String name;
        public final BillPrinter printer;
        public final boolean flag;

        public PrintJobRunnable(final OrderItemsPrinter printer,
                                final ArbBaseActivity context, final String name,
                                final boolean flag) {
            super();
            this.context = context;
            this.name = name;
            this.printer = printer;
            this.flag = flag;
        }

        @Override
        public void run() {
            try {
                // The labels start from PreviewLabels(0) with only the title set, and the
                // PreviewWindow object is created but not kept.
                PreviewLabels labels = new PreviewLabels(0);
                labels.label = AppDatabase.getStringRes(R.string.order);
                new PreviewWindow(context, name, printer, labels, flag);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
