/*
 * Removes every child view from the held LinearLayout when run, so it can be posted to the UI
 * thread.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearFooterLayoutRunnable implements Runnable {
    public final LinearLayout layout;

    public ClearFooterLayoutRunnable(LinearLayout _layout) {
        layout = _layout;
    }

    @Override
    public void run() {
        layout.removeAllViews();
    }
}
