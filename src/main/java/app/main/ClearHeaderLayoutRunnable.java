/*
 * Removes all child views of the stored LinearLayout when run; meant to be posted to the UI
 * thread.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearHeaderLayoutRunnable implements Runnable {
    public final LinearLayout layout;

    public ClearHeaderLayoutRunnable(LinearLayout _layout) {
        layout = _layout;
    }

    @Override
    public void run() {
        layout.removeAllViews();
    }
}
