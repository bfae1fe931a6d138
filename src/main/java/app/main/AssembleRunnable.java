/*
 * Holds one AssembleOperation screen. When run, it reloads the record whose id that screen keeps
 * in currentGuid. Any exception is logged through ArbGlobal and does not reach the thread running
 * it.
 */
package app.main;

import acc.app.accapp.AssembleOperation;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * After a new assembly operation was written: shows it, loaded back, as the screen's record.
 */
public final class AssembleRunnable implements Runnable {
    public final AssembleOperation activity;

    public AssembleRunnable(AssembleOperation activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.loadRecordById(activity.currentGuid, 0);
        } catch (Exception e) {
            ArbGlobal.addError("Acc1184", e);
        }
    }
}
