/*
 * Dialog button listener that forwards a click to AppDatabase.runAction with the context, label
 * and option number captured at construction. The clicked dialog and button index are ignored.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.DialogInterface;

public final class RunActionClickListener implements DialogInterface.OnClickListener
{
    public final AppContext activity;
    public final String label;
    public final int option;

    public RunActionClickListener(AppContext activity, String label, int option)
    {
        this.activity = activity;
        this.label = label;
        this.option = option;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        AppDatabase.runAction(activity, label, option);
    }
}
