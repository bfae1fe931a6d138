/*
 * Wraps an Android Dialog that lists rows from a database query with optional filtering. showTable
 * stores the connection and base select, wires the search box and add icon, and runs an unfiltered
 * search. search extends sql with OR conditions on the configured columns, appends the sort, and
 * installs a new SearchListAdapter2 on the list each time. showDialog instead shows a
 * caller-supplied PosBillList adapter. AddClickListener opens the customer card screen for the
 * typed name, directly on SQLite2 connections and through CardOpenThread with a progress dialog
 * otherwise.
 */
package acc.db.arbdatabase;

import acc.app.accapp.CardCustomers;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.main.BillingUtils;
import app.pos.tables.PosBillList;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class SearchDialog {

	
	/**
	 * Marker interfaces with no methods; the add icon opens a card only when resultHolder is set.
	 */
	public interface SearchResultHolder { }

	public interface SearchSourceHolder { }

	public final ArbBaseActivity context;
	public final Dialog dialog;

	
	/**
	 * Set by showTable; search and the text watcher read it, so they expect showTable to have run
	 * first.
	 */
	public ArbDbSQL sqlDb = null;
	/**
	 * search appends " and (...)" to this select, so it must already contain a where clause.
	 */
	public String sql;
	public String orderBy = "";
	/**
	 * searchColumn is matched with LIKE '%text%', while keyColumn and the two extra columns need
	 * an exact match; an empty name leaves that column out.
	 */
	public String searchColumn = "";
	public String keyColumn = "";

	public boolean showCode = true;
	public boolean searchEnabled = false;

	public String extraColumn = "";
	public String extraColumn2 = "";

	public SearchResultHolder resultHolder;
	public SearchSourceHolder sourceHolder;
	
	/**
	 * Read once when the object is created, so later changes to isUseRightLang don't reach this
	 * dialog.
	 */
	public final boolean fullLayout = AppOptions.isUseRightLang;

	public SearchDialog(ArbBaseActivity context) {

		dialog = new Dialog(context);
		this.context = context;
	}

	public final void dismiss() {

		try {
			dialog.dismiss();
		} catch (Exception ex) {
			ArbGlobal.addError("DB440", ex);
		}
	}

	public final void show(PosBillList adapter, boolean cancelable) {
		showDialog(adapter, cancelable);
	}

	public final void showDialog(PosBillList adapter, boolean cancelable) {

		try {

			// requestWindowFeature must come before setContentView, so one instance can go through
			// showDialog or showTable only once.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (AppOptions.isBigScreenSearch) {
				dialog.setContentView(R.layout.arb_db_search_table_big);
			}
			else {				
				dialog.setContentView(R.layout.arb_db_search_table_small);
			}

			AppDatabase.applyDialogStyle(dialog);
			AppDatabase.setupLayout(null, dialog, R.id.layout_main, false);

			dialog.setTitle(AppDatabase.translate(R.string.integrated_billing));

			// This governs outside touches only; the back key still closes the dialog.
			dialog.setCanceledOnTouchOutside(cancelable);

			if (!searchEnabled) {
				dialog.findViewById(R.id.layoutArbSearch).setVisibility(View.GONE);
				dialog.findViewById(R.id.layoutArbSearchBox).setVisibility(View.GONE);
			} 
			else {
				editSearch = (ArbDBEditText) dialog.findViewById(R.id.editArbSearch);
				editSearch.addTextChangedListener(new TextChangeWatcher2(this));
			}

			ListView listView = (ListView) dialog.findViewById(R.id.listArbSearch);
			listView.setAdapter(adapter);
			

			dialog.show();

		} catch (Exception ex) {
			ArbGlobal.addError("DB478", ex);
		}
	}

	/**
	 * addNew only makes the add icon visible; its listener is attached either way.
	 */
	public final void showTable(final ArbDbSQL db, final String select, boolean addNew) {

		sqlDb = db;
		sql = select;
		
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		if (AppOptions.isBigScreenSearch) {
			dialog.setContentView(R.layout.arb_db_search_table_big);
		}
		else {				
			dialog.setContentView(R.layout.arb_db_search_table_small);
		}


		AppDatabase.applyDialogStyle(dialog);
		AppDatabase.setupLayout(null, dialog, R.id.layout_main, false);

		dialog.setTitle("");

		dialog.setCanceledOnTouchOutside(true);

		ImageView imageAdd = (ImageView) dialog.findViewById(R.id.imageAdd);
		imageAdd.setOnClickListener(new AddClickListener());
		if (addNew) {
			imageAdd.setVisibility(View.VISIBLE);
		}

		editSearch = (ArbDBEditText) dialog.findViewById(R.id.editArbSearch);

		editSearch.setOnEditorActionListener(new SearchEditorActionListener());
		editSearch.setOnClickListener(new SearchClickListener());

		editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {

				// Live filtering runs only on SQLite2 and MSSQL connections; on other types the
				// list changes only when the search action or a click on the box calls search.
				ArbSQLClass.TypeSQL typeSQL = sqlDb.typeSQL;
				
				if (typeSQL == ArbSQLClass.TypeSQL.SQLite2 ||
					typeSQL == ArbSQLClass.TypeSQL.MSSQL	
				){
					
                    search(editSearch.getText().toString());
				}
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

		// ************************************************

		search("");
		
		// The unfiltered search above runs first, so the list is already filled when the dialog
		// appears.
		dialog.show();
	}
	
	/**
	 * With a null cls nothing opens. When guid is the all-zero string or empty, the Intent carries
	 * text under Name; otherwise it carries only guid under GUID.
	 */
	public final void openCard(String guid, String text, Class<?> cls) {
		try
		{
			if (cls == null) return;
			ArbGlobal.addMes("openCard:" + guid);
			ArbGlobal.addMes("openCard:" + text);
			
			
			Intent intent = new Intent(context, cls);
			
			if (guid.equals("00000000-0000-0000-0000-000000000000") ||
				guid.equals("")
			){
				intent.putExtra("Name", text);
			}
			else {
				intent.putExtra("GUID", guid);
			}
			
			context.startActivity(intent);		
		}
		catch (Exception ex)
		{
			ArbGlobal.addError("DB140", ex);
		}
	}

	// *********************************************************************

	public final void search(String searchText) {
		
		String mainSql, sqlSearch, query;

		try {

			query = sql;

			if (!searchText.equals("")) {

				// double the quotes so the typed text stays a literal
				String text = searchText.replace("'", "''");

				// Example: with searchColumn "Name" and keyColumn "Code", typing a'b adds " and
				// ((1 = 2)  or (Name LIKE '%a''b%')  or (Code = 'a''b'))". The false 1 = 2 term
				// lets each column join with a leading or, and with no columns set the group stays
				// false, so no row matches.
				mainSql = query + " and ((1 = 2) ";

				if (!searchColumn.equals("")) {

					sqlSearch = searchColumn + " LIKE " + "'%" + text + "%'";
					mainSql = mainSql + " or (" + sqlSearch + ") ";

				}

				if (!keyColumn.equals("")) {

					sqlSearch = keyColumn + " = " + "'" + text + "'";
					mainSql = mainSql + " or (" + sqlSearch + ")";

				}
				if (!extraColumn.equals("")) {

					sqlSearch = extraColumn + " = " + "'" + text + "'";
					mainSql = mainSql + " or (" + sqlSearch + ")";

				}
				if (!extraColumn2.equals("")) {

					sqlSearch = extraColumn2 + " = " + "'" + text + "'";
					mainSql = mainSql + " or (" + sqlSearch + ")";

				}

				mainSql = mainSql + ")";

				query = mainSql;

			}

			// The sort goes after the filter; orderBy is a bare column list without the order by
			// keywords.
			if (!orderBy.equals("")) {
				query = query + " order by " + orderBy;
			}


		} 
		catch (Exception ex2) {
			// If building the query fails, the list keeps whatever it showed before.
			return;
		}

		try {
			
			String clientNo = "";
			
			// Every search replaces the previous adapter with a new one; clientNo is always passed
			// empty.
			SearchListAdapter2 adapter = new SearchListAdapter2(dialog, sqlDb, query, showCode, fullLayout, clientNo);			

			if (!showCode) {
				dialog.findViewById(R.id.textArbCode).setVisibility(View.GONE);
			}

			ListView listView = (ListView) dialog.findViewById(R.id.listArbSearch);
			

			listView.setAdapter(adapter);
						
			listView.setClickable(true);
			
			listView.setCacheColorHint(Color.TRANSPARENT);

			adapter.listener = new ResultCallback2(this);

		}
		catch (Exception ex)
		{

		}
	}

	/**
	 * Assigned by showTable, and by showDialog when searchEnabled; the listeners below read it, so
	 * they work only after one of those calls.
	 */
	public ArbDBEditText editSearch;
	public SearchListener listener;

	public interface SearchListener {
		void onSearchText(String text);
	}

	public final class SearchEditorActionListener implements TextView.OnEditorActionListener {

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Only the keyboard search action runs a query; any other action returns false so the
			// default handling still applies.
			if (actionId == EditorInfo.IME_ACTION_SEARCH) {

				try {
					search(editSearch.getText().toString());
					context.hideKeyboard();
					return true;
				} catch (Exception ex) {
					ArbGlobal.addError("DB159", ex);
				}
			}
			return false;
		}
	}

	public final class SearchClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				search(editSearch.getText().toString());
				context.hideKeyboard();
			} catch (Exception ex) {
				ArbGlobal.addError("DB159", ex);
			}
		}
	}

	public final class AddClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			try {
				
				// The typed search text becomes the name for the new card.
				String name = editSearch.getStr();

				Class<?> c = null;

				// A card opens only with a resultHolder set, the database not blocked and the user
				// allowed to view card_customers; otherwise the click does nothing.
				if (resultHolder != null) {
					if (!AppDatabase.isBlocked()) {
						if (BillingUtils.canView("card_customers")) {
							c = CardCustomers.class;
						}
					}
				}
				
				if (c != null) {
					try {

						// SQLite2 opens the card at once with the all-zero guid, so the name is
						// passed as Name; other connection types hand off to CardOpenThread while
						// a progress dialog shows.
						if (sqlDb.typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
							openCard("00000000-0000-0000-0000-000000000000", name, c);
						}
						else {
							ProgressDialog progressDialog = ProgressDialog.show(context, "",
									AppDatabase.translate(R.string.meg_open_please_wait), true);
							Thread dbThread = new CardOpenThread(SearchDialog.this, name, c, progressDialog);
							dbThread.start();	
						}


					}
					catch (Exception ex) {
						ArbGlobal.addError("DB359", ex);
					}
				}
			} catch (Exception ex) {
				ArbGlobal.addError("DB389", ex);
			}
		}
	}

}
