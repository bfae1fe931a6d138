/*
 * Runs a form for entering fund movement lines against one main account and date. Each line names
 * a counter account with either a debit or a credit amount, plus optional notes and a cost center.
 * onCreate reads the pattern settings from BondsPatterns and then calls startSetting, which wires
 * the views and finally sets ready. loadItems and updateTotals do nothing until ready is set.
 * Added lines go into the shared rows array, counted by lastIndex. Each loadItems call wraps that
 * array in a new EntryBondsAdapter. Saving runs saveBonds on a background thread inside a database
 * transaction and then reloads the lines; the print path also starts a SyncThread.
 */
package acc.app.accapp;

import app.main.BaseBondAdapter;
import app.main.BillingUtils;
import app.main.EntryBondsAdapter;
import app.main.FundMovementThread;
import app.main.AppContext;
import app.main.SyncThread;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CostEdit;
import acc.db.arbdatabase.ActionHandler;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.FormActivity;
import acc.db.arbdatabase.PreviewLabels;
import acc.db.arbdatabase.ProductRecord;
import acc.db.arbdatabase.RowData;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class MovementFund extends FormActivity {

	/**
	 * Its text changes trigger reloadDetails. Pattern type 5 moves it with shiftDateByView instead
	 * of shiftDate.
	 */
	public CalendarEdit dateEdit;
	
	/**
	 * The main account whose lines are loaded; addItem refuses a line that uses this same account.
	 */
	public AccountsEdit accountEdit;
	/**
	 * Counter account of the line being typed. saveItems and saveAndPrint first add the typed line
	 * when this GUID differs from the all-zero GUID.
	 */
	public AccountsEdit itemAccountEdit;
	
	/**
	 * Hidden when hasCostCenter is false; the listener on itemAccountEdit can fill it
	 * automatically.
	 */
	public CostEdit costEdit;

	/**
	 * Paired with creditEdit by text watchers, so that while linkAmounts is true, typing in one
	 * clears the other.
	 */
	public ArbDBEditText debitEdit;
	public ArbDBEditText creditEdit;
	public ArbDBEditText notesEdit;

	/**
	 * Only one of the two totals shows a value, the net difference; the other is left blank.
	 */
	public ArbDBEditTotal debitTotalEdit;
	public ArbDBEditTotal creditTotalEdit;

	public ListView detailsList;
	/**
	 * Replaced on every loadItems call; updateTotals, saveBonds and postPattern all read whichever
	 * adapter is current.
	 */
	public EntryBondsAdapter itemsAdapter;

	/**
	 * Read from the intent extra "PatternsGUID" and passed to BillingUtils for the add and modify
	 * permission checks.
	 */
	public String patternGuid = "";
	public String patternName = "";

	/**
	 * Tag of the menu image; NavigationClickListener treats 0 as close.
	 */
	public static final int NONE = 0;

	/**
	 * Taken from DefAccGUID and preselected in accountEdit, except when patternType is 5.
	 */
	public String defaultAccountGuid = "";

	/**
	 * Read from the pattern but then forced to false in onCreate, so startSetting hides the
	 * currency views.
	 */
	public boolean hasCurrency = false;
	/**
	 * Value 5 switches the screen to view mode: a restricted account list, a reset date,
	 * view-based date shifting and an isView adapter.
	 */
	public int patternType = 0;

	/**
	 * Read from IsDeleteFinal and cleared when AppOptions.canPrintReceipt() is false.
	 */
	public boolean deleteFinal = false;

	/**
	 * Guards the two amount watchers against triggering each other. It is false while one clears
	 * the other, and it only becomes true at the end of startSetting.
	 */
	public boolean linkAmounts = false;
	/**
	 * Read from IsCostCenter and forced false when stock management is off; it controls the cost
	 * views and the cost auto-fill.
	 */
	public boolean hasCostCenter = false;
	
	public boolean costAccountBoth = false;

	/**
	 * Set only in the finally block of startSetting. Listeners that fire during setup therefore
	 * cannot build an adapter or touch totals.
	 */
	public boolean ready = false;

	/**
	 * Index of the last filled slot in rows, so -1 means no local lines. Adapters receive
	 * lastIndex + 1 as their count.
	 */
	public int lastIndex = -1;

	/**
	 * Passed by reference to each new adapter, which reads the first lastIndex + 1 entries.
	 */
	public final ProductRecord[] rows = new ProductRecord[1000];

	/**
	 * Doubles each single quote so the value can sit inside a SQL string literal; for example,
	 * O'Neil becomes O''Neil. Null is returned as null.
	 */
	private static String quoteText(String value) {
		if (value == null)
			return null;
		return value.replace("'", "''");
	}

	/**
	 * Looks up the account by GUID and, if a row exists, appends a ProductRecord for it. Debit
	 * goes in cost and credit in price; notes go in note2, the cost name in note1 and the cost
	 * GUID in storeGuid. It then rebuilds the adapter and selects the new line. An unknown GUID
	 * adds nothing.
	 */
	public final void addAccountRow(String accountGuid, double debit, double credit,
			String details, String costName, String costGuid) {
		try {

			final ProductRecord[] rows = this.rows;

			String sql = " select GUID, Code, " + AppDatabase.getNameColumn()
					+ " as Name from Accounts ";
			sql += " where GUID = '" + quoteText(accountGuid) + "'";

			ArbDbCursor cursor = null;
			try {
				cursor = AppDatabase.getDatabase().rawQuery(sql);
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {

					lastIndex++;

					rows[lastIndex] = new ProductRecord();
					// 1-based position: the first line added gets 1.
					rows[lastIndex].typeCode = lastIndex + 1;

					// A fresh GUID tags this line so it can be found again after the adapter is
					// rebuilt.
					rows[lastIndex].parentGuid = ArbSQLGlobal.newGuid();

					rows[lastIndex].barcode = cursor.getGuid("GUID");
					rows[lastIndex].code = cursor.getStr("Code");
					rows[lastIndex].name = cursor.getStr("Name");

					rows[lastIndex].cost = debit;
					rows[lastIndex].price = credit;

					rows[lastIndex].note2 = details;

					rows[lastIndex].note1 = costName;
					rows[lastIndex].storeGuid = costGuid;
					rows[lastIndex].isActive = true;

					String accountGUID = accountEdit.getGUID();
					String entryDate = dateEdit.getDate();
					
					// Rebuilds the adapter from rows, with fromServer set to false.
					loadItems(accountGUID, entryDate, false);

					// Select the row that was just added.
					BaseBondAdapter adapter = itemsAdapter;
					final String guid = rows[lastIndex].parentGuid;

					// Scans the adapter's first notes lines for the tagged GUID and scrolls to the
					// first match.
					for (int i = 0; i < adapter.notes; i++) {
						final ProductRecord item = adapter.lines[i];
						if (item.parentGuid.equals(guid)) {
							adapter.currentRow = i;
							adapter.listView.setSelection(adapter.currentRow);
							break;
						}
					}
				}

			} finally {
				if (cursor != null)
					cursor.close();
			}

			updateTotals();

		} catch (Exception e) {
			ArbGlobal.addError("Acc126", e);
		}

		updateTotals();
	}

	/**
	 * Builds a new EntryBondsAdapter over rows for the given account and date on the calling
	 * thread. It then posts attaching the adapter, refreshing the totals and starting the refresh
	 * thread to the UI thread. It returns at once before ready is set or for the all-zero account
	 * GUID. The wait dialog is closed in finally, even on error.
	 */
	public final void loadItems(String accountGuid, String entryDate,
			boolean fromServer) {

		if (!ready)
			return;

		if (accountGuid.equals("00000000-0000-0000-0000-000000000000"))
			return;

		waitByDefault = true;

		disableViewAndShowWait(null, R.string.loading_please_wait, false);

		try {
			boolean isView = patternType == 5;

			itemsAdapter = new EntryBondsAdapter(MovementFund.this, detailsList,
					rows, lastIndex + 1, accountGuid, entryDate, fromServer,
					isView, hasCostCenter, costAccountBoth);

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						detailsList.setAdapter(itemsAdapter);

						updateTotals();

						startRefreshThread();
					} catch (Exception e) {
						ArbGlobal.addError("Acc152", e);
					}
				}
			});

		} catch (Exception e) {
			ArbGlobal.addError("Acc152", e);
		} finally {
			closeDialogWait(null);
		}
	}

	/**
	 * Shows only the net balance. For example, debit 150 and credit 100 put 50 in the debit box
	 * and leave the credit box empty. Equal totals fall into the else branch, so the debit box
	 * shows the formatted zero.
	 */
	public final void updateTotals() {
		try {
			if (!ready)
				return;

			double totalCredit = itemsAdapter.getTotalCredit();
			double totalDebit = itemsAdapter.getTotalDebit();

			if (totalCredit > totalDebit) {
				creditTotalEdit.setText(BillingUtils.formatAmount(totalCredit
						- totalDebit, false));
				debitTotalEdit.setText("");
			} else {
				creditTotalEdit.setText("");
				debitTotalEdit.setText(BillingUtils.formatAmount(totalDebit
						- totalCredit, false));
			}

			creditTotalEdit.setTextColor(Color.rgb(27, 93, 27));
			debitTotalEdit.setTextColor(Color.BLUE);

		} catch (Exception e) {
			ArbGlobal.addError("Acc305", e);
		}
	}

	// Tag 0 closes the screen, 1 and 2 move the date back or forward.
	public final class NavigationClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			try {
				// The tag was stored as an Integer by startSetting; the cast unboxes it.
				int value = (int) view.getTag();

				switch (value) {
				case 0:
					finish();
					break;
				case 1:
					// View mode moves the date by its view unit; other patterns shift it by a
					// single step.
					if (patternType == 5) {
						dateEdit.shiftDateByView(-1);
					} else {
						dateEdit.shiftDate(-1);
					}

					break;

				case 2:

					if (patternType == 5) {
						dateEdit.shiftDateByView(1);
					} else {
						dateEdit.shiftDate(1);
					}

					break;

				}
			} catch (Exception e) {
				ArbGlobal.addError("Acc152", e);
			}
		}
	}

	/**
	 * The boolean result of addItem is ignored here.
	 */
	public void clickAddItems(View view) {
		addItem();
	}

	public void clickOriginItems(View view) {
	}

	public void clickPrint(View view) {
		saveAndPrint(false);
	}

	public void clickRefresh(View view) {
		reloadDetails();
	}

	public void clickSave(View view) {
		saveItems(false);
	}

	public final class AddItemsClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			clickAddItems(view);
		}
	}

	public final class PrintClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			clickPrint(view);
		}
	}

	/**
	 * A long press passes navigate as true to saveAndPrint, which forwards it through postPattern
	 * to SyncThread.
	 */
	public final class PrintLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View view) {
			saveAndPrint(true);
			return true;
		}

	}

	public final class SaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			clickSave(view);
		}

	}

	public final class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			clickRefresh(view);
		}
	}

	/**
	 * Checks in this order: add permission, modify permission, a chosen counter account, valid
	 * amounts, and a counter account different from the main account. The first failure shows a
	 * message and returns false. It returns true once addAccountRow has been called, even if that
	 * call found no account row.
	 */
	public final boolean addItem() {
		try {
			if (BillingUtils.canAdd(patternGuid)) {
				if (BillingUtils.canModify(patternGuid)) {

					double debit = debitEdit.getDouble();
					double credit = creditEdit.getDouble();

					String details = notesEdit.getStr();

					String accountGuid = itemAccountEdit.getGUID();
					
					String costGuid = costEdit.getGUID();
					String costName = costEdit.getName();

					if (accountGuid
							.equals("00000000-0000-0000-0000-000000000000")) {
						AppDatabase.showMessage(R.string.meg_check_account);
						return false;
					}

					// Rejects a line with both sides positive or both equal. For example, two
					// empty fields read as 0 and 0 are rejected, while 50 and 0 passes.
					if ((debit > 0 && credit > 0) || (debit == credit)) {
						AppDatabase.showMessage(R.string.meg_check_amount);
						return false;
					}

					if (accountGuid.equals(accountEdit.getGUID())) {
						AppDatabase
								.showMessage(R.string.meg_could_not_add_the_same_account);
						return false;
					}

					addAccountRow(accountGuid, debit, credit, details,
							costName, costGuid);

					// Resetting the inputs stops a following save from adding the same line a
					// second time.
					itemAccountEdit
							.setGUID("00000000-0000-0000-0000-000000000000");
					debitEdit.setText("");
					creditEdit.setText("");
					notesEdit.setText("");

					updateTotals();

					return true;

				} else {
					showMes(R.string.mes_you_have_power_modify);
					return false;
				}
			} else {
				showMes(R.string.mes_you_have_power_modify);
				return false;
			}

		} catch (Exception e) {
			ArbGlobal.addError("Acc022", e);
			return false;
		}
	}

	/**
	 * Without a matching BondsPatterns row, the screen closes through errorSettingClose before any
	 * view is wired.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AppOptions.screenLandscape ? R.layout.movement_fund_landscape
				: R.layout.movement_fund_portrait);
		
		initLayout(this);
		
		try {
			patternGuid = getExtrasGUID("PatternsGUID");

			String sql = " select * from BondsPatterns where GUID = '"
					+ quoteText(patternGuid) + "' ";

			ArbDbCursor cursor = null;

			try {
				cursor = AppDatabase.getDatabase().rawQuery(sql);
				cursor.moveToFirst();

				if (!cursor.isAfterLast()) {
					patternName = cursor.getStr(AppDatabase.getNameColumn());

					cursor.getBool("IsFieldDebit");
					cursor.getBool("IsFieldCredit");
					cursor.getBool("IsFieldTie");
					cursor.getBool("IsFieldEquivalent");

					hasCostCenter = cursor.getBool("IsCostCenter");
					costAccountBoth = cursor.getBool("IsCostAccBoth");
					
					hasCurrency = cursor.getBool("IsFieldCurrency");
					defaultAccountGuid = cursor.getGuid("DefAccGUID");

					patternType = cursor.getInt("Type");

					deleteFinal = cursor.getBool("IsDeleteFinal");
				} else {
					errorSettingClose();
					return;
				}
			} finally {
				if (cursor != null)
					cursor.close();
			}

			// Settings from the pattern row are narrowed by global options before startSetting
			// reads them.
			if (!AppOptions.canPrintReceipt()) {
				deleteFinal = false;
			}

			hasCurrency = false;

			if (!AppOptions.canManageStock()) {
				hasCostCenter = false;
			}

			TextView textTitle = (TextView) findViewById(R.id.textTitle);
			textTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
			textTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
			textTitle.setText(patternName);

			ImageView imageFavorites = (ImageView) findViewById(R.id.imageFavorites);
			imageFavorites.setOnClickListener(new ArbBaseActivity.FavLoadClickListener());
			imageFavorites.setOnLongClickListener(new ArbBaseActivity.FavDeleteLongClickListener());

			// The favorites bar is shown only for accountMode 1 or 12.
			if (BillingUtils.accountMode == 1
					|| BillingUtils.accountMode == 12) {
				findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
			}

			// Must come after the pattern fields are loaded, because startSetting reads
			// patternType, defaultAccountGuid, hasCurrency and hasCostCenter.
			startSetting();
			
			startRefreshThread();

			gravityLayoutView(R.id.layoutTitleMain);
			gravityLayoutView(R.id.layoutTitleItems);
			
			// Hides saving, printing and line entry when the cash drawer flag is set, either
			// permission is missing, or accountMode is 10.
			if(AppOptions.isCashDrawerOpen || !BillingUtils.canAdd(patternGuid) 
					|| !BillingUtils.canModify(patternGuid) 
					|| (BillingUtils.accountMode == 10)){
				findViewById(R.id.layoutSave).setVisibility(View.GONE);
				findViewById(R.id.layoutPrint).setVisibility(View.GONE);
				
				findViewById(R.id.layout_entry_details_items).setVisibility(View.GONE);
			}
			
		} catch (Exception e) {
			ArbGlobal.addError("Acc287", e);
			errorSettingClose();
		}
	}

	/**
	 * Any pending typed line is added first, and a rejected line stops the save. The date values
	 * are read on the calling thread before the worker starts.
	 */
	public final void saveAndPrint(final boolean navigate) {
		if (!itemAccountEdit.getGUID().equals(
				"00000000-0000-0000-0000-000000000000")) {
			if (!addItem())
				return;
		}

		final String entryDate = dateEdit.getDate();
		final String currentDateTime = dateEdit.getDateTime();

		showWaitMessage(R.string.save_please_wait);

		final Thread thread = new Thread() {
			@Override
			public void run() {
				// Nothing is printed after a failed save.
				boolean failed = false;
				// A connection failure returns early, but finally still runs with failed set: the
				// wait closes and the lines reload, but no print follows.
				try {
					if (!AppDatabase.connectDatabase(MovementFund.this)) {
						showMes(R.string.meg_error_connecting_database);
						failed = true;
						return;
					}
					
					AppDatabase.getConnection().transactionBegin();
					Thread.sleep(1);

					itemsAdapter.saveBonds(entryDate, currentDateTime);

					AppDatabase.getConnection().transactionSuccess();
				} catch (Exception e) {
					// The rollback is followed by a reconnect attempt, so the next save starts
					// from a fresh connection call.
					AppDatabase.getConnection().transactionRollback();
					ArbGlobal.addError("Acc996", e);
					AppDatabase.connectDatabase(MovementFund.this);
					failed = true;
				} finally {
					closeDialogWait(null);
					reloadDetails();
					
					if (!failed)
						postPattern(navigate);
				}
			}
		};

		thread.start();
	}

	/**
	 * Builds a preview label from the pattern name and the account name, and points the shared
	 * print manager at the current adapter. It then starts a SyncThread whose caption joins the
	 * pattern, the date text and the account, each followed by a semicolon.
	 */
	public final void postPattern(boolean navigate) {
		PreviewLabels prevLabels = new PreviewLabels(0);
		prevLabels.label = patternName;
		prevLabels.value = accountEdit.getName();

		PrintManager2 printManager = (PrintManager2) AppContext.printManager;
		printManager.owner = itemsAdapter;

		try {
			new SyncThread(printManager, this,
					patternName + ";" + dateEdit.getText() + ";"
							+ accountEdit.getName() + ";", navigate,
					AppDatabase.databaseName,
					SettingsActivity.printPreview, prevLabels).start();
		} catch (Exception e) {
			ArbGlobal.addError("Acc881", e);
		}
	}
	
	/**
	 * Captures the date and account on the calling thread. A worker then sets lastIndex to -1, so
	 * local lines drop out of the count, and reloads with fromServer set to true.
	 */
	public final void reloadDetails() {

		final String entryDate = dateEdit.getDate();
		final String accountGuid = accountEdit.getGUID();

		showWaitMessage(R.string.loading_please_wait);
		
		final Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					lastIndex = -1;

					loadItems(accountGuid, entryDate, true);

				} catch (Exception e) {
					ArbGlobal.addError("Acc888", e);
				} finally {
					closeDialogWait(null);
				}
			}
		};

		thread.start();
	}
	

	/**
	 * The order matters here. dateEdit.reset and the default account selection happen before their
	 * change listeners are attached, so they do not trigger loads. linkAmounts is enabled last.
	 * The finally block sets ready and reloads even if wiring failed.
	 */
	@Override
	public final void startSetting() {
		try {
			reloadOnQuit = true;
			
			detailsList = (ListView) findViewById(R.id.listDetails);

			ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
			imageMenu.setTag(NONE);
			imageMenu.setOnClickListener(new NavigationClickListener());

			ImageView imageLeft = (ImageView) findViewById(R.id.imageLeft);
			imageLeft.setTag(1);
			imageLeft.setOnClickListener(new NavigationClickListener());

			ImageView imageRight = (ImageView) findViewById(R.id.imageRight);
			imageRight.setTag(2);
			imageRight.setOnClickListener(new NavigationClickListener());
			
			final String AccountType = "IsForceCostCenter";

			accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
			accountEdit.infoLabel = (TextView) findViewById(R.id.textAccounts);

			if (patternType == 5) {
				// Lists accounts flagged IsView with Type 1 that are no other account's parent and
				// that belong to a viewable employee.
				String where = " (IsView = 1) and (Type = 1) and (Accounts.GUID not in (select ParentGuid from Accounts)) ";
				where += " and (GUID in (select AccountGUID from Employees where IsView = 1))";
				accountEdit.loadAccounts(this, where);
			} else {
				accountEdit.loadLeafAccounts(this);
				accountEdit.setGUID(defaultAccountGuid);
			}

			dateEdit = (CalendarEdit) findViewById(R.id.editDate);
			dateEdit.setDataSource(this);
			
			if(patternType == 5)
				dateEdit.reset();

			itemAccountEdit = (AccountsEdit) findViewById(R.id.editAccountsItems);
			itemAccountEdit.infoLabel = (TextView) findViewById(R.id.textAccountsItems);
			
			// Tells the editor which account fields to keep; the listener below reads them back
			// through getHold1 and getHold2.
			itemAccountEdit.flagField = AccountType;
			itemAccountEdit.costGuidField = "CostGUID";
			
			itemAccountEdit.loadLeafAccounts(this);

			// An account that forces a cost center brings its default cost along.
			itemAccountEdit.setOnSetGuid(new ActionHandler.OnGuidSetListener() {
				
				@Override
				public void onGuidChanged(RowData rowData, String oldGuid) {
					try{
						// The cost is filled only when cost centers are on, the first held value
						// converts to true, and the second is neither the all-zero GUID nor empty.
						if(hasCostCenter && ArbConvert.StrToBool(itemAccountEdit.getHold1())
								&& !itemAccountEdit.getHold2().equals("00000000-0000-0000-0000-000000000000") 
								&& !itemAccountEdit.getHold2().equals("")){
							
							costEdit.setGUID(itemAccountEdit.getHold2());
							
						}
					}catch(Exception e){
						ArbGlobal.addError("Acc524", e);
					}
				}
			});
			
			costEdit = (CostEdit) findViewById(R.id.editCostItems);
			costEdit.infoLabel = (TextView)findViewById(R.id.textCostItems);
			costEdit.loadCosts(this);

			ArbDbButton buttonPrint = (ArbDbButton) findViewById(R.id.butPrint);
			buttonPrint.setOnClickListener(new PrintClickListener());
			buttonPrint.setOnLongClickListener(new PrintLongClickListener());
			buttonPrint.setIconResource(R.drawable.but_print);

			ArbDbButton buttonSave = (ArbDbButton) findViewById(R.id.butSave);
			buttonSave.setOnClickListener(new SaveClickListener());
			buttonSave.setIconResource(R.drawable.but_save);

			ArbDbButton buttonRefresh = (ArbDbButton) findViewById(R.id.butRefresh);
			buttonRefresh.setOnClickListener(new RefreshClickListener());
			buttonRefresh.setIconResource(R.drawable.but_refresh);

			ArbDbButton buttonAddItems = (ArbDbButton) findViewById(R.id.buttonAddItems);
			buttonAddItems.setOnClickListener(new AddItemsClickListener());
			buttonAddItems.setIconResource(R.drawable.but_add);

			debitTotalEdit = (ArbDBEditTotal) findViewById(R.id.editDebitTotal);
			creditTotalEdit = (ArbDBEditTotal) findViewById(R.id.editCreditTotal);

			debitEdit = (ArbDBEditText) findViewById(R.id.editDebit);
			creditEdit = (ArbDBEditText) findViewById(R.id.editCredit);
			notesEdit = (ArbDBEditText) findViewById(R.id.editNotesItems);

			accountEdit
					.setOnSetGuid(new ActionHandler.OnGuidSetListener() {

						@Override
						public void onGuidChanged(RowData rowData, String oldGuid) {
							
							String accountGuid = rowData.guid;
							String entryDate = dateEdit.getDate();
							
							showWaitMessage(R.string.loading_please_wait);
							// Any change of main account starts a FundMovementThread for that
							// account and the current date behind a wait message.
							new FundMovementThread(MovementFund.this, accountGuid, entryDate).start();
							
						}
					});
			
			
			dateEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Every date text change reloads the lines from the server.
					reloadDetails();
				}
			});
			
			// Debit and credit exclude each other: typing one clears the other.
			debitEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					// The flag is cleared while the other field is emptied, so that field's
					// watcher does not clear this one in turn.
					if(linkAmounts){
						linkAmounts = false;
						creditEdit.setText("");
						linkAmounts = true;
					}
				}
				
			});
			
			creditEdit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
					
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(linkAmounts){
						linkAmounts = false;
						debitEdit.setText("");
						linkAmounts = true;
					}
				}
				
			});
			
			if (!hasCurrency) {
				findViewById(R.id.textCurrencyItems).setVisibility(View.GONE);
				findViewById(R.id.layoutCurrencyItems)
						.setVisibility(View.GONE);
				findViewById(R.id.linearCurrency).setVisibility(View.GONE);
			}
			
			if (!hasCostCenter) {
				findViewById(R.id.textCostItems).setVisibility(View.GONE);
				findViewById(R.id.editCostItems).setVisibility(View.GONE);
				findViewById(R.id.linearCost).setVisibility(View.GONE);
			}
		
			// The VAT fields are hidden for every pattern.
			findViewById(R.id.layoutVatValue).setVisibility(View.GONE);
            findViewById(R.id.textVatValueItem).setVisibility(View.GONE);
            findViewById(R.id.editVatValue).setVisibility(View.GONE);
            
            findViewById(R.id.layoutVatRate).setVisibility(View.GONE);
            findViewById(R.id.textVatRateItem).setVisibility(View.GONE);
            findViewById(R.id.editVatRate).setVisibility(View.GONE);

            setLayoutColorAndLang();
            super.startSetting();
            
			lastIndex = -1;
			
			linkAmounts = true;
			
			gravityTextView(R.id.layoutCards);

		} catch (Exception e) {
			ArbGlobal.addError("Acc152", e);
		} finally {
			ready = true;
			reloadDetails();
		}
	}

	/**
	 * Does nothing while the cash drawer flag is set. Otherwise it adds any pending typed line and
	 * then runs the same transactional save as saveAndPrint, but without printing.
	 */
	public final void saveItems(final boolean closeOrNew) {
		
		if(AppOptions.isCashDrawerOpen)
			return;
		
		if (!itemAccountEdit.getGUID().equals(
				"00000000-0000-0000-0000-000000000000")) {
			if (!addItem())
				return;
		}

		final String entryDate = dateEdit.getDate();
		final String currentDateTime = dateEdit.getDateTime();

		showWaitMessage(R.string.save_please_wait);

		final Thread thread = new Thread() {
			@Override
			public void run() {
				boolean failed = false;
				try {
					if (!AppDatabase.connectDatabase(MovementFund.this)) {
						showMes(R.string.meg_error_connecting_database);
						failed = true;
						return;
					}
					
					AppDatabase.getConnection().transactionBegin();

					itemsAdapter.saveBonds(entryDate, currentDateTime);

					AppDatabase.getConnection().transactionSuccess();
				} catch (Exception e) {
					AppDatabase.getConnection().transactionRollback();
					ArbGlobal.addError("Acc887", e);
					failed = true;
					AppDatabase.connectDatabase(MovementFund.this);
				} finally {
					closeDialogWait(null);
					
					// With closeOrNew the screen quits after a save that succeeded, and stays
					// open otherwise. Without it the lines are reloaded.
					if (closeOrNew) {
						if (!failed)
							quit();
					} else {
						reloadDetails();
					}
				}
			}
		};

		thread.start();
	}
	
	/**
	 * Saves and closes the screen, but only if the save succeeds.
	 */
	@Override
	public final void onSaveConfirmed(){
		try{
			saveItems(true);
		}catch(Exception e){
    		ArbGlobal.addError("Acc895", e);
    	}
	}
}
