package acc.db.arbdatabase;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener for the action button in ClearableEditText.
 */
public final class ButtonTouchListener implements View.OnTouchListener {
	
	public final ClearableEditText button;

	/**
	 * Captures the button instance for touch handling.
	 */
	public ButtonTouchListener(ClearableEditText button) {
		this.button = button;
	}

	/**
	 * Handles touch events on the clear/action button.
	 * Triggers the button's click logic when tapped.
	 * @param v The view being touched.
	 * @param event The touch event.
	 * @return false to allow further event processing.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Check for the release (UP) event type
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// The hit area is as wide as the view is high, plus the padding on the button's side.
			boolean isRtl = button.isRtl;
			float x = event.getX();

			boolean clickedButton = false;

			if (isRtl) {
				// RTL Mode: the button is on the left, as wide as the view is high.
				int cardWidth = button.getHeight() + button.getPaddingLeft();
				// In RTL mode, a release with x below height + left padding counts as a button
				// tap.
				if (x < cardWidth) {
					clickedButton = true;
				}
			} else {
				// LTR Mode: the button is on the right, as wide as the view is high.
				int viewWidth = button.getWidth();
				int textAreaEnd = viewWidth - (button.getPaddingRight() + button.getHeight()); // End of text area

				if (x > textAreaEnd) {
					clickedButton = true;
				}
			}

			// Only ACTION_UP is tested, so a drag that ends over the button also counts as a tap.
			if (clickedButton) {
				button.clickButton();
				// Returns false even after a tap, so the EditText still gets the touch for focus
				// and the keyboard.
				return false;
			}
		}
		// Allow default behavior (e.g., keyboard popup)
		return false;
	}
}
