/*
 * Switches the EntryBonds screen between two states. When fixed, it disables saving, shows
 * layoutOrigin and sets mod state 2; otherwise it re-enables saving, hides layoutOrigin and sets
 * mod state 1. It touches views, so it has to run on the UI thread.
 */
package app.main;

import acc.app.accapp.EntryBonds;

import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class EntryBondsViewUpdater implements Runnable{
    public final EntryBonds bonds;
    public final boolean fixed;
    public EntryBondsViewUpdater(EntryBonds activity, boolean fixed) {
        this.bonds = activity;
        this.fixed = fixed;
    }
    @Override
    public final void run() {
        try {
            if (fixed) {
                bonds.findViewById(R.id.butSave).setEnabled(false);
                bonds.findViewById(R.id.layoutOrigin).setVisibility(View.VISIBLE);
                bonds.setModState(2);
            } else {
                bonds.findViewById(R.id.butSave).setEnabled(true);
                bonds.findViewById(R.id.layoutOrigin).setVisibility(View.GONE);
                bonds.setModState(1);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc569", ex);
        }
    }
}
