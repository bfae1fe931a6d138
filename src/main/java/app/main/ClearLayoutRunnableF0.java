/*
 * Each run removes every child from the LinearLayout captured by the constructor, leaving it
 * empty.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableF0 implements Runnable {
    public final LinearLayout layout;

    public ClearLayoutRunnableF0(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        layout.removeAllViews();
    }
}
