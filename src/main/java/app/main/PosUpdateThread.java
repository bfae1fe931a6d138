/*
 * On a background thread, checks the connection and then updates the Pos row for orderGuid. The
 * update sets StateBill to 2 and records the current host, and the current user as editor and
 * user. A guid other than the all-zero one then starts a MapDeliveryThread. A failed connection
 * check shows a saving error instead. The finally block cancels the progress dialog and asks
 * MapDelivery to reload bills on every path.
 */
package app.main;

import acc.app.accapp.MapDelivery;
import acc.db.arbdatabase.AppDatabase;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PosUpdateThread extends Thread {
    public final MapDelivery delivery;
    public final String orderGuid;
    public final String guid;
    public final ProgressDialog dialog;

    public PosUpdateThread(MapDelivery delivery, String orderGuid, String guid, ProgressDialog dialog) {
        this.delivery = delivery;
        this.orderGuid = orderGuid;
        this.guid = guid;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        String str = this.guid;
        ProgressDialog progressDialog = this.dialog;
        MapDelivery mapDelivery = this.delivery;

        try {
            String sql;

            if (AppDatabase.checkConnection(mapDelivery)) {
                sql = " update Pos set  StateBill = " + Integer.toString(2) + " ,HostGUID = '"
                        + AppDatabase.hostGuid + "' ";
                sql += ", EditorGUID = '" + AppDatabase.userGuid + "' ";
                sql += ", UserGUID = '" + AppDatabase.userGuid + "' ";
                sql += " where GUID = '" + this.orderGuid + "' ";

                AppDatabase.getDatabase().execSQL(sql);

                // Only a non-zero guid starts the follow-up MapDeliveryThread with 4 and the
                // order_delivery text.
                if (!str.equals("00000000-0000-0000-0000-000000000000")) {
                    if (str.equals("00000000-0000-0000-0000-000000000000")) {
                        return;
                    }
                    new MapDeliveryThread(mapDelivery, str,
                                4, R.string.order_delivery).start();
                }
            } else {
                AppDatabase.showMessage(R.string.meg_error_saving);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc058", e);
        } finally {
            // Runs also after the early return and after any logged exception.
            progressDialog.cancel();
            mapDelivery.reloadBillsLater();
        }
    }
}
