/*
 * Computes the balances shown on the main screen, or one account balance for a bill screen, on a
 * worker thread, then hands each value to the UI thread as a Runnable. The constructor used picks
 * the path. The MainActivity constructor leaves billActivity null, so run() takes the main-screen
 * path. The bill-screen constructor sets billActivity, so run() goes to runAccount. On the
 * main-screen path, the configured account ids and BillingUtils.accountMode decide which lines are
 * shown. The values come either from one stored-procedure call or from per-account queries, and
 * each shown line gets its own Set*BalanceRunnable.
 */
package app.main;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.SqlText;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Loads the quick balances off the UI thread and posts one runnable per visible line. Any failure
 * is logged as Acc522 and leaves every line as it was.
 * Made for a bill screen, it loads an account balance in the background and shows it, centred, in
 * label on the UI thread.
 */
public final class BalanceLoaderThread extends Thread
{
    /**
     * Main screen whose views the posted runnables look up; null when built by the bill-screen
     * constructor.
     */
    public final MainActivity activity;
    /**
     * guid, account and label are set only by the bill-screen constructor; the main-screen path
     * never reads them.
     */
    public final String guid;
    public final String account;
    public final TextView label;
    public final acc.db.arbdatabase.ArbBaseActivity billActivity;

    /**
     * Main-screen path: leaving every bill-screen field null is what makes run() skip runAccount.
     */
    public BalanceLoaderThread(MainActivity activity)
    {
        this.activity = activity;
        guid = null;
        account = null;
        label = null;
        billActivity = null;
    }

    /**
     * customerGuid and billTypeID are passed unchanged to AccountQueries.getAccountBalance in
     * runAccount, and the result is written into balanceTextView on billEditActivity's UI thread.
     */
    public BalanceLoaderThread(acc.db.arbdatabase.ArbBaseActivity billEditActivity, String customerGuid, String billTypeID, TextView balanceTextView){
        activity = null;
        billActivity = billEditActivity;
        guid = customerGuid;
        account = billTypeID;
        label = balanceTextView;
    }

    @Override
    public final void run()
    {
        // billActivity is non-null only after the bill-screen constructor, so this branch also
        // keeps the main-screen code, which calls methods on activity, from running with activity
        // null.
        if (billActivity != null) {
            runAccount();
            return;
        }
        try {

            boolean isAll = false;
            // The box line needs a box account id other than the all-zero GUID and accountMode 1,
            // 12, 13 or 15; isAll stays false otherwise, so mode 7 leaves it false even with a box
            // account set.
            boolean showBox = !SettingsActivity.accountBoxId.equals("00000000-0000-0000-0000-000000000000");
            if (showBox)
            {
                int accountMode = BillingUtils.accountMode;
                if (accountMode == 1
                        || accountMode == 12
                        || accountMode == 15
                        || accountMode == 13
                )
                    isAll = true;
            }
            // Bank uses the same four modes as the box line, but starts from whether the bank id
            // is set and is cleared when the mode is not in the list.
            boolean showBank = !SettingsActivity.accountBankId.equals("00000000-0000-0000-0000-000000000000");
            if (showBank)
            {
                int accountMode = BillingUtils.accountMode;
                if (!(accountMode == 1
                        || accountMode == 12
                        || accountMode == 15
                        || accountMode == 13
                ))
                    showBank = false;
            }
            // Expenses and revenue leave out mode 15: with accountMode 15 and all four ids set,
            // box and bank are shown while expenses and revenue stay hidden.
            boolean showExpenses = !SettingsActivity.accountExpensesId.equals("00000000-0000-0000-0000-000000000000");
            if (showExpenses)
            {
                int accountMode = BillingUtils.accountMode;
                if (!(accountMode == 1
                        || accountMode == 12
                        || accountMode == 13
                ))
                    showExpenses = false;
            }
            boolean showRevenue = !SettingsActivity.accountRevenueId.equals("00000000-0000-0000-0000-000000000000");
            if (showRevenue)
            {
                int accountMode = BillingUtils.accountMode;
                if (!(accountMode == 1
                        || accountMode == 12
                        || accountMode == 13
                ))
                    showRevenue = false;
            }
            // The POS sales and bonds lines depend only on the mode (1, 7 or 11), not on any
            // configured account, so mode 1 is the only mode that can show all six lines.
            boolean showPos;
            int accountMode = BillingUtils.accountMode;
            showPos = accountMode == 1 ||
                    accountMode == 7 ||
                    accountMode == 11;
            // Either branch below fills the same ten locals; a line whose flag is false is never
            // posted, whatever value it holds.
            boolean useProc = AppOptions.usesStoredProcs();
            MainActivity activity = this.activity;
            double balancePOS = 0;
            double balanceBonds = 0;
            double balanceBox = 0;
            double balanceBank = 0;
            double balanceExpenses = 0;
            double balanceRevenue = 0;
            String labelBox = "";
            String labelBank = "";
            String labelExp = "";
            String labelRev = "";
            if (useProc)
            {
                // The twenty arguments are positional, so their order here must follow the
                // procedure's parameter order: three account ids, company, a flag, revenue id,
                // flags, settings GUID, flags, two all-zero GUIDs, a flag, user session GUID,
                // null, a flag and 0.
                String sSql = " execute proQuickBalances "+SqlText.quoteGuid(SettingsActivity.accountBoxId);
                sSql += ", "+SqlText.quoteGuid(SettingsActivity.accountBankId);
                sSql += ", "+SqlText.quoteGuid(SettingsActivity.accountExpensesId);
                sSql += ", "+SqlText.quoteGuid(AppDatabase.companyGuid);
                sSql += ", "+SqlText.booleanToSql(AppOptions.isAccepting);
                sSql += ", "+SqlText.quoteGuid(SettingsActivity.accountRevenueId);
                sSql += ", "+SqlText.booleanToSql(AppOptions.isBusinessModeOn());
                sSql += ", "+SqlText.booleanToSql(false);
                sSql += ", " +SqlText.quoteGuid(AppDatabase.settings.guid);
                sSql += ", "+SqlText.booleanToSql(true);
                sSql += ", "+SqlText.booleanToSql(false);
                sSql += ", "+SqlText.booleanToSql(false);
                sSql += ", "+SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sSql += ", "+SqlText.quoteGuid("00000000-0000-0000-0000-000000000000");
                sSql += ", "+SqlText.booleanToSql(AppOptions.isIncludeQtyBalancePOS);
                sSql += ", "+SqlText.booleanToSql(false);
                sSql += ", "+SqlText.quoteGuid(BillingUtils.userSession.guid);
                sSql += ", null";
                sSql += ", "+SqlText.booleanToSql(false);
                sSql += ", "+Integer.toString(0);

                ArbDbCursor cursor = null;
                try {
                    cursor = AppDatabase.getConnection().rawQuery(sSql);
                    cursor.moveToFirst();
                    // Only the first row is read; with no row every balance stays 0, and the lines
                    // chosen above are still posted, where each runnable hides a zero balance.
                    if (!cursor.isAfterLast()) {
                        balanceBox = cursor.getDouble("AccBoxBalance");
                        balanceBank = cursor.getDouble("AccBankBalance");
                        balanceExpenses = cursor.getDouble("AccExpensesBalance");
                        balanceRevenue = cursor.getDouble("AccRevenueBalance");
                        balancePOS = cursor.getDouble("PosBillBalance");
                        balanceBonds = cursor.getDouble("PosBondBalance");
                        labelBox = cursor.getStr("AccBoxName");
                        labelBank = cursor.getStr("AccBankName");
                        labelExp = cursor.getStr("AccExpensesName");
                        labelRev = cursor.getStr("AccRevenueName");
                    }
                }finally {
                    // The cursor is closed even when reading a column throws; that exception still
                    // reaches the outer catch.
                    if (cursor != null)
                        cursor.close();
                }
            } else
            {
                // Without the procedure, each shown account costs two queries, its net total for
                // the current user session and its name from the Accounts table, and hidden lines
                // are not queried at all.
                if (isAll)
                {
                    balanceBox = AccountQueries.getAccountNetTotal(SettingsActivity.accountBoxId, BillingUtils.userSession.guid);

                    labelBox = AppDatabase.getValueConnection().getValueStr("Accounts", AppDatabase.getIdColumn(), "GUID = '" + SettingsActivity.accountBoxId + "'", "");
                }
                if (showBank)
                {
                    balanceBank = AccountQueries.getAccountNetTotal(SettingsActivity.accountBankId, BillingUtils.userSession.guid);

                    labelBank = AppDatabase.getValueConnection().getValueStr("Accounts", AppDatabase.getIdColumn(), "GUID = '" + SettingsActivity.accountBankId + "'", "");
                }
                if (showExpenses)
                {
                    balanceExpenses = AccountQueries.getAccountNetTotal(SettingsActivity.accountExpensesId, BillingUtils.userSession.guid);

                    labelExp = AppDatabase.getValueConnection().getValueStr("Accounts", AppDatabase.getIdColumn(), "GUID = '" + SettingsActivity.accountExpensesId + "'", "");
                }
                if (showRevenue)
                {
                    balanceRevenue = AccountQueries.getAccountNetTotal(SettingsActivity.accountRevenueId, BillingUtils.userSession.guid);

                    labelRev = AppDatabase.getValueConnection().getValueStr("Accounts", AppDatabase.getIdColumn(), "GUID = '" + SettingsActivity.accountRevenueId + "'", "");
                }
                if (showPos)
                {
                    // In this branch the POS values come from the activity's own methods, not from
                    // AccountQueries.
                    balancePOS = activity.getBalancePOS();
                    balanceBonds = activity.getBalanceBondsPOS();
                }
            }

            // Each shown line gets its own runnable, so the view updates are queued separately on
            // the UI thread in the order below.
            if (isAll)
                activity.runOnUiThread(new SetBoxBalanceRunnable(this, labelBox, balanceBox));
            if (showBank)
                activity.runOnUiThread(new SetBankBalanceRunnable(this, labelBank, balanceBank));
            if (showExpenses)
                activity.runOnUiThread(new SetExpensesBalanceRunnable(this, labelExp, balanceExpenses));
            if (showRevenue)
                activity.runOnUiThread(new SetRevenueBalanceRunnable(this, labelRev, balanceRevenue));
            if (showPos) {
                activity.runOnUiThread(new SetPosBalanceRunnable(this, balancePOS));
                activity.runOnUiThread(new SetPosBondsBalanceRunnable(this, balanceBonds));
            }

        }catch (Exception error)
        {
            // Errors from settings, queries or the activity are logged here and not rethrown, so
            // the thread simply ends.
            ArbGlobal.addError("Acc522", error);
        }
    }

    private void runAccount(){
        try {

            // The query runs on this worker thread; only the finished double is captured by the UI
            // runnable.
            double balance = AccountQueries.getAccountBalance( guid, account, false);

            billActivity.runOnUiThread(new Runnable(){

                @Override
                public final void run(){

                    try {
                        // Unlike the main-screen lines, this view is made visible even when the
                        // balance is 0, and formatAmount gets true where those lines pass false.
                        label.setText(billActivity.getLang(R.string.current_balance) + ": " + BillingUtils.formatAmount(balance, true));
                        label.setVisibility(View.VISIBLE);
                        label.setGravity(Gravity.CENTER);
                    }
                    catch (Exception ex) {
                        // Acc856 marks a failure while updating the view; Acc857 below marks one
                        // while querying or posting.
                        ArbGlobal.addError("Acc856", ex);
                    }
                }
            });
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc857", ex);
        }
    }
}
