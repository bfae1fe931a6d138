/*
 * Edits the sync and server options stored in AppOptions. onCreate binds the widgets, then calls
 * updateVisibility to hide or disable controls by account mode, database type and license. It then
 * calls loadSettings to copy AppOptions into the widgets, and finally shows a database update
 * button when the connection qualifies. onSettingsSaved writes the widget states back. A tap on
 * the button drops all tables and restarts the app on success, while a long press asks for
 * confirmation before assigning the default customer and restarting.
 */
package acc.app.accapp;

import app.main.BillingUtils;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.DatabaseRepair;
import acc.db.arbdatabase.LicenseManager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingSync extends SettingsActivity {

    public CheckBox syncStartupCheck;
    public CheckBox syncOnlyLatestCheck;
    public CheckBox syncFastCheck;
    public CheckBox syncAllUsersCheck;

    public CheckBox appOfflineCheck;
    public CheckBox bigServerCheck;
    public CheckBox reduceServerConnectionCheck;
    public CheckBox serverSqlCheck;
    public CheckBox serverHostsCheck;
    public CheckBox printBillServerCheck;
    public CheckBox printOrdersServerCheck;

    public ArbDBEditText portSqlEdit;
    public ArbDBEditText portHostsEdit;

    /**
     * Reads printOrdersServerCheck, serverSqlCheck and serverHostsCheck, so it must run after
     * onCreate has bound them.
     */
    public final void updateVisibility() {
        // Together with the next check, the full SQL server section stays visible only when the
        // account mode is 1 or 11 and the connection type is SQLite2; failing either check hides
        // it.
        if (BillingUtils.accountMode != 1 && BillingUtils.accountMode != 11)
            findViewById(R.id.layoutFullServerSQL).setVisibility(View.GONE);

        if (AppDatabase.sqlConnection.type != ArbSQLClass.TypeSQL.SQLite2)
            findViewById(R.id.layoutFullServerSQL).setVisibility(View.GONE);

        if (BillingUtils.accountMode == 12) {
            printOrdersServerCheck.setVisibility(View.GONE);
        }

        // A restricted license only disables the two server checkboxes; their checked state is
        // still loaded and saved as it is.
        if (LicenseManager.isRestricted()) {
            serverSqlCheck.setEnabled(false);
            serverHostsCheck.setEnabled(false);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_sync);

        try {
            ((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new SettingsActivity.MenuClickListener());
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(R.string.sync);
            textTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            textTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
            setLayoutColorAndLang();

            syncStartupCheck = findViewById(R.id.checkSyncStartup);

            syncOnlyLatestCheck = findViewById(R.id.checkSyncOnlyLatest);
            serverSqlCheck = findViewById(R.id.checkServerSQL);
            serverHostsCheck = findViewById(R.id.checkServerHosts);
            printBillServerCheck = findViewById(R.id.checkPrintBillServer);
            printOrdersServerCheck = findViewById(R.id.checkPrintOrdersServer);

            portSqlEdit = findViewById(R.id.editPortSQL);
            portHostsEdit = findViewById(R.id.editPortHosts);

            syncFastCheck = findViewById(R.id.checkSyncFast);
            reduceServerConnectionCheck = findViewById(R.id.checkReduceServerConnection);
            appOfflineCheck = findViewById(R.id.checkAppOffline);
            bigServerCheck = findViewById(R.id.checkBigServer);
            syncAllUsersCheck = findViewById(R.id.checkSyncAllUsers);

            updateVisibility();
            loadSettings();

            // The update button is shown when the connection is trusted or secure, or whenever the
            // database is not SQLite2. Otherwise it keeps its layout visibility and gets no
            // listeners.
            if (AppDatabase.connectionInfo.trusted || AppDatabase.connectionInfo.secure || AppDatabase.sqlConnection.type != ArbSQLClass.TypeSQL.SQLite2) {
                ArbDbButton butUpdateDatabase = findViewById(R.id.butOfflineDatabaseUpdate);
                butUpdateDatabase.setOnClickListener(new RestartClickListener());
                butUpdateDatabase.setOnLongClickListener(new RepairLongClickListener());
                butUpdateDatabase.setVisibility(View.VISIBLE);
            }

        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
            errorSettingClose();
        }
    }

    @Override
    public final void onSettingsSaved() {

        // An exception skips the remaining assignments and is logged as Acc330; the screen stays
        // open.
        try {
            AppOptions.syncStartup = syncStartupCheck.isChecked();
            AppOptions.syncOnlyLatest = syncOnlyLatestCheck.isChecked();
            AppOptions.syncFast = syncFastCheck.isChecked();
            AppOptions.reduceServerConnection = reduceServerConnectionCheck.isChecked();
            AppOptions.appOffline = appOfflineCheck.isChecked();
            AppOptions.bigServer = bigServerCheck.isChecked();
            AppOptions.syncAllUsers = syncAllUsersCheck.isChecked();
            AppOptions.runServerSQL = serverSqlCheck.isChecked();
            AppOptions.runServerHosts = serverHostsCheck.isChecked();

            // Ports are read as numbers from the edit texts with getInt; no range check is made
            // here.
            AppOptions.portSQL = portSqlEdit.getInt();
            AppOptions.portHosts = portHostsEdit.getInt();
            AppOptions.printBillServer = printBillServerCheck.isChecked();
            AppOptions.printOrdersServer = printOrdersServerCheck.isChecked();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc330", ex);
        }
    }

    public final void loadSettings() {
        syncStartupCheck.setChecked(AppOptions.syncStartup);
        syncOnlyLatestCheck.setChecked(AppOptions.syncOnlyLatest);
        syncFastCheck.setChecked(AppOptions.syncFast);
        reduceServerConnectionCheck.setChecked(AppOptions.reduceServerConnection);
        appOfflineCheck.setChecked(AppOptions.appOffline);
        bigServerCheck.setChecked(AppOptions.bigServer);
        syncAllUsersCheck.setChecked(AppOptions.syncAllUsers);
        serverSqlCheck.setChecked(AppOptions.runServerSQL);
        serverHostsCheck.setChecked(AppOptions.runServerHosts);
        portSqlEdit.setInt(AppOptions.portSQL);
        portHostsEdit.setInt(AppOptions.portHosts);
        printBillServerCheck.setChecked(AppOptions.printBillServer);
        printOrdersServerCheck.setChecked(AppOptions.printOrdersServer);
    }


    /**
     * Bound to the update button's tap, with no confirmation step before dropAllTables runs.
     */
    public final class RestartClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // The success message and restart happen only when dropAllTables returns true. A
                // false result does nothing visible, and an exception is logged as Acc458.
                if (DatabaseRepair.dropAllTables()) {
                    showMes(R.string.mes_modified_successfully);
                    AppDatabase.appRestarter.restartApp();
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc458", ex);
            }
        }
    }

    public final class RepairLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View v) {

            AlertDialog.Builder builder = new AlertDialog.Builder(SettingSync.this);
            builder.setMessage(AppDatabase.getResString(R.string.repair_database));
            // Not cancelable, so the dialog closes only through one of its two buttons.
            builder.setCancelable(false);
            builder.setPositiveButton(
                    AppDatabase.getResString(R.string.acc_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int id) {
                            // assignDefaultCustomer runs before the restart. If it throws, the
                            // message and restart are skipped and the error is logged as Acc458.
                            try {
                                DatabaseRepair.assignDefaultCustomer();
                                showMes(R.string.mes_modified_successfully);
                                AppDatabase.appRestarter.restartApp();
                            } catch (Exception ex) {
                                ArbGlobal.addError("Acc458", ex);
                            }
                        }
                    });
            // Cancel uses the empty CancelDialogListener, so it only closes the dialog and nothing
            // is repaired.
            builder.setNeutralButton(AppDatabase.getResString(R.string.acc_cancel), new CancelDialogListener());
            builder.create().show();
            // Returning true consumes the long press, so the tap listener that drops all tables
            // does not also run.
            return true;
        }
    }
}
