/*
 * Sets the activity's assembledAdapter on its assembledList when run, logging any failure instead
 * of throwing.
 */
package app.main;

import acc.app.accapp.CardMaterials;

import arb.mhm.arbstandard.ArbGlobal;

public final class SetAdapterRunnable implements Runnable {

    public final CardMaterials materials;


    public SetAdapterRunnable(CardMaterials materials) {
        this.materials = materials;
    }


    @Override
    public final void run() {
        try {
            CardMaterials activity = materials;
            // Both fields are read when the runnable runs, so it uses the adapter assigned last
            // before that.
            activity.assembledList.setAdapter(activity.assembledAdapter);
        } catch (Exception e) {
            ArbGlobal.addError("Acc345", e);
        }
    }
}
