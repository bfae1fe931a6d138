/*
 * Empties its stored LinearLayout of all child views on every call to run.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableM implements Runnable {
    public final LinearLayout layout;

    public ClearLayoutRunnableM(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        layout.removeAllViews();
    }
}
