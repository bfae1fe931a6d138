/*
 * Runnable that puts a given bitmap into the menu's favoritesImage view so the assignment can be
 * posted to another thread; errors are logged, not thrown.
 */
package app.main;

import acc.app.accapp.PosMenu;

import android.graphics.Bitmap;

import arb.mhm.arbstandard.ArbGlobal;

public final class SetImageTask implements Runnable {

    public final Bitmap bitmap;
    public final PosMenu menu;

     public SetImageTask(PosMenu activity, Bitmap image){
         this.menu = activity;
         this.bitmap = image;
     }

    @Override
    public final void run() {
        try{
            menu.favoritesImage.setImageBitmap(bitmap);
        }
        catch(Exception ex){
            ArbGlobal.addError("Acc868", ex);
        }
    }
}
