/*
 * Removes all child views of the LinearLayout supplied at construction every time run executes.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableI1 implements Runnable {
    public final LinearLayout layout;

    public ClearLayoutRunnableI1(LinearLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void run()
    {
        layout.removeAllViews();
    }
}
