package app.main;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Opens the printer screen (Card printers) on the UI thread once the test prints are posted.
 */
public final class PrinterClickTask implements Runnable {
    @Override
    public final void run() {
        try {
            AppContext2.mainActivity.showActivity(AppContext.screen("CardPrinters"), null);
        } catch (Exception e) {
            ArbGlobal.addError("Acc276", e);
        }
    }
}
