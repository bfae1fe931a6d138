/*
 * Builds a per-user sales summary over Pos records and opens UsersPreview with it. startReport
 * binds the user, editor, waiter, state and pattern controls, and onOptionsLoaded declares columns
 * whose names match the SELECT aliases. saveAndApply reads the controls and builds one grouped
 * query per editor, split by date when daily is checked. It sums discount, extra, tax, box, bank,
 * futures and the two payment columns, and adds correlated quantity subqueries only when the Qty
 * or QtyGift options are visible.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.GeneralReportActivity;

import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaitersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class UsersReport extends GeneralReportActivity {
	public WaitersEdit waitersEdit;
	public UsersEdit editorEdit;
	public CheckBox integratedBillsCheck;
	public CheckBox dailyCheck;
	public CheckBox giftMaterialCheck;
	public StateBillSpinner stateBillSpinner;
	public PosPatternsEdit patternsEdit;

	@Override
	public final int getLayoutId() {
		// reportName is set as a side effect of asking for the layout.
		reportName = "users_report";
		return R.layout.users_report;
	}

	@Override
	public final int getTitleId() {
		return R.string.users_report;
	}

	@Override
	public void startReport(View mainView) {
		super.startReport(mainView);
		waitersEdit = (WaitersEdit) mainView.findViewById(R.id.editWaiters);
		waitersEdit.applyDefaults(this);
		editorEdit = (UsersEdit) mainView.findViewById(R.id.editEditor);
		editorEdit.loadUsers(this);
		stateBillSpinner = (StateBillSpinner) mainView
				.findViewById(R.id.spinnerState);
		stateBillSpinner.fillStateItems(this, true);
		patternsEdit = (PosPatternsEdit) mainView
				.findViewById(R.id.editPatterns);
		patternsEdit.loadPosPatterns(this);
		patternsEdit.applyGuidFilter();
		integratedBillsCheck = (CheckBox) mainView
				.findViewById(R.id.checkShowIntegratedBills);
		dailyCheck = (CheckBox) mainView.findViewById(R.id.checkShowDaily);
		giftMaterialCheck = (CheckBox) mainView
				.findViewById(R.id.checkShowGiftMaterial);
		// The waiter row is removed unless AppOptions.isSessionOne() is true.
		if (!AppOptions.isSessionOne())
			mainView.findViewById(R.id.layoutWaiter)
					.setVisibility(View.GONE);
	}

	@Override
	public final void onOptionsLoaded() {
		addPriceOption(1.5, R.string.user, "Name");
		addLabelOption("GUID");
		addSpecialOption(1, R.string.acc_date, "Date");
		addFilterOption(1, R.string.discount, "Disc");
		addFilterOption(1, R.string.acc_extra, "Extra");
		addFilterOption(1, R.string.tax, "Tax");
		addFilterOption(1, R.string.box, "Box");
		addFilterOption(1, R.string.bank, "Bank");
		addFilterOption(1, R.string.futures, "Futures");
		// These four columns start hidden; saveAndApply reads the Qty and QtyGift visibility to
		// decide whether their subqueries are built.
		addFilterOption(1, R.string.cash_payment, "PayCash").visible = false;
		addFilterOption(1, R.string.bank_payment, "PayBank").visible = false;
		addFilterOption(1, R.string.qty, "Qty").visible = false;
		addFilterOption(1, R.string.gift_qty, "QtyGift").visible = false;
	}

	@Override
	public final void saveAndApply(boolean isLatin) {
		super.saveAndApply(isLatin);
		try {
			boolean integratedBills = integratedBillsCheck.isChecked();
			boolean daily = dailyCheck.isChecked();
			boolean hasGiftMaterial = giftMaterialCheck.isChecked();
			// Visibility is read before storeRows, and Date is hidden when daily is off, so the
			// stored rows reflect the actual columns.
			boolean canQty = findOption("Qty").visible;
			boolean canQtyGift = findOption("QtyGift").visible;
			String editorGUID = editorEdit.getGUID();
			String posPatternGUID = patternsEdit.getGUID();

			if (!daily)
				findOption("Date").visible = false;
			ReportPreview.storeRows(options);

			applyUserFilter(usersEdit, editorEdit, waitersEdit);
			String field = AppDatabase.getNameField();
			if (isLatin)
				field = AppDatabase.getAltNameField();
			dateFrom = startDateEdit.getDate();
			dateTo = endDateEdit.getDateEnd();
			String guid = usersEdit.getGUID();
			// Spinner index 0 adds no state filter; index k filters StateBill = k - 1, so index 3
			// selects StateBill 2.
			int state = stateBillSpinner.getIndex();
			String waiterGUID = waitersEdit.getGUID();

			// This filter uses the alias Pos2 for the quantity subquery; the outer query repeats
			// the same conditions on Pos further down, so both must be changed together.
			String filter = " where Pos2.Date >= '" + dateFrom + "'";
			filter += " and Pos2.Date <= '" + dateTo + "'";
			// A chosen user matches bills where they are either the user or the editor.
			if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
				filter += " and (Pos2.UserGUID = '" + guid + "' or Pos2.EditorGUID = '" + guid + "')";
			}
			if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000")) {
				filter += " and Pos2.HostGUID = '" + waiterGUID + "' ";
			}
			if (!posPatternGUID
					.equals("00000000-0000-0000-0000-000000000000")) {
				filter += " and Pos2.PosPatternsGUID = '" + posPatternGUID
						+ "' ";
			}
			filter += patternsEdit.getPatternFilter("Pos2");
			if (state > 0) {
				filter += " and Pos2.StateBill = "
						+ Integer.toString(state - 1);
			}
			if (!integratedBills) {
				filter += " and Pos2.IsExport = 0 ";
			}
			filter += " and (Pos2.IsRecycleBin = 0) ";
			if (!editorGUID.equals("00000000-0000-0000-0000-000000000000"))
				filter += " and Pos2.EditorGUID = '" + editorGUID + "' ";
			// TypeMerge 1 negates a line, so a quantity of 5 in such a pattern contributes -5; the
			// aggregates below apply the same sign rule.
			String sql2 = " select sum(PosItems.Qty *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) from Pos as Pos2 ";
			sql2 += "inner join PosItems on PosItems.ParentGUID = Pos2.GUID ";
			sql2 += "inner join PosPatterns on PosPatterns.GUID = Pos2.PosPatternsGUID ";
			// In account mode 7, both queries are limited to bills of the current user, and this
			// is appended before sql2 takes the filter.
			if (BillingUtils.accountMode == 7)
				filter += " and (Pos2.UserGUID = '" + AppDatabase.userGUID + "' or Pos2.EditorGUID = '" + AppDatabase.userGUID + "') ";
			sql2 += filter;
			String sql = "";
			sql = "select  Users." + field + " as Name, ";
			sql += " Users.GUID, ";
			sql += daily ? "Pos.Date as Date, " : "'' as Date, ";
			sql += "sum(Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc, ";
			sql += "sum(Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra, ";
			sql += "sum(Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Tax, ";
			// Box is TotalNet for PayType 0 plus PayCash, Futures is TotalNet for PayType 1, and
			// Bank is TotalNet for PayType 2 plus PayBank; a PayType 1 bill of 100 with PayCash 30
			// gives Box 30, Futures 100, Bank 0.
			sql += "sum(( ";
			sql += "    case PayType ";
			sql += "      when 0 then TotalNet ";
			sql += "      else 0 ";
			sql += "      end + PayCash ";
			sql += ") *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Box, ";
			sql += "sum( ";
			sql += "    case PayType ";
			sql += "      when 1 then TotalNet ";
			sql += "      else 0 ";
			sql += "    end ";
			sql += " *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Futures, ";
			sql += "sum(( ";
			sql += "    case PayType ";
			sql += "       when 2 then TotalNet ";
			sql += "       else 0 ";
			sql += "    end + PayBank ";
			sql += ") *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Bank, ";

			sql += "sum(PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash, ";
			sql += "sum(PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank, ";

			// Without gift material, zero-price items are excluded from Qty; QtyGift below always
			// counts only zero-price items.
			if (canQty) {
				String noGift = "";
				if (!hasGiftMaterial) {
					noGift = " and PosItems.Price <> 0 ";
				}
				// sql2 already ends in a WHERE clause, so the correlation to the outer row is
				// appended with "and": same editor, and same date when daily.
				sql += daily ? "(" + sql2 + noGift
						+ " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date) as Qty, " : "("
						+ sql2 + noGift + " and Pos2.EditorGUID = Users.GUID) as Qty, ";
			} else {
				sql += " 0 as Qty, ";
			}

			if (canQtyGift) {
				sql += daily ? "(" + sql2
						+ " and Pos2.EditorGUID = Users.GUID and Pos2.Date = Pos.Date and "
						+ "PosItems.Price = 0) as QtyGift " : "(" + sql2
						+ " and Pos2.EditorGUID = Users.GUID and "
						+ "PosItems.Price = 0) as QtyGift ";
			} else {
				sql += " 0 as QtyGift ";
			}

			// Rows are joined to Users through EditorGUID, so each row belongs to the bill's
			// editor.
			sql += "from Pos ";
			sql += "inner join Users on Users.Guid = Pos.EditorGUID ";
			sql += "inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID ";
			filter = " where Pos.Date >= '" + dateFrom + "'";
			filter += " and Pos.Date <= '" + dateTo + "'";
			if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
				filter += " and (Pos.UserGUID = '" + guid + "' or Pos.EditorGUID = '" + guid + "')";
			}
			if (!waiterGUID.equals("00000000-0000-0000-0000-000000000000")) {
				filter += " and Pos.HostGUID = '" + waiterGUID + "' ";
			}
			if (!posPatternGUID
					.equals("00000000-0000-0000-0000-000000000000")) {
				filter += " and Pos.PosPatternsGUID = '" + posPatternGUID
						+ "' ";
			}
			filter += patternsEdit.getPatternFilter("Pos");
			if (state > 0) {
				filter += " and Pos.StateBill = " + Integer.toString(state - 1);
			}
			if (!integratedBills) {
				filter += " and Pos.IsExport = 0 ";
			}
			filter += " and (Pos.IsRecycleBin = 0) ";
			if (!editorGUID.equals("00000000-0000-0000-0000-000000000000"))
				filter += " and Pos.EditorGUID = '" + editorGUID + "' ";
			if (BillingUtils.accountMode == 7)
				filter += " and (Pos.UserGUID = '" + AppDatabase.userGUID + "' or Pos.EditorGUID = '" + AppDatabase.userGUID + "') ";
			sql += filter;
			// Grouping always includes the user GUID, so two users sharing a name stay separate;
			// daily adds the date to both grouping and ordering.
			sql += " group by Users." + AppDatabase.getNameField() + " , Users.GUID ";
			if (daily)
				sql += ",Pos.Date ";
			sql += " order by Users." + AppDatabase.getNameField();
			if (daily)
				sql += ",Pos.Date ";

			reportType = getLabel(R.string.users_preview);
			Intent intent = new Intent(this, UsersPreview.class);
			intent.putExtra("sql", sql);
			putReportExtras(intent, isLatin);
		} catch (Exception e) {
			// Any exception is logged under Acc288, and the intent is then never given its extras.
			ArbGlobal.addError("Acc288", e);
		}
	}
}
