/*
 * Sorts a scanned or typed code into a GUID, a document number, or plain barcode text. It tries
 * the cases in that order, and the first match wins.
 */
package acc.db.arbdatabase;

import android.util.Base64;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

/**
 * What a scanned code names for a report or search: a record GUID, a document number (an optional
 * leading "F" as printed on bills), or else the plain barcode text. The QR code printed on a bill
 * (BillQrPayload: Base64 of tag-length-value fields) gives the bill's GUID from its field 6.
 */
public class ReportFilter {
	public String guid = "00000000-0000-0000-0000-000000000000";
	public int number = 0;
	public String barcode = "";

	public static ReportFilter parse(String text) {
		ReportFilter f = new ReportFilter();
		// Null becomes "", and surrounding spaces are dropped before any test, so " F12 " is read
		// as "F12".
		f.barcode = text == null ? "" : text.trim();
		String code = f.barcode;
		// Empty input leaves every field at its default.
		if (code.equals("")) return f;
		if (ArbSQLGlobal.isValueGUID(code)) {
			f.guid = code.toUpperCase();
			return f;
		}
		// One leading F or f is dropped before the number test. For example, "F123" gives "123",
		// and "f7" gives "7".
		String digits = code.startsWith("F") || code.startsWith("f") ? code.substring(1) : code;
		// At most nine digits, so the value fits an int. "1234567890" fails this test and is tried
		// as a QR payload instead.
		if (digits.matches("\\d{1,9}")) {
			// Example: "F00123" sets number to 123. The barcode keeps "F00123".
			f.number = Integer.parseInt(digits);
			return f;
		}
		// Anything that is neither a GUID nor a short number is read as a bill QR. When no GUID
		// comes out, only the barcode text is kept.
		String qrGuid = billGuidOfQr(code);
		if (!qrGuid.equals("")) f.guid = qrGuid;
		return f;
	}

	/** Field 6 (the bill GUID) of a bill QR payload, or "". */
	private static String billGuidOfQr(String code) {
		// Bad Base64 and bad field bytes end up in the catch, which returns "".
		try {
			byte[] b = Base64.decode(code, Base64.DEFAULT);
			int i = 0;
			// Each field is one tag byte, one length byte, then that many value bytes. The loop
			// stops when fewer than two bytes remain.
			while (i + 1 < b.length) {
				// The mask & 0xFF reads the bytes as 0..255, so a length byte above 127 is not
				// negative.
				int tag = b[i] & 0xFF, len = b[i + 1] & 0xFF;
				// A field whose length runs past the end of the data ends the parse with no
				// result.
				if (i + 2 + len > b.length) return "";
				String value = new String(b, i + 2, len, "UTF-8");
				// Only the first field 6 holding a valid GUID is used, and it is returned in upper
				// case, as the GUID branch in parse does. A field 6 that is not a GUID is skipped.
				if (tag == 6 && ArbSQLGlobal.isValueGUID(value)) return value.toUpperCase();
				i += 2 + len;
			}
		} catch (Exception e) {
			// not a bill QR code
		}
		return "";
	}

	/** The number when one was scanned, else the scanned text. */
	public String getValue() {
		// A scanned "0" keeps number at 0, so the barcode text "0" is returned, which is the same
		// text.
		return number != 0 ? Integer.toString(number) : barcode;
	}

	/** The text a search box shows for the scan. */
	public String toText() {
		return getValue();
	}
}
