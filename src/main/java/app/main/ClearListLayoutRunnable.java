/*
 * Clears every child view out of the held LinearLayout when run, e.g. through runOnUiThread or a
 * handler.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearListLayoutRunnable implements Runnable {
    public final LinearLayout layout;

    public ClearListLayoutRunnable(LinearLayout _layout) {
        layout = _layout;
    }

    @Override
    public void run() {
        layout.removeAllViews();
    }
}
