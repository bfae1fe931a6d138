/*
 * Runs the update check for the given launch mode on its own thread and passes any exception to
 * ArbGlobal.addError as Acc1150. Only in Manual mode does it dismiss the checker's progress
 * dialog, and it does so in a finally block so the dialog closes even after a failure.
 */
package app.main;

import acc.db.arbdatabase.LaunchMode;

import arb.mhm.arbstandard.ArbGlobal;

public final class SyncThread2 extends Thread {
    public final UpdateChecker controller;
    public final MainActivity options;
    public final LaunchMode mode;


    public SyncThread2(UpdateChecker controller, MainActivity options, LaunchMode mode) {
        this.controller = controller;
        this.options = options;
        this.mode = mode;
    }

    @Override
    public void run() {
        final LaunchMode mode = this.mode;
        final UpdateChecker controller = this.controller;
        try {
            UpdateChecker.checkUpdate(controller, options, mode);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc1150", ex);
        }
        finally {
            if (mode == LaunchMode.Manual)
                controller.progressDialog.dismiss();
        }
    }
}
