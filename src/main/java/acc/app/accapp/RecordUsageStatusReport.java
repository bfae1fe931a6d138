/*
 * Collects the filters for a report of UserStatus records: date range, user, operation state, and
 * a record number or GUID. It builds the SQL for that report and passes it in an Intent to
 * RecordUsageStatusPreview for display. Each status row is joined by its CardGUID to Pos,
 * PosBonds, Bills and Bonds and to each one's pattern table, so the preview can show which record
 * the row belongs to. onOptionsLoaded declares the visible and hidden columns, and setEndHistory
 * can preload a record GUID that saveAndApply then uses as a filter.
 */
package acc.app.accapp;

import app.main.GeneralReportActivity;
import app.main.OptionLabels;

import acc.app.acclib.OperationSpinner;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbDBEditText;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class RecordUsageStatusReport extends GeneralReportActivity {
	
	public OperationSpinner operationSpinner;
	public ArbDBEditText billNumEdit;
	
	@Override
	public final int getLayoutId() {
		// reportType is set here whenever the layout ID is requested.
		reportType = "record_usage_status";		
		return R.layout.record_usage_status_report;
	};
	
	@Override
	public final int getTitleId() {
		return R.string.record_usage_status;
	};
	
	@Override
	public void startReport(View cView) {
		super.startReport(cView);
		// The start date defaults to the first date. An error while filling the spinner is logged
		// without stopping setup of the bill number field.
		startDateEdit.setFirstDate();
		operationSpinner = (OperationSpinner) cView.findViewById(R.id.spinnerOperation);
		try {
			operationSpinner.setItemsWithNumbers(this, null, OptionLabels.operations);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc229", ex);
		}
		billNumEdit = (ArbDBEditText) cView.findViewById(R.id.editBillNum);
	};
	
	@Override
	public final void onOptionsLoaded() {
		
		addColumn(1.0, R.string.number, "Number");
		addColumn(1.0, R.string.operation, "TableID");
		addDateColumn(1.0, R.string.acc_date, "Date");
		addTimeColumn(1.0, R.string.time, "Time");
		addColumn(1.0, R.string.state_bill, "StateName");
		addColumn(2.0, R.string.notes, "Notes");
		addColumn(1.0, R.string.user, "UserName");
		
		addHiddenColumn("CardGUID");
		addHiddenColumn("UserGUID");
		
		addHiddenColumn("GUID");
		addHiddenColumn("State");
		
		addHiddenColumn("PosNumber");
		addHiddenColumn("PosName");
		addHiddenColumn("PosBondsNumber");
		addHiddenColumn("PosBondsName");
		addHiddenColumn("BillNumber");
		addHiddenColumn("BillName");
		addHiddenColumn("BondsNumber");
		addHiddenColumn("BondsName");
		addHiddenColumn("PosGUID");
		addHiddenColumn("PosBondsGUID");
		addHiddenColumn("BillGUID");
		addHiddenColumn("BondsGUID");
	};
	
	public void clickCancel(View cView) {
		finish();
	};
	
	@Override
	public final void saveAndApply(boolean isLatin) {
		super.saveAndApply(isLatin);
		try {
			String sName = AppDatabase.getNameColumn();
			if (isLatin)
				sName = AppDatabase.getAltNameColumn();
			// Spinner index 0 gives -1, which means no state filter; index n filters on state n-1,
			// so index 3 selects state 2.
			int stateNum = operationSpinner.getIndex() - 1;
			int billNumber = billNumEdit.getInt();
			String dateFrom = startDateEdit.getDate();
			String dateTo = endDateEdit.getDateEnd();
			String userGuid = usersEdit.getGUID();
			String recordGuid = billNumEdit.getStr();
			
			// The bill field holds either a number or a GUID. A valid GUID filters by record GUID
			// and sets the number to 0. Anything else clears the GUID and filters by number, where
			// 0 means no number filter.
			if (!ArbSQLGlobal.isValueGUID(recordGuid)) {
				recordGuid = "";
			}
			else {
				billNumber = 0;
			}
			
			String mainSql; 
			mainSql = " select  '' as Number, UserStatus.Notes as Notes, UserStatus.State, UserStatus.TableID, " +
					"UserStatus.CardGUID, UserStatus.UserGUID, UserStatus.ModifiedDate as Date, " +
					"UserStatus.ModifiedDate, UserStatus.ModifiedDate as Time, UserStatus.GUID " +
					" , Case State";
			mainSql += "      When " + Integer.toString(0) + 
					" then " + "'" + AppDatabase.getLangText(R.string.add) + "'"; 
			mainSql += "     When " + Integer.toString(1) + 
					" then " + "'" + AppDatabase.getLangText(R.string.modified) + "'";
			mainSql += "     When " + Integer.toString(2) + 
					" then " + "'" + AppDatabase.getLangText(R.string.delete) + "'";
			mainSql += "     else '' ";
			mainSql += "   end as StateName ";
			mainSql += " , Users." + sName + " as UserName ";
			
			// Left joins leave unmatched tables null, so Coalesce supplies 0, an empty name or the
			// all-zero GUID instead.
			mainSql += " , Coalesce(Pos.Number, 0) as PosNumber  ";
			mainSql += " , Coalesce(PosPatterns.Name, '') as PosName  ";
			mainSql += " , Coalesce(PosBonds.Number, 0) as PosBondsNumber  ";
			mainSql += " , Coalesce(PosBondsPatterns.Name, '') as PosBondsName  ";
			mainSql += " , Coalesce(Bills.Number , 0) as BillNumber  ";
			mainSql += " , Coalesce(BillsPatterns.Name, '') as BillName  ";
			mainSql += " , Coalesce(Bonds.Number, 0) as BondsNumber  ";
			mainSql += " , Coalesce(BondsPatterns.Name, '') as BondsName  ";
			
			mainSql += " , Coalesce(Pos.Guid, '00000000-0000-0000-0000-000000000000') as PosGUID  ";
			mainSql += " , Coalesce(PosBonds.Guid, '00000000-0000-0000-0000-000000000000') as PosBondsGUID  ";
			mainSql += " , Coalesce(Bills.Guid, '00000000-0000-0000-0000-000000000000') as BillGUID  ";
			mainSql += " , Coalesce(Bonds.Guid, '00000000-0000-0000-0000-000000000000') as BondsGUID ";
			
			mainSql += " from UserStatus ";
			// Inner join, so status rows without a matching user are left out.
			mainSql += " inner join Users on Users.Guid = UserStatus.UserGUID ";
			mainSql += " left join Pos on Pos.Guid = UserStatus.CardGUID ";
			mainSql += " left join PosBonds on PosBonds.Guid = UserStatus.CardGUID ";
			mainSql += " left join Bills on Bills.Guid = UserStatus.CardGUID ";
			mainSql += " left join Bonds on Bonds.Guid = UserStatus.CardGUID ";
			mainSql += " left join PosPatterns on PosPatterns.Guid = Pos.PosPatternsGUID ";
			mainSql += " left join PosBondsPatterns on PosBondsPatterns.Guid = PosBonds.BondsPatternsGUID ";
			mainSql += " left join BillsPatterns on BillsPatterns.Guid = Bills.BillsPatternsGUID ";
			mainSql += " left join BondsPatterns on BondsPatterns.Guid = Bonds.BondsPatternsGUID ";
			// Both bounds are inclusive, and the end comes from getDateEnd rather than getDate.
			mainSql += " where UserStatus.ModifiedDate >= '" + dateFrom + "' ";
			mainSql += " and UserStatus.ModifiedDate <= '" + dateTo + "' ";
			
			if (!userGuid.equals("00000000-0000-0000-0000-000000000000")) 
				mainSql += " and UserStatus.UserGUID = '" + userGuid + "' ";
			
			if (stateNum != -1)
				mainSql += " and UserStatus.State = " + Integer.toString(stateNum) + " ";
			
			// A number matches when any of the four joined records has it, so one number can list
			// rows from several tables.
			if (billNumber != 0) 
				mainSql += " and ((Coalesce(Pos.Number, 0) = " + Integer.toString(billNumber) + ")" +
							" or (Coalesce(PosBonds.Number, 0) = " + Integer.toString(billNumber) + ")" +
							" or (Coalesce(Bonds.Number, 0) = " + Integer.toString(billNumber) + ")" +
							" or (Coalesce(Bills.Number, 0) = " + Integer.toString(billNumber) + ")) ";
			
			if (!recordGuid.equals("")) 
				mainSql += " and ((Pos.GUID = '" + recordGuid + "')" +
							" or (PosBonds.GUID = '" + recordGuid + "')" +
							" or (Bonds.GUID = '" + recordGuid + "')" +
							" or (Bills.GUID = '" + recordGuid + "')) ";
			
			// Rows are sorted by table, then by status number, then by time.
			mainSql += " order by UserStatus.TableID, UserStatus.Number, UserStatus.ModifiedDate ";

	        // The finished SQL and the date range go to the preview as extras; the currency and
	        // search extras are left empty.
	        Intent myIntent = new Intent(this, RecordUsageStatusPreview.class);
	        myIntent.putExtra("typeReport", getLang(R.string.record_usage_status));
	        myIntent.putExtra("dateFrom", dateFrom);
	        myIntent.putExtra("dateTo", dateTo);
	        myIntent.putExtra("currencyReport", "");
	        myIntent.putExtra("searchReport", "");
	        myIntent.putExtra("sql", mainSql);
	        startActivity(myIntent);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc296", ex);
		}
	};
	
	@Override
	public final void setEndHistory() {
		super.setEndHistory();
		// A non-zero billGuid is written into the bill field as text. saveAndApply then treats it
		// as a record GUID filter if it is a valid GUID.
		if (!billGuid.equals("00000000-0000-0000-0000-000000000000"))
			billNumEdit.setText(billGuid);
	}
}
