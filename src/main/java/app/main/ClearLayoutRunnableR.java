/*
 * On each run, removes every child view from the LinearLayout given to the constructor.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableR implements Runnable {
    public final LinearLayout layout;

    public ClearLayoutRunnableR(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        layout.removeAllViews();
    }
}
