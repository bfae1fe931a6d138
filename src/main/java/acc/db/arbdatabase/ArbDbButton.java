/*
 * Draws an icon above the text, sized from the text size by refresh. In onDraw it paints a red
 * badge with white digits over the top-right corner whenever counter is not zero. setIcon and its
 * aliases store the resource and call refresh; setCounter only asks for a redraw.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Button of the database screens: text with an icon above it and, on the main screen's part
 * buttons, a counter badge in the corner.
 */
public class ArbDbButton extends Button {

	/** Large buttons (landscape, smart layouts) draw a bigger icon. */
	public boolean isLarge = false;
	/**
	 * 0 means no icon; refresh then returns without touching the drawables.
	 */
	public int iconResource = 0;
	public int counter = 0;
	private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ArbDbButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		addTextChangedListener(new ButtonTextWatcher(this));
	}

	public void setIcon(int resId) {
		iconResource = resId;
		refresh();
	}

	public void setIconResource(int resId) {
		setIcon(resId);
	}

	public void setImage(int resId) {
		setIcon(resId);
	}

	/** Number shown in the badge; 0 hides it. */
	public void setCounter(int value) {
		counter = value;
		invalidate();
	}

	/** Lays the icon out again for the current text size. */
	public void refresh() {
		try {
			if (iconResource == 0) return;
			Drawable d = getResources().getDrawable(iconResource, null);
			// The icon edge is two text sizes, or three on large buttons. For example, a 20 px
			// text gives a 40 px icon, or 60 px when large.
			int size = (int) (getTextSize() * (isLarge ? 3 : 2));
			d.setBounds(0, 0, size, size);
			// Set as the top drawable, so it sits above the text.
			setCompoundDrawables(null, d, null, null);
		} catch (Exception e) {
			ArbGlobal.addError("DB300", e);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only 0 hides the badge; negative counts are drawn as well.
		if (counter == 0) return;
		// The radius is 0.8 of the text size, and the centre lies r+2 px in from the top and right
		// edges. With a 20 px text the circle has radius 16 and its centre at (width-18, 18).
		float r = getTextSize() * 0.8f;
		float cx = getWidth() - r - 2, cy = r + 2;
		badgePaint.setColor(Color.RED);
		canvas.drawCircle(cx, cy, r, badgePaint);
		badgePaint.setColor(Color.WHITE);
		badgePaint.setTextSize(getTextSize() * 0.8f);
		badgePaint.setTextAlign(Paint.Align.CENTER);
		// The baseline is dropped a third of the digit size below the centre, so the digits sit
		// roughly centred in the circle.
		canvas.drawText(Integer.toString(counter), cx, cy + badgePaint.getTextSize() / 3, badgePaint);
	}
}
