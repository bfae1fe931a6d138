package acc.app.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.db.arbdatabase.AppDatabase;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.main.MainActivity;

import com.taldavik.delivery.MainTest;
import com.taldavik.delivery.R;
import com.taldavik.delivery.StartMain;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The POS jobs as a user does them: the edition's Main is started, a part's button opens its screen,
 * and the screen's own buttons do the work.
 */
@RunWith(RobolectricTestRunner.class)
public class PosJobsTest {

	static final String GROUP = "8E63D0A4-638D-4E7F-BBD3-CC8AB6E32ADF";

	MainActivity main;

	/** Starts the edition's Main and lets its start threads finish. */
	MainActivity start(Class<? extends MainActivity> edition) throws Exception {
		main = Robolectric.buildActivity(edition).setup().get();
		StartMain.settle(main);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the start opened
		}
		return main;
	}

	/** Presses the part's button on the main screen and builds the screen it started. */
	<T extends Activity> T open(String label, Class<T> screen) throws Exception {
		View button = MainTest.findButton(main.findViewById(R.id.layout_parts_view), label);
		assertNotNull("button " + label, button);
		button.performClick();
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			idle();
			started = shadowOf(main).getNextStartedActivity();
			if (started == null) Thread.sleep(20);
		}
		assertNotNull("started by " + label, started);
		T activity = Robolectric.buildActivity(screen, started).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (saves run on their own threads), at most 10 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			if (done.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static View find(View root, String label) {
		View found = MainTest.findButton(root, label);
		assertNotNull("button " + label, found);
		return found;
	}

	static void press(View root, String label) {
		find(root, label).performClick();
		idle();
	}

	static void typeKeys(Activity screen, String digits) {
		for (char c : digits.toCharArray()) press(screen.getWindow().getDecorView(), String.valueOf(c));
	}

	/** The first column of the first row of sql, as text ("" with no row). */
	static String value(String sql, String... args) throws Exception {
		arb.mhm.arbsqlserver.ArbDbCursor cursor = AppDatabase.getDb().rawQuery(sql, args);
		try {
			cursor.moveToFirst();
			return cursor.isAfterLast() ? "" : cursor.getStr(0);
		} finally {
			cursor.close();
		}
	}

	static int count(String table, String where, String... args) throws Exception {
		return Integer.parseInt(value("select count(*) from " + table + " where " + where, args));
	}

	static double number(String sql, String... args) throws Exception {
		return Double.parseDouble(value(sql, args));
	}

	/** Enters a material of the general group through Card materials: name, barcode and consumer price. */
	void addMaterial(String name, String barcode, String price) throws Exception {
		CardMaterials card = open("Card materials", CardMaterials.class);
		card.nameEdit.setText(name);
		card.latinNameEdit.setText(name);
		card.barcode.setText(barcode);
		card.consumer.setText(price);
		card.groupsEdit.setGUID(GROUP);
		card.addImage.performClick();
		waitFor(() -> count("Materials", "Name = ?", name) == 1);
		card.finish();
	}

	/** The row view the bill list shows for position. */
	static View row(PosSales sale, int position) {
		ListView list = sale.findViewById(R.id.listDetails);
		return sale.itemAdapter.getView(position, null, list);
	}

	@Test
	public void posSaleByBarcodeSearchAndKeypadIsSavedAndReopens() throws Exception {
		start(com.taldavik.pos.Main.class);
		addMaterial("Tea", "6001", "5");
		addMaterial("Cake", "6002", "4.5");
		PosSales sale = open("Point of sale", PosSales.class);
		View screen = sale.getWindow().getDecorView();
		// The barcode field: the scanner types the code and Enter.
		sale.barcodeEdit.setText("6001");
		sale.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(1, sale.itemAdapter.itemCount);
		// The search button: the dialog lists the materials, a tap puts one on the bill.
		press(screen, "Search");
		ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.listMaterial);
		assertEquals(2, found.getAdapter().getCount());
		found.performItemClick(null, 1, 1);
		idle();
		assertEquals(2, sale.itemAdapter.itemCount);
		// The keypad: 3 typed, then the tea's quantity tapped.
		typeKeys(sale, "3");
		row(sale, 0).findViewById(R.id.layoutQtyAdapter).performClick();
		idle();
		assertEquals(3.0, sale.itemAdapter.items[0].quantity, 0.001);
		double net = sale.netEdit.getDouble();
		assertEquals(15 + 4.5, net, 0.001);
		// Paid in cash: the amount typed, then the cash field tapped; then saved.
		typeKeys(sale, "20");
		sale.firstCashEdit.performClick();
		sale.findViewById(R.id.butSave).performClick();
		idle();
		assertEquals(0, sale.itemAdapter.itemCount);
		String guid = value("select GUID from Pos");
		assertEquals(net, number("select TotalNet from Pos"), 0.001);
		assertEquals(20, number("select PayCash from Pos"), 0.001);
		assertEquals(AppDatabase.userGuid, value("select EditorGUID from Pos"));
		assertTrue(value("select DateTime from Pos").startsWith(AppDatabase.getDateNow()));
		assertEquals(2, count("PosItems", "ParentGUID = ?", guid));
		// The main screen's POS balance and the balances screen show the sale once.
		TextView balance = main.findViewById(R.id.textBalancePOS);
		waitFor(() -> balance.getText().toString().endsWith("19.5"));
		PosAdmin admin = open("Show balances accounts screen", PosAdmin.class);
		TextView title = admin.findViewById(R.id.textTitle);
		waitFor(() -> title.getText().toString().contains("19.5"));
		admin.finish();
		// The bills button lists it; picked, it shows again with its totals.
		press(screen, "Bills");
		ListView bills = ShadowDialog.getLatestDialog().findViewById(R.id.listArbSearch);
		assertEquals(1, bills.getAdapter().getCount());
		bills.getAdapter().getView(0, null, bills).findViewById(R.id.layoutRow).performClick();
		idle();
		assertEquals(2, sale.itemAdapter.itemCount);
		assertEquals(net, sale.netEdit.getDouble(), 0.001);
		assertEquals(20, sale.firstCashEdit.getDouble(), 0.001);
	}

	/** Opens the bond part, types the amount and presses Save. */
	BondsPos saveBond(String part, String amount) throws Exception {
		BondsPos bond = open(part, BondsPos.class);
		// The customer's account typed by its code; leaving the field looks it up.
		bond.contraAccountEdit.requestFocus();
		bond.contraAccountEdit.setText("1131");
		bond.amountEdit.requestFocus();
		bond.amountEdit.setText(amount);
		idle();
		bond.findViewById(R.id.butSave).performClick();
		idle();
		return bond;
	}

	@Test
	public void receiptAndPaymentAreSavedAndShowInTheBalance() throws Exception {
		start(com.taldavik.pos.Main.class);
		// Without an amount the screen says so and writes nothing.
		saveBond("Receipt", "");
		assertEquals(main.getString(R.string.meg_check_amount), ShadowToast.getTextOfLatestToast());
		saveBond("Receipt", "7");
		BondsPos payment = saveBond("Payment", "2");
		waitFor(() -> count("PosBonds", "1 = 1") == 2);
		// Leaving the screen (the back key finishes it) shows the bonds on the main screen.
		payment.finish();
		assertEquals(7, number("select Debit from PosBonds where Number = 1"), 0.001);
		assertEquals(2, number("select Credit from PosBonds where Number = 1 and Credit > 0"), 0.001);
		TextView balance = main.findViewById(R.id.textBalancePosBonds);
		waitFor(() -> balance.getText().toString().endsWith("5"));
	}

	/** The first view under root whose tag is the Integer tag and that takes clicks. */
	static View tagged(View root, int tag) {
		if (root.hasOnClickListeners() && Integer.valueOf(tag).equals(root.getTag())) return root;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = tagged(((ViewGroup) root).getChildAt(i), tag);
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void waiterOrderOnANewTableIsSavedAndTheTableShowsBusy() throws Exception {
		start(com.taldavik.waiter.Main.class);
		addMaterial("Tea", "6001", "5");
		CardTables card = open("Card tables", CardTables.class);
		card.nameEdit.setText("T1");
		card.latinNameEdit.setText("T1");
		card.personsEdit.setText("4");
		card.addImage.performClick();
		waitFor(() -> count("Tables", "Name = ? and Persons = 4", "T1") == 1);
		String table = value("select GUID from Tables");
		card.finish();

		MapTable map = open("State tables", MapTable.class);
		waitFor(() -> map.loader.items != null && map.loader.items.length > 0 && map.loader.items[0] != null);
		int free = map.loader.items[0].color;
		tagged(map.loader.getView(0, null, map.tableList), 0).performClick();
		idle();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertNotNull(started);
		PosWaiter waiter = Robolectric.buildActivity(PosWaiter.class, started).setup().get();
		idle();
		// The group, then the material: each tap writes the order.
		waiter.groupsList.performItemClick(null, 0, 0);
		waitFor(() -> waiter.materialsList.getAdapter() != null && waiter.materialsList.getAdapter().getCount() == 1);
		waiter.materialsList.performItemClick(null, 0, 0);
		waiter.materialsList.performItemClick(null, 0, 0);
		idle();
		assertEquals(1, count("Pos", "TableGUID = ? and TotalNet = 10", table));
		assertEquals(1, waiter.itemsList.getAdapter().getCount());
		assertTrue(waiter.totalText.getText().toString().endsWith("10"));
		waiter.finish();
		// The map, refreshed, shows the table busy with its order.
		map.findViewById(R.id.imageRefresh).performClick();
		waitFor(() -> map.loader.items[0].color != free);
		assertEquals(value("select GUID from Pos"), map.loader.items[0].extra0Guid);
	}
}
