package acc.db.arbdatabase;

import android.app.ProgressDialog;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ConnectThread extends Thread {

    public final ActionHandler handler;
    public final String guid;
    public final String name;
    public final Class recordClass;
    public final ProgressDialog dialog;

    public ConnectThread(ActionHandler handler, String guid, String name, Class recordClass, ProgressDialog dialog) {
        super();
        this.handler = handler;
        this.guid = guid;
        this.name = name;
        this.recordClass = recordClass;
        this.dialog = dialog;
    }

    /**
     * Runs off the UI thread. The result of AppDatabase.R decides whether the record opens or an
     * error message is shown. The progress dialog is cancelled in finally, whether it succeeds,
     * fails or throws.
     */
    @Override
    public void run() {
        try {
            ActionHandler handler2 = handler;
            if (AppDatabase.R(handler2.activity)) {
                handler2.activity.runOnUiThread(new ConnectRunnable(this));
            } else {
                AppDatabase.t0(R.string.meg_error_connecting_database);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB357", e);
        } finally {
            dialog.cancel();
        }
    }

}
