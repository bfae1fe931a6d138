/*
 * Lets a scanner that ends its code with Enter deliver it. On Enter or numpad Enter with a
 * listener set, the trimmed text goes to the listener and the key is consumed.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

/**
 * Barcode edit of the point-of-sale screens. A scanner types the code and Enter; the Enter that no
 * key listener of the screen took hands the code to the barcode listener.
 */
public class ArbDBEditPos extends ArbDBEditText {

	/** Receives a scanned or typed barcode (the screens name the method either way). */
	public interface BarcodeListener {
		default void onBarcode(String barcode) {
		}

		/**
		 * A screen may implement either method. The edit always calls onSetBarcode, whose default
		 * forwards to onBarcode.
		 */
		default void onSetBarcode(String barcode) {
			onBarcode(barcode);
		}
	}

	public BarcodeListener barcodeListener = null;

	public ArbDBEditPos(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSetBarcode(BarcodeListener listener) {
		barcodeListener = listener;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) && barcodeListener != null) {
			String barcode = getStr().trim();
			// Blank or whitespace-only text falls through to the normal Enter handling, so an
			// empty Enter still reaches the screen.
			if (!barcode.equals("")) {
				barcodeListener.onSetBarcode(barcode);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
