/*
 * Execute puts the bitmap in an image view as the dialog's only content, full width, and reports
 * any failure through ArbGlobal.addError instead of throwing.
 */
package arb.mhm.arbstandard;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * Shows a picture in a dialog; a tap closes it.
 */
public class ArbDialogImage {

	public Dialog dialog;

	public void Execute(Activity pActivity, Bitmap pBitmap) {
		try {
			dialog = new Dialog(pActivity);
			ImageView image = new ImageView(pActivity);
			image.setAdjustViewBounds(true);
			image.setImageBitmap(pBitmap);
			image.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads the field at tap time, so after a later Execute this tap closes the
					// newer dialog.
					dialog.dismiss();
				}
			});
			dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		} catch (Exception e) {
			ArbGlobal.addError("ArbDialogImage001", e);
		}
	}
}
