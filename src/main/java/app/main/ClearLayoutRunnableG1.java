/*
 * Runnable holding one LinearLayout and removing all of its child views whenever it is run.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableG1 implements Runnable
{
    public final LinearLayout layout;

    public ClearLayoutRunnableG1(LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void run()
    {
        layout.removeAllViews();
    }
}
