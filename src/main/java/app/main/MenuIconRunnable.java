/*
 * Replaces the POS screen's menu image with the cancel drawable and sets menuIconLoaded. Because
 * it changes a view, it has to run on the UI thread.
 */
package app.main;

import acc.app.accapp.PosTouchBase;

import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.R;

public final class MenuIconRunnable implements Runnable{
	public final PosTouchBase activity;
	
	public MenuIconRunnable(PosTouchBase posTouchBase) {
		activity = posTouchBase;
	}

	@Override
	public final void run() {
		PosTouchBase touch = activity;
		try{
			// The view id comes from the app's resource class, while the drawable comes from the
			// imported library's resource class.
			ImageView imageMenu = touch.findViewById(com.taldavik.delivery.R.id.imageMenu);
			imageMenu.setImageResource(R.drawable.arb_db_cancel);
			// The flag is set only after the image is applied, so a failure leaves it unchanged.
			touch.menuIconLoaded = true;
		}catch(Exception e){
			ArbGlobal.addError("Acc951", e);
		}
	}
	
}
