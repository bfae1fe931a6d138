/*
 * Builds a report of entry bonds flagged as being in the recycle bin and hands its query to a
 * preview screen. startReport binds the filter widgets and loads their choices. saveAndApply reads
 * those widgets and builds either a stored-procedure call or a grouped select with a where clause.
 * It then starts DeletedBondPreview with the query and header texts as extras. onOptionsLoaded
 * declares the report columns by the select's aliases, and setEndHistory prefills the account
 * filter; both saveAndApply and setEndHistory read fields that only startReport assigns.
 */
package acc.app.accapp;

import app.main.AppContext;
import app.main.GeneralReportActivity;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CostEdit;
import acc.app.acclib.CurrencySpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.SqlText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class DeletedBondReport extends GeneralReportActivity {
	public ArbDbBarcodeEdit bondNumEdit;
	public AccountsEdit accountsEdit;
	public UsersEdit editorEdit;
	public CostEdit costEdit;
	public CurrencySpinner currencySpinner;

	/**
	 * Runs the parent's version first, then reads every filter; any exception, including one from
	 * a widget that was never bound, is logged under Acc239 and no preview starts.
	 */
	@Override
	public final void saveAndApply(boolean isLatin) {
		super.saveAndApply(isLatin);
		try {
			String accountWhere = accountsEdit.getGUID();
			String dateFromWhere = startDateEdit.getDate();
			String dateToWhere = endDateEdit.getDateEnd();
			String costWhere = costEdit.getReportGUID();
			String userWhere = usersEdit.getGUID();
			String editorWhere = editorEdit.getGUID();
			int bondNum = bondNumEdit.getInt();

			String prnSql = "";
			String accountName = "";
			String currencyReport = "";
			// The procedure takes its arguments by position: dates, bond number, account, cost,
			// currency, user, editor, the Latin flag, then two localized labels, so their order
			// must stay as written. Only this branch fills currencyReport, so the other path sends
			// an empty currency header.
			if (useStoredProcedure) {
				prnSql = "EXECUTE proDeletedBondReport '" + dateFromWhere + "', '" + dateToWhere + "' ";
				prnSql += ", " + Integer.toString(bondNum);
				prnSql += ", " + SqlText.quoteGuid(accountWhere);
				prnSql += ", " + SqlText.quoteGuid(costWhere);
				prnSql += ", " + SqlText.quoteGuid(currencySpinner.getGUID());
				prnSql += ", " + SqlText.quoteGuid(userWhere);
				prnSql += ", " + SqlText.quoteGuid(editorWhere);
				prnSql += ", " + SqlText.booleanToSql(isLatin);
				prnSql += ", " + SqlText.quoteUnicode(getLang(R.string.delete));
				prnSql += ", " + SqlText.quoteUnicode(getLang(R.string.entry_bond));
				currencyReport = getLang(R.string.currency) + ": " + currencySpinner.getName();
				// The cost part is added only when a cost name exists, giving for example
				// "Currency: X / Cost center: Y".
				if (!costEdit.getName().equals("")) {
					currencyReport += " / " + getLang(R.string.cost_center) + ": " + costEdit.getName();
				}
			} else {
				// One name column is chosen for every displayed name in the select; isLatin
				// switches all of them to the other name field together.
				String prnFld = AppDatabase.getNameField();
				if (isLatin) {
					prnFld = AppDatabase.getOtherNameField();
				}
				// Each display value falls back through Coalesce: the type from the bond pattern,
				// then the bill pattern, then the localized entry-bond label. The account comes
				// from the bond's account, then from the bill customer's account. Debit and Credit
				// are summed over each entry bond's items, which is why the group by below is
				// required.
				prnSql = " select    EntryBonds.Number,   EntryBonds.Date,   Coalesce(BondsPatterns." + prnFld + ", Coalesce(BillsPatterns." + prnFld + ", '" + getLang(R.string.entry_bond) + "')) as TypeBond,   Coalesce(AccountsBond." + prnFld + ", Coalesce(AccountsBill." + prnFld + ", '')) as AccountName,    sum(EntryBondsItems.Debit) as Debit,   sum(EntryBondsItems.Credit) as Credit,   Coalesce(Bonds.NumberRegester, Coalesce(Bills.NumberRegester, '')) as NumberRegester,   Coalesce(Bonds.Notes, Coalesce(Bills.Notes, EntryBonds.Notes)) as Notes,   Coalesce(Users." + prnFld + ", '')  as UserName,     Coalesce(EditorBond." + prnFld + ", Coalesce(EditorBill." + prnFld + ", Users." + prnFld + "))  as EditorName ,    EntryBonds.GUID as EntryBondGUID  from EntryBonds  inner join EntryBondsItems on EntryBondsItems.ParentGUID = EntryBonds.GUID  left join Bonds on EntryBonds.GUID = Bonds.EntryGUID  left join Bills on EntryBonds.GUID = Bills.EntryGUID  left join Customers on Customers.GUID = Bills.CustGUID  left join Accounts as AccountsBond on AccountsBond.GUID = Bonds.AccountGUID  left join Accounts as AccountsBill on AccountsBill.GUID = Customers.AccountGUID  left join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID   left join BillsPatterns on BillsPatterns.GUID = Bills.BillsPatternsGUID    left join Users on Users.Guid = EntryBonds.UserGUID   left join Users as EditorBond on EditorBond.Guid = Bonds.EditorGUID  left join Users as EditorBill on EditorBill.Guid = Bills.EditorGUID ";
				// Both date bounds are inclusive; the end bound comes from getDateEnd rather than
				// getDate.
				String sqlWhere = " where EntryBonds.Date >= '" + dateFromWhere + "' ";
				sqlWhere += " and EntryBonds.Date <= '" + dateToWhere + "' ";
				sqlWhere += " and (EntryBonds.IsRecycleBin = 1) ";
				// Each optional filter is added only when its GUID differs from the all-zero
				// value. The account test applies to item rows before grouping, so Debit and
				// Credit then sum only that account's items.
				if (!accountWhere.equals("00000000-0000-0000-0000-000000000000")) {
					sqlWhere += " and EntryBondsItems.AccountGUID = '" + accountWhere + "' ";
				}
				if (!userWhere.equals("00000000-0000-0000-0000-000000000000")) {
					sqlWhere += " and EntryBonds.UserGUID = '" + userWhere + "' ";
				}
				if (!editorWhere.equals("00000000-0000-0000-0000-000000000000")) {
					sqlWhere += " and EntryBonds.EditorGUID = '" + editorWhere + "' ";
				}

				// A bond number of 0 adds no number condition.
				if (bondNum != 0) {
					sqlWhere += " and (EntryBonds.Number = " + Integer.toString(bondNum) + ")";
				}
				if (!costWhere.equals("00000000-0000-0000-0000-000000000000")) {
					// Items match if their cost GUID is in the list that AppContext.getCostGuids
					// returns for the chosen cost.
					sqlWhere += " and (EntryBondsItems.CostGUID in (" + AppContext.getCostGuids(costWhere, true) + "))";
				}
				// Both the Name and LatinName forms of each joined table are listed, so this
				// clause does not depend on isLatin. Any column added to the select outside an
				// aggregate must also be added here.
				String groupWhere = " group by  EntryBonds.Number, EntryBonds.Date, BondsPatterns.Name, BondsPatterns.LatinName, Bonds.NumberRegester, Bills.NumberRegester, EntryBonds.Notes, Bonds.Notes,  Users.Name, Users.LatinName, EditorBond.LatinName, EditorBond.Name, EditorBill.LatinName, EditorBill.Name, Bonds.GUID, EntryBonds.GUID,  AccountsBond.Name, AccountsBond.LatinName, AccountsBill.Name, AccountsBill.LatinName, Bonds.AccountGUID,  BillsPatterns.Name, BillsPatterns.LatinName, Customers.Name, Customers.LatinName, Bills.Notes ";
				prnSql = prnSql + sqlWhere + groupWhere;
				prnSql += " order by EntryBonds.Date, EntryBonds.Number ";
			}

			// The header suffix is set only when an account filter is active, so "Cash" becomes ":
			// Cash"; otherwise it stays empty.
			if (!accountWhere.equals("00000000-0000-0000-0000-000000000000")) {
				accountName = accountsEdit.getName();
			}
			if (!accountName.equals("")) {
				accountName = ": " + accountName;
			}

			// send values to next activity
			Intent intent = new Intent(this, DeletedBondPreview.class);
			intent.putExtra("typeReport", getLang(R.string.deleted_bonds_report));
			intent.putExtra("dateFrom", dateFromWhere);
			intent.putExtra("dateTo", dateToWhere);
			intent.putExtra("currencyReport", currencyReport);
			intent.putExtra("searchReport", accountName);
			intent.putExtra("sql", prnSql);

			startActivity(intent);

		} catch (Exception ex) {
			ArbGlobal.addError("Acc239", ex);
		}
	}

	@Override
	public void startReport(View parent) {
		// Binds each filter widget after the parent has set up the shared ones, such as the date
		// and user edits that saveAndApply also reads.
		super.startReport(parent);

		bondNumEdit = parent.findViewById(R.id.editBondNum);
		bondNumEdit.setActivity(this);

		accountsEdit = parent.findViewById(R.id.editAccounts);
		accountsEdit.loadLeafAccounts(this);

		editorEdit = parent.findViewById(R.id.editEditor);
		editorEdit.loadUsers(this);

		costEdit = parent.findViewById(R.id.editCost);
		costEdit.loadCosts(this);

		currencySpinner = parent.findViewById(R.id.spinnerCurrency);
		currencySpinner.loadCurrencies(this, false, false);

		// The currency row appears only when isPartCurrency and useStoredProcedure are both set.
		if (AppOptions.isPartCurrency && useStoredProcedure) {
			parent.findViewById(R.id.layoutCurrency).setVisibility(View.VISIBLE);
		}

		// The cost row is shown only when AppOptions.canManageStock returns true.
		if (AppOptions.canManageStock()) {
			parent.findViewById(R.id.layoutCost).setVisibility(View.VISIBLE);
		}

	}

	@Override
	public final int getLayoutId() {
		// Sets reportKey as a side effect as well as returning the layout.
		reportKey = "recycle_bin_report_bond";
		return R.layout.deleted_bonds_report;
	}

	@Override
	public final int getTitleId() {
		return R.string.deleted_bonds_report;
	}

	@Override
	public final void onOptionsLoaded() {
		// Each option's last argument is a column alias from the select above. The widths 1.0, 1.5
		// and 2.0 are relative, and four columns start hidden.
		double widthFactor = 1.0;
		addPriceOption(widthFactor, R.string.bond_number, "Number");
		addPriceOption(1.5, R.string.type_bond, "TypeBond");
		addSpecialOption(widthFactor, R.string.acc_date, "Date");
		addPriceOption(2.0, R.string.account, "AccountName");
		addFilterOption(widthFactor, R.string.debit, "Debit");
		addFilterOption(widthFactor, R.string.credit, "Credit");
		addPriceOption(widthFactor, R.string.reference_number, "NumberRegester").visible = false;
		addPriceOption(widthFactor, R.string.notes, "Notes").visible = false;
		addPriceOption(widthFactor, R.string.user, "UserName").visible = false;
		addPriceOption(widthFactor, R.string.editor, "EditorName").visible = false;
		// EntryBondGUID is registered as a label option rather than as a visible column.
		addLabelOption("EntryBondGUID");
	}

	public void clickCancel(View parent) {
		finish();
	}


	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// guid takes precedence over accountGuid; when both are all-zero, the account filter keeps
		// its current value.
		if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
			accountsEdit.setGUID(guid);
		} else if (!accountGuid.equals("00000000-0000-0000-0000-000000000000")) {
			accountsEdit.setGUID(accountGuid);
		}
	}

}
