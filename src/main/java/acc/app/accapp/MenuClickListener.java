/*
 * A click handler that finds the Activity behind the clicked view and finishes it.
 */
package acc.app.accapp;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * The menu image of a screen that has no menu of its own: it closes the screen it stands on.
 */
public final class MenuClickListener implements View.OnClickListener {

	@Override
	public void onClick(View view) {
		try {
			Context context = view.getContext();
			// A view's context can be a wrapper around the activity, so base contexts are
			// unwrapped until an Activity is found or the chain ends. If none is found, nothing
			// closes.
			while (!(context instanceof Activity) && context instanceof ContextWrapper)
				context = ((ContextWrapper) context).getBaseContext();
			if (context instanceof Activity)
				((Activity) context).finish();
		} catch (Exception e) {
			ArbGlobal.addError("Acc955", e);
		}
	}
}
