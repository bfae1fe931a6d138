package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.app.accapp.PrintManager2;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import app.main.AppContext;

import com.epson.epos2.printer.Printer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import printer2.PrinterBase;

/**
 * A bill page goes the way PrintManager2.printBitmaps sends it to an Epson printer (company 3 on
 * the network): findOrCreatePrinter picks the app's Epson driver, printCopies queues the page, and
 * the Epson printer stand-in's journal shows what the app sent: the cash drawer kick (the default
 * printer row opens the drawer on print), the bill image, a cut and the send to the printer's address. The page is released once the printer has answered.
 */
@RunWith(RobolectricTestRunner.class)
public class EpsonBillPrintTest {
	@Test
	public void billPageReachesTheEpsonPrinter() throws Exception {
		AppContext.current = Robolectric.buildActivity(AppContext.class).get();
		// a receipt-wide page: white paper with a black total line near the bottom
		Bitmap bill = Bitmap.createBitmap(576, 300, Bitmap.Config.ARGB_8888);
		bill.eraseColor(Color.WHITE);
		for (int x = 20; x < 556; x++)
			bill.setPixel(x, 250, Color.BLACK);
		Printer.journal.clear();

		PrintManager2.PrinterConfig config = new PrintManager2.PrinterConfig();
		config.companyType = 3;
		config.contactType = 2;
		config.server = "127.0.0.1";
		config.model = Printer.TM_T88;
		PrinterBase printer = PrintManager2.findOrCreatePrinter(new PrintManager2(), config);
		printer.printCopies(bill, 1, true);

		long end = System.currentTimeMillis() + 20000;
		while (!bill.isRecycled() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<Object> sent = new ArrayList<Object>(Printer.journal);
		assertEquals(sent.toString(), 4, sent.size());
		assertEquals("command 1B 70 00 19 FA", sent.get(0));
		Bitmap image = (Bitmap) sent.get(1);
		assertEquals(576, image.getWidth());
		assertEquals(300, image.getHeight());
		assertEquals(Color.BLACK, image.getPixel(100, 250));
		assertEquals(Color.WHITE, image.getPixel(100, 100));
		assertEquals("cut 1", sent.get(2));
		assertEquals("send TCP:127.0.0.1", sent.get(3));
		assertTrue(bill.isRecycled());
	}
}
