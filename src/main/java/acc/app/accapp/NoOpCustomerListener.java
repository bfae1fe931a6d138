/*
 * Declares a customer search result holder that overrides nothing, so it adds no behavior of its
 * own.
 */
package acc.app.accapp;

import acc.db.arbdatabase.SearchDialog;

public final class NoOpCustomerListener implements SearchDialog.SearchResultHolder {
    // intentionally no overrides
}
