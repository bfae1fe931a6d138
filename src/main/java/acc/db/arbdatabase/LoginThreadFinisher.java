/*
 * Undoes startLoginProgress on the UI thread once a LoginThread ends. It re-enables the triggering
 * view and cancels the progress dialog, ignoring any exception.
 */
package acc.db.arbdatabase;

public final class LoginThreadFinisher implements Runnable {

    public final LoginThread thread;

    public LoginThreadFinisher(LoginThread thread) {
        this.thread = thread;
    }

    @Override
    public void run() {
        try {
            thread.view.setEnabled(true);
            thread.dialog.cancel();
        } catch (Exception ex) {

        }
    }
}
