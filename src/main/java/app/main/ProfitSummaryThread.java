/*
 * Off the UI thread, checks the database connection, then computes the listed items' cost up to
 * the date range end and reads the invoice total. It shows both, with their difference as profit,
 * in one dialog. closeDialogWait runs in finally on every path, including the returns.
 */
package app.main;

import acc.app.accapp.Bills;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ProfitSummaryThread extends Thread {
    public final Bills bills;

    public ProfitSummaryThread(Bills bills) {
        this.bills = bills;
    }

    @Override
    public final void run() {
        Bills bills = this.bills;
        try {
            if (AppDatabase.checkConnection(bills)) {
                double listCost = bills.itemsAdapter.getCostTotal(bills.dateEdit.getDateEnd());
                double invoiceTotal = bills.totalEdit.getDouble();

                String costStr = bills.getLang(R.string.mes_cost_items_invoice)
                        + ": " + BillingUtils.formatAmount(listCost, false);
                costStr += "\n";

                costStr += "\n";
                costStr += bills.getLang(R.string.total_bill)
                        + ": " + BillingUtils.formatAmount(invoiceTotal, false);

                costStr += "\n";
                costStr += "\n";
                costStr += bills.getLang(R.string.profit)
                        + ": " + BillingUtils.formatAmount(invoiceTotal - listCost, false);

                // The ratio is profit over cost times 100, e.g. cost 80 and total 100 give profit
                // 20 and 25%. A zero cost skips the line, since the double division would yield
                // Infinity or NaN.
                if (listCost != 0)
                {
                    costStr += "\n";
                    costStr += "\n";
                    costStr += bills.getLang(R.string.profit_ratio)
                            + ": " + BillingUtils.formatAmount(100 * (invoiceTotal - listCost) / listCost, false) + "%";
                }

                bills.showMesDialog(costStr);
                return;
            } else {
                AppDatabase.showMessage(R.string.meg_error_connecting_database);
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc259", e);
        } finally {
            bills.closeDialogWait(null);
        }
    }
}
