package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.db.arbdatabase.ArbBaseActivity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.epson.epos2.printer.Printer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import printer2.EpsonPrinter;

/**
 * A bill page goes through the app's Epson driver (the path PrintManager2 takes for a bill:
 * printCopies, then PrintThread and printPage) to the Epson printer stand-in, whose journal shows
 * what the app sent: the bill image, a cut and the send to the printer's address.
 */
@RunWith(RobolectricTestRunner.class)
public class EpsonBillPrintTest {
	@Test
	public void billPageReachesThePrinter() throws Exception {
		ArbBaseActivity activity = Robolectric.buildActivity(ArbBaseActivity.class).setup().get();
		// a receipt-wide page: white paper with a black total line near the bottom
		Bitmap bill = Bitmap.createBitmap(576, 300, Bitmap.Config.ARGB_8888);
		bill.eraseColor(Color.WHITE);
		for (int x = 20; x < 556; x++)
			bill.setPixel(x, 250, Color.BLACK);
		Printer.journal.clear();

		EpsonPrinter printer = new EpsonPrinter(activity, "127.0.0.1", Printer.TM_T88, 2, 3);
		printer.printCopies(bill, 1, true);

		long end = System.currentTimeMillis() + 20000;
		while (!Printer.journal.contains("send TCP:127.0.0.1") && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		List<Object> sent = new ArrayList<Object>(Printer.journal);
		assertEquals(3, sent.size());
		Bitmap image = (Bitmap) sent.get(0);
		assertEquals(576, image.getWidth());
		assertEquals(300, image.getHeight());
		assertEquals(Color.BLACK, image.getPixel(100, 250));
		assertEquals(Color.WHITE, image.getPixel(100, 100));
		assertEquals("cut 1", sent.get(1));
		assertEquals("send TCP:127.0.0.1", sent.get(2));
		// the printer answered a ready state, so the job ended well: the page was released
		end = System.currentTimeMillis() + 5000;
		while (!bill.isRecycled() && System.currentTimeMillis() < end)
			Thread.sleep(10);
		assertTrue(bill.isRecycled());
	}
}
