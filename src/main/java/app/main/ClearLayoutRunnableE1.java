/*
 * Clears all child views from the stored LinearLayout when run; a null layout makes run throw.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableE1 implements Runnable {
    public final LinearLayout layout;

    public ClearLayoutRunnableE1(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run()
    {
        layout.removeAllViews();
    }
}
