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
		// A new process: no database left open by an earlier test, so the start opens it and loads its options.
		AppDatabase.closeDatabase();
		main = Robolectric.buildActivity(edition).setup().get();
		StartMain.settle(main);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the start opened
		}
		return main;
	}

	/** Presses the part's button on the main screen and builds the screen it started. */
	<T extends Activity> T open(String label, Class<T> screen) throws Exception {
		Intent started = MainTest.pressPart(main, label);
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

	/** Presses the keys of the sale screen's keypad. */
	static void typeKeys(Activity screen, String digits) {
		for (char c : digits.toCharArray()) press(screen.findViewById(R.id.layoutPosCalc), String.valueOf(c));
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
		assertTrue("the saved card closes", card.isFinishing());
	}

	/** Enters a customer through Card customers supplier; returns its GUID. */
	String addCustomer(String name, String address, String phone) throws Exception {
		CardCustomers card = open("Card customers supplier", CardCustomers.class);
		card.nameEdit.setText(name);
		card.latinNameEdit.setText(name);
		card.addressEdit.setText(address);
		card.phoneEdit.setText(phone);
		card.addImage.performClick();
		waitFor(() -> count("Customers", "Name = ? and Address = ?", name, address) == 1);
		card.finish();
		return value("select GUID from Customers where Name = ?", name);
	}

	/** The row view the bill list shows for position. */
	static View row(PosSales sale, int position) {
		ListView list = sale.findViewById(R.id.listDetails);
		return sale.itemAdapter.getView(position, null, list);
	}

	/** Starts the edition's Main as a new process does (static fields outlive a test); returns the screen its start opened, or null. */
	Intent startOpens(Class<? extends MainActivity> edition) throws Exception {
		AppDatabase.closeDatabase();
		acc.db.arbdatabase.AppOptions.startHelp = true;
		acc.db.arbdatabase.AppOptions.indexRunActivity = -1;
		main = Robolectric.buildActivity(edition).setup().get();
		StartMain.settle(main);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void ordersScreenListsAWaitersOpenOrder() throws Exception {
		// The waiter edition takes the order on a table; the orders edition, on the same database, lists it.
		start(com.taldavik.waiter.Main.class);
		addMaterial("Order tea", "6005", "5");
		String table = addTable("O1");
		order(openTable(open("State tables", MapTable.class), table), "Order tea", 1);
		start(com.taldavik.orders.Main.class);
		PosOrder orders = open("Orders screen", PosOrder.class);
		waitFor(() -> orders.ordersAdapter != null && orders.ordersAdapter.count > 0);
		assertEquals(value("select GUID from Pos where TableGUID = ? and StateBill = 0", table), orders.ordersAdapter.rows[0].guid);
		View shown = orders.ordersAdapter.getView(0, null, orders.ordersList);
		assertEquals("O1", ((TextView) shown.findViewById(R.id.textTable)).getText().toString());
	}

	@Test
	public void aSaleQueuedOnTheRoleSystemShowsOnTheDisplayScreen() throws Exception {
		// The POS edition closes the sale; the display edition, on the same database, queues and shows it.
		start(com.taldavik.pos.Main.class);
		closedSale("Queue tea", "6006");
		String number = value("select NumberDay from Pos");
		start(com.taldavik.display.Main.class);
		// The role system lists the closed sale; a tap puts it in the queue.
		RoleSystem role = open("Role system", RoleSystem.class);
		waitFor(() -> role.billAdapter != null && role.billAdapter.count > 0);
		View cell = null;
		for (int p = 0; cell == null; p++) cell = tagged(role.billAdapter.getView(p, null, role.listView), 0);
		cell.performClick();
		waitFor(() -> count("RoleSystem", "State = 0") == 1);
		role.finish();
		RoleSystemScreen display = open("Display screen", RoleSystemScreen.class);
		waitFor(() -> display.rowSlots[0].numberView.getText().toString().equals(number));
		assertEquals(View.VISIBLE, display.rowSlots[0].numberView.getVisibility());
	}

	@Test
	public void theCustomerScreenOpenAtTheLastStartOpensAgain() throws Exception {
		start(com.taldavik.pos.Main.class);
		open("Customer screen", PosDisplay.class);
		Intent started = startOpens(com.taldavik.pos.Main.class);
		assertEquals(PosDisplay.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void theCustomerScreenShowsThePriceChosenForIt() throws Exception {
		start(com.taldavik.pos.Main.class);
		addMaterial("Screen tea", "6007", "5");
		AppDatabase.getDb().execSQL("update Materials set Wholesale = 4 where Name = 'Screen tea'");
		// Settings tools, Subprograms: the screen shows the wholesale price.
		SettingSubprograms page = SettingsJobsTest.openSetting(main, R.string.subprograms, SettingSubprograms.class);
		page.priceSpinner.setIndex(1);
		SettingsJobsTest.saveAndClose(page);
		PosDisplay display = open("Customer screen", PosDisplay.class);
		assertEquals("Screen tea", display.display.nameText.getText().toString());
		assertEquals(app.main.BillingUtils.formatAmount(4, false), display.display.priceText.getText().toString());
		acc.db.arbdatabase.AppOptions.screenPrice = 6;
	}

	@Test
	public void theGraphShowsSalesOfMoreThan400Days() throws Exception {
		start(com.taldavik.pos.Main.class);
		// A closed sale of 5 on each of 401 days from 2024-01-01.
		String pattern = value("select GUID from PosPatterns where TypeMerge = 0");
		java.time.LocalDate day = java.time.LocalDate.of(2024, 1, 1);
		for (int d = 0; d < 401; d++) AppDatabase.getDb().execSQL("insert into Pos (GUID, Date, StateBill, IsRecycleBin, TotalNet, PosPatternsGUID) values ('"
				+ java.util.UUID.randomUUID() + "', '" + day.plusDays(d) + " 00:00:00', 2, 0, 5, '" + pattern + "')");
		GraphReport graph = open("Graph report", GraphReport.class);
		graph.fromDateEdit.updateDate(2024, 0, 1);
		graph.toDateEdit.updateDate(2025, 1, 4);
		graph.posCheckBox.performClick();
		waitFor(() -> graph.posBalanceText.getText().toString().endsWith(": " + app.main.BillingUtils.formatAmount(2005, true)));
	}

	@Test
	public void theHelpShowsAtTheFirstStartOnly() throws Exception {
		Intent started = startOpens(com.taldavik.pos.Main.class);
		assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
		assertTrue("the parts show under the help", main.parts.size() > 0);
		// The hands drawn; a tap anywhere closes the help.
		arb.mhm.arbstandard.ArbGlobal.messageError = "";
		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
		assertEquals("", arb.mhm.arbstandard.ArbGlobal.messageError);
		help.findViewById(arb.mhm.arbstandard.R.id.layoutHelp).performClick();
		assertTrue(help.isFinishing());
		assertEquals(null, startOpens(com.taldavik.pos.Main.class));
	}

	@Test
	public void posSaleByBarcodeSearchAndKeypadIsSavedAndReopens() throws Exception {
		start(com.taldavik.pos.Main.class);
		addMaterial("Pos tea", "6001", "5");
		addMaterial("Pos cake", "6002", "4.5");
		double balanceBefore = main.getBalancePOS();
		double adminBefore = app.main.BillingUtils.buildSalesSummary().total;
		PosSales sale = open("Point of sale", PosSales.class);
		View keypad = sale.findViewById(R.id.layoutPosCalc);
		// A bill without lines is not saved: the screen says why.
		int saved = count("Pos", "1 = 1");
		sale.findViewById(R.id.butSave).performClick();
		idle();
		assertEquals(saved, count("Pos", "1 = 1"));
		assertTrue(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains(sale.getString(R.string.no_material)));
		// The barcode field: the scanner types the code and Enter.
		sale.barcodeEdit.setText("6001");
		sale.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertEquals(1, sale.itemAdapter.itemCount);
		// The search button: the dialog lists the materials, a tap puts one on the bill.
		press(keypad, "Search");
		ListView found = ShadowDialog.getLatestDialog().findViewById(R.id.listMaterial);
		MaterialsAdapter.MaterialRow[] rows = ((MaterialsAdapter) found.getAdapter()).rows;
		int cake = 0;
		while (!rows[cake].name.equals("Pos cake")) cake++;
		found.performItemClick(null, cake, cake);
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
		String last = "select %s from Pos order by Number desc";
		String guid = value(String.format(last, "GUID"));
		assertEquals(net, number(String.format(last, "TotalNet")), 0.001);
		assertEquals(20, number(String.format(last, "PayCash")), 0.001);
		assertEquals(AppDatabase.userGuid, value(String.format(last, "EditorGUID")));
		assertTrue(value(String.format(last, "DateTime")).startsWith(AppDatabase.getDateNow()));
		assertEquals(2, count("PosItems", "ParentGUID = ?", guid));
		// The main screen's POS balance and the balances screen count the sale once.
		TextView balance = main.findViewById(R.id.textBalancePOS);
		String expected = app.main.BillingUtils.formatAmount(balanceBefore + net, false);
		waitFor(() -> balance.getText().toString().endsWith(" " + expected));
		PosAdmin admin = open("Show balances accounts screen", PosAdmin.class);
		TextView title = admin.findViewById(R.id.textTitle);
		waitFor(() -> title.getText().toString().contains(app.main.BillingUtils.formatAmount(adminBefore + net, false)));
		admin.finish();
		// The bills button lists it first; picked, it shows again with its totals.
		press(keypad, "Bills");
		ListView bills = ShadowDialog.getLatestDialog().findViewById(R.id.listArbSearch);
		bills.getAdapter().getView(0, null, bills).findViewById(R.id.layoutRow).performClick();
		idle();
		assertEquals(2, sale.itemAdapter.itemCount);
		assertEquals(net, sale.netEdit.getDouble(), 0.001);
		assertEquals(20, sale.firstCashEdit.getDouble(), 0.001);
		// A saved bill's lines are locked: 7 typed and the quantity tapped leave the line and the total.
		typeKeys(sale, "7");
		row(sale, 0).findViewById(R.id.layoutQtyAdapter).performClick();
		idle();
		assertEquals(net, sale.netEdit.getDouble(), 0.001);
	}

	/** Scans the barcode into the sale (the scanner types it and Enter). */
	static void scan(PosSales sale, String barcode) {
		sale.barcodeEdit.setText(barcode);
		sale.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
	}

	@Test
	public void aRemovedLineAndAPickedCustomerShowInTheSavedBill() throws Exception {
		start(com.taldavik.delivery.Main.class);
		addMaterial("Pos tea", "6001", "5");
		addMaterial("Pos cake", "6002", "4.5");
		String customer = addCustomer("Sami", "", "");
		PosSales sale = open("Point of sale", PosSales.class);
		scan(sale, "6001");
		scan(sale, "6002");
		// The tea's remove button takes it off the totals.
		row(sale, 0).findViewById(R.id.imageRemoveAdapter).performClick();
		idle();
		assertEquals(4.5, sale.netEdit.getDouble(), 0.001);
		// The customer label opens the list; a tap on a row takes it.
		sale.customerText.performClick();
		idle();
		ListView customers = ShadowDialog.getLatestDialog().findViewById(R.id.listArbSearch);
		int sami = 0;
		while (!((TextView) customers.getAdapter().getView(sami, null, customers).findViewById(R.id.textArbName)).getText().toString().equals("Sami")) sami++;
		customers.getAdapter().getView(sami, null, customers).findViewById(R.id.layoutRow).performClick();
		idle();
		assertTrue(sale.customerText.getText().toString().endsWith("Sami"));
		sale.findViewById(R.id.butSave).performClick();
		idle();
		String guid = value("select GUID from Pos where TotalNet = 4.5 and CustomerGUID = ?", customer);
		assertEquals(1, count("PosItems", "ParentGUID = ?", guid));
	}

	/** Types a voucher: the customer's account by its code (leaving the field looks it up), then the amount. */
	static void typeVoucher(acc.app.acclib.AccountsEdit account, acc.db.arbdatabase.ArbDBEditText amountEdit, String amount) {
		account.requestFocus();
		account.setText("1131");
		amountEdit.requestFocus();
		amountEdit.setText(amount);
		idle();
	}

	/** Opens the bond part, types the amount and presses Save. */
	BondsPos saveBond(String part, String amount) throws Exception {
		BondsPos bond = open(part, BondsPos.class);
		typeVoucher(bond.contraAccountEdit, bond.amountEdit, amount);
		bond.findViewById(R.id.butSave).performClick();
		idle();
		return bond;
	}

	@Test
	public void receiptAndPaymentAreSavedAndShowInTheBalance() throws Exception {
		start(com.taldavik.pos.Main.class);
		double before = main.getBalanceBondsPOS();
		int bonds = count("PosBonds", "1 = 1");
		// Without an amount the screen says so and writes nothing.
		saveBond("Receipt", "");
		assertEquals(main.getString(R.string.meg_check_amount), ShadowToast.getTextOfLatestToast());
		saveBond("Receipt", "7");
		BondsPos payment = saveBond("Payment", "2");
		waitFor(() -> count("PosBonds", "1 = 1") == bonds + 2);
		// Leaving the screen (the back key finishes it) shows the bonds on the main screen.
		payment.finish();
		assertEquals(1, count("PosBonds", "Debit = 7 and Credit = 0 and DateTime like ?", AppDatabase.getDateNow() + "%"));
		assertEquals(1, count("PosBonds", "Debit = 0 and Credit = 2"));
		TextView balance = main.findViewById(R.id.textBalancePosBonds);
		waitFor(() -> balance.getText().toString().endsWith(" " + app.main.BillingUtils.formatAmount(before + 5, false)));
	}

	/** Settings tools: a smart input pattern on the cash box; the next start shows its part, opened here. */
	BondsSmart smartReceipt() throws Exception {
		start(com.taldavik.account.Main.class);
		// Settings tools: a smart input pattern on the cash box; the next start shows its part.
		SettingsJobsTest.menu(main, R.string.settings_tools);
		SettingMain setting = SettingsJobsTest.started(main, SettingMain.class);
		SettingsJobsTest.press(setting, setting.getString(R.string.smart_input));
		CardBondsPatterns pattern = SettingsJobsTest.started(main, CardBondsPatterns.class);
		pattern.nameEdit.setText("Smart receipt");
		pattern.latinNameEdit.setText("Smart receipt");
		pattern.defaultAccount.setGUID(BillsJobsTest.CASH);
		pattern.addImage.performClick();
		waitFor(() -> count("BondsPatterns", "Name = ? and Type = 0", "Smart receipt") == 1);
		start(com.taldavik.account.Main.class);
		return open("Smart receipt", BondsSmart.class);
	}

	@Test
	public void aSmartInputVoucherSavesItsPostedEntryAndReopens() throws Exception {
		BondsSmart bond = smartReceipt();
		typeVoucher(bond.accountFaceEdit, bond.amountEdit, "25");
		bond.findViewById(R.id.butSave).performClick();
		waitFor(() -> count("EntryBonds", "GUID = (select EntryGUID from Bonds) and IsPosted = 1") == 1
				&& count("EntryBondsItems", "ParentGUID = (select EntryGUID from Bonds)") == 2);
		String lines = "select sum(%s) from EntryBondsItems where ParentGUID = (select EntryGUID from Bonds) and AccountGUID = ?";
		assertEquals(25, number(String.format(lines, "Debit"), BillsJobsTest.CASH), 0.001);
		assertEquals(25, number(String.format(lines, "Credit"), bond.accountFaceEdit.getGUID()), 0.001);
		bond.findViewById(R.id.imageNew).performClick();
		idle();
		bond.findViewById(R.id.imagePrior).performClick();
		waitFor(() -> bond.amountEdit.getStr().equals("25"));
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

	/** Adds a table of four persons through Card tables; returns its GUID. */
	String addTable(String name) throws Exception {
		CardTables card = open("Card tables", CardTables.class);
		// Without a name the card says so.
		card.addImage.performClick();
		idle();
		assertEquals(card.getString(R.string.meg_check_name), ShadowToast.getTextOfLatestToast());
		card.nameEdit.setText(name);
		card.latinNameEdit.setText(name);
		card.personsEdit.setText("4");
		card.addImage.performClick();
		waitFor(() -> count("Tables", "Name = ? and Persons = 4", name) == 1);
		card.finish();
		return value("select GUID from Tables where Name = ?", name);
	}

	/** Taps the table on the map and builds the order screen it opens. */
	static PosWaiter openTable(MapTable map, String table) throws Exception {
		waitFor(() -> indexOf(map.loader.items, table) >= 0);
		int index = indexOf(map.loader.items, table);
		View cell = null;
		for (int p = 0; cell == null; p++) cell = tagged(map.loader.getView(p, null, map.tableList), index);
		cell.performClick();
		idle();
		Intent started = shadowOf(map).getNextStartedActivity();
		assertNotNull(started);
		PosWaiter waiter = Robolectric.buildActivity(PosWaiter.class, started).setup().get();
		idle();
		return waiter;
	}

	static int indexOf(acc.db.arbdatabase.RowData[] items, String guid) {
		for (int i = 0; items != null && i < items.length; i++)
			if (items[i] != null && guid.equalsIgnoreCase(items[i].guid)) return i;
		return -1;
	}

	/** Taps the general group, then the material times times: each tap writes the order. */
	static void order(PosWaiter waiter, String material, int times) throws Exception {
		waiter.groupsList.performItemClick(null, waiter.groupGuids.indexOf(GROUP), 0);
		waitFor(() -> waiter.materialTexts.stream().anyMatch(t -> t.startsWith(material)));
		int index = 0;
		while (!waiter.materialTexts.get(index).startsWith(material)) index++;
		for (int i = 0; i < times; i++) waiter.materialsList.performItemClick(null, index, 0);
		idle();
	}

	@Test
	public void waiterOrderOnANewTableIsSavedAndTheTableShowsBusy() throws Exception {
		start(com.taldavik.waiter.Main.class);
		addMaterial("Waiter coffee", "6003", "5");
		String customer = addCustomer("Sami", "", "");
		String table = addTable("W1");
		MapTable map = open("State tables", MapTable.class);
		PosWaiter waiter = openTable(map, table);
		int free = map.loader.items[indexOf(map.loader.items, table)].color;
		order(waiter, "Waiter coffee", 2);
		assertEquals(1, count("Pos", "TableGUID = ? and TotalNet = 10", table));
		assertEquals(1, waiter.itemsList.getAdapter().getCount());
		assertTrue(waiter.totalText.getText().toString().endsWith("10"));
		// A customer typed for the open order, and one more coffee, makes it the order's customer.
		waiter.customersEdit.requestFocus();
		waiter.customersEdit.setText("Sami");
		order(waiter, "Waiter coffee", 1);
		waitFor(() -> count("Pos", "TableGUID = ? and CustomerGUID = ?", table, customer) == 1);
		waiter.finish();
		// The map, refreshed, shows the table busy with its order.
		map.findViewById(R.id.imageRefresh).performClick();
		waitFor(() -> map.loader.items[indexOf(map.loader.items, table)].color != free);
		assertEquals(value("select GUID from Pos where TableGUID = ?", table),
				map.loader.items[indexOf(map.loader.items, table)].extra0Guid);
	}

	@Test
	public void deliveryOrderForACustomerWithAnAddressIsShownAndDelivered() throws Exception {
		start(com.taldavik.delivery.Main.class);
		addMaterial("Delivery juice", "6004", "3");
		String customer = addCustomer("Sami", "1 Palm street", "555");

		String table = addTable("D1");
		// The edition's one waiter made the user's delivery driver, who may close orders; the next start logs in as it.
		CardWaiters driver = open("Card waiters", CardWaiters.class);
		driver.findViewById(R.id.imageFirst).performClick();
		// The record's GUID is set before its load fills the fields; the name shows once they are filled.
		waitFor(() -> !driver.currentGuid.startsWith("00000000") && driver.nameEdit.getText().length() > 0);
		driver.usersEdit.setGUID(AppDatabase.userGuid);
		driver.posPatternsEdit.setGUID(SettingsActivity.posPatternsDefault);
		driver.typeSpinner.setSelection(2);
		driver.isCloseCheck.setChecked(true);
		driver.findViewById(R.id.imageModified).performClick();
		waitFor(() -> count("Hosts", "UserBillGUID = ? and IsDelivery = 1", AppDatabase.userGuid) == 1);
		driver.finish();
		start(com.taldavik.delivery.Main.class);
		MapTable map = open("State tables", MapTable.class);
		PosWaiter waiter = openTable(map, table);
		// The customer typed by name; the order type set to delivery.
		waiter.customersEdit.requestFocus();
		waiter.customersEdit.setText("Sami");
		waiter.typeBillSpinner.requestFocus();
		waiter.typeBillSpinner.setSelection(3);
		idle();
		order(waiter, "Delivery juice", 1);
		assertEquals(1, count("Pos", "TypeBill = 3 and CustomerGUID = ? and TableGUID = ?", customer, table));
		waiter.finish();
		map.finish();
		MapDelivery delivery = open("Order delivery", MapDelivery.class);
		waitFor(() -> delivery.billsController != null && delivery.billsController.items != null
				&& java.util.Arrays.stream(delivery.billsController.items).anyMatch(r -> r != null && customer.equalsIgnoreCase(r.extra0Guid)));
		// Tapped, the order shows its customer's details; its button delivers it.
		View cell = null;
		for (int p = 0; cell == null; p++) cell = tagged(delivery.billsController.getView(p, null, delivery.billsList), 0);
		cell.performClick();
		idle();
		android.app.Dialog details = ShadowDialog.getLatestDialog();
		ListView info = details.findViewById(R.id.listDelivery);
		java.util.List<String> shown = new java.util.ArrayList<>();
		for (int i = 0; i < info.getAdapter().getCount(); i++)
			shown.add(((TextView) info.getAdapter().getView(i, null, info).findViewById(R.id.textMessage)).getText().toString());
		assertTrue(shown.toString(), shown.contains("Sami") && shown.contains("1 Palm street") && shown.contains("555"));
		arb.mhm.arbstandard.ArbGlobal.messageError = "";
		details.findViewById(R.id.buttonCloseBill).performClick();
		waitFor(() -> count("Pos", "StateBill = 2 and CustomerGUID = ?", customer) == 1);
		assertEquals("", arb.mhm.arbstandard.ArbGlobal.messageError);
	}

	/** Every view under root with the id that carries a tag. */
	static void tagged(View root, int id, java.util.List<View> found) {
		if (root.getId() == id && root.getTag() != null) found.add(root);
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) tagged(((ViewGroup) root).getChildAt(i), id, found);
	}

	@Test
	public void appointmentIsSavedOnTheDayTapped() throws Exception {
		start(com.taldavik.pos.Main.class);
		Appointments days = open("Appointments", Appointments.class);
		java.util.List<View> adds = new java.util.ArrayList<>();
		tagged(days.getWindow().getDecorView(), R.id.imageAdd, adds);
		View day = adds.get(adds.size() - 1);
		String date = ((String) day.getTag()).substring(0, 10);
		day.performClick();
		idle();
		CardAppointments card = Robolectric.buildActivity(CardAppointments.class, shadowOf(days).getNextStartedActivity()).setup().get();
		idle();
		assertEquals(date, card.calendarEdit.getDate().substring(0, 10));
		int before = count("Appointments", "Date like ?", date + "%");
		card.addImage.performClick();
		waitFor(() -> count("Appointments", "Date like ?", date + "%") == before + 1);
	}

	/** Settings tools, Pos patterns: the POS pattern, on its card, closes a sale when it is printed. */
	static void closeSalesWhenPrinted(MainActivity main) throws Exception {
		SettingsJobsTest.menu(main, R.string.settings_tools);
		SettingMain setting = SettingsJobsTest.started(main, SettingMain.class);
		press(setting.findViewById(R.id.layout_patterns), setting.getString(R.string.pos));
		CardPosPatterns pattern = SettingsJobsTest.started(main, CardPosPatterns.class);
		pattern.findViewById(R.id.imageFirst).performClick();
		waitFor(() -> pattern.nameEdit.getText().length() > 0);
		pattern.closeAfterPrint.performClick();
		pattern.findViewById(R.id.imageModified).performClick();
		waitFor(() -> count("PosPatterns", "IsCloseAfterPrint = 1") == 1);
		pattern.finish();
	}

	/** A sale of a material of 5, scanned and printed on the POS pattern that closes it when printed. */
	PosSales closedSale(String name, String barcode) throws Exception {
		addMaterial(name, barcode, "5");
		closeSalesWhenPrinted(main);
		PosSales sale = open("Point of sale", PosSales.class);
		scan(sale, barcode);
		sale.findViewById(R.id.butPrint).performClick();
		waitFor(() -> count("Pos", "StateBill = 2 and TotalNet = 5") == 1);
		return sale;
	}

	@Test
	public void closedPosSalesAreMergedIntoTheAccounts() throws Exception {
		start(com.taldavik.account.Main.class);
		closedSale("Pos tea", "6001").finish();
		// A printer for the merge's prints, on Card printers.
		CardPrinters printer = open("Card printers", CardPrinters.class);
		printer.nameEdit.setText("P1");
		printer.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> count("Printers", "Name = 'P1'") == 1);
		printer.finish();
		MigrateBilling merge = open("Merger and send billing", MigrateBilling.class);
		merge.printerEdit.setText("P1\n");
		idle();
		// The user's sales are ticked; Migrate all merges them into a sales bill with its entry.
		assertTrue(((android.widget.CheckBox) find(merge.findViewById(R.id.layoutUsers), "Admin")).isChecked());
		arb.mhm.arbstandard.ArbGlobal.messageError = "";
		View migrate = merge.findViewById(R.id.buttonMigrateAll);
		migrate.performClick();
		// The button is enabled again when the merge is done.
		waitFor(() -> migrate.isEnabled() && count("Pos", "IsExport = 1") == 1);
		assertEquals(1, count("Pos", "ExportGUID = (select GUID from Bills)"));
		assertEquals(1, count("BillItems", "ParentGUID = (select GUID from Bills) and Qty = 1 and Price = 5"));
		assertEquals(5, number("select TotalNet from Bills"), 0.001);
		assertEquals(5, number("select sum(Debit) from EntryBondsItems where ParentGUID = (select EntryGUID from Bills) and AccountGUID = ?",
				BillsJobsTest.CASH), 0.001);
		assertEquals(5, number("select sum(Credit) from EntryBondsItems where ParentGUID = (select EntryGUID from Bills)"), 0.001);
		assertEquals("", arb.mhm.arbstandard.ArbGlobal.messageError);
	}

	/** Settings tools, Default: new after print set through its box; after a restart a receipt of 7 is printed. */
	BondsPos printReceiptAfterRestart() throws Exception {
		SettingDefault page = SettingsJobsTest.openSetting(main, R.string.default1, SettingDefault.class);
		page.newAfterPrint.performClick();
		SettingsJobsTest.saveAndClose(page);
		SettingsJobsTest.defaultsOfANewProcess();
		start(com.taldavik.pos.Main.class);
		BondsPos receipt = open("Receipt", BondsPos.class);
		typeVoucher(receipt.contraAccountEdit, receipt.amountEdit, "7");
		int dialogs = ShadowDialog.getShownDialogs().size();
		receipt.findViewById(R.id.butPrint).performClick();
		// Printed, the receipt shows in its preview.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().skip(dialogs).anyMatch(d -> d instanceof acc.db.arbdatabase.TitledDialog));
		return receipt;
	}

	@Test
	public void newAfterPrintLeavesAnEmptyReceipt() throws Exception {
		start(com.taldavik.pos.Main.class);
		// Unticked (it starts ticked), the printed receipt stays on the screen.
		BondsPos printed = printReceiptAfterRestart();
		waitFor(() -> count("PosBonds", "Debit = 7") == 1 && printed.currentGuid.equalsIgnoreCase(value("select GUID from PosBonds")));
		assertEquals(7, printed.amountEdit.getDouble(), 0.001);
		printed.finish();
		// Ticked again, the printed receipt is saved and an empty new one takes its place.
		BondsPos receipt = printReceiptAfterRestart();
		waitFor(() -> count("PosBonds", "Debit = 7") == 2 && receipt.amountEdit.getText().length() == 0);
		assertTrue(receipt.currentGuid.startsWith("00000000"));
	}

	@Test
	public void newAfterPrintLeavesAnEmptySmartVoucher() throws Exception {
		// New after print is ticked by default.
		BondsSmart bond = smartReceipt();
		typeVoucher(bond.accountFaceEdit, bond.amountEdit, "8");
		bond.findViewById(R.id.butPrint).performClick();
		// Printed, the voucher is saved and an empty new one takes its place.
		waitFor(() -> count("Bonds", "1 = 1") == 1 && bond.amountEdit.getText().length() == 0);
		assertTrue(bond.currentGuid.startsWith("00000000"));
	}
}
