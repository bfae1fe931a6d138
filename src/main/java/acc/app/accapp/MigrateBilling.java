/*
 * Lets the user pick users, a printer and merge options, then turns point-of-sale bills into
 * exported documents and prints what follows from them. A merge click checks the users,
 * permissions, printer and assembly setting, then starts MigrateBillingTask under a progress
 * dialog. runMerge and checkAndMerge copy the checkbox states into a BillMigration and run it
 * inside one database transaction. Afterwards applyTaxId stamps a tax number on the exported bills
 * and bonds and adds print jobs to queuedItems, which runQueuedItems dispatches by their version
 * code. printerGuid is read from the printer field before a run and shared by every queued print,
 * while a background summary fills the admin list and the two totals.
 */
package acc.app.accapp;

import acc.app.acclib.PrintersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.CheckBoxGroup;
import acc.db.arbdatabase.ItemAmount;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.RecordInfo2;
import acc.db.arbdatabase.ReportStorage;

import app.main.AppContext;
import app.main.BillMigration;
import app.main.BillingUtils;
import app.main.BoxAdminAdapter;
import app.main.CancelOrderThread;
import app.main.DatabaseInitializer;
import app.main.MigrateBillingTask;
import app.main.MigrateBillingTask2;
import app.main.MigrationMenu;
import app.main.TaxBillThread;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Activity screen built on CheckBoxGroup, whose ticked rows are the users passed to every merge as
 * a quoted GUID list.
 */
public class MigrateBilling extends CheckBoxGroup {

	public static final int EMPTY_VALUE = 0;

	/**
	 * Passed to AppOptions.getRunIndex when report names are built in onActivityResult; nothing in
	 * this class changes it from false.
	 */
	public boolean mergeInProgress = false;
	/**
	 * Used as the dialog title when a merge fails and the exception message is shown.
	 */
	private static final String MESSAGE = "Error";

	/**
	 * Merge button handler that calls startMerge with mergeWithoutReferral set to false;
	 * MigrateWithoutClickListener differs only by passing true.
	 */
	public final class MigrateAllClickListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {

			// Nothing happens while the cash drawer flag is set, so this button never starts a
			// merge in that state.
			if (AppOptions.isCashDrawerOpen) {
				return;
			}

			// Prints queued by an earlier run are dropped, so the jobs added during this migration
			// start from an empty queue.
			queuedItems.clear();

			// The printer is read here because startMerge checks printerGuid and every later print
			// uses it.
			printerGuid = printerEdit.getGUID();
			MigrateBilling.startMerge(MigrateBilling.this, p1, false, getQuotedCheckedGuids());
		}
	}

	/**
	 * Closes out pending bills before merging: each non-deleted, non-exported bill with StateBill
	 * 2 goes through BillingUtils.endSavePos, and a failure there only records the bill number. If
	 * any bill failed, the numbers are shown and no migration runs; otherwise the options are
	 * copied into a BillMigration and migrateBillsByPattern runs in one transaction.
	 */
	public static void checkAndMerge(final MigrateBilling billingRef, final boolean mergeWithoutReferral, final String usersGUIDs) {
		boolean errors = false;
		ArbDbCursor records = null;

		final BillMigration mig = new BillMigration();

		try {
			// Ordering by Number makes the error list read in bill order; failures on bills 7 and
			// 12 give a line for 7 and then one for 12.
			records = AppDatabase.database().rawQuery(" select Number, GUID from Pos where (Pos.IsRecycleBin = 0) and IsExport = 0 and StateBill = 2 order by Number");
			records.moveToFirst();

			String errorList = "";

			while (records.isAfterLast() == false) {
				int Number = records.getInt("Number");
				String rpos_GUID = records.getGuid("GUID");

				ArbGlobal.addMes("***checkBeforeBill: " + Number);

				boolean temp = false;
				// temp becomes true only if endSavePos returns without throwing; the exception
				// itself is discarded.
				try {
					BillingUtils.endSavePos(billingRef, rpos_GUID, false, false, false, -1, -1);
					temp = true;
				} catch (Exception ignored) {
				}

				if (!temp) {
					errorList += "\n " + Number;
				}

				records.moveToNext();
			}

			// A non-empty list means at least one bill failed, which sets errors and blocks the
			// migration below.
			if (!errorList.equals("")) {
				errors = true;
				billingRef.showMesDialog(billingRef.getLang(R.string.mes_there_error_bill) + ": " + errorList);
			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc1210", e);
		} finally {
			// The cursor is closed even when the query or a row fails, and an error while closing
			// is only logged.
			try {
				if (records != null) {
					records.close();
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc1210", e);
			}
		}

		if (!errors) {

			// The whole migration either commits or, on any exception, is rolled back with its
			// message shown, so a partial merge is not kept.
			AppDatabase.database().transactionBegin();
			try {

				mig.host = billingRef;
				mig.hideEditor = billingRef.mergeOneUsersCheck.isChecked();
				mig.groupByPrice = billingRef.mergePriceCheck.isChecked();
				mig.zeroCashCustomer = billingRef.mergeOneCashCheck.isChecked();
				mig.autoPost = billingRef.mergeBillPatternsCheck.isChecked();
				mig.zeroBankCustomer = billingRef.mergeOneBankCheck.isChecked();
				mig.notifyOnExport = billingRef.migrateBillCheck.isChecked();
				mig.notifyBonds = billingRef.migrateBillLatinCheck.isChecked();
				mig.notifyExported = billingRef.cancellationMaterialsCheck.isChecked();

				mig.migrateBillsByPattern(usersGUIDs, mergeWithoutReferral);

				AppDatabase.database().transactionSuccess();

			} catch (Exception e) {
				AppDatabase.database().transactionRollback();
				ArbGlobal.addError("Acc1206", e);
				billingRef.showMesDialog(MESSAGE, e.getMessage());
			}
		}

	}

	/**
	 * Reloads the database through DatabaseInitializer on the calling thread, then posts
	 * MigrateBillingTask2 to the UI thread, where Android requires view work to run.
	 */
	public static void refreshAfterMerge(final MigrateBilling billingRef) {

		new DatabaseInitializer().refreshDatabase();
		billingRef.runOnUiThread(new MigrateBillingTask2(billingRef));

	}

	/**
	 * Same as the transactional half of checkAndMerge but without the endSavePos pre-check, and it
	 * calls migrateBills instead of migrateBillsByPattern.
	 */
	public static void runMerge(final MigrateBilling billingRef, final boolean mergeWithoutReferral, final String usersGUIDs) {
		AppDatabase.database().transactionBegin();
		try {

			final BillMigration mig = new BillMigration();
			mig.host = billingRef;
			mig.hideEditor = billingRef.mergeOneUsersCheck.isChecked();
			mig.groupByPrice = billingRef.mergePriceCheck.isChecked();
			mig.zeroCashCustomer = billingRef.mergeOneCashCheck.isChecked();
			mig.autoPost = billingRef.mergeBillPatternsCheck.isChecked();
			mig.zeroBankCustomer = billingRef.mergeOneBankCheck.isChecked();
			mig.notifyExported = billingRef.migrateBillCheck.isChecked();
			mig.notifyOnExport = billingRef.migrateBillLatinCheck.isChecked();
			mig.notifyBonds = billingRef.cancellationMaterialsCheck.isChecked();
			mig.migrateBills(usersGUIDs, mergeWithoutReferral);

			AppDatabase.database().transactionSuccess();

		} catch (Exception e) {
			AppDatabase.database().transactionRollback();
			ArbGlobal.addError("Acc1205", e);
			billingRef.showMesDialog(MESSAGE, e.getMessage());

		}

	}

	/**
	 * Entry point for both merge buttons. Guards run in order and each returns with a message: no
	 * ticked users, offline without the allow_offline_merge permission, printerGuid still at its
	 * starting value, or assembly ticked while SettingsActivity.assemblePosDefault equals that
	 * same constant. Only after all pass are the checks saved, the button disabled and the task
	 * started; exceptions are logged, not shown.
	 */
	public static void startMerge(final MigrateBilling billingRef, final View mainButton, final boolean mergeWithoutReferral, final String usersGUIDs) {
		try {

			if (usersGUIDs.equals("")) {
				AppDatabase.showToast(R.string.meg_check_user);
				return;
			}

			if (AppDatabase.loginState.isOffline && (!BillingUtils.canView("allow_offline_merge"))) {
				billingRef.showMes(R.string.mes_you_not_have_permission_offline_merge);
				return;
			}

			if (billingRef.printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
				billingRef.showMes(R.string.mes_please_select_printer);
				return;
			}
			if (billingRef.assembleCheck.isChecked() && SettingsActivity.assemblePosDefault.equals("00000000-0000-0000-0000-000000000000") ) {
				billingRef.showMes(R.string.mes_please_make_sure_settings_assembly_materials);
				return;
			}
			billingRef.saveChecks();

			SettingsActivity.applyLayoutSettingsAsync(billingRef, R.id.layout_setting, billingRef.keyPrefix, true, false);

			// A disabled button receives no clicks, so a second run can't be started from it
			// meanwhile; mainButton may be null, hence the check.
			if (mainButton != null) {
				mainButton.setEnabled(false);
			}

			// The indeterminate dialog is handed to MigrateBillingTask together with the button.
			final ProgressDialog prDialog = ProgressDialog.show(billingRef, "", billingRef.getLang(R.string.loading_please_wait), true);

			new MigrateBillingTask(billingRef, mergeWithoutReferral, usersGUIDs, mainButton, prDialog).start();

		} catch (Exception e) {
			ArbGlobal.addError("Acc1189", e);
		}
	}

	/**
	 * Same as MigrateAllClickListener but passes mergeWithoutReferral as true.
	 */
	public final class MigrateWithoutClickListener implements View.OnClickListener {

		@Override
		public void onClick(View p1) {

			if (AppOptions.isCashDrawerOpen) {
				return;
			}

			queuedItems.clear();
			printerGuid = printerEdit.getGUID();
			MigrateBilling.startMerge(MigrateBilling.this, p1, true, getQuotedCheckedGuids());
		}
	}

	/**
	 * Long press on the merge button runs MigrationMenu built with argument 0 against this screen;
	 * returning true consumes the event so no click follows.
	 */
	public final class MenuLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View p1) {

			MigrationMenu menu = new MigrationMenu(0);
			menu.runWithBilling(MigrateBilling.this, p1);

			return true;
		}
	}

	/**
	 * Same as MenuLongClickListener with argument 1, bound to the tax print button.
	 */
	public final class PrintTaxLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View p1) {

			MigrationMenu menu = new MigrationMenu(1);
			menu.runWithBilling(MigrateBilling.this, p1);

			return true;
		}
	}

	/**
	 * Asks for a tax id in a text dialog and, on OK, clears the queue, queues the tax print for
	 * that id and runs it.
	 */
	public final class PrintTaxClickListener implements View.OnClickListener {
		@Override
		public void onClick(View p1) {

			final EditText input;

			final AlertDialog.Builder builder = new AlertDialog.Builder(MigrateBilling.this);
			builder.setTitle(getLang(R.string.print_tax_report));
			builder.setMessage(getLang(R.string.tax_id));

			input = new EditText(MigrateBilling.this);

			builder.setView(input);

			builder.setPositiveButton(getLang(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {

					try {
						// The typed text goes through ArbConvert.StrToInt, and queueTaxPrint then
						// skips the id if no Pos row carries it as TaxID.
						int taxId = ArbConvert.StrToInt(input.getText().toString());

						queuedItems.clear();
						queueTaxPrint(taxId);
						runQueuedItems();
					} catch (Exception e) {
						ArbGlobal.addError("Acc606", e);
					}
				}
			});

			builder.setNegativeButton(getLang(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Canceled.
				}
			});

			builder.show();

		}
	}

	/**
	 * Called after a migration with the exported bill GUIDs and bond GUIDs as quoted SQL lists.
	 * Order matters: cancellation prints are queued, assembly and disassembly run, tax numbers are
	 * written, the tax print is queued, and only then does runQueuedItems start every queued job.
	 */
	public final void applyTaxId(int taxID, String exportGuids, final String tax2ExportGuids) throws Exception {

		if (cancellationMaterialsCheck.isChecked()) {
			if (!exportGuids.equals("")) {
				// Counts items with negative quantity in bills of these exports; only when there
				// is at least one is the version 4 print queued, plus a second copy with selected
				// true when migrateBillLatinCheck is ticked.
				int itmsCount = AppDatabase.database().getCount("PosItems", "(Qty < 0) and ParentGUID in (select GUID from Pos where ExportGUID in (" + exportGuids + "))");
				if (itmsCount > 0) {
					queueItem(4, exportGuids, false);

					if (migrateBillLatinCheck.isChecked()) {

						queueItem(4, exportGuids, true);
					}
				}
			}
		}

		// Assembly runs with the settings' assembly default, then disassembly with its own
		// default, both on the same exported bills.
		if (assembleCheck.isChecked()) {
			BillingUtils.runAssemblyOperations(1, this, exportGuids, SettingsActivity.assemblePosDefault);
			BillingUtils.runAssemblyOperations(2, this, exportGuids, SettingsActivity.disassemblyPosDefault);
		}

		if (!exportGuids.equals("")) {

			// A taxID of -1 allocates the next number from the highest TaxID in Pos: a maximum of
			// 41 gives 42.
			if (taxID == -1)
				taxID = AppDatabase.database().getValueMax("Pos", "TaxID", "") + 1;

			// apply Taxes
			String taxSql = "update Pos set TaxID = " + Integer.toString(taxID) + " where (TaxID = 0) and (Pos.ExportGUID in (" + exportGuids + ")) ";
			// Only bills still at TaxID 0 are stamped, so a bill that already carries a tax number
			// keeps it.
			AppDatabase.database().execSQL(taxSql);

			// Bonds get the same tax id, but only when bond GUIDs were passed.
			if (!tax2ExportGuids.equals("")) {
				taxSql = "update PosBonds set TaxID = " + Integer.toString(taxID) + " where (TaxID = 0) and (PosBonds.ExportGUID in (" + tax2ExportGuids + ")) ";
				AppDatabase.database().execSQL(taxSql);
			}

			// The tax print is queued after the updates so queueTaxPrint's count of rows with this
			// TaxID sees them.
			if (printTaxCheck.isChecked()) {

				queueTaxPrint(taxID);

			}
		}

		// Runs even when exportGuids is empty, so jobs queued earlier, such as through
		// postExported, still print.
		runQueuedItems();
	}

	/**
	 * Print jobs waiting for runQueuedItems: version picks the print kind, guid holds a document
	 * GUID list or a tax id as text, and selected is the flag set on the second copy queued when
	 * migrateBillLatinCheck is ticked.
	 */
	public final ArrayList<RecordInfo2> queuedItems = new ArrayList<>();

	/**
	 * Queues tax prints for taxID only when some Pos row carries it and a printer is chosen, with
	 * a second copy (selected true) when migrateBillLatinCheck is ticked. It prints nothing
	 * itself; runQueuedItems does.
	 */
	public final void queueTaxPrint(int taxID) {
		try {
			if (AppDatabase.database().getCount("Pos", "TaxID = " + Integer.toString(taxID)) == 0) {
				return;
			}

			// The printer is read again here because the tax dialog reaches this method without
			// going through a merge button.
			printerGuid = printerEdit.getGUID();
			if (printerGuid.equals("00000000-0000-0000-0000-000000000000")) {
				showMes(R.string.mes_please_select_printer);
				return;
			}

			queueItem(6, Integer.toString(taxID), false);

			if (migrateBillLatinCheck.isChecked()) {
				queueItem(6, Integer.toString(taxID), true);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc606", e);
		}
	}

	/**
	 * Walks the queue in order and starts one print per entry by version: 2 prints a bill, 3 a
	 * bond, 4 starts CancelOrderThread, 6 starts TaxBillThread with guid parsed back to an int.
	 * Other versions are skipped, and the queue is left as it is.
	 */
	public final void runQueuedItems() {

		for (int count = 0; count < queuedItems.size(); count++) {

			// Versions 2 and 3 put the entry's tag into a PreviewLabels value alongside a
			// translated label.
			if (queuedItems.get(count).version == 2) {
				PreviewLabels tag;

				tag = new PreviewLabels(0);
				tag.label = getLang(R.string.bill_margins);
				tag.value = queuedItems.get(count).tag;

				AppContext.printManager.printBill(this, queuedItems.get(count).guid, printerGuid, queuedItems.get(count).selected, AppDatabase.userGuid, true, false, SettingsActivity.printPreview, false, tag);

			} else if (queuedItems.get(count).version == 4) {

				try {
					// A failure to start one threaded print is logged and the loop goes on to the
					// next entry.
					new CancelOrderThread((PrintManager2) AppContext.printManager, MigrateBilling.this, queuedItems.get(count).guid, printerGuid, queuedItems.get(count).selected, SettingsActivity.printPreview).start();
				} catch (Exception e) {
					ArbGlobal.addError("Acc885", e);
				}

			} else if (queuedItems.get(count).version == 3) {

				PreviewLabels tag = new PreviewLabels(0);
				tag.label = getLang(R.string.bond);
				tag.value = queuedItems.get(count).tag;

				AppContext.printManager.printBond(this, queuedItems.get(count).guid, printerGuid, queuedItems.get(count).selected, AppDatabase.userGuid, SettingsActivity.printPreview, false, tag);

			} else if (queuedItems.get(count).version == 6) {

				// Version 6 stores the tax id as text in guid, so "42" comes back as 42.
				int taxId = ArbConvert.StrToInt(queuedItems.get(count).guid);
				try {
					new TaxBillThread((PrintManager2) AppContext.printManager, MigrateBilling.this, taxId, printerGuid, queuedItems.get(count).selected, AppDatabase.userGuid, SettingsActivity.printPreview).start();
				} catch (Exception e) {
					ArbGlobal.addError("Acc890", e);
				}
			}
		}

	}

	/**
	 * Appends one print job. When AppOptions.isUseLatinPrintAll is set, selected is inverted
	 * first: queueItem(6, "42", false) then stores selected true.
	 */
	public final void queueItem(int version, String guid, boolean selected) {
		if (AppOptions.isUseLatinPrintAll) {
			selected = !selected;
		}
		RecordInfo2 item = new RecordInfo2();
		item.version = version;
		item.guid = guid;
		item.selected = selected;
		queuedItems.add(item);
	}

	public ArbDBEditText totalCloseEdit;
	public ArbDBEditText totalOpenEdit;
	public ListView adminList;

	public CheckBox mergePriceCheck;

	public CheckBox mergeOneCashCheck;

	public CheckBox mergeOneBankCheck;

	public CheckBox mergeOneUsersCheck;

	public CheckBox migrateBillCheck;

	public CheckBox migrateBillLatinCheck;

	public CheckBox assembleCheck;

	public CheckBox cancellationMaterialsCheck;

	public CheckBox backupCheck;

	public CheckBox mergeBillPatternsCheck;
	public PrintersEdit printerEdit;

	/**
	 * Overwritten from printerEdit by both merge buttons and by queueTaxPrint; startMerge and
	 * queueTaxPrint stop with a select-printer message while it still equals this starting value.
	 */
	public String printerGuid = "00000000-0000-0000-0000-000000000000";
	public CheckBox printTaxCheck;

	/**
	 * Builds the screen: binds views and listeners, loads printers and selects the default one,
	 * fills the user list, which also starts the summary load, and hides sections for account mode
	 * 14 and for payment kinds turned off in AppOptions. A failure during setup is logged and
	 * skips every step after it.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.migrate_billing);

		try {

			// keyPrefix is set before applyLayoutSettingsAsync here and in startMerge reads it for
			// this screen's layout settings.
			keyPrefix = "merger_and_send_billing";
			setLayoutMainLang();

			TextView title = ((TextView) findViewById(R.id.textTitle));
			title.setText(getLang(R.string.merger_and_send_billing));

			ImageView menu = ((ImageView) findViewById(R.id.imageMenu));
			menu.setOnClickListener(new ArbBaseActivity.CloseClickListener());

			ArbDbButton button1 = (ArbDbButton) findViewById(R.id.buttonMigrateAll);
			button1.setIconResource(R.drawable.but_merger);
			button1.setOnClickListener(new MigrateAllClickListener());
			button1.setOnLongClickListener(new MenuLongClickListener());

			ArbDbButton button2 = (ArbDbButton) findViewById(R.id.buttonPrintTax);
			button2.setIconResource(R.drawable.but_taxes);
			button2.setOnClickListener(new PrintTaxClickListener());
			button2.setOnLongClickListener(new PrintTaxLongClickListener());

			ArbDbButton button3 = (ArbDbButton) findViewById(R.id.buttonMigrateWithout);
			button3.setIconResource(R.drawable.but_merger);
			button3.setOnClickListener(new MigrateWithoutClickListener());

			totalCloseEdit = (ArbDBEditText) findViewById(R.id.editTotalClose);
			totalOpenEdit = (ArbDBEditText) findViewById(R.id.editTotalOpen);

			totalCloseEdit.setReadOnly();
			totalOpenEdit.setReadOnly();

			mergePriceCheck = (CheckBox) findViewById(R.id.checkMergePrice);
			mergeOneCashCheck = (CheckBox) findViewById(R.id.checkMergeOneCash);
			mergeOneBankCheck = (CheckBox) findViewById(R.id.checkMergeOneBank);
			mergeOneUsersCheck = (CheckBox) findViewById(R.id.checkMergeOneUsers);

			mergeBillPatternsCheck = (CheckBox) findViewById(R.id.checkMergeBillPatterns);
			migrateBillCheck = (CheckBox) findViewById(R.id.checkMigrateBill);
			migrateBillLatinCheck = (CheckBox) findViewById(R.id.checkMigrateBillLatin);

			assembleCheck = (CheckBox) findViewById(R.id.checkAssemble);
			cancellationMaterialsCheck = (CheckBox) findViewById(R.id.checkCancellationMaterials);
			printTaxCheck = (CheckBox) findViewById(R.id.checkPrintTax);

			CheckBox detailsMaterialsCheck = (CheckBox) findViewById(R.id.checkDetailsMaterials);
			backupCheck = (CheckBox) findViewById(R.id.checkBackup);

			printerEdit = (PrintersEdit) findViewById(R.id.editPrinter);
			printerEdit.loadPrinters(MigrateBilling.this);
			printerEdit.setGUID(AppOptions.printersDef);

			adminList = (ListView) findViewById(R.id.listAdmin);

			restartButtonMain();

			// loadUsers ends by calling reloadAdminList, so the totals load starts here too.
			loadUsers();

			SettingsActivity.applyLayoutSettingsAsync(MigrateBilling.this, R.id.layout_setting, keyPrefix, false, false);
			setLayoutMainColor();

			gravityTextView(R.id.layout_setting);

			TextView titlee = (TextView) findViewById(R.id.textTitle);
			titlee.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
			titlee.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

			// Account mode 14 hides the payment sections, the user and printer pickers, three of
			// the merge options, the Latin option and the totals.
			if (BillingUtils.accountMode == 14) {

				findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutFuturesPOS).setVisibility(View.GONE);
				findViewById(R.id.layoutBondPOS).setVisibility(View.GONE);

				findViewById(R.id.layoutUsers).setVisibility(View.GONE);
				findViewById(R.id.layoutPrinter).setVisibility(View.GONE);

				findViewById(R.id.layoutMergeOneCash).setVisibility(View.GONE);
				findViewById(R.id.layoutMergeOneBank).setVisibility(View.GONE);
				findViewById(R.id.layoutMergeOneUsers).setVisibility(View.GONE);

				findViewById(R.id.layoutMigrateBillLatin).setVisibility(View.GONE);

				findViewById(R.id.layoutTotalTop).setVisibility(View.GONE);

			}

			// These checks run after the mode 14 block, so a layout hidden there stays hidden
			// whatever these options say.
			if (!AppOptions.isShowPayCreditCard) {
				findViewById(R.id.layoutCardPOS).setVisibility(View.GONE);
			}

			if (!AppOptions.isShowPayGiftCard) {
				findViewById(R.id.layoutGiftPOS).setVisibility(View.GONE);
			}

			if (!AppOptions.isShowPayPaypal) {
				findViewById(R.id.layoutPaypalPOS).setVisibility(View.GONE);
			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc334", e);
		}
	}

	/**
	 * Request codes 15 and 17 import the returned report under a name built from the run index,
	 * "Migrate" or "MigrateTax", and the Latin mode; other codes and non-OK results do nothing.
	 */
	@Override
	public final void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);

		try {
			switch (reqCode) {
				case 15:
					if (resultCode == Activity.RESULT_OK) {
						ReportStorage.importReport(this, data, ReportStorage.applyLanguageSuffix(AppOptions.getRunIndex(mergeInProgress), "Migrate", AppDatabase.isLatinMode()), AppDatabase
								.isLatinMode());
					}
					break;
				case 17:
					if (resultCode == Activity.RESULT_OK) {
						// The MigrateTax name is also logged with addMes before the import.
						addMes(ReportStorage.applyLanguageSuffix(AppOptions.getRunIndex(mergeInProgress), "MigrateTax", AppDatabase.isLatinMode()));

						ReportStorage.importReport(this, data, ReportStorage.applyLanguageSuffix(AppOptions.getRunIndex(mergeInProgress), "MigrateTax", AppDatabase.isLatinMode()), AppDatabase
								.isLatinMode());
					}
					break;
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc347", e);
		}
	}

	/**
	 * Fills the user checkbox group from Users rows with IsView 1, ordered by Ord and then by the
	 * current language's name column. Without the merger_and_send_user_billing permission, or in
	 * account mode 7, only the current user is listed; with a branch set, branch filtering on and
	 * a non-admin user, only that branch's users are.
	 */
	public final void loadUsers() {
		try {

			String sql = " select GUID, " + AppDatabase.nameColumn() + " as Name from Users  where IsView = 1 ";

			if ((!BillingUtils.canView("merger_and_send_user_billing")) || BillingUtils.accountMode == 7) {
				sql += " and GUID = '" + AppDatabase.userGuid + "'";
			}

			if (!AppDatabase.branch.guid.equals("00000000-0000-0000-0000-000000000000") && BillingUtils.userSession.branchFilter && !BillingUtils.isAdmin) {
				sql += " and BranchGUID = '" + AppDatabase.branch.guid + "'";
			}

			sql += " order by Ord, " + AppDatabase.nameColumn();

			int count = loadItems(AppDatabase.sqlConnection(), sql, "", "", "", false, R.id.layoutUsers, R.string.users);

			// With two or fewer entries the user box drops its weight to 0 and wraps its content
			// instead of stretching.
			if (count <= 2) {

				try {
					LinearLayout box = (LinearLayout) findViewById(R.id.layoutBoxUsers);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
					params.weight = 0.0f;
					box.setLayoutParams(params);
				} catch (Exception e) {
					ArbGlobal.addError("Acc958", e);
				}
			}

			reloadAdminList();

		} catch (Exception err) {
			ArbGlobal.addError("Acc334", err);
		}
	}

	public void clickCancel(View v) {
		finish();
	}

	/**
	 * Builds the sales summary off the UI thread under a progress dialog, then posts the adapter
	 * and both totals back to the UI thread. The dialog is cancelled in finally, so it closes even
	 * when the summary throws.
	 */
	public final void reloadAdminList() {
		try {

			final ProgressDialog prDialog = ProgressDialog.show(this, "", getLang(R.string.loading_please_wait), true);

			Thread thread = new Thread() {
				@Override
				public void run() {
					try {

						ItemAmount itemAmount = BillingUtils.buildSalesSummary();

						final BoxAdminAdapter boxAdapter = new BoxAdminAdapter(MigrateBilling.this, itemAmount.lines);

						MigrateBilling.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									adminList.setAdapter(boxAdapter);

									// The closed total is the sum of the adapter's amounts, while
									// the open total is taken straight from the summary's total.
									totalCloseEdit.setText(BillingUtils.formatAmount(boxAdapter.sumAmounts(), false));

									totalOpenEdit.setText(BillingUtils.formatAmount(itemAmount.total, false));

								} catch (Exception e) {
									ArbGlobal.addError("Acc526", e);
								}
							}
						});

					} catch (Exception e) {
						ArbGlobal.addError("Acc526", e);
					} finally {
						prDialog.cancel();
					}
				}
			};

			thread.start();

		} catch (Exception e) {
			ArbGlobal.addError("Acc1204", e);
		}
	}

	/**
	 * After confirmation, runs BillingUtils.endSavePos on every non-deleted, non-exported bill
	 * with StateBill 0. Bills that succeed move to StateBill 2, the state checkAndMerge picks up;
	 * failures are listed by number after the admin list is reloaded. Nothing happens while the
	 * cash drawer flag is set.
	 */
	public void clickCloseAllInvoices(View v) {
		if (AppOptions.isCashDrawerOpen) {
			return;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getLang(R.string.mes_are_you_sure_close_all_invoices));
		// Back and outside touches can't dismiss the dialog, so only OK or Cancel closes it.
		builder.setCancelable(false);
		builder.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				try {
					ArbDbCursor cursor = null;

					String message = "";

					try {
						String sql = "select Pos.GUID, Pos.Number from Pos " + " where (Pos.IsRecycleBin = 0) and Pos.IsExport = 0 and Pos.StateBill = " + Integer.toString(0);

						sql += " order by Pos.Number";

						cursor = AppDatabase.database().rawQuery(sql);
						cursor.moveToFirst();

						while (cursor.isAfterLast() == false) {

							String rpos_GUID = cursor.getGuid("GUID");
							boolean temp = false;
							try {
								BillingUtils.endSavePos(MigrateBilling.this, rpos_GUID, false, false, false, -1, -1);
								temp = true;
							} catch (Exception ignored) {
							}

							// Only a bill whose endSavePos did not throw has its state raised, so
							// a failed bill stays at 0 and appears in the message.
							if (temp) {
								String sqlUpdate = " update Pos set  StateBill = " + Integer.toString(2) + " where GUID = '" + cursor.getGuid("GUID") + "'";
								AppDatabase.database().execSQL(sqlUpdate);
							} else {
								message += "\n " + cursor.getInt("Number");
							}

							cursor.moveToNext();
						}

					} finally {
						try {
							if (cursor != null) {
								cursor.close();
							}
						} catch (Exception e) {
							ArbGlobal.addError("Acc334", e);
						}
					}

					reloadAdminList();

					if (!message.equals("")) {
						showMes(getLang(R.string.mes_invoices_cannot_closed_automatically) + ": " + message);
					}

				} catch (Exception e) {
					ArbGlobal.addError("Acc334", e);
				}
			}
		});
		builder.setNegativeButton(getLang(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				// Canceled.
			}
		});

		AlertDialog alert = builder.create();
		alert.show();
	}


	/** The ticked users as a quoted SQL list, for the merge queries (CheckBoxGroup.guids()). */
	public final String getQuotedCheckedGuids() {
		return guids();
	}

	/** BillMigration's hand-off after a run: tax numbers, assembly and their prints (applyTaxId). */
	public final void onMigrated(int taxID, String billGuids, String bondGuids) throws Exception {
		// Arguments pass through unchanged, so a taxID of -1 makes applyTaxId allocate the next
		// tax number.
		applyTaxId(taxID, billGuids, bondGuids);
	}

	/** BillMigration queues the print of an exported document (queueItem). */
	public final void postExported(int version, String guid, boolean selected) {
		// The Latin inversion in queueItem applies here too when AppOptions.isUseLatinPrintAll is
		// set.
		queueItem(version, guid, selected);
	}
}
