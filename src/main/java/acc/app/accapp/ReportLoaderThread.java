/*
 * Runs the chart's database queries off the UI thread. run clears the shared SummaryChart and
 * then, for each checked series, queries per-day totals within the date range. It passes each
 * day's amount to that series' chart slot and adds it to a running total. The account series apply
 * the optional cost filter; sales ignore it. At the end run looks up the four account names, posts
 * totals and names to the UI thread through a ReportUiUpdater, and cancels the progress dialog in
 * every outcome.
 */
package acc.app.accapp;

import app.main.BillingUtils;

import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;

import android.app.ProgressDialog;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

public final class ReportLoaderThread extends Thread {
        /**
         * All fields are values captured by reloadGraph on the UI thread; report gives access to
         * the shared chart and, through ReportUiUpdater, to the views.
         */
        public final GraphReport report;
        public final boolean showBox;
        public final String fromDate;
        public final String toDate;
        public final String costGuid;
        public final boolean showPos;
        public final boolean showBank;
        public final boolean showExpenses;
        public final boolean showRevenue;
        /**
         * Dialog opened by reloadGraph; run cancels it in its finally block.
         */
        public final ProgressDialog progressDialog;

        public ReportLoaderThread(GraphReport report, boolean showBox, String fromDate, String toDate, String costGuid, boolean showPos, boolean showBank, boolean showExpenses, boolean showRevenue, ProgressDialog progressDialog) {
            this.report = report;
            this.showBox = showBox;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.costGuid = costGuid;
            this.showPos = showPos;
            this.showBank = showBank;
            this.showExpenses = showExpenses;
            this.showRevenue = showRevenue;
            this.progressDialog = progressDialog;
        }

        @Override
        public final void run() {
            try {
                String query;
                double transactionAmount;
                double transactionAmount1;
                double transactionAmount2;
                double transactionAmount3;
                double transactionAmount4;
                // Totals start at 0, so a series that is unchecked or skipped shows 0 on its
                // label.
                double totalBox = 0;
                double totalPOS = 0;
                double totalBank = 0;
                double totalExpenses = 0;
                double totalRevenue = 0;
                String recordDate = "";
                // Clearing first keeps points from a previous load out of this one.
                GraphReport.getRenderer(report).clear();

                ArbDbCursor cur = null;
                // The all-zero GUID, used both to skip a series whose account setting equals it
                // and to switch off the cost filter.
                String otherCostGUIDString = "00000000-0000-0000-0000-000000000000";
                if (showBox) {
                    if (!SettingsActivity.accountBoxId.equals(otherCostGUIDString)) {
                        // Per date, sums Debit minus Credit of the items posted to the box account
                        // list, ignoring bonds in the recycle bin. For example, items of 100 debit
                        // and 30 credit on one date give that date a point of 70.
                        query = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                        query += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                        // The IN list is built by AccountQueries.buildQuotedChildGuids from the
                        // configured account id.
                        query += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in (" + AccountQueries.buildQuotedChildGuids(SettingsActivity.accountBoxId) + ") ";
                        // Both date bounds are inclusive string comparisons against the values
                        // captured in reloadGraph.
                        query += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";
                        // Cost filter, skipped when costGuid is all zero. An item matches when its
                        // cost is costGuid itself or a cost whose ParentGUID is costGuid; costs
                        // further down the tree do not match.
                        if (!costGuid.equals(otherCostGUIDString))
                            query += " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
                        query += " group by EntryBonds.Date ";
                        query += " order by EntryBonds.Date ";

                        cur = AppDatabase.getDb().rawQuery(query);
                        try {
                            // Rows arrive ordered by date, so points reach the chart in date
                            // order; the cursor is closed in finally even if reading a row throws.
                            cur.moveToFirst();
                            while (!cur.isAfterLast()) {
                                recordDate = BillingUtils.formatDate(cur.getDate("Date"));
                                transactionAmount = cur.getDouble("Total");
                                totalBox += transactionAmount;
                                // Box amounts go to chart slot 1.
                                GraphReport.getRenderer(report).setAmount1(recordDate, transactionAmount);
                                cur.moveToNext();
                            }
                        } finally {
                            cur.close();
                        }
                    }
                }

                if (showPos) {
                    // Sales: per day, sums TotalNet, negated when the bill's pattern has TypeMerge
                    // 1. For example, a bill of 500 and a TypeMerge-1 bill of 120 on the same day
                    // give 380. Only bills with StateBill 2 that are outside the recycle bin
                    // count, and neither the cost filter nor any account setting applies.
                    query = " select Pos.Date, sum(TotalNet" + " *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end" + ") as Total from Pos ";
                    query += " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
                    query += " where (StateBill = " + Integer.toString(2) + ") and (IsRecycleBin = 0) ";
                    query += " and Pos.Date >= '" + fromDate + "' and  Pos.Date <= '" + toDate + "'";
                    query += " group by Pos.Date ";
                    query += " order by Pos.Date ";

                    cur = AppDatabase.getDb().rawQuery(query);
                    try {
                        cur.moveToFirst();
                        while (!cur.isAfterLast()) {
                            recordDate = BillingUtils.formatDate(cur.getDate("Date"));
                            transactionAmount1 = cur.getDouble("Total");
                            // Sales go to slot 0. The total is added after moveToNext, which does
                            // no harm because the amount was read first.
                            GraphReport.getRenderer(report).setAmount0(recordDate, transactionAmount1);
                            cur.moveToNext();
                            totalPOS += transactionAmount1;
                        }
                    } finally {
                        cur.close();
                    }
                }

                if (showBank) {
                    if (!SettingsActivity.accountBankId.equals(otherCostGUIDString)) {
                        // Bank uses the same query shape as box and fills slot 2.
                        query = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                        query += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                        query += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in (" + AccountQueries.buildQuotedChildGuids(SettingsActivity.accountBankId) + ") ";
                        query += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";
                        if (!costGuid.equals(otherCostGUIDString))
                            query += " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
                        query += " group by EntryBonds.Date ";
                        query += " order by EntryBonds.Date ";

                        cur = AppDatabase.getDb().rawQuery(query);
                        try {
                            cur.moveToFirst();
                            while (!cur.isAfterLast()) {
                                recordDate = BillingUtils.formatDate(cur.getDate("Date"));
                                transactionAmount2 = cur.getDouble("Total");
                                totalBank += transactionAmount2;
                                GraphReport.getRenderer(report).setAmount2(recordDate, transactionAmount2);
                                cur.moveToNext();
                            }
                        } finally {
                            cur.close();
                        }
                    }
                }

                if (showExpenses) {
                    if (!SettingsActivity.accountExpensesId.equals(otherCostGUIDString)) {
                        // Expenses also use Debit minus Credit and fill slot 3.
                        query = " select EntryBonds.Date, sum(EntryBondsItems.Debit-EntryBondsItems.Credit) as Total from EntryBonds ";
                        query += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                        query += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in (" + AccountQueries.buildQuotedChildGuids(SettingsActivity.accountExpensesId) + ") ";
                        query += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";
                        if (!costGuid.equals(otherCostGUIDString))
                            query += " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
                        query += " group by EntryBonds.Date ";
                        query += " order by EntryBonds.Date ";

                        cur = AppDatabase.getDb().rawQuery(query);
                        try {
                            cur.moveToFirst();
                            while (!cur.isAfterLast()) {
                                recordDate = BillingUtils.formatDate(cur.getDate("Date"));
                                transactionAmount3 = cur.getDouble("Total");
                                totalExpenses += transactionAmount3;
                                GraphReport.getRenderer(report).setAmount3(recordDate, transactionAmount3);
                                cur.moveToNext();
                            }
                        } finally {
                            cur.close();
                        }
                    }
                }

                if (showRevenue) {
                    if (!SettingsActivity.accountRevenueId.equals(otherCostGUIDString)) {
                        // Revenue reverses the sign to Credit minus Debit, so credits plot as
                        // positive. For example, 200 credit and 50 debit on one date give 150. The
                        // result fills slot 4.
                        query = " select EntryBonds.Date, sum(EntryBondsItems.Credit-EntryBondsItems.Debit) as Total from EntryBonds ";
                        query += " inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID ";
                        query += " where (EntryBonds.IsRecycleBin = 0) and EntryBondsItems.AccountGUID in (" + AccountQueries.buildQuotedChildGuids(SettingsActivity.accountRevenueId) + ") ";
                        query += " and EntryBonds.Date >= '" + fromDate + "' and  EntryBonds.Date <= '" + toDate + "'";
                        if (!costGuid.equals(otherCostGUIDString))
                            query += " and (EntryBondsItems.CostGUID = '" + costGuid + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGuid + "'))";
                        query += " group by EntryBonds.Date ";
                        query += " order by EntryBonds.Date ";

                        cur = AppDatabase.getDb().rawQuery(query);
                        try {
                            cur.moveToFirst();
                            while (!cur.isAfterLast()) {
                                recordDate = BillingUtils.formatDate(cur.getDate("Date"));
                                transactionAmount4 = cur.getDouble("Total");
                                totalRevenue += transactionAmount4;
                                GraphReport.getRenderer(report).setAmount4(recordDate, transactionAmount4);
                                cur.moveToNext();
                            }
                        } finally {
                            cur.close();
                        }
                    }
                }
                // All four names are looked up whether or not their series was loaded, because
                // ReportUiUpdater labels every card.
                String accountBoxName = AppDatabase.getMainDb().getValueStr("Accounts", AppDatabase.getNameField(), "GUID = '" + SettingsActivity.accountBoxId + "'", "");
                String accountBankName = AppDatabase.getMainDb().getValueStr("Accounts", AppDatabase.getNameField(), "GUID = '" + SettingsActivity.accountBankId + "'", "");
                String accountExpensesName = AppDatabase.getMainDb().getValueStr("Accounts", AppDatabase.getNameField(), "GUID = '" + SettingsActivity.accountExpensesId + "'", "");
                String accountRevenueName = AppDatabase.getMainDb().getValueStr("Accounts", AppDatabase.getNameField(), "GUID = '" + SettingsActivity.accountRevenueId + "'", "");
                // Text views and the image may only be changed on the UI thread, so this
                // background thread queues the updater there with runOnUiThread.
                report.runOnUiThread(new ReportUiUpdater(this, totalPOS, accountBoxName, totalBox, accountBankName, totalBank, accountExpensesName, totalExpenses, accountRevenueName, totalRevenue));
            } catch (Exception ex) {
                // A failing query stops the remaining series and skips the UI update, so the
                // labels and image from the previous load stay on screen.
                ArbGlobal.addError("Acc526", ex);
            } finally {
                // Cancelled in every outcome. It can close before the queued updater has drawn the
                // chart.
                progressDialog.cancel();
            }
        }
}
