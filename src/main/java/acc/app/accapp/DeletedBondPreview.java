/*
 * Lists deleted entry bonds with formatted debit and credit columns and their totals, and clears
 * the recycle-bin flag of an entry when its title is set. onTitleSet clears the flag on the first
 * bond and the first bill linked to the entry and on the entry row itself, then calls
 * adapter.openEntryBonds. All of this runs in one transaction, which is committed only if every
 * step succeeds and rolled back otherwise.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.ReportPreviewAdapter;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class DeletedBondPreview extends ReportPreview
{
	
	@Override
	public final void setAdapter(ReportPreviewAdapter adapter)
	{
    	try
    	{
    		double debit = 0;
    		double credit = 0;    		    		
    		double totalDebit = 0;
    		double totalCredit = 0;
    		// Columns 4 and 5 hold debit and credit; each is parsed, added to its total, then
    		// replaced by its formatted text.
    		for(int i=0;i<adapter.cells[0].length;i++)
    		{    			    			
	    		debit = ArbConvert.StrToDouble(adapter.cells[4][i]);
	    		credit = ArbConvert.StrToDouble(adapter.cells[5][i]);
	    		totalDebit += debit;
	    		totalCredit += credit;
	    		adapter.cells[4][i] = BillingUtils.formatAmount(debit, false);
	    		adapter.cells[5][i] = BillingUtils.formatAmount(credit, false);	    		
				// groupGuid and hostGuid both take column 10's GUID.
				adapter.rows[i].groupGuid = adapter.rows[i].hostGuid = adapter.cells[10][i];
    		}
    		setTotal(0, getLang(R.string.total_debit) + ": " + BillingUtils.formatAmount(totalDebit, true));
    		setTotal(1, getLang(R.string.total_credit) + ": " + BillingUtils.formatAmount(totalCredit, true));
    	}
    	catch(Exception e)
    	{
    		ArbGlobal.addError("Acc472", e);
    	}
	}
	
	@Override
	public final void onTitleSet(String contentGuid)
	{
        // One transaction covers the bond, bill and entry updates, so a failure in any of them
        // leaves none applied.
        AppDatabase.getDatabase().transactionBegin();		        		
        try
        {        	
        	String sql = " select Bonds.GUID, Bonds.BondsPatternsGUID, BondsPatterns.Type from Bonds ";
    		sql += " inner join BondsPatterns on BondsPatterns.GUID = Bonds.BondsPatternsGUID";
    		sql += " where Bonds.EntryGUID = '" + contentGuid + "'";	        		
        	ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(sql);
    		cursor.moveToFirst();
    		// Only the first bond returned for the entry is updated; with none, no bond changes.
    		if(!cursor.isAfterLast())
    		{
    			String dynamicGuid = cursor.getGuid("GUID");
    			sql = " update Bonds set ";
    			sql += " IsRecycleBin = ?, ";
    			sql += " DeviceSave = ?, ";
    			sql += " ModifiedDate = ?, ";
    			sql += " UserGUID = ? ";
    			sql += " where GUID = ? ";
    			ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(sql);
    			// Bound in order: flag false, device number, current time, current user, bond
    			// GUID.
    			statement.bindBool(1, false);
    			statement.bindInt(2, AppDatabase.getDeviceNumber());
    			statement.bindDateTime(3, AppDatabase.getDateTimeNow());
    			statement.bindGuid(4, AppDatabase.userGUID);
    			statement.bindGuid(5, dynamicGuid);
    			statement.executeUpdate();
    		}
        	// Bills linked to the entry get the same update, again only for the first match.
        	sql = " select GUID, BillsPatternsGUID from Bills where EntryGUID = '" + contentGuid + "'";	        		
        	cursor = AppDatabase.getDatabase().rawQuery(sql);
    		cursor.moveToFirst();
    		if(!cursor.isAfterLast())
    		{
    			String dynamicGuid = cursor.getGuid("GUID");
    			sql = " update Bills set ";
    			sql += " IsRecycleBin = ?, ";
    			sql += " DeviceSave = ?, ";
    			sql += " ModifiedDate = ?, ";
    			sql += " UserGUID = ? ";
    			sql += " where GUID = ? ";
    			ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(sql);
    			statement.bindBool(1, false);
    			statement.bindInt(2, AppDatabase.getDeviceNumber());
    			statement.bindDateTime(3, AppDatabase.getDateTimeNow());
    			statement.bindGuid(4, AppDatabase.userGUID);
    			statement.bindGuid(5, dynamicGuid);
    			statement.executeUpdate();
    		}
			// The EntryBonds row itself is updated without DeviceSave, unlike bonds and bills.
			String sqlNoCalc = " update EntryBonds set ";
			sqlNoCalc += " IsRecycleBin = ?, ";
			sqlNoCalc += " ModifiedDate = ?, ";
			sqlNoCalc += " UserGUID = ? ";
			sqlNoCalc += " where GUID = ? ";	        		
			ArbDbStatement statement = AppDatabase.getDatabase().compileStatement(sqlNoCalc);
			statement.bindBool(1, false);
			statement.bindDateTime(2, AppDatabase.getDateTimeNow());
			statement.bindGuid(3, AppDatabase.userGUID);
			statement.bindGuid(4, contentGuid);
			statement.executeUpdate();    		
			// Called before the commit, while the transaction is still open.
			adapter.openEntryBonds(contentGuid);
			
        	AppDatabase.getDatabase().transactionSuccess();
        }
        catch(Exception e)
        {
           	// The error is logged, then the rollback discards any updates already made.
           	ArbGlobal.addError("Acc472", e);
			AppDatabase.getDatabase().transactionRollback();
        }
		
	}
	

}
