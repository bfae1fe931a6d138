/*
 * Employee card screen. It wires the employee form's text boxes, four date pickers, gender and
 * family-status radio groups, and four lookup pickers for salary system, department, job and
 * shift, then lets the AccountEdit base load, validate and save the record. prepareCard lists the
 * extra Employees columns, loadExtraValues copies a cursor row into the widgets, and
 * bindOrderParam writes the widgets back as statement parameters in that same column order.
 * setupLayout must inflate the layout before startSetting looks up views. A barcode icon starts a
 * scan whose result comes back under request code 6 and fills the barcode box.
 */
package acc.app.accapp;

import app.main.AccountEdit;
import app.main.QueryHelper;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.HrPartsEdit;
import acc.app.acclib.JobsEdit;
import acc.app.acclib.SalarySystemEdit;
import acc.app.acclib.ShiftsEdit;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbDBEditText;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class CardEmployees extends AccountEdit {
	public RadioButton maleRadio, femaleRadio, singleRadio, marriedRadio,
			absoluteRadio, widowerRadio;
	public ArbDBEditText fatherEdit, motherEdit, phoneEdit, mobileEdit,
			emailEdit, addressEdit, driverEdit, bloodCodeEdit, expertiseEdit,
			educationEdit, barcodeEdit, salaryEdit;
	public CalendarEdit birthdayEdit, registerDateEdit, startDateEdit, endDateEdit;
	public SalarySystemEdit salarySystemEdit;
	public HrPartsEdit partsEdit;
	public JobsEdit jobsEdit;
	public ShiftsEdit shiftsEdit;

	/**
	 * Binds the employee columns after the base's parameters, starting at paramNumber + 1, and
	 * returns the index of the last parameter bound. Java evaluates ++rowParam before the next
	 * argument, so with paramNumber 5 both index arguments of the first bindString call are 6. The
	 * code uses each QueryHelper result as the next index, so a bind after a helper chain uses
	 * rowParam as is, while each later direct stat bind increments first.
	 */
	@Override
	public final int bindOrderParam(ArbDbStatement stat, int paramNumber)
			throws Exception {

		int rowParam = paramNumber;
		rowParam = QueryHelper.bindString(fatherEdit, stat, ++rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(motherEdit, stat, rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(phoneEdit, stat, rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(mobileEdit, stat, rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(emailEdit, stat, rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(addressEdit, stat, rowParam, rowParam, 1);
		// Uses the index returned by the address bind without incrementing; the three following
		// dates each step by one.
		stat.bindDate(rowParam, birthdayEdit.getDate());
		stat.bindDate(++rowParam, registerDateEdit.getDate());
		stat.bindDate(++rowParam, startDateEdit.getDate());
		stat.bindDate(++rowParam, endDateEdit.getDate());
		// gender
		if (maleRadio.isChecked()) {
			// Gender is stored as 0 when male is checked and 1 otherwise, the codes
			// loadExtraValues reads back.
			stat.bindInt(++rowParam, 0);
		} else {
			stat.bindInt(++rowParam, 1);
		}
		// Family status is single 0, married 1, absolute 2, and 3 for widower or when none of the
		// first three is checked.
		if (singleRadio.isChecked()) {
			stat.bindInt(++rowParam, 0);
		} else if (marriedRadio.isChecked()) {
			stat.bindInt(++rowParam, 1);
		} else if (absoluteRadio.isChecked()) {
			stat.bindInt(++rowParam, 2);
		} else {
			stat.bindInt(++rowParam, 3);
		}
		// After the direct binds, ++rowParam moves past the last used index before the string
		// helpers take over again.
		rowParam = QueryHelper.bindString(driverEdit, stat, ++rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(bloodCodeEdit, stat, rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(expertiseEdit, stat, rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(educationEdit, stat, rowParam, rowParam, 1);
		rowParam = QueryHelper.bindString(barcodeEdit, stat, rowParam, rowParam, 1);
		rowParam = QueryHelper.bindDoubleText(salaryEdit,stat,rowParam,rowParam,1);
		// The salary bind's result is used directly for the first GUID; each later GUID steps by
		// one.
		stat.bindGuid(rowParam, this.salarySystemEdit.getGUID());
		stat.bindGuid(++rowParam, this.partsEdit.getGUID());
		stat.bindGuid(++rowParam, this.shiftsEdit.getGUID());
		stat.bindGuid(++rowParam, this.jobsEdit.getGUID());
		// Binds the GUID returned by saveAccount(0) in the AccountGUID position, the last column
		// listed in prepareCard; this index is what the method returns.
		stat.bindGuid(++rowParam, saveAccount(0));
		return rowParam;
	}

	/**
	 * Sets the title, table name and card flags, finds every widget, and configures the pickers
	 * and tabs before calling super.startSetting, so the base runs with the fields already
	 * assigned. gravityTextView for the register and education layouts runs after the base setup.
	 */
	@Override
	public final void startSetting() {
		((TextView) findViewById(R.id.textTitle))
				.setText(AppUtil.getString(R.string.card_employees));
		tableName = "Employees";
		setupPermissions("card_employees", false, false);
		hasCard = true;
		hasColor = true;
		hasOrder = true;
		fatherEdit = (ArbDBEditText) findViewById(R.id.editFather);
		motherEdit = (ArbDBEditText) findViewById(R.id.editMother);
		phoneEdit = (ArbDBEditText) findViewById(R.id.editPhone);
		mobileEdit = (ArbDBEditText) findViewById(R.id.editMobile);
		emailEdit = (ArbDBEditText) findViewById(R.id.editEmail);
		addressEdit = (ArbDBEditText) findViewById(R.id.editAddress);
		driverEdit = (ArbDBEditText) findViewById(R.id.editDriver);
		bloodCodeEdit = (ArbDBEditText) findViewById(R.id.editBloodCode);
		expertiseEdit = (ArbDBEditText) findViewById(R.id.editExpertise);
		educationEdit = (ArbDBEditText) findViewById(R.id.editEducation);
		barcodeEdit = (ArbDBEditText) findViewById(R.id.editBarcode);
		// date
		birthdayEdit = (CalendarEdit) findViewById(R.id.editBirthday);
		// Each date picker gets this activity as its data source right after it is found.
		birthdayEdit.setDataSource(this);
		registerDateEdit = (CalendarEdit) findViewById(R.id.editDateRegister);
		registerDateEdit.setDataSource(this);
		startDateEdit = (CalendarEdit) findViewById(R.id.editDateStart);
		startDateEdit.setDataSource(this);
		endDateEdit = (CalendarEdit) findViewById(R.id.editDateEnd);
		endDateEdit.setDataSource(this);
	
		// The four lookup pickers are set up the same way: label, table, code and name fields from
		// AppUtil, the code-display setting, an empty extra filter and adding turned off, all
		// assigned before init is called with this activity and the database.
		salarySystemEdit = (SalarySystemEdit) findViewById(R.id.editSalarySystem);
		salarySystemEdit.infoLabel = (TextView) findViewById(R.id.textSalarySystem);
		salarySystemEdit.tableName = "SalarySystems";
		salarySystemEdit.codeField = AppUtil.getCodeField();
		salarySystemEdit.nameField = AppUtil.getNameField();
		salarySystemEdit.showCode = AppSettings.isShowCode;
		salarySystemEdit.extraWhere = "";
		salarySystemEdit.addEnabled = false;
		salarySystemEdit.init(this, AppUtil.getDatabase());

		partsEdit = (HrPartsEdit) findViewById(R.id.editParts);
		partsEdit.infoLabel = (TextView) findViewById(R.id.textParts);
		partsEdit.tableName = "HrParts";
		partsEdit.codeField = AppUtil.getCodeField();
		partsEdit.nameField = AppUtil.getNameField();
		partsEdit.showCode = AppSettings.isShowCode;
		partsEdit.extraWhere = "";
		partsEdit.addEnabled = false;
		partsEdit.init(this, AppUtil.getDatabase());

		jobsEdit = (JobsEdit) findViewById(R.id.editJobs);
		jobsEdit.infoLabel = (TextView) findViewById(R.id.textJobs);
		jobsEdit.tableName = "Jobs";
		jobsEdit.codeField = AppUtil.getCodeField();
		jobsEdit.nameField = AppUtil.getNameField();
		jobsEdit.showCode = AppSettings.isShowCode;
		jobsEdit.extraWhere = "";
		jobsEdit.addEnabled = false;
		jobsEdit.init(this, AppUtil.getDatabase());

		shiftsEdit = (ShiftsEdit) findViewById(R.id.editShifts);
		shiftsEdit.infoLabel = (TextView) findViewById(R.id.textShifts);
		shiftsEdit.tableName = "Shifts";
		shiftsEdit.codeField = AppUtil.getCodeField();
		shiftsEdit.nameField = AppUtil.getNameField();
		shiftsEdit.showCode = AppSettings.isShowCode;
		shiftsEdit.extraWhere = "";
		shiftsEdit.addEnabled = false;
		shiftsEdit.init(this, AppUtil.getDatabase());

		maleRadio = (RadioButton) findViewById(R.id.radioMale);
		femaleRadio = (RadioButton) findViewById(R.id.radioFemale);
		salaryEdit = (ArbDBEditText) findViewById(R.id.editSalary);		
		singleRadio = (RadioButton) findViewById(R.id.radioSingle);
		marriedRadio = (RadioButton) findViewById(R.id.radioMarried);
		absoluteRadio = (RadioButton) findViewById(R.id.radioAbsolute);
		widowerRadio = (RadioButton) findViewById(R.id.radioWidower);
		ImageView imageBarcode = (ImageView) findViewById(R.id.imageBarcode);
		// Tapping the barcode image launches a scan that onActivityResult handles.
		imageBarcode.setOnClickListener(new BarcodeClickListener());
		// A failure while building the three tabs is logged under Acc332 and does not stop the
		// rest of startSetting.
		try {
			TabHost tabHost = (TabHost) findViewById(R.id.tab_host);
			tabHost.setup();
			TabHost.TabSpec spec1 = tabHost.newTabSpec("tabGeneral");
			spec1.setIndicator(AppUtil.getString(R.string.general));
			spec1.setContent(R.id.tabGeneral);
			tabHost.addTab(spec1);

			TabHost.TabSpec tabSpecRegister = tabHost.newTabSpec("tabRegister");
			tabSpecRegister.setIndicator(AppUtil.getString(R.string.register));
			tabSpecRegister.setContent(R.id.tabRegister);
			tabHost.addTab(tabSpecRegister);

			TabHost.TabSpec tabSpecEducation = tabHost.newTabSpec("tabEducation");
			tabSpecEducation.setIndicator(AppUtil.getString(R.string.education));
			tabSpecEducation.setContent(R.id.tabEducation);
			tabHost.addTab(tabSpecEducation);
		} catch (Exception ex) {
			ArbGlobal.addError("Acc332", ex);
		}
		super.startSetting();
		gravityTextView(R.id.layoutRegisterFull);
		gravityTextView(R.id.layoutEducationFull);
	}

	/**
	 * Resets the employee fields to new-record defaults: empty text, cleared dates, and male and
	 * single checked. Any exception is logged under Acc183.
	 */
	@Override
	public final void clearFields(boolean isInsert) {
		super.clearFields(true);
		try {
			salaryEdit.setText("");
			fatherEdit.setText("");
			motherEdit.setText("");
			phoneEdit.setText("");
			mobileEdit.setText("");
			emailEdit.setText("");
			addressEdit.setText("");
			driverEdit.setText("");
			bloodCodeEdit.setText("");
			expertiseEdit.setText("");
			educationEdit.setText("");
			barcodeEdit.setText("");
			birthdayEdit.clearDate();
			registerDateEdit.clearDate();
			startDateEdit.clearDate();
			endDateEdit.clearDate();
			maleRadio.setChecked(true);
			femaleRadio.setChecked(false);
			singleRadio.setChecked(true);
			marriedRadio.setChecked(false);
			absoluteRadio.setChecked(false);
			widowerRadio.setChecked(false);
		

		} catch (Exception ex) {
			ArbGlobal.addError("Acc183", ex);
		}
	}

	/**
	 * Calls the base first, then fills each widget from the row. Gender and family status use the
	 * same codes bindOrderParam writes, so a stored FamilyStatus of 3 checks widower.
	 */
	@Override
	public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
		super.loadExtraValues(cursor);
		fatherEdit.setText(cursor.getStr("FatherName"));
		motherEdit.setText(cursor.getStr("MotherName"));
		phoneEdit.setText(cursor.getStr("Phone"));
		mobileEdit.setText(cursor.getStr("Mobile"));
		emailEdit.setText(cursor.getStr("Email"));
		addressEdit.setText(cursor.getStr("Address"));
		driverEdit.setText(cursor.getStr("Driver"));
		bloodCodeEdit.setText(cursor.getStr("BloodCode"));
		expertiseEdit.setText(cursor.getStr("Expertise"));
		educationEdit.setText(cursor.getStr("Education"));
		barcodeEdit.setText(cursor.getStr("Barcode"));
		salaryEdit.setText(cursor.getStr("Salary"));
		birthdayEdit.setDate(cursor.getStr("Birthday"));
		registerDateEdit.setDate(cursor.getStr("DateRegister"));
		startDateEdit.setDate(cursor.getDateTime("DateStart"));
		endDateEdit.setDate(cursor.getDateTime("DateEnd"));
		maleRadio.setChecked(cursor.getInt("Gender") == 0);
		femaleRadio.setChecked(cursor.getInt("Gender") == 1);
		singleRadio.setChecked(cursor.getInt("FamilyStatus") == 0);
		marriedRadio.setChecked(cursor.getInt("FamilyStatus") == 1);
		absoluteRadio.setChecked(cursor.getInt("FamilyStatus") == 2);
		widowerRadio.setChecked(cursor.getInt("FamilyStatus") == 3);
		// The four GUID columns restore the pickers' selections.
		salarySystemEdit.setGUID(cursor.getGuid("SalarySystemGUID"));
		partsEdit.setGUID(cursor.getGuid("HrPartGUID"));
		shiftsEdit.setGUID(cursor.getGuid("ShiftGUID"));
		jobsEdit.setGUID(cursor.getGuid("JobGUID"));
	}

	/**
	 * Inflates card_employees before startSetting, since startSetting finds its views in that
	 * layout.
	 */
	@Override
	public final void setupLayout() {
		setContentView(R.layout.card_employees);
		startSetting();
	}

	/**
	 * Lists the extra Employees columns in the same order bindOrderParam binds them; adding or
	 * moving a column here needs the same change there.
	 */
	@Override
	public final void prepareCard() {
		addExtraField("FatherName");
		addExtraField("MotherName");
		addExtraField("Phone");
		addExtraField("Mobile");
		addExtraField("Email");
		addExtraField("Address");
		addExtraField("Birthday");
		addExtraField("DateRegister");
		addExtraField("DateStart");
		addExtraField("DateEnd");
		addExtraField("Gender");
		addExtraField("FamilyStatus");
		addExtraField("Driver");
		addExtraField("BloodCode");
		addExtraField("Expertise");
		addExtraField("Education");
		addExtraField("Barcode");
		addExtraField("Salary");
		addExtraField("SalarySystemGUID");
		addExtraField("HrPartGUID");
		addExtraField("ShiftGUID");
		addExtraField("JobGUID");
		addExtraField("AccountGUID");
	}

	/**
	 * New employees default to the parent GUID held in SettingsActivity.parentEmployeeDef, which
	 * onAccountSet updates.
	 */
	@Override
	public final String defaultParentGuid() {
		return SettingsActivity.parentEmployeeDef;
	}

	/**
	 * Stores the chosen parent both in memory and in AppSettings under parentEmployeeDef. When
	 * guid is the all-zero value nothing is stored. guid must not be null, since equals is called
	 * on it.
	 */
	@Override
	public final void onAccountSet(String guid) {
		if (guid.equals("00000000-0000-0000-0000-000000000000")) {
			return;
		}
		SettingsActivity.parentEmployeeDef = guid;
		AppSettings.setStr("parentEmployeeDef", guid);
	}

	/**
	 * Starts the scan with request code 6, the code onActivityResult checks for.
	 */
	public final class BarcodeClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			AppUtil.startBarcodeScan(CardEmployees.this, 6);
		}
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {


		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 6 is handled here; other codes go to the base alone. On RESULT_OK the
		// trimmed SCAN_RESULT extra goes into the barcode box, on cancel a message is shown, and
		// any exception, such as a missing extra, is logged under Acc347.
		if (requestCode ==6){
			try{
				if (resultCode == Activity.RESULT_OK) {
					String contents = data.getStringExtra("SCAN_RESULT").trim();
					barcodeEdit.setText(contents.trim());
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// Handle cancel
					AppUtil.showMessage(R.string.cancel_barcode);
				}
			} catch (Exception ex) {
				ArbGlobal.addError("Acc347", ex);
			}
		}
	}

	/**
	 * Rejects the save when a picker holds the all-zero GUID. The order is salary system, part,
	 * job, then shift, and the message shown is for the first one found. Only then does the base
	 * validation run; an exception is logged under Acc854 and counts as failure.
	 */
	@Override
	public final boolean validateInput() {
		try {
			if (salarySystemEdit.getGUID()
					.equals("00000000-0000-0000-0000-000000000000")) {
				AppUtil.showMessage(R.string.meg_check_salary_system);
				return false;
			}
			if (partsEdit.getGUID()
				.equals("00000000-0000-0000-0000-000000000000")) {
			AppUtil.showMessage(R.string.part);
			return false;
				}
			if (jobsEdit.getGUID()
			.equals("00000000-0000-0000-0000-000000000000")) {
			AppUtil.showMessage(R.string.job);
			return false;
				}
			if (shiftsEdit.getGUID()
			.equals("00000000-0000-0000-0000-000000000000")) {
			AppUtil.showMessage(R.string.work_shift);
			return false;
				}

			
			return super.validateInput();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc854", ex);
		}
		return false;
	}

}
