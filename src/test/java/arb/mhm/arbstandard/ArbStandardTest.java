/*
 * Checks utility code of the arbstandard library in a Robolectric JVM: AES text encryption and the
 * SQL-side wrapper round-trip, the global error and message log, tag-length-value hex fields for
 * bill QR codes with their Base64 form, and an ArbMenu shown as a dialog that returns the code of
 * the tapped row. Each test stands alone, apart from the static ArbGlobal fields, which the error
 * test resets first.
 */
package arb.mhm.arbstandard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import arb.mhm.arbsqlserver.ArbSQLGlobal;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ArbStandardTest {

	@Test
	public void encryptAndDecryptWorkAsPairs() throws Exception {
		ArbAES aes = new ArbAES();
		String first = aes.encrypt("V3;user;secret", "project key");
		// Two encryptions of the same text with the same key must differ, yet either one decrypts
		// back to the text.
		assertNotEquals(first, aes.encrypt("V3;user;secret", "project key"));
		assertEquals("V3;user;secret", aes.decrypt(first, "project key"));
		// Another key is refused, or (when its padding happens to check out) reads something else.
		String other;
		try {
			other = aes.decrypt(first, "other key");
		} catch (Exception e) {
			other = null; // refused
		}
		assertNotEquals("a text read with another key", "V3;user;secret", other);

		String stored = ArbSQLGlobal.encrypt("arb");
		assertNotEquals("arb", stored);
		assertEquals("arb", ArbSQLGlobal.decrypt(stored));
		// Text that encrypt did not produce decrypts to an empty string instead of throwing.
		assertEquals("", ArbSQLGlobal.decrypt("not stored by encrypt"));
	}

	@Test
	public void errorsAndMessagesAreKept() {
		// clearMes comes first because the ArbGlobal fields are static and outlive other tests;
		// countError must then be exactly 1.
		ArbGlobal.clearMes();
		ArbGlobal.addMes("opened");
		// addError is expected to write code, message and SQL as "DB001: message" followed by the
		// SQL on the next line into messageError, and also to append to messageMain after the
		// earlier addMes line.
		ArbGlobal.addError("DB001", new Exception("no such table: Users"), "select * from Users");
		assertTrue(ArbGlobal.messageError.contains("DB001: no such table: Users\nselect * from Users"));
		assertTrue(ArbGlobal.messageMain.startsWith("opened\n"));
		assertTrue(ArbGlobal.messageMain.contains("DB001"));
		assertEquals(1, ArbGlobal.countError);
	}

	@Test
	public void billQrFieldsAreTagLengthValue() {
		// tag 1, length 3, "Tea" in UTF-8; then the bytes in Base64
		assertEquals("0103546561", ArbConvert.strToHexBill(1, "Tea"));
		assertEquals("AQNUZWE=", ArbConvert.base64Encode_Hex("0103546561"));
		// With a non-ASCII character the length byte counts its UTF-8 bytes, 02, not its single
		// char.
		assertEquals("0202D8B4", ArbConvert.strToHexBill(2, "\u0634"));
	}

	@Test
	public void menuAnswersTheTappedRowsCode() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final int[] clicked = {-1};
		ArbMenu menu = new ArbMenu() {
			@Override
			public void startMenu() {
				menu = "Menu";
				addRow(4, "Logout");
				addRow(2, "Exit");
			}

			@Override
			public void clickMenu(int code) {
				clicked[0] = code;
			}
		};
		// false makes execute show an AlertDialog, which ShadowDialog then returns.
		menu.isListMenu = false;
		menu.execute(activity, null);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Running the looper lets the dialog's ListView lay out its rows, so getChildAt(1) is not
		// null.
		ShadowLooper.idleMainLooper();
		ListView rows = findList(dialog.getWindow().getDecorView());
		// Row 1 was added with code 2 and row 0 with code 4, so clickMenu receiving 2 shows it
		// gets the row's code, not its position.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		assertEquals(2, clicked[0]);
		assertTrue(!dialog.isShowing());
	}

	/**
	 * Depth-first search of the view tree for the first ListView; returns null if there is none.
	 */
	private static ListView findList(android.view.View view) {
		if (view instanceof ListView) {
			return (ListView) view;
		}
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ListView found = findList(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
