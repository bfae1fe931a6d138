/*
 * Holds text, latinText, a scale and a colour, which default to empty strings, 1 and black.
 */
package acc.db.arbdatabase;

import android.graphics.Color;

public final class TextStyle {
	public String text;
	public String latinText;
	public double scale;
	public int color;

	public TextStyle() {
		text = "";
		latinText = "";
		scale = 1;
		color = Color.BLACK;
	}
}
