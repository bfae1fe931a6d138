/*
 * Runs a search query once, in the constructor, and copies every result row into a RowData array
 * that getView shows as code and name cells. Optional columns are read only when their alias
 * appears in the SQL text. For non-MSSQL databases, a row limit is appended. getView reuses row
 * views through a RowHolder tag. It alternates a white and a highlight background unless the row
 * carries its own colour. On an empty result or a query error, rowCount stays 0, so the list shows
 * nothing.
 */
package acc.db.arbdatabase;

import android.app.Dialog;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbBaseAdapter;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/** List adapter that shows the code and name rows returned by a search query. */
public final class SearchResultAdapter extends ArbBaseAdapter {

	public final ArbBaseActivity context;
	public final Dialog dialog;
	public int rowCount = 0;
	public int highlightColor = 0;
	public RowData[] rows;
	public boolean showDate = false;
	public boolean showTime = false;
	public boolean showColor = false;

	public SearchResultAdapter(TitledDialog dialog, ArbDbSQL database, String sql) {
		highlightColor = AppDatabase.getHighlightColor();
		// Optional columns are found by text search for their alias. For example, "... Notes as
		// Hold1 ..." makes each row read Hold1. An alias at index 0 is not counted.
		boolean hold1 = sql.indexOf("as Hold1") > 0;
		boolean hold2 = sql.indexOf("as Hold2") > 0;
		boolean hold3 = sql.indexOf("as Hold3") > 0;
		boolean hold4 = sql.indexOf("as Hold4") > 0;
		boolean hold5 = sql.indexOf("as Hold5") > 0;
		boolean hold6 = sql.indexOf("as Hold6") > 0;
		showDate = sql.indexOf("as Date") > 0;
		showTime = sql.indexOf("as Time") > 0;
		showColor = sql.indexOf("as Color") > 0;
		// This is the only assignment to context, so getView always takes its inflater from the
		// dialog and passes AppDatabase.context to refreshSystem.
		this.context = null;
		this.dialog = dialog;
		try {
			// For non-MSSQL databases a LIMIT of AppSettings.showMaxSearch is appended unless the query
			// already contains LIMIT in any case.
			if (database.typeSQL != ArbSQLClass.TypeSQL.MSSQL) {
				// The check is case-insensitive and matches LIMIT anywhere after index 0. With
				// showMaxSearch 50, the text " LIMIT 50" is appended.
				if (sql.toUpperCase().indexOf("LIMIT") <= 0) {
					sql = sql + " LIMIT " + Integer.toString(AppSettings.showMaxSearch);
				}
			}
			ArbDbCursor cursor = database.rawQuery(sql);
			try {
				rowCount = cursor.getCountRow();
				// Returns with rows still null. getCount then reports 0, so getView is not called.
				if (rowCount <= 0) {
					return;
				}
				rows = new RowData[rowCount];
				cursor.moveToFirst();
				// Starts at -1 and is incremented before use, so the first row is stored at index
				// 0.
				int i = -1;
				while (!cursor.isAfterLast()) {
					String guid = cursor.getGuid("GUID");
					int number = cursor.getInt("Number");
					String code = cursor.getStr("Code");
					String name = cursor.getStr("Name");
					i++;
					rows[i] = new RowData();
					rows[i].number = number;
					rows[i].code = code;
					rows[i].name = name;
					rows[i].guid = guid;
					if (hold1) {
						rows[i].hold1 = cursor.getStr("Hold1");
					}
					if (hold2) {
						rows[i].hold2 = cursor.getStr("Hold2");
					}
					if (hold3) {
						rows[i].hold3 = cursor.getStr("Hold3");
					}
					if (hold4) {
						rows[i].hold4 = cursor.getStr("Hold4");
					}
					if (hold5) {
						rows[i].hold5 = cursor.getStr("Hold5");
					}
					if (hold6) {
						rows[i].hold6 = cursor.getStr("Hold6");
					}
					if (showDate) {
                        rows[i].date = BillingUtils.truncateDate(cursor.getDateTime("Date"));
					}
					if (showTime) {
                        rows[i].time = BillingUtils.extractTime(cursor.getDateTime("Time"));
					}
					if (showColor) {
						int colorInt = cursor.getInt("Color");
						// -1 is kept unconverted because getView treats it as "no row colour".
						if (colorInt != -1) {
							colorInt = ArbConvert.getColorHexTrans(colorInt);
						}
						rows[i].color = colorInt;
					}
					cursor.moveToNext();
				}
			} finally {
				// The cursor is closed even if reading a column throws.
				cursor.close();
			}
		} catch (final Exception e) {
			// The log entry includes the final SQL, with any appended LIMIT. rowCount is reset so
			// a partly filled array is never shown.
			ArbGlobal.addError("DB345", e, sql);
			rowCount = 0;
			return;
		}
		// Keeps getCount from returning a negative count reported by the cursor.
		if (rowCount < 0) {
			rowCount = 0;
		}
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ArbBaseActivity ctx = context;
		try {
			LayoutInflater inflater;
			if (dialog != null) {
				inflater = dialog.getLayoutInflater();
			}
			else {
				inflater = ctx.getLayoutInflater();
			}
			RowHolder holder;
			RowData[] thisRows = rows;
			if (view == null) {
				holder = new RowHolder();
				// The layout is chosen only when a view is first created. A reused view keeps the
				// size it was made with.
				if (AppSettings.isBigScreenSearch) {
					view = inflater.inflate(R.layout.arb_db_list_search_big, null);
				} else {
					view = inflater.inflate(R.layout.arb_db_list_search_small, null);
				}
				holder.codeView = view.findViewById(R.id.textArbCode);
				AppDatabase.applyTextSize(ctx, holder.codeView);
				holder.nameView = view.findViewById(R.id.textArbName);
				AppDatabase.applyTextSize(ctx, holder.nameView);
				RowData aRow = thisRows[position];
				// Code visibility is set at creation and set again for each row shown on reuse.
				if (aRow == null || aRow.code.equals("")) {
					holder.codeView.setVisibility(View.GONE);
				}
				view.setTag(holder);
			}
			else {
				holder = (RowHolder) view.getTag();
			}
			// Even positions are white and odd positions use highlightColor. Position 3, for
			// example, gets the highlight colour.
			int colorBac = position % 2 == 0 ? Color.WHITE : highlightColor;
			RowData aRow = thisRows[position];
			// Set on every call because a reused view may carry a previous row's visibility.
			holder.codeView.setVisibility(aRow == null || aRow.code.equals("") ? View.GONE : View.VISIBLE);
			if (aRow != null) {
				holder.codeView.setText(aRow.code);
				// The date stands in for the name only when the name is empty. The time is used
				// only when the date does not apply.
				if (showDate && thisRows[position].name.equals("")) {
					holder.nameView.setText(thisRows[position].date);
				}
				else if (showTime && thisRows[position].name.equals("")) {
					holder.nameView.setText(thisRows[position].time);
				}
				else {
					holder.nameView.setText(thisRows[position].name);
				}
				// A row colour other than -1 replaces the alternating background for both cells.
				if (showColor && thisRows[position].color != -1) {
					colorBac = thisRows[position].color;
				}
			}
			else {
				holder.codeView.setText("");
				holder.nameView.setText("");
			}
			holder.codeView.setBackgroundColor(colorBac);
			holder.nameView.setBackgroundColor(colorBac);
			holder.codeView.setTextColor(Color.BLACK);
			holder.nameView.setTextColor(Color.BLACK);
		} catch (final Exception e) {
			ArbGlobal.addError("DB136", e);
		}
		refreshSystem(ctx == null ? AppDatabase.context : ctx);
		return view;
	}

	@Override
	public int getCount() {
		return rowCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the row data. Callers map it through rows.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Cached in each row view's tag so that a reused view skips the findViewById lookups.
	 */
	public final class RowHolder {
		public TextView codeView;
		public TextView nameView;
	}
}
