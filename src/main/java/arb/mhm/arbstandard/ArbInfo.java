/*
 * Answers language questions about the device and about a text, and finds the raw language file
 * for a mode.
 */
package arb.mhm.arbstandard;

import android.content.Context;

import java.util.Locale;

/**
 * Language facts of the device and of texts.
 */
public class ArbInfo {

	/** True when the device speaks Arabic, so screens lay out right to left. */
	public static boolean isAutoArabic(Context pContext) {
		// Only the first, preferred locale of the configuration is checked.
		Locale locale = pContext.getResources().getConfiguration().getLocales().get(0);
		return locale != null && locale.getLanguage().equals("ar");
	}

	/** True when the text holds an Arabic letter. */
	public static boolean isWordArabic(String pText) {
		if (pText == null) {
			return false;
		}
		for (int i = 0; i < pText.length(); i++) {
			Character.UnicodeBlock block = Character.UnicodeBlock.of(pText.charAt(i));
			// This covers the main Arabic block and both presentation-form blocks. The first match
			// returns true, and an empty text returns false.
			if (block == Character.UnicodeBlock.ARABIC || block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_A
					|| block == Character.UnicodeBlock.ARABIC_PRESENTATION_FORMS_B) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The raw language file of the third (Latin) language for a language mode: modes 2 and up
	 * read raw "lang_N"; 0 when the mode has none or the file is missing.
	 */
	public static int getFileLang(Context pContext, int pType) {
		if (pType < 2) {
			return 0;
		}
		// For example, mode 3 looks up the raw resource named lang_3.
		return ArbFile.getRawID(pContext, "lang_" + pType);
	}
}
