/*
 * Builds the SQL for a VAT report over point-of-sale bills from the filter widgets and hands it to
 * TaxPosPreview. startReport binds the widgets and sets their defaults. onOptionsLoaded declares
 * the report columns, whose names match the aliases in the queries. When the report is run,
 * applyScanResult reads the widgets and builds two queries: sql lists bill amounts either per bill
 * or summed per date, and sql2 sums item VAT from PosItems, keyed by Pos.GUID per bill or by
 * Pos.Date per day. In both queries, amounts from patterns whose TypeMerge is 1 are negated.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.GeneralReportActivity;
import app.main.OptionLabels;

import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.StateBillSpinner;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.TypeBillSpinner;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbDbBarcodeEdit;
import acc.db.arbdatabase.ReportFilter;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Widget fields are public and set in startReport, so startReport must run before applyScanResult
 * reads them.
 */
public class TaxPosReport extends GeneralReportActivity {
	
	/**
	 * Bound in startReport with no default state set there; applyScanResult reads all four when
	 * building the WHERE clause.
	 */
	public CheckBox showDailyBox, showIntegratedBox, showIntegratedOnlyBox, showRecycleBinBox;
	public TimeEdit startTimeEdit, endTimeEdit;
	public PosPatternsEdit patternsEdit;
	public ArbDbBarcodeEdit billNumEdit;
	public CustomersEdit customersEdit;
	public UsersEdit usersEdit5;
	public StateBillSpinner stateBillSpinner;
	public TypeBillSpinner typeBillSpinner;
	
	/**
	 * Declares the columns in display order, and each name must equal a column alias that both
	 * select variants in applyScanResult produce. Columns marked visible = false start hidden. The
	 * three label options name PosGUID, StateBillID and IsRecycleBin, which are selected in daily
	 * and per-bill mode alike.
	 */
	@Override
	public final void onOptionsLoaded() {
	    addPriceOption(1.0, R.string.number, "Number");
	    addPriceOption(1.0, R.string.no_daily, "NumberDay");
	    addSpecialOption(1.5, R.string.acc_date, "Date");
	    addLinkOption(1.0, R.string.time, "DateTime").visible = false;
	    addPriceOption(1.5, R.string.customer, "CustomerName");
	    addPriceOption(1.5, R.string.tax_number, "CustomerTax").visible = false;
	    addFilterOption(1.0, R.string.total_before_tax, "BeforeVAT");
	    addFilterOption(1.0, R.string.total_tax, "TotalVAT");
	    addFilterOption(1.0, R.string.total_after_tax, "AfterVAT");
	    addFilterOption(1.0, R.string.total_material, "TotalMats").visible = false;
	    addFilterOption(1.0, R.string.vat, "VAT").visible = false;
	    addFilterOption(1.0, R.string.total, "Total").visible = false;
	    addFilterOption(1.0, R.string.discount, "Disc").visible = false;
	    addFilterOption(1.0, R.string.acc_extra, "Extra").visible = false;
	    addFilterOption(1.0, R.string.tax, "Tax").visible = false;
	    addFilterOption(1.0, R.string.net, "TotalFinal").visible = false;
	    addFilterOption(1.0, R.string.cash_payment, "PayCash").visible = false;
	    addFilterOption(1.0, R.string.bank_payment, "PayBank").visible = false;
	    addFilterOption(1.0, R.string.acc_final, "TotalNet").visible = false;
	    addPriceOption(1.0, R.string.notes, "Notes").visible = false;
	    addPriceOption(1.0, R.string.state, "StateBill").visible = false;
	    addPriceOption(1.0, R.string.payment, "PayType").visible = false;
	    addPriceOption(1.5, R.string.type_bill, "TypeBill").visible = false;
	    addPriceOption(1.5, R.string.type_pos, "TypePos").visible = false;
	    addPriceOption(1.0, R.string.closing_bill, "CloseType").visible = false;
	    addPriceOption(1.0, R.string.user, "UserName").visible = false;
	    addPriceOption(1.0, R.string.distributor, "EditorName").visible = false;
	    addPriceOption(1.0, R.string.user_first, "UserCreateName").visible = false;
	    addLabelOption("PosGUID");
	    addLabelOption("StateBillID");
	    addLabelOption("IsRecycleBin");
	}
	
	@Override
	public final int getTitleId() {
	    return R.string.vat_report;
	}
	
	/**
	 * Sets layoutName as a side effect before returning the resource id, so the name is in place
	 * whenever the layout id is asked for.
	 */
	@Override
	public final int getLayoutId() {
	    layoutName = "tax_pos_report";
	    return R.layout.tax_pos_report;
	}
	
	/**
	 * Reads every filter widget, builds sql and sql2, and passes them with isShowDaily to
	 * TaxPosPreview through an Intent. isAlt switches the name column used for customers, users
	 * and patterns. When filter.guid differs from the all-zero GUID, a single-bill lookup replaces
	 * the widget conditions.
	 */
	@Override
	public final void applyScanResult(boolean isAlt, ReportFilter filter) {
	    super.applyScanResult(isAlt, filter);
	
	    try {
	
	        String selectString = "";
	        String whereString = "";
	
	        int stateId = 0;
	        int typeId = 0;
	        int billNumber = 0;
	        boolean isShowDaily = showDailyBox.isChecked();
	        boolean isShowIntegrated = showIntegratedBox.isChecked();
	        boolean isShowIntegratedOnly = showIntegratedOnlyBox.isChecked();
	        boolean isShowRecycleBin  = showRecycleBinBox.isChecked();
	
	        // Daily rows are per-date aggregates, so the per-bill columns are hidden before
	        // storeRows is given the option list.
	        if (isShowDaily){
	            findOption("Number").visible = false;
	            findOption("NumberDay").visible = false;
	            findOption("DateTime").visible = false;
	            findOption("CustomerTax").visible = false;
	            findOption("CustomerName").visible = false;
	            findOption("Notes").visible = false;
	            findOption("PayType").visible = false;
	            findOption("TypeBill").visible = false;
	            findOption("TypePos").visible = false;
	            findOption("CloseType").visible = false;
	            findOption("UserName").visible = false;
	            findOption("EditorName").visible = false;
	            findOption("UserCreateName").visible = false;
	            ReportPreview.storeRows(options);
	        }
	
	        String nameExp = AppDatabase.getNameColumn();
	
	        // The alternate name column is used for every joined name (customer, users, editor,
	        // pattern) in the per-bill query.
	        if (isAlt) nameExp = AppDatabase.getNameColumnAlt();
	
	        billNumber = billNumEdit.getInt();
	        // The time pickers are combined with the inherited date edits. With the startReport
	        // defaults of 00:00 and 23:59, the range covers whole days.
	        dateFrom = startTimeEdit.toDateTimeStart(startDateEdit.getDate());
	        dateTo = endTimeEdit.toDateTimeEnd(endDateEdit.getDateEnd());
	        String customerId = customersEdit.getGUID();
	        String userId = usersEdit.getGUID();
	        String userCreateId = usersEdit5.getGUID();
	        String patternId = patternsEdit.getGUID();
	
	        applyCustomerFilter(customersEdit, null, null, null);
	
	        // Raw spinner indexes; they are shifted down by one further below, and index 0 adds no
	        // condition.
	        stateId = stateBillSpinner.getIndex();
	        typeId = typeBillSpinner.getIndex();
	
	        if (isShowDaily) {
	
	        	// Sums bills per day. Text columns become empty strings and PosGUID is a constant,
	        	// while each amount is signed by its pattern. For example, a bill of 100 under a
	        	// pattern with TypeMerge 0 and a bill of 30 under a pattern with TypeMerge 1 on
	        	// the same day give Total 70. BeforeVAT, TotalVAT, AfterVAT and VAT are selected
	        	// as 0 here.
	        	selectString = " select '' as Number, '' as NumberDay, Pos.Date, '' as DateTime, '' as CustomerName, '' as CustomerTax " +
	                    ", 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT, sum(Pos.TotalMats *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalMats " +
	                    ", 0 as VAT " +
	                    ", sum(Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Total, sum(Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Disc " +
	                    ", sum(Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Extra , sum(Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as Tax " +
	                    ", sum(Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalFinal , sum(Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayCash " +
	                    ", sum(Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as PayBank , sum(Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as TotalNet " +
	                    ", '' as Notes " +
	                    ", '' as StateBill " +
	                    ", '' as PayType " +
	                    ", '' as TypeBill " +
	                    ", '' as TypePos " +
	                    ", '' as CloseType " +
	                    ", '' as UserName " +
	                    ", '' as EditorName " +
	                    ", '' as UserCreateName " +
	                    ", '00000000-0000-0000-0000-000000000000' as PosGUID " +
	                    ", Pos.StateBill as StateBillID " +
	                    ", Pos.IsRecycleBin as IsRecycleBin " +
	                    " from Pos " +
	                    " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
	
	        } else {
	        	
	            // One row per bill with the same signed amounts. Customer and user names come
	            // through left joins with Coalesce, so bills lacking them still appear with empty
	            // strings. The inner join on PosPatterns keeps only bills whose pattern row
	            // exists. The CASE blocks turn codes into labels, and any unlisted code falls to
	            // index 0: PayType 4 reads paymentTypes[4], while PayType 7 reads paymentTypes[0].
	            selectString = " select Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime, Coalesce(Customers." + nameExp + ", '') as CustomerName" +
	                    " , Coalesce(Customers.TaxNumber, '') as CustomerTax " +
	                    ", 0 as BeforeVAT, 0 as TotalVAT, 0 as AfterVAT" +
	                    ", Pos.TotalMats *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalMats " +
	                    ", 0 as VAT " +
	                    ", Pos.Total *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Total" +
	                    ", Pos.Disc *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Disc " +
	                    ", Pos.Extra *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Extra " +
	                    ", Pos.Tax *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as Tax " +
	                    ", Pos.TotalFinal *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalFinal " +
	                    ", Pos.PayCash *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayCash " +
	                    ", Pos.PayBank *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as PayBank " +
	                    ", Pos.TotalNet *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end as TotalNet " +
	                    ", Pos.Notes " +
	                    ", Case Pos.StateBill " + 
	                    	"    When 1 then '" + AppDatabase.getOptionLabel(OptionLabels.orderActions[1]) + "'" + 
	                    	"    When 2 then '" + AppDatabase.getOptionLabel(OptionLabels.orderActions[2]) + "'" + 
	                    	"    When 3 then '" + AppDatabase.getOptionLabel(OptionLabels.orderActions[3]) + "'" + 
	                    	"    else '" + AppDatabase.getOptionLabel(OptionLabels.orderActions[0]) + "'" +
	                    "  end as StateBill " +
	                    ", Case Pos.PayType " + 
	                    	"    When 1 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[1]) + "'" + 
	                    	"    When 2 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[2]) + "'" + 
	                    	"    When 3 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[3]) + "'" +
	                    	"    When 4 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[4]) + "'" +
	                    	"    When 5 then '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[5]) + "'" +
	                    	"    else '" + AppDatabase.getOptionLabel(OptionLabels.paymentTypes[0]) + "'" +
	                    "  end as PayType " +
	                    ", Case Pos.TypeBill " + 
	                    	"    When 1 then '" + AppDatabase.getOptionLabel(OptionLabels.orderTypes[1]) + "'" + 
	                    	"    When 2 then '" + AppDatabase.getOptionLabel(OptionLabels.orderTypes[2]) + "'" + 
	                    	"    When 3 then '" + AppDatabase.getOptionLabel(OptionLabels.orderTypes[3]) + "'" + 
	                    	"    else '" + AppDatabase.getOptionLabel(OptionLabels.orderTypes[0]) + "'" +
	                    "  end as TypeBill " +
	                    ", PosPatterns." + nameExp + " as TypePos " +
	                    ", Pos.CloseType " +
	                    ", Coalesce(Users." + nameExp + ", '') as UserName " +
	                    ", Coalesce(Editor." + nameExp + ", '') as EditorName " +
	                    ", Coalesce(Users2." + nameExp + ", '') as UserCreateName " +
	                    ", Pos.GUID as PosGUID " +
	                    ", Pos.StateBill as StateBillID " +
	                    ", Pos.IsRecycleBin as IsRecycleBin " +
	                    " from Pos " +
	                    " inner join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID " +
	                    " left join Customers on Customers.Guid = Pos.CustomerGUID " +
	                    " left join Users on Users.Guid = Pos.UserGUID " +
	                    " left join Users as Editor on Editor.Guid = Pos.EditorGUID " +
	                    " left join Users as Users2 on Users2.Guid = Pos.UserCreateGUID ";
	        }
	
	        // Both date bounds are inclusive; dateFrom and dateTo are the values built from the
	        // pickers above.
	        whereString = " where Pos.DateTime >= '" + dateFrom + "' ";
	
	        whereString += " and Pos.DateTime <= '" + dateTo + "'";
	
	        // Each picker adds its condition only when its GUID differs from the all-zero GUID.
	        if (!customerId.equals("00000000-0000-0000-0000-000000000000")) {
	            whereString += " and Pos.CustomerGUID = '" + customerId + "' ";
	        }
	
	        if (!userId.equals("00000000-0000-0000-0000-000000000000")) {
	            // The chosen user matches a bill as either its user or its editor, so one bill can
	            // match through either column.
	            whereString += " and (Pos.UserGUID = '" + userId + "' or Pos.EditorGUID = '" + userId + "')";
	        }
	
	        if (!userCreateId.equals("00000000-0000-0000-0000-000000000000")) {
	            whereString += " and Pos.UserCreateGUID = '" + userCreateId + "' ";
	        }
	
	        if (!patternId.equals("00000000-0000-0000-0000-000000000000")) {
	            whereString += " and Pos.PosPatternsGUID = '" + patternId + "' ";
	        }
	
	        whereString += patternsEdit.getPatternFilter("Pos");
	
	
	        // Spinner index k, where k > 0, filters on code k - 1. For example, index 2 gives
	        // Pos.StateBill = 1. The type spinner below works the same way.
	        if (stateId > 0) {
	            stateId--;
	            whereString += " and Pos.StateBill = " + Integer.toString(stateId);
	        }
	
	        if (typeId > 0) {
	            typeId--;
	            whereString += " and Pos.TypeBill = " + Integer.toString(typeId);
	        }
	
	        // A bill number of 0 adds no condition, so bill number 0 itself cannot be searched
	        // for.
	        if (billNumber != 0) {
	            whereString += " and Pos.Number = " + Integer.toString(billNumber);
	        }
	
	        // If the integrated box is unchecked, only IsExport = 0 is kept and the only-box is
	        // ignored. If it is checked together with the only-box, IsExport = 1 is kept. If it is
	        // checked alone, no condition is added.
	        if (!isShowIntegrated){
	            whereString += " and Pos.IsExport = 0 ";
	        } else if (isShowIntegratedOnly){
	            whereString += " and Pos.IsExport = 1 ";
	        }
	
	        // Unless the recycle-bin box is checked, bills with IsRecycleBin set are left out.
	        if (!isShowRecycleBin){
	            whereString += " and (Pos.IsRecycleBin = 0) ";
	        }
	        
	        // In this account mode only the current user's bills are listed
	        if (BillingUtils.accountMode == 7) {
	        	whereString += " and (Pos.UserGUID = '" + AppDatabase.userGuid + "' or Pos.EditorGUID = '" + AppDatabase.userGuid + "') ";
	        }
	
	        String sql = "";
	
	        // With a specific filter.guid the query selects just that bill, and none of the
	        // conditions collected in whereString are used.
	        if (!filter.guid.equals("00000000-0000-0000-0000-000000000000")) {
	            sql = selectString + " where Pos.GUID = '" + filter.guid + "'";
	        } else {
	            sql = selectString + whereString;
	        }
	
	        if (isShowDaily) {
	            // Grouping also by StateBill and IsRecycleBin lets one date produce several rows;
	            // for example, a day with bills in two states gives two rows for that date.
	            sql += " group by Pos.Date, Pos.StateBill, Pos.IsRecycleBin ";
	            sql += " order by Pos.Date ";
	        } else {
	        	// Per-bill rows come out ordered by number first, then daily number, date and
	        	// time.
	        	sql += " order by Pos.Number, Pos.NumberDay, Pos.Date, Pos.DateTime ";
	        }
	
	        String sql2 = "";
	
	        // sql2 supplies the VAT that the main query selects as 0, summed from PosItems with
	        // the same TypeMerge sign rule. It reuses the same single-bill or whereString
	        // conditions as sql, so both cover the same bills.
	        if (isShowDaily) {
	            
	            if (!filter.guid.equals("00000000-0000-0000-0000-000000000000")) {
	                sql2 = " select Pos.Date, sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT from Pos" +
	                        " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
	                        " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
	                        " " +
	                        " where Pos.GUID = '" + filter.guid + "'";
	            } else {
	            	sql2 = " select Pos.Date, sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT from Pos" +
	                        " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
	                        " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
	                        " " + whereString;
	            }
	            
	            // The daily VAT is grouped by Pos.Date only, so it gives one sum per date even
	            // when sql returns several rows for that date.
	            sql2 += " group by Pos.Date ";
	            
	        } else {
	            
	            if (!filter.guid.equals("00000000-0000-0000-0000-000000000000")) {
	                sql2 = " select Pos.GUID, sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT from Pos " +
	                        " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
	                        " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
	                        " " +
	                        " where Pos.GUID = '" + filter.guid + "'";
	            } else {
	            	sql2 = " select Pos.GUID, sum(PosItems.VAT *  case PosPatterns.TypeMerge    when 1 then -1    else 1  end) as VAT from Pos " +
	                        " inner join PosItems on PosItems.ParentGUID = Pos.GUID " +
	                        " inner join PosPatterns on PosPatterns.GUID = Pos.PosPatternsGUID " +
	                        " " + whereString;
	            }

	            // Per bill, sql2 is keyed by Pos.GUID, matching the PosGUID column of sql. Because
	            // of the inner join, bills with no PosItems rows have no row in sql2.
	            sql2 += " group by Pos.GUID ";
	        }
	        
	        // reportType and the three extras are set before putReportExtras receives the Intent.
	        reportType = getLang(R.string.vat_preview);
	        Intent nextScreen = new Intent(this, TaxPosPreview.class);
	        nextScreen.putExtra("sql", sql);
	        nextScreen.putExtra("sql2", sql2);
	        nextScreen.putExtra("isShowDaily", isShowDaily);
	        putReportExtras(nextScreen, isAlt);
	    } catch (Exception ex) {
	        // A failure anywhere above is logged under code Acc307, and putReportExtras is not
	        // reached.
	        ArbGlobal.addError("Acc307", ex);
	    }
	}
	
	/**
	 * Binds the filter widgets after the base class has set up the view. Each edit or spinner is
	 * handed this activity before its list is loaded, and the fields set here are what
	 * applyScanResult reads.
	 */
	@Override
	public void startReport(View view) {
	    super.startReport(view);
	
	    startTimeEdit = (TimeEdit) view.findViewById(R.id.editStartTime);
	    startTimeEdit.setConnection(this);
	    // Default times span the full day, so combining them with the dates in applyScanResult
	    // gives a range from 00:00 to 23:59.
	    startTimeEdit.setHourAndMinute(0, 0);
	    endTimeEdit = (TimeEdit) view.findViewById(R.id.editEndTime);
	    endTimeEdit.setConnection(this);
	    endTimeEdit.setHourAndMinute(23, 59);
	    billNumEdit = (ArbDbBarcodeEdit) view.findViewById(R.id.editBillNum);
	    billNumEdit.setActivity(this);
	    usersEdit5 = (UsersEdit) view.findViewById(R.id.editUsersFirst);
	    usersEdit5.loadUsers(this);
	    customersEdit = (CustomersEdit) view.findViewById(R.id.editCustomers);
	    customersEdit.loadCustomers(this);
	    customersEdit.applyCurrencyFilter("00000000-0000-0000-0000-000000000000", false);
	    stateBillSpinner = (StateBillSpinner) view.findViewById(R.id.spinnerState);
	    stateBillSpinner.fillStateItems(this, true);
	    typeBillSpinner = (TypeBillSpinner) view.findViewById(R.id.spinnerTypeBill);
	    typeBillSpinner.fillTypeItems(this, true);
	    patternsEdit = (PosPatternsEdit) view.findViewById(R.id.editPatterns);
	    patternsEdit.loadPosPatterns(this);
	    patternsEdit.applyGuidFilter();
	    
	    showDailyBox = (CheckBox) view.findViewById(R.id.checkShowDaily);
	    showIntegratedBox = (CheckBox) view.findViewById(R.id.checkShowIntegratedBills);
	    showIntegratedOnlyBox = (CheckBox) view.findViewById(R.id.checkShowIntegratedBillsOnly);
	    showRecycleBinBox = (CheckBox) view.findViewById(R.id.checkShowRecycleBin);
	}
	
}
