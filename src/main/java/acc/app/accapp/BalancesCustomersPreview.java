/*
 * Builds a customer balances report by turning rows already loaded into a ReportPreviewAdapter
 * into formatted balance columns and three footer totals. setAdapter reads two extras and then
 * picks one of two paths. fillBalances runs two extra queries and stores the rows in
 * previousBalances and periodBalances. The four lookup methods search those arrays by GUID to
 * filter rows, offset amounts and refill the table. fillAccountTotals instead reformats amounts
 * that are already in the cells and colours each row by the sign of its previous balance.
 */
package acc.app.accapp;

import android.graphics.Color;

import app.main.ReportPreviewAdapter;
import app.main.BillingUtils;

import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.RecordData2;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * The preview fields hold state that persists between calls, and the lookups read it, so
 * fillBalances must fill the two arrays before any balance lookup.
 */
public class BalancesCustomersPreview extends ReportPreview {
    /**
     * When true, rows whose previous and period balances are both zero are still shown.
     */
    public boolean emptyAccounts;
    /**
     * Holds the query that returns one row per account with GUID, PeriodDebit and PeriodCredit
     * columns.
     */
    public String periodSql = "";
    /**
     * Stays null when sql2 is empty or returns no rows, in which case every previous lookup yields
     * 0.
     */
    public RecordData2[] previousBalances = null;
    public RecordData2[] periodBalances = null;

    @Override
    public final void setAdapter(ReportPreviewAdapter sqliteTable) {
        try {
            // The extras must be read before either fill method runs, because fillBalances uses
            // both values.
            emptyAccounts = getExtrasBool("isEmptyAccounts");
            periodSql = getExtrasStr("sql3");

            // With the inherited rtlLayout flag set, the cells are only reformatted and coloured,
            // and no extra queries run.
            if (super.rtlLayout)
                fillAccountTotals(sqliteTable);
            else
                fillBalances(sqliteTable);
        } catch (Exception ex) {
            // Any exception is logged under this code and the table is left as far as it got.
            ArbGlobal.addError("Acc037", ex);
        }
    }

    public final void fillBalances(ReportPreviewAdapter sqliteTable) {
        try {
            // An empty sql2 skips the previous-balance query, so every previous debit and credit
            // counts as zero.
            if (!sql2.equals("")) {
                ArbDbCursor c = null;
                try {
                    c = AppUtil.getDatabase().rawQuery(sql2);
                    // The array is created only when rows exist, which leaves it null, not empty,
                    // for an empty result.
                    if (c.getCountRow() > 0) {
                        previousBalances = new RecordData2[c.getCountRow()];
                        int index = -1;
                        c.moveToFirst();
                        while (!c.isAfterLast()) {
                            index++;
                            previousBalances[index] = new RecordData2();
                            // Each record reuses RecordData2 fields: quantity holds the debit,
                            // price holds the credit, and parentGuid is the key the lookups match
                            // on.
                            previousBalances[index].parentGuid = c.getGuid("GUID");
                            previousBalances[index].quantity = c.getDouble("PreviousDebit");
                            previousBalances[index].price = c.getDouble("PreviousCredit");
                            c.moveToNext();
                        }
                    }
                } finally {
                    if (c != null)
                        c.close();
                }
            }

            ArbDbCursor c = null;
            try {
                // Unlike sql2, periodSql is run without an empty check, so a failing query falls
                // into the catch below.
                c = AppUtil.getDatabase().rawQuery(periodSql);
                if (c.getCountRow() > 0) {
                    periodBalances = new RecordData2[c.getCountRow()];

                    int index = -1;
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        index++;
                        periodBalances[index] = new RecordData2();
                        periodBalances[index].parentGuid = c.getGuid("GUID");
                        periodBalances[index].quantity = c.getDouble("PeriodDebit");
                        periodBalances[index].price = c.getDouble("PeriodCredit");
                        c.moveToNext();
                    }
                }
            } finally {
                if (c != null)
                    c.close();
            }
        } catch (Exception ex) {
            // A failed query only logs the error, and the table is still built from whichever
            // arrays were loaded.
            ArbGlobal.addError("Acc027", ex);
        }

        // Column 1 gives the row count. These parallel arrays keep the identity columns of the
        // rows that pass the first filter, packed at the front, and null marks the unused tail.
        String[] tempCustomerGuids = new String[sqliteTable.cells[1].length];
        String[] tempMaterialGuids = new String[sqliteTable.cells[1].length];
        String[] tempCommercialNumbers = new String[sqliteTable.cells[1].length];
        String[] tempCustomerGuids2 = new String[sqliteTable.cells[1].length];
        String[] tempCustomerNames = new String[sqliteTable.cells[1].length];
        String[] tempAddresses = new String[sqliteTable.cells[1].length];

        int j = 0;
        for (int i = 0; i < sqliteTable.cells[1].length; i++) {
            double accountPreviousBalance = previousDebit(sqliteTable.cells[13][i]) - previousCredit(sqliteTable.cells[13][i]);
            double accountPeriodBalance = periodDebit(sqliteTable.cells[13][i]) - periodCredit(sqliteTable.cells[13][i]);

            // This first filter keeps an account when either net balance is non-zero within
            // AppUtil.isZero's tolerance, or when empty accounts are requested.
            if (emptyAccounts || !AppUtil.isZero(accountPreviousBalance) || !AppUtil.isZero(accountPeriodBalance)) {
                tempCustomerGuids[j] = sqliteTable.cells[13][i];
                tempMaterialGuids[j] = sqliteTable.cells[14][i];
                tempCommercialNumbers[j] = sqliteTable.cells[0][i];
                tempCustomerGuids2[j] = sqliteTable.cells[10][i];
                tempCustomerNames[j] = sqliteTable.cells[11][i];
                tempAddresses[j] = sqliteTable.cells[12][i];
                j++;
            }
        }

        // Every column is replaced by a fresh array sized to the j kept rows, so the old cell
        // values survive only through the temp arrays.
        sqliteTable.cells = new String[sqliteTable.cells.length][j];
        sqliteTable.initialize(sqliteTable.cells[1].length);

        double arrearsOfCurrentBalance = 0;
        double debitOfCurrentBalance = 0;
        double currentBalance = 0;

        int y = -1;
        // The loop runs over the full original length, and the null check skips the unfilled tail
        // beyond j.
        for (int i = 0; i < tempCustomerGuids.length; i++) {
            if (tempCustomerGuids[i] == null) {
                continue;
            }

            double previousDebit = previousDebit(tempCustomerGuids[i]);
            double previousCredit = previousCredit(tempCustomerGuids[i]);
            double periodDebit = periodDebit(tempCustomerGuids[i]);
            double periodCredit = periodCredit(tempCustomerGuids[i]);
            double tempPreviousDebit = previousDebit - previousCredit;
            double tempPeriodDebit = periodDebit - periodCredit;

            // Offset the previous balance against the opposite side of the period movements
            if (tempPreviousDebit > 0 && periodCredit > 0) {
                if (tempPreviousDebit <= periodCredit) {
                    previousCredit += tempPreviousDebit;
                    periodCredit -= tempPreviousDebit;
                } else {
                    previousCredit += periodCredit;
                    periodCredit = 0;
                }
            } else if (tempPreviousDebit < 0 && periodDebit > 0) {
                double tempPreviousCredit = tempPreviousDebit * -1;
                if (tempPreviousCredit <= periodDebit) {
                    previousDebit += tempPreviousCredit;
                    periodDebit -= tempPreviousCredit;
                } else {
                    previousDebit += periodDebit;
                    periodDebit = 0;
                }
            }

            double previousAccountBalance = previousDebit - previousCredit;
            double previousDebitBalance = 0;

            // A negative balance is moved as its magnitude into previousDebitBalance, so
            // subtracting it below restores the signed value.
            if (previousAccountBalance < 0) {
                previousDebitBalance = previousAccountBalance;
                previousAccountBalance = 0;
                previousDebitBalance *= -1;
            }

            double periodAccountBalance = periodDebit - periodCredit;
            double periodDebitBalance = 0;
            if (periodAccountBalance < 0) {
                periodDebitBalance = periodAccountBalance;
                periodAccountBalance = 0;
                periodDebitBalance *= -1;
            }

            // Both current values equal the signed net after offsetting. In the example, previous
            // 100-70 gives 30, and a period debit of 10 gives 10.
            double currentAccountBalance = previousAccountBalance - previousDebitBalance;
            double currentPeriodBalance = periodAccountBalance - periodDebitBalance;

            // Split the unadjusted balances into their positive and negative parts
            double previousPositive;
            double previousNegative;
            if (tempPreviousDebit < 0) {
                previousPositive = 0;
                previousNegative = tempPreviousDebit * -1;
            } else {
                previousNegative = 0;
                previousPositive = tempPreviousDebit;
            }

            double periodPositive;
            double periodNegative;
            if (tempPeriodDebit < 0) {
                periodPositive = 0;
                periodNegative = -1 * tempPeriodDebit;
            } else {
                periodNegative = 0;
                periodPositive = tempPeriodDebit;
            }

            // This second filter uses exact non-zero tests on the unadjusted nets, and y indexes
            // the packed output row.
            if (tempPreviousDebit != 0 || tempPeriodDebit != 0 || emptyAccounts) {
                y++;
                sqliteTable.cells[13][y] = tempCustomerGuids[i];
                sqliteTable.cells[14][y] = tempMaterialGuids[i];
                sqliteTable.cells[0][y] = tempCommercialNumbers[i];
                sqliteTable.cells[10][y] = tempCustomerGuids2[i];
                sqliteTable.cells[11][y] = tempCustomerNames[i];
                sqliteTable.cells[12][y] = tempAddresses[i];

                // Columns 4 to 7 show the unadjusted positive and negative parts, and columns 8
                // and 9 add the formatted previous and period parts side by side.
                sqliteTable.cells[4][y] = BillingUtils.formatAmount(previousPositive, false);
                sqliteTable.cells[5][y] = BillingUtils.formatAmount(previousNegative, false);
                sqliteTable.cells[6][y] = BillingUtils.formatAmount(periodPositive, false);
                sqliteTable.cells[7][y] = BillingUtils.formatAmount(periodNegative, false);
                sqliteTable.cells[8][y] = BillingUtils.formatAmount(ArbConvert.StrToDouble(sqliteTable.cells[4][y]) + ArbConvert.StrToDouble(sqliteTable.cells[6][y]), false);
                sqliteTable.cells[9][y] = BillingUtils.formatAmount(ArbConvert.StrToDouble(sqliteTable.cells[5][y]) + ArbConvert.StrToDouble(sqliteTable.cells[7][y]), false);

                // Column 3 equals column 1 plus column 2 before rounding. In the example,
                // 80-0+0-40 gives 40, which is 30+10.
                sqliteTable.cells[1][y] = BillingUtils.formatAmount(currentAccountBalance, false);
                sqliteTable.cells[2][y] = BillingUtils.formatAmount(currentPeriodBalance, false);
                sqliteTable.cells[3][y] = BillingUtils.formatAmount(previousPositive - previousNegative + periodPositive - periodNegative, false);

                // The totals add the parsed formatted cells, so they sum the same rounded amounts
                // the rows display.
                arrearsOfCurrentBalance += ArbConvert.StrToDouble(sqliteTable.cells[1][y]);
                debitOfCurrentBalance += ArbConvert.StrToDouble(sqliteTable.cells[2][y]);
                currentBalance += ArbConvert.StrToDouble(sqliteTable.cells[3][y]);

                // The row objects carry the customer and material GUIDs, which are the same values
                // as columns 13 and 14.
                sqliteTable.rows[y].customerGuid = tempCustomerGuids[i];
                sqliteTable.rows[y].materialGuid = tempMaterialGuids[i];
            }
        }

        // The three footer slots show columns 1, 2 and 3 summed, each with a localized label.
        setTotal(0, getLang(R.string.financial_arrears) + ": " + BillingUtils.formatAmount(arrearsOfCurrentBalance, true));
        setTotal(1, getLang(R.string.financial_debit) + ": " + BillingUtils.formatAmount(debitOfCurrentBalance, true));
        setTotal(2, getLang(R.string.current_balance) + ": " + BillingUtils.formatAmount(currentBalance, true));
    }

    public final void fillAccountTotals(ReportPreviewAdapter sqliteTable) {
        // Here the amounts come from the adapter's own query columns, and no balance lookups or
        // offsetting run.
        int lightGreen = AppUtil.getHighlightColor();

        double arrearsOfCurrentBalance = 0;
        double debitOfCurrentBalance = 0;
        double currentBalance = 0;

        for (int i = 0; i < sqliteTable.cells[0].length; i++) {
            // Columns 1 to 9 are rewritten in place through formatAmountText before they are
            // summed, so the totals add the reformatted text.
            sqliteTable.cells[1][i] = BillingUtils.formatAmountText(sqliteTable.cells[1][i]);
            sqliteTable.cells[2][i] = BillingUtils.formatAmountText(sqliteTable.cells[2][i]);
            sqliteTable.cells[3][i] = BillingUtils.formatAmountText(sqliteTable.cells[3][i]);
            sqliteTable.cells[4][i] = BillingUtils.formatAmountText(sqliteTable.cells[4][i]);
            sqliteTable.cells[5][i] = BillingUtils.formatAmountText(sqliteTable.cells[5][i]);
            sqliteTable.cells[6][i] = BillingUtils.formatAmountText(sqliteTable.cells[6][i]);
            sqliteTable.cells[7][i] = BillingUtils.formatAmountText(sqliteTable.cells[7][i]);
            sqliteTable.cells[8][i] = BillingUtils.formatAmountText(sqliteTable.cells[8][i]);
            sqliteTable.cells[9][i] = BillingUtils.formatAmountText(sqliteTable.cells[9][i]);

            arrearsOfCurrentBalance += ArbConvert.StrToDouble(sqliteTable.cells[1][i]);
            debitOfCurrentBalance += ArbConvert.StrToDouble(sqliteTable.cells[2][i]);
            currentBalance += ArbConvert.StrToDouble(sqliteTable.cells[3][i]);

            sqliteTable.rows[i].customerGuid = sqliteTable.cells[13][i];
            sqliteTable.rows[i].materialGuid = sqliteTable.cells[14][i];
            // White text is the default, and it remains with an untouched background when the
            // previous balance is exactly zero.
            sqliteTable.textColors[i] = Color.WHITE;

            // The row colour depends only on the previous positive minus negative columns:
            // negative rows get the app highlight background, and positive rows get red text.
            double previousBalance = ArbConvert.StrToDouble(sqliteTable.cells[4][i]) - ArbConvert.StrToDouble(sqliteTable.cells[5][i]);
            if (previousBalance < 0) {
                sqliteTable.backgroundColors[i] = lightGreen;
                sqliteTable.textColors[i] = 0xFF008001;
            } else if (previousBalance > 0) {
                sqliteTable.backgroundColors[i] = 0xFFFFFFFE;
                sqliteTable.textColors[i] = Color.RED;
            }
        }

        setTotal(0, getLang(R.string.financial_arrears) + ": " + BillingUtils.formatAmount(arrearsOfCurrentBalance, true));
        setTotal(1, getLang(R.string.financial_debit) + ": " + BillingUtils.formatAmount(debitOfCurrentBalance, true));
        setTotal(2, getLang(R.string.current_balance) + ": " + BillingUtils.formatAmount(currentBalance, true));
    }

    /**
     * The lookup is linear and case-insensitive, and the first record whose GUID matches wins. It
     * returns 0 when the array is null or nothing matches, so missing accounts count as zero.
     */
    public final double previousDebit(String guid) {
        if (previousBalances == null) {
            return 0;
        }

        guid = guid.toUpperCase();
        for (int i = 0; i < previousBalances.length; i++) {
            if (previousBalances[i].parentGuid.toUpperCase().equals(guid)) {
                return previousBalances[i].quantity;
            }
        }

        return 0;
    }

    /**
     * This uses the same search as previousDebit but returns the credit stored in price.
     */
    public final double previousCredit(String guid) {
        if (previousBalances == null) {
            return 0;
        }

        guid = guid.toUpperCase();
        for (int i = 0; i < previousBalances.length; i++) {
            if (previousBalances[i].parentGuid.toUpperCase().equals(guid)) {
                return previousBalances[i].price;
            }
        }

        return 0;
    }

    /**
     * This searches periodBalances the same way and returns the period debit stored in quantity.
     */
    public final double periodDebit(String guid) {
        if (periodBalances == null) {
            return 0;
        }

        guid = guid.toUpperCase();
        for (int i = 0; i < periodBalances.length; i++) {
            if (periodBalances[i].parentGuid.toUpperCase().equals(guid)) {
                return periodBalances[i].quantity;
            }
        }

        return 0;
    }

    /**
     * This searches periodBalances the same way and returns the period credit stored in price.
     */
    public final double periodCredit(String guid) {
        if (periodBalances == null) {
            return 0;
        }

        guid = guid.toUpperCase();
        for (int i = 0; i < periodBalances.length; i++) {
            if (periodBalances[i].parentGuid.toUpperCase().equals(guid)) {
                return periodBalances[i].price;
            }
        }

        return 0;
    }
}
