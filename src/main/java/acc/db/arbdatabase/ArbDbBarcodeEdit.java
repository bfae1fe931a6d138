/*
 * Replaces the clear icon with a barcode icon whose tap starts a scan through
 * AppDatabase.startBarcodeScan. The screen must first hand itself over through init or one of its
 * aliases, which all just store owner.
 */
package acc.db.arbdatabase;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

/**
 * Edit of a code or number that may also be scanned: a tap on its icon starts a barcode scan for
 * owner under requestCode, and owner's onActivityResult writes the SCAN_RESULT back into it.
 */
public class ArbDbBarcodeEdit extends ArbDBEditText {

	public Activity owner = null;
	/**
	 * The request code the owner's onActivityResult sees for this edit's scan. Screens with
	 * several scan edits need a different value for each.
	 */
	public int requestCode = 6;

	public ArbDbBarcodeEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Remembers the screen that receives the scan result. */
	public void init(Activity activity) {
		owner = activity;
	}

	public void attach(Activity activity) {
		init(activity);
	}

	public void setActivity(Activity activity) {
		init(activity);
	}

	public void loadBillNumbers(Activity activity) {
		init(activity);
	}

	/** The barcode icon sits where the clear icon of an edit sits. */
	@Override
	public void reloadImage() {
		// Filled only when empty, so an icon set beforehand is kept.
		if (buttonImage == null) buttonImage = getResources().getDrawable(com.taldavik.delivery.R.drawable.but_barcode, null);
	}

	/** A tap on the icon starts the scan. */
	@Override
	public void clickButton() {
		// Before init, or on a read-only edit, the tap does nothing; the enabled state is not
		// checked here.
		if (owner != null && !readOnly) AppDatabase.startBarcodeScan(owner, requestCode);
	}
}
