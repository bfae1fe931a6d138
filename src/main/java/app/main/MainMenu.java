/*
 * Builds the main menu and dispatches its selections. startMenu adds rows with integer ids. Each
 * row depends on the BillingUtils account mode, the SQL client type, the connection's secure flag,
 * the full-version check, printer state or license state. clickMenu maps the same ids back to
 * actions on AppContext.mainActivity, dialogs or sync threads, so a row added in one method needs
 * a matching branch in the other. Errors in either method are logged under separate codes, and
 * startMenu keeps the rows it added before the failure.
 */
package app.main;

import acc.db.arbdatabase.AboutDialog;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.DatabaseDialog;
import acc.db.arbdatabase.DatabaseRepair;
import acc.db.arbdatabase.LaunchMode;
import acc.db.arbdatabase.LicenseManager;
import acc.db.arbdatabase.SyncMode;
import acc.db.arbdatabase.SyncThread2;

import android.app.ProgressDialog;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbMenu;

import com.taldavik.delivery.R;

public final class MainMenu extends ArbMenu {

    public MainMenu() {
        // Cleared so the base ArbMenu does not treat this menu as a list menu.
        this.isListMenu = false;
    }

    @Override
    public void setSizeTextView(TextView text) {
        AppDatabase.applyTextSize(text);
    }

    @Override
    public void startMenu() {
        try {
            menu = AppDatabase.getString(R.string.acc_menu);
            // Account mode 14 gets no logout row, and the conditions below also deny it
            // update-database and database-management.
            if (BillingUtils.accountMode != 14) {
                this.addRow(4, AppDatabase.getString(R.string.logout));
            }
            if (BillingUtils.canView("setting") || BillingUtils.canView("bills_patterns")) {
                this.addRow(3, AppDatabase.getString(R.string.settings_tools));
            }
            // Update database needs a client other than MSSQL, the full version, and an account
            // mode other than 7, 14 or 4.
            if (AppDatabase.sqlClient.type != ArbSQLClass.TypeSQL.MSSQL && AppDatabase.isFullVersion()
                    && BillingUtils.accountMode != 7
                    && BillingUtils.accountMode != 14
                    && BillingUtils.accountMode != 4) {
                this.addRow(7, AppDatabase.getString(R.string.update_database));
            }
            // admin is false only for mode 14; it gates database management here and the
            // printer-status row further down.
            boolean admin = BillingUtils.accountMode != 14;
            if (AppDatabase.isFullVersion() && admin) {
                this.addRow(6, AppDatabase.getString(R.string.databases_management));
            }
            // Quick and full sync both appear when the connection is secure or the client is not
            // SQLite2, so an insecure SQLite2 connection gets neither row.
            boolean secondorfull = AppDatabase.connectionInfo.secure
                    || AppDatabase.sqlClient.type != ArbSQLClass.TypeSQL.SQLite2;
            // Quick Sync
            if (secondorfull) {
                this.addRow(13, AppDatabase.getString(R.string.quick_sync));
            }
            // Full Sync
            if (secondorfull) {
                this.addRow(0, AppDatabase.getString(R.string.sync_all));
            }
            // Image sync needs a secure connection on a ClientSQL or MSSQL client; report sync
            // below narrows this to MSSQL only.
            if (AppDatabase.connectionInfo.secure
                    && (AppDatabase.sqlClient.type == ArbSQLClass.TypeSQL.ClientSQL
                    || AppDatabase.sqlClient.type == ArbSQLClass.TypeSQL.MSSQL)) {
                // Image Sync
                this.addRow(8, AppDatabase.getString(R.string.sync_image));
            }
            if (AppDatabase.connectionInfo.secure && AppDatabase.sqlClient.type == ArbSQLClass.TypeSQL.MSSQL) {
                // Report Sync
                this.addRow(9, AppDatabase.getString(R.string.sync_reports));
            }
            // Fingerprint
            if (BillingUtils.accountMode == 7
                    || BillingUtils.accountMode == 10
                    || BillingUtils.accountMode == 15) {
                // Both branches add the same id 10, so at most one fingerprint row appears. Modes
                // 7, 10 and 15 get it on any client; otherwise the client must be MSSQL.
                this.addRow(10, AppDatabase.getString(R.string.add_user_fingerprint));
            } else if (AppDatabase.sqlClient.type == ArbSQLClass.TypeSQL.MSSQL
                    && (BillingUtils.accountMode == 1
                    || BillingUtils.accountMode == 12
                    || BillingUtils.accountMode == 15
                    || BillingUtils.accountMode == 11)) {
                this.addRow(10, AppDatabase.getString(R.string.add_user_fingerprint));
            }
            // Check Printer
            boolean secondorfull0 = !AppDatabase.isPrinterConnected() && admin;
            // The printer-status row appears only when no printer is connected and the account
            // mode is not 14.
            if (secondorfull0) {
                this.addRow(11, AppDatabase.getString(R.string.printers_status));
            }
            // Active
            this.addRow(5, AppDatabase.getString(R.string.active));

            // Check update needs AppContext initialized and a license present.
            if (AppContext.initialized && !LicenseManager.isUnlicensed()) {
                this.addRow(12, AppDatabase.getString(R.string.check_update));
            }
            if (BillingUtils.accountMode != 4) {
                this.addRow(1, AppDatabase.getString(R.string.about));
            }
            // Exit and Active are added unconditionally, so they are present whenever startMenu
            // reaches its end.
            this.addRow(2, AppDatabase.getString(R.string.acc_exit));

        } catch (Exception ex) {
            ArbGlobal.addError("Acc462", ex);
        }
    }

    @Override
    public void clickMenu(int menuId) {
        try {
            // Each id matches a row from startMenu; an id with no branch does nothing.
            if (menuId == 3) {
                AppContext.mainActivity.showSetting();
            } else if (menuId == 2) {
                AppContext.mainActivity.quit();
            } else if (menuId == 1) {
                new AboutDialog(AppContext.mainActivity);
            } else if (menuId == 4) {
                AppContext.mainActivity.logout();
            } else if (menuId == 0) {
                AppContext.mainActivity.showSyncOffline(SyncMode.Full);
            } else if (menuId == 13) {
                AppContext.mainActivity.showSyncOffline(SyncMode.Fast);
            } else if (menuId == 8) {

                DatabaseRepair dbRepair = new DatabaseRepair();
                // The indeterminate progress dialog is shown before the sync thread starts, and
                // the dialog is passed to that thread together with the repair object.
                ProgressDialog progressDialog = ProgressDialog.show(AppContext.mainActivity, "", AppDatabase.getString(R.string.sync_please_wait), true);

                new SyncThread2(dbRepair, progressDialog).start();
            } else if (menuId == 9) {
                DatabaseRepair dbRepair = new DatabaseRepair();
                // The cast needs mainActivity to be a MainActivity; any other type throws
                // ClassCastException, which the catch below logs.
                dbRepair.showSyncReportDialog((MainActivity) AppContext.mainActivity);
            } else if (menuId == 10) {
                AppContext.mainActivity.showActivityReconnect(AppContext.screen("ChangeFingerprint"));
            } else if (menuId == 5) {
                AppContext.mainActivity.openActive1();
            } else if (menuId == 11) {
                AppContext.mainActivity.clickPrinter();
            } else if (menuId == 12) {
                AppContext.mainActivity.checkUpdate(LaunchMode.Manual);
            } else if (menuId == 7) {
                AppContext.mainActivity.showRepairDatabase(null);
            } else if (menuId == 6) {
                // The open database is closed before the management dialog appears.
                AppContext.mainActivity.closeDB();

                // An enabled automatic database login is switched off and saved at once, before
                // the dialog opens.
                if (AppOptions.logAutomaticallyDB) {
                    AppOptions.logAutomaticallyDB = false;
                    AppOptions.saveSettingsNow();
                }
                // The dialog is stored on the main activity before show2 is called, so the
                // activity keeps a reference to it while it is open.
                AppContext.mainActivity.databaseManagement = new DatabaseDialog();

                AppContext.mainActivity.databaseManagement.show2("",
                        true);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        }
    }
}
