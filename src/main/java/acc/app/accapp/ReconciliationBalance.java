/*
 * Lets the user reconcile one account's balance. The screen is fixed on the account passed in the
 * "AccountGUID" extra, and a background loader fills the list for that account up to the chosen
 * date. The add button in the title bar opens a dialog that sums the account's debit and credit
 * entries up to the dialog's date, and it recalculates whenever that date changes. Saving replaces
 * any stored reconciliation for the same account and date with the new totals, then reloads the
 * list. debitTotal and creditTotal carry the sums from refreshBalances to the save step, so they
 * must be refreshed before they are written.
 */
package acc.app.accapp;

import app.main.AdapterLoaderThread;
import app.main.BillingUtils;
import app.main.ReconciliationBalanceAdapter;

import acc.app.acclib.AccountsEdit;
import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.TitledDialog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ReconciliationBalance extends ArbBaseActivity {
	
	public static final int DEFAULT_CODE = 0;
	
	public ListView treeList;
	public CalendarEdit dateEdit;
	public AccountsEdit accountEdit;
	
	public TitledDialog BalanceDialog;
	public AccountsEdit dialogAccountEdit;
	public CalendarEdit dialogDateEdit;
	public ArbDBEditText balanceText;
	public ArbDBEditText debitText;
	public ArbDBEditText creditText;
	/**
	 * Set only by refreshBalances and starting at zero. SaveClickListener binds these values, not
	 * the text shown in the dialog.
	 */
	public double debitTotal = 0.0;
	public double creditTotal = 0.0;
	public ArbDBEditText notesText;
	
	public ReconciliationBalanceAdapter layoutKind;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reconciliation_balance);
		String accountGuid;
		try {
			setLayoutColorAndLang();
			accountGuid = getExtrasGUID("AccountGUID");
			
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener
				(new MenuClickListener());
			
			((ImageView) findViewById(R.id.imageRefresh)).setOnClickListener
				(new RefreshClickListener());
			
			ImageView imageFavorites = ((ImageView) findViewById(R.id.imageFavorites));
			imageFavorites.setOnClickListener(new FavLoadClickListener());
			imageFavorites.setOnLongClickListener(new FavDeleteLongClickListener());
			// The favorites bar is made visible only for account modes 1 and 12; otherwise it
			// keeps the visibility set in the layout.
			if ((BillingUtils.accountMode == 1) || 
				(BillingUtils.accountMode == 12)) {
				findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);
			}
			
			// The print-title area is reused as an add button (add icon) that opens the balance
			// dialog.
			LinearLayout layoutPrintTitle = ((LinearLayout) findViewById(R.id.layoutPrintTitle));
			layoutPrintTitle.setOnClickListener(new PrintTitleClickListener());
			layoutPrintTitle.setVisibility(View.VISIBLE);
			((ImageView) findViewById(R.id.imagePrintTitle)).
					setImageResource(R.drawable.arb_db_add);
			
			dateEdit = (CalendarEdit) findViewById(R.id.editDate);
			dateEdit.setDataSource(this);
			
			accountEdit = (AccountsEdit) findViewById(R.id.editAccounts);
            // The account comes from the extra and is made read-only, so this screen cannot switch
            // to another account.
            accountEdit.loadLeafAccounts(this);
			accountEdit.setGUID(accountGuid);
			accountEdit.setReadOnly();
			
			// With an all-zero GUID the screen shows a message and closes before loading anything.
			// The return stops the rest of onCreate from running after finish().
			if (accountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
	    		showMes(R.string.mes_can_not_match_account);
	    		finish();
	    		return;
	    	}
	    	
			treeList = (ListView) findViewById(R.id.listTree);
			
			TextView textTitle = (TextView) findViewById(R.id.textTitle);
	    	textTitle.setText(getLang(R.string.balance_reconciliation));
	    	textTitle.setOnClickListener(new ProcessorClickListener());
	    	textTitle.setOnLongClickListener(new ProcessorLongClickListener());
	    	
	    	// The first load happens only after every view is bound, because loadData reads
	    	// accountEdit and dateEdit.
	    	loadData();
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc804", ex);
		}
	}
	
	public final class PrintTitleClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				showBalanceDialog();
			}
			catch (Exception ex) {
    			ArbGlobal.addError("Acc806", ex);
			}
		}
	}
	
	public final class RefreshClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			loadData();
		}
	}
	
	/**
	 * Reads the account and end date from the screen, shows an indeterminate progress dialog and
	 * hands all three to AdapterLoaderThread. The list is filled by that thread, not here. Each
	 * refresh or save starts a new thread.
	 */
	public final void loadData() {
		String accountGuid = accountEdit.getGUID();
		String dateTo = dateEdit.getDate();
		ProgressDialog dialog = ProgressDialog.show(this, "", 
				getLang(R.string.loading_please_wait), true);
		new AdapterLoaderThread(this, accountGuid, dateTo, dialog).start();			
	}
    
    /**
     * Sums Debit and Credit over EntryBondsItems of EntryBonds that are not in the recycle bin,
     * for the dialog's account and dated on or before the dialog's date. It then shows debit,
     * credit and their difference. For example, debits of 750 and credits of 200 give a balance of
     * 550, and credits above debits give a negative balance. Any failure is logged and leaves the
     * fields as they were.
     */
    public final void refreshBalances() {
    	try {	
        	String accountGuid = dialogAccountEdit.getGUID();
        	// An all-zero account GUID skips the query, leaving the totals and text fields
        	// unchanged.
        	if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) 
    			return;
        	
            String subSql = " select sum(EntryBondsItems.Debit) as Debit , sum(EntryBondsItems.Credit) as Credit" +
    				" from EntryBonds " +
    				" inner join EntryBondsItems on EntryBonds.GUID = EntryBondsItems.ParentGUID " +
    				" where EntryBondsItems.AccountGUID = '" + accountGuid + "'" +
    				" and EntryBonds.Date <= '" + dialogDateEdit.getDate() + "'" +
    				" and EntryBonds.IsRecycleBin = 0 ";
            ArbDbCursor gCursor = null;
            try	{
            	gCursor = AppDatabase.getDatabase().rawQuery(subSql);
        		gCursor.moveToFirst();
        		if (!gCursor.isAfterLast()) {
        			debitTotal = gCursor.getDouble("Debit");
        			creditTotal = gCursor.getDouble("Credit");
    			}
    			debitText.setText(BillingUtils.formatAmount(debitTotal, false));
    			creditText.setText(BillingUtils.formatAmount(creditTotal, false));
        		balanceText.setText(BillingUtils.formatAmount(
        				debitTotal - creditTotal, false));
        	}
        	finally {
        		if (gCursor != null)
        			gCursor.close();
        	}
        }
        catch(Exception ex) {
     		ArbGlobal.addError("Acc708", ex);
     	}
    }
	
	/**
	 * Builds a new dialog each time, but returns early while one is still showing, so two dialogs
	 * never stack. The dialog's views replace the activity fields that refreshBalances and the
	 * save listener read.
	 */
	public final void showBalanceDialog() {
		try {
			if ((BalanceDialog != null) && BalanceDialog.isShowing())
				return;
			
			BalanceDialog = new TitledDialog(this, R.layout.edit_reconciliation_balance, 
					R.string.enter_balance_reconciliation);
			BalanceDialog.alignForLocale();
			
			dialogAccountEdit = (AccountsEdit) BalanceDialog.findViewById(R.id.editAccounts);
            dialogAccountEdit.loadLeafAccounts(this);
            // The dialog starts on the screen's account and is read-only, so only the date can
            // change the totals.
            dialogAccountEdit.setGUID(accountEdit.getGUID());
            dialogAccountEdit.setReadOnly();
            dialogDateEdit = (CalendarEdit) BalanceDialog.findViewById(R.id.editDate);
            dialogDateEdit.setDataSource(this);
			debitText = (ArbDBEditText) BalanceDialog.findViewById(R.id.editDebit);
			debitText.setText("");
			// Debit, credit and balance are read-only; notes is the only field the user types
			// into.
			debitText.setReadOnly();
        	creditText = (ArbDBEditText) BalanceDialog.findViewById(R.id.editCredit);
			creditText.setText("");
			creditText.setReadOnly();
        	balanceText = (ArbDBEditText) BalanceDialog.findViewById(R.id.editBalance);
			balanceText.setText("");
			balanceText.setReadOnly();
        	notesText = (ArbDBEditText) BalanceDialog.findViewById(R.id.editNotes);
			notesText.setText("");
			
			Button buttonOK = (Button) BalanceDialog.findViewById(R.id.buttonOK);
			buttonOK.setTag(Integer.valueOf(1));
			buttonOK.setOnClickListener(new SaveClickListener());
			Button buttonCancel = (Button) BalanceDialog.findViewById(R.id.buttonCancel);
			buttonCancel.setTag(Integer.valueOf(0));
			buttonCancel.setOnClickListener(new CancelClickListener());
			
			// Totals are filled once before the watcher is attached, so opening the dialog runs
			// one query. After that, every edit of the date runs the query again.
			refreshBalances();

            dialogDateEdit.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    refreshBalances();
                }
            });
			// Touches outside the dialog do not close it.
			BalanceDialog.setCanceledOnTouchOutside(false);
			BalanceDialog.show();
		}
    	catch(Exception ex) {
     		ArbGlobal.addError("Acc708", ex);
     	}
	}
    
    /**
     * Recomputes the totals, deletes any row for the same account and date, then inserts a new
     * one, so saving twice for one date leaves a single row from this path. It then closes the
     * dialog and reloads the list.
     */
    public final class SaveClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try	{	
		    	String accountGuid = dialogAccountEdit.getGUID();
		    	if (accountGuid.equals("00000000-0000-0000-0000-000000000000")) 
	    			return;
		    	
            	// Totals are read again so the saved values match the date shown at the moment of
            	// saving.
            	refreshBalances();
		    	String currencyGuid = AppDatabase.defaultCurrency.guid;
		    	String notes = notesText.getStr();
            	String balanceDate = dialogDateEdit.getDate();
				
            	// Deleting before inserting makes the save a replace for the account and date
            	// pair.
            	String sql = "delete from BalanceReconciliation " +
        				" where AccountGUID = '" + accountGuid + "'" +
        				" and Date = '" + balanceDate + "'";
				AppDatabase.getDatabase().execSQL(sql);
            	
		    	sql = " insert into BalanceReconciliation " + 
					" (AccountGUID, Date, Debit, Credit, CostGUID, CurrencyGUID, CurrencyVal," +
					" Notes, GUID, ModifiedDate, UserGUID) " +
					" values " +
					" (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
				ArbDbStatement st = AppDatabase.getDatabase().compileStatement(sql);
            	st.bindGuid(1, accountGuid);
            	st.bindDate(2, balanceDate);
            	st.bindDouble(3, debitTotal);
        		st.bindDouble(4, creditTotal);
            	// The cost GUID is bound as all zeros and the currency is the default one at a
            	// rate of 1.0. Each row also gets a new GUID, the current time and the current
            	// user.
            	st.bindGuid(5, "00000000-0000-0000-0000-000000000000");
			    st.bindGuid(6, currencyGuid);
			    st.bindDouble(7, 1.0);
			    st.bindStr(8, notes);
			    st.bindGuid(9, ArbSQLGlobal.newGuid());
			    st.bindDateTime(10, AppDatabase.getDateTimeNow());
			    st.bindGuid(11, AppDatabase.userGuid);
			    st.executeInsert();
				
            	// The dialog closes and the list reloads only after the insert returns; an
            	// exception skips both and is logged.
            	BalanceDialog.cancel();
				loadData();
			}
	    	catch(Exception ex) {
	    		ArbGlobal.addError("Acc807", ex);
	    	}
		} 
	}
    
    public final class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				BalanceDialog.cancel();
			}
			catch(Exception ex) {
	    		ArbGlobal.addError("Acc708", ex);
	    	}
		}
	}
}
