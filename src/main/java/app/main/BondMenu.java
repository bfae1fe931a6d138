/*
 * Builds and handles the popup menu of a Bonds screen, with copy, record status and close rows.
 * openMenu stores the screen before running the base menu, and clickMenu acts on the chosen row
 * id.
 */
package app.main;

import acc.app.accapp.Bonds;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

final public class BondMenu extends ArbMenu
{
    public Bonds bondsControl;

    public BondMenu()
    {

    }

    //region menu
    public final void openMenu(Bonds _billsConrol, final View view)
    {
        // Stored before execute, because startMenu, setSizeTextView and clickMenu all read it.
        bondsControl = _billsConrol;

        super.execute(bondsControl, view);
    }

    @Override
    public final void startMenu()
    {
        menu = AppDatabase.getMenu("menu");

        addRow(4, AppDatabase.getLang(R.string.copy_form));

        // The status row, id 8, needs SQLite available, the record_usage_status permission and a
        // current GUID other than the zero one.
        if(AppOptions.isSqliteAvailable())
        {
            if(BillingUtils.canView("record_usage_status"))
            {
                if (!bondsControl.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    addRow(8, AppDatabase.getLang(R.string.status_record));
                }
            }
        }

        addRow(2, AppDatabase.getLang(R.string.close));
    }

    @Override
    public final void setSizeTextView(TextView txt)
    {
        AppDatabase.setTextSize(bondsControl, txt);
    }

    @Override
    public final void clickMenu(int id)
    {
        try
        {
            if (id == 2)
            {
                bondsControl.finish();
            }
            else if (id == 4)
            {
                bondsControl.copyRecord();
            }
            else if(id == 8)
            {
                AppContext.current.openStatusRecordReport(bondsControl.currentGuid);
            }
        }
        catch (Exception ex)
        {
            // Errors from any action are logged under Acc1091.
            ArbGlobal.addError("Acc1091", ex);
        }
    }
    //endregion
}
