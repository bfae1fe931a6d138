package acc.app.accapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import app.main.MainActivity;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.MainTest;
import com.taldavik.delivery.R;
import com.taldavik.delivery.StartMain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The jobs of the settings, the main menu, backup and import/export, each from the edition's Main
 * through the screens' own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	/** Starts the edition as a new process does: no database open or chosen before (static fields outlive a test). */
	static MainActivity start(Class<? extends MainActivity> edition) throws Exception {
		AppDatabase.closeDatabase();
		AppOptions.indexSelectDB = -1;
		MainActivity main = Robolectric.buildActivity(edition).setup().get();
		StartMain.settle(main);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// drop what the start opened
		}
		return main;
	}

	/** The screen the last press started, built from its Intent. */
	static <T extends Activity> T started(Activity from, Class<T> screen) throws Exception {
		Intent intent = null;
		for (int i = 0; i < 100 && intent == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(from).getNextStartedActivity();
			if (intent == null) Thread.sleep(20);
		}
		assertNotNull("a screen was started", intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen a main-screen part's button starts. */
	static <T extends Activity> T started(MainActivity main, Class<T> screen, String part) throws Exception {
		return Robolectric.buildActivity(screen, MainTest.pressPart(main, part)).setup().get();
	}

	static void press(Activity screen, String label) {
		View button = MainTest.findButton(screen.getWindow().getDecorView(), label);
		assertNotNull("button " + label, button);
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the main menu by its icon and presses its row named label. */
	static void menu(MainActivity main, int label) {
		main.findViewById(R.id.imageMenu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView list = (ListView) findList(dialog.getWindow().getDecorView());
		String text = main.getString(label);
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i))) {
				list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu row " + text);
	}

	static View findList(View v) {
		if (v instanceof ListView) return v;
		if (v instanceof android.view.ViewGroup) {
			android.view.ViewGroup g = (android.view.ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				View f = findList(g.getChildAt(i));
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Waits (main looper running) until done holds, at most 10 s. */
	static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Closes a setting screen by its menu image and answers OK to saving. */
	static void saveAndClose(SettingsActivity screen) throws Exception {
		screen.findViewById(R.id.imageMenu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(screen::isFinishing);
	}

	/** The backup files under the shared storage whose names end as tail (a regular expression) says. */
	static java.util.List<java.nio.file.Path> backups(String tail) throws Exception {
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(
				android.os.Environment.getExternalStorageDirectory().toPath())) {
			return files.filter(f -> f.getFileName().toString().matches(".*_\\d{4}_\\d{2}_\\d{2}" + tail))
					.collect(java.util.stream.Collectors.toList());
		}
	}

	@Test
	public void automaticBackupIsWrittenAtTheStart() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		SettingBackup page = openSetting(main, R.string.backup_setting, SettingBackup.class);
		if (!page.autoBackupCheck.isChecked()) page.autoBackupCheck.performClick();
		saveAndClose(page);
		for (java.nio.file.Path file : backups("\\.gbak")) java.nio.file.Files.delete(file);

		SettingsActivity.autoBackupEnabled = false; // a new process reads the tick back at the login
		start(com.taldavik.account.Main.class);
		assertEquals(1, backups("\\.gbak").size());
	}

	@Test
	public void settingsOfTwoScreensAreKeptAfterRestart() throws Exception {
		MainActivity main = start(com.taldavik.delivery.Main.class);
		menu(main, R.string.settings_tools);
		SettingMain setting = started(main, SettingMain.class);
		press(setting, setting.getString(R.string.screen));
		SettingScreen screen = started(setting, SettingScreen.class);
		screen.verticalMainCheck.performClick();
		screen.mediumFontRadio.performClick();
		saveAndClose(screen);
		press(setting, setting.getString(R.string.sync));
		SettingSync sync = started(setting, SettingSync.class);
		sync.syncFastCheck.performClick();
		saveAndClose(sync);

		// a new process: the fields are back at their defaults and the program starts again
		AppOptions.verticalMain = false;
		AppOptions.typeSize = acc.db.arbdatabase.SizeLevel.Small;
		AppOptions.syncFast = false;
		main = start(com.taldavik.delivery.Main.class);
		menu(main, R.string.settings_tools);
		setting = started(main, SettingMain.class);
		press(setting, setting.getString(R.string.screen));
		screen = started(setting, SettingScreen.class);
		assertTrue(screen.verticalMainCheck.isChecked());
		assertTrue(screen.mediumFontRadio.isChecked());
		press(setting, setting.getString(R.string.sync));
		assertTrue(started(setting, SettingSync.class).syncFastCheck.isChecked());
	}

	@Test
	public void activeOpensTheActivationDialogThatStillRefuses() throws Exception {
		MainActivity main = start(com.taldavik.delivery.Main.class);
		menu(main, R.string.active);
		Dialog dialog = ShadowDialog.getLatestDialog();
		View register = dialog.findViewById(R.id.buttonRegister);
		assertNotNull("the activation dialog", register);
		shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
		register.performClick();
		waitFor(() -> !((android.app.ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
		assertTrue(acc.db.arbdatabase.LicenseManager.isUnlicensed());
		assertEquals(main.getString(R.string.mes_please_check_internet_connection),
				((android.widget.TextView) dialog.findViewById(R.id.textMessageActive)).getText().toString());
	}

	/** Stops the program's System.exit (the end of its process) with an exception; exit[0] gets its status. */
	static SecurityManager stopExit(final int[] exit) {
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exit[0] = status;
				throw new SecurityException("exit");
			}
		});
		return before;
	}

	@Test
	public void exitClosesTheProgram() throws Exception {
		MainActivity main = start(com.taldavik.delivery.Main.class);
		final int[] exit = {-1};
		SecurityManager before = stopExit(exit);
		try {
			menu(main, R.string.acc_exit);
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(0, exit[0]);
		assertTrue(main.isFinishing());
	}

	@Test
	public void theChosenDatabaseIsKeptAfterRestart() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		SecurityManager before = stopExit(new int[1]);
		try {
			SyncJobsTest.rebuild(main, R.id.radioSqlite, "Second", "", "", 0);
			acc.db.arbdatabase.DatabaseDialog list = main.databaseManagement;
			int row = list.adapter.count - 1;
			assertEquals("Second", list.adapter.entries[row].name);
			// a tap chooses the row, the next one opens it and the program starts again
			list.listView.performItemClick(null, row, row);
			list.listView.performItemClick(null, row, row);
		} finally {
			System.setSecurityManager(before);
		}
		try {
			// a new process: nothing open or chosen in memory
			AppDatabase.closeDatabase();
			AppOptions.indexSelectDB = -1;
			Robolectric.buildActivity(com.taldavik.account.Main.class).setup();
			assertEquals("Second", AppDatabase.databaseName);
		} finally {
			AppOptions.indexSelectDB = -1;
			AppDatabase.closeDatabase();
		}
	}

	@Test
	public void updateDatabaseOpensTheRecoveryDialog() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		// The row shows on a licensed install only (MainMenu.startMenu: isFullVersion), which no test
		// may make, so its code is run as the row's tap runs it.
		app.main.MainMenu menu = new app.main.MainMenu();
		menu.startMenu();
		menu.clickMenu(7);
		shadowOf(Looper.getMainLooper()).idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("the recovery dialog", dialog.findViewById(R.id.radio2024));
		dialog.findViewById(R.id.buttonOK).performClick();
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
		assertEquals(main.getString(R.string.mes_database_updated_successfully),
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
	}

	/** Enters a group on its card, opened from the main screen, and saves it. */
	static void addGroup(MainActivity main, String code, String name) throws Exception {
		press(main, main.getString(R.string.card_groups));
		CardGroups card = started(main, CardGroups.class);
		card.codeEdit.setText(code);
		card.nameEdit.setText(name);
		card.latinNameEdit.setText(name);
		card.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Groups", "Code = '" + code + "'") == 1);
	}

	@Test
	public void backupIsRestoredAndABadFileRefused() throws Exception {
		MainActivity main = start(com.taldavik.delivery.Main.class);
		addGroup(main, "71", "Drinks");
		menu(main, R.string.settings_tools);
		SettingMain setting = started(main, SettingMain.class);
		press(setting, setting.getString(R.string.backup));
		Intent share = shadowOf(setting).getNextStartedActivity();
		android.net.Uri backup = ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("a content address that the receiving app may read", "content", backup.getScheme());
		assertTrue("the backup file", setting.getContentResolver().openInputStream(backup).readAllBytes().length > 2024);

		addGroup(main, "72", "Food");
		press(setting, setting.getString(R.string.restore_backups));
		Intent choose = shadowOf(setting).getNextStartedActivity();
		shadowOf(setting).receiveResult(choose, Activity.RESULT_OK, new Intent().setData(backup));
		waitFor(setting::isFinishing);

		main = start(com.taldavik.delivery.Main.class);
		assertEquals(1, AppDatabase.getDb().getCount("Groups", "Code = '71'"));
		assertEquals(0, AppDatabase.getDb().getCount("Groups", "Code = '72'"));

		menu(main, R.string.settings_tools);
		setting = started(main, SettingMain.class);
		press(setting, setting.getString(R.string.restore_backups));
		java.io.File bad = new java.io.File(main.getCacheDir(), "bad.gbak");
		java.nio.file.Files.write(bad.toPath(), new byte[100]);
		shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(android.net.Uri.fromFile(bad)));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.mes_there_error_file), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void importExportOpensInEveryEdition() throws Exception {
		for (String edition : new java.io.File("src/main/java/com/taldavik").list()) {
			AppDatabase.closeDatabase();
			MainActivity main = Robolectric.buildActivity(Class.forName("com.taldavik." + edition + ".Main")
					.asSubclass(MainActivity.class)).setup().get();
			String label = main.getString(R.string.import_export);
			waitFor(() -> MainTest.findButton(main.getWindow().getDecorView(), label) != null);
			while (shadowOf(main).getNextStartedActivity() != null) {
				// drop what the start opened
			}
			ArbGlobal.messageError = "";
			press(main, label);
			ImportExport screen = started(main, ImportExport.class);
			screen.findViewById(R.id.imageMenu).performClick();
			assertTrue(screen.isFinishing());
			assertEquals(edition, "", ArbGlobal.messageError);
		}
	}

	/** Opens a card from the main screen, types a record and adds it. */
	static <T extends acc.db.arbdatabase.GeneralCardActivity> T addCard(MainActivity main, int part, Class<T> card, String code,
			String name, String groupGuid) throws Exception {
		press(main, main.getString(part));
		T screen = started(main, card);
		screen.codeEdit.setText(code);
		screen.nameEdit.setText(name);
		screen.latinNameEdit.setText(name);
		if (screen instanceof CardMaterials) ((CardMaterials) screen).groupsEdit.setGUID(groupGuid);
		org.robolectric.shadows.ShadowToast.reset();
		screen.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> main.getString(R.string.meg_added_successfully).equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
		return screen;
	}

	/** Opens a card from the main screen, goes to its last record and deletes it. */
	static void deleteLast(MainActivity main, int part, Class<? extends Activity> card) throws Exception {
		press(main, main.getString(part));
		Activity screen = started(main, card);
		screen.findViewById(R.id.imageLast).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		screen.findViewById(R.id.imageDelete).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static ImportExport openImportExport(MainActivity main) throws Exception {
		press(main, main.getString(R.string.import_export));
		ImportExport screen = started(main, ImportExport.class);
		while (shadowOf(main).getNextStartedActivity() != null) {
			// the storage permission request
		}
		return screen;
	}

	@Test
	public void customersAndMaterialsExportedToCsvAreImportedBack() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		addCard(main, R.string.card_customers_supplier, CardCustomers.class, "501", "Sami", null);
		addCard(main, R.string.card_materials, CardMaterials.class, "601", "Tea", "8E63D0A4-638D-4E7F-BBD3-CC8AB6E32ADF");

		ImportExport port = openImportExport(main);
		for (String table : new String[]{port.accountsName, port.waitersName, port.tablesName, port.partsName, port.groupsName,
				port.storesName, port.notesName, port.printersName, port.taxesName, port.employeesName, port.salarySystemName,
				port.galleryName}) {
			port.getCheckBoxPart(table, table).performClick();
		}
		press(port, port.exportName);
		assertEquals(main.getString(R.string.meg_export_file_been_successfully), org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		port.findViewById(R.id.imageMenu).performClick();

		deleteLast(main, R.string.card_customers_supplier, CardCustomers.class);
		deleteLast(main, R.string.card_materials, CardMaterials.class);
		waitFor(() -> AppDatabase.getDb().getCount("Customers", "Name = 'Sami'") == 0
				&& AppDatabase.getDb().getCount("Materials", "Name = 'Tea'") == 0);
		// a customer added since the export keeps a number of its own beside the imported one
		addCard(main, R.string.card_customers_supplier, CardCustomers.class, "502", "Ali", null);

		port = openImportExport(main);
		press(port, port.importName);
		waitFor(() -> AppDatabase.getDb().getCount("Customers", "Code = '501' and Name = 'Sami'") == 1
				&& AppDatabase.getDb().getCount("Materials", "Name = 'Tea'") == 1);
		assertEquals(1, AppDatabase.getDb().getCount("Customers", "Number = (select Number from Customers where Name = 'Ali')"));
	}

	@Test
	public void fillingNullColumnsGivesAGuidColumnTheEmptyGuid() throws Exception {
		// An import into an MSSQL database runs it, which no test here reaches; its SQL runs on SQLite too.
		start(com.taldavik.account.Main.class);
		arb.mhm.arbsqlserver.ArbDbSQL db = AppDatabase.getDb();
		db.execSQL("update Groups set UserGUID = null, Color = null");
		new app.main.TableCsv(db, "").fillNullColumns("Groups");
		assertEquals(0, db.getCount("Groups", "UserGUID is null or Color is null"));
	}

	@Test
	public void alertAndBanPricesOfAUserAreSaved() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		press(main, main.getString(R.string.card_users));
		CardUsers card = started(main, CardUsers.class);
		card.findViewById(R.id.imageFirst).performClick();
		// The record's GUID is set before its load fills the fields; a loaded price choice is above 0.
		waitFor(() -> !card.currentGuid.equals("00000000-0000-0000-0000-000000000000") && card.alertPriceSpinner.getIndex() > 0);
		card.alertPriceSpinner.setIndex(2);
		card.banPriceSpinner.setIndex(3);
		card.findViewById(R.id.imageModified).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Users", "AlertPrice = 1 and BanPrice = 2") == 1);
	}

	/** Opens a settings page from the main menu's settings. */
	static <T extends SettingsActivity> T openSetting(MainActivity main, int label, Class<T> page) throws Exception {
		menu(main, R.string.settings_tools);
		SettingMain setting = started(main, SettingMain.class);
		press(setting, setting.getString(label));
		return started(setting, page);
	}

	@Test
	public void backupSettingIsKeptAfterRestartAndBackUpNowFollowsIt() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		SettingBackup page = openSetting(main, R.string.backup_setting, SettingBackup.class);
		page.zipBackupCheck.performClick();
		page.oneBackupCheck.performClick();
		saveAndClose(page);

		SettingsActivity.zipBackup = false; // a new process
		acc.db.arbdatabase.AppSettings.isOneBackup = false;
		main = start(com.taldavik.account.Main.class);
		page = openSetting(main, R.string.backup_setting, SettingBackup.class);
		assertTrue(page.zipBackupCheck.isChecked());
		// back up now: a zip named by the minute, handed to OneDrive, which has no client here
		org.robolectric.shadows.ShadowToast.reset();
		press(page, page.getString(R.string.backup));
		assertEquals(1, backups("_\\d{2}_\\d{2}\\.zip").size());
		assertEquals("Unable to start the OneDrive saver or device market place",
				org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		SettingsActivity.zipBackup = false;
		acc.db.arbdatabase.AppSettings.isOneBackup = false;
	}

	@Test
	public void allowedRepeatedNamesStayAllowedAfterRestart() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		SettingDefault page = openSetting(main, R.string.default1, SettingDefault.class);
		page.allowNamesRepeat.performClick();
		saveAndClose(page);

		AppOptions.isAllowNamesRepeat = false; // a new process
		main = start(com.taldavik.account.Main.class);
		addGroup(main, "73", "Drinks");
		addGroup(main, "74", "Drinks");
		AppOptions.isAllowNamesRepeat = false;
	}

	@Test
	public void freezeAndLockOfTheYearAreKeptAfterRestart() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		SettingConstants page = openSetting(main, R.string.constants, SettingConstants.class);
		page.freezeDateRadio.performClick();
		page.lockFiscalYearCheck.performClick();
		saveAndClose(page);

		AppOptions.typeFreeze = 0; // a new process
		AppOptions.isCashDrawerOpen = false;
		main = start(com.taldavik.account.Main.class);
		page = openSetting(main, R.string.constants, SettingConstants.class);
		assertTrue(page.freezeDateRadio.isChecked());
		assertTrue(page.lockFiscalYearCheck.isChecked());
		AppOptions.typeFreeze = 0;
		AppOptions.isCashDrawerOpen = false;
	}

	/** The Default page's fields at a new process's start (static fields outlive a restart in one test). */
	static void defaultsOfANewProcess() {
		AppOptions.isNewAfterAdd = true;
		AppOptions.isNewAfterModified = true;
		AppOptions.isKitchenPrint = true;
		AppOptions.isShowIcon = true;
		AppOptions.isShowUnitySearch = false;
		app.main.BillingUtils.priceDecimals = 2;
		app.main.BillingUtils.qtyDecimals = 3;
		AppOptions.maxColumns = 3;
		AppOptions.codeLengthAccounts = 4;
		AppOptions.codeLengthOthers = 4;
		AppOptions.isAccBalancesWarning = false;
		AppOptions.isAccNatureWarning = false;
		AppOptions.isMatOrderWarning = false;
		AppOptions.isMatWarehouseWarning = false;
		AppOptions.sqliteWritable = false;
	}

	/** The image of a settings button (the drawable above its text), or null. */
	static Object icon(SettingMain setting, int label) {
		return ((android.widget.TextView) MainTest.findButton(setting.getWindow().getDecorView(), setting.getString(label)))
				.getCompoundDrawables()[1];
	}

	@Test
	public void defaultPageChoicesChangeTheScreensAfterRestart() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		menu(main, R.string.settings_tools);
		SettingMain setting = started(main, SettingMain.class);
		assertNotNull("the buttons show their images", icon(setting, R.string.default1));
		press(setting, setting.getString(R.string.default1));
		SettingDefault page = started(setting, SettingDefault.class);
		page.newAfterAdd.performClick();
		page.newAfterModified.performClick();
		page.newAfterPrint.performClick();
		page.showIcon.performClick();
		page.showUnitySearch.performClick();
		page.accBalancesWarning.performClick();
		page.decimalNumberPrice.setText("3");
		page.decimalNumberQty.setText("1");
		page.showUnityCount.setText("2");
		page.countCodeMaterials.setText("2");
		saveAndClose(page);

		defaultsOfANewProcess();
		main = start(com.taldavik.account.Main.class);
		menu(main, R.string.settings_tools);
		setting = started(main, SettingMain.class);
		assertEquals(null, icon(setting, R.string.default1));
		press(setting, setting.getString(R.string.default1));
		page = started(setting, SettingDefault.class);
		assertFalse(page.newAfterPrint.isChecked());
		assertTrue(page.showUnitySearch.isChecked());
		assertTrue(page.accBalancesWarning.isChecked());
		page.finish();
		// The material card keeps the added, then the modified material; it shows two units; the
		// first material of the general group (code 1) has a 2 digits' number after the group's code.
		CardMaterials card = addCard(main, R.string.card_materials, CardMaterials.class, "", "Tea", BillsJobsTest.GROUP);
		assertEquals("Tea", card.nameEdit.getText().toString());
		assertEquals("1001", AppDatabase.getDb().getValueSQL("select Code from Materials where Name = 'Tea'", "Code", ""));
		assertEquals(View.VISIBLE, card.findViewById(R.id.layoutSecondUnit).getVisibility());
		assertEquals(View.GONE, card.findViewById(R.id.layoutThirdUnit).getVisibility());
		card.nameEdit.setText("Green tea");
		card.findViewById(R.id.imageModified).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Materials", "Name = 'Green tea'") == 1);
		assertEquals("Green tea", card.nameEdit.getText().toString());
		// A bill's line shows its price with 3 decimals and its quantity with 1.
		Bills bill = started(main, Bills.class, "Sales");
		BillsJobsTest.item(bill, card.currentGuid, "2.25", "1.23456");
		android.view.ViewGroup row = (android.view.ViewGroup) bill.itemsAdapter.getView(0, null, new android.widget.LinearLayout(bill));
		assertEquals("2.3", ((android.widget.TextView) row.getChildAt(2)).getText().toString());
		assertEquals("1.235", ((android.widget.TextView) row.getChildAt(3)).getText().toString());
		defaultsOfANewProcess();
	}

	/** Waits for the message dialog that starts with text. */
	static void waitForMessage(String text) throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && String.valueOf(
				shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).startsWith(text));
	}

	@Test
	public void defaultPageWarningsShowAfterRestart() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		SettingDefault page = openSetting(main, R.string.default1, SettingDefault.class);
		page.matWarehouseAuto.performClick();
		page.matWarehouseWarning.performClick();
		page.matOrderWarning.performClick();
		page.accNatureWarning.performClick();
		saveAndClose(page);

		defaultsOfANewProcess();
		main = start(com.taldavik.account.Main.class);
		// A debit-only account credited by an entry: its nature has become creditor.
		CardAccounts account = started(main, CardAccounts.class, main.getString(R.string.card_accounts));
		account.parentEdit.setGUID("F692B153-DBD1-4533-8C7E-1B6D06BA18F6");
		account.nameEdit.setText("Till");
		account.latinNameEdit.setText("Till");
		account.debitRadio.performClick();
		account.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Accounts", "Name = 'Till' and TypeBalance = 1") == 1);
		EntryBonds bond = started(main, EntryBonds.class, main.getString(R.string.entry_bonds));
		BillsJobsTest.line(bond, AppDatabase.getDb().getValueSQL("select GUID from Accounts where Name = 'Till'", "GUID", ""), "", "5");
		BillsJobsTest.line(bond, BillsJobsTest.BANK, "5", "");
		bond.findViewById(R.id.butSave).performClick();
		waitForMessage(AppDatabase.translate("Account") + ": Till\n"
				+ AppDatabase.translate("Please note the nature of the account has become creditor"));
		// A purchase of 5 of a material ordered by 10 warns of the order limit (no card field holds
		// the limit: it comes with imported or synced materials); a sale of 8 of those 5 of the negative stock.
		addCard(main, R.string.card_materials, CardMaterials.class, "", "Tea", BillsJobsTest.GROUP);
		AppDatabase.getDb().execSQL("update Materials set OrderLimit = 10 where Name = 'Tea'");
		String tea = AppDatabase.getDb().getValueSQL("select GUID from Materials where Name = 'Tea'", "GUID", "");
		Bills bill = started(main, Bills.class, "Purchases");
		BillsJobsTest.item(bill, tea, "5", "2");
		bill.findViewById(R.id.butSave).performClick();
		waitForMessage(main.getString(R.string.mes_amount_material_less_than_order));
		bill = started(main, Bills.class, "Sales");
		BillsJobsTest.item(bill, tea, "8", "3");
		bill.findViewById(R.id.butSave).performClick();
		waitForMessage(main.getString(R.string.mes_amount_material_warehouses_negative));
		defaultsOfANewProcess();
	}

	@Test
	public void theSearchButtonOfTransfersListsTheSavedTransfer() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		addCard(main, R.string.card_materials, CardMaterials.class, "", "Tea", BillsJobsTest.GROUP);
		CardStores store = started(main, CardStores.class, "Card stores");
		store.nameEdit.setText("Back store");
		store.latinNameEdit.setText("Back store");
		store.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Stores", "Name = 'Back store'") == 1);
		TransferOperation transfer = started(main, TransferOperation.class, "Transfer between stores");
		transfer.storesInEdit.setGUID(AppDatabase.getDb().getValueSQL("select GUID from Stores where Name = 'Back store'", "GUID", ""));
		BillsJobsTest.item(transfer, AppDatabase.getDb().getValueSQL("select GUID from Materials where Name = 'Tea'", "GUID", ""), "2", "3");
		transfer.findViewById(R.id.butSave).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("TransferOperation") == 1);
		// The list of the pattern's transfers (it has no search box) opens with the saved one.
		transfer.findViewById(R.id.imageGrid).performClick();
		waitFor(() -> transfer.dialog != null && transfer.dialog.isShowing());
		assertEquals(1, transfer.listView.getAdapter().getCount());
	}

	/** Picks the material of that name from a new sales bill's material list and returns the texts its row shows. */
	static java.util.List<String> materialRow(MainActivity main, String search, String name) throws Exception {
		Bills bill = started(main, Bills.class, "Sales");
		BillsJobsTest.pick(bill.materialsEdit, search, name);
		android.widget.ListView list = bill.materialsEdit.searchDialog.findViewById(R.id.listArbSearch);
		android.view.ViewGroup row = list.getAdapter().getView(0, null, list).findViewById(R.id.layoutRow);
		java.util.List<String> texts = new java.util.ArrayList<>();
		for (int i = 0; i < row.getChildCount(); i++) {
			View child = row.getChildAt(i);
			if (child instanceof android.widget.TextView && child.getVisibility() == View.VISIBLE) {
				texts.add(((android.widget.TextView) child).getText().toString());
			}
		}
		return texts;
	}

	@Test
	public void aBillLinesMaterialListShowsTheUnitOnlyWithShowUnitySearch() throws Exception {
		MainActivity main = start(com.taldavik.account.Main.class);
		CardMaterials card = started(main, CardMaterials.class, main.getString(R.string.card_materials));
		card.nameEdit.setText("Tea");
		card.latinNameEdit.setText("Tea");
		card.groupsEdit.setGUID(BillsJobsTest.GROUP);
		card.unity.setText("Box");
		card.findViewById(R.id.imageAdd).performClick();
		waitFor(() -> AppDatabase.getDb().getCount("Materials", "Name = 'Tea' and Unity = 'Box'") == 1);
		String code = AppDatabase.getDb().getValueSQL("select Code from Materials where Name = 'Tea'", "Code", "");
		java.util.List<String> texts = materialRow(main, "tea", "Tea");
		assertEquals(java.util.Arrays.asList(code, "Tea"), texts.subList(0, 2));
		assertFalse(texts.toString(), texts.contains("Box") || texts.toString().contains("Arb addition")
				|| texts.contains(main.getString(R.string.arb_notes)));

		SettingDefault page = openSetting(main, R.string.default1, SettingDefault.class);
		page.showUnitySearch.performClick();
		saveAndClose(page);
		defaultsOfANewProcess();
		main = start(com.taldavik.account.Main.class);
		texts = materialRow(main, "tea", "Tea");
		assertEquals(java.util.Arrays.asList(code, "Tea"), texts.subList(0, 2));
		assertTrue(texts.toString(), texts.contains("Box"));
		defaultsOfANewProcess();
	}

	/**
	 * On a phone of 360 x 740 dp the main screen and the screen of each of its parts, pressed from Main, show every
	 * control with a size, inside its parent (a scrolling parent scrolls to it) and taking a touch at its centre.
	 * Robolectric's TabHost adds no tab buttons, so each tab content is shown alone, as the selected tab of a device.
	 */
	@Test
	@org.robolectric.annotation.Config(qualifiers = "w360dp-h740dp")
	@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
	public void everyScreenFromTheStartFitsAPhone() throws Exception {
		MainActivity main = start(com.taldavik.delivery.Main.class);
		java.util.List<String> faults = new java.util.ArrayList<>();
		checkControls(main.getWindow().getDecorView(), "Main", faults);
		for (MainActivity.Part part : main.parts) {
			Intent intent = MainTest.pressPart(main, part.label);
			Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
					.asSubclass(Activity.class), intent).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			android.view.ViewGroup tabs = screen.findViewById(android.R.id.tabcontent);
			for (int tab = 0; tab < (tabs == null ? 1 : tabs.getChildCount()); tab++) {
				for (int i = 0; tabs != null && i < tabs.getChildCount(); i++)
					tabs.getChildAt(i).setVisibility(i == tab ? View.VISIBLE : View.GONE);
				checkControls(screen.getWindow().getDecorView(), part.label + (tabs == null ? "" : " tab " + tab), faults);
			}
			screen.finish();
		}
		assertTrue(String.join("\n", faults), faults.isEmpty());
	}

	/** Lays the window out and adds a line for each shown control (clickable, or showing text) out of reach. */
	static void checkControls(View root, String screen, java.util.List<String> faults) {
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(root.getLeft(), root.getTop(), root.getRight(), root.getBottom());
		java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
		views.add(root);
		while (!views.isEmpty()) {
			View v = views.poll();
			if (v.getVisibility() != View.VISIBLE) continue;
			if (v instanceof android.view.ViewGroup && !(v instanceof android.widget.AdapterView))
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) views.add(((android.view.ViewGroup) v).getChildAt(i));
			boolean text = v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().length() > 0;
			if (v == root || !(v.isClickable() || text)) continue;
			String name = screen + ": " + v.getClass().getSimpleName() + (text ? " '" + ((android.widget.TextView) v).getText() + "'" : "");
			try {
				name += " " + v.getResources().getResourceEntryName(v.getId());
			} catch (RuntimeException noId) {
				// a view without an id is named by its class and text
			}
			if (v.getWidth() == 0 || v.getHeight() == 0) {
				faults.add(name + " is 0 px");
				continue;
			}
			// the scrolling parents scroll to it, as a user would; then each parent holds it
			v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
			View child = v;
			boolean inside = true;
			for (android.view.ViewParent p = v.getParent(); p instanceof View && !(p instanceof android.widget.AdapterView); child = (View) p, p = p.getParent()) {
				View parent = (View) p;
				// (a pixel of slack: a baseline-aligned button sits a pixel low in its row)
				inside &= parent instanceof android.widget.HorizontalScrollView
						|| child.getLeft() - parent.getScrollX() >= -1 && child.getRight() - parent.getScrollX() <= parent.getWidth() + 1;
				inside &= parent instanceof android.widget.ScrollView
						|| child.getTop() - parent.getScrollY() >= -1 && child.getBottom() - parent.getScrollY() <= parent.getHeight() + 1;
			}
			if (!inside) {
				faults.add(name + " is off the screen");
			} else if (v.isClickable()) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				View hit = touched(root, at[0] + v.getWidth() / 2, at[1] + v.getHeight() / 2);
				// the touch goes to it, or to a row of it (a list)
				boolean reached = hit == v;
				for (android.view.ViewParent p = hit == null ? null : hit.getParent(); !reached && p != null; p = p.getParent()) reached = p == v;
				if (!reached) faults.add(name + " takes no touch: it goes to " + hit);
			}
		}
	}

	/** The view a touch at (x, y) of the window goes to: the topmost clickable under it. */
	static View touched(View v, int x, int y) {
		int[] at = new int[2];
		v.getLocationInWindow(at);
		if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight())
			return null;
		for (int i = v instanceof android.view.ViewGroup ? ((android.view.ViewGroup) v).getChildCount() - 1 : -1; i >= 0; i--) {
			View hit = touched(((android.view.ViewGroup) v).getChildAt(i), x, y);
			if (hit != null) return hit;
		}
		return v.isClickable() ? v : null;
	}
}
