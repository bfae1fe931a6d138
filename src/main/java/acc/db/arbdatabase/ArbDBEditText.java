/*
 * Extends ClearableEditText with a replaceable action icon, a clear-on-tap that respects read-only
 * and enabled state, and an option to keep the soft keyboard hidden. Subclasses swap the icon
 * through buttonImage and override clickButton.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

/**
 * Data-bound edit of a card or bill screen: the screen reads its column into it with setStr/setInt/
 * setDouble… and writes it back from getStr/getInt/getDouble….
 */
public class ArbDBEditText extends ClearableEditText {

	/** When false the soft keyboard is hidden as soon as the edit takes the focus (a pad is used instead). */
	public boolean showKeyboard = true;

	/** The action icon of a subclass (search, barcode …); the clear icon when null. */
	public Drawable buttonImage;

	public ArbDBEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public Drawable getBitmap() {
		// A subclass that fills buttonImage gets its own icon here; every other edit shows the
		// clear icon.
		return buttonImage != null ? buttonImage : clearIcon;
	}

	/** Loads and sizes the icon again (after the icon changed). */
	public void initButton() {
		needsSizing = true;
		initViews();
	}

	/** Shows the column value; a read-only record leaves the edit without keyboard input. */
	public void setStr(String str, boolean readOnly) {
		setStr(str);
		// Passing false leaves any earlier read-only state in place; this call never makes the
		// edit editable again.
		if (readOnly) setReadOnly();
	}

	/** Empties the value (a card being cleared for a new record). */
	public void clearValue() {
		setText("");
	}

	/** Back to the value of a new record: empty. */
	public void resetValue() {
		clearValue();
	}

	/** The icon of an editable field clears it. */
	@Override
	public void clickButton() {
		// Read-only or disabled edits ignore the tap, so a value shown for viewing cannot be
		// cleared with the icon.
		if (!readOnly && isEnabled()) clearText();
	}

	@Override
	public void clickFocus(boolean hasFocus) {
		if (hasFocus && !showKeyboard) {
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// If the input method service is not available, the keyboard is left as it is.
			if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
		}
	}
}
