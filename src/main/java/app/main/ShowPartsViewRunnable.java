/*
 * Runs on the UI thread after FavMainSaveThread stores the option. If isFavMain is off, it shows
 * layout_parts_view and hides layout_fav; when isFavMain is on, both views are left as they are.
 */
package app.main;

import android.view.View;

import com.taldavik.delivery.R;

import acc.db.arbdatabase.AppOptions;

public final class ShowPartsViewRunnable implements Runnable
{
    public final FavMainSaveThread thread;

    public ShowPartsViewRunnable(FavMainSaveThread thread)
    {
        this.thread = thread;
    }

    @Override
    public final void run()
    {
        if (!AppOptions.isFavMain)
        {
            thread.listener.activity.findViewById(R.id.layout_parts_view).setVisibility(View.VISIBLE);
            thread.listener.activity.findViewById(R.id.layout_fav).setVisibility(View.GONE);
        }
    }
}
