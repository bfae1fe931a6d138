/*
 * Lists point-of-sale bills in state 2 that are not in the recycle bin, and splits them by whether
 * their GUID appears in the RoleSystem table. The first load and the refresh icon show bills not
 * in that table, with the lowest day number first. The history icon shows bills already in it,
 * newest first. Each load builds a dialect-specific SQL query and fills a PosBillList, either on a
 * worker thread behind a progress dialog or directly from onResume. The adapter is then attached
 * on the UI thread, and tapping a row passes its bill GUID to RoleSystemUpdateThread.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.RoleSystemUpdateThread;
import app.pos.tables.PosBillList;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SizeLevel;

import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class RoleSystem extends ArbBaseActivity {

	// flags
	public static final int NO_FLAG = 0;
	// Member Attributes ------------------------------------------------
	public TextView titleView;
	public ListView listView;
	public PosBillList billAdapter;

	// Methods ................................
	public final class PrintListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Loads the bills already listed in the RoleSystem table.
			loadBillsAsync(true);
		}
	}

	public final class RefreshListener implements View.OnClickListener {
		@Override
		public final void onClick(View v) {
			// Loads the bills not yet listed in the RoleSystem table, the same view onCreate opens
			// with.
			loadBillsAsync(false);
		}
	}

	public final void updateTitle() {
		try {
			titleView = (TextView) findViewById(R.id.textTitle);
			// setTextAppearance also replaces the text color with the style's color, so the
			// current colors are saved here and put back after the size change.
			ColorStateList colorTitle = titleView.getTextColors();
			if (AppOptions.typeSize == SizeLevel.Small)
				titleView.setTextAppearance(this,
						android.R.style.TextAppearance_Medium);
			else
				titleView.setTextAppearance(this,
						android.R.style.TextAppearance_Large);
			titleView.setTextColor(colorTitle);
			titleView.setText(AppDatabase.getResString((R.string.role_system)));
		} catch (Exception e) {
			ArbGlobal.addError("Acc968", e);
		}
	}

	public final void loadBillsAsync(final boolean inRoleSystem) {
		try {

			// The dialog is shown on the calling UI thread before the worker starts. The worker
			// cancels it in finally, so it closes even when loadBills throws.
			ProgressDialog progress = ProgressDialog.show(this, "",
					AppDatabase.getResString((R.string.loading_please_wait)), true);
			final ProgressDialog pro = progress;
			Thread th = new Thread() {
				@Override
				public void run() {
					try {

						loadBills(inRoleSystem);

					} catch (Exception e) {
						ArbGlobal.addError("Acc526", e);
					} finally {
						pro.cancel();
					}
				}
			};
			th.start();

		} catch (Exception e) {
			ArbGlobal.addError("Acc1212", e);
		}
	}

	/**
	 * Builds a query for the current SQL dialect. MSSQL caps rows with "top N" after select; the
	 * others append "LIMIT N" at the end. With showMaxSearch 50 that gives " select top 50 ..." or "...
	 * LIMIT 50".
	 */
	public final void loadBills(boolean inRoleSystem) {
		try {

			String query = null;

			// True selects queued bills in descending order with exported bills always excluded.
			// False selects unqueued bills in ascending order, and exported bills are dropped only
			// when a setting asks for it.
			if (inRoleSystem == true) {
				query = (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select "
						+ "   top "
						+ Integer.toString(AppOptions.showMaxSearch)
						: " select   ");

				// Notes falls back to the customer's name from Customers when the bill's own
				// CustName is an empty string. A NULL CustName does not match '' and passes
				// through unchanged.
				query += "  '' as Code, "
						+ "   Pos.NumberDay as Number, "
						+ "  Pos.GUID, "// Guid
						+ "   Pos.NumberDay as Name,  "// Name
						+ "   Pos.NumberDay as LatinName,  "// another name
						+ "  case Pos.CustName "
						+ "    when '' then Customers."
						+ AppDatabase.getNameField()
						+ "   else Pos.CustName "
						+ "  end as Notes, "
						+ "   Pos.PosPatternsGUID as Extra2GUID, "
						+ "   coalesce(Pos.DateTime, '') as Time,   "
						+ "    11119017 as Color "
						+ " from Pos "
						+ " inner join Customers on Customers.GUID = Pos.CustomerGUID "
						+ " where (Pos.StateBill = 2) "
						+ " and (Pos.IsRecycleBin = 0) ";

				// Unlike the other branch, exported bills are excluded here regardless of
				// showPostedBillRole.
				query += " and (Pos.IsExport = 0) ";

				query += " and Pos.GUID in (select GUID from RoleSystem) ";

				// Order by //
				query += " order by Pos.NumberDay DESC ";

				// LIMIT is appended only after ORDER BY because that clause must come last. MSSQL
				// already capped the rows with top at the start of the query.
				if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
					query = query + " LIMIT "
							+ Integer.toString(AppOptions.showMaxSearch);
				}

			} else {

				query = (AppDatabase.getDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " select "
						+ "   top "
						+ Integer.toString(AppOptions.showMaxSearch)
						: " select   ");

				query += "  '' as Code, "
						+ "   Pos.NumberDay as Number, "
						+ "  Pos.GUID, "// Guid
						+ "   Pos.NumberDay as Name,  "// Name
						+ "   Pos.NumberDay as LatinName,   "// another name
						+ "  case Pos.CustName "
						+ "    when '' then Customers."
						+ AppDatabase.getNameField()
						+ "   else Pos.CustName "
						+ "  end as Notes, "
						+ "   Pos.PosPatternsGUID as Extra2GUID, "
						+ "   coalesce(Pos.DateTime, '') as Time,  "
						+ "  Case coalesce(Pos.StateBill, -1) "
						+ "    When 0 then "
						+ "      Case coalesce(Pos.TypeBill, -1) "

						+ "          When 3 then 13346421 "
						+ "        else 16358569 "
						+ "     end "

						+ "    When 1 then 12046695 "
						+ "    else 16777215 "
						+ "   end as Color "
						+ " from Pos "
						+ " inner join Customers on Customers.GUID = Pos.CustomerGUID "
						+ " where (Pos.StateBill = 2) "
						+ " and (Pos.IsRecycleBin = 0) ";

				// Exported bills stay in this list only when showPostedBillRole is true.
				if (SettingsActivity.showPostedBillRole == false)
					query += " and (Pos.IsExport = 0) ";

				query += " and Pos.GUID not in (select GUID from RoleSystem) ";

				// Order by //
				query += " order by Pos.NumberDay ";

				if (AppDatabase.getDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
					query = query + " LIMIT "
							+ Integer.toString(AppOptions.showMaxSearch);
				}
			}
			// load data
			billAdapter = new PosBillList(19);
			// loadRows runs on whichever thread called loadBills: the worker from loadBillsAsync,
			// or the UI thread when called from onResume.
			billAdapter.loadRows(this, null, AppDatabase.getDb(), query, false,
					DbPaths.getDbFolder(), "Name", -1, false);

			// The list view may only be touched on the UI thread, so attaching the adapter is
			// posted there even when loading ran on the worker.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						listView.setAdapter(billAdapter);
					} catch (Exception e) {
						ArbGlobal.addError("Acc464", e);
					}
				}
			});

			// The listener is set on the same adapter object that was posted for attachment. A
			// tapped row hands its GUID to updateRoleSystem.
			billAdapter.listener = new ItemSelectionAdapter.OnItemSelectedListener() {
				@Override
				public void onItemSelected(RowData r) {
					try {
						updateRoleSystem(r.guid);

					} catch (Exception e) {
						ArbGlobal.addError("Acc481", e);
					}
				}
			};

		} catch (Exception e) {
			ArbGlobal.addError("Acc464", e);
		}
	}

	private void updateRoleSystem(String billGuid) {
		try {
			// update thread and progress
			ProgressDialog progress = ProgressDialog.show(this, "",
					AppDatabase.getResString((R.string.loading_please_wait)), true);
			// The thread receives this activity, the bill GUID and the open dialog.
			new RoleSystemUpdateThread(this, billGuid, progress).start();

		} catch (Exception ex) {
			ArbGlobal.addError("Acc1218", ex);
		}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.role_system);
		try {

			setLayoutColorAndLang();
			ImageView imageview = (ImageView) findViewById(R.id.imageMenu);
			imageview.setOnClickListener(new MenuClickListener());

			imageview = (ImageView) findViewById(R.id.imageRefresh);
			imageview.setOnClickListener(new RefreshListener());

			imageview = (ImageView) findViewById(R.id.imagePrintTitle);
			imageview.setOnClickListener(new PrintListener());
			imageview.setImageResource(R.drawable.arb_db_history);
			findViewById(R.id.layoutPrintTitle).setVisibility(View.VISIBLE);

			TextView textview = (TextView) findViewById(R.id.textTitle);
			textview.setOnClickListener(new ProcessorClickListener());
			textview.setOnLongClickListener(new ProcessorLongClickListener());

			imageview = (ImageView) findViewById(R.id.imageFavorites);
			imageview.setOnClickListener(new FavLoadClickListener());
			imageview.setOnLongClickListener(new FavDeleteLongClickListener());
			int accountMode = BillingUtils.accountMode;
			// The favorites bar is made visible only for account modes 1 and 12 and otherwise
			// keeps its layout default.
			if (accountMode == 1
					|| accountMode == 12)
				findViewById(R.id.layoutFavorites).setVisibility(View.VISIBLE);

			listView = (ListView) findViewById(R.id.listTable);

			updateTitle();

			// load bills
			loadBillsAsync(false);

			// change index of activity //
			if (AppOptions.indexRunActivity != 2) {
				// Settings are written only when the stored activity index differs, so repeated
				// launches do not rewrite them.
				AppOptions.indexRunActivity = 2;
				AppOptions.saveSettingsNow();
			}

		} catch (Exception ex) {
			ArbGlobal.addError("Acc967", ex);
		}

	}

	@Override
	public final void onResume() {
		super.onResume();
		// Runs the unqueued-bill query synchronously on the UI thread with no progress dialog. On
		// first launch this comes in addition to the async load started in onCreate.
		loadBills(false);
	}

	@Override
	public final void onStart() {
		super.onStart();

	}

	@Override
	public final void onStop() {
		super.onStop();

	}

}
