/*
 * Builds a long-press menu whose rows depend on kind, then sends the row the user picks to a
 * merge, tax-print or barcode call on the screen stored before execute ran. The caller must use
 * the entry point that matches kind: runWithBilling for kinds 0 and 1, runWithPrinter for kind 2.
 * Each entry point sets only its own screen field. Row ids 1 to 5 are unique across all kinds, so
 * clickMenu needs no check of kind.
 */
package app.main;

import android.view.View;

import acc.app.accapp.BarcodePrinter;
import acc.app.accapp.MigrateBilling;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Long-press menus of the billing merge screen and the barcode printer. kind 0: merge with or
 * without the referral; kind 1: print the last tax report again; kind 2: print or preview the
 * barcodes.
 */
public final class MigrationMenu extends MenuBase {
    /**
     * Fixed at construction; any value other than 0 or 1 gives the barcode rows.
     */
    public final int kind;
    public MigrateBilling billing;
    public BarcodePrinter printer;
    public View view;

    public MigrationMenu(int kind) {
        this.kind = kind;
    }

    /**
     * The fields are set before execute so that clickMenu, which runs later when a row is picked,
     * finds this screen and view.
     */
    public final void runWithBilling(MigrateBilling billing, View view) {
        this.billing = billing;
        this.view = view;
        execute(billing, view);
    }

    public final void runWithPrinter(BarcodePrinter printer, View view) {
        this.printer = printer;
        this.view = view;
        execute(printer, view);
    }

    @Override
    public void startMenu() {
        menu = AppDatabase.getString(R.string.acc_menu);
        if (kind == 0) {
            addRow(1, AppDatabase.getString(R.string.merger_and_send_billing));
            addRow(2, AppDatabase.translate("Merge without referral"));
        } else if (kind == 1) {
            addRow(3, AppDatabase.getString(R.string.print_tax_report));
        } else {
            addRow(4, AppDatabase.getString(R.string.print));
            addRow(5, AppDatabase.getString(R.string.preview));
        }
    }

    @Override
    public void clickMenu(int id) {
        try {
            if (id == 1) {
                // Row 2 differs from row 1 only in passing true as the third argument.
                MigrateBilling.startMerge(billing, view, false, billing.getQuotedCheckedGuids());
            } else if (id == 2) {
                MigrateBilling.startMerge(billing, view, true, billing.getQuotedCheckedGuids());
            } else if (id == 3) {
                // The query falls back to -1, and the taxID > 0 test skips printing for that
                // fallback or for any non-positive id.
                int taxID = AppDatabase.getDb().getIntSQL(" select max(TaxID) as TaxID from Pos ", "TaxID", -1);
                if (taxID > 0) {
                    billing.queueTaxPrint(taxID);
                    // The print is queued first; nothing reaches the printer until the queue is
                    // run.
                    billing.runQueuedItems();
                }
            } else if (id == 4) {
                printer.printBarcodes(false);
            } else if (id == 5) {
                printer.printBarcodes(true);
            }
        } catch (Exception e) {
            // Any failure from the chosen action is recorded under this code and not rethrown to
            // the menu.
            ArbGlobal.addError("Acc1185", e);
        }
    }
}
