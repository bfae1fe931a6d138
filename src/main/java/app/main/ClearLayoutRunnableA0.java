/*
 * Runnable that removes every child view from the LinearLayout given at construction whenever it
 * runs.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableA0 implements Runnable
{
    public final LinearLayout layout;

    public ClearLayoutRunnableA0(LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void run()
    {
        layout.removeAllViews();
    }
}
