/*
 * Builds the movements summary grid for a date range: it totals posted bills by bill type, totals
 * debit and credit on posted bond entries that are not tied to a bill, and asks AccountQueries for
 * the goods value. All filters arrive as intent extras written by MovementsSummaryReport, and the
 * dates come from the inherited dateFrom and dateTo fields. setAdapter runs the two queries in
 * turn, closing each cursor before the next is opened. It then writes labels and formatted amounts
 * into the adapter's cells, which has seven rows and four columns (label, amount, label, amount).
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class MovementsSummaryPreview extends ReportPreview {

    /**
     * Read from extras in setAdapter and reused in both queries and in the inventory valuation.
     */
    public String costGUID;

    /**
     * Passed straight to AccountQueries.calculateMaterialValue; the report sets it when the chosen
     * price field is "PriceNull".
     */
    public boolean isCost = false;
    public int indexCost = 0;
    public String fieldPrice = "";

    @Override
    public final void setAdapter(ReportPreviewAdapter rpa) {
        try {
            // Every extra is read before any SQL is built, so a missing extra fails here and lands
            // in the catch block with no cells written.
            costGUID = getExtrasGUID("costGUID");
            String accountsGUID = getExtrasGUID("accountGUID");
            String patternsWhere = getExtrasStr("patternsWhere");

            isCost = getExtrasBool("isCost");
            indexCost = getExtrasInt("indexCost");
            fieldPrice = getExtrasStr("fieldPrice");

            // Each total stays 0 when its query returns no row for it, so the grid then shows a
            // zero amount rather than leaving the cell blank.
            double TotalSales = 0;
            double TotalSalesReturn = 0;
            double TotalPurchase = 0;
            double TotalPurchaseReturn = 0;
            double TotalReceipts = 0;
            double TotalPayments = 0;
            double TotalInventory = 0;

            // Sums TotalFinal per BillType over posted bills that are not in the recycle bin,
            // inside the inclusive date range; the group by yields at most one row for each of
            // types 0 to 3.
            String Sql = " select   BillsPatterns.BillType,   sum(Bills.TotalFinal) as TotalFinal "

                    + "  from Bills   "

                    + "  inner join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID   "

                    + "   where (Bills.Date >= '" + dateFrom + "' and Bills.Date <= '" + dateTo + "')  "

                    + " and (BillsPatterns.BillType = 0 or  BillsPatterns.BillType = 1 or  BillsPatterns.BillType = 2 or  BillsPatterns.BillType = 3) "

                    + " and (BillsPatterns.Type = 1) "

                    + " and (Bills.IsPosted = 1) "

                    + " and (Bills.IsRecycleBin = 0) ";

            // The cost filter expands costGUID into a GUID list through
            // AppContext.buildCostGuidList.
            if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                Sql = Sql + " and (Bills.CostGUID in (" + AppContext.buildCostGuidList(costGUID, true) + ")) ";

            // patternsWhere is spliced in as an already formatted list for the IN clause.
            if (!patternsWhere.equals(""))
                Sql = Sql + " and Bills.BillsPatternsGUID in (" + patternsWhere + ")";

            Sql = Sql + " group by BillsPatterns.BillType ";

            ArbDbCursor dbCursor = AppDatabase.getDb().rawQuery(Sql);
            try {

                dbCursor.moveToFirst();

                while (!dbCursor.isAfterLast()) {

                    int BillType = dbCursor.getInt("BillType");
                    double TotalFinal = dbCursor.getDouble("TotalFinal");

                    // Maps each grouped row to its total: 0 purchases, 1 sales, 2 purchase
                    // returns, 3 sales returns.
                    if (BillType == 0)
                        TotalPurchase = TotalFinal;
                    else if (BillType == 1)
                        TotalSales = TotalFinal;
                    else if (BillType == 2)
                        TotalPurchaseReturn = TotalFinal;
                    else if (BillType == 3)
                        TotalSalesReturn = TotalFinal;

                    dbCursor.moveToNext();
                }
            } finally {
                if (dbCursor != null)
                    dbCursor.close();
            }

            // Sums debit and credit over bond entry lines within the date range, skipping entries
            // whose GUID appears as an EntryGUID in Bills so that bill postings are not counted
            // twice.
            Sql = " select    sum(EntryBondsItems.Debit) as Debit,   sum(EntryBondsItems.Credit) as Credit  "

                    + "  from Bonds  "

                    + " inner join EntryBonds on EntryBonds.GUID = Bonds.EntryGUID "

                    + " inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID "

                    + " left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID "

                    + " where (EntryBonds.Date >= '" + dateFrom + "' and EntryBonds.Date <= '" + dateTo + "') "

                    + " and (Bonds.IsRecycleBin = 0) "

                    + " and (EntryBonds.IsPosted = 1) "

                    + " and EntryBonds.GUID not in (select EntryGUID from Bills) ";

            if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
                Sql = Sql + " and (EntryBondsItems.CostGUID in (" + AppContext.buildCostGuidList(costGUID, true) + ")) ";

            // accountsGUID is widened to its child accounts by
            // AccountQueries.buildQuotedChildGuids.
            if (!accountsGUID.equals("00000000-0000-0000-0000-000000000000"))
                Sql = Sql + " and EntryBondsItems.AccountGUID in (" + AccountQueries.buildQuotedChildGuids(accountsGUID) + ") ";

            patternsWhere.contains("00000000-0000-0000-0000-000000000000");
            if (!patternsWhere.equals(""))
                Sql = Sql + " and (Coalesce(Bonds.BondsPatternsGUID, '00000000-0000-0000-0000-000000000000') in (" + patternsWhere + ") )";

            dbCursor = AppDatabase.getDb().rawQuery(Sql);
            try {

                dbCursor.moveToFirst();

                while (!dbCursor.isAfterLast()) {

                    // An aggregate without group by returns a single row, so the loop runs once
                    // and these values are not overwritten.
                    TotalReceipts = dbCursor.getDouble("Debit");
                    TotalPayments= dbCursor.getDouble("Credit");

                    dbCursor.moveToNext();
                }
            } finally {
                if (dbCursor != null)
                    dbCursor.close();
            }

            // calculate total inventory

            String fieldPrice1 = fieldPrice;

            // The goods value comes from AccountQueries using the price settings chosen in the
            // report; it is not computed from the bills above.
            TotalInventory = AccountQueries.calculateMaterialValue(indexCost, fieldPrice1, dateFrom, dateTo, costGUID, isCost);

            // The first index is the column and the second is the row; columns 0 and 1 hold the
            // first label and amount, and columns 2 and 3 hold the second pair.
            rpa.cells[0][0] = getLocalizedString(R.string.sales);
            rpa.cells[1][0] = BillingUtils.formatAmount(TotalSales, false);

            rpa.cells[2][0] = getLocalizedString(R.string.sales_return);
            rpa.cells[3][0] = BillingUtils.formatAmount(TotalSalesReturn, false);


            rpa.cells[0][1] = getLocalizedString(R.string.net_sales);
            // Net sales is sales minus sales returns, for example 1000 - 150 = 850.
            rpa.cells[1][1] = BillingUtils.formatAmount(TotalSales - TotalSalesReturn, false);


            rpa.cells[0][2] = getLocalizedString(R.string.purchase);
            rpa.cells[1][2] = BillingUtils.formatAmount(TotalPurchase, false);

            rpa.cells[2][2] = getLocalizedString(R.string.purchase_return);
            rpa.cells[3][2] = BillingUtils.formatAmount(TotalPurchaseReturn, false);

            rpa.cells[0][3] = getLocalizedString(R.string.net_purchases);
            rpa.cells[1][3] = BillingUtils.formatAmount(TotalPurchase - TotalPurchaseReturn, false);


            rpa.cells[0][4] = getLocalizedString(R.string.receivables);
            rpa.cells[1][4] = BillingUtils.formatAmount(TotalReceipts, false);

            rpa.cells[2][4] = getLocalizedString(R.string.payments);
            rpa.cells[3][4] = BillingUtils.formatAmount(TotalPayments, false);

            rpa.cells[0][5] = getLocalizedString(R.string.net_cash);
            // Net cash is receipts minus payments, for example debits of 500 and credits of 700
            // give -200.
            rpa.cells[1][5] = BillingUtils.formatAmount(TotalReceipts - TotalPayments, false);

            rpa.cells[0][6] = getLocalizedString(R.string.value_available_goods);
            rpa.cells[1][6] = BillingUtils.formatAmount(TotalInventory, false);

        } catch (Exception e) {
            // Any failure is logged under this code, and cells written before the failure keep
            // their values.
            ArbGlobal.addError("Acc025", e);
        }
    }
}
