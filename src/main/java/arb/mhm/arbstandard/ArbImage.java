/*
 * Bitmap helpers for scaling within bounds, decoding a picked picture, loading a themed drawable
 * and freeing a bitmap.
 */
package arb.mhm.arbstandard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

public class ArbImage {

	/**
	 * Scales a bitmap to fit inside the given size, keeping its proportions.
	 */
	public static Bitmap getResizedBitmap(Bitmap pBitmap, float pMaxWidth, float pMaxHeight) {
		if (pBitmap == null) {
			return null;
		}
		// The smaller ratio wins so that both sides fit. For example, 800x600 into 200x200 gives
		// min(0.25, 0.333) = 0.25 and a 200x150 result; a smaller picture is scaled up the same
		// way.
		float scale = Math.min(pMaxWidth / pBitmap.getWidth(), pMaxHeight / pBitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(pBitmap, 0, 0, pBitmap.getWidth(), pBitmap.getHeight(), matrix, true);
	}

	/**
	 * Scales a bitmap to fit inside a square of pMaxSize.
	 */
	public static Bitmap getResizedBitmap(Bitmap pBitmap, float pMaxSize) {
		return getResizedBitmap(pBitmap, pMaxSize, pMaxSize);
	}

	/**
	 * The picture the user picked (the result intent of a pick from the gallery or files).
	 */
	public static Bitmap getBitmapSdcard(Context pContext, Intent pData) throws Exception {
		InputStream input = pContext.getContentResolver().openInputStream(pData.getData());
		try {
			// The picture is decoded at full size, and an undecodable stream gives null. The
			// finally block closes the stream even when decoding throws.
			return BitmapFactory.decodeStream(input);
		} finally {
			input.close();
		}
	}

	public static Drawable getDrawable(Context pContext, int pID) {
		return pContext.getResources().getDrawable(pID, pContext.getTheme());
	}

	public static void freeBitmap(Bitmap pBitmap) {
		// The isRecycled check lets the same bitmap be passed twice without error.
		if (pBitmap != null && !pBitmap.isRecycled()) {
			pBitmap.recycle();
		}
	}
}
