/*
 * Returns true so every long click counts as consumed, doing nothing else.
 */
package app.main;

import android.view.View;

public final class ConsumeLongClickListener implements View.OnLongClickListener
{
    @Override
    public final boolean onLongClick(View v)
    {
        return true;
    }
}
