/*
 * All the work happens in the constructor; when no print manager exists yet, it does nothing.
 */
package app.main;

/**
 * Forgets the printers the app has connected (closes them), so the next print connects them
 * afresh.
 */
public final class ResetAction {
    public ResetAction() {
        if (AppContext.printManager != null) AppContext.printManager.closeAll();
    }
}
