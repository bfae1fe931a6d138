/*
 * Runnable that copies the touch screen's deleteEnabled flag onto deleteImage2's enabled state and
 * logs any exception.
 */
package app.main;

import acc.app.accapp.PosTouchBase;

import arb.mhm.arbstandard.ArbGlobal;

public final class ButtonEnableTask implements Runnable {
    public final PosTouchBase touch;

    public ButtonEnableTask(PosTouchBase t) {
        touch = t;
    }

    @Override
    public void run() {
        try {
            touch.deleteImage2.setEnabled(touch.deleteEnabled);
        } catch (Exception e) {
            ArbGlobal.addError("Acc864", e);
        }
    }
}
