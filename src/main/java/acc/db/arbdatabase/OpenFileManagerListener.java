/*
 * Dialog button listener that asks ArbInternet to open another installed app, using the context
 * stored at construction.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbInternet;

public final class OpenFileManagerListener implements DialogInterface.OnClickListener
{
    public final AppContext activity;
    public final String packageName;

    public OpenFileManagerListener(AppContext activity)
    {
        this.activity = activity;
        // The package name is fixed here and callers cannot choose a different app.
        this.packageName = "com.goldensoft.filemanager";
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        ArbInternet.openApp(activity, packageName);
    }
}
