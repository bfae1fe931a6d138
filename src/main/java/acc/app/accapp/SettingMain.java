/*
 * Builds a settings and tools menu whose entries depend on account mode, admin rights, billing
 * permissions, server type and license state, then routes each tapped entry to a sub-screen or an
 * action. onCreate sets the layout and, when the permission checks pass, calls addSettingsPart and
 * addPatternsPart. Those methods write key strings into the fields and clear disabled entries to
 * an empty string before handing parallel key, label and icon arrays to getPartMain. clickPart and
 * clickLongPart compare a tapped item's key with the same fields. Restore opens a file chooser
 * whose result returns to onActivityResult, which starts a RestoreThread.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BackupHelper;
import app.main.BillingUtils;
import app.main.RestoreThread;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.KeyValue;
import acc.db.arbdatabase.LicenseManager;
import acc.db.arbdatabase.PartButtonActivity;
import acc.db.arbdatabase.ReportStorage;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbShare;

import com.taldavik.delivery.R;

import java.io.File;

public class SettingMain extends PartButtonActivity {
    /**
     * Each field holds the key of one menu entry. They start empty and stay empty unless a builder
     * method assigns them, so clickPart can only match entries that were switched on.
     */
    public String folderSettingKey = "", backupSettingKey = "", constantsKey = "";
    public String screenKey = "", defaultKey = "", posKey = "", accountsKey = "", printerKey = "";
    public String renameKey = "", subprogramsKey = "", clinicKey = "", backupActionKey = "", restoreKey = "";
    public String exportKey = "", syncKey = "";
    public String recycleBalancesKey = "", rebuildDatabaseKey = "";
    public String patternsPosKey = "", patternsBondsPosKey = "", patternsBillsKey = "", patternsStandardBillsKey = "";
    public String patternsSmartInputKey = "", patternsBondsKey = "", patternsMovementFundKey = "", patternsEmployeeBondsKey = "";
    public String patternsMovementEmployeeKey = "", transferPatternsKey = "", patternsAssembleKey = "", patternsDisassemblyKey = "";
    public String inventorySettlementKey = "";


    @Override
    public final boolean clickLongPart(KeyValue item) {
        // The base handler runs first. Only restore has a long-press action here, and true is
        // returned for every key so the long press counts as handled.
        super.clickLongPart(item);
        if (item.key.equals(restoreKey)) {
            ReportStorage.warnIfNoWriteAccess(this, getLang(R.string.open_failed), true);
            // Same chooser and request code 20 as a normal tap on restore, but with true as the
            // last argument instead of false, so onActivityResult handles both the same way.
            AppDatabase.chooseFile(SettingMain.this, "file/gbak", 20, true);
            ReportStorage.createDefaultFolders();
        }
        return true;
    }

    @Override
    public final boolean clickPart(KeyValue item) {
        // Dispatch takes the first field equal to item.key, so each enabled key must be distinct
        // for an entry to reach its own branch.
        super.clickPart(item);
        if (item.key.equals(folderSettingKey)) {
            startActivity(new Intent(SettingMain.this, SettingFolder.class));
        } else if (item.key.equals(backupSettingKey)) {
            startActivity(new Intent(SettingMain.this, SettingBackup.class));
        } else if (item.key.equals(constantsKey)) {
            startActivity(new Intent(SettingMain.this, SettingConstants.class));
        } else if (item.key.equals(screenKey)) {
            startActivity(new Intent(SettingMain.this, SettingScreen.class));
        } else if (item.key.equals(syncKey)) {
            startActivity(new Intent(SettingMain.this, SettingSync.class));
        } else if (item.key.equals(defaultKey)) {
            startActivity(new Intent(SettingMain.this, SettingDefault.class));
        } else if (item.key.equals(posKey)) {
            startActivity(new Intent(SettingMain.this, SettingPOS.class));
        } else if (item.key.equals(inventorySettlementKey)) {
            startActivity(new Intent(SettingMain.this, SettingInventory.class));
        } else if (item.key.equals(accountsKey)) {
            startActivity(new Intent(SettingMain.this, SettingAccounts.class));
        } else if (item.key.equals(renameKey)) {
            startActivity(new Intent(SettingMain.this, SettingRename.class));
        } else if (item.key.equals(printerKey)) {
            startActivity(new Intent(SettingMain.this, SettingPrinter.class));
        } else if (item.key.equals(subprogramsKey)) {
            startActivity(new Intent(SettingMain.this, SettingSubprograms.class));
        } else if (item.key.equals(clinicKey)) {
            startActivity(new Intent(SettingMain.this, SettingClinic.class));
        } else if (item.key.equals(exportKey)) {
            AppContext.current.showImportExport();
        } else if (item.key.equals(recycleBalancesKey)) {
            // Recycle and rebuild share one call that differs only by its flag. This screen is
            // then closed with quit.
            AppContext.current.showRecycleBalancesID(false);
            quit();
        } else if (item.key.equals(rebuildDatabaseKey)) {
            AppContext.current.showRecycleBalancesID(true);
            quit();
        } else if (item.key.equals(patternsMovementEmployeeKey)) {
            // Pattern screens that share a card class are told apart by the "Type" parameter built
            // from the second argument. For example, bonds, movement fund, smart input, employee
            // bonds and movement employee all open CardBondsPatterns.
            AppContext.current.showActivityReconnect(CardBondsPatterns.class, AppContext.current.getParameterInt("Type", 5));
        } else if (item.key.equals(patternsEmployeeBondsKey)) {
            AppContext.current.showActivityReconnect(CardBondsPatterns.class, AppContext.current.getParameterInt("Type", 3));
        } else if (item.key.equals(patternsPosKey)) {
            AppContext.current.showActivityReconnect(CardPosPatterns.class);
        } else if (item.key.equals(patternsBondsPosKey)) {
            AppContext.current.showActivityReconnect(CardPosBondsPatterns.class);
        } else if (item.key.equals(patternsBillsKey)) {
            AppContext.current.showActivityReconnect(CardBillsPatterns.class, AppContext.current.getParameterInt("Type", 1));
        } else if (item.key.equals(patternsStandardBillsKey)) {
            AppContext.current.showActivityReconnect(CardBillsPatterns.class, AppContext.current.getParameterInt("Type", 2));
        } else if (item.key.equals(patternsSmartInputKey)) {
            AppContext.current.showActivityReconnect(CardBondsPatterns.class, AppContext.current.getParameterInt("Type", 0));
        } else if (item.key.equals(patternsBondsKey)) {
            AppContext.current.showActivityReconnect(CardBondsPatterns.class, AppContext.current.getParameterInt("Type", 1));
        } else if (item.key.equals(patternsMovementFundKey)) {
            AppContext.current.showActivityReconnect(CardBondsPatterns.class, AppContext.current.getParameterInt("Type", 2));
        } else if (item.key.equals(patternsAssembleKey)) {
            AppContext.current.showActivityReconnect(CardAssemblePatterns.class, AppContext.current.getParameterInt("Type", 1));
        } else if (item.key.equals(patternsDisassemblyKey)) {
            AppContext.current.showActivityReconnect(CardAssemblePatterns.class, AppContext.current.getParameterInt("Type", 2));
        } else if (item.key.equals(transferPatternsKey)) {
            AppContext.current.showActivityReconnect(CardTransferPatterns.class);
        } else if (item.key.equals(backupActionKey)) {
            try {
                // If building the backup file throws, the error is logged under the outer tag and
                // nothing is shared.
                File backupFile = BackupHelper.getBackupFile(this, AppDatabase.getDatabase(), true, true);
                // The share extension follows the produced path: any path containing ".zip" is
                // shared as .zip, and every other path is shared as .gbak.
                boolean isZip = backupFile.getPath().contains(".zip");
                // The inner catch logs a sharing failure under its own tag, separate from a
                // failure to build the file.
                try {
                    ArbShare.shareFile(this, backupFile, isZip ? ".zip" : ".gbak");
                } catch (Exception ex) {
                    ArbGlobal.addError("DB398", ex);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc351", ex);
            }
        } else if (item.key.equals(restoreKey)) {
            // Write access is checked before the chooser opens, and the default folders are
            // created after it is launched.
            ReportStorage.warnIfNoWriteAccess(this, getLang(R.string.open_failed), true);
            AppDatabase.chooseFile(SettingMain.this, "file/gbak", 20, false);
            ReportStorage.createDefaultFolders();
        }
        return true;
    }

    public final void addSettingsPart() {
        folderSettingKey = "folder_setting";
        inventorySettlementKey = "inventorySettlementID";
        if (AppDatabase.connection.trusted || (BillingUtils.canView("sync") && AppDatabase.isSyncAllowed() && BillingUtils.accountMode != 7)) {
            backupActionKey = "backup";
            restoreKey = "restore";
            backupSettingKey = "backup_setting";
        }
        if (BillingUtils.isAdmin && (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12
                || BillingUtils.accountMode == 11)) {
            // Export is enabled here for admins in modes 1, 12 or 11, but the MSSQL check below
            // clears it whatever the mode.
            exportKey = "export";
        }
        if (BillingUtils.isAdmin && (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12)) {
            // Recycle and rebuild are limited to admins in modes 1 and 12, a narrower set than
            // export.
            recycleBalancesKey = "recycleBalancesID";
            rebuildDatabaseKey = "rebuildDatabaseID";
        }
        if (BillingUtils.accountMode != 1 && BillingUtils.accountMode != 12
                && BillingUtils.accountMode != 11 && BillingUtils.accountMode != 7) {
            inventorySettlementKey = "";
        }
        screenKey = "screen";
        constantsKey = "constants";
        if (BillingUtils.accountMode != 4 && BillingUtils.accountMode != 14) {
            defaultKey = "default";
        }
        if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 11 || BillingUtils.accountMode == 14
                || BillingUtils.accountMode == 7 || BillingUtils.accountMode == 2 || BillingUtils.accountMode == 3
                || BillingUtils.accountMode == 5 || BillingUtils.accountMode == 6 || BillingUtils.accountMode == 8) {
            posKey = "pos";
        }
        if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12
                || BillingUtils.accountMode == 15) {
            accountsKey = "accounts";
        }
        if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12
                || BillingUtils.accountMode == 10 || BillingUtils.accountMode == 11
                || BillingUtils.accountMode == 7 || BillingUtils.accountMode == 2
                || BillingUtils.accountMode == 5 || BillingUtils.accountMode == 3) {
            printerKey = "printer";
        }
        if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 11
                || BillingUtils.accountMode == 12 || BillingUtils.accountMode == 13) {
            renameKey = "rename";
        }
        // Clinic needs supplier management enabled as well as mode 12 or 1.
        if (AppOptions.canManageSuppliers() && (BillingUtils.accountMode == 12 || BillingUtils.accountMode == 1)) {
            clinicKey = "clinic";
        }
        if (AppDatabase.server.type == ArbSQLClass.TypeSQL.MSSQL) {
            exportKey = "";
        }
        // Sync and subprograms are always enabled, and keyList refers to them by the same literal
        // values.
        syncKey = "sync";
        subprogramsKey = "subprograms";
        // Java precedence groups this as SQLite2 || (trusted && admin). Any other combination
        // clears all three backup keys.
        if (!(AppDatabase.server.type == ArbSQLClass.TypeSQL.SQLite2 || AppDatabase.connection.trusted && BillingUtils.isAdmin)) {
            backupActionKey = "";
            restoreKey = "";
            backupSettingKey = "";
        }
        if (BillingUtils.accountMode == 10 || BillingUtils.accountMode == 2
                || BillingUtils.accountMode == 5 || BillingUtils.accountMode == 3 || BillingUtils.accountMode == 8 || BillingUtils.accountMode == 6) {
            // Constants are removed for the listed modes and, in the next check, for every
            // non-admin, so only admins outside these modes keep them.
            constantsKey = "";
        }
        if (!BillingUtils.isAdmin) {
            constantsKey = "";
        }
        // keyList, lang and imageR are parallel arrays of 20 items in the same order, and index i
        // of each describes one entry. "-" appears in keyList and lang at the same two positions,
        // with 0 as the icon. Adding an entry means inserting at the same index in all three
        // arrays.
        String[] keyList = new String[]{folderSettingKey, backupSettingKey, screenKey, "sync",
                constantsKey, defaultKey, posKey, accountsKey, inventorySettlementKey, printerKey,
                renameKey, "subprograms", clinicKey, "-", backupActionKey, restoreKey, exportKey, "-", recycleBalancesKey, rebuildDatabaseKey};
        String[] lang = new String[]{getLang(R.string.device_memory), getLang(R.string.backup_setting), getLang(R.string.screen), getLang(R.string.sync),
                getLang(R.string.constants), getLang(R.string.default1), getLang(R.string.pos), getLang(R.string.accounts), getLang(R.string.inventory_settlement), getLang(R.string.print),
                getLang(R.string.acc_rename), getLang(R.string.subprograms), getLang(R.string.clinic), "-", getLang(R.string.backup), getLang(R.string.restore_backups), getLang(R.string.import_export), "-",
                getLang(R.string.recycle_balances), getLang(R.string.rebuild_database)};
        int[] imageR = new int[]{R.drawable.but_folder, R.drawable.but_refresh, R.drawable.but_showrooms, R.drawable.arb_db_pos_sync, R.drawable.but_branch, R.drawable.but_material, R.drawable.but_touch, R.drawable.but_accounts,
                R.drawable.but_inventory, R.drawable.but_printers, R.drawable.but_refresh, R.drawable.arb_db_search, R.drawable.but_appointments, 0, R.drawable.but_refresh, R.drawable.but_refresh, R.drawable.arb_db_excel, 0, R.drawable.but_report_02, R.drawable.but_report_03};
        // setContentView in onCreate must run before this lookup, otherwise findViewById has no
        // layout to search.
        LinearLayout parts = findViewById(R.id.layout_parts);
        parts.addView(getPartMain(getLang(R.string.acc_setting), keyList, lang, imageR, false));
    }

    public final void addPatternsPart() {
        // Every pattern key is first given its default, and the checks below then clear those that
        // do not apply.
        patternsPosKey = "patternsPos";
        patternsBondsPosKey = "patternsBondsPos";
        patternsBillsKey = "patternsBills";
        patternsStandardBillsKey = "patternsStandardBills";
        patternsSmartInputKey = "patternsSmartInput";
        patternsBondsKey = "patternsBonds";
        patternsMovementFundKey = "patternsMovementFund";
        patternsEmployeeBondsKey = "patternsEmployeeBonds";
        patternsMovementEmployeeKey = "patternsMovementEmployee";
        // The transfer key starts empty and nothing in this method sets it, so the transfer entry
        // keeps an empty key.
        transferPatternsKey = "";
        // On MSSQL the assembly and disassembly keys keep their initial empty values.
        if (!(AppDatabase.server.type == ArbSQLClass.TypeSQL.MSSQL)) {
            patternsAssembleKey = "patternsAssembleType";
            patternsDisassemblyKey = "patternsDisassemblyType";
        }
        if (!AppOptions.isMenuUnlocked()) {
            patternsEmployeeBondsKey = "";
        }
        // The movement-employee key is cleared whatever the earlier assignment and the menu-unlock
        // check did.
        patternsMovementEmployeeKey = "";
        // In mode 11 every key except the two POS keys is cleared. If business mode is also off,
        // the next check clears those too, leaving every entry with an empty key.
        if (BillingUtils.accountMode == 11) {
            patternsBillsKey = "";
            patternsStandardBillsKey = "";
            patternsSmartInputKey = "";
            patternsBondsKey = "";
            patternsMovementFundKey = "";
            patternsEmployeeBondsKey = "";
            patternsMovementEmployeeKey = "";
            transferPatternsKey = "";
            patternsAssembleKey = "";
            patternsDisassemblyKey = "";
        }
        if (!AppOptions.isBusinessModeOn()) {
            patternsPosKey = "";
            patternsBondsPosKey = "";
        }
        // The twelve keys, labels and icons are parallel arrays that must keep the same order.
        String[] keyList = new String[]{patternsPosKey, patternsBondsPosKey, patternsBillsKey, patternsStandardBillsKey, patternsSmartInputKey, patternsBondsKey
                , patternsMovementFundKey, patternsEmployeeBondsKey, patternsMovementEmployeeKey, transferPatternsKey, patternsAssembleKey, patternsDisassemblyKey};
        String[] lang = new String[]{getLang(R.string.pos), getLang(R.string.pos_bonds), getLang(R.string.bills), getLang(R.string.standard_bills), getLang(R.string.smart_input), getLang(R.string.bonds)
                , getLang(R.string.movement_fund), getLang(R.string.employee_bonds), getLang(R.string.movement_employee), getLang(R.string.transfers_type), getLang(R.string.assembly), getLang(R.string.disassembly)};
        int[] imageR = new int[]{R.drawable.but_barcode, R.drawable.but_bond, R.drawable.but_invoice_default, R.drawable.but_invoice_default, R.drawable.but_bond, R.drawable.but_entry_bond, R.drawable.but_bond
                , R.drawable.but_employees, R.drawable.but_employees, R.drawable.but_bond, R.drawable.but_bond, R.drawable.but_bond};
        LinearLayout parts = findViewById(R.id.layout_patterns);
        // The patterns container is only made visible here, so it stays in its layout default
        // state when onCreate skips this method.
        parts.setVisibility(View.VISIBLE);
        parts.addView(getPartMain(getLang(R.string.accounting_patterns_management), keyList, lang, imageR, false));
    }

    /**
     * Opens the developer settings on a long press of the title. onCreate attaches it only when
     * the license check passes, and any failure to start the screen is logged instead of thrown.
     */
    public final class DeveloperLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View v) {
            try {
                startActivity(new Intent(SettingMain.this, SettingDeveloper.class));
            } catch (Exception ex) {
                ArbGlobal.addError("Acc655", ex);
            }
            // Returning true consumes the long press so no further long-click handling runs.
            return true;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_main);
        try {
            TextView text = findViewById(R.id.textTitle);
            text.setText(R.string.settings_tools);
            // Unlicensed installs get no long-press listener on the title, so the developer screen
            // cannot be opened from here.
            if (!LicenseManager.isUnlicensed()) {
                text.setOnLongClickListener(new DeveloperLongClickListener());
            }
            setLayoutMainLang();
            restartButtonMain();
            // The settings part needs the "setting" view permission. The patterns part below needs
            // mode 1, 12, 13 or 11 plus the "bills_patterns" permission.
            if (BillingUtils.canView("setting")) {
                addSettingsPart();
            }
            if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 12
                    || BillingUtils.accountMode == 13 || BillingUtils.accountMode == 11) {
                if (BillingUtils.canView("bills_patterns")) {
                    addPatternsPart();
                }
            }
            // Colors are applied after both parts are added, so they can reach the views those
            // parts created.
            setLayoutMainColor();
            ImageView image = findViewById(R.id.imageMenu);
            image.setOnClickListener(new ArbBaseActivity.CloseClickListener());
        } catch (Exception ex) {
            ArbGlobal.addError("Acc105", ex);
            errorSettingClose();
        }
    }

    @Override
    public final boolean quit() {
        // finish is called directly on the superclass, and true is returned after it.
        super.finish();
        return true;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed chooser results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // 20 is the request code of the restore file chooser
            if (requestCode == 20) {
                try {
                    // A null path means the chooser result could not be turned into a file, so an
                    // error message is shown and no restore starts.
                    File path = ReportStorage.getFileFromIntent(this, data);
                    if (path == null) {
                        AppDatabase.showMessage(R.string.mes_there_error_file);
                        return;
                    }
                    ArbGlobal.addMes("restoreDB: " + path.getPath());
                    // Any file shorter than 2024 bytes is rejected with the same error message
                    // before a restore is attempted.
                    if (path.length() < 2024) {
                        AppDatabase.showMessage(R.string.mes_there_error_file);
                        return;
                    }
                    // The four-argument show call makes the progress dialog indeterminate. The
                    // dialog is passed to the RestoreThread, so the restore runs off the UI thread
                    // while the dialog stays on screen.
                    ProgressDialog settingDialog = ProgressDialog.show(SettingMain.this, "",
                            AppDatabase.getMessage(R.string.meg_restore_please_wait), true);
                    RestoreThread thread = new RestoreThread(this, path, settingDialog);
                    thread.start();
                } catch (Exception ex) {
                    ArbGlobal.addError("Acc352", ex);
                }
            }
        }
    }
}
