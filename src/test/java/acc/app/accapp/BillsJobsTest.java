package acc.app.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbRecordEditor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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

import app.main.MainActivity;

/**
 * The bills and vouchers of the full edition as a user makes them: from its Main, pressing the parts'
 * buttons and the screens' own buttons, on the new database the start makes.
 */
@RunWith(RobolectricTestRunner.class)
public class BillsJobsTest {

	static final String GROUP = "8E63D0A4-638D-4E7F-BBD3-CC8AB6E32ADF";
	static final String SALES = "9F1B7815-95D0-416B-AB6C-F0A2B490DCCC";
	static final String CASH = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C", BANK = "35FEBB40-3C8C-4128-B25F-57DA55DB125A";

	MainActivity main;
	ArbDbSQL db;

	@Before
	public void start() throws Exception {
		main = Robolectric.buildActivity(com.taldavik.account.Main.class).setup().get();
		StartMain.settle(main);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the start opened
		}
		db = AppDatabase.getDb();
	}

	/** ScreensTest.waitFor, telling the last message and the logged errors when it times out. */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		try {
			ScreensTest.waitFor(done);
		} catch (AssertionError e) {
			throw new AssertionError("timed out; message: " + ShadowToast.getTextOfLatestToast() + "; errors: "
					+ arb.mhm.arbstandard.ArbGlobal.messageError);
		}
	}

	static void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(30);
		}
	}

	/** Presses the main screen's button of a part and starts the screen it opened. */
	@SuppressWarnings("unchecked")
	<T extends Activity> T open(String label) throws Exception {
		View button = MainTest.findButton(main.findViewById(R.id.layout_parts_view), label);
		assertNotNull(label, button);
		button.performClick();
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(main).getNextStartedActivity();
			if (started == null) Thread.sleep(20);
		}
		assertNotNull("a screen for " + label, started);
		T screen = (T) Robolectric.buildActivity(Class.forName(started.getComponent().getClassName())
				.asSubclass(Activity.class), started).setup().get();
		idle();
		return screen;
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static void press(Activity screen, int id) throws Exception {
		assertTrue(screen.findViewById(id).performClick());
		idle();
	}

	/** Makes a material on its card (code and name) and returns its GUID. */
	String material(String code, String name) throws Exception {
		CardMaterials card = open("Card materials");
		type(card, R.id.editCode, code);
		type(card, R.id.editName, name);
		card.groupsEdit.setGUID(GROUP);
		press(card, R.id.imageAdd);
		waitFor(() -> db.getCount("Materials", "Name = '" + name + "'") == 1);
		return db.getValueSQL("select GUID from Materials where Name = '" + name + "'", "GUID", "");
	}

	/** Makes a customer on its card and returns its GUID. */
	String customer(String name) throws Exception {
		CardCustomers card = open("Card customers supplier");
		type(card, R.id.editName, name);
		press(card, R.id.imageAdd);
		waitFor(() -> db.getCount("Customers", "Name = '" + name + "'") == 1);
		return db.getValueSQL("select GUID from Customers where Name = '" + name + "'", "GUID", "");
	}

	@Test
	public void salesBillSavesItsLinesTotalsAndEntryAndReopens() throws Exception {
		String tea = material("101", "Tea");
		String cake = material("102", "Cake");
		String sam = customer("Sam");
		Bills bill = open("Sales");
		((CustomersEdit) bill.findViewById(R.id.editCustomers)).setGUID(sam);
		bill.materialsEdit.setGUID(tea);
		type(bill, R.id.editQtyItems, "3");
		type(bill, R.id.editPriceItems, "4");
		press(bill, R.id.buttonAddItems);
		bill.materialsEdit.setGUID(cake);
		type(bill, R.id.editQtyItems, "2");
		type(bill, R.id.editPriceItems, "10");
		press(bill, R.id.buttonAddItems);
		assertEquals(2, bill.itemsAdapter.getCount());
		type(bill, R.id.editDiscount, "2");
		press(bill, R.id.butSave);
		waitFor(() -> db.getCount("Bills", "CustGUID = '" + sam + "'") == 1);
		String guid = db.getValueSQL("select GUID from Bills where CustGUID = '" + sam + "'", "GUID", "");
		String where = " where GUID = '" + guid + "'";
		assertEquals(2, db.getCount("BillItems", "ParentGUID = '" + guid + "'"));
		assertEquals(30.0, db.getDoubleSQL("select TotalNet from Bills" + where, "TotalNet", 0), 0.001);
		assertEquals(1, db.getCount("Bills", "IsPosted = 1 and BillsPatternsGUID = '" + SALES + "'"));
		// Its entry: the customer's account is debited 30, the lines and the discount balance it.
		String entry = db.getValueSQL("select EntryGUID from Bills" + where, "EntryGUID", "");
		assertEquals(1, db.getCount("EntryBonds", "GUID = '" + entry + "'"));
		String lines = " from EntryBondsItems where ParentGUID = '" + entry + "'";
		assertEquals(db.getDoubleSQL("select sum(Debit) as S" + lines, "S", 0), db.getDoubleSQL("select sum(Credit) as S" + lines, "S", -1), 0.001);
		String account = db.getValueSQL("select AccountGUID from Customers where GUID = '" + sam + "'", "AccountGUID", "");
		assertEquals(30.0, db.getDoubleSQL("select sum(Debit - Credit) as S" + lines + " and AccountGUID = '" + account + "'", "S", 0), 0.001);
		// Opened again (new, then prior), the bill shows its header and its lines.
		press(bill, R.id.imageNew);
		press(bill, R.id.imagePrior);
		waitFor(() -> bill.itemsAdapter.getCount() == 2);
		assertEquals(sam, ((CustomersEdit) bill.findViewById(R.id.editCustomers)).getGUID());
		assertEquals(2.0, bill.discountTotalEdit.getDouble(), 0.001);
		assertEquals(30.0, bill.netEdit.getDouble(), 0.001);
	}

	@Test
	public void postedPurchaseRaisesTheStock() throws Exception {
		// Settings tools > Default: the materials' warehouse quantities are kept (closing asks to save).
		SettingMain settingMain = open("Settings tools");
		assertTrue(MainTest.findButton(settingMain.getWindow().getDecorView(), "Default1").performClick());
		SettingDefault setting = (SettingDefault) Robolectric.buildActivity(SettingDefault.class,
				shadowOf(settingMain).getNextStartedActivity()).setup().get();
		setting.findViewById(R.id.checkMatWarehouseAuto).performClick();
		press(setting, R.id.imageMenu);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> setting.isFinishing());
		String rice = material("103", "Rice");
		Bills bill = open("Purchases");
		bill.materialsEdit.setGUID(rice);
		type(bill, R.id.editQtyItems, "5");
		type(bill, R.id.editPriceItems, "2");
		press(bill, R.id.buttonAddItems);
		press(bill, R.id.butSave);
		waitFor(() -> db.getCount("BillItems", "MaterialGUID = '" + rice + "'") == 1);
		assertEquals(5.0, db.getDoubleSQL("select Qty from StoresInventory where MaterialGUID = '" + rice + "'", "Qty", 0), 0.001);
	}

	/** Enters one line of an entry: its account (as the picker sets it), debit or credit, then the add button. */
	static void line(Activity screen, String account, String debit, String credit) throws Exception {
		((AccountsEdit) screen.findViewById(R.id.editAccountsItems)).setGUID(account);
		type(screen, debit.equals("") ? R.id.editCredit : R.id.editDebit, debit + credit);
		press(screen, R.id.buttonAddItems);
	}

	@Test
	public void entryBondSavesReopensAndRefusesAnUnbalancedEntry() throws Exception {
		EntryBonds bond = open("Entry bonds");
		line(bond, CASH, "50", "");
		line(bond, BANK, "", "40");
		press(bond, R.id.butSave);
		assertEquals(bond.getString(R.string.meg_indus_unbalanced), ShadowToast.getTextOfLatestToast());
		line(bond, BANK, "", "10");
		press(bond, R.id.butSave);
		waitFor(() -> db.getCount("EntryBondsItems", "AccountGUID = '" + BANK + "'") == 2);
		String guid = db.getValueSQL("select ParentGUID from EntryBondsItems where AccountGUID = '" + BANK + "'", "ParentGUID", "");
		assertEquals(3, db.getCount("EntryBondsItems", "ParentGUID = '" + guid + "'"));
		assertEquals(50.0, db.getDoubleSQL("select sum(Credit) as S from EntryBondsItems where ParentGUID = '" + guid + "'", "S", 0), 0.001);
		// Opened again from the entry list's first record, it shows its three lines.
		press(bond, R.id.imageNew);
		press(bond, R.id.imagePrior);
		waitFor(() -> bond.detailsAdapter.countActive() == 3);
	}
}
