/*
 * Applies one load's results to the GraphReport screen on the UI thread. It colors and fills the
 * five total labels, then draws the filled SummaryChart into the graph image at the image's
 * current size, using only the values passed in by ReportLoaderThread and the report reached
 * through it.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;

import app.main.BillingUtils;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ReportUiUpdater implements Runnable {
    /**
     * Loader whose report owns the views being updated.
     */
    public final ReportLoaderThread lt;
    public final double totalPOS;
    public final String accountBoxName;
    public final double totalBox;
    public final String accountBankName;
    public final double totalBank;
    public final String accountExpensesName;
    public final double totalExpenses;
    public final String accountRevenueName;
    public final double totalRevenue;

    public ReportUiUpdater(ReportLoaderThread reportLoaderThread, double totalPOS, String accountBoxName, double totalBox, String accountBankName, double totalBank, String accountExpensesName, double totalExpenses, String accountRevenueName, double totalRevenue) {
        this.lt = reportLoaderThread;
        this.totalPOS = totalPOS;
        this.accountBoxName = accountBoxName;
        this.totalBox = totalBox;
        this.accountBankName = accountBankName;
        this.totalBank = totalBank;
        this.accountExpensesName = accountExpensesName;
        this.totalExpenses = totalExpenses;
        this.accountRevenueName = accountRevenueName;
        this.totalRevenue = totalRevenue;
    }

    @Override
    public final void run() {
        try {
            // Each series label gets its own fixed color constant.
            this.lt.report.boxBalanceText.setTextColor(-16776961);
            this.lt.report.posBalanceText.setTextColor(-16748642);
            this.lt.report.bankBalanceText.setTextColor(-14059483);
            this.lt.report.expensesBalanceText.setTextColor(-65536);
            this.lt.report.revenueBalanceText.setTextColor(-6962913);
            // Sales uses a localized caption; the others use the account names the loader looked
            // up. For example, a total of 110 shows as the name, a colon, and formatAmount(110,
            // true).
            this.lt.report.posBalanceText.setText(AppDatabase.getString(R.string.sales) + ": " + BillingUtils.formatAmount(this.totalPOS, true));
            this.lt.report.boxBalanceText.setText(this.accountBoxName + ": " + BillingUtils.formatAmount(this.totalBox, true));
            this.lt.report.bankBalanceText.setText(this.accountBankName + ": " + BillingUtils.formatAmount(this.totalBank, true));
            this.lt.report.expensesBalanceText.setText(this.accountExpensesName + ": " + BillingUtils.formatAmount(this.totalExpenses, true));
            this.lt.report.revenueBalanceText.setText(this.accountRevenueName + ": " + BillingUtils.formatAmount(this.totalRevenue, true));
            // The chart is rendered at the pixel size the image view has when this runs.
            int width = this.lt.report.graphImage.getWidth();
            int height = this.lt.report.graphImage.getHeight();
            this.lt.report.graphImage.setImageBitmap(GraphReport.getRenderer(this.lt.report).drawChart(width, height));
        } catch (Exception ex) {
            // A failure is logged, and any labels already set before it stay as they are.
            ArbGlobal.addError("Acc526", ex);
        }
    }
}
