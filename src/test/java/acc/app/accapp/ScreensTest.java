package acc.app.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.db.arbdatabase.AppDatabase;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;

import com.taldavik.delivery.R;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens of acc/app as the program opens them, on a new database made from the schema: a card
 * saves a record and loads it back, a POS sale is saved, and a report lists what it computed from a sale entered on the POS screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	static final String ADMIN = "8DC7CE8C-0271-4CD9-B2DD-89FD4D713CF2";
	static final String POS_PATTERN = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2";
	static final String GROUP = "8E63D0A4-638D-4E7F-BBD3-CC8AB6E32ADF";
	static final String MATERIAL = "5A0C3D0E-1B2C-4D3E-8F40-516273849501";

	ArbDbSQL db;

	@Before
	public void newDatabase() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		db = new ArbDbSQL(context, "screens_" + System.nanoTime(), false);
		assertTrue(db.open());
		assertTrue(db.executeFile(R.raw.tables_mssql, ArbSQLClass.ConvertFile.MssqlToSqlite));
		AppDatabase.setDatabase(db);
		// The main screen attaches itself at start (AppDatabase.attach), which gives texts their resources.
		AppDatabase.resources = RuntimeEnvironment.getApplication().getResources();
		// The login of the program: the database user, then his permissions (AppContext.reloadSecurity).
		AppDatabase.setUser(ADMIN, true);
		app.main.BillingUtils.loadUser(ADMIN, true);
		// One material of the general group, sold at 5.
		ArbDbStatement stmt = db.compileStatement(" insert into Materials (Number, GUID, Code, Name, LatinName, GroupGUID, "
				+ " Unity, Consumer, IsView, IsViewPos, Type, Unit2Fact, Unit3Fact, Unit4Fact, Unit5Fact, UserGUID) "
				+ " values (1, ?, '101', 'Tea', 'Tea', ?, 'Cup', 5, 1, 1, 0, 1, 1, 1, 1, ?) ");
		stmt.bindGuid(1, MATERIAL);
		stmt.bindGuid(2, GROUP);
		stmt.bindGuid(3, ADMIN);
		stmt.executeInsert();
	}

	/** Runs the main looper until done holds (saves run on their own threads), at most 10 s. */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	@Test
	public void cardSavesAGroupAndLoadsItBack() throws Exception {
		CardGroups card = Robolectric.buildActivity(CardGroups.class).setup().get();
		card.codeEdit.setText("7");
		card.nameEdit.setText("Drinks");
		card.latinNameEdit.setText("Drinks");
		card.clickSave(card.findViewById(R.id.butSave));
		waitFor(() -> db.getCount("Groups", "Code = '7'") == 1);
		String guid = db.getValueSQL("select GUID from Groups where Code = '7'", "GUID", "");
		assertEquals("Drinks", db.getValueSQL("select Name from Groups where Code = '7'", "Name", ""));

		CardGroups again = Robolectric.buildActivity(CardGroups.class).setup().get();
		again.loadRecordById(guid, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Drinks", again.nameEdit.getStr());
		assertEquals("7", again.codeEdit.getStr());
	}

	/** Enters a sale of two teas on the POS screen opened for the default POS pattern. */
	PosSales sellTwoTeas() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PosSales.class);
		intent.putExtra("PatternsGUID", POS_PATTERN);
		PosSales sale = Robolectric.buildActivity(PosSales.class, intent).setup().get();
		sale.addMaterial(MATERIAL, 2, 5.0, 0, "Cup", "", 1, "", "", true);
		sale.clickSave(sale.findViewById(R.id.butSave));
		shadowOf(Looper.getMainLooper()).idle();
		return sale;
	}

	@Test
	public void activationRegisterClosesWithoutLicence() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), acc.app.acclva.ActivationActivity.class);
		intent.putExtra("ID", 1);
		acc.app.acclva.ActivationActivity screen = Robolectric.buildActivity(acc.app.acclva.ActivationActivity.class, intent)
				.setup().get();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void partsReportListsTheSale() throws Exception {
		sellTwoTeas();
		PartsReport report = Robolectric.buildActivity(PartsReport.class).setup().get();
		report.materialsRadio.setChecked(true);
		report.saveAndApply(false);
		Intent intent = shadowOf(report).getNextStartedActivity();
		assertNotNull(intent);
		PartsPreview preview = Robolectric.buildActivity(PartsPreview.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// One row per material: code, quantity, price and total of the sale.
		assertEquals(1, preview.adapter.cells[3].length);
		assertEquals("101", preview.adapter.cells[3][0]);
		assertEquals(2.0, Double.parseDouble(preview.adapter.cells[5][0]), 0.001);
		// The query gives no price; the preview works it out from the total.
		assertEquals(5.0, Double.parseDouble(preview.adapter.cells[6][0]), 0.001);
		assertEquals(10.0, Double.parseDouble(preview.adapter.cells[7][0]), 0.001);
	}
}
