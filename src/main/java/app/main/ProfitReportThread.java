/*
 * Computes an invoice's item cost, total and profit on a worker thread and shows them in one
 * message dialog. If the database cannot be reached, it shows a connection error instead. The wait
 * dialog is closed in finally in every case.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ProfitReportThread extends Thread
{
    public final PosBillScreen activity;
    public ProfitReportThread(PosBillScreen activity)
    {
        this.activity = activity;
    }
    @Override
    public final void run()
    {
        PosBillScreen activity = this.activity;
        try {
            boolean isConnected = AppDatabase.checkConnection(activity);
            if(!isConnected)
                activity.showMes(R.string.meg_error_connecting_database);
            else {
                double totalCost = activity.itemAdapter.getTotalCost(activity.getMaxDate());
                double totalProfit = activity.netEdit.getDouble();
                // Profit is the bill total read from netEdit minus the item cost as of getMaxDate.
                double profit = totalProfit - totalCost;
                String meg = activity.getLang(R.string.mes_cost_items_invoice) + ": " + BillingUtils.formatAmount( totalCost, false);
                meg += "\n";
                meg += "\n";
                meg += activity.getLang(R.string.total_bill) + ": " + BillingUtils.formatAmount( totalProfit, false);
                meg += "\n";
                meg += "\n";
                meg += activity.getLang(R.string.profit) + ": " + BillingUtils.formatAmount( profit, false);
                // The ratio is profit over cost and is skipped when cost is zero, which avoids
                // dividing by it. Example: cost 80 and total 100 give profit 20 and ratio 25%.
                if(totalCost != 0) {
                    meg += "\n";
                    meg += "\n";
                    meg += activity.getLang(R.string.profit_ratio) + ": " + BillingUtils.formatAmount( (profit * 100) / totalCost, false) + "%";
                }
                activity.showMesDialog(meg);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc259", ex);
        } finally {
            activity.closeDialogWait(null);
        }
    }
}
