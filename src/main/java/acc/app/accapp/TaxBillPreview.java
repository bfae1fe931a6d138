/*
 * Fills a tax bill report preview: it formats the amount columns of each table row, colors deleted
 * rows, and writes before-tax, tax and after-tax totals to total slots 0 to 2. setAdapter picks
 * one of two passes by rtlLayout. The summary pass sums columns 5 to 7 as they are. The detail
 * pass first loads name, amount and guid triples from sql2 into the three parallel arrays. It then
 * matches each table row against them, recomputes the three amounts, and flips signs for returned
 * rows under options 1 and 2. In both passes, rows flagged deleted in column 21 are shown but left
 * out of the totals.
 */
package acc.app.accapp;

import android.graphics.Color;

import app.main.ReportPreviewAdapter;
import app.main.BillingUtils;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class TaxBillPreview extends ReportPreview{
    /**
     * Overwritten by buildDetailRows from the "isShowDaily" extra; when true, query names are
     * date-truncated and rows are matched by column 1, otherwise by column 25.
     */
    public boolean showDaily = true;
    /**
     * Parallel to guids and names: index k in each holds one row of the sql2 result, filled only
     * by buildDetailRows.
     */
    public double[] amounts;
    public String[] guids;
    public String[] names;
    
    @Override
    public final void setAdapter(ReportPreviewAdapter table) {
        try {
            if (rtlLayout)
                buildSummaryRows(table);
            else
                buildDetailRows(table);
        } catch (Exception e) {      
            // Errors are recorded under this code, not rethrown, so the table may be left partly
            // formatted.
            ArbGlobal.addError("Acc025",e);
        }
    }

    public final void buildSummaryRows(ReportPreviewAdapter table) {
        double totalBeforeTax = 0;
        double totalTax = 0;
        double totalAfterTax = 0;
        boolean isDeleted;
        // The length of column 0 is taken as the row count, so every column indexed here must be
        // at least that long.
        for (int i = 0; i < table.cells[0].length; i++) {
            isDeleted = ArbConvert.StrToBool(table.cells[21][i]);
            double beforeRowTaxAmount = ArbConvert.StrToDouble(table.cells[5][i]);
            double rowTaxAmount = ArbConvert.StrToDouble(table.cells[6][i]);
            double afterRowTaxAmount = ArbConvert.StrToDouble(table.cells[7][i]);
            // Deleted rows are still shown, in red, but are left out of the totals.
            if (!isDeleted) {
                totalBeforeTax += beforeRowTaxAmount;
                totalTax += rowTaxAmount;
                totalAfterTax += afterRowTaxAmount;
            }
            
            // The totals above parse columns 5 to 7 before these lines replace them with formatted
            // text.
            table.cells[5][i]=  BillingUtils.formatAmountString(table.cells[5][i]);
            table.cells[6][i]=  BillingUtils.formatAmountString(table.cells[6][i]);
            table.cells[7][i]=  BillingUtils.formatAmountString(table.cells[7][i]);
            table.cells[8][i]=  BillingUtils.formatAmountString(table.cells[8][i]);
            table.cells[10][i]= BillingUtils.formatAmountString(table.cells[10][i]);
            table.cells[11][i]= BillingUtils.formatAmountString(table.cells[11][i]);
            table.cells[12][i]= BillingUtils.formatAmountString(table.cells[12][i]);
            table.cells[13][i]= BillingUtils.formatAmountString(table.cells[13][i]);
            table.cells[14][i]= BillingUtils.formatAmountString(table.cells[14][i]);
            table.cells[15][i]= BillingUtils.formatAmountString(table.cells[15][i]);
            table.cells[16][i]= BillingUtils.formatAmountString(table.cells[16][i]);
            table.cells[17][i]= BillingUtils.formatAmountString(table.cells[17][i]);
            table.cells[9][i]=  BillingUtils.formatAmountString(table.cells[9][i]);
            // Column 25 of each row is handed to the adapter as that row's entry guid.
            table.setEntryGuid(i, table.cells[25][i]);
            if (isDeleted)
                table.textColors[i] = Color.RED;
            else
                table.textColors[i] = Color.BLACK;
        }
        
        //<editor-fold defaultstate="collapsed" desc="Set Total TextViews">
        //Total before tax
        setTotal(0, AppDatabase.getString(R.string.total_before_tax)+": "+
                BillingUtils.formatAmount(totalBeforeTax, true));
        setTotal(1, AppDatabase.getString(R.string.total_tax)+": "+
                BillingUtils.formatAmount(totalTax, true));
        //Total after tax
        setTotal(2, AppDatabase.getString(R.string.total_after_tax)+": "+
                BillingUtils.formatAmount(totalAfterTax, true));
        //</editor-fold>
    }

    public final void buildDetailRows(ReportPreviewAdapter table) {
        ArbDbCursor cur =null;
        String[] colNames;
        int k=-1;
        double totalBeforeTax = 0;
        double totalTax = 0;
        double totalAfterTax = 0;
        boolean isDeleted;
        boolean isRet;
        showDaily = getExtrasBool("isShowDaily");
        final int optionID= getExtrasInt("optionID");
        try {
            try {
                // Columns are read by position: the first gives the name, the second the amount,
                // the third the guid.
                cur= AppDatabase.getDatabase().rawQuery(sql2);
                int colCnt = cur.getColumnCount();
                colNames = new String[colCnt];
                for (int i = 0; i < colCnt; i++) colNames[i] = cur.getColumnName(i); 
                // The arrays are sized to the row count up front; k starts at -1 so the first row
                // lands at index 0.
                names = new String[cur.getCountRow()];
                amounts = new double[cur.getCountRow()];
                guids = new String[cur.getCountRow()];
                cur.moveToFirst();
                while (!cur.isAfterLast()){
                    k++;
                    names[k] = cur.getStr(colNames[0]);
                    if (showDaily)
                        names[k] = BillingUtils.truncateDate(names[k]);
                    amounts[k] = cur.getDouble(colNames[1]);
                    guids[k] = cur.getGuid(colNames[2]);
                    cur.moveToNext();
                }
            } finally {
                if (cur!=null) cur.close();
            }
        } catch (Exception ex) {
            // The error and the query text are both logged, and the method goes on to the row
            // loop.
            ArbGlobal.addError("Acc016",ex);
            ArbGlobal.addMes(sql2);
        }

        double firstPrice;
        double fee;
        double taxAmount;
        for (int i = 0; i < table.cells[0].length; i++) {
            double netTotal=0;
            double amount=0;
            String entryDate;
            if (showDaily)
                entryDate = table.cells[1][i];
            else
                entryDate = table.cells[25][i];
            String guid = table.cells[26][i];
            // Find the queried amount matching this row's date (or entry) and guid
            for (int j = 0; j < names.length; j++) {
                // Both keys compare case-insensitively and the first match wins; with no match,
                // amount stays 0.
                if (names[j].toLowerCase().equals(entryDate.toLowerCase())
                    && guids[j].toLowerCase().equals(guid.toLowerCase()))
                {
                    amount = amounts[j];
                    break;
                }
            }
            // Only the size of the queried amount is used, so it is always added to tax as a
            // positive value.
            if (amount < 0) amount=-1 * amount;
            fee = ArbConvert.StrToDouble(table.cells[13][i]);
            // Example: with column 10 at 115 and amount at 15, firstPrice is 100. A fee of 5 gives
            // tax 20 and net 120. A fee of -5 is added into firstPrice (95), then negated to 5, so
            // tax is 20 and net is 115.
            firstPrice = ArbConvert.StrToDouble(table.cells[10][i]) - amount;
            if (!(fee > 0)) {
                firstPrice = firstPrice + fee;
                fee = fee * -1;
            }
            taxAmount= fee+amount;
            netTotal= firstPrice + taxAmount;
            // Stores the looked-up amount so it is read back below as storedAmount and formatted
            // with the other columns.
            table.cells[9][i]=Double.toString(amount);
            isDeleted = ArbConvert.StrToBool(table.cells[21][i]);
            isRet = ArbConvert.StrToBool(table.cells[20][i]);
            if (isDeleted) {
                table.cells[2][i] +="/"+getLang(R.string.delete);
            }
            // These read the row before any formatting. Column 13 is read again here with its own
            // sign, not the negated fee used above.
            double rowPrice = ArbConvert.StrToDouble(table.cells[8][i]);
            double price2 = ArbConvert.StrToDouble(table.cells[10][i]);
            double discValue = ArbConvert.StrToDouble(table.cells[11][i]);
            double discValueTax = ArbConvert.StrToDouble(table.cells[12][i]);
            double taxValue = ArbConvert.StrToDouble(table.cells[13][i]);
            double newTax = ArbConvert.StrToDouble(table.cells[14][i]);
            double modifierAmount = ArbConvert.StrToDouble(table.cells[17][i]);
            double modifier2 = ArbConvert.StrToDouble(table.cells[15][i]);
            double modifier3 = ArbConvert.StrToDouble(table.cells[16][i]);
            double storedAmount = ArbConvert.StrToDouble(table.cells[9][i]);

            // Returned rows flip their signs for options 1 and 2
            if ((isRet && optionID == 1) || (isRet && optionID == 2)){
                // Deleted rows are flipped too, but they never reach the totals.
                firstPrice = firstPrice * -1;     
                rowPrice = rowPrice * -1;
                price2 = price2 * -1;
                discValue = discValue * -1;
                discValueTax = discValueTax * -1;
                taxValue = taxValue * -1;
                newTax = newTax * -1;
                modifierAmount = modifierAmount * -1;
                modifier2 = modifier2 * -1;
                modifier3 = modifier3 * -1;
                taxAmount = taxAmount * -1;
                netTotal = netTotal * -1;
                storedAmount = storedAmount * -1;
            }
            // The totals take the values after the sign flip, so returned rows under options 1 and
            // 2 reduce them.
            if (!isDeleted) {
                totalBeforeTax += firstPrice;
                totalTax += taxAmount;
                totalAfterTax += netTotal;
            }
            table.cells[5][i]= BillingUtils.formatAmount(firstPrice, false);
            table.cells[6][i]= BillingUtils.formatAmount(taxAmount, false);
            table.cells[7][i]= BillingUtils.formatAmount(netTotal, false);
            table.cells[8][i]= BillingUtils.formatAmount(rowPrice, false);
            table.cells[10][i]= BillingUtils.formatAmount(price2, false);
            table.cells[11][i]= BillingUtils.formatAmount(discValue, false);
            table.cells[12][i]= BillingUtils.formatAmount(discValueTax, false);
            table.cells[13][i]= BillingUtils.formatAmount(taxValue, false);
            table.cells[14][i]= BillingUtils.formatAmount(newTax, false);
            table.cells[15][i]= BillingUtils.formatAmount(modifier2, false);
            table.cells[16][i]= BillingUtils.formatAmount(modifier3, false);
            table.cells[17][i]= BillingUtils.formatAmount(modifierAmount, false);
            table.cells[9][i]= BillingUtils.formatAmount(storedAmount, false);
            // As in the summary pass, the entry guid comes from column 25 even when matching used
            // column 26.
            table.setEntryGuid(i, table.cells[25][i]);
            if (isDeleted)
                table.textColors[i] = Color.RED;
            else
                table.textColors[i] = Color.BLACK;
        }
        
        //<editor-fold defaultstate="collapsed" desc="Set Total TextViews">
        //Total before tax
        setTotal(0, AppDatabase.getString(R.string.total_before_tax)+": "+
                BillingUtils.formatAmount(totalBeforeTax, true));
        // The tax total is the sum of fee plus queried amount over the rows that are not deleted.
        setTotal(1, AppDatabase.getString(R.string.total_tax)+": "+
                BillingUtils.formatAmount(totalTax, true));
        //Total after tax
        setTotal(2, AppDatabase.getString(R.string.total_after_tax)+": "+
                BillingUtils.formatAmount(totalAfterTax, true));
        //</editor-fold>
    }
}
