/*
 * Shows a grid of POS bills and acts on a chosen bill. onTitleSet takes a bill GUID, clears its
 * recycle-bin flag and related fields inside a database transaction, and then asks the adapter to
 * open it. setAdapter walks the grid rows once: it sums the money and quantity columns from the
 * raw text, reformats the same cells for display, links each row to bond and customer GUIDs, and
 * then writes totals into fixed slots enabled by intent extras. The adapter's cells array is
 * indexed by column first and row second, so column numbers here must match the query that fills
 * the grid.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SalesPosPreview extends ReportPreview {

    @Override
    public final void onTitleSet(String guid) {
        // The transaction starts before the GUID check, so the early return for a null or
        // malformed GUID still calls transactionSuccess.
        AppDatabase.getDatabase().transactionBegin();
        try {
            boolean processed = false;
            if (guid == null || !ArbSQLGlobal.isValueGUID(guid)) {
                AppDatabase.getDatabase().transactionSuccess();
                return;
            }
            // The GUID is embedded in the query text; only a matching row leads to the update.
            String sqlText = " select PosPatternsGUID from Pos where GUID = '" + guid + "'";
            ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(sqlText);
            try {
                cursor.moveToFirst();
                if (!cursor.isAfterLast()) {
                    cursor.getGuid("PosPatternsGUID");
                    // Take the bill out of the recycle bin
                    ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(
                            " update Pos set " +
                                    " IsRecycleBin = ?, " +
                                    " StateBill = ?, " +
                                    " DeviceSave = ?, " +
                                    " ModifiedDate = ?, " +
                                    " UserGUID = ? " +
                                    " where GUID = ? ");
                    // Binding indices 1 to 6 follow the order of the ? markers. The bill leaves
                    // the recycle bin with StateBill 0 and is stamped with this device, the
                    // current time and the current user.
                    statement.bindBool(1, false);
                    statement.bindInt(2, 0);
                    statement.bindInt(3, AppDatabase.getDeviceId());
                    statement.bindDateTime(4, AppDatabase.getDateTimeNow());
                    statement.bindGuid(5, AppDatabase.userGuid);
                    statement.bindGuid(6, guid);
                    statement.executeUpdate();
                    processed = true;
                }
                // Success is recorded before openPos runs, so the bill is opened only after the
                // update is part of a successful transaction.
                AppDatabase.getDatabase().transactionSuccess();

                if (processed) {
                    adapter.openPos(guid);
                }
            } finally {
                // The cursor is closed in finally, even if the update or openPos throws.
                cursor.close();
            }
        } catch (Exception ex) {
            // On failure the error is logged as "Acc020" and the transaction is rolled back.
            ArbGlobal.addError("Acc020", ex);
            AppDatabase.getDatabase().transactionRollback();
        }
    }

    @Override
    public final void setAdapter(ReportPreviewAdapter adapter) {
        try {
            final boolean isDeletedBill = getExtrasBool("isDeletedBill");
            final boolean isShowTotal = getExtrasBool("isShowTotal");
            final boolean isShowDisc = getExtrasBool("isShowDisc");
            final boolean isShowExtra = getExtrasBool("isShowExtra");
            final boolean isShowTax = getExtrasBool("isShowTax");
            final boolean isShowVATItems = getExtrasBool("isShowVATItems");
            final boolean isShowDiscItems = getExtrasBool("isShowDiscItems");
            final boolean isShowExtraItems = getExtrasBool("isShowExtraItems");
            final boolean isShowTotalFinal = getExtrasBool("isShowTotalFinal");
            final boolean isShowPayCash = getExtrasBool("isShowPayCash");
            final boolean isShowPayBank = getExtrasBool("isShowPayBank");
            final boolean isShowTotalNet = getExtrasBool("isShowTotalNet");
            final boolean isShowQty = getExtrasBool("isShowQty");

            // Totals are accumulated as doubles by parsing each cell's text with
            // ArbConvert.StrToDouble.
            double totalAmount = 0.0;
            double totalTax = 0.0;
            double totalDisc = 0.0;
            double totalExtra = 0.0;
            double totalFinal = 0.0;
            double totalNet = 0.0;
            double totalQty = 0.0;
            double totalExtraItems = 0.0;
            double totalDiscItems = 0.0;
            double totalVATItems = 0.0;
            double totalCash = 0.0;
            double totalBank = 0.0;

            // The row count comes from column 0. Each row's numbers are summed before any
            // formatting, because formatting overwrites the raw text that the sums parse.
            for (int i = 0; i < adapter.cells[0].length; i++) {
                totalVATItems += ArbConvert.StrToDouble(adapter.cells[10][i]);
                totalDiscItems += ArbConvert.StrToDouble(adapter.cells[8][i]);
                totalExtraItems += ArbConvert.StrToDouble(adapter.cells[9][i]);
                totalQty += ArbConvert.StrToDouble(adapter.cells[19][i]);
                totalAmount += ArbConvert.StrToDouble(adapter.cells[11][i]);
                totalDisc += ArbConvert.StrToDouble(adapter.cells[12][i]);
                totalExtra += ArbConvert.StrToDouble(adapter.cells[13][i]);
                totalTax += ArbConvert.StrToDouble(adapter.cells[14][i]);
                totalFinal += ArbConvert.StrToDouble(adapter.cells[15][i]);
                totalNet += ArbConvert.StrToDouble(adapter.cells[18][i]);
                totalCash += ArbConvert.StrToDouble(adapter.cells[16][i]);
                totalBank += ArbConvert.StrToDouble(adapter.cells[17][i]);

                // Column 3 is reduced to its time part, column 19 (quantity) uses price
                // formatting, and the other listed columns use amount formatting.
                adapter.cells[3][i] = BillingUtils.extractTime(adapter.cells[3][i]);
                adapter.cells[7][i] = BillingUtils.formatAmountText(adapter.cells[7][i]);
                adapter.cells[8][i] = BillingUtils.formatAmountText(adapter.cells[8][i]);
                adapter.cells[9][i] = BillingUtils.formatAmountText(adapter.cells[9][i]);
                adapter.cells[11][i] = BillingUtils.formatAmountText(adapter.cells[11][i]);
                adapter.cells[12][i] = BillingUtils.formatAmountText(adapter.cells[12][i]);
                adapter.cells[13][i] = BillingUtils.formatAmountText(adapter.cells[13][i]);
                adapter.cells[14][i] = BillingUtils.formatAmountText(adapter.cells[14][i]);
                adapter.cells[15][i] = BillingUtils.formatAmountText(adapter.cells[15][i]);
                adapter.cells[16][i] = BillingUtils.formatAmountText(adapter.cells[16][i]);
                adapter.cells[17][i] = BillingUtils.formatAmountText(adapter.cells[17][i]);
                adapter.cells[18][i] = BillingUtils.formatAmountText(adapter.cells[18][i]);
                adapter.cells[19][i] = BillingUtils.formatPriceText(adapter.cells[19][i]);
                adapter.cells[10][i] = BillingUtils.formatAmountText(adapter.cells[10][i]);

                // Column 25 is replaced by another column's text. When its integer value is 0 it
                // takes column 26, otherwise column 6; for example "0" becomes cells[26][i].
                if (ArbConvert.StrToInt(adapter.cells[25][i]) == 0) {
                    adapter.cells[25][i] = adapter.cells[26][i];
                } else {
                    adapter.cells[25][i] = adapter.cells[6][i];
                }

                // Column 30 links the row to a bond and column 31 to a customer. For deleted
                // bills, column 30 also sets the employee link.
                adapter.setBondGuid(i, adapter.cells[30][i]);
                adapter.setCustomerGuid(i, adapter.cells[31][i]);
                if (isDeletedBill) {
                    adapter.setEmployeeGuid(i, adapter.cells[30][i]);
                }
            }

            // Each total goes to its own fixed slot from 0 to 11 and is written only when its flag
            // is set. Quantity uses formatPriceDecimals instead of formatAmount.
            if (isShowDiscItems) {
                setTotal(0, getLang(R.string.items_disc)+ ": " + BillingUtils.formatAmount(totalDiscItems, true));
            }
            if (isShowExtraItems) {
                setTotal(1, getLang(R.string.items_extra) + ": " + BillingUtils.formatAmount(totalExtraItems, true));
            }
            if (isShowVATItems) {
                setTotal(2, getLang(R.string.vat) + ": " + BillingUtils.formatAmount(totalVATItems, true));
            }
            if (isShowTotal) {
                setTotal(3, getLang(R.string.total) + ": " + BillingUtils.formatAmount(totalAmount, true));
            }
            if (isShowDisc) {
                setTotal(4, getLang(R.string.discount) + ": " + BillingUtils.formatAmount(totalDisc, true));
            }
            if (isShowExtra) {
                setTotal(5, getLang(R.string.acc_extra) + ": " + BillingUtils.formatAmount(totalExtra, true));
            }
            if (isShowTax) {
                setTotal(6, getLang(R.string.tax) + ": " + BillingUtils.formatAmount(totalTax, true));
            }
            if (isShowTotalFinal) {
                setTotal(7, getLang(R.string.net) + ": " + BillingUtils.formatAmount(totalFinal, true));
            }
            if (isShowQty) {
                setTotal(8, getLang(R.string.qty) + ": " + BillingUtils.formatPriceDecimals(totalQty, true));
            }
            if (isShowPayCash) {
                setTotal(9, getLang(R.string.cash_payment) + ": " + BillingUtils.formatAmount(totalCash, true));
            }
            if (isShowPayBank) {
                setTotal(10, getLang(R.string.bank_payment) + ": " + BillingUtils.formatAmount(totalBank, true));
            }
            if (isShowTotalNet) {
                setTotal(11, getLang(R.string.acc_final) + ": " + BillingUtils.formatAmount(totalNet, true));
            }
        } catch (Exception ex) {
            // A failure is logged as "Acc020", and any totals after the failing point are not set.
            ArbGlobal.addError("Acc020", ex);
        }
    }
}
