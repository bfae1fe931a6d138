/*
 * Robolectric tests that drive the full edition through its screens the way a user would. Each
 * test starts the main screen on a new database, opens screens by pressing the main screen's part
 * buttons, types into fields and presses buttons. It then checks the rows those actions wrote,
 * read through db. Helpers build fixtures the same way (material, customer and store cards;
 * settings screens) and read each new GUID back by name. Saves are checked with waitFor, which
 * polls, and idle drains the main looper after every press. The GUID constants are records the new
 * database already holds, used without creating them.
 */
package acc.app.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AppDatabase;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbSQL;

import com.taldavik.delivery.MainTest;
import com.taldavik.delivery.R;
import com.taldavik.delivery.StartMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.main.BillScreen;
import app.main.MainActivity;

/**
 * The bills and vouchers of the full edition as a user makes them: from its Main, pressing the parts'
 * buttons and the screens' own buttons, on the new database the start makes.
 */
@RunWith(RobolectricTestRunner.class)
public class BillsJobsTest {

	/**
	 * This group is set on every material a test makes, because the card saves with it.
	 */
	static final String GROUP = "8E63D0A4-638D-4E7F-BBD3-CC8AB6E32ADF";
	/**
	 * The Sales bill pattern: a sales bill must be saved under it, and salesOnFutures edits it.
	 */
	static final String SALES = "9F1B7815-95D0-416B-AB6C-F0A2B490DCCC";
	/**
	 * The default store: the transfer takes materials out of it, and manual inventory counts in
	 * it.
	 */
	static final String STORE = "9BE6A912-11C9-4789-ADDD-85E7459FCF37";
	/**
	 * Accounts used by the entry and voucher lines. A cash sale and a receipt both debit CASH.
	 */
	static final String CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C", BANK = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";
	/**
	 * The account the receipt pattern is given as its VAT account.
	 */
	static final String VAT = "82C1C6A0-6FDB-4032-B3BE-045E8AE647F4";

	/**
	 * Set again by every start, including a restart inside a test.
	 */
	MainActivity main;
	/**
	 * Read at the end of start, so after a restart it is the database that start opened.
	 */
	ArbDbSQL db;

	/**
	 * Also called inside postedPurchaseRaisesTheStock to restart the edition partway through a
	 * test.
	 */
	@Before
	public void start() throws Exception {
		// Each test starts the edition on its own new database (another test may have left one open),
		// with the warehouse quantities off as a new database has them (another test may have ticked them).
		AppDatabase.closeDatabase();
		acc.db.arbdatabase.AppSettings.sqliteWritable = false;
		main = Robolectric.buildActivity(com.taldavik.account.Main.class).setup().get();
		StartMain.settle(main);
		// Empties the queue of started intents, so a helper that reads the next started activity
		// gets only the one its own press opened.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the start opened
		}
		db = AppDatabase.getDb();
	}

	/** ScreensTest.waitFor, telling the last message and the logged errors when it times out. */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Only the timeout path adds anything. It rethrows with the latest toast, the latest
		// alert's message (null when the latest dialog is not an AlertDialog) and
		// ArbGlobal.messageError.
		try {
			ScreensTest.waitFor(done);
		} catch (AssertionError e) {
			android.app.Dialog dialog = ShadowDialog.getLatestDialog();
			throw new AssertionError("timed out; message: " + ShadowToast.getTextOfLatestToast() + "; dialog: "
					+ (dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog).getMessage() : null) + "; errors: "
					+ arb.mhm.arbstandard.ArbGlobal.messageError);
		}
	}

	static void idle() throws Exception {
		// Idles ten times with 30 ms sleeps, about 300 ms in all, so work posted to the main
		// looper after an earlier round still runs before the helper returns.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	/** Presses the main screen's button of a part and starts the screen it opened. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(String label) throws Exception {
		// pressPart returns the intent the part's button started. The screen is built from that
		// intent, so its extras reach the new activity.
		Intent started = MainTest.pressPart(main, label);
		// The cast to T is unchecked, so a caller expecting the wrong screen type fails with
		// ClassCastException at its own assignment.
		T screen = (T) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		idle();
		return screen;
	}

	/**
	 * Sets the text directly rather than sending key events; the field's text watchers still run.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void press(Activity screen, int id) throws Exception {
		// performClick returns false when the view has no click listener, so a dead button fails
		// here instead of passing silently.
		assertTrue(screen.findViewById(id).performClick());
		idle();
	}

	/** Makes a material on its card (code, name, the general group; assembled when asked) and returns its GUID. */
	String material(String code, String name, boolean assembled) throws Exception {
		CardMaterials card = open("Card materials");
		type(card, R.id.editCode, code);
		type(card, R.id.editName, name);
		card.groupsEdit.setGUID(GROUP);
		// A click toggles the box from its state on a new card, which
		// assemblySavesItsBillsAndReopens checks is unticked.
		if (assembled) card.findViewById(R.id.checkIsAssemble).performClick();
		press(card, R.id.imageAdd);
		// The name is joined into the SQL as it is, so test names must hold no single quote.
		// Exactly one row is expected, so each name must be new.
		waitFor(() -> db.getCount("Materials", "Name = '" + name + "'") == 1);
		return db.getValueSQL("select GUID from Materials where Name = '" + name + "'", "GUID", "");
	}

	/** Enters a line of a bill screen: the material (as its picker sets it), quantity and price, then the add button. */
	public static void item(BillScreen screen, String material, String qty, String price) throws Exception {
		// The GUID is set as the picker would set it, skipping the list; pick covers the list
		// itself.
		screen.materialsEdit.setGUID(material);
		type(screen, R.id.editQtyItems, qty);
		type(screen, R.id.editPriceItems, price);
		// The line joins the bill only through this button; typed values without the press stay in
		// the fields.
		press(screen, R.id.buttonAddItems);
	}

	/** Makes a customer on its card and returns its GUID. */
	String customer(String name) throws Exception {
		// The part label and the table must match, because the GUID is read back from that table.
		return named("Card customers supplier", "Customers", name);
	}

	/** Makes a store on its card and returns its GUID. */
	String store(String name) throws Exception {
		return named("Card stores", "Stores", name);
	}

	/** Makes a record of that name on the card the part opens and returns its GUID from table. */
	String named(String part, String table, String name) throws Exception {
		Activity card = open(part);
		type(card, R.id.editName, name);
		press(card, R.id.imageAdd);
		waitFor(() -> db.getCount(table, "Name = '" + name + "'") == 1);
		return db.getValueSQL("select GUID from " + table + " where Name = '" + name + "'", "GUID", "");
	}

	/** Taps a pick field's search icon, types into its list's search box and taps the row of that name. */
	static void pick(acc.db.arbdatabase.DbSearchField field, String search, String name) throws Exception {
		// Both events share one time, so they make a single tap at y = 1. x is the search icon's
		// edge: 0 in a right-to-left layout, otherwise width − 1, the last pixel inside the view.
		long time = android.os.SystemClock.uptimeMillis();
		float x = field.isRtl ? 0 : field.getWidth() - 1;
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, 1, 0));
		field.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_UP, x, 1, 0));
		idle();
		// searchDialog is set only when the tap opened the list.
		assertNotNull("the field opened no list", field.searchDialog);
		((TextView) field.searchDialog.findViewById(R.id.editArbSearch)).setText(search);
		// The idle lets the list filter on the typed text before its rows are read.
		idle();
		android.widget.ListView list = field.searchDialog.findViewById(R.id.listArbSearch);
		// Rows are built from the adapter instead of read from the screen, so rows outside the
		// view are found too. The first row whose name matches exactly is clicked.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.textArbName)).getText().toString().equals(name)) {
				row.findViewById(R.id.layoutRow).performClick();
				idle();
				return;
			}
		}
		// The logged errors are included, because a list that failed to load shows up only there.
		throw new AssertionError(name + " is not in the list of " + search + "; errors: " + arb.mhm.arbstandard.ArbGlobal.messageError);
	}

	@Test
	public void aBillLinePicksItsMaterialFromTheListByNameAndByCode() throws Exception {
		// Two materials so a pick must choose between them. The search "green" finds "Green tea"
		// by part of its name, in lower case.
		String green = material("107", "Green tea", false);
		String black = material("108", "Black tea", false);
		Bills bill = open("Sales");
		pick(bill.materialsEdit, "green", "Green tea");
		assertEquals(green, bill.materialsEdit.getGUID());
		// The code is read from the row, as the card stored it, instead of typing 108, so the
		// search by code uses the stored form.
		pick(bill.materialsEdit, db.getValueSQL("select Code from Materials where GUID = '" + black + "'", "Code", ""), "Black tea");
		assertEquals(black, bill.materialsEdit.getGUID());
	}

	@Test
	public void theTransferTargetAndTheCountedStoreArePickedFromTheStoreList() throws Exception {
		String back = store("Back store");
		TransferOperation transfer = open("Transfer between stores");
		// The target store is picked from the store list by part of its name.
		pick(transfer.storesInEdit, "back", "Back store");
		assertEquals(back, transfer.storesInEdit.getGUID());
		// Manual inventory: the store taken from its list opens the counting (the barcode field).
		ManualInventory count = open("Manual inventory");
		pick(count.storesEdit, "back", "Back store");
		assertTrue(count.barcodeEdit.isEnabled());
	}

	@Test
	public void ratesOfASecondCurrencyAreSavedListedAndReopened() throws Exception {
		CardCurrency card = open("Card currencies");
		type(card, R.id.editCode, "EUR");
		type(card, R.id.editName, "Euro");
		type(card, R.id.editPartName, "Cent");
		// The currency's value on its card; the bulletin's rate of 1.25 is entered separately
		// below.
		type(card, R.id.editCurrencyVal, "1.1");
		press(card, R.id.imageAdd);
		waitFor(() -> db.getCount("Currency", "Name = 'Euro'") == 1);
		String euro = db.getValueSQL("select GUID from Currency where Name = 'Euro'", "GUID", "");
		ExchangeCurrencies bulletin = open("Exchange rates bulletin");
		// The first save has no rate typed, so it is refused with the check-amount toast.
		press(bulletin, R.id.butSave);
		assertEquals(bulletin.getString(R.string.meg_check_amount), ShadowToast.getTextOfLatestToast());
		type(bulletin, R.id.editTie, "1.25");
		press(bulletin, R.id.butSave);
		// Exactly one row of this currency at this rate, so the refused first save wrote none.
		waitFor(() -> db.getCount("CurrencyBulletin", "CurrencyVal = 1.25 and CurrencyGUID = '" + euro + "'") == 1);
		// Opened again, the list shows the day's rate; a tap on its row puts the currency and rate back.
		bulletin.finish();
		ExchangeCurrencies again = open("Exchange rates bulletin");
		// ratesAdapter is filled after the screen opens, so the test waits for the adapter and its
		// single row.
		waitFor(() -> again.ratesAdapter != null && again.ratesAdapter.getCount() == 1);
		idle();
		View row = again.listView.getAdapter().getView(0, null, again.listView);
		// The rate is compared in the form formatAmount prints, not as the typed 1.25.
		assertEquals(app.main.BillingUtils.formatAmount(1.25, false), ((TextView) row.findViewById(R.id.textTie)).getText().toString());
		again.listView.performItemClick(row, 0, 0);
		idle();
		// Tapping the row brings back both the currency and its rate.
		assertEquals(euro, again.currencySpinner.getGUID());
		assertEquals(1.25, again.totalEdit.getDouble(), 0.001);
	}

	@Test
	public void salesBillSavesItsLinesTotalsAndEntryAndReopens() throws Exception {
		String tea = material("101", "Tea", false);
		String cake = material("102", "Cake", false);
		String sam = customer("Sam");
		Bills bill = open("Sales");
		((CustomersEdit) bill.findViewById(R.id.editCustomers)).setGUID(sam);
		// An empty line is not added: the screen asks for the material.
		press(bill, R.id.buttonAddItems);
		// An empty line is refused by its toast text, before any line is added.
		assertEquals(bill.getString(R.string.meg_check_material), ShadowToast.getTextOfLatestToast());
		item(bill, tea, "3", "4");
		item(bill, cake, "2", "10");
		// Both lines are in the screen's adapter before the save.
		assertEquals(2, bill.itemsAdapter.getCount());
		type(bill, R.id.editDiscount, "2");
		press(bill, R.id.butSave);
		// The bill is found by its customer, and Sam is new in this test.
		waitFor(() -> db.getCount("Bills", "CustGUID = '" + sam + "'") == 1);
		String guid = db.getValueSQL("select GUID from Bills where CustGUID = '" + sam + "'", "GUID", "");
		String where = " where GUID = '" + guid + "'";
		assertEquals(2, db.getCount("BillItems", "ParentGUID = '" + guid + "'"));
		// 3 × 4 + 2 × 10 = 32, less the discount of 2, gives a net of 30.
		assertEquals(30.0, db.getDoubleSQL("select TotalNet from Bills" + where, "TotalNet", 0), 0.001);
		// The bill is saved as posted, under the Sales pattern.
		assertEquals(1, db.getCount("Bills", "IsPosted = 1 and BillsPatternsGUID = '" + SALES + "'"));
		// Its entry: the pattern pays cash (its default pay type), so the cash account is debited 30, the lines and the discount balance it.
		String entry = db.getValueSQL("select EntryGUID from Bills" + where, "EntryGUID", "");
		assertEquals(1, db.getCount("EntryBonds", "GUID = '" + entry + "'"));
		String lines = " from EntryBondsItems where ParentGUID = '" + entry + "'";
		// Debits equal credits over the entry's lines. The different fallbacks, 0 and −1, keep an
		// empty or failed read from passing.
		assertEquals(db.getDoubleSQL("select sum(Debit) as S" + lines, "S", 0), db.getDoubleSQL("select sum(Credit) as S" + lines, "S", -1), 0.001);
		// The cash account's net debit equals the bill's net of 30.
		assertEquals(30.0, db.getDoubleSQL("select sum(Debit - Credit) as S" + lines + " and AccountGUID = '" + CASH + "'", "S", 0), 0.001);
		// Opened again (new, then prior), the bill shows its header and its lines.
		press(bill, R.id.imageNew);
		press(bill, R.id.imagePrior);
		waitFor(() -> bill.itemsAdapter.getCount() == 2);
		assertEquals(sam, ((CustomersEdit) bill.findViewById(R.id.editCustomers)).getGUID());
		// The reopened header keeps the discount of 2 and the net of 30 computed above.
		assertEquals(2.0, bill.discountTotalEdit.getDouble(), 0.001);
		assertEquals(30.0, bill.netEdit.getDouble(), 0.001);
		// The toolbar's Last reopens it too.
		press(bill, R.id.imageNew);
		// Last, also pressed from a new record, reaches the same single bill.
		press(bill, R.id.imageLast);
		waitFor(() -> bill.itemsAdapter.getCount() == 2);
		assertEquals(sam, ((CustomersEdit) bill.findViewById(R.id.editCustomers)).getGUID());
		// Deleted, it goes to the recycle bin with its entry.
		press(bill, R.id.imageDelete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The wait is on the entry, because it moves to the recycle bin together with the bill.
		waitFor(() -> db.getCount("EntryBonds", "IsRecycleBin = 1 and GUID = '" + entry + "'") == 1);
		// Deleting marks IsRecycleBin; the bill's row stays.
		assertEquals(1, db.getCount("Bills", "IsRecycleBin = 1"));
	}

	/** Settings tools > Bills: on its card the Sales pattern (the first) is set to sell on futures and saved. */
	void salesOnFutures() throws Exception {
		SettingMain settingMain = open("Settings tools");
		SettingsJobsTest.press(settingMain, settingMain.getString(R.string.bills));
		CardBillsPatterns pattern = SettingsJobsTest.started(main, CardBillsPatterns.class);
		// Waits until the first pattern's name is loaded before changing it.
		press(pattern, R.id.imageFirst);
		waitFor(() -> pattern.nameEdit.getText().length() > 0);
		// Index 1 of the pay-type spinner is saved as DefPayType = 1, which the wait below checks.
		pattern.payType.setSelection(1);
		// The modify button saves changes to the pattern already loaded.
		press(pattern, R.id.imageModified);
		waitFor(() -> db.getCount("BillsPatterns", "DefPayType = 1 and GUID = '" + SALES + "'") == 1);
		pattern.finish();
	}

	/** Opens a settings screen from Settings tools by its button. */
	@SuppressWarnings("unchecked")
	<T extends SettingsActivity> T setting(String label) throws Exception {
		SettingMain settingMain = open("Settings tools");
		// findButton looks for the label in the whole settings window; a missing button fails
		// inside it or through the click.
		assertTrue(MainTest.findButton(settingMain.getWindow().getDecorView(), label).performClick());
		// The started intent is read from the settings screen's shadow, not main's, because the
		// press happened there.
		Intent started = shadowOf(settingMain).getNextStartedActivity();
		return (T) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(SettingsActivity.class), started).setup().get();
	}

	/** Closes a settings screen by its menu image and answers its question to save with OK. */
	static void save(SettingsActivity setting) throws Exception {
		// Closing by the menu image asks whether to save. OK saves and closes, so waiting for
		// isFinishing waits for the save.
		press(setting, R.id.imageMenu);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> setting.isFinishing());
	}

	@Test
	public void aVoucherOutsideTheFiscalYearIsRefused() throws Exception {
		// Settings tools > Constants: the fiscal year is 2000 (kept as the options beginningDate and closingDate).
		SettingConstants constants = setting("Constants");
		constants.beginningDate.setDate("2000-01-01");
		constants.closingDate.setDate("2000-12-31");
		save(constants);
		// The closing date is stored under this key in the Name column, in the form it was set.
		assertEquals("2000-12-31", db.getValueSQL("select Name from Options where KeyName = 'closingDate'", "Name", ""));
		EntryBonds bond = open("Entry bonds");
		// A balanced entry of 5 and 5, so only the date can cause the refusal.
		line(bond, CASH, "5", "");
		line(bond, BANK, "", "5");
		press(bond, R.id.butSave);
		// The alert's message is matched on its start, so anything appended after the fixed text
		// does not matter.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && shadowOf((AlertDialog) ShadowDialog.getLatestDialog())
				.getMessage().toString().startsWith(bond.getString(R.string.mes_date_outside_fiscal_year_period)));
		// The refused save left no entry at all.
		assertEquals(0, db.getCount("EntryBonds"));
	}

	@Test
	public void postedPurchaseRaisesTheStock() throws Exception {
		warehouseAuto();
		// Kept after a restart: the setting is read back when the edition starts again.
		acc.db.arbdatabase.AppSettings.sqliteWritable = false;
		// The restart closes the database and reassigns main and db. The warehouse setting must
		// come back from storage for the stock checks below to hold.
		start();
		String rice = material("103", "Rice", false);
		Bills bill = open("Purchases");
		item(bill, rice, "5", "2");
		press(bill, R.id.butSave);
		waitFor(() -> db.getCount("BillItems", "MaterialGUID = '" + rice + "'") == 1);
		// A purchase of 5 into an empty store leaves 5.
		assertEquals(5.0, db.getDoubleSQL("select Qty from StoresInventory where MaterialGUID = '" + rice + "'", "Qty", 0), 0.001);
		// Inventory settlement: a first tap selects the row, a second opens its dialog; 2 counted of 5 leaves 3 out.
		ListMaterials list = open("Inventory settlement");
		android.app.Dialog dialog = count(list, "2");
		assertEquals(1, ((android.widget.Spinner) dialog.findViewById(R.id.spinnerUnity)).getAdapter().getCount());
		// The settlement writes a line of 3: 5 held less 2 counted.
		waitFor(() -> db.getCount("BillItems", "MaterialGUID = '" + rice + "' and Qty = 3") == 1);
		// Its store-out bill is posted, with its entry, and the store holds the 2 counted.
		String stock = "select Qty from StoresInventory where MaterialGUID = '" + rice + "'";
		// The settlement bill is found through its line of 3; the purchase's only line is 5, so
		// the purchase never matches.
		String settlement = " from Bills where GUID = (select ParentGUID from BillItems where MaterialGUID = '" + rice + "' and Qty = 3)";
		waitFor(() -> db.getDoubleSQL(stock, "Qty", 0) == 2);
		assertEquals(1, db.getCount("Bills", "IsPosted = 1 and GUID = (select GUID" + settlement + ")"));
		assertEquals(1, db.getCount("EntryBonds", "GUID = (select EntryGUID" + settlement + ")"));
		// Counted again on the screen, 1 of 2: the line joins the same bill, whose rewrite takes the first line's 3 back first.
		count(list, "1");
		waitFor(() -> db.getCount("BillItems", "ParentGUID = (select GUID" + settlement + ")") == 2);
		// The store holds 5 − 3 − 1 = 1: the purchase's 5, less the first line's 3 and the new
		// line's 1 (2 held, 1 counted).
		waitFor(() -> db.getDoubleSQL(stock, "Qty", 0) == 1);
		// The purchase, reopened and deleted (to the recycle bin), takes its 5 back out of the store.
		double before = db.getDoubleSQL(stock, "Qty", 0);
		press(bill, R.id.imageNew);
		press(bill, R.id.imagePrior);
		waitFor(() -> bill.itemsAdapter.getCount() == 1);
		press(bill, R.id.imageDelete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> db.getCount("Bills", "IsRecycleBin = 1") == 1);
		// 1 − 5 = −4 here: deleting the purchase takes its whole 5 out again.
		assertEquals(before - 5, db.getDoubleSQL(stock, "Qty", 0), 0.001);
		// Recovered from the Deleted bills report (its row's links, recover and OK): the 5 come back.
		SalesBillReport deleted = open("Deleted bills report");
		press(deleted, R.id.buttonOK);
		// The report's OK starts the preview, which next builds. Row 0 is the only deleted bill.
		ReportPreview preview = (ReportPreview) ReportsJobsTest.next(deleted);
		waitFor(() -> preview.adapter != null);
		idle();
		// The row's recycle-bin link asks to recover; the OK that follows confirms it.
		ReportsJobsTest.openFromRow(preview, 0, R.id.butRecycleBinBill);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> db.getCount("Bills", "IsRecycleBin = 1") == 0);
		// Recovering puts the purchase's 5 back, so the stock returns to the value read before the
		// delete.
		assertEquals(before, db.getDoubleSQL(stock, "Qty", 0), 0.001);
	}

	/** Inventory settlement: a first tap selects the material's row, a second opens its dialog, where the count is entered. */
	static android.app.Dialog count(ListMaterials list, String counted) throws Exception {
		// Two clicks on row 0, with a null view: the first selects the row, the second opens its
		// dialog. Each click needs the idle.
		for (int i = 0; i < 2; i++) {
			list.listView.performItemClick(null, 0, 0);
			idle();
		}
		// The dialog the second click opened is taken as the latest dialog.
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.editBalance)).setText(counted);
		dialog.findViewById(R.id.buttonOK).performClick();
		// Returned so the caller can look at the dialog's fields after the OK.
		return dialog;
	}

	/** Enters one line of an entry: its account (as the picker sets it), debit or credit, then the add button. */
	public static void line(Activity screen, String account, String debit, String credit) throws Exception {
		((AccountsEdit) screen.findViewById(R.id.editAccountsItems)).setGUID(account);
		// Whichever of debit or credit is empty chooses the other field. One of them must be
		// empty; the concatenation then types only the other.
		type(screen, debit.equals("") ? R.id.editCredit : R.id.editDebit, debit + credit);
		press(screen, R.id.buttonAddItems);
	}

	@Test
	public void entryBondSavesReopensAndRefusesAnUnbalancedEntry() throws Exception {
		EntryBonds bond = open("Entry bonds");
		// 50 debit against 40 credit leaves 10 unmatched, so the first save is refused with the
		// unbalanced toast.
		line(bond, CASH, "50", "");
		line(bond, BANK, "", "40");
		press(bond, R.id.butSave);
		assertEquals(bond.getString(R.string.meg_indus_unbalanced), ShadowToast.getTextOfLatestToast());
		// A second bank credit of 10 balances it: 40 + 10 = 50.
		line(bond, BANK, "", "10");
		press(bond, R.id.butSave);
		waitFor(() -> db.getCount("EntryBondsItems", "AccountGUID = '" + BANK + "'") == 2);
		// The bank lines' ParentGUID is the entry's GUID.
		String guid = db.getValueSQL("select ParentGUID from EntryBondsItems where AccountGUID = '" + BANK + "'", "ParentGUID", "");
		assertEquals(3, db.getCount("EntryBondsItems", "ParentGUID = '" + guid + "'"));
		assertEquals(50.0, db.getDoubleSQL("select sum(Credit) as S from EntryBondsItems where ParentGUID = '" + guid + "'", "S", 0), 0.001);
		// Opened again from the entry list's first record, it shows its three lines.
		press(bond, R.id.imageNew);
		press(bond, R.id.imagePrior);
		// countActive, not the adapter count, is what reaches the three saved lines.
		waitFor(() -> bond.detailsAdapter.countActive() == 3);
		View row = bond.detailsAdapter.getView(0, null, (android.view.ViewGroup) bond.findViewById(R.id.listDetails));
		// The first row shows both the debit and the credit layout.
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutDebit).getVisibility());
		assertEquals(View.VISIBLE, row.findViewById(R.id.layoutCredit).getVisibility());
		// Deleted with the toolbar's button (and OK), the entry goes to the recycle bin.
		press(bond, R.id.imageDelete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> db.getCount("EntryBonds", "IsRecycleBin = 1 and GUID = '" + guid + "'") == 1);
	}

	@Test
	public void receiptVoucherSavesAndReopens() throws Exception {
		Bonds receipt = open("Receipt voucher");
		// Only the bank line is entered; the voucher adds the other side from its pattern.
		line(receipt, BANK, "", "25");
		press(receipt, R.id.butSave);
		waitFor(() -> db.getCount("Bonds") == 1);
		String entry = db.getValueSQL("select EntryGUID from Bonds", "EntryGUID", "");
		String lines = " from EntryBondsItems where ParentGUID = '" + entry + "'";
		// Its entry: the pattern's cash account takes the 25 the bank line gives.
		assertEquals(1, db.getCount("EntryBonds", "GUID = '" + entry + "' and IsPosted = 1"));
		assertEquals(25.0, db.getDoubleSQL("select sum(Debit) as S" + lines + " and AccountGUID = '" + CASH + "'", "S", 0), 0.001);
		assertEquals(25.0, db.getDoubleSQL("select sum(Credit) as S" + lines + " and AccountGUID = '" + BANK + "'", "S", 0), 0.001);
		press(receipt, R.id.imageNew);
		press(receipt, R.id.imagePrior);
		waitFor(() -> receipt.detailsAdapter.countActive() == 1);
		// Reopened, the header account is CASH, the side the pattern supplied.
		assertEquals(CASH, receipt.accountEdit.getGUID());
		// Deleted with the toolbar's button (and OK), it is listed by the Recycle bin report.
		press(receipt, R.id.imageDelete);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> db.getCount("Bonds", "IsRecycleBin = 1") == 1);
		DeletedBondReport report = open("Recycle bin");
		press(report, R.id.buttonOK);
		ReportPreview preview = (ReportPreview) ReportsJobsTest.next(report);
		waitFor(() -> preview.adapter != null);
		// Row 0 of the recycle-bin preview is the deleted voucher, and its credit is the 25.
		assertEquals(25.0, ReportsJobsTest.amount(preview, "Credit", 0), 0.001);
	}

	@Test
	public void receiptVoucherWithVatIsListedByTheBondTaxReport() throws Exception {
		// Settings tools > Bonds: the receipt pattern takes the VAT account and shows the VAT value field.
		SettingMain settingMain = open("Settings tools");
		SettingsJobsTest.press(settingMain, settingMain.getString(R.string.bonds));
		CardBondsPatterns pattern = SettingsJobsTest.started(settingMain, CardBondsPatterns.class);
		press(pattern, R.id.imageFirst);
		// Steps with Next, at most four times, from the first pattern to the one whose Latin name
		// is Receipt voucher.
		for (int i = 0; i < 4 && !pattern.latinNameEdit.getText().toString().equals("Receipt voucher"); i++) press(pattern, R.id.imageNext);
		pattern.defaultVatAccount.setGUID(VAT);
		// The click toggles the VAT value field on for this pattern.
		pattern.fieldVatValue.performClick();
		press(pattern, R.id.imageModified);
		waitFor(() -> db.getCount("BondsPatterns", "DefVatAccGUID = '" + VAT + "' and IsFieldVATValue = 1") == 1);
		// A receipt of 100 from the bank with 15 VAT: the VAT line goes on the VAT account, linked to its line.
		Bonds receipt = open("Receipt voucher");
		// The VAT value is typed before the line is added.
		type(receipt, R.id.editVatValue, "15");
		line(receipt, BANK, "", "100");
		press(receipt, R.id.butSave);
		waitFor(() -> db.getCount("EntryBondsItems", "AccountGUID = '" + VAT + "' and Credit = 15 and ParentVatGUID <> '00000000-0000-0000-0000-000000000000'") == 1);
		TaxBondReport tax = open("Bond tax report");
		press(tax, R.id.buttonOK);
		ReportPreview preview = (ReportPreview) ReportsJobsTest.next(tax);
		waitFor(() -> preview.adapter != null);
		// Only the size of the total VAT is checked, not its sign.
		assertEquals(15.0, Math.abs(ReportsJobsTest.amount(preview, "TotalVAT", 0)), 0.001);
	}

	@Test
	public void transferSavesItsTwoBillsAndReopens() throws Exception {
		warehouseAuto();
		String sugar = material("104", "Sugar", false);
		String flour = material("106", "Flour", false);
		String back = store("Back store");
		TransferOperation transfer = open("Transfer between stores");
		// The target store, set through setGUID; the source is the pattern's store.
		transfer.storesInEdit.setGUID(back);
		item(transfer, sugar, "4", "3");
		item(transfer, flour, "6", "1");
		press(transfer, R.id.butSave);
		waitFor(() -> db.getCount("TransferOperation") == 1);
		// The incoming bill is the one whose lines carry the target store.
		String in = db.getValueSQL("select BillInGUID from TransferOperation", "BillInGUID", "");
		assertEquals(1, db.getCount("BillItems", "ParentGUID = '" + in + "' and StoreGUID = '" + back + "' and Qty = 4"));
		// Both materials leave the pattern's store and come into the back store.
		for (String[] moved : new String[][] {{sugar, "4"}, {flour, "6"}}) {
			String stock = "select Qty from StoresInventory where MaterialGUID = '" + moved[0] + "' and StoreGUID = '";
			// The pattern's store starts empty on a new database, so it goes to −4 and −6 while
			// the back store gets +4 and +6.
			assertEquals(-Double.parseDouble(moved[1]), db.getDoubleSQL(stock + STORE + "'", "Qty", 0), 0.001);
			assertEquals(Double.parseDouble(moved[1]), db.getDoubleSQL(stock + back + "'", "Qty", 0), 0.001);
		}
		press(transfer, R.id.imageNew);
		press(transfer, R.id.imagePrior);
		waitFor(() -> transfer.itemsAdapter.getCount() == 2);
		// Reopened, the transfer keeps its target store.
		assertEquals(back, transfer.storesInEdit.getGUID());
	}

	@Test
	public void assemblySavesItsBillsAndReopens() throws Exception {
		warehouseAuto();
		String ribbon = material("107", "Ribbon", false);
		String box = material("105", "Gift box", true);
		// On the box's card (its last), the assembled tab's add: 3 ribbons make a box.
		CardMaterials card = open("Card materials");
		// Last reaches the box, the material made most recently.
		press(card, R.id.imageLast);
		waitFor(() -> card.currentGuid.equals(box));
		// Opens the dialog that adds a part to the loaded material's assembly.
		press(card, R.id.imageAddAdapter);
		android.app.Dialog part = ShadowDialog.getLatestDialog();
		((acc.app.acclib.MaterialsEdit) part.findViewById(R.id.editMaterials)).setGUID(ribbon);
		((TextView) part.findViewById(R.id.editQty)).setText("3");
		part.findViewById(R.id.buttonOK).performClick();
		waitFor(() -> db.getCount("AssembleMaterial", "ParentGUID = '" + box + "' and MaterialGUID = '" + ribbon + "'") == 1);
		// New on the same card: the next material is not assembled.
		press(card, R.id.imageNew);
		type(card, R.id.editCode, "108");
		type(card, R.id.editName, "Tape");
		card.groupsEdit.setGUID(GROUP);
		press(card, R.id.imageAdd);
		waitFor(() -> db.getCount("Materials", "Name = 'Tape'") == 1);
		// A new record on the same card starts unticked; the earlier box does not carry over.
		assertEquals(0, db.getCount("Materials", "Name = 'Tape' and IsAssemble = 1"));
		AssembleOperation assembly = open("Assembly");
		assembly.materialsEdit.setGUID(box);
		// The material's unit list is read at the pattern's price level (none: price 0).
		assertEquals(1, assembly.unitsAdapter.count);
		// 2 boxes at a price of 7.
		item(assembly, box, "2", "7");
		press(assembly, R.id.butSave);
		waitFor(() -> db.getCount("AssembleOperation") == 1);
		String in = db.getValueSQL("select BillInGUID from AssembleOperation", "BillInGUID", "");
		assertEquals(1, db.getCount("BillItems", "ParentGUID = '" + in + "' and MaterialGUID = '" + box + "' and Qty = 2"));
		// The 2 boxes come into the store and their 6 ribbons go out of it.
		String stock = "select Qty from StoresInventory where MaterialGUID = '";
		assertEquals(2.0, db.getDoubleSQL(stock + box + "'", "Qty", 0), 0.001);
		// 2 boxes × 3 ribbons = 6 ribbons out.
		assertEquals(-6.0, db.getDoubleSQL(stock + ribbon + "'", "Qty", 0), 0.001);
		press(assembly, R.id.imageNew);
		press(assembly, R.id.imagePrior);
		waitFor(() -> assembly.itemsAdapter.getCount() == 1);
		// Reopened, given one more box and saved, its two bills keep their numbers.
		String numbers = "select sum(Number) as N from Bills where GUID in (select BillInGUID from AssembleOperation) or GUID in (select BillOutGUID from AssembleOperation)";
		// The sum of both bills' numbers. If it is unchanged after the second save, neither bill
		// was renumbered.
		double before = db.getDoubleSQL(numbers, "N", 0);
		item(assembly, box, "1", "7");
		press(assembly, R.id.butSave);
		// The second save of the loaded operation ends with the update toast.
		waitFor(() -> assembly.getString(R.string.meg_update_successfully).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(before, db.getDoubleSQL(numbers, "N", 0), 0.001);
		assertEquals(3.0, db.getDoubleSQL(stock + box + "'", "Qty", 0), 0.001);
		// 3 boxes now, so 3 × 3 = 9 ribbons out.
		assertEquals(-9.0, db.getDoubleSQL(stock + ribbon + "'", "Qty", 0), 0.001);
		// Settings tools > Disassembly: a new name saved goes to its own two bill patterns.
		SettingMain settingMain = open("Settings tools");
		SettingsJobsTest.press(settingMain, settingMain.getString(R.string.disassembly));
		CardAssemblePatterns pattern = SettingsJobsTest.started(settingMain, CardAssemblePatterns.class);
		pattern.nameEdit.setText("Unpack");
		// New, pressed with a name typed, makes the pattern and its two bill patterns, whose names
		// end in Unpack.
		press(pattern, R.id.imageNew);
		String disassembly = "GUID in (select PatternsInGUID from AssemblePatterns where Type = 2"
				+ " union select PatternsOutGUID from AssemblePatterns where Type = 2) and Name like '%Unpack'";
		assertEquals(2, db.getCount("BillsPatterns", disassembly));
		// Also 2 in all, so no other bill pattern carries that name.
		assertEquals(2, db.getCount("BillsPatterns", "Name like '%Unpack'"));
	}

	@Test
	public void manualInventoryCountsAScannedMaterial() throws Exception {
		String salt = material("106", "Salt", false);
		ManualInventory count = open("Manual inventory");
		// Counting needs a store first; it enables the barcode field.
		count.storesEdit.setGUID(STORE);
		// Cleared so that the final check sees only errors logged by this count.
		arb.mhm.arbstandard.ArbGlobal.messageError = "";
		// The material's code as its card stored it, typed (or scanned) and entered.
		type(count, R.id.editBarcode, db.getValueSQL("select Code from Materials where GUID = '" + salt + "'", "Code", ""));
		// Enter on the barcode field records the material; one scan counts a quantity of 1.
		count.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> db.getCount("InventoryStore", "MaterialGUID = '" + salt + "' and StoreGUID = '" + STORE + "' and Qty = 1") == 1);
		// The screen's list shows the counted line of the store, read with no error.
		waitFor(() -> count.treeList.getAdapter() != null && count.treeList.getAdapter().getCount() == 1);
		assertEquals("", arb.mhm.arbstandard.ArbGlobal.messageError);
	}

	@Test
	public void balanceReconciliationOpensFromTheAccountCard() throws Exception {
		// The part has no button on the main screen; it opens from the account card.
		assertEquals(null, MainTest.findButton(main.findViewById(R.id.layout_parts_view), "Balance reconciliation"));
		CardAccounts card = open("Card accounts");
		// Prior from a new card loads an existing account.
		press(card, R.id.imagePrior);
		waitFor(() -> !card.currentGuid.equals("00000000-0000-0000-0000-000000000000"));
		press(card, R.id.buttontReconciliation);
		Intent started = shadowOf(card).getNextStartedActivity();
		// The account the card shows is passed in the AccountGUID extra.
		assertEquals(card.currentGuid, started.getStringExtra("AccountGUID"));
		ReconciliationBalance screen = Robolectric.buildActivity(ReconciliationBalance.class, started).setup().get();
		// The screen stays open with that account.
		assertTrue(!screen.isFinishing());
	}

	/** Settings tools > Default: the materials' warehouse quantities are kept (closing asks to save). */
	void warehouseAuto() throws Exception {
		SettingDefault setting = setting("Default1");
		// The click toggles the box from its state on a new database, where start has it off, so
		// this turns it on.
		setting.findViewById(R.id.checkMatWarehouseAuto).performClick();
		save(setting);
	}
}
