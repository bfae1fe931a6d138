/*
 * Lets the user choose two tables and merges their open bills. Control runs from the constructor,
 * which presets the first table, through MergeButtonListener to performMerge. performMerge checks
 * the choices on a worker thread and finds each table's open bill, then calls mergeTables. After
 * the merge, it posts a PosSaveThread2 save of the kept bill to the UI thread. The bill of the
 * first table is kept, and the bill of the second table is emptied into it. progressDialog holds
 * the selection dialog that performMerge closes after a merge.
 */
package app.main;

import acc.app.accapp.PosTouchBase;
import acc.app.acclib.TablesEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.TitledDialog;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.Button;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Dialog that merges the open bill of one table with the open bill of another. The merge runs on a
 * worker thread, then PosSaveThread2 starts for the bill that remains.
 */
public final class MergeTablesDialog
{
    public PosTouchBase posActivity;
    public TitledDialog progressDialog;
    public TablesEdit sourceTables;
    public TablesEdit targetTables;

    // Moves the items of the second bill into the first one and sends the emptied bill to the recycle bin
    public static void mergeTables(MergeTablesDialog mergeTablesDialog, String keptPosGuid, String emptiedPosGuid, String notes)
    {
        ArbDbStatement localArbDbStatement;
        // The item move and the reset of the emptied bill run in one transaction, so either both
        // apply or neither does.
        AppDatabase.getDB().transactionBegin();
        try {
            // Reparents every item row of the emptied bill onto the kept bill.
            AppDatabase.getDB().execSQL("update PosItems set ParentGUID = '" + keptPosGuid + "' where ParentGUID = '" + emptiedPosGuid + "'");

            // Every total, discount, extra, tax and payment field of the emptied bill is zeroed,
            // because its items now belong to the kept bill. The seven ? markers are bound by
            // position below.
            localArbDbStatement = AppDatabase.getDB().compileStatement(" update Pos" + " set  TotalMats=0,  Total=0,  TotalFinal=0,  TotalNet=0,  Disc=0,  DiscCelsius=0,  Extra=0,  ExtraCelsius=0,  Tax=0,  TaxCelsius=0,  PayPoints=0,  PayCash=0,  PayBank=0,  StateBill = ?, IsRecycleBin= ?,  Notes = ?, DeviceSave = ?, ModifiedDate = ?, UserGUID = ? " + " where GUID = ? ");

            // StateBill becomes 2. performMerge only picks bills with StateBill 0, so the emptied
            // bill no longer counts as a table's open bill.
            localArbDbStatement.bindInt(1, 2);
            localArbDbStatement.bindBool(2, true);
            localArbDbStatement.bindStr(3, notes);
            localArbDbStatement.bindInt(4, AppDatabase.getDeviceNumber());
            localArbDbStatement.bindDateTime(5, AppDatabase.getDateTimeNow());
            localArbDbStatement.bindGuid(6, AppDatabase.userGuid);
            // Only the emptied bill's row is changed.
            localArbDbStatement.bindGuid(7, emptiedPosGuid);

            localArbDbStatement.executeUpdate();

            AppDatabase.getDB().transactionSuccess();
        } catch (Exception localException) {
            // The rollback undoes both updates. The failure is logged and not rethrown.
            AppDatabase.getDB().transactionRollback();

            ArbGlobal.addError("Acc1164", localException);
        }
    }

    /**
     * Builds and shows the selection dialog with the first table preset to tableGuid; the second
     * table is left for the user to pick.
     */
    public MergeTablesDialog(PosTouchBase posActivity, String tableGuid)
    {
        try
        {
            this.posActivity = posActivity;
            if ((progressDialog == null) || (!progressDialog.isShowing())) {
                progressDialog = new TitledDialog(posActivity, R.layout.merge_table, R.string.merging_tables);

                progressDialog.alignForLocale();

                sourceTables = ((TablesEdit)progressDialog.findViewById(R.id.editTables1));
                sourceTables.loadTables(posActivity);
                sourceTables.setGUID(tableGuid);

                targetTables = ((TablesEdit)progressDialog.findViewById(R.id.editTables2));
                targetTables.loadTables(posActivity);

                Button localButton1 = (Button)progressDialog.findViewById(R.id.buttonOK);
                // Here tag 1 means OK and 0 means Cancel, which MergeButtonListener tests.
                localButton1.setTag(Integer.valueOf(1));
                localButton1.setOnClickListener(new MergeButtonListener());

                Button localButton2 = (Button)progressDialog.findViewById(R.id.buttonCancel);
                localButton2.setTag(Integer.valueOf(0));
                localButton2.setOnClickListener(new MergeButtonListener());

                // The dialog closes only through its buttons.
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
        }
        catch (Exception localException) {
            ArbGlobal.addError("Acc707", localException);
        }
    }

    public final void performMerge() {
        // Both selections are read on the UI thread before the worker starts, and the worker uses
        // only these copies.
        String sourceGuid = sourceTables.getGUID();
        String targetGuid = targetTables.getGUID();

        // The title names the first table and later becomes the Notes of the emptied bill.
        final String title = AppDatabase.getLangString(R.string.merging_tables) + ": " + sourceTables.getText();
        String title2 = AppDatabase.getLangString(R.string.print_please_wait);

        // Indeterminate wait spinner. The outer finally dismisses it on every path, including the
        // early returns.
        final ProgressDialog progress = ProgressDialog.show(posActivity, "", title2, true);
        new Thread() {
            @Override
            public void run() {
                try {
                    // Both tables must be chosen and must differ. For example, picking the same
                    // table twice shows meg_check_table and stops.
                    if ((sourceGuid.equals("00000000-0000-0000-0000-000000000000")) || (targetGuid.equals("00000000-0000-0000-0000-000000000000")) || (sourceGuid.equals(targetGuid))) {
                        AppDatabase.showMessage(R.string.meg_check_table);
                        return;
                    }

                    String sql;
                    ArbDbCursor query;
                    String posSrcGuid,
                    posTgtGuid,
                    hostSrcGuid,
                    hostTgtGuid;
                    try {
                        // A table's open bill is one that is not exported, not in the recycle bin
                        // and has StateBill 0. Only the first row returned is used.
                        sql = " select GUID, HostGUID from Pos  where IsExport = 0 and IsRecycleBin = 0 and StateBill = " + Integer.toString(0) + " and TableGUID = '" + sourceGuid + "'";

                        query = AppDatabase.getDB().rawQuery(sql);
                        query.moveToFirst();
                        try {
                            posSrcGuid = "00000000-0000-0000-0000-000000000000";
                            hostSrcGuid = "00000000-0000-0000-0000-000000000000";

                            // With no open bill, the GUIDs stay all-zero, and the check further
                            // down stops the merge.
                            if (!query.isAfterLast()) {
                                posSrcGuid = query.getGuid("GUID");
                                hostSrcGuid = query.getGuid("HostGUID");
                            }
                        }
                        finally {
                            // Closed in finally, so the cursor is released even if reading a
                            // column throws.
                            query.close();
                        }

                        sql = " select GUID, HostGUID from Pos  where IsExport = 0 and IsRecycleBin = 0 and StateBill = " + Integer.toString(0) + " and TableGUID = '" + targetGuid + "'";

                        query = AppDatabase.getDB().rawQuery(sql);
                        query.moveToFirst();
                        try {
                            posTgtGuid = "00000000-0000-0000-0000-000000000000";
                            hostTgtGuid = "00000000-0000-0000-0000-000000000000";
                            if (!query.isAfterLast()) {
                                posTgtGuid = query.getGuid("GUID");
                                hostTgtGuid = query.getGuid("HostGUID");
                            }
                        }
                        finally {
                            query.close();
                        }

                        ArbGlobal.addMes("posGUID1: " + posSrcGuid);
                        ArbGlobal.addMes("posGUID2: " + posTgtGuid);
                        ArbGlobal.addMes("hostGUID1: " + hostSrcGuid);
                        ArbGlobal.addMes("hostGUID2: " + hostTgtGuid);

                        if ((posSrcGuid.equals("00000000-0000-0000-0000-000000000000")) || (posTgtGuid.equals("00000000-0000-0000-0000-000000000000"))) {
                            AppDatabase.showMessage(R.string.meg_error_saving);
                            return;
                        }

                        // Both bills must belong to this host before they can be merged
                        if ((AppDatabase.isMultiUser) && (BillingUtils.accountMode == 2) &&
                                ((hostSrcGuid.equals("00000000-0000-0000-0000-000000000000")) ||
                                (hostTgtGuid.equals("00000000-0000-0000-0000-000000000000")) ||
                                (!hostSrcGuid.equals(AppDatabase.hostGuid)) ||
                                (!hostTgtGuid.equals(AppDatabase.hostGuid))))
                        {
                            // This applies only in multi-user mode with accountMode 2. For
                            // example, a bill whose HostGUID is another host's blocks the merge.
                            AppDatabase.showMessage(R.string.meg_order_cannot_saved_another_user);
                            return;
                        }

                        // The first table's bill is kept and the second table's bill is emptied,
                        // with title stored as its notes.
                        MergeTablesDialog.mergeTables(MergeTablesDialog.this, posSrcGuid, posTgtGuid, title);

                        // posSrcGuid is assigned more than once, so the inner class cannot capture
                        // it; this single-assignment copy can.
                        String finalSourceGuid = posSrcGuid;
                        // showProgress touches views, so the save start is posted to the UI
                        // thread.
                        posActivity.runOnUiThread(new Runnable() {
                            @Override
                            public final void run() {
                                try {
                                    PosTouchBase activity = posActivity;
                                    String guid = finalSourceGuid;
                                    activity.showProgress(null, R.string.save_please_wait, false);
                                    new PosSaveThread2(activity, guid).start();
                                } catch (Exception e) {
                                    ArbGlobal.addError("Acc815", e);
                                }
                            } } );
                        // Reached only after a merge attempt. The early returns leave the
                        // selection dialog open so the user can change tables.
                        progressDialog.dismiss();
                    }
                    catch (Exception localException) {
                        ArbGlobal.addError("Acc1164", localException);
                    }
                } finally {
                    progress.dismiss();
                }
            } } .start();
    }

    /**
     * Tag 1 starts performMerge; any other tag only closes the dialog.
     */
    public final class MergeButtonListener
            implements View.OnClickListener
    {
        @Override
        public final void onClick(View view) {
            MergeTablesDialog localMergeTablesDialog = MergeTablesDialog.this;
            try {
                int i = ((Integer)view.getTag()).intValue();
                if (i == 1) {
                    localMergeTablesDialog.performMerge();
                } else {
                    progressDialog.dismiss();
                }
            } catch (Exception localException) {
                ArbGlobal.addError("Acc769", localException);
            }
        }
    }
}
