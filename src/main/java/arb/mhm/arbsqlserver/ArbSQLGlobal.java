/*
 * Makes and checks GUID and integer texts, escapes text for a single CSV field and back, and
 * encrypts stored connection passwords with ArbAES under a fixed key. currectString and
 * restoreCurrect are inverses of each other. encrypt and decrypt log a failure and return ""
 * instead of throwing.
 */
package arb.mhm.arbsqlserver;

import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.UUID;

/**
 * GUIDs, value checks, CSV text escaping and the encryption of stored connection passwords.
 */
public class ArbSQLGlobal {

	public static final String GUID_EMPTY = "00000000-0000-0000-0000-000000000000";
	/** This project's own key for the passwords it stores in its database list. */
	private static final String KEY_PASSWORD = "arb.mhm.arbsqlserver.TConnection.password";

	public static String newGuid() {
		return UUID.randomUUID().toString();
	}

	/**
	 * True for a well-formed GUID other than the empty one.
	 */
	public static boolean isValueGUID(String pValue) {
		if (pValue == null) {
			return false;
		}
		String value = pValue.trim();
		// Each brace is optional on its own and hex digits may be upper or lower case, so both the
		// braced and the bare form pass.
		if (!value.matches("\\{?[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}\\}?")) {
			return false;
		}
		// Braces are stripped before the compare, so GUID_EMPTY is refused in either form.
		return !value.replace("{", "").replace("}", "").equals(GUID_EMPTY);
	}

	/**
	 * True for an optional sign followed by digits only, so the text can stand in SQL as a number.
	 */
	public static boolean isValueInt(String pValue) {
		// At most 18 digits keeps any accepted value inside the range of a long, about 9.2e18;
		// "-42" passes, while "4.2" and "" fail.
		return pValue != null && pValue.trim().matches("[-+]?[0-9]{1,18}");
	}

	/**
	 * Writes a text as one CSV field: the commas, quotes and line breaks that would split it are
	 * escaped; restoreCurrect reads it back.
	 */
	public static String currectString(String pValue) {
		if (pValue == null) {
			return "";
		}
		// The backslash is escaped first so the escapes added after it are not doubled; a,b"c
		// becomes a\cb\qc, and restoreCurrect turns it back.
		return pValue.replace("\\", "\\\\").replace(",", "\\c").replace("\"", "\\q").replace("\r", "\\r").replace("\n", "\\n");
	}

	public static String restoreCurrect(String pValue) {
		if (pValue == null) {
			return "";
		}
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < pValue.length(); i++) {
			char c = pValue.charAt(i);
			// A backslash as the last character has nothing after it and is kept as it is.
			if (c == '\\' && i + 1 < pValue.length()) {
				char n = pValue.charAt(++i);
				if (n == 'c') {
					result.append(',');
				} else if (n == 'q') {
					result.append('"');
				} else if (n == 'r') {
					result.append('\r');
				} else if (n == 'n') {
					result.append('\n');
				} else {
					// An escaped backslash, or any unknown escape, gives the character that
					// follows the backslash.
					result.append(n);
				}
			} else {
				result.append(c);
			}
		}
		return result.toString();
	}

	/**
	 * Encrypts a password for storage; an empty password stays empty.
	 */
	public static String encrypt(String pValue) {
		if (pValue == null || pValue.equals("")) {
			return "";
		}
		try {
			return new ArbAES().encrypt(pValue, KEY_PASSWORD);
		} catch (Exception e) {
			ArbGlobal.addError("ArbSQLGlobal001", e);
			// Returning "" on failure makes a failed encryption look like an empty password to the
			// caller.
			return "";
		}
	}

	/**
	 * Reads back a password stored by encrypt; an empty or unreadable one gives "".
	 */
	public static String decrypt(String pValue) {
		if (pValue == null || pValue.equals("")) {
			return "";
		}
		try {
			return new ArbAES().decrypt(pValue, KEY_PASSWORD);
		} catch (Exception e) {
			ArbGlobal.addError("ArbSQLGlobal002", e);
			return "";
		}
	}
}
