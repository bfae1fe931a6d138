package printer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.app.accapp.CardMaterials;
import acc.app.accapp.CardPrinters;
import acc.app.accapp.CardUsers;
import acc.app.accapp.PosSales;
import acc.app.accapp.SettingPrinter;
import acc.db.arbdatabase.AppDatabase;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import app.main.MainActivity;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.printer.Printer;
import com.taldavik.delivery.MainTest;
import com.taldavik.delivery.R;
import com.taldavik.delivery.StartMain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Print jobs as a user starts them from the edition's Main: a printer added in Card printers, a POS
 * bill printed on it, what reached the printer stand-in's journal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobsTest {

	/** Runs the main looper until done holds (print jobs run on their own threads), at most 20 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out; " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + ArbGlobal.messageError);
	}

	/** Presses the part's button on the main screen and builds the screen it started. */
	static <T extends Activity> T open(MainActivity main, int label, Class<T> screen) throws Exception {
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what was opened before
		}
		View button = MainTest.findButton(main.findViewById(R.id.layout_parts_view), main.getString(label));
		assertNotNull(main.getString(label), button);
		button.performClick();
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(main).getNextStartedActivity();
			if (started == null) Thread.sleep(20);
		}
		assertNotNull(started);
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Adds a printer of the company (Card printers' list position) on the network at 127.0.0.1. */
	static void addPrinter(MainActivity main, String name, int company) throws Exception {
		CardPrinters card = open(main, R.string.card_printers, CardPrinters.class);
		card.nameEdit.setText(name);
		card.companySpinner.setSelection(company);
		shadowOf(Looper.getMainLooper()).idle();
		card.serverEdit.setText("127.0.0.1");
		card.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Printers", "Name = '" + name + "'") == 1);
	}

	/** The user's own printer, chosen on his card in Card users (typed name, Enter) and saved. */
	static void chooseUserPrinter(MainActivity main, String name) throws Exception {
		CardUsers card = open(main, R.string.card_users, CardUsers.class);
		card.findViewById(R.id.imageFirst).performClick();
		waitFor(() -> card.nameEdit.getText().length() > 0);
		card.printersEdit.setText(name + "\n");
		card.findViewById(R.id.imageModified).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Users", "PrinterGUID = (select GUID from Printers where Name = '" + name + "')") == 1);
	}

	/** Settings, Printer: prints go straight to the printer (no preview); saved on leaving. */
	static void printWithoutPreview() throws Exception {
		SettingPrinter settings = Robolectric.buildActivity(SettingPrinter.class).setup().get();
		settings.printPreviewCheck.setChecked(false);
		settings.finish();
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> !acc.app.accapp.SettingsActivity.printPreview);
	}

	/** A material sold at 5, added in Card materials. */
	static String addMaterial(MainActivity main) throws Exception {
		CardMaterials card = open(main, R.string.card_materials, CardMaterials.class);
		card.nameEdit.setText("Tea");
		card.latinNameEdit.setText("Tea");
		card.consumer.setText("5");
		card.groupsEdit.setText("1\n");
		card.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Materials", "Name = 'Tea'") == 1);
		return AppDatabase.getDb().getValueSQL("select GUID from Materials where Name = 'Tea'", "GUID", "");
	}

	/** Pixels darker than paper white inside the rectangle. */
	static int ink(Bitmap b, int left, int top, int right, int bottom) {
		int count = 0;
		for (int y = top; y < bottom; y++)
			for (int x = left; x < right; x++)
				if ((b.getPixel(x, y) & 0xFF) < 200) count++;
		return count;
	}

	/**
	 * The POS receipt of one line (Pos.rpg on 80 mm paper, scale 1.6: 448 dots wide): the header
	 * band, the line with its item, quantity, price and total, then the bill's total.
	 */
	static void assertReceiptOfOneLine(Bitmap b) {
		assertEquals(448, b.getWidth());
		// bands 70 + 20 + one line of 20 + 32, times 1.6
		assertEquals(227, b.getHeight());
		int line = (70 + 20) * 16 / 10, footer = (70 + 20 + 20) * 16 / 10;
		assertTrue("item", ink(b, 0, line, 185, footer) > 0);
		assertTrue("line total", ink(b, 333, line, 448, footer) > 0);
		assertTrue("bill total", ink(b, 224, footer + 10, 448, 227) > 0);
	}

	@Test
	public void epsonPrintsThePosBillAndTheCardTest() throws Exception {
		MainActivity main = Robolectric.buildActivity(com.taldavik.pos.Main.class).setup().get();
		StartMain.settle(main);
		addPrinter(main, "Epson", 2);
		chooseUserPrinter(main, "Epson");
		printWithoutPreview();
		String tea = addMaterial(main);
		PosSales sale = open(main, R.string.point_of_sale, PosSales.class);
		sale.addMaterial(tea, 2, 5.0, 0, "", "", 1, "", "", true);
		Printer.journal.clear();
		sale.findViewById(R.id.butPrint).performClick();
		waitFor(() -> Printer.journal.contains("send TCP:127.0.0.1"));
		assertEquals(3, Printer.journal.size());
		assertReceiptOfOneLine((Bitmap) Printer.journal.get(0));
		assertEquals("cut 1", Printer.journal.get(1));

		// the printer card's Test prints the saved bill on it
		CardPrinters card = open(main, R.string.card_printers, CardPrinters.class);
		card.findViewById(R.id.imageFirst).performClick();
		waitFor(() -> card.serverEdit.getStr().equals("127.0.0.1"));
		Printer.journal.clear();
		card.findViewById(R.id.buttonTest).performClick();
		waitFor(() -> Printer.journal.contains("send TCP:127.0.0.1"));
		assertReceiptOfOneLine((Bitmap) Printer.journal.get(0));
	}
}
