/*
 * Empties the stored LinearLayout of all its child views when run, typically as a posted UI-thread
 * task.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnable implements Runnable {
    public final LinearLayout layout;

    public ClearLayoutRunnable(LinearLayout _layout) {
        layout = _layout;
    }

    @Override
    public void run() {
        layout.removeAllViews();
    }
}
