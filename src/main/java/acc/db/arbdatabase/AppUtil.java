/*
 * Re-exposes AppDatabase's helpers under further names. Most methods forward in one line to an
 * AppDatabase method, so the behaviour lives there. A few queries on localDb are added for the
 * screens: the bills of one pattern, one branch card, and a count of saved sales documents, which
 * getUsageCount turns into a usage figure. The licence answers come from
 * LicenseManager.isUnlicensed and editionInfo.
 */
package acc.db.arbdatabase;

import android.app.Activity;
import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbGlobal;

/**
 * AppDatabase under the name other versions of the screens use, with the few helpers only they
 * call. Every static member of AppDatabase is reached through this name too.
 */
public class AppUtil extends AppDatabase {

	/** The company database (AppDatabase.database is the settings database). */
	public static ArbDbSQL database;
	/** The offline copy while it is open. */
	public static ArbDbSQL syncSql;
	/**
	 * Bound once when the class is initialised. If AppDatabase.connection is later assigned a new
	 * object, this field still refers to the old one.
	 */
	public static final ConnectionInfo dbConnection = connection;

	public static String getAltLangColumn() { return getAltNameColumn(); }
	public static String getLocalizedNameColumn() { return getNameColumn(); }
	public static String getSecondNameField() { return getAltNameColumn(); }
	public static String getCodeField() { return getCodeColumn(); }
	public static String getLocalString(int resId) { return getLang(resId); }
	public static String getResText(int resId) { return getLang(resId); }
	/**
	 * getLookupDb and getServerSql hand back the same localDb, so code using either reads the same
	 * database.
	 */
	public static ArbDbSQL getLookupDb() { return localDb; }
	public static ArbDbSQL getServerSql() { return localDb; }
	/**
	 * True only for the SQLite2 connection type; every other type counts as not local.
	 */
	public static boolean isLocalMode() { return connection.type == arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL.SQLite2; }
	public static boolean isMultiUser() { return isMultiUser; }
	public static boolean isFlagSet() { return isLatinMode(); }

	/**
	 * colorToHex, toColor and toViewColor are three names for the same toDisplayColor conversion;
	 * only toStoredColor goes the other way, through toColorValue.
	 */
	public static int colorToHex(int color) { return toDisplayColor(color); }
	public static int toColor(int color) { return toDisplayColor(color); }
	public static int toViewColor(int color) { return toDisplayColor(color); }
	public static int toStoredColor(int color) { return toColorValue(color); }

	public static Bitmap makeQrBitmap(int size, String text) { return createQrCode(size, text); }
	public static void startPicker(Activity act, String mime, int requestCode, boolean multiple) { chooseFile(act, mime, requestCode, multiple); }
	public static void startScan(Activity act, int requestCode) { startBarcodeScan(act, requestCode); }

	/** The database's schema version, as the recovery screen shows it. */
	public static void setVersionText(String version) {
		// Stored in the static serverVersion, so every screen that reads it sees the new text.
		serverVersion = version;
	}

	/** Bills of one pattern (and branch, unless the all-zero GUID) with the pattern's bill type. */
	public static String getBillsQuery(int billType, String patternGuid, String branchGuid) {
		// Quotes in patternGuid and branchGuid are doubled so each stays one SQL string literal.
		// Bills in the recycle bin (IsRecycleBin not 0) are left out, and billType does not enter
		// the query.
		String sql = " select Bills.GUID, Bills.Number, Bills.Date from Bills where (Bills.IsRecycleBin = 0) and BillsPatternsGUID = '"
				+ patternGuid.replace("'", "''") + "'";
		// An empty branch GUID adds no branch condition, so bills of every branch are listed.
		if (!isEmptyGuid(branchGuid)) sql += " and Bills.BranchGUID = '" + branchGuid.replace("'", "''") + "'";
		// Ordered by bill number, so the list follows the numbering.
		return sql + " order by Bills.Number";
	}

	/** The branch card with this GUID (or an empty one). */
	public static Ref getBranch(String guid) {
		Ref r = new Ref();
		// An empty GUID or no open localDb returns the empty Ref without querying.
		if (isEmptyGuid(guid) || localDb == null) return r;
		ArbDbCursor c = null;
		try {
			// The GUID is bound as a parameter. The column from getNameColumn is aliased to Name,
			// so it is read the same way whichever column it is.
			c = localDb.rawQuery(" select GUID, " + getNameColumn() + " as Name from Branchs where GUID = ?", guid);
			c.moveToFirst();
			// No matching row leaves r empty, the same result as an empty GUID.
			if (!c.isAfterLast()) {
				r.guid = c.getGuid("GUID");
				r.name = c.getStr("Name");
			}
		} catch (Exception e) {
			// A failed query is logged, and the Ref is returned as far as it was filled.
			ArbGlobal.addError("DB060", e);
		} finally {
			if (c != null) c.close();
		}
		return r;
	}

	/** Saved sales documents (bills and point-of-sale bills). */
	public static int countBills() throws Exception {
		// Bills and Pos rows are added together; a failure of either count reaches the caller as
		// an exception.
		return localDb.getCount("Bills") + localDb.getCount("Pos");
	}

	/** How much the install has been used; over the unlicensed limit the app runs in demo mode. */
	public static int getUsageCount() {
		try {
			return countBills();
		} catch (Exception e) {
			ArbGlobal.addError("DB061", e);
			// A failed count is reported as 0, that is, as an unused install.
			return 0;
		}
	}

	/** Tax system feature n is part of the licence; an unlicensed install has none. */
	public static boolean hasTaxFeature(int feature) {
		// Gives the same answer for every feature: whether the install is licensed.
		return !LicenseManager.isUnlicensed();
	}

	/** The licence's tax system mode (0 when unlicensed). */
	public static int getTaxSystemMode(boolean current) {
		// current does not change the result.
		return LicenseManager.isUnlicensed() ? 0 : editionInfo.taxType;
	}
}
