/*
 * Saves a stock-settlement bill for one material on a background thread, inside one database
 * transaction. The sign of the balance picks the side. A negative value becomes an inbound line in
 * the batch's negative list under the store-in pattern. Anything else becomes an outbound line in
 * the positive list under the store-out pattern. The pattern's row supplies the cash account and
 * the auto-entry and warehouse flags, and then that side's whole list goes to
 * BillingUtils.saveBill. Once the transaction has begun, the progress dialog is cancelled and
 * BalanceSaveDoneTask is posted to the UI thread, whether the save succeeds or fails.
 */
package acc.app.accapp;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.InvoiceLine;

import android.app.ProgressDialog;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

public final class BalanceSaveThread extends Thread {

    public final ListMaterials list;
    public final double balance;
    public final MaterialListAdapter.MaterialItem entry;
    public final double unitFactor;
    public final int decimals;
    public final ListMaterials.MaterialBatch batch;
    /**
     * Passed to saveBill as its own argument, separate from the batch's bill GUID; inside run a
     * local of the same name hides it, so it is reached there as this.billGuid.
     */
    public final String billGuid;
    public final ProgressDialog progressDialog;
    /**
     * Read by BalanceSaveDoneTask on the UI thread to decide whether rowIndex is refreshed.
     */
    public final boolean reloadAfter;
    public final int rowIndex;

    public BalanceSaveThread(ListMaterials list,
                             double balance,
                             MaterialListAdapter.MaterialItem entry,
                             double unitFactor,
                             int decimals,
                             ListMaterials.MaterialBatch batch,
                             String billGuid,
                             ProgressDialog progressDialog,
                             boolean reloadAfter,
                             int rowIndex) {
        this.list = list;
        this.balance = balance;
        this.entry = entry;
        this.unitFactor = unitFactor;
        this.decimals = decimals;
        this.batch = batch;
        this.billGuid = billGuid;
        this.progressDialog = progressDialog;
        this.reloadAfter = reloadAfter;
        this.rowIndex = rowIndex;
    }

    @Override
    public void run() {
        ListMaterials self = list;
        ProgressDialog dialog = progressDialog;
        // If no transaction can be started, the method returns before the try, so neither the
        // dialog cancel nor the done task in the finally block runs.
        if (!AppDatabase.getDb().transactionBegin()) {
            return;
        }
        try {
            double requestedBalance = balance;
            String defaultCurrencyGuid = AppDatabase.settings.baseCurrency;
            ArbGlobal.addMes("setBalance:01");

            String dateStr = self.dateSource.getDate();
            String dateTimeStr = self.dateSource.getDateTime();
            String settlementLabel = self.getLang(R.string.inventory_settlement);
            ArbGlobal.addMes("setBalance:02");

            final String billPatternGuid;
            boolean isNegative = false;
            // Zero counts as non-negative and goes to the store-out side.
            if (requestedBalance < 0) {
                isNegative = true;
                billPatternGuid = SettingsActivity.patternsStoreIn;
                InvoiceLine line = new InvoiceLine();
                line.itemGuid = entry.guid;
                line.price = 0;
                // The quantity is stored positive and scaled by the unit factor: a balance of -3
                // with unitFactor 12 gives 36.
                line.quantity = requestedBalance * -1 * unitFactor;
                // The decimals count is carried in the line's status field.
                line.status = decimals;
                line.unitFactor = unitFactor;
                // The line is appended to a list the batch owns, so the bill saved below holds
                // every line added to that list so far, not only this one.
                batch.negativeLines.add(line);
            } else {
                isNegative = false;
                billPatternGuid = SettingsActivity.patternsStoreOut;
                InvoiceLine line = new InvoiceLine();
                line.itemGuid = entry.guid;
                line.price = 0;
                line.quantity = requestedBalance * unitFactor;
                line.status = decimals;
                line.unitFactor = unitFactor;
                batch.positiveLines.add(line);
            }
            ArbGlobal.addMes("setBalance:03");

            // These defaults stand when no BillsPatterns row matches the chosen pattern GUID.
            String cashAccountGuid = "00000000-0000-0000-0000-000000000000";
            boolean autoEntry = false;
            boolean postToWarehouse = true;
            ArbDbCursor retrieveCursor = null;
            try {
                String querySql = " select DefStoreGUID, DefCashAccGUID, DefBankAccGUID, IsAutoEntry, IsAutoWarehouses, IsNotPostWarehouses from BillsPatterns " +
                        " where GUID = '" + billPatternGuid + "'";
                retrieveCursor = AppDatabase.getDb().rawQuery(querySql);
                retrieveCursor.moveToFirst();
                if (!retrieveCursor.isAfterLast()) {
                    cashAccountGuid = retrieveCursor.getGuid("DefCashAccGUID");
                    autoEntry = retrieveCursor.getBool("IsAutoEntry");
                    // Warehouse posting needs auto-warehouse on and not-post off; if both flags
                    // are true, the result is false.
                    postToWarehouse = retrieveCursor.getBool("IsAutoWarehouses") &&
                            !retrieveCursor.getBool("IsNotPostWarehouses");
                }
            } finally {
                if (retrieveCursor != null) {
                    retrieveCursor.close();
                }
            }
            ArbGlobal.addMes("setBalance:04");

            final String billGuid;
            final ArrayList<InvoiceLine> lines;
            // The bill GUID and line list come from the same side as the line added above, so the
            // saved bill matches the chosen pattern.
            if (isNegative) {
                billGuid = batch.negativeBillGuid;
                lines = batch.negativeLines;
            } else {
                billGuid = batch.positiveBillGuid;
                lines = batch.positiveLines;
            }
            BillingUtils.saveBill(
                    self,
                    billGuid,
                    autoEntry,
                    billPatternGuid,
                    dateStr,
                    dateTimeStr,
                    settlementLabel,
                    0,
                    "00000000-0000-0000-0000-000000000000",
                    cashAccountGuid,
                    this.billGuid,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    0.0,
                    false,
                    AppDatabase.currencyGuid,
                    defaultCurrencyGuid,
                    1.0,
                    lines,
                    postToWarehouse);
            ArbGlobal.addMes("setBalance:05");

            // Committed only after saveBill returns without throwing; any exception rolls back
            // everything done since transactionBegin.
            AppDatabase.getDb().transactionSuccess();
        } catch (Exception e) {
            AppDatabase.getDb().transactionRollback();
            ArbGlobal.addError("Acc134", e);
        } finally {
            // Runs after commit and after rollback alike, so BalanceSaveDoneTask may refresh the
            // row even when the save failed.
            dialog.cancel();
            self.runOnUiThread(new BalanceSaveDoneTask(this));
        }
    }
}
