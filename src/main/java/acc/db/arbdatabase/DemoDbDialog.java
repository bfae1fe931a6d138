/*
 * Builds and immediately shows a dialog that asks whether to remove the demo data. The dialog
 * cannot be cancelled, so the user must press one of its two buttons. OK runs deleteDemoDb; Cancel
 * goes to a listener that does nothing. Any exception while building the dialog is swallowed, and
 * in that case no dialog appears.
 */
package acc.db.arbdatabase;

import android.app.AlertDialog;
import android.content.DialogInterface;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class DemoDbDialog {
    public DemoDbDialog(ArbBaseActivity activity) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            String str = AppDatabase.getString(R.string.meg_use_demo_database);
            builder.setMessage(str);
            // Back and outside taps cannot close it, so one of the two buttons decides.
            builder.setCancelable(false);

            String yesText = AppDatabase.getString(R.string.acc_ok);
            DialogInterface.OnClickListener yesListener = new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    deleteDemoDb();
                }
            };

            String notText = AppDatabase.getString(R.string.acc_cancel);
            DialogInterface.OnClickListener notListener = new DemoDialogCancelListener();

            builder.setPositiveButton(yesText, yesListener);
            // Cancel leaves the demo data and the isDemoDB option unchanged.
            builder.setNeutralButton(notText, notListener);
            AlertDialog alert = builder.create();
            alert.show();

        } catch (Exception ex) {
        }

    }

    /**
     * First clears the isDemoDB option, so the option is cleared even when no demo rows exist. A
     * material with a fixed GUID then serves as the marker: only if it exists are the demo rows
     * deleted, after which the user is logged out. Any exception stops the remaining statements
     * silently, and rows deleted before the failure stay deleted.
     */
    private void deleteDemoDb() {
        try {
            ArbGlobal.addMes("deleteDemoDB:Start");
            AppOptions.setBoolOptionForUser("isDemoDB", Boolean.FALSE, "00000000-0000-0000-0000-000000000000");
            int countDemoItems1 = AppDatabase.getDatabase().getCount("Materials", "GUID = 'B7B163A7-C2B3-4644-881C-A257E2FB8DC4'");
            if (countDemoItems1 > 0) {

                ArbGlobal.addMes("deleteDemoDB:Ok");

                // Accounts must go first because the subquery reads AccountGUID from Customers.
                // Deleting customers first would leave those accounts unmatched. One customer and
                // its account are kept.
                AppDatabase.getDatabase().execSQL("delete from Accounts where GUID in ( select AccountGUID from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492' )");
                AppDatabase.getDatabase().execSQL("delete from Customers where GUID <> 'E7F21F09-86BA-4784-BE31-7E13BB6A9492'");

                // Materials of the five demo groups are removed before the groups themselves.
                AppDatabase.getDatabase().execSQL("delete from Materials where GroupGUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'");
                AppDatabase.getDatabase().execSQL("delete from Materials where GroupGUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78'");
                AppDatabase.getDatabase().execSQL("delete from Materials where GroupGUID = '0AFAB7A5-BDAC-42E4-AD38-DBED3A71D283'");
                AppDatabase.getDatabase().execSQL("delete from Materials where GroupGUID = '9FAEAFD2-6325-4BF5-81E7-D89F633C3428'");
                AppDatabase.getDatabase().execSQL("delete from Materials where GroupGUID = 'BECAD942-6795-40B1-A1FD-D5DE549BCC44'");

                AppDatabase.getDatabase().execSQL("delete from Groups where GUID = 'F26CA28A-7B3D-4D95-86B4-858FB903B692'");
                AppDatabase.getDatabase().execSQL("delete from Groups where GUID = '2456B9CA-B5CF-4787-BB41-4673B6652E78'");
                AppDatabase.getDatabase().execSQL("delete from Groups where GUID = '0AFAB7A5-BDAC-42E4-AD38-DBED3A71D283'");
                AppDatabase.getDatabase().execSQL("delete from Groups where GUID = '9FAEAFD2-6325-4BF5-81E7-D89F633C3428'");
                AppDatabase.getDatabase().execSQL("delete from Groups where GUID = 'BECAD942-6795-40B1-A1FD-D5DE549BCC44'");

                // Every host except one fixed GUID is removed.
                AppDatabase.getDatabase().execSQL("delete from Hosts where GUID <> '935FE445-F40F-4246-96A5-703A24198D81'");

                // These tables are emptied completely, with no condition.
                AppDatabase.getDatabase().execSQL("delete from Notes");
                AppDatabase.getDatabase().execSQL("delete from Parts");
                AppDatabase.getDatabase().execSQL("delete from Tables");

                AppDatabase.getDatabase().execSQL("delete from Pos");
                AppDatabase.getDatabase().execSQL("delete from PosItems");

                AppDatabase.getDatabase().execSQL("delete from EntryBondsItems");
                AppDatabase.getDatabase().execSQL("delete from EntryBonds");

                AppDatabase.getDatabase().execSQL("delete from BillItems");
                AppDatabase.getDatabase().execSQL("delete from Bills");

                AppDatabase.getDatabase().execSQL("delete from Bonds");

                // Runs only when the marker existed, after all deletes have succeeded.
                AppDatabase.activity.logout();
            }

        } catch (Exception ex) {
        }
    }
}
