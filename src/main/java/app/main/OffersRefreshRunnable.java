/*
 * Refreshes the given OffersMaterials only when both forceRefresh is true and
 * AppOptions.isNewAfterModified is set at run time; in every other case running it does nothing.
 */
package app.main;

import acc.app.accapp.OffersMaterials;
import acc.db.arbdatabase.AppOptions;

public final class OffersRefreshRunnable implements Runnable {
    public final OffersMaterials materials;
    public final boolean forceRefresh;

    public OffersRefreshRunnable(OffersMaterials _materials, boolean _forceRefresh) {
        materials = _materials;
        forceRefresh = _forceRefresh;
    }

    @Override
    public void run() {
        if (forceRefresh && AppOptions.isNewAfterModified) {
            materials.refresh();
        }
    }
}
