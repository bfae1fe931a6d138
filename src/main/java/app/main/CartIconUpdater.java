/*
 * Sets the PosMenu favorites image to the cart_list drawable when run; it touches a view, so it
 * must run on the UI thread, and failures are logged as Acc868.
 */
package app.main;

import acc.app.accapp.PosMenu;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Runnable لتحديث أيقونة سلة الأصناف.
 */
public final class CartIconUpdater implements Runnable {

    public final PosMenu menu;

    public CartIconUpdater(PosMenu activity) {
        menu = activity;
    }

    @Override
    public void run() {

        try {
            menu.favoritesImage.setImageResource(R.drawable.cart_list);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc868", ex);
        }
    }
}
