/*
 * Drives an Android screen for entering and editing journal entries: the user builds debit and
 * credit lines one at a time, the screen keeps running totals, and it saves the header and lines
 * to the database or prints them. startSetting wires up the widgets, listeners and field
 * visibility from recycleState, then fills the line list. Each line goes from the entry fields
 * through addDetailItem and addDetail into the shared details array, and refreshDetails passes
 * that array to detailsAdapter. onPrepareReport recomputes the totals from the adapter. validate
 * checks the lines before insertDocument or updateDocument write a header row and hand the lines
 * to the adapter for posting. isReadOnly switches between two layouts, two SQL column sets and two
 * posting and printing paths.
 */
package app.main;

import acc.app.accapp.SettingsActivity;
import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.ArbDbEditButton;
import acc.db.arbdatabase.BillState;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ProductRecord;
import acc.db.arbdatabase.RowData;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class JournalEntryEdit extends BillBaseActivity {

	public ArbDBEditTotal debitTotal;
	public ArbDBEditTotal creditTotal;
	public ArbDBEditTotal vatTotal;
	public ArbDBEditTotal conversionFactorTotal;
	public ArbDBEditTotal itemsTieTotal;

	public CurrencySpinner itemsCurrencySpinner;
	public CurrencySpinner currencySpinner;

	public ArbDBEditText debitEdit;
	public ArbDBEditText creditEdit;
	public ArbDBEditText vatValueEdit;
	public ArbDBEditText vatRateEdit;
	public ArbDBEditText notesEdit2;

	public CostEdit costEdit;

	public ArbDbButton originButton;

	public AccountsEdit accountItemsEdit;
	public CalendarEdit dateEdit;

	public ArbDbEditButton referenceEdit;
	public AccountsEdit accountEdit;

	public boolean filterByParent = false, pendingReset = true;
	/**
	 * Single adapter for the lines list; it is final and created with the object, so
	 * refreshDetails and the totals code always work on the same instance.
	 */
	public final BondEntryAdapter detailsAdapter = new BondEntryAdapter();

	/**
	 * While true, typing in the debit or credit field clears the other one; startSetting turns it
	 * on only after the screen is built and the lines are loaded.
	 */
	public boolean syncingText = false;
	/**
	 * Last spinner positions whose rate was already loaded, so picking the same currency again
	 * keeps a hand-edited factor; -1 means none. lastDetailIndex is the last filled slot of
	 * details, -1 when there are no lines.
	 */
	public int currencyIndex = -1, itemsCurrencyIndex = -1, lastDetailIndex = -1;
	/**
	 * Fixed-size store of the lines added on this screen; addDetail fills it from slot 0 upward,
	 * and refreshDetails hands it to the adapter.
	 */
	public final ProductRecord[] details = new ProductRecord[1000];

	/**
	 * Returns the document currency from the spinner, or the database default currency if reading
	 * the spinner throws, so the save statements always get a GUID to bind.
	 */
	public final String currencyGuid() {
		try {
			return currencySpinner.getGUID();
		} catch (Exception e) {
			ArbGlobal.addError("Acc463", e);
			return AppDatabase.defaults.currencyGuid;
		}
	}

	/**
	 * Document conversion factor, where 0 (for example a blank field) or a read error both give 1,
	 * so amounts are never scaled by zero.
	 */
	public final double conversionRate() {
		try {
			double r = conversionFactorTotal.getDouble();
			return r != 0 ? r : 1;
		} catch (Exception e) {
			ArbGlobal.addError("Acc463", e);
			return 1;
		}
	}

	/**
	 * With drop set, the adapter is fully set up again from details; otherwise fillEntries reloads
	 * the first lastDetailIndex + 1 slots, for example 3 after the third line is added. In
	 * read-only mode currentGuid is passed as the fourth argument and the zero GUID as the fifth;
	 * otherwise they are swapped.
	 */
	public final void refreshDetails(boolean drop) throws Exception {
		ListView listView = (ListView) findViewById(R.id.listDetails);
		BondEntryAdapter a = detailsAdapter;

		if (drop || a == null) {
			if (isReadOnly) detailsAdapter.setup(this, listView, details, currentGuid, "00000000-0000-0000-0000-000000000000", dateEdit.getDate(), currencyGuid(), conversionRate(), recycleState, isReadOnly, drop, readOnly);
			else detailsAdapter.setup(this, listView, details, "00000000-0000-0000-0000-000000000000", currentGuid, dateEdit.getDate(), currencyGuid(), conversionRate(), recycleState, isReadOnly, drop, readOnly);
		} else {
			// totalVisible follows readOnly (not isReadOnly) on the incremental path.
			a.totalVisible = readOnly;
			a.fillEntries(details, lastDetailIndex + 1, "00000000-0000-0000-0000-000000000000", currentGuid, currencyGuid(), conversionRate(), drop);
		}
		listView.setAdapter(a);

		// Re-applies the debit and credit column hiding after each refill, since the layout may
		// have been rebuilt.
		if (!recycleState.isFieldDebit) findViewById(R.id.layoutDebit).setVisibility(View.GONE);
		if (!recycleState.isFieldCredit) findViewById(R.id.layoutCredit).setVisibility(View.GONE);
	}

	@Override
	public void clear() {
		saveIfAllowedOff(true);
		try {
			// Resets the line counter before refreshDetails(true), so the next addDetail writes to
			// slot 0 again and the cleared list holds no old lines.
			lastDetailIndex = -1;
			pendingReset = true;

			notesEdit.setText("");
			accountItemsEdit.setGUID("00000000-0000-0000-0000-000000000000");
			currencySpinner.restoreSelection();
			itemsCurrencySpinner.restoreSelection();
			itemsTieTotal.setText("");
			debitEdit.setText("");
			creditEdit.setText("");
			vatValueEdit.setText("");
			vatRateEdit.setText("");
			notesEdit2.setText("");
			costEdit.clearValue();
			referenceEdit.clearText();
			updateButtons(false, false);

			// Rebuilds the list first and then recomputes the totals, so the totals show the
			// now-empty list and not the old lines.
			refreshDetails(true);
			onPrepareReport();
			refreshControls();
		} catch (Exception e) {
			ArbGlobal.addError("Acc1033", e);
		}
	}

	@Override
	public final void onPrepareReport() {
		BondEntryAdapter a = detailsAdapter;

		try {
			// Rates are refreshed before any sum, because the VAT total below divides each line's
			// rate by defaultRate.
			a.recalcRates();

			double c = a.sumCredit(), d = a.sumDebit(), vs = 0;
			try {
				// Adds up the VAT of each line for which indexOfSelected returns -1, converted by
				// line rate over defaultRate; for example a VAT of 15 at rate 3.75 with
				// defaultRate 1 adds 56.25. A failure here only logs, and the debit and credit
				// totals still show.
				for (int i = 0; i < a.notes; i++) if (a.indexOfSelected(a.lines[i].guid) == -1) vs += (a.lines[i].minPrice * a.getRate(i)) / a.defaultRate;
			} catch (Exception e2) {
				ArbGlobal.addError("Acc006", e2);
			}

			creditTotal.setText(BillingUtils.formatAmount(c, false));
			debitTotal.setText(BillingUtils.formatAmount(d, false));
			vatTotal.setText(BillingUtils.formatAmount(vs, false));

			// Compares the formatted text, not the raw doubles, so totals that print the same
			// count as balanced: blue and green when they match, red when they differ.
			if (BillingUtils.formatAmount(c, false).equals(BillingUtils.formatAmount(d, false))) {
				creditTotal.setTextColor(Color.BLUE);
				debitTotal.setTextColor(Color.argb(255, 6, 144, 6));
			} else {
				creditTotal.setTextColor(Color.RED);
				debitTotal.setTextColor(Color.RED);
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc570", e);
		}
	}

	@Override
	public void regenerateDetailGuids() throws Exception {
		// The new GUIDs are set on the adapter's lines and not in details. Zeroing selectedGuid
		// makes the next insertDocument create a new entry GUID.
		updateButtons(false, false);
		selectedGuid = "00000000-0000-0000-0000-000000000000";
		BondEntryAdapter a = detailsAdapter;
		try {
			for (int i = 0; i < a.notes; i++) {
				ProductRecord record = a.lines[i];
				if (record != null) record.guid = ArbSQLGlobal.newGuid();
			}
		} catch (Exception e2) {
			ArbGlobal.addError("Acc309", e2);
		}
		onPrepareReport();
	}

	/**
	 * Looks up the account together with its linked tax and appends one line to details. If no
	 * account matches, nothing is added, but the totals are still recomputed.
	 */
	public final void addDetail(String accountGuid, double debit, double credit, String notes, String currencyName, String currencyGuid, double tie, String costName, String costGuid, double vatValue, double vatRate) {
		ProductRecord[] records = details;

		try {
			String query = " select Accounts.GUID, Accounts.Code, Accounts." + AppDatabase.getNameField() + " as Name, Accounts.Type as AccType" +
					"   , Coalesce(Taxes.GUID, '00000000-0000-0000-0000-000000000000') as TaxGUID" +
					"  , Coalesce(Taxes." + AppDatabase.getNameField() + ", '') as TaxName" +
					"  , Coalesce(Taxes.Price, 0) as TaxPrice" +
					"  , Coalesce(Taxes.Type, 0) as TaxType" +
					"  from Accounts" +
					"  left join Taxes on Taxes.GUID = TaxGUID" +
					"  where Accounts.GUID = '" + accountGuid + "'";

			ArbDbCursor c = null;
			try {
				c = AppDatabase.getReadDatabase().rawQuery(query);
				c.moveToFirst();
				if (!c.isAfterLast()) {
					// The slot index goes up only after a matching row is found, so a failed
					// lookup leaves the counter unchanged.
					lastDetailIndex++;
					records[lastDetailIndex] = new ProductRecord();
					// typeCode holds the 1-based line number; for example the first line, in slot
					// 0, gets 1.
					records[lastDetailIndex].typeCode = lastDetailIndex + 1;
					records[lastDetailIndex].guid = ArbSQLGlobal.newGuid();
					// ProductRecord fields are reused for journal data: barcode holds the account
					// GUID, which validate compares against the main account. cost holds the
					// debit, price the credit, minPrice the VAT value and discount the VAT rate.
					records[lastDetailIndex].barcode = c.getGuid("GUID");
					records[lastDetailIndex].code = c.getStr("Code");
					records[lastDetailIndex].name = c.getStr("Name");

					records[lastDetailIndex].cost = debit;
					records[lastDetailIndex].price = credit;
					records[lastDetailIndex].minPrice = vatValue;
					records[lastDetailIndex].discount = vatRate;

					// unit, unitGuid and unitFactor hold the line currency name, its GUID and its
					// tie factor. note1 and storeGuid hold the cost center name and GUID.
					records[lastDetailIndex].unit = currencyName;
					records[lastDetailIndex].unitGuid = currencyGuid;
					records[lastDetailIndex].unitFactor = tie;

					records[lastDetailIndex].note1 = costName;
					records[lastDetailIndex].storeGuid = costGuid;
					records[lastDetailIndex].note2 = notes;

					// When account tax is on, the tax linked to the account replaces the typed VAT
					// rate. A tax of type 0 with price 15 gives discount -15, and any other type
					// gives +15; a missing tax gives 0, because of the Coalesce in the query.
					if (recycleState.useAccountTax) {
						records[lastDetailIndex].accountGuid = c.getGuid("TaxGUID");
						c.getStr("TaxName");
						records[lastDetailIndex].balance = c.getDouble("TaxPrice");
						records[lastDetailIndex].sortOrder = c.getInt("TaxType");

						double amount = c.getDouble("TaxPrice");
						if (c.getInt("TaxType") == 0) records[lastDetailIndex].discount = amount * -1;
						else records[lastDetailIndex].discount = amount;
					}

					// Appends the new line to the adapter without a full reset, marks the document
					// changed, then finds the new line by its GUID to select it and scroll to it.
					refreshDetails(false);
					setModified(true);

					BondEntryAdapter a = detailsAdapter;
					String item = records[lastDetailIndex].guid;
					for (int row = 0; row < a.notes; row++) if (a.lines[row].guid.equals(item)) {
						a.currentRow = row;
						a.listView.setSelection(row);
						break;
					}
				}
			} catch (Throwable e) {
				// Closes the cursor before rethrowing; the outer catch then logs the error as
				// Acc157.
				if (c != null) c.close();
				throw e;
			}
			c.close();
			onPrepareReport();
		} catch (Exception e) {
			ArbGlobal.addError("Acc157", e);
		}
	}

	@Override
	public final void onRecordChanged(final boolean clear, final boolean requery) {
		// The work is posted to the UI thread because clear, loadRecordById and refreshControls
		// update views.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// clear and requery are each honoured in only one AppOptions.isNewAfterAdd
					// mode. refreshControls runs in both.
					if (clear && AppOptions.isNewAfterAdd) clear();
					else if (requery && !AppOptions.isNewAfterAdd) loadRecordById(currentGuid, currentId);
					refreshControls();

				} catch (Exception e) {
					ArbGlobal.addError("Acc1034", e);
				}
			}
		});
	}

	@Override
	public final void onRecordRefreshed(final boolean clear, final boolean requery) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Here clear is honoured only when AppOptions.isNewAfterModified is set;
					// refreshControls always runs.
					if (clear && AppOptions.isNewAfterModified) clear();
					refreshControls();
				} catch (Exception e) {
					ArbGlobal.addError("Acc1035", e);
				}
			}
		});
	}

	@Override
	public final boolean insertDocument(boolean newNumber, boolean useOtherGuid) throws Exception {
		super.insertDocument(newNumber, useOtherGuid);

		// The new document number is one more than the highest Number in tableName under
		// numberFilter; for example, a highest of 41 gives 42.
		int number = AppDatabase.getMaxNumber(tableName, numberFilter) + 1;
		String date = dateEdit.getDate();
		String dateTime = dateEdit.getDateTime();
		String guid = ArbSQLGlobal.newGuid();
		String notes = notesEdit.getStr();
		int detailCount = detailsAdapter.countActive();

		// reference and accountGuid stay empty or zero when there is no main account, so the
		// header stores no account.
		String reference = "";
		String accountGuid = "00000000-0000-0000-0000-000000000000";
		if (!isReadOnly && !recycleState.noMainAccount) {
			reference = referenceEdit.getStr();
			accountGuid = accountEdit.getGUID();
		}

		/*Generate Main Record*/
		defaultGuid = guid;

		// The entry GUID is created only once; a value kept from an earlier save is reused as
		// EntryGUID and passed to postTieEntries.
		if (selectedGuid.equals("00000000-0000-0000-0000-000000000000")) {
			selectedGuid = ArbSQLGlobal.newGuid();
		}

		{
			// The read-only layout writes 13 columns, and the other layout 18 by adding the
			// pattern, reference, account, editor and entry GUIDs; the placeholder count must
			// match the bind indexes below.
			String query = " insert into " + tableName +
					"  (Number, GUID, Date, DateTime, Notes, CurrencyGUID, CurrencyVal, DeviceSave, DeviceID, SecurityID, IsOffline, ModifiedDate, UserGUID " +
					(!isReadOnly ? ", BondsPatternsGUID, NumberRegester, AccountGUID, EditorGUID, EntryGUID " : "") +
					" ) values " +
					(!isReadOnly ? " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) " : " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) ");
			ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(query);
			statement.bindInt(1, number);
			statement.bindGuid(2, guid);
			statement.bindDate(3, date);
			statement.bindDateTime(4, dateTime);
			statement.bindStr(5, notes);
			statement.bindGuid(6, currencyGuid());
			statement.bindDouble(7, conversionRate());

			statement.bindInt(8, AppDatabase.getDeviceSave());
			statement.bindInt(9, AppOptions.activityID);
			statement.bindInt(10, securityLevel);
			statement.bindBool(11, AppDatabase.defaults.isOffline);
			statement.bindDateTime(12, AppDatabase.getDateTimeNow());
			statement.bindGuid(13, AppDatabase.userGuid);

			if (!isReadOnly) {
				statement.bindGuid(14, bondPatternGuid);
				statement.bindStr(15, reference);
				statement.bindGuid(16, accountGuid);
				statement.bindGuid(17, AppDatabase.userGuid);
				statement.bindGuid(18, selectedGuid);
			}

			statement.executeInsert();
		}

		/*Save List*/
		{
			String currencyGuid = currencySpinner.getGUID();
			// Reads the factor straight from the field; 0 becomes 1, the same rule conversionRate
			// uses.
			double rate = conversionFactorTotal.getDouble();
			if (rate == 0) rate = 1;
			// Read-only documents post their lines as plain journal lines. The other mode also
			// passes the entry GUID, the main account and the security level to postTieEntries.
			if (isReadOnly) detailsAdapter.postBondEntries(guid, currencyGuid, rate, date, dateTime);
			else detailsAdapter.postTieEntries(guid, date, dateTime, selectedGuid, accountGuid, currencyGuid, rate, securityLevel);
		}

		// currentGuid always becomes the new GUID, but currentId takes the new number only when no
		// new number was asked for or another GUID is used.
		if (!newNumber || useOtherGuid) {
			currentGuid = guid;
			currentId = number;
		} else {
			currentGuid = guid;
		}

		// FeedbackDelivery gets 0 as its third argument here and 1 in updateDocument.
		FeedbackDelivery(number, guid, 0, 0, detailCount);

		// The card image is saved on the UI thread and only when hasCard was turned on in
		// startSetting.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasCard) saveCardImage(currentGuid);
			}
		});

		showMes(R.string.meg_added_successfully);
		return true;
	}

	@Override
	public final boolean updateDocument(boolean newNumber, boolean useOtherGuid) throws Exception {
		// Unlike insertDocument, the number, GUID, EditorGUID and EntryGUID are left unchanged;
		// only the fields below are rewritten.
		super.updateDocument(newNumber, useOtherGuid);

		String date = dateEdit.getDate();
		String dateTime = dateEdit.getDateTime();
		String notes = notesEdit.getStr();
		int detailCount = detailsAdapter.countActive();

		String reference = "";
		String accountGuid = "00000000-0000-0000-0000-000000000000";
		if (!isReadOnly && !recycleState.noMainAccount) {
			reference = referenceEdit.getStr();
			accountGuid = accountEdit.getGUID();
		}

		defaultGuid = currentGuid;

		/* Update Main Record */
		{
			// The WHERE GUID value binds at index 12 in read-only mode and at 15 otherwise, after
			// the three extra SET columns.
			String query = " update " + tableName +
					" set  Date = ?, DateTime = ?, Notes = ?, CurrencyGUID = ?, CurrencyVal = ?, SecurityID = ?, IsOffline = ?, DeviceSave = ?, DeviceID = ?, ModifiedDate = ?, UserGUID = ? " +
					(!isReadOnly ? " , BondsPatternsGUID = ?, NumberRegester = ?, AccountGUID = ? " : "") +
					" where GUID = ? ";

			ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(query);
			statement.bindDate(1, date);
			statement.bindDateTime(2, dateTime);
			statement.bindStr(3, notes);
			statement.bindGuid(4, currencyGuid());
			statement.bindDouble(5, conversionRate());

			statement.bindInt(6, securityLevel);
			statement.bindBool(7, AppDatabase.defaults.isOffline);
			statement.bindInt(8, AppDatabase.getDeviceSave());
			statement.bindInt(9, AppOptions.activityID);
			statement.bindDateTime(10, AppDatabase.getDateTimeNow());
			statement.bindGuid(11, AppDatabase.userGuid);

			if (!isReadOnly) {
				statement.bindGuid(12, bondPatternGuid);
				statement.bindStr(13, reference);
				statement.bindGuid(14, accountGuid);

				statement.bindGuid(15, currentGuid);
			} else {
				statement.bindGuid(12, currentGuid);
			}
			statement.executeUpdate();
		}

		/* Save Lists */
		{
			String currencyGuid = currencySpinner.getGUID();
			double rate = conversionFactorTotal.getDouble();
			if (rate == 0) rate = 1;

			// Lines are posted again under the current GUID, using the kept selectedGuid as the
			// entry GUID in the non-read-only mode.
			if (isReadOnly) detailsAdapter.postBondEntries(currentGuid, currencyGuid, rate, date, dateTime);
			else
				detailsAdapter.postTieEntries(currentGuid, date, dateTime, selectedGuid, accountGuid, currencyGuid, rate, securityLevel);
		}

		FeedbackDelivery(currentId, currentGuid, 1, 0, detailCount);

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (hasCard) saveCardImage(currentGuid);
			}
		});

		showMes(R.string.meg_update_successfully);
		return true;
	}

	@Override
	public void startSetting() {
		final BillState i = recycleState;
		try {
			numberColumn = "Number"; dateColumn = "Date"; orderColumn = "Date";
			isAttachment = true;
			hasLatinName = false;
			hasColor = false;
			canNavigate = true; canSearch = true; hasCode = false;

			// The card section appears only when the additional bond setting is on and the screen
			// is not read-only.
			hasCard = SettingsActivity.showAdditionalBond && !isReadOnly;
			if (hasCard) findViewById(R.id.include_bill_image).setVisibility(View.VISIBLE);

			dateEdit = (CalendarEdit) findViewById(R.id.editDate);
			dateEdit.setDataSource(this);
			// The date can be edited only when the bond state allows it and the user has the
			// allow_changes_date right.
			if (!i.isAllowModifiedDate || !BillingUtils.canView("allow_changes_date")) dateEdit.setEnabled(false);

			referenceEdit = (ArbDbEditButton) findViewById(R.id.editNumberRegester);
			referenceEdit.setHint(getLang(R.string.reference_number));

			currencySpinner = (CurrencySpinner) findViewById(R.id.spinnerCurrency);
			currencySpinner.loadCurrencies(this, false, false);
			conversionFactorTotal = (ArbDBEditTotal) findViewById(R.id.editTie);

			// accountEdit is looked up only outside read-only mode, so every later use of it is
			// guarded by !isReadOnly.
			if (!isReadOnly) {
				accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
				accountEdit.infoLabel = (TextView) findViewById(R.id.textAccounts);
				accountEdit.loadLeafAccounts(this);
			} else {
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			}

			if (i.noMainAccount) {
				findViewById(R.id.textAccounts).setVisibility(View.GONE);
				findViewById(R.id.editAccounts).setVisibility(View.GONE);
			}

			ArbDbButton temp = (ArbDbButton) findViewById(R.id.butPrint);
			temp.setOnClickListener(new PrintClickListener());
			temp.setOnLongClickListener(new PrintLongClickListener());
			temp.setIcon(R.drawable.but_print);

			temp = (ArbDbButton) findViewById(R.id.butSave);
			temp.setOnClickListener(new SaveClickListener());
			temp.setIcon(R.drawable.but_save);

			temp = (ArbDbButton) findViewById(R.id.buttonAddItems);
			temp.setOnClickListener(new AddItemsClickListener());
			temp.setIcon(R.drawable.but_add);

			originButton = (ArbDbButton) findViewById(R.id.butOrigin);
			originButton.setOnClickListener(new OriginClickListener());
			originButton.setIcon(R.drawable.but_bond);

			accountItemsEdit = (AccountsEdit) findViewById(R.id.editAccountsItems);
			accountItemsEdit.infoLabel = (TextView) findViewById(R.id.textAccountsItems);
			accountItemsEdit.forceCostColumn = "IsForceCostCenter";
			accountItemsEdit.costGuidColumn = "CostGUID";
			// Line accounts are limited to visible accounts of type 1 or 4 that are not the parent
			// of any account.
			accountItemsEdit.loadAccounts(this, " (IsView = 1) and (Type = 1 or Type = 4) and (Accounts.GUID not in (select ParentGuid from Accounts)) ");
			// filterByParent starts false, so the ParentGUID filter applies only if it was set
			// before this runs; the condition is joined with " and " when extraWhere already holds
			// one.
			if (filterByParent && !i.defAccFaceGuid.equals("00000000-0000-0000-0000-000000000000")) {
				if (!accountItemsEdit.extraWhere.equals("")) accountItemsEdit.extraWhere += " and ";
				accountItemsEdit.extraWhere += "(ParentGUID = '" + i.defAccFaceGuid + "')";
			}

			accountItemsEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener() {
				@Override
				public void onGuidChanged(RowData rowData, String name) {
					try {
						// take over the account's forced cost center
						try {
							// A cost center is copied only when the account forces one and has a
							// non-zero, non-empty cost GUID; otherwise the current cost entry is
							// kept.
							if (
									ArbConvert.StrToBool(rowData.isForceCostCenter) &&
											!rowData.costGuid.equals("00000000-0000-0000-0000-000000000000") && !rowData.costGuid.equals("")
									)
								costEdit.setGUID(rowData.costGuid);
						} catch (Exception e) {
							ArbGlobal.addError("Acc524", e);
						}

						changeBalance(rowData.guid, accountItemsEdit.getName());
					} catch (Exception e) {
						ArbGlobal.addError("Acc1029", e);
					}
				}
			});

			debitTotal = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
			creditTotal = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);
			vatTotal = (ArbDBEditTotal) findViewById(R.id.editVatTotal);

			debitEdit = (ArbDBEditText) findViewById(R.id.editDebit);
			creditEdit = (ArbDBEditText) findViewById(R.id.editCredit);
			vatValueEdit = (ArbDBEditText) findViewById(R.id.editVatValue);
			vatRateEdit = (ArbDBEditText) findViewById(R.id.editVatRate);
			notesEdit2 = (ArbDBEditText) findViewById(R.id.editNotesItems);
			itemsCurrencySpinner = (CurrencySpinner) findViewById(R.id.spinnerCurrencyItems);
			itemsCurrencySpinner.loadCurrencies(this, false, true);
			itemsTieTotal = (ArbDBEditTotal) findViewById(R.id.editTieItems);

			costEdit = (CostEdit) findViewById(R.id.editCostItems);
			costEdit.infoLabel = (TextView) findViewById(R.id.textCostItems);
			costEdit.loadCosts(this);
			costEdit.extraWhere = "(IsView=1)";

			debitEdit.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					// The flag is set to false while clearing, so the credit watcher does not in
					// turn clear the debit field just typed.
					if (syncingText) {
						syncingText = false;
						creditEdit.setText("");
						syncingText = true;
					}
				}
			});

			creditEdit.addTextChangedListener(new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					if (syncingText) {
						syncingText = false;
						debitEdit.setText("");
						syncingText = true;
					}
				}
			});

			// Sets the remembered positions to the current selections before the listeners are
			// attached, so their first event does not reload a rate.
			resetCurrencies();
			currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Choosing the position held in selectedIndex fixes the factor at 1 and
						// locks it. Any other currency unlocks it and loads that currency's rate
						// for the document date, but only when the position changed.
						if (currencySpinner.selectedIndex == position) {
							conversionFactorTotal.setEnabled(false);
							conversionFactorTotal.setText("1");
							currencyIndex = -1;
						} else {
							conversionFactorTotal.setEnabled(true);
							if (currencyIndex != position) {
								currencyIndex = position;
								conversionFactorTotal.setText(BillingUtils.formatAmount(AppDatabase.getCurrencyRate(currencySpinner.getGUID(), dateEdit.getDate()), false));
							}
						}
					} catch (Exception e) {
						ArbGlobal.addError("Acc520", e);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			itemsCurrencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					try {
						// Position 0 leaves the line currency empty, so addDetailItem falls back
						// to the document currency. The spinner's selectedIndex fixes the tie at
						// 1, and any other position loads its rate once per change.
						if (position == 0) {
							itemsTieTotal.setEnabled(false);
							itemsTieTotal.setText("");
							itemsCurrencyIndex = -1;
						} else {
							if (itemsCurrencySpinner.selectedIndex != position) {
								itemsTieTotal.setEnabled(true);
								if (itemsCurrencyIndex == position) return;
								itemsCurrencyIndex = position;
								itemsTieTotal.setText(BillingUtils.formatAmount(AppDatabase.getCurrencyRate(itemsCurrencySpinner.getGUID(), dateEdit.getDate()), false));
							} else {
								itemsTieTotal.setEnabled(false);
								itemsTieTotal.setText("1");
								itemsCurrencyIndex = -1;
							}
						}
					} catch (Exception e) {
						ArbGlobal.addError("Acc520", e);
					}
				}

				public void onNothingSelected(AdapterView<?> parent) {
				}
			});

			if (!i.isFieldDebit) {
				findViewById(R.id.layoutDebit).setVisibility(View.GONE);
				findViewById(R.id.textDebitItem).setVisibility(View.GONE);
				findViewById(R.id.editDebit).setVisibility(View.GONE);
			}

			if (!i.isFieldCredit) {
				findViewById(R.id.layoutCredit).setVisibility(View.GONE);
				findViewById(R.id.textCreditItem).setVisibility(View.GONE);
				findViewById(R.id.editCredit).setVisibility(View.GONE);
			}

			if (!i.isFieldVatValue) {
				findViewById(R.id.layoutVatValue).setVisibility(View.GONE);
				findViewById(R.id.textVatValueItem).setVisibility(View.GONE);
				findViewById(R.id.editVatValue).setVisibility(View.GONE);
			}

			if (!i.isFieldVatRate) {
				findViewById(R.id.layoutVatRate).setVisibility(View.GONE);
				findViewById(R.id.textVatRateItem).setVisibility(View.GONE);
				findViewById(R.id.editVatRate).setVisibility(View.GONE);
			}

			// Typed VAT fields are also hidden when tax comes from the account or VAT is hidden,
			// even if the field flags allow them.
			if (i.useAccountTax || i.hideVat) {
				findViewById(R.id.textVatValueItem).setVisibility(View.GONE);
				findViewById(R.id.editVatValue).setVisibility(View.GONE);
				findViewById(R.id.textVatRateItem).setVisibility(View.GONE);
				findViewById(R.id.editVatRate).setVisibility(View.GONE);
			}

			if (!i.isFieldCurrency) {
				findViewById(R.id.textCurrencyItems).setVisibility(View.GONE);
				findViewById(R.id.layoutCurrencyItems).setVisibility(View.GONE);
				findViewById(R.id.linearCurrency).setVisibility(View.GONE);
			}

			if (!i.isCostCenter) {
				findViewById(R.id.textCostItems).setVisibility(View.GONE);
				findViewById(R.id.editCostItems).setVisibility(View.GONE);
				findViewById(R.id.linearCost).setVisibility(View.GONE);
			}

			if (!i.isFieldTie) findViewById(R.id.editTieItems).setVisibility(View.GONE);

			if (!i.isFieldNotes) {
				findViewById(R.id.textNotesItems).setVisibility(View.GONE);
				findViewById(R.id.editNotesItems).setVisibility(View.GONE);
				findViewById(R.id.layoutNotes).setVisibility(View.GONE);
			}

			if (!AppOptions.isPartCurrency) {
				findViewById(R.id.textCurrency).setVisibility(View.GONE);
				findViewById(R.id.layoutCurrency).setVisibility(View.GONE);
			}

			if (i.isShowNumberRegester) findViewById(R.id.editNumberRegester).setVisibility(View.VISIBLE);

			// The VAT total appears only outside read-only mode and when at least one VAT source
			// is in use.
			if (isReadOnly || (!i.isFieldVatValue && !i.isFieldVatRate && !i.useAccountTax))
				findViewById(R.id.layoutVatTotal).setVisibility(View.GONE);

			if (i.isNotChangeAccount && !isReadOnly) accountEdit.setEnabled(false);
			// The base setup runs after all widgets are bound, and before the lines are filled and
			// the default account is set.
			super.startSetting();

			/* fill current details */
			lastDetailIndex = -1;
			refreshDetails(true);

			syncingText = true;

			// The default main account comes from the bond state when it is non-zero, and
			// otherwise from the settings account box.
			if (!(isReadOnly || i.noMainAccount)) {
				if (!i.defAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
					accountEdit.setGUID(i.defAccGuid);
				} else {
					accountEdit.setGUID(SettingsActivity.accountBoxId);
				}
			}

			refreshControls();

		} catch (Exception e) {
			ArbGlobal.addError("Acc1030", e);
		}
	}

	public final void resetCurrencies() {
		try {
			currencySpinner.restoreSelection();
			itemsCurrencySpinner.restoreSelection();
			currencyIndex = currencySpinner.getIndex();
			itemsCurrencyIndex = itemsCurrencySpinner.getIndex();
			// The document factor goes back to 1 and the line tie is blanked, matching a cleared
			// document.
			conversionFactorTotal.setPrice(1);
			itemsTieTotal.setText("");
		} catch (Exception e) {
			ArbGlobal.addError("Acc1032", e);
		}
	}

	public void clickAddItems(View v) {
		addDetailItem(true);
	}

	public void clickOrigin(View v) {
	}

	public void clickPrint(View v) {
		printDocument(v, false, SettingsActivity.printPreview, false, true);
	}

	@Override
	public void previewA4(View v) {
		super.previewA4(v);
		printDocument(v, false, true, true, true);
	}

	@Override
	public void previewA4Latin(View v) {
		super.previewA4(v);
		printDocument(v, true, true, true, true);
	}

	@Override
	public void previewBill(View v) {
		super.previewBill(v);
		printDocument(v, false, true, false, true);
	}

	@Override
	public void previewLatin(View v) {
		super.previewLatin(v);
		printDocument(v, true, true, false, true);
	}

	@Override
	public void previewWithout(View v) {
		super.previewWithout(v);
		printDocument(v, false, true, false, false);
	}

	@Override
	public void printingLatin(View v) {
		super.printingLatin(v);
		printDocument(v, true, SettingsActivity.printPreview, false, true);
	}

	@Override
	public void printingWithout(View v) {
		super.printingWithout(v);
		printDocument(v, false, SettingsActivity.printPreview, false, false);
	}

	public final void printDocument(final View v, final boolean latin, final boolean preview, final boolean hasBarrc, boolean save) {
		// AppOptions.reverseLatin flips the requested language; for example a normal print request
		// becomes Latin.
		final boolean latinFlag = AppOptions.reverseLatin ? !latin : latin;

		// With save set and the document not locked, the document is validated and, if it has
		// changed, saved inside one transaction before printing. Otherwise it prints at once on a
		// background thread.
		if (save && !isLocked()) {
			if (!validate()) return;

			try {
				showDialogWait(v, R.string.print_please_wait, false);
				new Thread() {
					@Override
					public void run() {
						// canPrint is checked on the worker thread; a refusal only closes the wait
						// dialog.
						if (!canPrint(v)) {
							closeDialogWait(v);
							return;
						}

						// Keeps the GUID and id to reload after printing; they are read again
						// after any save, because saving changes currentGuid and currentId.
						String currentGuid2 = currentGuid;
						int currentId2 = currentId;
						boolean goodExit = false;
						boolean changed = false;

						try {
							AppDatabase.getDatabase().transactionBegin();
							if (isNotModified()) {
								currentGuid2 = currentGuid;
								currentId2 = currentId;
								goodExit = true;
							} else if (saveIfAllowed(false, false)) {
								currentGuid2 = currentGuid;
								currentId2 = currentId;
								goodExit = true;
								changed = true;
							}

							// only a freshly saved document counts as printed
							if (goodExit && changed) {
								incrementPrinterCount(currentGuid2);
							}

							AppDatabase.getDatabase().transactionSuccess();

						} catch (Exception e) {
							ArbGlobal.addError("Acc021", e);
							// On failure the transaction is rolled back and the connection
							// restored. Printing still happens only if goodExit was already set
							// before the error.
							AppDatabase.getDatabase().transactionRollback();

							AppDatabase.restoreConnection(JournalEntryEdit.this);
						} finally {
							if (goodExit) {
								if (isReadOnly)
									printJournal(latinFlag, AppDatabase.userGuid, preview, hasBarrc, buildPrintInfo());
								else printVoucher(latinFlag, AppDatabase.userGuid, preview, hasBarrc, buildPrintInfo());
								// After printing, the screen either closes or reloads the saved
								// record by id and GUID.
								if (AppOptions.closeAfterPrint) finishAfterPrint();
								else loadRecordFromId(currentId2, currentGuid2);
								refreshControls();
							}
							closeDialogWait(v);
						}
					}
				}.start();
			} catch (Exception e) {
				ArbGlobal.addError("Acc898", e);
			}
			return;
		}

		showDialogWait(v, R.string.print_please_wait, false);
		new Thread() {
			@Override
			public void run() {
				try {
					if (isReadOnly)
						printJournal(latinFlag, AppDatabase.userGuid, preview, hasBarrc, buildPrintInfo());
					else printVoucher(latinFlag, AppDatabase.userGuid, preview, hasBarrc, buildPrintInfo());
				} catch (Exception e) {
					ArbGlobal.addError("Acc1130", e);
				} finally {
					closeDialogWait(v);
				}
			}
		}.start();
	}

	public PreviewLabels buildPrintInfo() {
		// The label is the bond title. The value is the account name only when exactly one line is
		// active, taken from the first line for which indexOfSelected returns -1; otherwise it is
		// empty.
		PreviewLabels info = new PreviewLabels(0);
		info.label = recycleState.title;

		String val = "";
		BondEntryAdapter a = detailsAdapter;
		if (a.countActive() == 1) {
			try {
				for (int i = 0; i < a.notes; i++) if (a.indexOfSelected(a.lines[i].guid) == -1) {
					val = a.lines[i].name;
					break;
				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc687", e);
			}
		}
		info.value = val;
		return info;
	}

	public final class PrintClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			clickPrint(v);
		}
	}

	public final class PrintLongClickListener implements View.OnLongClickListener {
		@Override
		public final boolean onLongClick(View v) {
			// A long press opens the print menu, and returning true keeps the plain click from
			// firing as well.
			PrintMenu menu = new PrintMenu(1);
			menu.showMenu(JournalEntryEdit.this, v);
			return true;
		}
	}

	public final class SaveClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			clickSave(v);
		}
	}

	public final class AddItemsClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			clickAddItems(v);
		}
	}

	public final class OriginClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			clickOrigin(v);
		}
	}

	/**
	 * Entering mode disables Save and sets navigation and edit mode 2; otherwise Save is enabled
	 * and mode 1 is used. The integrated bonds button shows only while entering outside read-only
	 * mode.
	 */
	public final void updateButtons(boolean entering, boolean disableOr) {
		int n = 1;

		if (entering && !isReadOnly) findViewById(R.id.butIntegratedBonds).setVisibility(View.VISIBLE);
		else findViewById(R.id.butIntegratedBonds).setVisibility(View.GONE);

		View saveButton = findViewById(R.id.butSave);
		if (!entering) saveButton.setEnabled(true);
		else {
			saveButton.setEnabled(false);
			n = 2;
		}
		setNavigationMode(n);
		setEditMode(n);
	}

	@Override
	public final boolean validate() {
		String currencyGuid;
		double rate;
		final boolean iro;
		final BillState i = recycleState;
		final BondEntryAdapter a = detailsAdapter;

		try {
			// Any line still in the entry fields is added first, silently, so it counts in the
			// checks below.
			addDetailItem(false);

			currencyGuid = currencySpinner.getGUID();
			rate = conversionFactorTotal.getDouble();
			iro = isReadOnly;

		} catch (Exception e) {
			ArbGlobal.addError("Acc568", e);
			return false;
		}

		try {
			{ // check balance
				boolean isUnbalanced = false;
				// Debit and credit must match only in read-only mode or with no main account; in
				// the other mode the main account is passed to postTieEntries with the lines.
				if (iro || i.noMainAccount) {
					try {
						runOnUiThread(new ValidationUiTask(this));

						double creditTotal = a.sumCredit(), debitTotal = a.sumDebit();
						boolean supposedEqual = BillingUtils.formatAmount(creditTotal, false).equals(BillingUtils.formatAmount(debitTotal, false));

						isUnbalanced = !supposedEqual;
					} catch (Exception e) {
						ArbGlobal.addError("Acc536", e);
						isUnbalanced = true;
					}

					if (isUnbalanced) {
						AppDatabase.showMessage(R.string.meg_indus_unbalanced);
						return false;
					}
				}

				// A document needs at least one active line, whatever the mode.
				if (a.countActive() == 0) {
					AppDatabase.showMessage(R.string.meg_no_details);
					return false;
				}
			}

			if (!isReadOnly && !i.noMainAccount) {
				String reference = referenceEdit.getStr(), accountGuid = accountEdit.getGUID();

				if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
					AppDatabase.showMessage(R.string.meg_check_account);
					return false;
				}

				// the main account must not appear among the detail lines
				boolean b = true;
				try {
					// Compares each active line's barcode, which holds its account GUID from
					// addDetail, with the main account. An error here only logs and lets
					// validation go on.
					for (int k = 0; k < a.notes; k++) if (a.indexOfSelected(a.lines[k].guid) == -1 && a.lines[k].barcode.equals(accountGuid)) {
						b = false;
						break;
					}
				} catch (Exception e) {
					ArbGlobal.addError("Acc013", e);
				}

				if (!b) {
					AppDatabase.showMessage(R.string.meg_check_account);
					return false;
				}

				// check if bond requires reference number
				if (i.isMandatoryNumberRegester && reference.equals("")) {
					AppDatabase.showMessage(R.string.meg_please_check_reference_number);
					return false;
				}
			}

			if (!checkDate(dateEdit.getDateNoTime())) return false;

			// Uses the raw field value, not conversionRate, so a blank or zero factor is caught
			// here instead of being turned into 1.
			if (rate == 0) {
				showMes(R.string.mes_currency_conversion_factor_wrong);
				return false;
			}

			// The default currency must have a factor of exactly 1; the GUIDs are compared without
			// regard to case.
			if (rate != 1 && currencyGuid.toUpperCase().equals(AppDatabase.defaults.currencyGuid.toUpperCase())) {
				showMes(R.string.mes_currency_conversion_factor_wrong);
				return false;
			}

			return super.validate();
		} catch (Exception e) {
			ArbGlobal.addError("Acc568", e);
			return false;
		}
	}

	public void addDetailItem(boolean showMessages) {
		boolean costEmpty;
		try {
			// Without modify rights nothing is added; the message shows only when showMessages is
			// set.
			if (createModify() == false) {
				if (showMessages) showMes(R.string.mes_you_have_power_modify);
				return;
			}
			costEmpty = costEdit.isNullGuid();

		} catch (Exception e) {
			ArbGlobal.addError("Acc162", e);
			return;
		}

		final BillState i = recycleState;

		try {
			// An empty cost center takes the bond's default first, so the forced-cost check fails
			// only when no default exists either.
			if (costEmpty) costEdit.setGUID(i.defCostGuid);
			boolean costRequired = costEdit.isNullGuid() && i.isForceCostCenter;

			if (costRequired) {
				if (showMessages) showMes(R.string.meg_check_cost);
				return;
			}

			double debit = debitEdit.getDouble(), cost = creditEdit.getDouble(), vatValue = vatValueEdit.getDouble(), vatRate = vatRateEdit.getDouble();
			String notes = notesEdit2.getStr();
			String accountGuid = accountItemsEdit.getGUID();
			String costGuid = costEdit.getGUID(), costName = costEdit.getName();
			String cur = itemsCurrencySpinner.getName(), curGUID = itemsCurrencySpinner.getGUID();
			double tie = itemsTieTotal.getDouble();

			// A zero line currency GUID means the line uses the document currency, its name and
			// its conversion factor.
			if (curGUID.equals("00000000-0000-0000-0000-000000000000")) { // default currency
				cur = currencySpinner.getName();
				curGUID = currencySpinner.getGUID();
				tie = conversionFactorTotal.getDouble();
			}

			if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
				if (showMessages) AppDatabase.showMessage(R.string.meg_check_account);
				return;
			}

			// Exactly one side must carry an amount: debit 50 with credit 0 passes, debit 50 with
			// credit 50 fails, and 0 with 0 fails because the two are equal.
			if (debit > 0 && cost > 0 || debit == cost) {
				if (showMessages) AppDatabase.showMessage(R.string.meg_check_amount);
				return;
			}

			// This message shows even when showMessages is false, so validate can stop here with a
			// visible reason.
			if (notes.length() > 255) {
				showMes(R.string.meg_note_larger_than_255_characters);
				return;
			}

			addDetail(
					accountGuid, debit, cost, notes, cur,
					curGUID, tie, costName, costGuid, vatValue, vatRate
			);

			// Only the account, amounts, VAT, notes and cost are cleared; the line currency and
			// tie stay for the next line.
			accountItemsEdit.setGUID("00000000-0000-0000-0000-000000000000");
			debitEdit.setText("");
			creditEdit.setText("");
			vatValueEdit.setText("");
			vatRateEdit.setText("");
			notesEdit2.setText("");
			costEdit.setGUID("00000000-0000-0000-0000-000000000000");
			onPrepareReport();

		} catch (Exception e) {
			ArbGlobal.addError("Acc162", e);
		}
	}
}
