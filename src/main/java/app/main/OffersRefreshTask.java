/*
 * Runnable that calls refreshOffers only when its own refresh flag and the global
 * AppOptions.isNewAfterAdd are both true, and otherwise does nothing.
 */
package app.main;

import acc.app.accapp.OffersMaterials;

public final class OffersRefreshTask implements Runnable {
    public final OffersMaterials materials;
    public final boolean refresh;

    public OffersRefreshTask(OffersMaterials parent, boolean doRefresh) {
        materials = parent;
        refresh = doRefresh;
    }

    @Override
    public void run() {
        if (refresh && acc.db.arbdatabase.AppOptions.isNewAfterAdd)
            materials.refreshOffers();
    }
}
