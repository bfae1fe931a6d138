/*
 * When run, strips every child view from the LinearLayout this runnable was built with.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableJ implements Runnable
{
    public final LinearLayout layout;

    public ClearLayoutRunnableJ(LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void run()
    {
        layout.removeAllViews();
    }
}
