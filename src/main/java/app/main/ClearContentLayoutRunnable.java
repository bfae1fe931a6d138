/*
 * Removes every child view from the given LinearLayout when run, typically posted to the UI
 * thread.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearContentLayoutRunnable implements Runnable {
    public final LinearLayout layout;

    public ClearContentLayoutRunnable(LinearLayout _layout) {
        layout = _layout;
    }

    @Override
    public void run() {
        layout.removeAllViews();
    }
}
