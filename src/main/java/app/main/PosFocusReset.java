/*
 * When run, sets resetPending on the POS screen, moves focus to its tables field and empties that
 * field through setTextCheck. Any failure is logged as Acc667.
 */
package app.main;

import acc.app.accapp.PosTouchBase;

import arb.mhm.arbstandard.ArbGlobal;

public final class PosFocusReset implements Runnable {

    public final PosTouchBase screen;

    public PosFocusReset(PosTouchBase screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        PosTouchBase target = screen;
        try {
            target.resetPending = true;
            target.tablesEdit.requestFocus();
            target.tablesEdit.setTextCheck("");
        } catch (Exception e) {
            ArbGlobal.addError("Acc667", e);
        }
    }
}
