/*
 * A text helper with one literal splitter that keeps both empty and trailing pieces.
 */
package arb.mhm.arbstandard;

import java.util.ArrayList;
import java.util.List;

public class ArbText {

	/**
	 * Splits a text on a literal separator (not a pattern), keeping empty pieces, so
	 * "a;;b" gives "a", "", "b". A null text gives null.
	 */
	public static String[] getArray(String pText, String pSeparator) {
		if (pText == null) {
			return null;
		}
		List<String> items = new ArrayList<String>();
		int start = 0;
		int pos;
		// Trace for "a;;b" with ";": it finds 1 and adds "a" (start becomes 2), then finds 2 and
		// adds "" (start becomes 3), then finds none. Unlike String.split, "a;" ends with an empty
		// piece.
		while ((pos = pText.indexOf(pSeparator, start)) >= 0) {
			items.add(pText.substring(start, pos));
			start = pos + pSeparator.length();
		}
		// The rest after the last separator is always added, so a text without the separator gives
		// one piece.
		items.add(pText.substring(start));
		return items.toArray(new String[0]);
	}
}
