/*
 * Holds a LinearLayout from the constructor and removes all its child views each time it runs.
 */
package app.main;

import android.widget.LinearLayout;

public final class ClearLayoutRunnableO0 implements Runnable
{
    public final LinearLayout layout;

    public ClearLayoutRunnableO0(LinearLayout layout)
    {
        this.layout = layout;
    }

    @Override
    public final void run()
    {
        layout.removeAllViews();
    }
}
