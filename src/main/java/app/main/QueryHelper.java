/*
 * Static helpers in three groups: binders that write one widget value into a statement column,
 * string builders that append to or join strings, and view and option shortcuts. Every binder
 * returns start + bType and ignores column when computing it, so a caller can chain calls and
 * track its position. Many builder helpers return the builder's whole text after appending, not
 * just the new part. No state is shared except the columnIndexes table, which copyColumns reads.
 */
package app.main;

import acc.app.acclib.AccountsEdit;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.SqlText;

import android.view.View;
import android.widget.CheckBox;

import arb.mhm.arbsqlserver.ArbDbStatement;

import java.sql.SQLException;

/**
 * Small static helpers for binding statement values, building strings
 * and setting view visibility.
 */
public final class QueryHelper
{
	/**
	 * The edit's GUID is bound at column; the returned position is start + bType, e.g. start 4 and
	 * bType 1 give 5. If binding throws SQLException, nothing is returned.
	 */
	public static int bindGuid(AccountsEdit AEdit, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		q.bindGuid(column, AEdit.getGUID());
		return start + bType;
	}

	public static int bindDoubleText(ArbDBEditText editText, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		q.bindDouble(column, editText.getDouble());
		return start + bType;
	}

	public static int bindCheck(CheckBox check, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		q.bindBool(column, check.isChecked());
		return start + bType;
	}

	/**
	 * The result is all of the builder's text, not only the number: a builder holding "x=" and
	 * value 2.5 returns "x=2.5", and the builder keeps that content.
	 */
	public static String appendDouble(double value, StringBuilder b)
	{
		b.append(Double.toString(value));
		return b.toString();
	}

	public static String appendInt(int value, StringBuilder b)
	{
		b.append(Integer.toString(value));
		return b.toString();
	}

	/**
	 * The int is appended in decimal, so "Row " and 7 give "Row 7".
	 */
	public static String concatInt(String text, int value)
	{
		return new StringBuilder(text).append(value).toString();
	}

	public static String concat(String a, String b)
	{
		return a + b;
	}

	public static String concat3(String a, String b, String c)
	{
		return new StringBuilder(a).append(b).append(c).toString();
	}

	public static String concat4(String a, String b, String c, String d)
	{
		return new StringBuilder().append(a).append(b).append(c).append(d).toString();
	}

	/**
	 * How the value is quoted is decided by SqlText.quoteGuid; the builder keeps the quoted text
	 * for later appends.
	 */
	public static String appendQuoted(String value, StringBuilder b)
	{
		b.append(SqlText.quoteGuid(value));
		return b.toString();
	}

	public static String appendAll3(StringBuilder b, String a, String t, String u)
	{
		b.append(a);
		b.append(t);
		b.append(u);
		return b.toString();
	}

	/**
	 * The SQL form of the boolean comes from SqlText.booleanToSql, and the full builder text is
	 * returned.
	 */
	public static String appendBool(boolean value, StringBuilder b)
	{
		b.append(SqlText.booleanToSql(value));
		return b.toString();
	}

	public static StringBuilder newBuilder(String text)
	{
		return new StringBuilder().append(text);
	}

	/**
	 * The totals slot viewId of the preview receives the whole builder, including anything already
	 * in it.
	 */
	public static void appendMoneyToPreview(double value, boolean fullFormat, StringBuilder b, acc.app.accapp.SalesBillPreview bp, int index)
	{
		// The builder keeps the formatted amount after this call, so reusing it for another slot
		// carries this text along.
		b.append(BillingUtils.formatAmount(value, fullFormat));
		bp.setViewText(index, b.toString());
	}

	/** Adds four columns to the card's record (GeneralCardActivity.addField). */
	public static void addPatternLines(acc.db.arbdatabase.GeneralCardActivity cardpos, String a, String t, String u, String root)
	{
		// Fields are added in argument order: a, t, u, then root.
		cardpos.addField(a);
		cardpos.addField(t);
		cardpos.addField(u);
		cardpos.addField(root);
	}

	public static void appendLang(acc.db.arbdatabase.ArbBaseActivity bp, int spIndex, StringBuilder b, String text)
	{
		// The language text from getLang(spIndex) always comes before text.
		b.append(bp.getLang(spIndex));
		b.append(text);
	}

	public static void setViewsVisibility(View parent, int viewA, int visibilityA, int viewB, int visibilityB)
	{
		// Both views are looked up under the same parent; an id not found there gives null, and
		// setVisibility then throws NullPointerException.
		parent.findViewById(viewA).setVisibility(visibilityA);
		parent.findViewById(viewB).setVisibility(visibilityB);
	}

	public static void appendFour(StringBuilder b, String a, String u, String v, String w)
	{
		b.append(a);
		b.append(u);
		b.append(v);
		b.append(w);
	}

	public static StringBuilder newBuilderWith(String text, int value, String tail)
	{
		return new StringBuilder(text).append(value).append(tail);
	}

	public static StringBuilder newBuilderPair(String a, String b)
	{
		return new StringBuilder().append(a).append(b);
	}

	public static boolean evalBool(boolean defaultValue, String optionName)
	{
		// The default comes first here but second in the AppOptions call, so callers must not swap
		// the two arguments.
		return AppOptions.getBoolOption(optionName, defaultValue);
	}

	public static boolean evalBool2(boolean defaultValue, String optionName, String accountGuid)
	{
		// Same order swap as evalBool, with the account GUID passed last.
		return AppOptions.getBoolOptionForUser(optionName, defaultValue, accountGuid);
	}

	public static int bindString(ArbDBEditText editText, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		q.bindStr(column, editText.getStr());
		return start + bType;
	}

	/**
	 * The table holds 1 through 76 in order, so element k is k + 1; copyColumns takes a prefix of
	 * it. The array is public, so any caller can change its elements.
	 */
	public static final int[] columnIndexes = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22,
			23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51,
			52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62, 63, 64, 65, 66, 67, 68, 69, 70, 71, 72, 73, 74, 75, 76 };

	public static String joinThree(String a, String t, String u)
	{
		return a + t + u;
	}

	public static int[] copyColumns(int count)
	{
		int[] result = new int[count];
		// count 3 gives {1, 2, 3} and 0 gives an empty array; a count over 76 makes arraycopy
		// throw IndexOutOfBoundsException, and a negative count fails earlier with
		// NegativeArraySizeException.
		System.arraycopy(columnIndexes, 0, result, 0, count);
		return result;
	}

	public static int bindAccountGuid(AccountsEdit edit, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		// Delegates to bindGuid, so the result is the same start + bType.
		return bindGuid(edit, q, column, start, bType);
	}

	public static int bindEditGuid(AccountsEdit edit, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		return bindGuid(edit, q, column, start, bType);
	}

	public static int bindCheckBox(CheckBox check, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		return bindCheck(check, q, column, start, bType);
	}

	public static int bindText(ArbDBEditText editText, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		// Same body as bindString: the edit's text is bound and start + bType returned.
		q.bindStr(column, editText.getStr());
		return start + bType;
	}

	public static String concatThree(String a, String b, String c)
	{
		return a + b + c;
	}

	public static String concatFour(String a, String b, String c, String d)
	{
		return a + b + c + d;
	}

	public static String dbConcat2(String a, String b, String c)
	{
		return a + b + c;
	}

	public static String join(String a, String b)
	{
		return a + b;
	}

	public static String appendInto(StringBuilder sb, String a, String b)
	{
		// sb is changed in place, and its whole text is returned.
		return sb.append(a).append(b).toString();
	}

	public static int bindDouble(ArbDBEditText editText, ArbDbStatement q, int column, int start, int bType) throws SQLException
	{
		return bindDoubleText(editText, q, column, start, bType);
	}
}
