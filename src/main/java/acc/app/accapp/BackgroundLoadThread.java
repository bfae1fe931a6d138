/*
 * Reloads materials for the stored guid on a separate thread, logs any failure, and in a finally
 * block closes the loading indicator and clears isLoading on the PosTouchBase.
 */
package acc.app.accapp;

import arb.mhm.arbstandard.ArbGlobal;

public final class BackgroundLoadThread extends Thread {
    public final LoadingRunnable loader;

    public BackgroundLoadThread(LoadingRunnable loader) {
        this.loader = loader;
    }

    @Override
    public final void run() {
        try {
            loader.base.reloadMaterials(loader.guid);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc713", ex);
        } finally {
            loader.base.closeLoading(null, true);
            loader.base.isLoading = false;
        }
    }
}
