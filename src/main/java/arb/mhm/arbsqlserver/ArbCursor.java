/*
 * Holds a query answer in memory and walks it row by row: moveToFirst and moveToNext move
 * position, and getString and getDouble read cells of the row at that position.
 */
package arb.mhm.arbsqlserver;

import arb.mhm.arbstandard.ArbConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * A query result received from another device (ArbSQLClient) or a web service (ArbSQLUrl): column
 * names and rows of texts, a null cell being SQL NULL. Reads like an Android Cursor.
 */
public class ArbCursor {

	private final String[] columns;
	private final List<String[]> rows;
	/**
	 * -1 is before the first row, so moveToFirst must come before any getString; rows.get(-1)
	 * throws.
	 */
	private int position = -1;

	public ArbCursor(String[] pColumns, List<String[]> pRows) {
		columns = pColumns;
		// A null row list becomes an empty one, so getCount gives 0 and moveToFirst returns false.
		rows = pRows == null ? new ArrayList<String[]>() : pRows;
	}

	public int getColumnCount() {
		return columns.length;
	}

	public String getColumnName(int pIndex) {
		return columns[pIndex];
	}

	public int getCount() {
		return rows.size();
	}

	public boolean moveToFirst() {
		position = 0;
		return !rows.isEmpty();
	}

	public boolean moveToNext() {
		// Position stops at rows.size(), so calling again after the last row keeps it there and
		// keeps returning false.
		if (position < rows.size()) {
			position++;
		}
		return position < rows.size();
	}

	public boolean isAfterLast() {
		return position >= rows.size();
	}

	public String getString(int pIndex) {
		return rows.get(position)[pIndex];
	}

	public double getDouble(int pIndex) {
		return ArbConvert.StrToDouble(getString(pIndex), 0);
	}

	public void close() {
		rows.clear();
		position = -1;
	}
}
