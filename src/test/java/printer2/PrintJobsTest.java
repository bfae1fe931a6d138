package printer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.app.accapp.Bills;
import acc.app.accapp.BillsJobsTest;
import acc.app.accapp.Bonds;
import acc.app.accapp.BondsPos;
import acc.app.accapp.CardMaterials;
import acc.app.accapp.CardPrinters;
import acc.app.accapp.CardUsers;
import acc.app.accapp.PartsPreview;
import acc.app.accapp.PartsReport;
import acc.app.accapp.PosSales;
import acc.app.accapp.SettingPrinter;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.ReportStorage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.pdf.PdfDocument;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import app.main.AppContext;
import app.main.MainActivity;
import app.main.MainMenu;

import arb.mhm.arbstandard.ArbGlobal;

import com.epson.epos2.printer.Printer;
import com.sunmi.peripheral.printer.SunmiPrinterService;
import com.taldavik.delivery.MainTest;
import com.taldavik.delivery.R;
import com.taldavik.delivery.StartMain;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Print jobs as a user starts them from the edition's Main: a printer added in Card printers, a POS
 * bill printed on it, what reached the printer stand-in's journal.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobsTest {

	/** Each test is a new start of the program: no database left open, no print manager (with its cached printers). */
	@Before
	public void newProcess() {
		AppDatabase.closeDatabase();
		AppContext.printManager = null;
	}

	/** Runs the main looper until done holds (print jobs run on their own threads), at most 20 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out; " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast() + " " + ArbGlobal.messageMain);
	}

	/** Presses the part's button on the main screen and builds the screen it started. */
	static <T extends Activity> T open(MainActivity main, int label, Class<T> screen) throws Exception {
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what was opened before
		}
		Intent started = MainTest.pressPart(main, main.getString(label));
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

	/** Tea, barcode 6001, sold at 5, added in Card materials. */
	static void addMaterial(MainActivity main) throws Exception {
		CardMaterials card = open(main, R.string.card_materials, CardMaterials.class);
		card.nameEdit.setText("Tea");
		card.latinNameEdit.setText("Tea");
		card.barcode.setText("6001");
		card.consumer.setText("5");
		card.groupsEdit.setText("1\n");
		card.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Materials", "Name = 'Tea'") == 1);
	}

	/** Opens the POS sale and scans the tea's barcode (its code typed, then Enter). */
	static PosSales sellTea(MainActivity main) throws Exception {
		addMaterial(main);
		PosSales sale = open(main, R.string.point_of_sale, PosSales.class);
		sale.barcodeEdit.setText("6001");
		sale.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, sale.itemAdapter.itemCount);
		return sale;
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
	 * The receipt of one line (Pos.rpg, or Bill.rpg of the same bands, on 80 mm paper, scale 1.6: 448
	 * dots wide): the header band, the line with its item, quantity, price and total, then the bill's total.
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

	/** Starts the edition, adds the printer in Card printers as the user's printer and prints with no preview. */
	static MainActivity startPrintingOn(Class<? extends MainActivity> edition, String printer, int company) throws Exception {
		MainActivity main = Robolectric.buildActivity(edition).setup().get();
		StartMain.settle(main);
		addPrinter(main, printer, company);
		chooseUserPrinter(main, printer);
		printWithoutPreview();
		return main;
	}

	/**
	 * Starts the POS edition, adds the printer in Card printers as the user's printer, prints with no
	 * preview, and prints a POS sale of a tea at 5 with the screen's Print button.
	 */
	static MainActivity printPosSale(String printer, int company, List<Object> journal) throws Exception {
		MainActivity main = startPrintingOn(com.taldavik.pos.Main.class, printer, company);
		PosSales sale = sellTea(main);
		journal.clear();
		sale.findViewById(R.id.butPrint).performClick();
		waitFor(() -> journal.size() > 0);
		return main;
	}

	@Test
	public void epsonPrintsThePosBillAndTheCardTest() throws Exception {
		MainActivity main = printPosSale("Epson", 2, Printer.journal);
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

	@Test
	public void sunmiPrintsThePosBillAndPrintersStatusTestsItOnce() throws Exception {
		MainActivity main = printPosSale("Sunmi", 4, SunmiPrinterService.journal);
		waitFor(() -> SunmiPrinterService.journal.contains("cutPaper"));
		assertReceiptOfOneLine((Bitmap) SunmiPrinterService.journal.get(0));

		// main menu, Printers status: a test page on each printer, then the printers' screen
		SunmiPrinterService.journal.clear();
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what was opened before
		}
		MainMenu menu = new MainMenu();
		menu.startMenu();
		int row = -1;
		for (int i = 0; i < menu.getCountRow(); i++)
			if (menu.getRowName(i).equals(main.getString(R.string.printers_status))) row = i;
		assertTrue("the menu shows Printers status", row >= 0);
		menu.clickRow(row);
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
		assertEquals(CardPrinters.class.getName(), started[0].getComponent().getClassName());
		Thread.sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, shadowOf(main).getNextStartedActivity());
		List<Object> pages = new ArrayList<Object>();
		for (Object sent : SunmiPrinterService.journal)
			if (sent instanceof Bitmap) pages.add(sent);
		assertEquals(SunmiPrinterService.journal.toString(), 1, pages.size());
	}

	/**
	 * Full edition: a sales bill of a tea (3 at 4) entered with the Bills screen's buttons and, new,
	 * printed with its Print button: saved first, then its image (Bill.rpg) on the user's Epson; once
	 * saved, Print prints it again. The Sunmi takes the same path up to the printer's choice
	 * (printBitmaps), which the POS test covers.
	 */
	@Test
	public void epsonPrintsANewSalesBillFromItsPrintButton() throws Exception {
		MainActivity main = startPrintingOn(com.taldavik.account.Main.class, "Epson", 2);
		addMaterial(main);
		Bills bill = open(main, R.string.sales, Bills.class);
		BillsJobsTest.item(bill, AppDatabase.getDb().getValueSQL("select GUID from Materials where Name = 'Tea'", "GUID", ""), "3", "4");
		Printer.journal.clear();
		bill.findViewById(R.id.butPrint).performClick();
		waitFor(() -> Printer.journal.contains("send TCP:127.0.0.1"));
		assertEquals(1, AppDatabase.getDb().getCount("Bills", "TotalNet = 12"));
		assertReceiptOfOneLine((Bitmap) Printer.journal.get(0));
		// saved now: printed again, no second bill
		Printer.journal.clear();
		bill.findViewById(R.id.butPrint).performClick();
		waitFor(() -> Printer.journal.contains("send TCP:127.0.0.1"));
		assertEquals(1, AppDatabase.getDb().getCount("Bills"));
	}

	/**
	 * Full edition: a printer of the company at 127.0.0.1 whose card opens the drawer on printing,
	 * the user's printer, prints with no preview; a new sales bill of a tea (3 at 4) entered.
	 */
	static Bills billOnADrawerPrinter(String printer, int company) throws Exception {
		MainActivity main = Robolectric.buildActivity(com.taldavik.account.Main.class).setup().get();
		StartMain.settle(main);
		CardPrinters card = open(main, R.string.card_printers, CardPrinters.class);
		card.nameEdit.setText(printer);
		card.companySpinner.setSelection(company);
		shadowOf(Looper.getMainLooper()).idle();
		card.serverEdit.setText("127.0.0.1");
		card.openDrawerCheck.setChecked(true);
		card.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Printers", "IsOpenDrawer = 1") == 1);
		chooseUserPrinter(main, printer);
		printWithoutPreview();
		addMaterial(main);
		Bills bill = open(main, R.string.sales, Bills.class);
		BillsJobsTest.item(bill, AppDatabase.getDb().getValueSQL("select GUID from Materials where Name = 'Tea'", "GUID", ""), "3", "4");
		return bill;
	}

	/** A Bixolon whose card opens the drawer on printing: a new sales bill's Print opens its drawer and prints. */
	@Test
	public void bixolonOpensItsDrawerWhenItPrintsABill() throws Exception {
		Bills bill = billOnADrawerPrinter("Bixolon", 3);
		jpos.CashDrawer.journal.clear();
		jpos.POSPrinter.journal.clear();
		bill.findViewById(R.id.butPrint).performClick();
		waitFor(() -> jpos.POSPrinter.journal.size() > 0);
		assertReceiptOfOneLine((Bitmap) jpos.POSPrinter.journal.get(0));
		assertEquals(1, jpos.CashDrawer.journal.size());
	}

	/**
	 * An ESC/POS printer (the card's first company after PC, a GoldenPrinter) on the network, which
	 * its driver reaches on port 9100: a new sales bill's Print sends the drawer kick, the bill, the cut.
	 */
	@Test
	public void networkEscPosPrinterKicksItsDrawerWhenItPrintsABill() throws Exception {
		java.io.ByteArrayOutputStream received = new java.io.ByteArrayOutputStream();
		try (java.net.ServerSocket port = new java.net.ServerSocket(9100, 5, java.net.InetAddress.getByName("127.0.0.1"))) {
			new Thread(() -> {
				try {
					while (true)
						try (java.net.Socket printer = port.accept()) {
							printer.getInputStream().transferTo(received);
						}
				} catch (java.io.IOException closed) {
				}
			}).start();
			Bills bill = billOnADrawerPrinter("ESC/POS", 1);
			bill.findViewById(R.id.butPrint).performClick();
			String[] sent = new String[1];
			waitFor(() -> (sent[0] = received.toString("ISO-8859-1")).endsWith("\u001bi"));
			assertTrue(sent[0].contains("\u001bp\u0000\u0019\u00fa"));
			assertTrue(sent[0].length() > 1000);
		}
	}

	/** A new receipt voucher of one bank line printed with its Print button: saved first, then printed on the user's Epson. */
	@Test
	public void epsonPrintsANewReceiptVoucherFromItsPrintButton() throws Exception {
		MainActivity main = startPrintingOn(com.taldavik.account.Main.class, "Epson", 2);
		Bonds receipt = Robolectric.buildActivity(Bonds.class, MainTest.pressPart(main, "Receipt voucher")).setup().get();
		BillsJobsTest.line(receipt, "35FEBB40-3C8C-4128-B25F-57DA55DB125A", "", "25");
		Printer.journal.clear();
		receipt.findViewById(R.id.butPrint).performClick();
		waitFor(() -> Printer.journal.contains("send TCP:127.0.0.1"));
		assertEquals(1, AppDatabase.getDb().getCount("Bonds"));
		assertTrue(Printer.journal.get(0) instanceof Bitmap);
	}

	/**
	 * Android's PDF writer (PdfDocument) as Robolectric lacks it (its native part is missing): each
	 * page is drawn on a bitmap, kept in pages, and written as a one-image page of a plain PDF file.
	 */
	@Implements(PdfDocument.class)
	public static class PdfPages {
		static final List<Bitmap> pages = new ArrayList<Bitmap>();

		@Implementation
		protected PdfDocument.Page startPage(PdfDocument.PageInfo info) throws Exception {
			Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
			page.eraseColor(android.graphics.Color.WHITE);
			pages.add(page);
			java.lang.reflect.Constructor<PdfDocument.Page> make = PdfDocument.Page.class.getDeclaredConstructor(android.graphics.Canvas.class, PdfDocument.PageInfo.class);
			make.setAccessible(true);
			return make.newInstance(new android.graphics.Canvas(page), info);
		}

		@Implementation
		protected void finishPage(PdfDocument.Page page) {
		}

		@Implementation
		protected void close() {
		}

		@Implementation
		protected void writeTo(java.io.OutputStream out) throws java.io.IOException {
			java.io.ByteArrayOutputStream pdf = new java.io.ByteArrayOutputStream();
			List<Integer> offsets = new ArrayList<Integer>();
			int n = pages.size();
			String kids = "";
			for (int i = 0; i < n; i++) kids += (3 + 3 * i) + " 0 R ";
			pdf.write("%PDF-1.4\n".getBytes());
			offsets.add(pdf.size());
			pdf.write("1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n".getBytes());
			offsets.add(pdf.size());
			pdf.write(("2 0 obj << /Type /Pages /Kids [" + kids + "] /Count " + n + " >> endobj\n").getBytes());
			for (int i = 0; i < n; i++) {
				Bitmap page = pages.get(i);
				int w = page.getWidth(), h = page.getHeight(), o = 3 + 3 * i;
				java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
				page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
				String draw = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
				offsets.add(pdf.size());
				pdf.write((o + " 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im0 "
						+ (o + 1) + " 0 R >> >> /Contents " + (o + 2) + " 0 R >> endobj\n").getBytes());
				offsets.add(pdf.size());
				pdf.write(((o + 1) + " 0 obj << /Type /XObject /Subtype /Image /Width " + w + " /Height " + h
						+ " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >> stream\n").getBytes());
				jpeg.writeTo(pdf);
				pdf.write("\nendstream endobj\n".getBytes());
				offsets.add(pdf.size());
				pdf.write(((o + 2) + " 0 obj << /Length " + draw.length() + " >> stream\n" + draw + "\nendstream endobj\n").getBytes());
			}
			int xref = pdf.size();
			StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
			for (int offset : offsets) table.append(String.format("%010d 00000 n \n", offset));
			table.append("trailer << /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
			pdf.write(table.toString().getBytes());
			pdf.writeTo(out);
		}
	}

	@Test
	@Config(shadows = PdfPages.class)
	public void reportPreviewExportsAPdfWithItsRows() throws Exception {
		MainActivity main = Robolectric.buildActivity(com.taldavik.pos.Main.class).setup().get();
		StartMain.settle(main);
		PosSales sale = sellTea(main);
		int sales = AppDatabase.getDb().getCount("Pos");
		sale.findViewById(R.id.butSave).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Pos") == sales + 1);

		PartsReport report = open(main, R.string.parts_report, PartsReport.class);
		report.materialsRadio.setChecked(true);
		report.findViewById(R.id.buttonOK).performClick();
		Intent intent = shadowOf(report).getNextStartedActivity();
		PartsPreview preview = Robolectric.buildActivity(PartsPreview.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		PdfPages.pages.clear();
		preview.findViewById(R.id.imagePDF).performClick();
		java.io.File documents = new java.io.File(ReportStorage.getInternalDir(), DbPaths.getDbFolder() + "documents");
		java.io.File file = new java.io.File(documents, "Parts preview.pdf");
		waitFor(() -> file.length() > 0);
		byte[] pdf = java.nio.file.Files.readAllBytes(file.toPath());
		assertEquals("%PDF", new String(pdf, 0, 4));
		// one page of ReportGeneral.rpg (scale 1.3): its bands 90 + 20 + 50 and the one material's row of 20
		assertEquals(1, PdfPages.pages.size());
		Bitmap page = PdfPages.pages.get(0);
		assertEquals(364, page.getWidth());
		assertEquals(234, page.getHeight());
		int row = (90 + 20) * 13 / 10, totals = (90 + 20 + 20) * 13 / 10;
		assertTrue("material", ink(page, 0, row, 364, totals) > 0);
		assertTrue("totals", ink(page, 0, totals + 10, 364, 234) > 0);
	}

	/** A new POS receipt printed with its Print button: saved, then its receipt (BondPos.rpg) on the user's Epson. */
	@Test
	public void epsonPrintsANewPosReceiptFromItsPrintButton() throws Exception {
		MainActivity main = startPrintingOn(com.taldavik.pos.Main.class, "Epson", 2);
		BondsPos receipt = Robolectric.buildActivity(BondsPos.class, MainTest.pressPart(main, "Receipt")).setup().get();
		receipt.accountEdit.setGUID("E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C");
		receipt.contraAccountEdit.setGUID("0D3D7796-F2F6-40BC-B342-B255256C8226");
		receipt.amountEdit.setText("7");
		Printer.journal.clear();
		receipt.findViewById(R.id.butPrint).performClick();
		waitFor(() -> Printer.journal.contains("send TCP:127.0.0.1"));
		assertEquals(1, AppDatabase.getDb().getCount("PosBonds", "Debit = 7"));
		assertTrue(Printer.journal.get(0) instanceof Bitmap);
	}

	/**
	 * The printer chosen as the reports printer in Settings, Printer prints a report: its preview's
	 * Print shows the pages, whose Print sends them to that Epson.
	 */
	@Test
	public void reportPrintsOnTheReportsPrinterOfTheSettings() throws Exception {
		MainActivity main = Robolectric.buildActivity(com.taldavik.pos.Main.class).setup().get();
		StartMain.settle(main);
		addPrinter(main, "Epson", 2);
		SettingPrinter settings = Robolectric.buildActivity(SettingPrinter.class).setup().get();
		settings.reportsPrinterEdit.setText("Epson\n");
		settings.finish();
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> AppOptions.printerReportsDef.equals(AppDatabase.getDb().getValueSQL("select GUID from Printers", "GUID", "")));
		PosSales sale = sellTea(main);
		sale.findViewById(R.id.butSave).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Pos") == 1);

		PartsReport report = open(main, R.string.parts_report, PartsReport.class);
		report.findViewById(R.id.buttonOK).performClick();
		PartsPreview preview = Robolectric.buildActivity(PartsPreview.class, shadowOf(report).getNextStartedActivity()).setup().get();
		waitFor(() -> preview.adapter != null);
		preview.findViewById(R.id.imagePrint).performClick();
		android.app.Dialog[] pages = new android.app.Dialog[1];
		waitFor(() -> {
			for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
				if (d.findViewById(R.id.imageWhatsapp) != null) pages[0] = d;
			return pages[0] != null;
		});
		Printer.journal.clear();
		pages[0].findViewById(R.id.imagePrint).performClick();
		waitFor(() -> Printer.journal.contains("send TCP:127.0.0.1"));
		assertTrue(Printer.journal.get(0) instanceof Bitmap);
	}

	/** Settings, POS: remote printing on; a POS sale's Print previews the bill and, as printing without preview prints it, its remote copy. */
	@Test
	public void posPrintWithRemotePrintingPreviewsTheRemoteCopy() throws Exception {
		acc.app.accapp.SettingsActivity.printPreview = true; // the default, which printWithoutPreview turns off
		MainActivity main = Robolectric.buildActivity(com.taldavik.pos.Main.class).setup().get();
		StartMain.settle(main);
		acc.app.accapp.SettingPOS settings = Robolectric.buildActivity(acc.app.accapp.SettingPOS.class).setup().get();
		settings.printRemoteSystem2.setChecked(true);
		settings.finish();
		shadowOf(Looper.getMainLooper()).idle();
		org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		try {
			waitFor(() -> acc.app.accapp.SettingsActivity.printRemoteSystem);
			PosSales sale = sellTea(main);
			sale.findViewById(R.id.butPrint).performClick();
			waitFor(() -> {
				int previews = 0;
				for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
					if (d.findViewById(R.id.imageWhatsapp) != null) previews++;
				return previews == 2;
			});
		} finally {
			acc.app.accapp.SettingsActivity.printRemoteSystem = false;
		}
	}

	/** A queue whose every page still waits to print (250, the printer was off): the next bill is kept and prints after them. */
	@Test
	public void aBillOnAQueueFullOfUnprintedPagesPrints() throws Exception {
		List<Bitmap> printed = java.util.Collections.synchronizedList(new ArrayList<Bitmap>());
		PrinterBase printer = new PrinterBase() {
			@Override
			public boolean openPort() {
				return true;
			}

			@Override
			public void printBitmap(Bitmap bmp) {
				printed.add(bmp);
			}

			@Override
			public void cutPaper() {
			}
		};
		printer.resetState();
		for (int i = 0; i < printer.pages.length; i++)
			printer.pages[i] = new PrintPage(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), true);
		printer.lastPage = printer.pages.length - 1;
		Bitmap bill = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		printer.printCopies(bill, 1, true);
		waitFor(() -> printed.contains(bill));
		assertEquals(251, printed.size());
	}

	/** A design line's attributes land in the cell fields the report renderer draws from. */
	@Test
	public void designLineFillsTheFieldsTheRendererReads() {
		report.CellStyle[] items = new report.CellStyle[3];
		for (int i = 0; i < items.length; i++) items[i] = new report.CellStyle();
		report.ReportParser parser = new report.ReportParser();
		parser.parseLine("<Index0 Type=\"Page\" Width=\"280\" SizePaper=\"StickerPaper\" />", items);
		parser.parseLine("<Index1 Type=\"FieldObiect\" Parent=\"DetailsPage\" FieldName=\"TotalItems\" FormatField=\"Qty\" "
				+ "TextAlign=\"Right\" LineAlign=\"Bottom\" BorderStyle=\"Top\" />", items);
		parser.parseLine("<Index2 Type=\"SpecialObject\" Parent=\"ReportFooter\" SpecialField=\"FieldReportSum\" />", items);
		assertEquals(3, items[0].shrinkMode); // sticker paper: one page
		assertEquals(13, items[1].numberFormat);
		assertEquals(6, items[1].decimalPlaces); // its band
		assertEquals(6, items[1].rightBorderStyle); // the value's format (quantity)
		assertEquals(3, items[1].bottomBorderStyle); // text alignment
		assertEquals(3, items[1].leftBorderStyle); // line alignment
		assertEquals(4, items[1].horizontalAlign); // border sides
		assertEquals(76, items[2].verticalAlign); // the special field: the totals' values
	}
}
