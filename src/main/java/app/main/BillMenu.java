/*
 * Builds and handles the popup menu of a Bills screen. openMenu keeps the screen and runs the base
 * menu, startMenu adds rows whose ids depend on the public flags and on permissions, and clickMenu
 * sends the chosen id back to the screen as an action. The flags billPosted, canGenerateEntry and
 * hasCostPrices are read when the rows are built, so they must be set before the menu opens.
 */
package app.main;

import acc.app.accapp.Bills;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.view.View;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

final public class BillMenu extends ArbMenu
{
    public Bills billsConrol;

    public boolean hasCostPrices = false;

    public boolean billPosted = false;
    public boolean canGenerateEntry = false;

    public BillMenu()
    {
    }

    //region menu
    final public void openMenu(Bills _billsConrol,
            final View view)
    {
        // Stored before execute, because startMenu, setSizeTextView and clickMenu all read it.
        billsConrol = _billsConrol;

        super.execute(billsConrol, view);
    }

    @Override
    public final void startMenu()
    {
        menu = AppDatabase.getMenu("menu");

        // Row ids are 4 copy, 1 post, 5 entry, 3 cost, 6 status and 2 close. clickMenu matches on
        // these ids, not on row order.
        addRow(4, AppDatabase.getLang(R.string.copy_form));

        if (!billPosted)
        {
            addRow(1, AppDatabase.getLang(R.string.post_bill));
        }

        if (canGenerateEntry)
        {
            addRow(5, AppDatabase.getLang(R.string.generate_entry));
        }

        // The cost row needs both the show_cost_prices_materials permission and hasCostPrices.
        if (BillingUtils.canView("show_cost_prices_materials"))
        {
            if (hasCostPrices)
            {
                addRow(3, AppDatabase.getLang(R.string.the_cost_of_bill));
            }
        }

        if(AppOptions.isSqliteAvailable())
        {
            if(BillingUtils.canView("record_usage_status"))
            {
                // The status row also needs SQLite available, the record_usage_status permission
                // and a current GUID other than the zero one.
                if (!billsConrol.currentGuid.equals("00000000-0000-0000-0000-000000000000"))
                {
                    addRow(6, AppDatabase.getLang(R.string.status_record));
                }
            }
        }

        addRow(2, AppDatabase.getLang(R.string.close));
    }

    @Override
    public final void setSizeTextView(TextView txt)
    {
        AppDatabase.setTextSize(billsConrol, txt);
    }

    @Override
    public final void clickMenu(int id)
    {
        try
        {
            if (id == 3)
            {
                Bills bills = billsConrol;

                // With no detail lines a message is shown and no thread starts.
                if (bills.itemsAdapter.count == 0)
                {
                    bills.showMes(R.string.meg_no_details);
                }
                else
                {
                    // The wait dialog is opened before ProfitSummaryThread starts.
                    bills.showDialogWait(null, R.string.loading_please_wait, false);

                    new ProfitSummaryThread(bills).start();
                }
            }
            else if (id == 2)
            {
                billsConrol.finish();

            }
            else if (id == 1)
            {
                billsConrol.postBill(null);
            }
            else if (id == 5)
            {
                billsConrol.generateEntry(null);
            }
            else if (id == 4)
            {
               billsConrol.copyRecord();
            }
            else if(id == 6)
            {
                AppContext.current.openStatusRecordReport(billsConrol.currentGuid);
            }
        }
        catch (Exception ex)
        {
            // Errors from any action are logged under Acc1083.
            ArbGlobal.addError("Acc1083", ex);
        }
    }
    //endregion
}
