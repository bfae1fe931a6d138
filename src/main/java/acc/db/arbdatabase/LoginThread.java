/*
 * Runs one login attempt off the UI thread. It calls ActivityHost.attemptLogin for the host, then
 * in a finally block always posts LoginThreadFinisher, which re-enables the view and cancels the
 * progress dialog that startLoginProgress created.
 */
package acc.db.arbdatabase;

import android.app.ProgressDialog;
import android.view.View;

public final class LoginThread extends Thread {

    public final View view;
    public final ProgressDialog dialog;
    public final ActivityHost host;

    public LoginThread(ActivityHost host, View view, ProgressDialog progressDialog) {
        super();
        this.host = host;
        this.view = view;
        this.dialog = progressDialog;
    }

    @Override
    public void run() {

        try {
            ActivityHost.attemptLogin(host);
        } finally {
            AppUtil.mainActivity.runOnUiThread(new LoginThreadFinisher(this));
        }
    }
}
