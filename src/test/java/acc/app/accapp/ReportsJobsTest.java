package acc.app.accapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.ReportStorage;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The reports as a user runs them: the edition's Main is started, the data is entered through the
 * screens, a report's part button opens it and its own OK button shows the preview, whose rows and
 * totals are read.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsJobsTest {

	static final String CASH_BOX = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C", CASH_CUSTOMER = "0D3D7796-F2F6-40BC-B342-B255256C8226";

	/** A test after this one opens its own new database, not the one this test leaves open. */
	@After
	public void closeDatabase() {
		AppDatabase.closeDatabase();
	}

	/** Starts the edition and enters its materials through their card (PosJobsTest's steps). */
	final PosJobsTest screens = new PosJobsTest();

	/** The main screen's button of the part, the nth one when several share the label. */
	static View partButton(View view, String label, int[] nth) {
		if (view instanceof TextView && view.isClickable() && label.contentEquals(((TextView) view).getText()) && nth[0]-- == 0)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = partButton(((ViewGroup) view).getChildAt(i), label, nth);
				if (found != null) return found;
			}
		return null;
	}

	/** The screen the activity started last, built from its Intent (null when none was started). */
	static Activity next(Activity from) throws Exception {
		Intent started = null;
		for (int i = 0; i < 100 && started == null; i++) {
			PosJobsTest.idle();
			started = shadowOf(from).getNextStartedActivity();
			if (started == null) Thread.sleep(20);
		}
		return started == null ? null : Robolectric.buildActivity(
				Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), started).setup().get();
	}

	/** Opens the report from its part button (the nth of that label) and presses OK: its preview, loaded. */
	ReportPreview run(String label, int nth) throws Exception {
		return run(label, nth, report -> { });
	}

	/** The same, with the report's filters filled by fill before OK is pressed. */
	<T extends Activity> ReportPreview run(String label, int nth, Consumer<T> fill) throws Exception {
		View button = partButton(screens.main.findViewById(R.id.layout_parts_view), label, new int[]{nth});
		assertNotNull("button " + label, button);
		button.performClick();
		@SuppressWarnings("unchecked")
		T report = (T) next(screens.main);
		fill.accept(report);
		report.findViewById(R.id.buttonOK).performClick();
		ReportPreview preview = (ReportPreview) next(report);
		assertNotNull("preview of " + label, preview);
		PosJobsTest.waitFor(() -> preview.adapter != null);
		PosJobsTest.idle();
		return preview;
	}

	/** The shown text of the report's column field in row. */
	static String cell(ReportPreview preview, String field, int row) {
		for (int c = 0; c < preview.rowsCopy.length; c++)
			if (preview.rowsCopy[c].label.equals(field)) return preview.adapter.cells[c][row];
		throw new AssertionError("no column " + field);
	}

	/** The first row whose field shows text, as its number. */
	static int row(ReportPreview preview, String field, String text) {
		for (int r = 0; r < preview.adapter.cells[0].length; r++)
			if (cell(preview, field, r).contains(text)) return r;
		throw new AssertionError("no row with " + text + " in " + field);
	}

	static double amount(ReportPreview preview, String field, int row) {
		return Double.parseDouble(cell(preview, field, row));
	}

	/** The export file the preview's button wrote into the program's files folder. */
	static File exported(ReportPreview preview, int buttonId, String ending) throws Exception {
		preview.findViewById(buttonId).performClick();
		File file = new File(ReportStorage.getInternalDir(), DbPaths.getDbFolder() + "files" + File.separator
				+ preview.reportType + ending);
		PosJobsTest.waitFor(() -> file.length() > 0);
		Thread.sleep(200);
		return file;
	}

	/** Starts the POS edition, makes a tea at 5 on its card and scans it into a new sale. */
	PosSales scanTea() throws Exception {
		screens.start(com.taldavik.pos.Main.class);
		screens.addMaterial("Tea", "6001", "5");
		PosSales sale = screens.open("Point of sale", PosSales.class);
		sale.barcodeEdit.setText("6001");
		sale.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		PosJobsTest.idle();
		return sale;
	}

	@Test
	public void posReportsShowTheSaleAndExportIt() throws Exception {
		PosSales sale = scanTea();
		PosJobsTest.typeKeys(sale, "2");
		PosJobsTest.row(sale, 0).findViewById(R.id.layoutQtyAdapter).performClick();
		sale.findViewById(R.id.butSave).performClick();
		PosJobsTest.idle();
		sale.finish();
		// A receipt of 7 from the cash customer into the cash box.
		BondsPos receipt = screens.open("Receipt", BondsPos.class);
		receipt.accountEdit.setGUID(CASH_BOX);
		receipt.contraAccountEdit.setGUID(CASH_CUSTOMER);
		receipt.amountEdit.setText("7");
		receipt.findViewById(R.id.butSave).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count("PosBonds", "Debit = 7") == 1);
		receipt.finish();
		ArbGlobal.messageError = "";

		ReportPreview sales = run("Sales report", 0);
		assertEquals(1, sales.adapter.rowCount);
		assertEquals(10, amount(sales, "TotalNet", 0), 0.001);
		assertEquals("Acc final: 10", sales.totals[11]);
		// Its rows go into the CSV and XLS files.
		String csv = new String(Files.readAllBytes(exported(sales, R.id.imageCSV, ".csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("\n1,1," + cell(sales, "Date", 0) + ",Cash customer,,,10,"));
		jxl.Sheet xls = jxl.Workbook.getWorkbook(exported(sales, R.id.imageExcel, ".xls")).getSheet(0);
		assertEquals("10", xls.getCell(xls.findCell("Cash customer").getColumn() + 3, xls.findCell("Cash customer").getRow()).getContents());

		ReportPreview materials = run("Materials report", 0);
		assertEquals("Tea", cell(materials, "MaterialName", 0));
		assertEquals(2, amount(materials, "Qty", 0), 0.001);
		assertEquals(10, amount(materials, "Total", 0), 0.001);

		ReportPreview parts = run("Parts report", 0);
		assertEquals(2, amount(parts, "Qty", 0), 0.001);
		// The query gives no price; the preview works it out from the total.
		assertEquals(5, amount(parts, "Price", 0), 0.001);

		ReportPreview users = run("Users report", 0);
		assertEquals("Admin", cell(users, "Name", 0));
		assertEquals(10, amount(users, "Box", 0), 0.001);

		ReportPreview vat = run("Vat report", 0);
		assertEquals(10, amount(vat, "AfterVAT", 0), 0.001);

		ReportPreview bonds = run("Bonds report", 0);
		assertEquals(7, amount(bonds, "Debit", 0), 0.001);
		assertEquals("Balance: 7", bonds.totals[3]);
		// The cash customer's side of the receipt: from tomorrow on, it is in the previous balance.
		String customerBalance = run("Bonds report", 0, (BondPosReport r) -> r.accountsEdit.setGUID(CASH_CUSTOMER)).totals[3];
		ReportPreview later = run("Bonds report", 0, (BondPosReport r) -> {
			r.accountsEdit.setGUID(CASH_CUSTOMER);
			r.startDateEdit.setDate(r.endDateEdit.getDate());
			r.startDateEdit.shiftDate(1);
			r.endDateEdit.shiftDate(1);
			if (!r.showPreviousBalanceCheck.isChecked()) r.showPreviousBalanceCheck.performClick();
		});
		assertEquals(customerBalance, later.totals[3]);
		ReportPreview movement = run("Bond movement report", 0);
		assertEquals("Cash customer", cell(movement, "AccName", 0));
		assertEquals(7, amount(movement, "Credit", 0), 0.001);
		assertEquals("", ArbGlobal.messageError);
	}

	/** With every column of the Sales report ticked (eleven totals), its export still writes the totals. */
	@Test
	public void salesReportWithEveryColumnExportsItsTotals() throws Exception {
		PosSales sale = scanTea();
		sale.findViewById(R.id.butSave).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count("Pos", "TotalNet = 5") == 1);
		ReportPreview sales = run("Sales report", 0, (Activity report) -> {
			ViewGroup columns = report.findViewById(R.id.layout_options);
			for (int i = 0; i < columns.getChildCount(); i++)
				if (!((android.widget.CheckBox) columns.getChildAt(i)).isChecked()) columns.getChildAt(i).performClick();
		});
		assertEquals("Acc final: 5", sales.totals[11]);
		String csv = new String(Files.readAllBytes(exported(sales, R.id.imageCSV, ".csv").toPath()), StandardCharsets.UTF_8);
		assertTrue(csv, csv.contains("Acc final: 5"));
		jxl.Sheet xls = jxl.Workbook.getWorkbook(exported(sales, R.id.imageExcel, ".xls")).getSheet(0);
		assertNotNull(xls.findCell("Acc final: 5"));
		// One row a day, with the quantity column too.
		ReportPreview daily = run("Sales report", 0, (SalesPosReport report) -> {
			ViewGroup columns = report.findViewById(R.id.layout_options);
			for (int i = 0; i < columns.getChildCount(); i++)
				if (!((android.widget.CheckBox) columns.getChildAt(i)).isChecked()) columns.getChildAt(i).performClick();
			report.showDailyCheck.performClick();
		});
		assertEquals(1, daily.adapter.rowCount);
		assertEquals(1, amount(daily, "Qty", 0), 0.001);
	}

	/** Starts the full edition; BillsJobsTest's steps enter its cards and bills. */
	BillsJobsTest startFullEdition() throws Exception {
		BillsJobsTest bills = new BillsJobsTest();
		bills.start();
		screens.main = bills.main;
		return bills;
	}

	/** A tea made on its card, then a sales bill of 3 teas at 4 for the customer (none: a cash sale). */
	static void sellThreeTeas(BillsJobsTest bills, String customer) throws Exception {
		String tea = bills.material("101", "Tea", false);
		Bills bill = bills.open("Sales");
		if (customer != null) ((CustomersEdit) bill.findViewById(R.id.editCustomers)).setGUID(customer);
		BillsJobsTest.item(bill, tea, "3", "4");
		BillsJobsTest.press(bill, R.id.butSave);
		PosJobsTest.waitFor(() -> PosJobsTest.count("Bills", "TotalNet = 12") == 1);
		bill.finish();
	}

	@Test
	public void accountingReportsShowTheSalesBill() throws Exception {
		BillsJobsTest bills = startFullEdition();
		bills.salesOnFutures();
		String sam = bills.customer("Sam");
		String samAccount = PosJobsTest.value("select AccountGUID from Customers where GUID = ?", sam);
		sellThreeTeas(bills, sam);
		ArbGlobal.messageError = "";

		ReportPreview report = run("Bills report", 0);
		assertEquals("Sam", cell(report, "CustomerName", 0));
		assertEquals(12, amount(report, "TotalNet", 0), 0.001);
		// The material total and the total (columns this build offers no box for) each show in a line of their own.
		java.util.List<String> totals = java.util.Arrays.asList(run("Bills report", 0, (SalesBillReport r) -> {
			r.findOption("TotalMats").visible = true;
			r.findOption("Total").visible = true;
		}).totals);
		assertTrue(totals.toString(), totals.contains("Total material: 12") && totals.contains("Total: 12"));
		report = run("Vat report department accounting", 0);
		assertEquals(12, amount(report, "AfterVAT", 0), 0.001);
		report = run("Bills profits report", 0);
		assertEquals(12, amount(report, "TotalNet", 0), 0.001);
		report = run("Daily movement report", 0);
		assertEquals(3, amount(report, "QtyOut", 0), 0.001);
		assertEquals(12, amount(report, "Total", 0), 0.001);
		report = run("Article movement report", 0);
		assertEquals(3, amount(report, "QtyOut", 1), 0.001);
		report = run("Materials inventory report", 0, (MaterialsInventoryReport r) -> r.storeMaterialsCheck.performClick());
		assertEquals(-3, amount(report, "Qty", 0), 0.001);
		report = run("Materials profits report", 0);
		assertEquals(3, amount(report, "SalesQty", 0), 0.001);
		assertEquals(12, amount(report, "SalesCost", 0), 0.001);
		report = run("Balances customers", 0);
		assertEquals("Sam", cell(report, "AccName", 0));
		assertEquals(12, amount(report, "CurrentBalance", 0), 0.001);
		report = run("Report ledger", 0, (LedgerReport r) -> r.accountsEdit.setGUID(samAccount));
		assertEquals(12, amount(report, "Debit", 0), 0.001);
		report = run("Account statement", 0, (CustomerAccountStatementReport r) -> r.editCustomers.setGUID(sam));
		assertEquals(12, amount(report, "Debit", row(report, "BillName", "Sales")), 0.001);
		report = run("Final accounts", 0);
		assertEquals(12, amount(report, "Debit2", row(report, "AccName2", "Sam")), 0.001);
		report = run("Trial balance", 0, (TrialBalanceReport r) -> r.childAccountsCheck.performClick());
		assertEquals("Last balance debtor: 12", report.totals[0]);
		assertEquals("Last balance creditor: 12", report.totals[1]);
		report = run("Record usage status", 0);
		assertEquals("Total:12 - Records:1", cell(report, "Notes", 0));
		report = run("Movements summary", 0, (MovementsSummaryReport r) -> r.accounts.setGUID(samAccount));
		assertEquals(12, amount(report, "Amount1", row(report, "Name1", "Net sales")), 0.001);
		assertEquals("", ArbGlobal.messageError);
	}

	/** A row pressed twice shows its links; the button pressed opens its screen on that row's record. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T openFromRow(ReportPreview preview, int row, int button) throws Exception {
		preview.adapter.listView.performItemClick(null, row, row);
		preview.adapter.listView.performItemClick(null, row, row);
		PosJobsTest.idle();
		preview.adapter.loadingDialog.findViewById(button).performClick();
		return (T) next(preview);
	}

	@Test
	public void reportRowsOpenTheirAccountAndBill() throws Exception {
		BillsJobsTest bills = startFullEdition();
		bills.salesOnFutures();
		String sam = bills.customer("Sam");
		sellThreeTeas(bills, sam);
		ReportPreview report = run("Trial balance", 0, (TrialBalanceReport r) -> r.childAccountsCheck.performClick());
		Activity ledger = openFromRow(report, row(report, "AccName", "Sam"), R.id.butLedgerReport);
		assertEquals(PosJobsTest.value("select AccountGUID from Customers where GUID = ?", sam), ledger.getIntent().getStringExtra("AccountGUID"));
		report = run("Daily movement report", 0);
		assertEquals(PosJobsTest.value("select GUID from Bills"), openFromRow(report, 0, R.id.butBill).getIntent().getStringExtra("GUID"));
		// The sales bill from the Bills and Record usage rows; a POS sale of 5 from the Sales and Vat rows.
		for (String name : new String[]{"Bills report", "Record usage status"}) {
			Bills bill = openFromRow(run(name, 0), 0, R.id.butBill);
			PosJobsTest.waitFor(() -> bill.netEdit.getDouble() == 12);
		}
		screens.addMaterial("Cake", "6001", "5");
		PosSales sale = screens.open("Point of sale", PosSales.class);
		sale.barcodeEdit.setText("6001");
		sale.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		sale.findViewById(R.id.butSave).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count("Pos", "TotalNet = 5") == 1);
		report = run("Sales report", 0);
		assertEquals(5, ((PosTouchBase) openFromRow(report, 0, R.id.butPOS)).billTotal, 0.001);
		CardCustomers customer = openFromRow(report, 0, R.id.butCardCustomers);
		PosJobsTest.waitFor(() -> customer.latinNameEdit.getText().toString().equals("Cash customer"));
		assertEquals(5, ((PosTouchBase) openFromRow(run("Vat report", 0), 0, R.id.butPOS)).billTotal, 0.001);
	}

	@Test
	public void graphShowsTheCashSale() throws Exception {
		sellThreeTeas(startFullEdition(), null);

		View button = partButton(screens.main.findViewById(R.id.layout_parts_view), "Graph report", new int[]{0});
		button.performClick();
		GraphReport graph = (GraphReport) next(screens.main);
		// The cash box series, ticked, draws the cash sale's debit of the box.
		graph.boxCheckBox.performClick();
		PosJobsTest.waitFor(() -> graph.boxBalanceText.getText().toString().endsWith("12"));
	}

	@Test
	public void posSaleClosedByPrintShowsInTheGraphsSales() throws Exception {
		screens.start(com.taldavik.pos.Main.class);
		screens.addMaterial("Tea", "6001", "5");
		PosJobsTest.closeSalesWhenPrinted(screens.main);
		PosSales sale = screens.open("Point of sale", PosSales.class);
		sale.barcodeEdit.setText("6001");
		sale.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		PosJobsTest.idle();
		ArbGlobal.messageError = "";
		sale.findViewById(R.id.butPrint).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count("Pos", "StateBill = 2 and TotalNet = 5") == 1);
		sale.finish();

		View button = partButton(screens.main.findViewById(R.id.layout_parts_view), "Graph report", new int[]{0});
		button.performClick();
		GraphReport graph = (GraphReport) next(screens.main);
		// The Sales series' box, shown in the POS edition, ticked by the user.
		assertEquals(View.VISIBLE, graph.posCheckBox.getVisibility());
		assertTrue(!graph.posCheckBox.isChecked());
		graph.posCheckBox.performClick();
		PosJobsTest.waitFor(() -> graph.posBalanceText.getText().toString().endsWith(": 5"));
		assertEquals("", ArbGlobal.messageError);
	}

	/** A record named name saved on its card (a card the employee's fields open), as its GUID. */
	static String card(Class<? extends GeneralCardActivity> screen, String table, String name) throws Exception {
		GeneralCardActivity card = Robolectric.buildActivity(screen).setup().get();
		card.nameEdit.setText(name);
		card.findViewById(R.id.imageAdd).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count(table, "Name = ?", name) == 1);
		card.finish();
		return PosJobsTest.value("select GUID from " + table + " where Name = ?", name);
	}

	/** An employee named Rami with the barcode, entered on Card employees with his salary system, part, job and shift. */
	String rami(String barcode) throws Exception {
		String salary = card(CardSalarySystem.class, "SalarySystems", "Monthly");
		String part = card(CardHrParts.class, "HrParts", "Kitchen");
		String job = card(CardJobs.class, "Jobs", "Cook");
		String shift = card(CardShifts.class, "Shifts", "Morning");
		CardEmployees employee = screens.open("Card employees", CardEmployees.class);
		employee.nameEdit.setText("Rami");
		employee.barcodeEdit.setText(barcode);
		employee.salarySystemEdit.setGUID(salary);
		employee.partsEdit.setGUID(part);
		employee.jobsEdit.setGUID(job);
		employee.shiftsEdit.setGUID(shift);
		employee.findViewById(R.id.imageAdd).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count("Employees", "Name = 'Rami'") == 1);
		employee.finish();
		return PosJobsTest.value("select GUID from Employees where Name = 'Rami'");
	}

	@Test
	public void permanenceAndReviewsReportsShowWhatTheirCardsEntered() throws Exception {
		screens.start(com.taldavik.pos.Main.class);
		String rami = rami("");
		CardPermanences permanence = screens.open("Card permanences", CardPermanences.class);
		permanence.employees.setGUID(rami);
		// No date picked: a new record's date is today, as its time is now.
		permanence.findViewById(R.id.imageAdd).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count("Permanences", "1 = 1") == 1);
		permanence.finish();

		ReportPreview report = run("Permanence report", 0);
		assertEquals("Rami", cell(report, "Name", 0));
		assertEquals(AppDatabase.getDateNow(), cell(report, "Date", 1));

		// A review of a patient, entered on the patient's and the review's cards.
		CardReviews review = Robolectric.buildActivity(CardReviews.class).setup().get();
		review.patientsEdit.setGUID(card(CardPatients.class, "Patients", "Nour"));
		review.dateEdit.setDate(AppDatabase.getDateNow());
		review.maladyEdit.setText("Flu");
		review.priceEdit.setText("30");
		review.findViewById(R.id.imageAdd).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count("Reviews", "Malady = 'Flu'") == 1);
		review.finish();
		report = run("Reviews report", 0);
		assertEquals("Nour", cell(report, "PatientName", 0));
		assertEquals(30, amount(report, "Price", 0), 0.001);
	}

	/** The activation register's movements are read from the local database: with none, empty reports. */
	@Test
	public void activationRecordAndBalanceRunWithoutError() throws Exception {
		screens.start(com.taldavik.activation.Main.class);
		ArbGlobal.messageError = "";
		assertEquals(0, run("Activation record", 0).adapter.rowCount);
		// The balance record asks for a customer: the seeded cash customer.
		ReportPreview balance = run("Activation balance record", 0, (acc.app.acclva.BalanceActiveReport r) ->
				r.editCustomers.setGUID("E7F21F09-86BA-4784-BE31-7E13BB6A9492"));
		assertEquals(0, balance.adapter.rowCount);
		assertEquals("", ArbGlobal.messageError);
	}

	@Test
	public void movementsSummaryWithoutAnAccountSaysSo() throws Exception {
		screens.start(com.taldavik.account.Main.class);
		View button = partButton(screens.main.findViewById(R.id.layout_parts_view), "Movements summary", new int[]{0});
		button.performClick();
		Activity report = next(screens.main);
		report.findViewById(R.id.buttonOK).performClick();
		PosJobsTest.idle();
		assertEquals(null, next(report));
		assertEquals(report.getString(R.string.meg_check_account), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void deletedPosSaleIsListedInTheDeletedBillsReport() throws Exception {
		PosSales sale = scanTea();
		sale.findViewById(R.id.butSave).performClick();
		PosJobsTest.waitFor(() -> PosJobsTest.count("Pos", "TotalNet = 5") == 1);
		// The bills button reopens it; Delete bill sends it to the recycle bin.
		PosJobsTest.press(sale.findViewById(R.id.layoutPosCalc), "Bills");
		android.widget.ListView bills = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.listArbSearch);
		bills.getAdapter().getView(0, null, bills).findViewById(R.id.layoutRow).performClick();
		PosJobsTest.idle();
		PosJobsTest.press(sale.getWindow().getDecorView(), "Delete bill");
		sale.finish();
		ArbGlobal.messageError = "";
		ReportPreview deleted = run("Pos - Recycle bin", 0);
		assertEquals(sale.getString(R.string.deleted_bills_report), deleted.reportType);
		assertEquals(1, deleted.adapter.rowCount);
		assertEquals(5, amount(deleted, "TotalNet", 0), 0.001);
		assertEquals(0, run("Sales report", 0).adapter.rowCount);
		assertEquals("", ArbGlobal.messageError);
	}

	/** One attendance, scanned on Employee permanence: the report shows the employee's row, then the day's row with the scan's time in. */
	@Test
	public void attendanceScannedOnEmployeePermanenceIsInThePermanenceReport() throws Exception {
		screens.start(com.taldavik.pos.Main.class);
		rami("7001");
		EmployeePermanence permanence = screens.open("Employee permanence", EmployeePermanence.class);
		permanence.barcodeEdit.setText("7001");
		String before = AppDatabase.getDateTimeNow().substring(11, 16);
		permanence.barcodeEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		String after = AppDatabase.getDateTimeNow().substring(11, 16);
		assertEquals(1, PosJobsTest.count("Permanences", "Date like ?", AppDatabase.getDateNow() + "%"));
		ArbGlobal.messageError = "";
		ReportPreview report = run("Permanence report", 0);
		assertEquals(2, report.adapter.rowCount);
		assertEquals("Rami", cell(report, "Name", 0));
		assertEquals(AppDatabase.getDateNow(), cell(report, "Date", 1));
		// the time in is the time of day of the scan (hh:mm), not the day's 00:00
		String timeIn = cell(report, "TimeBegin", 1);
		assertTrue(before + " " + timeIn + " " + after, timeIn.equals(before) || timeIn.equals(after));
		assertEquals("", ArbGlobal.messageError);
	}

	@Test
	public void reviewOfAPatientIsSavedFromTheMainScreen() throws Exception {
		BillsJobsTest bills = startFullEdition();
		// Settings tools > Default: the supervisor's option; after a restart the reviews' parts show.
		SettingDefault setting = bills.setting("Default1");
		setting.matWarehouseHidePos.performClick();
		BillsJobsTest.save(setting);
		startFullEdition();
		try {
			ArbGlobal.messageError = "";
			CardPatients patient = screens.open("Card patients", CardPatients.class);
			patient.nameEdit.setText("Nour");
			patient.findViewById(R.id.imageAdd).performClick();
			PosJobsTest.waitFor(() -> PosJobsTest.count("Patients", "Name = 'Nour'") == 1);
			patient.finish();
			CardReviews review = screens.open("Reviews", CardReviews.class);
			review.patientsEdit.setGUID(PosJobsTest.value("select GUID from Patients where Name = 'Nour'"));
			review.maladyEdit.setText("Flu");
			review.findViewById(R.id.imageAdd).performClick();
			PosJobsTest.waitFor(() -> PosJobsTest.count("Reviews", "Malady = 'Flu' and PatientGUID = (select GUID from Patients)") == 1);
			review.finish();
			// The patient typed by name only is listed by his name (the English report reads LatinName).
			assertEquals("Nour", cell(run("Reviews report", 0), "PatientName", 0));
			assertEquals("", ArbGlobal.messageError);
		} finally {
			acc.db.arbdatabase.AppSettings.isMatWarehouseHidePos = false; // a new process
		}
	}
}
