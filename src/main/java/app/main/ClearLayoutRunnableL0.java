/*
 * Runnable whose only work is removing all child views from its constructor's LinearLayout.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableL0 implements Runnable {
    public final LinearLayout layout;

    public ClearLayoutRunnableL0(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run() {
        layout.removeAllViews();
    }
}
