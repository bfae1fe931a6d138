/*
 * Brings an older local database up to date in steps keyed on its stored version. readVersion
 * reads the version from the Options information, shows it, and posts a RecoveryDialogTask on the
 * UI thread with this upgrader. upgradeDatabase takes that upgrader and runs, in ascending order,
 * every step whose threshold is above its version, then records 2400000 as the VersionCode option.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class DbUpgrader {
    /**
     * Parsed from the second entry of readVersionInfo; stays 0 if readVersion fails, so every step
     * would run.
     */
    public int version = 0;

    /**
     * Steps add up: a version of 2300000 skips the first block, since it is not below 218234, and
     * runs the second and third. Each step applies its recovery file through updateFile on every
     * server type, but the refresh script and data work run only when the main connection is not
     * MSSQL.
     */
    public static void upgradeDatabase(DbUpgrader args) {
        // Upgrade code for version 218234 (V2021)
        if (args.version < 218234) {
            AppUtil.database.updateFile(R.raw.recovery_2021, args.version, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
            if (AppUtil.getMainSql().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                // The refresh script runs inside one transaction so a failure rolls back the whole
                // script.
                AppUtil.getMainSql().transactionBegin();
                try {
                    AppUtil.logStep("RepairDatabase00");
                    AppUtil.getMainSql().executeFile(R.raw.refresh_2021, ArbSQLClass.ConvertFile.None);

                    AppUtil.logStep("RepairDatabase03");
                    AppUtil.getMainSql().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB228", ex);
                    AppUtil.getMainSql().transactionRollback();
                    // Returning after a rollback skips the later steps and the final VersionCode
                    // write.
                    return;
                }
                try {
                    String guid = "'9DC7CE8C-8972-9CD9-B2DD-89FD4D793CF9'";
                    // The insert is guarded by a count on this GUID, so repeating the step never
                    // adds a second row.
                    if (AppUtil.getMainSql().getCount("Currency", "GUID = " + guid) == 0) {
                        String sqlAdd = "insert into Currency (Number, GUID, Code, Name, LatinName, PartName, PartLatinName, Notes, CurrencyVal, PartPrecision, IsDef, IsView, UserGUID, ModifiedDate) " +
                                " values (1, " + guid + ", 'USD', 'US Dollar', 'US Dollar', 'Cent', 'Cent', '', 1, 100, 1, 1, '8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2', '2015-10-06 16:21:02')  ";
                        AppUtil.getMainSql().execSQL(sqlAdd);
                    }

                    AppUtil.logStep("RepairDatabase08");
                    AppUtil.context.uploadFileInfo();

                    AppUtil.logStep("RepairDatabase09");
                    ItemTotals.updateBillTotals();

                    AppUtil.logStep("RepairDatabase10");
                    ItemTotals.updatePosTotals();
                } catch (Exception ex) {
                    // Failures in the follow-up data work are logged but do not undo the committed
                    // refresh or stop later steps.
                    ArbGlobal.addError("DB006", ex);
                }
            }
        }
        if (args.version < 2300302) {
            AppUtil.database.updateFile(R.raw.recovery_2022, args.version, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
            if (AppUtil.getMainSql().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                AppUtil.getMainSql().transactionBegin();
                try {
                    AppUtil.logStep("RepairDatabase00");
                    AppUtil.getMainSql().executeFile(R.raw.refresh_2022, ArbSQLClass.ConvertFile.None);
                    AppUtil.logStep("RepairDatabase03");
                    AppUtil.getMainSql().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB441", ex);
                    AppUtil.getMainSql().transactionRollback();
                    return;
                }
                try {
                    AppUtil.logStep("RepairDatabase06");
                    DbUpdater.fixCurrencyValues();
                    AppUtil.logStep("RepairDatabase08");
                    AppUtil.context.uploadFileInfo();
                    AppUtil.logStep("RepairDatabase09");
                    DbUpdater.updatePosTotalsAll();
                    AppUtil.logStep("RepairDatabase10");
                    DbUpdater.updateBillTotalsAll();
                    AppUtil.logStep("RepairDatabase15");
                    DbUpdater.updatePosQuantities();
                    DbUpdater.updateBillQuantities();
                    DbUpdater.cleanBranchOptions();
                    DbUpdater.removeUnusedOffers();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB482", ex);
                }
            }
        }
        if (args.version < 2400000) {
            AppUtil.database.updateFile(R.raw.recovery_2023, args.version, ArbSQLClass.ConvertFile.MssqlToSqlite, false);
            if (AppUtil.getMainSql().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
                AppUtil.getMainSql().transactionBegin();
                try {
                    AppUtil.logStep("RepairDatabase00");
                    AppUtil.getMainSql().executeFile(R.raw.refresh_2023, ArbSQLClass.ConvertFile.None);
                    AppUtil.logStep("RepairDatabase03");
                    AppUtil.getMainSql().transactionSuccess();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB441", ex);
                    AppUtil.getMainSql().transactionRollback();
                    return;
                }
                try {
                    AppUtil.logStep("RepairDatabase06");
                    BondsCopier.copyEntryBondsToBonds();
                } catch (Exception ex) {
                    ArbGlobal.addError("DB482", ex);
                }
            }
        }

        // Reached only when no refresh script failed, and always writes 2400000 whichever steps
        // ran.
        AppOptions.setIntOption(2400000, "VersionCode", "00000000-0000-0000-0000-000000000000");
    }

    public final void readVersion(final AppContext activity) {
        try {
            final String[] arr = AppOptions.readVersionInfo(AppUtil.database, "Options");
            // If readVersionInfo returns fewer than two entries, the index throws, the error is
            // logged as DB331, and no dialog is posted.
            version = ArbConvert.StrToInt(arr[1]);
            AppUtil.setVersionText(Integer.toString(version));
            activity.runOnUiThread(new RecoveryDialogTask(this, activity));
        } catch (Exception ex) {
            ArbGlobal.addError("DB331", ex);
        }
    }
}
