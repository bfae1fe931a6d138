/*
 * One Matrix holds all the zoom and pan state. The scale detector multiplies scaling into it, the
 * touch listener adds translations, and each change is pushed back to the ImageView. lastX and
 * lastY keep the previous one-finger position so that moves become deltas. The matrix is never
 * reset, so calling Execute again on the same object opens the new picture at the last zoom and
 * offset.
 */
package arb.mhm.arbimagezoom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Shows a picture full screen where two fingers zoom it and one finger moves it.
 */
public class ArbImageZoom {

	public Dialog dialog;
	private final Matrix matrix = new Matrix();
	private float lastX, lastY;

	public void Execute(Activity pActivity, Bitmap pBitmap) {
		try {
			dialog = new Dialog(pActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
			final ImageView image = new ImageView(pActivity);
			// The MATRIX scale type is needed for setImageMatrix to take effect; other types apply
			// the view's own scaling.
			image.setScaleType(ImageView.ScaleType.MATRIX);
			image.setImageBitmap(pBitmap);
			image.setImageMatrix(matrix);
			final ScaleGestureDetector scale = new ScaleGestureDetector(pActivity, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
				@Override
				public boolean onScale(ScaleGestureDetector detector) {
					// Scales about the fingers' focus point, which stays fixed on screen. For
					// example, factor 1.1 at (100, 200) grows the image by 10% outward from that
					// point.
					matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
					image.setImageMatrix(matrix);
					return true;
				}
			});
			image.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Every event goes to the detector first, so pinches are seen even when the
					// one-finger branch also runs.
					scale.onTouchEvent(event);
					if (event.getPointerCount() == 1) {
						// On a down event only the position is stored, so the first move is
						// measured from the touch point and not from an old one.
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
							image.setImageMatrix(matrix);
						}
						lastX = event.getX();
						lastY = event.getY();
					} else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() == 2) {
						// When one of two fingers lifts, the other finger's index is 1 minus the
						// lifting index (0 gives 1, 1 gives 0). Its position becomes the new
						// anchor, so the image does not jump when panning resumes.
						int remaining = 1 - event.getActionIndex();
						lastX = event.getX(remaining);
						lastY = event.getY(remaining);
					}
					return true;
				}
			});
			dialog.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			dialog.show();
		} catch (Exception e) {
			ArbGlobal.addError("ArbImageZoom001", e);
		}
	}
}
