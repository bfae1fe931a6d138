/*
 * Empties the LinearLayout passed to the constructor by removing all its child views each time run
 * is called.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableA1 implements Runnable
{
    public final LinearLayout layout;

    public ClearLayoutRunnableA1(LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void run()
    {
        layout.removeAllViews();
    }
}
