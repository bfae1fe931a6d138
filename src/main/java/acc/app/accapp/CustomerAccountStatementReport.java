/*
 * Builds the filter screen for an account statement report and, on apply, turns the chosen filters
 * into query text that it passes to CustomerAccountStatementPreview in an Intent. startReport
 * binds and loads the filter widgets and shows or hides sections according to settings, and
 * onOptionsLoaded declares the report columns. saveAndApply reads those widgets and builds either
 * one stored procedure call, or two SELECT statements: sql for bill lines and sql2 for accounts
 * with entries. The widget fields are set in startReport and read in saveAndApply and
 * setEndHistory, so startReport must run before either. setEndHistory pre-fills the customer
 * picker from the inherited guid or accountGuid.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.GeneralReportActivity;
import app.main.OptionLabels;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.OrderReportCustSpinner;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.SqlText;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Fields such as editUsers, startDateEdit, endDateEdit, dateFrom, dateTo, reportType, guid,
 * accountGuid and useStoredProcedure are not declared here and come from GeneralReportActivity.
 */
public class CustomerAccountStatementReport extends GeneralReportActivity {
	
	/**
	 * chekShowDetails decides whether the quantity and price columns are printed, and is sent to
	 * the preview as isDetails.
	 */
	public CheckBox chekShowDetails, checkReconciliation, checkPreviousBalance;
	public CurrencySpinner spinnerCurrency;
	public OrderReportCustSpinner spinnerOrder;
	public CostEdit editCost;
	public AccountsEdit editAccounts;
	public CustomersEdit editCustomers;
	public GroupsEdit editGroups;
	public MaterialsEdit editMaterials;
	/**
	 * checkOnlyCustomers narrows both queries to customer accounts and picks which preview title
	 * is used.
	 */
	public CheckBox checkOnlyCustomers;

	@Override
	public final int getTitleId() {
		return R.string.account_statement;
	}
	
	@Override
	public final int getLayoutId() {
		// reportKey is assigned as a side effect of asking for the layout, so code that reads it
		// depends on getLayoutId having been called first.
		reportKey = "account_statement";
		return R.layout.customer_account_statement;
	}
	
	@Override
	public void startReport(View reportView) {
		// The base setup runs first, before this screen's own widgets are bound and filled.
		super.startReport(reportView);
		
		editAccounts = (AccountsEdit) reportView.findViewById(R.id.editAccounts);
		editAccounts.loadViewAccounts(this);
		editCustomers = (CustomersEdit) reportView.findViewById(R.id.editCustomers);
		editCustomers.loadCustomers(this);
		editGroups = (GroupsEdit) reportView.findViewById(R.id.editGroups);
		editGroups.loadGroups(this, false);
		editMaterials = (MaterialsEdit) reportView.findViewById(R.id.editMaterials);
		editMaterials.loadMaterials(this, false);
		editCost = (CostEdit) reportView.findViewById(R.id.editCost);
		editCost.loadCosts(this);
		
		spinnerOrder = (OrderReportCustSpinner) reportView.findViewById(R.id.spinnerOrder);
		// If the spinner cannot be filled, the error is logged under "Acc229" and setup carries
		// on, so setIndex(1) still runs.
		try {
			spinnerOrder.setItemsWithNumbers(this, null, OptionLabels.dateTypeLabels);
		} catch (Exception e) {
			ArbGlobal.addError("Acc229", e);
		}
		// Index 1 is the default, so isOrderData starts out false and the procedure receives 2
		// unless the user picks index 0.
		spinnerOrder.setIndex(1);
		checkOnlyCustomers = (CheckBox) reportView.findViewById(R.id.checkOnlyCustomers);
		chekShowDetails = (CheckBox) reportView.findViewById(R.id.checkShowDetails);
		checkReconciliation = (CheckBox) reportView.findViewById(R.id.checkReconciliation);
		checkPreviousBalance = (CheckBox) reportView.findViewById(R.id.checkPreviousBalance);
		spinnerCurrency = (CurrencySpinner) reportView.findViewById(R.id.spinnerCurrency);
		spinnerCurrency.loadCurrencies(this, false, false);
				
		// When accountMode is 7, the account picker is disabled and the user section is hidden;
		// saveAndApply then refuses to run without a customer.
		if (BillingUtils.accountMode == 7) {
			editAccounts.setEnabled(false);
			reportView.findViewById(R.id.layoutUser).setVisibility(View.GONE);
		}
		
		// Only the stored procedure call passes checkPreviousBalance, so its section is shown only
		// on that path.
		if (useStoredProcedure)
			reportView.findViewById(R.id.layoutPreviousBalance).setVisibility(View.VISIBLE);
		
		// The currency filter appears only when partial currency is on and the procedure is used;
		// the SELECT path never reads spinnerCurrency.
		if (AppSettings.isPartCurrency && useStoredProcedure) {
			reportView.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		}
		
		// Without stock management the cost section stays hidden and the cost editor's tag is
		// cleared.
		if (AppSettings.canManageStock()) {
			reportView.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);			
		} else
			editCost.setTag(null);
		
		addSourcesReport("", true, true, SettingsActivity.sourcePosStatement, SettingsActivity.sourcePosStatement, true);
	}
	
	@Override
	public final void onOptionsLoaded() {
		// The Date column is a price option on the procedure path and a special option on the
		// SELECT path, each at width 2.0.
		if (useStoredProcedure)
			addPriceOption(2.0, R.string.acc_date, "Date");
		else
			addSpecialOption(2.0, R.string.acc_date, "Date");
		
		// Option names must match the column aliases returned by the procedure or by the SELECT
		// built in saveAndApply, because the preview looks them up by name.
		addLabelOption("Number");
		addLabelOption("BillsPatternsGUID");
		addLabelOption("IsInput");
		addPriceOption(2.0, R.string.type_bill, "BillName");
		addLabelOption("CustomerName");
		addLabelOption("NumBound");
		addFilterOption(1.0, R.string.debit, "Debit");
		addFilterOption(1.0, R.string.credit, "Credit");
		addPriceOption(3.0, R.string.notes, "Notes");
		addLabelOption("Code");
		addLabelOption("Name");
		addFixedOption(R.string.qty, "Qty");
		// Columns marked printed = false are still declared, so their values stay available to the
		// preview.
		addFixedOption(R.string.gift, "BonusQty").printed = false;
		addFilterOption(1.0, R.string.price, "Price");
		addFilterOption(1.0, R.string.vat, "VAT").printed = false;
		addFilterOption(1.0, R.string.total, "Total");
		addLabelOption("PayType");
		// With fewer than 2 allowed columns Unity is only a label; otherwise it becomes a 1.5-wide
		// column that is not printed by default.
		if (AppSettings.getMaxColumns() < 2)
			addLabelOption("Unity");
		else
			addPriceOption(1.5, R.string.unity, "Unity").printed = false;
		addPriceOption(2.0, R.string.billing_notes, "NotesBill").printed = false;
		addPriceOption(1.5, R.string.user, "UserName").printed = false;
		addPriceOption(1.0, R.string.reference_number, "NumRegester").printed = false;
		addLabelOption("AccountGUID");
		addLabelOption("BillGUID");
		addLabelOption("MaterialGUID");
		addLabelOption("CustomerGUID");
		addLabelOption("Disc");
		addLabelOption("Extra");
		addLabelOption("Tax");
		addLabelOption("PayCash");
		addLabelOption("PayBank");
		// The procedure path labels NotesBill, while the SELECT path labels the item notes alias
		// NotesItems.
		if (useStoredProcedure)
			addLabelOption("NotesBill");
		else
			addLabelOption("NotesItems");
		addLabelOption("EntryGUID");
		addLabelOption("BackColor");
		addLabelOption("FontColor");
	}
	
	@Override
	public final void saveAndApply(boolean forPrint) {
		super.saveAndApply(forPrint);

		try	{
			// Nothing is read from the widgets when checkSourcesSelected returns true.
			if (checkSourcesSelected()) return;
				
			// Index 0 of the order spinner selects order data; the procedure receives 1 for it and
			// 2 otherwise.
			boolean isOrderData = (spinnerOrder.getIndex() == 0);
			
			String customerGUID = editCustomers.getGUID();
			// Under accountMode 7, a customer GUID equal to the all-zero GUID stops the report
			// with a message.
			if (BillingUtils.accountMode == 7) {
				if (customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
					showMes(R.string.meg_check_customer);
					return;
				}
			}

			boolean isShowDetails = chekShowDetails.isChecked();
			// When details are off, the five detail columns are marked as not printed and the
			// changed options are stored through ReportPreview.storeRows.
			if (!isShowDetails){
				findOption("Qty").printed = false;
				findOption("BonusQty").printed = false;
				findOption("Price").printed = false;
				findOption("VAT").printed = false;
				findOption("Total").printed = false;
				ReportPreview.storeRows(options);
			}

			// Printing swaps in the print name column, which every name lookup below then uses.
			String tableName = AppDatabase.getNameColumn();
			if (forPrint)
				tableName = AppDatabase.getPrintNameColumn();

			dateFrom = startDateEdit.getDate();
			// The end date comes from getDateEnd, and the procedure call and both queries all use
			// it as an inclusive upper bound.
			dateTo = endDateEdit.getDateEnd();
			String accountGUID = editAccounts.getReportGUID();
			String groupGUID = editGroups.getReportGUID();
			String materialGUID = editMaterials.getGUID();
			String userGUID = editUsers.getGUID();
			String costGUID = editCost.getReportGUID();
			String currencyGUID = spinnerCurrency.getGUID();
			boolean isOnlyCustomers = checkOnlyCustomers.isChecked();
			boolean currentBalance = checkPreviousBalance.isChecked();
			boolean reconciliation = checkReconciliation.isChecked();

			// applyCustomerFilter is called before the pattern filter text is read.
			applyCustomerFilter(editCustomers, editAccounts, spinnerCurrency, editCost);
			String patternsWhere = getPatternsWhere();
			String sql;
			String sql2 = "";
			String reconciliationGUID;
			// Procedure arguments are positional, so adding, removing or reordering one must match
			// the procedure's parameter order exactly; for example, isOrderData true sends 1 as
			// the ninth argument.
			if (useStoredProcedure) {
				sql = "EXECUTE proCustomerAccountStatement '" + dateFrom + "', '" + dateTo + "' ";
				sql += ", " + SqlText.quoteGuid(accountGUID);
				sql += ", " + SqlText.quoteGuid(customerGUID);
				sql += ", " + SqlText.quoteGuid(groupGUID);
				sql += ", " + SqlText.quoteGuid(materialGUID);
				sql += ", " + SqlText.quoteGuid(userGUID);
				sql += ", " + SqlText.booleanToSql(currentBalance);
				sql += ", " + SqlText.quoteGuid(currencyGUID);
				if (isOrderData)
					sql += ", " + SqlText.intToString(1);
				else
					sql += ", " + SqlText.intToString(2);
				sql += ", " + SqlText.booleanToSql(forPrint);
				// Localized labels are passed as arguments so the procedure can write ready-made
				// texts into its rows.
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.entry_bond));
				sql += ", " + SqlText.quoteGuid(costGUID);
				sql += ", " + SqlText.booleanToSql(reconciliation);
				sql += ", " + SqlText.booleanToSql(isShowDetails);
				sql += ", " + SqlText.booleanToSql(isOnlyCustomers);
				sql += ", " + SqlText.quoteUnicode(getPatternsText());
				// These two arguments are always the constants 0 and false on this screen.
				sql += ", " + SqlText.intToString(0);
				sql += ", " + SqlText.booleanToSql(false);
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.cash));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.futures));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.bank));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.credit_card));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.gift_card));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.paypal));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.bill_value));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.total));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.current_balance));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.previous_balance));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.disc));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.extra));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.tax));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.cash_payment));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.bank_payment));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.supplier));
				sql += ", " + SqlText.quoteUnicode(getLabel(R.string.customer));
				// The procedure receives the reconciliation flag itself, so the preview gets the
				// all-zero GUID here.
				reconciliationGUID = "00000000-0000-0000-0000-000000000000";
			} else {
				// With no account chosen but a customer chosen, the customer's own AccountGUID is
				// looked up; otherwise the chosen account, which may be the all-zero GUID, is
				// used.
				if (accountGUID.equals("00000000-0000-0000-0000-000000000000") && !customerGUID.equals("00000000-0000-0000-0000-000000000000")) {
					reconciliationGUID = AppDatabase.getDatabase().getValueGuid("Customers", "AccountGUID",
							"GUID = '" + customerGUID + "'");										
				} else
					reconciliationGUID = accountGUID;
				
				// Applies only when reconciliation is checked and an account was resolved. The
				// start date is then replaced by the date getReconciliationDate returns. Both the
				// bill query and the entry query use this new start.
				if (checkReconciliation.isChecked() && !reconciliationGUID.equals("00000000-0000-0000-0000-000000000000")) {
					// The start date is read again from the editor before being replaced by the
					// reconciliation date.
					dateFrom = startDateEdit.getDate();
					dateFrom = AppContext.getReconciliationDate(dateFrom, reconciliationGUID);
				}
				
				// One row per bill item. Debit holds TotalNet when IsInput is 0, and Credit holds
				// it when IsInput is 1. Qty and BonusQty are divided by the factor for the item's
				// unit index, so Unity 2 with Unit3Fact 12 turns Qty 24 into 2. Price adds the
				// per-unit share of Extra minus Disc: Price 10, Disc 6, Extra 0 and 2 units give
				// 10 + (-6 / 2) = 7. In Price a zero factor counts as 1.
				sql = " select " +
						" Bills.Date, Bills.Number, BillsPatternsGUID, BillsPatterns.IsInput as IsInput, Coalesce(BillsPatterns." + tableName + ", '') as BillName, " +
						" Coalesce(Customers." + tableName + ", Accounts." + tableName + ") as CustomerName, " +
						" '' as NumBound, " +
						" Case BillsPatterns.IsInput " +
						"   When 0 then Bills.TotalNet " +
						"   else 0 " +
						" end as Debit, " +
						" Case BillsPatterns.IsInput " +
						"   When 1 then Bills.TotalNet " +
						"   else 0 " +
						" end as Credit, " +
						" '' as Notes, " +
						" Materials.Code, Materials." + tableName + " as Name " +
						" , BillItems.Qty / " + 
						"   Case BillItems.Unity " +
						"     When 4 then Materials.Unit5Fact " +
						"     When 3 then Materials.Unit4Fact " +
						"     When 2 then Materials.Unit3Fact " +
						"     When 1 then Materials.Unit2Fact " +
						"     else 1 " +
						"   end as Qty " +
						" , BillItems.BonusQty / " +
						"   Case BillItems.Unity " +
						"     When 4 then Materials.Unit5Fact " +
						"     When 3 then Materials.Unit4Fact " +
						"     When 2 then Materials.Unit3Fact " +
						"     When 1 then Materials.Unit2Fact " +
						"     else 1 " +
						"   end as BonusQty " +
						" , BillItems.Price + (" +
						"    case BillItems.Qty " +
						"     When 0 then 0 " +	
						"     else (BillItems.Extra-BillItems.Disc)/" +
						"      (BillItems.Qty/case BillItems.Unity " +	
						"       when 1 then case Materials.Unit2Fact when 0 then 1 else Materials.Unit2Fact end" +
						"       when 2 then case Materials.Unit3Fact when 0 then 1 else Materials.Unit3Fact end" +
						"       when 3 then case Materials.Unit4Fact when 0 then 1 else Materials.Unit4Fact end" +
						"       when 4 then case Materials.Unit5Fact when 0 then 1 else Materials.Unit5Fact end" +
						"       else 1" +
						"      end)" +
						"    end" +
						"   ) as Price " +
						" , BillItems.VAT as VAT, 0 as Total, Bills.PayType as PayType " +
						" , Case BillItems.Unity " +
						"     When 4 then Materials.Unit5 " +
						"     When 3 then Materials.Unit4 " +
						"     When 2 then Materials.Unit3 " +
						"     When 1 then Materials.Unit2 " +
						"     else Materials.Unity " +
						"   end as Unity " +
						" , Bills.Notes as NotesBill " +
						" , Coalesce(Users." + tableName + ", '') as UserName " +
						" , Bills.NumberRegester as NumRegester " +
						" , Coalesce(CustAcc.Guid, Accounts.Guid) as AccountGUID " +
						" , Bills.Guid as BillGUID " +
						" , Materials.Guid as MaterialGUID " +
						" , Coalesce(Customers.Guid, '00000000-0000-0000-0000-000000000000') as CustomerGUID " +
						" , Bills.Disc as Disc " +
						" , Bills.Extra as Extra " +
						" , Bills.Tax as Tax " +
						" , Bills.PayCash as PayCash " +
						" , Bills.PayBank as PayBank " +
						" , BillItems.Notes as NotesItems " +
						" , '00000000-0000-0000-0000-000000000000' as EntryGUID, 0 as BackColor, 0 as FontColor " +
						" from BillItems " +
						" inner join Bills on Bills.Guid = BillItems.ParentGUID " +
						" inner join BillsPatterns on BillsPatterns.Guid = BillsPatternsGUID " +
						" inner join Materials on Materials.Guid = BillItems.MaterialGUID " +
						" inner join Accounts on Accounts.Guid = Bills.CustAccGUID " +
						" left join Customers on Customers.Guid = Bills.CustGUID " +
						" left join Accounts as CustAcc on CustAcc.Guid = Customers.AccountGUID " +
						" left join Users on Users.Guid = Bills.UserGUID ";
				
				// Bills must fall in the date range, be outside the recycle bin and be posted.
				sql += " where Bills.Date >= '" + dateFrom + "'";
				sql += " and Bills.Date <= '" + dateTo + "'";
				sql += " and (Bills.IsRecycleBin = 0) ";
				sql += " and (Bills.IsPosted = 1) ";
				
				// The chosen account is widened to its child accounts. A bill matches through its
				// customer's account, its own account or, unless only customers are wanted, an
				// entry whose items touch those accounts.
				if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
					String accounts = AccountQueries.buildQuotedChildGuids(accountGUID);					
					sql += " and ( ";
					sql += " Customers.AccountGUID in (" + accounts + ") or CustAcc.Guid in (" + accounts + ") or Accounts.Guid in (" +  accounts + ") ";
					if (!isOnlyCustomers)					
						sql += " or Bills.EntryGUID in (select EntryBondsItems.ParentGUID from EntryBondsItems where EntryBondsItems.AccountGUID in (" + accounts + ")) ";
					sql += " ) ";
				}
				// Each remaining filter is added only when its GUID differs from the all-zero
				// GUID.
				if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Bills.CustGUID = '" + customerGUID + "'";
				if (!groupGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (Materials.GroupGUID in (" + AppContext.getGroupsGuids(groupGUID) + ")) ";
				if (!materialGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and BillItems.MaterialGUID = '" + materialGUID + "'";
				if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and Bills.UserGUID = '" + userGUID + "'";
				// A cost filter matches the chosen cost and its direct children only, one level
				// deep.
				if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql += " and (Bills.CostGUID = '" + costGUID + "' or Bills.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
				if (!patternsWhere.equals(""))
					sql += " and BillsPatternsGUID in (" + patternsWhere + ")";
				// Rows are grouped by customer or account name and then by date; within a date,
				// IsInput 1 rows come before IsInput 0, and then rows follow bill number and item
				// number.
				sql += " order by Coalesce(Customers." + tableName + ", Accounts." + tableName + "), Bills.Date, BillsPatterns.IsInput DESC, Bills.Number, BillItems.Number ";
				
				// sql2 lists the accounts that have posted entries in the range; with only
				// customers, the inner join on Customers keeps only accounts linked to a customer.
				sql2 = "";
				if (isOnlyCustomers)
					sql2 += " select EntryBondsItems.AccountGUID from EntryBonds " +
							" inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
		                    " inner join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";
				else
					sql2 += " select EntryBondsItems.AccountGUID from EntryBonds " +
							" inner join EntryBondsItems on EntryBonds.Guid = EntryBondsItems.ParentGUID " +
		                    " left join Customers on Customers.AccountGUID = EntryBondsItems.AccountGUID ";		
				// The left join on Bills exists only so the later COALESCE check can drop entries
				// that a bill points to.
				sql2 += " left join Bills on Bills.EntryGUID = EntryBonds.GUID ";								
				sql2 += " where EntryBonds.Date >= '" + dateFrom + "' and EntryBonds.Date <= '" + dateTo + "'";
				sql2 += " and (EntryBonds.IsRecycleBin = 0) and (EntryBonds.IsPosted = 1) ";
				if (!accountGUID.equals("00000000-0000-0000-0000-000000000000")) {
					String accounts = AccountQueries.buildQuotedChildGuids(accountGUID);					
					sql2 += " and ( ";
					sql2 += " Customers.AccountGUID in (" + accounts + ") or EntryBondsItems.AccountGUID in (" + accounts + ") ";
					sql2 += " ) ";
				}
				if (!customerGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql2 += " and Customers.GUID = '" + customerGUID + "'";
				
				// Only entries that were not generated from bills
				sql2 += " and (COALESCE(Bills.EntryGUID, '00000000-0000-0000-0000-000000000000') = '00000000-0000-0000-0000-000000000000') ";
				
				if (!userGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql2 += " and EntryBonds.UserGUID = '" + userGUID + "'";
				if (!costGUID.equals("00000000-0000-0000-0000-000000000000"))
					sql2 += " and (EntryBondsItems.CostGUID = '" + costGUID + "' or EntryBondsItems.CostGUID in (select GUID from Cost where ParentGUID = '" + costGUID + "'))";
				// Grouping returns each account once, however many entry items it has.
				sql2 += " group by EntryBondsItems.AccountGUID ";
			}

			// The preview title depends only on the only-customers box.
			if (isOnlyCustomers)
				reportType = getLabel(R.string.customer_account_statement_preview);
			else
				reportType = getLabel(R.string.account_statement_preview);			
			
			// The preview reads these extras by key, so the key strings must stay in step with
			// CustomerAccountStatementPreview.
			Intent intent = new Intent(this, CustomerAccountStatementPreview.class);

			intent.putExtra("UserGUID", userGUID);
			intent.putExtra("costGUID", costGUID);
			intent.putExtra("isDetails", isShowDetails);
			intent.putExtra("isOrderData", isOrderData);
			intent.putExtra("sql", sql);
			intent.putExtra("sql2", sql2);
			intent.putExtra("ReconciliationGUID", reconciliationGUID);
			intent.putExtra("patternsWhere", patternsWhere);
			intent.putExtra("currentBalanceText", getLabel(R.string.current_balance));
			// The customer name is shown only when no single customer was chosen, that is, when
			// customerGUID equals the all-zero GUID.
			intent.putExtra("isShowCustomerName", customerGUID.equals("00000000-0000-0000-0000-000000000000"));
			// The built Intent and the print flag go to putReportExtras.
			putReportExtras(intent, forPrint);
		}catch(Exception e) {
			// Any exception while building the queries is logged under "Acc290", and no preview
			// data is produced.
			ArbGlobal.addError("Acc290", e);
		}
	}
			
	@Override
	public final void setEndHistory() {
		super.setEndHistory();

		// A non-zero guid takes priority; accountGuid is used only when guid equals the all-zero
		// GUID, and both are loaded into the customer picker.
		if (!guid.equals("00000000-0000-0000-0000-000000000000"))
			editCustomers.setGUID(guid);
		else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000"))
			editCustomers.setGUID(accountGuid);
	}
}
