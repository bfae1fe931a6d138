package app.main;

import acc.app.accapp.PrintManager2;

/**
 * Forgets the printers the app has connected, so the next print connects them afresh.
 */
public final class ResetAction {
    public ResetAction() {
        AppContext.printManager = AppContext.printer = AppContext.printService = AppContext.printerManager =
                AppContext.stairs = AppContext.settings = new PrintManager2();
    }
}
