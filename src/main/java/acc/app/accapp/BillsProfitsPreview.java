/*
 * Fills the bill profit report. For each bill row it prices the bill's items to get a cost,
 * derives profit and profit ratio, and writes them back into the row cells. It then sums columns
 * into the footer totals. setAdapter first reads the price field, price policy index and tax flag
 * from the extras into fields, because materialsCost, called once per row, depends on them. Column
 * positions follow the inline select list built by BillsProfitsReport: 2 is Date, 12 TotalNet, 14
 * to 16 Cost, Profit and ProfitRatio, 21 BillGUID and 22 VAT. Any exception stops the whole pass
 * and is logged under one code.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.MaterialCostHelper;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class BillsProfitsPreview extends ReportPreview {
    /**
     * Holds either the literal "PriceNull", which makes materialsCost use the costing helper, or a
     * Materials column name that is read directly for each item.
     */
    public String priceField;
    /**
     * Reaches MaterialCostHelper.getCostByMethod only when priceField is "PriceNull".
     */
    public int pricePolicyIndex;
    /**
     * Goes to the costing helper too. It also decides whether Tax is taken off the row revenue or
     * the discount is taken off the total.
     */
    public boolean includeTax;

    // *******************************************************************************
    // setAdapter()
    // *******************************************************************************
    @Override
    public final void setAdapter(ReportPreviewAdapter adapter) {
        String billGUID;
        String dateBill;
        double cost;
        double profit;
        double profitRatio;

        // These fields must be set before the loop, since materialsCost reads them for every row.
        try {
            priceField = getExtrasStr("fieldPrice");
            pricePolicyIndex = getExtrasInt("indexPricePolicy");
            includeTax = getExtrasBool("isIncludeTax");

            boolean isShowTotal = getExtrasBool("isShowTotal");
            boolean isShowDisc = getExtrasBool("isShowDisc");
            boolean isShowExtra = getExtrasBool("isShowExtra");
            boolean isShowTax = getExtrasBool("isShowTax");
            boolean isShowFinal = getExtrasBool("isShowFinal");
            boolean isShowTotalNet = getExtrasBool("isShowTotalNet");

            double totalTotal = 0.0;
            double totalDisc = 0.0;
            double totalExtra = 0.0;
            double totalTax = 0.0;
            double totalFinal = 0.0;
            double totalNet = 0.0;
            double totalCost = 0.0;
            double totalProfit = 0.0;

            // The row count comes from column 0, and every other column is indexed with the same
            // bound.
            for (int index = 0; index < adapter.cells[0].length; index++) {
                // In this branch the cost, profit and ratio already sit in the cells and are only
                // reformatted. No item lookup is made.
                if (rtlLayout) {
                    adapter.cells[14][index] = BillingUtils.formatAmountText(adapter.cells[14][index]);
                    adapter.cells[16][index] = BillingUtils.formatAmountText(adapter.cells[16][index]);
                    adapter.cells[15][index] = BillingUtils.formatAmountText(adapter.cells[15][index]);
                }
                else {
                    billGUID = adapter.cells[21][index];
                    dateBill = adapter.cells[2][index];

                    // Runs one BillItems query per row, plus a price or cost lookup per item.
                    cost = materialsCost(billGUID, dateBill);
                    // In the inline query's column order, total reads TotalNet, disc reads VAT,
                    // extra reads PayCash and dueAmount reads PayBank.
                    double total = ArbConvert.StrToDouble(adapter.cells[12][index]);
                    double disc = ArbConvert.StrToDouble(adapter.cells[22][index]);
                    double extra = ArbConvert.StrToDouble(adapter.cells[10][index]);
                    double dueAmount = ArbConvert.StrToDouble(adapter.cells[11][index]);
                    double tax = ArbConvert.StrToDouble(adapter.cells[8][index]);

                    // Without tax inclusion, the magnitude of disc is removed from a positive
                    // total: 100 with disc 10 or with disc -10 both become 90. A total of zero or
                    // less is left unchanged.
                    if ((! includeTax) && (total > 0.0) && (disc > 0.0)) {
                        total = total - disc;
                    }

                    if ((! includeTax) && (total > 0.0) && (disc < 0.0)) {
                        total = total + disc;
                    }

                    double totalAll = total + extra + dueAmount;

                    // With tax inclusion the discount step above is skipped and Tax is subtracted
                    // instead.
                    if (includeTax) {
                        totalAll = totalAll - tax;
                    }

                    // Worked example: total 90, extra 5 and dueAmount 0 give totalAll 95; a cost
                    // of 80 then gives profit 15 and a ratio of 100 × 15 / 80 = 18.75%.
                    profit = totalAll - cost;
                    profitRatio = 0.0;

                    // A zero cost leaves the ratio at 0 rather than dividing by zero.
                    if (cost != 0.0) {
                        profitRatio = 100.0 * profit / cost;
                    }

                    adapter.cells[14][index] = BillingUtils.formatAmount(cost, false);
                    adapter.cells[16][index] = BillingUtils.formatAmount(profitRatio, false) + "%";
                    adapter.cells[15][index] = BillingUtils.formatAmount(profit, false);
                }

                // totalNet sums column 9 (TotalFinal) and totalFinal sums column 12 (TotalNet),
                // which matches the net and acc_final labels those columns carry in
                // BillsProfitsReport. Cost and profit are parsed back from the strings written
                // just above.
                totalNet = totalNet + ArbConvert.StrToDouble(adapter.cells[9][index]);
                totalTotal = totalTotal + ArbConvert.StrToDouble(adapter.cells[5][index]);
                totalDisc = totalDisc + ArbConvert.StrToDouble(adapter.cells[6][index]);
                totalExtra = totalExtra + ArbConvert.StrToDouble(adapter.cells[7][index]);
                totalTax = totalTax + ArbConvert.StrToDouble(adapter.cells[8][index]);
                totalFinal = totalFinal + ArbConvert.StrToDouble(adapter.cells[12][index]);
                totalCost = totalCost + ArbConvert.StrToDouble(adapter.cells[14][index]);
                totalProfit = totalProfit + ArbConvert.StrToDouble(adapter.cells[15][index]);

                // Reformatting happens after the sums, so columns 4 to 12 are parsed from the raw
                // query text.
                adapter.cells[9][index] = BillingUtils.formatAmountText(adapter.cells[9][index]);
                adapter.cells[4][index] = BillingUtils.formatAmountText(adapter.cells[4][index]);
                adapter.cells[5][index] = BillingUtils.formatAmountText(adapter.cells[5][index]);
                adapter.cells[6][index] = BillingUtils.formatAmountText(adapter.cells[6][index]);
                adapter.cells[7][index] = BillingUtils.formatAmountText(adapter.cells[7][index]);
                adapter.cells[8][index] = BillingUtils.formatAmountText(adapter.cells[8][index]);
                adapter.cells[10][index] = BillingUtils.formatAmountText(adapter.cells[10][index]);
                adapter.cells[11][index] = BillingUtils.formatAmountText(adapter.cells[11][index]);
                adapter.cells[12][index] = BillingUtils.formatAmountText(adapter.cells[12][index]);

                // The bill GUID becomes the row's entry id.
                adapter.setEntryGuid(index, adapter.cells[21][index]);
            }

            // The overall ratio is recomputed from the summed profit and cost, not averaged from
            // row ratios. Rows of 10/100 and 30/100 give 40/200 = 20%.
            profitRatio = 0.0;

            if (totalCost != 0.0) {
                profitRatio = 100.0 * totalProfit / totalCost;
            }

            // Slots 0 to 5 are filled only when the matching column option was visible in the
            // report. Slots 6 to 8 (cost, profit, ratio) are always set.
            if (isShowTotal) {
                setTotal(0, getLang(R.string.total) + ": " + BillingUtils.formatAmount(totalTotal, true));
            }

            if (isShowDisc) {
                setTotal(1, getLang(R.string.discount) + ": " + BillingUtils.formatAmount(totalDisc, true));
            }

            if (isShowExtra) {
                setTotal(2, getLang(R.string.acc_extra) + ": " + BillingUtils.formatAmount(totalExtra, true));
            }

            if (isShowTax) {
                setTotal(3, getLang(R.string.tax) + ": " + BillingUtils.formatAmount(totalTax, true));
            }

            if (isShowFinal) {
                setTotal(4, getLang(R.string.net) + ": " + BillingUtils.formatAmount(totalNet, true));
            }

            if (isShowTotalNet) {
                setTotal(5, getLang(R.string.acc_final) + ": " + BillingUtils.formatAmount(totalFinal, true));
            }

            setTotal(6, getLang(R.string.cost) + ": " + BillingUtils.formatAmount(totalCost, true));
            setTotal(7, getLang(R.string.profit) + ": " + BillingUtils.formatAmount(totalProfit, true));
            setTotal(8, getLang(R.string.profit_ratio) + ": " + BillingUtils.formatAmount(profitRatio, true) + "%");
        }
        catch (Exception err) {
            ArbGlobal.addError("Acc025", err);
        }
    }

    // *******************************************************************************
    // materialsCost()
    // *******************************************************************************
    public final double materialsCost(String billGUID, String dateBill)
    {
        // Sums quantity × unit price over the bill's BillItems rows; for example, 2 × 5 plus 1 × 3
        // gives 13. Any failure, including a null priceField, is logged, and the sum reached so
        // far is returned (0.0 if nothing was read).
        double result = 0.0;

        try {
            boolean isPriceNull = priceField.equals("PriceNull");

            // A date of exactly 10 characters gets the end-of-day time appended, so the cost range
            // up to dateBill covers the whole bill day.
            if (dateBill.length() == 10) {
                dateBill = dateBill + " 23:59:59";
            }

            String sql = " select * from BillItems where ParentGUID = '" + billGUID + "'";

            double price;
            ArbDbCursor cursor = null;

            try {
                cursor = AppDatabase.getDatabase().rawQuery(sql);

                // A bill with no items leaves the loop at once, so the result stays 0.0.
                for (cursor.moveToFirst(); (! cursor.isAfterLast()); cursor.moveToNext())
                {
                    String materialGUID = cursor.getGuid("MaterialGUID");
                    double quantity = cursor.getDouble("Qty");

                    if (isPriceNull) {
                        // Asks the helper for the cost over the range from "2000-01-01" to the
                        // bill date, using the policy index and tax flag set by setAdapter.
                        price = MaterialCostHelper.getCostByMethod(materialGUID, pricePolicyIndex, includeTax, false, "2000-01-01", dateBill);
                    }
                    else {
                        // Otherwise the unit price is the priceField column of the material's row,
                        // or 0.0 when no row matches.
                        price = AppDatabase.getLookupDatabase().getValueDouble("Materials", priceField, "GUID = '" + materialGUID + "'", 0.0);
                    }

                    result = result + quantity * price;
                }
            }
            finally {
                // The cursor is closed even when reading a row throws; the error then reaches the
                // outer catch.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        catch (Exception err) {
            ArbGlobal.addError("Acc863", err);
        }

        return result;
    }

}
