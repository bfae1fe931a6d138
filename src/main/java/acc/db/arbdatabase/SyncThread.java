/*
 * Background thread that pulls master tables from the main database into the auxiliary one, then
 * closes the progress dialog it was given. run checks the connection, opens the offline database
 * and chooses a quick or full sync from syncMode and settings. When allowed, it pushes offline
 * customers and invoices. It then syncs an ordered table list inside one auxSql transaction,
 * following each parent with its child tables only when the parent changed. A failed automatic
 * sync shows a restart prompt on the UI thread. Every exit dismisses the dialog and, in account
 * mode 2, clears ArbSQLClient.isBigSync.
 */
package acc.db.arbdatabase;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClient;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

public final class SyncThread extends Thread {
    public final ArbBaseActivity activity;
    public final SyncMode syncMode;
    public final DatabaseRepair helper;
    /**
     * All four fields come from the constructor; progressDialog is dismissed at the end of run
     * whatever the outcome.
     */
    public final ProgressDialog progressDialog;

    @Override
    public final void run() {
        try {
            ArbBaseActivity activity = this.activity;
            DatabaseRepair helper = this.helper;
            Dialog progressDialog = this.progressDialog;
            boolean result = true;
            AppDatabase.lastMessage = "";
            AppDatabase.progressRatio = 1.0;

            // A null main connection only shows a restart toast, and run then goes to the cleanup
            // without syncing.
            if (AppDatabase.mainSql() == null) {
                AppDatabase.showToast(R.string.mes_must_restart_program);
            } else if (AppDatabase.mainSql().checkConnect()) {
                // Set before the offline database is opened; this method clears it only in account
                // mode 2.
                ArbSQLClient.isBigSync = true;
                boolean status = helper.openOfflineDatabase(activity);
                if (status) {
                    // An automatic sync is quick only when quick sync is enabled, the master user
                    // matches and skipFast is not set; otherwise it is a full sync.
                    boolean isFast = syncMode == SyncMode.Auto && (AppSettings.isSyncFast && DatabaseRepair.isSameMasterUser(helper) && !AppDatabase.skipFast);
                    // any mode other than Auto and Full is a quick sync
                    if (syncMode != SyncMode.Auto) {
                        isFast = syncMode != SyncMode.Full;
                    }
                    if (isFast) {
                        AppDatabase.showToast(R.string.quick_sync);
                    } else {
                        AppDatabase.showToast(R.string.sync_all);
                    }
                    ArbGlobal.addMes("******isFast: " + isFast);
                    // With skipSync set, no tables are pulled and updateSyncInfo is not called,
                    // but the ending still runs with result true.
                    if (!AppDatabase.syncState.skipSync) {
                        boolean isAccountPos = BillingUtils.accountMode != 12;
                        boolean hasAdminAccess = AppSettings.isPartCostCenter;
                        boolean includeInvoices = AppSettings.isPartSizeProperties || AppSettings.isNumberedOrders;
                        // Example: running offline in account mode 1, 11 or 12 adds the Fav table,
                        // while mode 12 leaves out the POS tables added under isAccountPos.
                        boolean allowFullSync = AppSettings.appOffline && ((BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12) || BillingUtils.accountMode == 11);

                        ArbDbSQL mainSql = AppDatabase.mainSql();
                        ArbDbSQL auxSql = AppDatabase.auxSql();
                        TableSyncer tb = new TableSyncer(mainSql, auxSql);
                        // Empty anonymous class, so the callback keeps only the interface's
                        // default behaviour.
                        TableSyncer.SyncCallback callback = new TableSyncer.SyncCallback() {};
                        tb.setCallback(callback);

                        // Customers and offline invoices are pushed before any table is pulled.
                        // This happens only when the app is offline and isLockFiscalYear, read
                        // with "false" as the fallback, is not true.
                        if (AppSettings.appOffline && !ArbConvert.StrToBool(AppSettings.readDatabaseOption(AppDatabase.mainSql(), "isLockFiscalYear", "false", "00000000-0000-0000-0000-000000000000"))) {
                            DatabaseRepair.syncCustomers(helper);
                            DatabaseRepair.syncOfflineInvoices(helper, tb);
                        }

                        ArrayList<TableSpec> tables = new ArrayList<>();
                        // Options rows are limited to those with the zero UserGUID or the current
                        // user's GUID, and TimeZoneDB is always excluded; isSyncAllUsers drops the
                        // user condition.
                        String optionsFilter = " KeyName <> 'TimeZoneDB' and ((UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '" + AppDatabase.userGuid + "'))";
                        if (AppSettings.isSyncAllUsers) {
                            optionsFilter = " KeyName <> 'TimeZoneDB'";
                        }
                        TableSpec optionsSpec = new TableSpec("Options");
                        optionsSpec.filter = optionsFilter;
                        tables.add(optionsSpec);
                        // The variable is reused as the child filter of the next spec. It keeps
                        // child rows whose ParentGUID is the current user's GUID, or all rows when
                        // isSyncAllUsers is set.
                        optionsFilter = "(1 = 1) and (ParentGUID = '" + AppDatabase.userGuid + "')";
                        if (AppSettings.isSyncAllUsers) {
                            optionsFilter = "(1 = 1)";
                        }
                        TableSpec parentSpec = new TableSpec();
                        parentSpec.childFilter = optionsFilter;
                        tables.add(parentSpec);
                        TableSpec paymentTermsSpec = new TableSpec("PaymentTerms");
                        // PaymentTerms rows are kept only when RefGUID matches a customer account
                        // or a bill pattern.
                        paymentTermsSpec.filter = " RefGUID in (select AccountGUID from Customers) or RefGUID in (select GUID from BillsPatterns) ";
                        tables.add(paymentTermsSpec);
                        tables.add(new TableSpec("Currency"));
                        tables.add(new TableSpec("CurrencyBulletin"));
                        tables.add(new TableSpec("Branchs"));
                        tables.add(new TableSpec("ListOptions"));
                        tables.add(new TableSpec("Translation"));
                        tables.add(new TableSpec("Printers"));
                        tables.add(new TableSpec("BillsPatterns"));
                        tables.add(new TableSpec("BondsPatterns"));
                        tables.add(new TableSpec("TransferPatterns"));
                        tables.add(new TableSpec("AssemblePatterns"));
                        tables.add(new TableSpec("Stores", "StoreItems"));
                        tables.add(new TableSpec("Hosts"));
                        tables.add(new TableSpec("Groups", "GroupItems"));
                        tables.add(new TableSpec("Parts", "PartItems"));
                        tables.add(new TableSpec("Taxes"));
                        tables.add(new TableSpec("Prices"));
                        tables.add(new TableSpec(0));
                        tables.add(new TableSpec((Object) null));
                        tables.add(new TableSpec("Accounts", "AccountItems"));
                        tables.add(new TableSpec("Addy"));
                        tables.add(new TableSpec("Customers"));
                        // Optional tables are appended after the fixed list, so they are synced
                        // last and in this order.
                        if (allowFullSync) {
                            tables.add(new TableSpec("Fav"));
                        }
                        if (includeInvoices) {
                            tables.add(new TableSpec("Property", "PropertyItems"));
                        }
                        if (hasAdminAccess) {
                            tables.add(new TableSpec("Cost", "CostItems"));
                        }
                        if (isAccountPos) {
                            tables.add(new TableSpec("PosPatterns"));
                            tables.add(new TableSpec("PosBondsPatterns"));
                            tables.add(new TableSpec("Notes"));
                            tables.add(new TableSpec("NotesCancel"));
                            tables.add(new TableSpec("Tables"));
                            tables.add(new TableSpec("Showrooms"));
                        }
                        // One transaction spans every table. An exception in any table rolls all
                        // of them back, shows the error and sets result to false.
                        AppDatabase.auxSql().transactionBegin();
                        try {
                            for (int i = 0; i < tables.size(); i++) {
                                CountPair count = tb.syncTableSimple(tables.get(i).tableName, tables.get(i).filter, isFast);
                                // Child tables are synced only when the parent's count reports
                                // changes. Only the first child uses childFilter; the others sync
                                // unfiltered.
                                if (!tables.get(i).childTable.equals("") && count.hasChanges()) {
                                    tb.syncTableSimple(tables.get(i).childTable, tables.get(i).childFilter, isFast);
                                }
                                if (!tables.get(i).childTable2.equals("") && count.hasChanges()) {
                                    tb.syncTableSimple(tables.get(i).childTable2, "", isFast);
                                }
                                if (!tables.get(i).childTable3.equals("") && count.hasChanges()) {
                                    tb.syncTableSimple(tables.get(i).childTable3, "", isFast);
                                }
                                if (!tables.get(i).childTable4.equals("") && count.hasChanges()) {
                                    tb.syncTableSimple(tables.get(i).childTable4, "", isFast);
                                }
                                if (!tables.get(i).childTable5.equals("") && count.hasChanges()) {
                                    tb.syncTableSimple(tables.get(i).childTable5, "", isFast);
                                }
                            }
                            AppDatabase.auxSql().transactionSuccess();
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB106", ex);
                            AppDatabase.auxSql().transactionRollback();
                            AppDatabase.showError(ex.getMessage());
                            result = false;
                        }
                        // Runs after success and after rollback alike.
                        DatabaseRepair.updateSyncInfo(helper, activity, AppDatabase.auxSql());
                    }
                    // Success, or any failure outside Auto mode, ends here without a prompt; only
                    // a failed Auto sync reaches the restart prompt below.
                    if (result || syncMode != SyncMode.Auto) {
                        if (BillingUtils.accountMode == 2) {
                            ArbSQLClient.isBigSync = false;
                            ArbGlobal.addMes("isBigSync: False");
                        }
                        try {
                            progressDialog.dismiss();
                        } catch (Exception ex) {
                            ArbGlobal.addError("DB336", ex);
                        }
                        return;
                    }
                    // Dialog calls must run on the UI thread. The prompt cannot be cancelled by
                    // back or an outside tap, and onSyncFailed runs after it is shown.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                AppDatabase.showToast(R.string.meg_sync_error_restart);
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage(AppDatabase.getString(R.string.meg_sync_error_restart));
                                builder.setCancelable(false);
                                builder.setPositiveButton(AppDatabase.getString(R.string.acc_ok), new SyncErrorOkListener());
                                builder.setNeutralButton(AppDatabase.getString(R.string.acc_cancel), new EmptyDialogClickListener());
                                builder.create().show();
                                DatabaseRepair.onSyncFailed();
                            } catch (Exception ex) {
                                ArbGlobal.addError("DB400", ex);
                            }
                        }
                    });
                }
            }
            // Reached after a failed Auto sync, a failed connection check, a failed offline open
            // or a null main connection, and repeats the cleanup of the early return.
            if (BillingUtils.accountMode == 2) {
                ArbSQLClient.isBigSync = false;
                ArbGlobal.addMes("isBigSync: False");
            }
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
                ArbGlobal.addError("DB336", ex);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB273", ex);
            if (BillingUtils.accountMode == 2) {
                ArbSQLClient.isBigSync = false;
                ArbGlobal.addMes("isBigSync: False");
            }
            try {
                progressDialog.dismiss();
            } catch (Exception ex2) {
                ArbGlobal.addError("DB336", ex2);
            }
        } catch (Throwable th) {
            if (BillingUtils.accountMode == 2) {
                ArbSQLClient.isBigSync = false;
                ArbGlobal.addMes("isBigSync: False");
            }
            try {
                progressDialog.dismiss();
            } catch (Exception ex2) {
                ArbGlobal.addError("DB336", ex2);
            }
            throw th;
        }
    }

    /**
     * Only stores its arguments; the sync starts when start() runs this thread.
     */
    public SyncThread(DatabaseRepair helper, ArbBaseActivity activity, SyncMode syncMode, ProgressDialog progressDialog) {
        this.helper = helper;
        this.activity = activity;
        this.syncMode = syncMode;
        this.progressDialog = progressDialog;
    }
}
