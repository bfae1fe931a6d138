/*
 * Shows a loading message on the given PosTouchBase, then starts a BackgroundLoadThread that
 * reloads materials for the stored guid and closes that message when done.
 */
package acc.app.accapp;

import com.taldavik.delivery.R;

public final class LoadingRunnable implements Runnable {
    public final PosTouchBase base;
    public final String guid;

    public LoadingRunnable(final PosTouchBase base, final String guid) {
        this.base = base;
        this.guid = guid;
    }

    @Override
    public final void run() {
        base.showLoading(null, R.string.loading_please_wait, true);
        new BackgroundLoadThread(this).start();
    }
}
