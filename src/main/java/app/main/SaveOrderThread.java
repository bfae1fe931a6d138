/*
 * A background thread that first checks AppDatabase.canSave and shows an error if saving is
 * refused. Otherwise it writes this host's GUID into the Pos row identified by guid. For an
 * orderGuid that is not all-zero, it then starts a MapDeliveryThread to send that order.
 */
package app.main;

import acc.app.accapp.MapDelivery;
import acc.db.arbdatabase.AppDatabase;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SaveOrderThread extends Thread {

    public final MapDelivery delivery;
    public final String guid;
    public final String orderGuid;
    public final ProgressDialog progressDialog;

    public SaveOrderThread(MapDelivery delivery, String guid, String orderGuid, ProgressDialog progressDialog) {
        super();
        this.delivery = delivery;
        this.guid = guid;
        this.orderGuid = orderGuid;
        this.progressDialog = progressDialog;
    }

    @Override
    public void run() {
        try {
            if (!AppDatabase.canSave(delivery)) {
                AppDatabase.showMessage(R.string.meg_error_saving);
                return;
            }
            // Claim the order for this host only if no host has taken it yet
            String s = " update Pos set " +
               " HostGUID = '" + AppDatabase.hostGuid + "' " +
               " where GUID = '" + guid + "'" +
               " and HostGUID = '00000000-0000-0000-0000-000000000000' "
            ;
            AppDatabase.getDb().execSQL(s);
            // This is skipped for the all-zero orderGuid, leaving only the host claim.
            if (!orderGuid.equals("00000000-0000-0000-0000-000000000000")){
                if (!orderGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    new MapDeliveryThread(delivery,orderGuid,3, R.string.send_order).start();
                }
            }
        } catch (Exception e){
            ArbGlobal.addError("Acc058",e);
        } finally {
            // The finally block also runs after the early return, so on every path, including
            // failure, the progress dialog is cancelled and the bills are reloaded.
            progressDialog.cancel();
            delivery.reloadBillsLater();
        }
    }
}
