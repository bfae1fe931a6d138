package stubs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import acc.db.arbdatabase.ArbBaseActivity;

import android.os.Looper;

import com.epson.epos2.discovery.DeviceInfo;
import com.epson.epos2.discovery.Discovery;
import com.epson.epos2.discovery.FilterOption;
import com.epson.epos2.printer.Printer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import printer2.EpsonPrinter;

/**
 * The Epson search as the printer card starts it: the first device found becomes the printer,
 * its model read from its name and its connection from its target, and the search stops.
 */
@RunWith(RobolectricTestRunner.class)
public class EpsonDiscoveryTest {
	@After
	public void clearDevices() throws Exception {
		Discovery.stop();
		Discovery.devices.clear();
	}

	@Test
	public void firstDeviceFoundBecomesThePrinter() throws Exception {
		ArbBaseActivity activity = Robolectric.buildActivity(ArbBaseActivity.class).get();
		Discovery.devices.add(new DeviceInfo("TM-T88V", "TCP:127.0.0.1"));
		EpsonPrinter printer = new EpsonPrinter(activity, "", 0, 1, 3);
		printer.discovering = true;
		FilterOption option = new FilterOption();
		option.setDeviceType(1);
		option.setEpsonFilter(0);
		Discovery.start(activity, option, printer.discoveryListener);

		long end = System.currentTimeMillis() + 10000;
		while (printer.discovering && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertFalse(printer.discovering);
		assertEquals("TM-T88V", printer.address);
		assertEquals(Printer.TM_T88, printer.modelIndex);
		assertEquals("TCP:127.0.0.1", printer.deviceAddress);
		assertEquals(2, printer.connectionType);
	}
}
