/*
 * Keeps the app's database and session state in static fields that every screen reads, through
 * many alias members that return or change the same few objects. attach must run first: it records
 * the screen whose resources the helpers use for messages and translations. initialize then opens
 * the settings database and picks the company database from table db through openSelected. It
 * falls back to the offline copy when allowed and finishes with setDatabase and loadSession.
 * checkConnection and its aliases rerun it whenever localDb is closed or lost. Most accessors
 * return localDb, so a reopen reaches every caller on its next call.
 */
package acc.db.arbdatabase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.main.AppContext;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * The app's data context: the open databases (settings database with the list of databases, the
 * company database and the offline copy), the logged-in user, the connection and session settings,
 * and the message, translation and text-style helpers every screen calls.
 * Many members are other names for the same thing, as the screens of the different versions call them.
 */
public class AppDatabase {

	/**
	 * Marker meaning no card is set; fields start with it, and isEmptyGuid also counts null and
	 * empty text as no GUID.
	 */
	public static final String GUID_EMPTY = "00000000-0000-0000-0000-000000000000";
	/** File name of the settings database (table db lists the company databases). */
	public static final String SETTINGS_DB = "arb_setting";
	/** File name of the default local company database. */
	public static final String DEFAULT_DB = "arb_db";

	/** Company card shown on prints and reports. */
	public static final class CompanyInfo {
		/**
		 * All fields start as empty text or GUID_EMPTY, so code printing the card meets no null
		 * before company values are assigned.
		 */
		public String guid = GUID_EMPTY, name = "", activity = "", address = "", address2 = "", city = "", commercialRecord = "",
				email = "", fax = "", fileNumber = "", identity = "", info = "", info1 = "", info2 = "", mobile = "", organization = "",
				pager = "", parent = "", passportNo = "", phone = "", postalCode = "", taxNumber = "", telegram = "",
				website = "", whatsApp = "", firstImageGuid = GUID_EMPTY, secondImageGuid = GUID_EMPTY,
				thirdImageGuid = GUID_EMPTY, fourthImageGuid = GUID_EMPTY, fifthImageGuid = GUID_EMPTY;
		public int taxMode = 0;
	}

	/** Session and configuration values of the logged-in user. */
	public static final class Session {
		public String guid = GUID_EMPTY, branchGuid = GUID_EMPTY, defaultCurrencyGuid = GUID_EMPTY, currencyGuid = GUID_EMPTY,
				defaultGuid = GUID_EMPTY, baseCurrency = GUID_EMPTY, currencyCode = "", qrText = "", countryCode = "", userId = "";
		/**
		 * initialize writes offline and isOffline together, along with connection.trusted, so they
		 * read the same once a database has opened.
		 */
		public boolean isOffline = false, offline = false, autoSync = false, directSql = false,
				locked = false, useFPrefix = false, isUpdating = false, skipSync = false, confirmed = false, initialized = false;
		public int sizeLevel = 0, mode = 0, edition = 0, taxType = 0;
	}

	/** A card reference (currency, branch, pattern, printer …). */
	public static final class Ref {
		public String guid = GUID_EMPTY, name = "", currencyCode = "", symbol = "";
		public int printerType = 0;
		public boolean isLocalOnly = false, readOnly = false;
	}

	// ---------------------------------------------------------------- databases
	/** Settings database: the list of company databases (table db) and the app's options. */
	public static ArbDbSQL database, settingsDb, metaDb;
	/** The company database that the screens read and write. */
	public static ArbDbSQL localDb, sourceDb, auxDatabase;
	/** Offline copy used while syncing (opened by DatabaseRepair.openOfflineDatabase). */
	public static ArbDbSQL syncDb;

	// ---------------------------------------------------------------- connection
	public static final ConnectionInfo connection = new ConnectionInfo();
	/**
	 * Every one of these names holds the single connection object, so a field set through one name
	 * is seen through all of them.
	 */
	public static final ConnectionInfo connectionInfo = connection, server = connection, sqlClient = connection, sqlClass = connection,
			sqlConnection = connection, currentConnection = connection, dbConfig = connection, mainDb = connection, serverInfo = connection;
	public static Object endSession = null;
	public static String databaseName = "", dbSuffix = "", serverVersion = "";
	public static boolean isAppOlderThanServer = false;

	// ---------------------------------------------------------------- user and session
	public static String userGuid = GUID_EMPTY, userGUID = GUID_EMPTY, currentUserGuid = GUID_EMPTY, currentUserGUID = GUID_EMPTY;
	public static String beforeGuid = GUID_EMPTY, defaultEditorGuid = GUID_EMPTY, defaultGuid = GUID_EMPTY, guid = GUID_EMPTY;
	public static String hostGuid = GUID_EMPTY, companyGuid = GUID_EMPTY, branchGuid = GUID_EMPTY;
	public static String posPatternsGuid = GUID_EMPTY, sessionId = GUID_EMPTY, currencyGuid = GUID_EMPTY;
	public static String setting = GUID_EMPTY;
	public static boolean isAdmin = false, isMultiUser = false, skipFast = false;
	public static final Session session = new Session();
	/**
	 * All aliases of the one session object, unlike the user GUID fields above.
	 */
	public static final Session settings = session, defaults = session, config = session, loginState = session,
			state = session, syncState = session, clickFlags = session, options = session, runState = session, dbInfo = session,
			editionInfo = session, taxSettings = session;
	/**
	 * Two separate cards: a change to debugCompanyInfo does not reach companyInfo.
	 */
	public static final CompanyInfo companyInfo = new CompanyInfo(), debugCompanyInfo = new CompanyInfo();
	/**
	 * These three start as one object but are not final, so assigning a new Ref to one of them
	 * leaves the others on the old one.
	 */
	public static Ref branch = new Ref(), currentBranch = branch, userBranch = branch;
	/**
	 * Each name here is its own Ref; loadSession fills defaultCurrency and currency with the same
	 * default currency.
	 */
	public static final Ref currency = new Ref(), defaultCurrency = new Ref(),
			posRecord = new Ref(), profile = new Ref(), printer = new Ref(), dbPaths = new Ref(), userInfo = new Ref(), userStatus = new Ref();

	public static String exchangeCurrency = "", currentCurrencyName = "", lastMessage = "";
	/**
	 * Rates and ratios start at 1, so multiplying or dividing by them leaves amounts unchanged
	 * until real values are set.
	 */
	public static double exchangeRate = 1, currentCurrencyVal = 1, progressRatio = 1;
	public static int versionCode = 0, runCount = 0, billCount = 0;
	public static String adsUrl = "";
	public static int syncProgress = 0, printTarget = 0, globalState = 0, defaultDatabase = 0;

	// ---------------------------------------------------------------- the main screen
	public static AppContext appContext, appRestarter, AppRestarter, restarter, appState, mainActivity, activity, currentActivity,
			balanceProvider, permissions;
	public static AppContext context, defaultContext;
	/** The last screen attached (any activity): messages and texts use it until the main screen is there. */
	private static Activity lastActivity;
	/**
	 * Set from every AppContext screen, and from any other activity only while it is still null.
	 */
	public static Resources resources;
	/**
	 * The one bitmap that recycleBitmap leaves alone.
	 */
	private static Bitmap cachedBitmap;

	/**
	 * Remembers the main screen (and the current one) for messages, translation and restarts.
	 */
	public static void attach(Activity act) {
		// A null screen is ignored, so the screen recorded before stays in use.
		if (act == null) return;
		// The main-screen aliases change only for an AppContext; other activities leave them on
		// the last main screen.
		if (act instanceof AppContext) {
			AppContext main = (AppContext) act;
			appContext = appRestarter = AppRestarter = restarter = appState = mainActivity = activity = balanceProvider = permissions = main;
		}
		// lastActivity follows every attached activity, main or not.
		lastActivity = act;
		if (act instanceof AppContext) {
			context = defaultContext = currentActivity = (AppContext) act;
			// A main screen always replaces resources; other activities set it only when none is
			// held yet.
			resources = act.getResources();
		} else if (resources == null) {
			resources = act.getResources();
		}
	}

	// ---------------------------------------------------------------- opening
	/**
	 * Opens (creating when missing) the settings database and the company database chosen in
	 * AppOptions.indexSelectDB, or the default local SQLite database. A new or old database gets
	 * its schema from R.raw.tables_mssql through DatabaseRepair.prepareDatabase.
	 */
	public static boolean initialize(Activity act) {
		try {
			attach(act);
			// The settings database is reopened only when it is missing or checkConnect fails. The
			// three names are cleared first, so a failed open leaves them null rather than on a
			// dead handle.
			if (database == null || !isDbOpen(database)) {
				database = settingsDb = metaDb = null;
				ArbDbSQL settingsSql = new ArbDbSQL(act, SETTINGS_DB, false);
				// Without the settings database nothing else is tried, and the company database
				// stays as it was.
				if (!settingsSql.open()) return false;
				// A new settings database gets its tables (db, the list of company databases, and
				// options) from arb_tables.
				if (!settingsSql.checkTableExists("db", "db")) {
					settingsSql.executeFile(arb.mhm.arbstandard.R.raw.arb_tables, ArbSQLClass.ConvertFile.MssqlToSqlite);
				}
				// registerDefaultDb runs on every reopen but inserts its row only once.
				registerDefaultDb(settingsSql);
				database = settingsSql;
				settingsDb = settingsSql;
				metaDb = settingsSql;
			}
			// With a working company database the call ends here, so options and the session are
			// not reloaded.
			if (localDb != null && isDbOpen(localDb)) return true;
			AppSettings.loadSettingsFromPrefs(act);
			// openSelected sets connection.type to the chosen entry's type before trying to open
			// it, and the offline test below reads that type after a failed open.
			ArbDbSQL sql = openSelected(act);
			// A server out of reach: with "App offline" ticked the device works on the offline copy
			// that the sync fills, until a start reaches the server again and a sync sends its rows.
			boolean offline = sql == null && AppOptions.appOffline && connection.type != ArbSQLClass.TypeSQL.SQLite2;
			// Example: an MSSQL entry that cannot be reached, with appOffline on, opens the
			// offline file; a local SQLite2 file that fails to open gets no fallback, and
			// initialize returns false.
			if (offline) {
				sql = new ArbDbSQL(act, DatabaseRepair.offlineFileName(), false);
				if (!sql.open()) sql = null;
			}
			if (sql == null) return false;
			// The flags are rewritten on every successful open, so a later open that reaches the
			// server clears the offline state.
			session.offline = session.isOffline = connection.trusted = offline;
			setDatabase(sql);
			// Only a local SQLite2 file gets its schema prepared here, and only when act is an
			// ArbBaseActivity, the type prepareDatabase takes.
			if (sql.typeSQL == ArbSQLClass.TypeSQL.SQLite2 && act instanceof ArbBaseActivity) {
				DatabaseRepair.prepareDatabase((ArbBaseActivity) act, sql);
			}
			// Options load before loadSession, which queries the localDb that setDatabase has just
			// set.
			AppOptions.reloadOptionCache();
			AppOptions.loadOptions();
			loadSession();
			return true;
		} catch (Exception e) {
			// Steps already done stay done (the settings database open, perhaps localDb set), and
			// false is returned.
			ArbGlobal.addError("DB001", e);
			return false;
		}
	}

	/** Lists the default local database in table db once, so the databases list can switch back to it. */
	private static void registerDefaultDb(ArbDbSQL settingsSql) throws Exception {
		ArbDbCursor c = settingsSql.rawQuery(" select Count(*) as Num from db where Type = 0 and [Database] = ?", DEFAULT_DB);
		int count;
		try {
			c.moveToFirst();
			count = c.getInt("Num");
		} finally {
			c.close();
		}
		// One existing row of Type 0 for DEFAULT_DB is enough, so repeated calls insert nothing.
		if (count > 0) return;
		ArbDbStatement stmt = settingsSql.compileStatement(" insert into db (Number, Text, [Database], Date, Type, Port, IsView, GUID) values (?, ?, ?, ?, 0, 0, 1, ?) ");
		// Number is the highest Number plus one: rows numbered 1 to 3 give 4. openSelected finds
		// an entry by Number = indexSelectDB + 1.
		stmt.bindInt(1, settingsSql.getValueMax("db", "Number", "") + 1);
		stmt.bindStr(2, DEFAULT_DB);
		stmt.bindStr(3, DEFAULT_DB);
		stmt.bindStr(4, getDateNow());
		stmt.bindStr(5, ArbSQLGlobal.newGuid());
		stmt.executeInsert();
	}

	/** Opens the database registered under AppOptions.indexSelectDB, else the default file. */
	private static ArbDbSQL openSelected(Context act) throws Exception {
		// Default connection, index 0, to the local DEFAULT_DB file; it is kept when nothing is
		// selected, the settings database is absent, the row is missing or hidden, or the lookup
		// fails.
		ArbSQLClass.TConnection con = new ArbSQLClass.TConnection(0);
		con.database = DEFAULT_DB;
		con.text = DEFAULT_DB;
		if (AppOptions.indexSelectDB >= 0 && database != null) {
			ArbDbCursor c = null;
			try {
				c = database.rawQuery(" select Text, Server, [Database], Username, Password, Type, Port from db where (IsView = 1) and Number = ?",
						Integer.toString(AppOptions.indexSelectDB + 1));
				c.moveToFirst();
				if (!c.isAfterLast()) {
					con = new ArbSQLClass.TConnection(AppOptions.indexSelectDB);
					con.type = typeOf(c.getInt("Type"));
					con.text = c.getStr("Text");
					con.server = c.getStr("Server");
					con.database = c.getStr("Database");
					con.username = c.getStr("Username");
					con.password = c.getStr("Password");
					con.port = c.getInt("Port");
				}
			} catch (Exception e) {
				// A failed lookup is logged, and the default file is opened instead.
				ArbGlobal.addError("DB002", e);
			} finally {
				if (c != null) c.close();
			}
		}
		// Type and database name are set before the open so that, after a failure, the caller
		// still knows what kind of database was chosen.
		connection.type = con.type;
		connection.database = con.database;
		ArbDbSQL sql = new ArbDbSQL(act, con, false);
		// A failed open shows the connection error toast and returns null; host, user and port
		// keep their earlier values.
		if (!sql.open()) {
			showMessage(R.string.meg_error_connecting_database);
			return null;
		}
		// The other connection fields and databaseName change only after a successful open.
		connection.type = sql.typeSQL;
		connection.host = con.server;
		connection.user = con.username;
		connection.password = con.password;
		connection.port = con.port;
		connection.isOpen = true;
		databaseName = con.text;
		return sql;
	}

	/** The session values the screens take from the company database: its default currency. */
	public static void loadSession() {
		ArbDbCursor c = null;
		try {
			// Reads the currency marked IsDef = 1 with the lowest Number, its name taken from the
			// running language's name column.
			c = localDb.rawQuery(" select GUID, Code, " + getNameColumn() + " as Name from Currency where IsDef = ? order by Number", "1");
			c.moveToFirst();
			// With no default currency row, every currency value keeps what it held.
			if (!c.isAfterLast()) {
				String guid = c.getGuid("GUID");
				// Both refs get the same values, and the Code also serves as the symbol.
				for (Ref r : new Ref[] {defaultCurrency, currency}) {
					r.guid = guid;
					r.name = c.getStr("Name");
					r.currencyCode = c.getStr("Code");
					r.symbol = c.getStr("Code");
				}
				currencyGuid = guid;
				session.currencyGuid = session.defaultCurrencyGuid = session.baseCurrency = guid;
				session.currencyCode = c.getStr("Code");
			}
		} catch (Exception e) {
			ArbGlobal.addError("DB007", e);
		} finally {
			if (c != null) c.close();
		}
	}

	/** Type codes of table db: 1 MySQL, 2 MSSQL, 3 Web, 4 ClientSQL, else SQLite2. */
	public static ArbSQLClass.TypeSQL typeOf(int code) {
		switch (code) {
			case 1: return ArbSQLClass.TypeSQL.MySQL;
			case 2: return ArbSQLClass.TypeSQL.MSSQL;
			case 3: return ArbSQLClass.TypeSQL.Web;
			case 4: return ArbSQLClass.TypeSQL.ClientSQL;
			default: return ArbSQLClass.TypeSQL.SQLite2;
		}
	}

	/** Makes sql the company database under every name the screens use. */
	public static void setDatabase(ArbDbSQL sql) {
		// AppUtil.database is one more holder of the same handle and changes with the others.
		localDb = sql;
		AppUtil.database = sql;
		sourceDb = sql;
		auxDatabase = sql;
		// A null database leaves connection.isOpen as it was; closeDatabase clears it itself.
		if (sql != null) {
			connection.isOpen = true;
			connection.type = sql.typeSQL;
		}
	}

	/** Sets the logged-in user under every name the screens use. */
	public static void setUser(String guid, boolean admin) {
		// beforeGuid keeps the previous user only when one was logged in: logging in A then B
		// leaves A in beforeGuid, while the first login leaves beforeGuid untouched.
		if (!currentUserGuid.equals(GUID_EMPTY)) beforeGuid = currentUserGuid;
		userGuid = userGUID = currentUserGuid = currentUserGUID = guid;
		isAdmin = admin;
	}

	private static boolean isDbOpen(ArbDbSQL sql) {
		try {
			// Any exception from checkConnect counts as closed.
			return sql.checkConnect();
		} catch (Exception e) {
			return false;
		}
	}

	/** Reopens the company database when it was closed or lost; false when it cannot be opened. */
	public static boolean checkConnection(Activity act) {
		try {
			// A live company database returns at once, without touching the settings database.
			if (localDb != null && isDbOpen(localDb)) return true;
			// The dead handle is dropped, and initialize then opens the selected database anew.
			localDb = null;
			return initialize(act);
		} catch (Exception e) {
			ArbGlobal.addError("DB003", e);
			return false;
		}
	}

	public static boolean connect(Activity act) { return checkConnection(act); }
	public static boolean connectDatabase(Activity act) { return checkConnection(act); }
	public static boolean tryConnect(Activity act) { return checkConnection(act); }
	/**
	 * A Context that is not an Activity falls back to the last attached activity.
	 */
	public static boolean isReady(Context ctx) { return checkConnection(ctx instanceof Activity ? (Activity) ctx : lastActivity); }
	public static boolean isConnected(Activity act) { return checkConnection(act); }
	public static boolean isDbConnected(Activity act) { return checkConnection(act); }
	public static boolean openConnection(Activity act) { return checkConnection(act); }
	public static boolean restoreConnection(Activity act) { return checkConnection(act); }
	public static boolean canSave(Activity act) { return checkConnection(act); }
	/**
	 * True only for an open server database; a local SQLite2 file never counts.
	 */
	public static boolean isConnectedMode() { return connection.isOpen && connection.type != ArbSQLClass.TypeSQL.SQLite2; }
	public static void checkDatabase() { checkConnection(lastActivity); }
	public static void checkSettings() { AppOptions.reloadOptionCache(); }

	/** Closes the company database; the next checkConnection opens it again. */
	public static void closeDatabase() {
		try {
			if (localDb != null) localDb.close();
		} catch (Exception e) {
			ArbGlobal.addError("DB004", e);
		}
		// The holders are cleared even when close throws, so no caller keeps using the closed
		// handle.
		setDatabase(null);
		connection.isOpen = false;
	}

	/** After a failed save the transaction is rolled back and the connection checked. */
	public static void handleSaveError(Activity act) {
		try {
			// Rolls back only an open transaction; the connection is checked afterwards even when
			// the rollback fails.
			if (localDb != null && localDb.IsTransaction) localDb.transactionRollback();
		} catch (Exception e) {
			ArbGlobal.addError("DB005", e);
		}
		checkConnection(act);
	}
	public static void onSaveFailed(Activity act) { handleSaveError(act); }
	public static void resetAfterError(Activity act) { handleSaveError(act); }
	public static void restoreState(Activity act) { checkConnection(act); }

	/**
	 * A connection to the company database for a search field or another thread: a new one to a
	 * server, the open one for a local file.
	 */
	public static ArbDbSQL createSql() {
		// A local file is shared, so every caller gets the same localDb.
		if (localDb != null && localDb.typeSQL == ArbSQLClass.TypeSQL.SQLite2) return localDb;
		try {
			// A server gets a new connection to the selected entry. openSelected also rewrites the
			// shared connection fields and shows a toast on failure, and localDb is then returned.
			ArbDbSQL sql = openSelected(lastActivity);
			return sql != null ? sql : localDb;
		} catch (Exception e) {
			ArbGlobal.addError("DB006", e);
			return localDb;
		}
	}
	public static ArbDbSQL createActiveSql() { return createSql(); }

	public static boolean isTransactionRequired(ArbDbSQL sql) {
		// Only server databases need an explicit transaction; for SQLite2 this is false.
		return sql != null && sql.typeSQL != ArbSQLClass.TypeSQL.SQLite2;
	}

	// The company database under the names the screens use; getSecondaryDatabase, getAuxSql and
	// auxSql are the offline copy (syncDb).
	public static ArbDbSQL getDatabase() { return localDb; }
	public static ArbDbSQL getDb() { return localDb; }
	public static ArbDbSQL getDB() { return localDb; }
	public static ArbDbSQL getMainDatabase() { return localDb; }
	public static ArbDbSQL getSqlDb() { return localDb; }
	public static ArbDbSQL getConnection() { return localDb; }
	public static ArbDbSQL getSql() { return localDb; }
	public static ArbDbSQL getReadDatabase() { return localDb; }
	public static ArbDbSQL getReadableDatabase() { return localDb; }
	public static ArbDbSQL getMainDb() { return localDb; }
	public static ArbDbSQL getInstance() { return localDb; }
	public static ArbDbSQL getBillDb() { return localDb; }
	public static ArbDbSQL getReadDb() { return localDb; }
	public static ArbDbSQL getWriteDb() { return localDb; }
	public static ArbDbSQL getQueryDb() { return localDb; }
	public static ArbDbSQL getSecondaryDatabase() { return syncDb; }
	/**
	 * getSecondaryDb and secondaryDb return localDb, not syncDb, so AccountQueries reads the
	 * company database through them.
	 */
	public static ArbDbSQL getSecondaryDb() { return localDb; }
	public static ArbDbSQL getValueConnection() { return localDb; }
	public static ArbDbSQL getReadConnection() { return localDb; }
	public static ArbDbSQL getSqlConnection() { return localDb; }
	public static ArbDbSQL getSqlDatabase() { return localDb; }
	public static ArbDbSQL getLookupDatabase() { return localDb; }
	public static ArbDbSQL getMainSql() { return localDb; }
	public static ArbDbSQL getAuxSql() { return syncDb; }
	public static ArbDbSQL getDataSql() { return localDb; }
	public static ArbDbSQL getListSql() { return localDb; }
	public static ArbDbSQL getPatternsDb() { return localDb; }
	public static ArbDbSQL getDatabase2() { return localDb; }
	public static ArbDbSQL getServer() { return localDb; }
	/**
	 * Returns the company database, not settingsDb.
	 */
	public static ArbDbSQL getSettingsDatabase() { return localDb; }
	public static ArbDbSQL database() { return localDb; }
	public static ArbDbSQL primaryDb() { return localDb; }
	public static ArbDbSQL secondaryDb() { return localDb; }
	public static ArbDbSQL auxSql() { return syncDb; }
	public static ArbDbSQL mainSql() { return localDb; }
	public static ArbDbSQL mainDb() { return localDb; }
	public static ArbDbSQL readDb() { return localDb; }
	public static ArbDbSQL billDb() { return localDb; }
	public static ArbDbSQL customerDb() { return localDb; }
	public static ArbDbSQL viewDb() { return localDb; }
	public static ArbDbSQL sqlConnection() { return localDb; }
	public static ArbDbSQL db() { return localDb; }

	// ---------------------------------------------------------------- user rights
	/** A user whose card marks him restricted (works only with the records given to him). */
	public static boolean isRestricted() { return !isAdmin && app.main.BillingUtils.userSession.isRestricted; }
	public static boolean isRestrictedUser() { return isRestricted(); }
	public static boolean isAdminUser() { return isAdmin; }
	public static boolean isSyncAllowed() { return AppOptions.syncEnabled; }
	/** The program runs as an unlicensed install unless the licence check passed. */
	public static boolean isLimitedMode() { return LicenseManager.isUnlicensed(); }
	public static boolean isFullVersion() { return !LicenseManager.isUnlicensed(); }
	public static boolean hasPlan() { return !LicenseManager.isUnlicensed(); }
	public static boolean isBlocked() { return LicenseManager.isFullBlocked(); }
	public static boolean isTypeHidden() { return isRestricted(); }
	public static boolean isPrinterConnected() { return AppOptions.isAllowPhoneRepeat; }

	// ---------------------------------------------------------------- language and text
	public static boolean isArabic() {
		// runMode 1 forces Arabic; any other runMode follows the device language.
		return AppOptions.runMode == 1 || Locale.getDefault().getLanguage().equals("ar");
	}
	public static boolean isLatinMode() { return !isArabic(); }
	public static boolean isReportLatin() { return !isArabic(); }
	public static boolean isSecondLanguage() { return AppOptions.runMode != 0; }
	/** Whether the report designs of the A4 (general paper) kind are used. */
	public static boolean getLanguage() { return isA4Page(); }

	private static Resources res() {
		// Prefers the stored resources, then the last screen's. The system resources hold no app
		// strings, so a lookup through them fails and getLang returns an empty string.
		if (resources != null) return resources;
		if (lastActivity != null) return lastActivity.getResources();
		return Resources.getSystem();
	}

	/** Text of a string resource in the running language; "" for an unknown id. */
	public static String getLang(int resId) {
		try {
			return res().getString(resId);
		} catch (Exception e) {
			ArbGlobal.addError("DB010", e);
			return "";
		}
	}
	public static String getString(int resId) { return getLang(resId); }
	public static String getText(int resId) { return getLang(resId); }
	public static String getLangText(int resId) { return getLang(resId); }
	public static String getLangStr(int resId) { return getLang(resId); }
	public static String getLangString(int resId) { return getLang(resId); }
	public static String getResourceText(int resId) { return getLang(resId); }
	public static String getResString(int resId) { return getLang(resId); }
	public static String getResStr(int resId) { return getLang(resId); }
	public static String getStringRes(int resId) { return getLang(resId); }
	public static String getStringById(int resId) { return getLang(resId); }
	public static String getLocalizedString(int resId) { return getLang(resId); }
	public static String getLocalizedText(int resId) { return getLang(resId); }
	public static String getMessage(int resId) { return getLang(resId); }
	public static String getOptionLabel(int resId) { return getLang(resId); }
	public static String getPayTypeName(int resId) { return getLang(resId); }
	public static String translate(int resId) { return getLang(resId); }
	public static String B(int resId) { return getLang(resId); }

	/**
	 * Text of the string resource named after key ("Net profit" -> net_profit), or key itself
	 * when the app has no such string.
	 */
	public static String translate(String key) {
		// A null or empty key gives an empty string without any lookup.
		if (key == null || key.equals("")) return "";
		try {
			Resources r = res();
			// Lower-cases the key and turns each run of characters other than a-z and 0-9 into one
			// underscore: "Estimated budget" gives estimated_budget, and "Account:" gives
			// account_.
			String name = key.trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
			// Without an attached screen the package name is fixed, so the lookup still searches
			// the app's own strings.
			String pkg = lastActivity != null ? lastActivity.getPackageName() : "com.taldavik.delivery";
			int id = r.getIdentifier(name, "string", pkg);
			// getIdentifier returns 0 for a missing name, and the key itself is then shown.
			if (id != 0) return r.getString(id);
		} catch (Exception e) {
			ArbGlobal.addError("DB011", e);
		}
		return key;
	}
	public static String translateText(String text) { return translate(text); }
	public static String getText(String key) { return translate(key); }
	public static String getLangByKey(String key) { return translate(key); }
	public static String getLangByName(String key) { return translate(key); }
	public static String getLangKey(String key) { return translate(key); }
	public static String getMenu(String key) { return translate(key); }
	public static String getStringByKey(String key) { return translate(key); }
	/** Caption of a column (its name translated). */
	public static String getCaption(String column) { return translate(column); }
	public static String convertText(String text) { return translate(text); }
	/**
	 * Null becomes an empty string; any other text is returned as is.
	 */
	public static String toDisplayText(String text) { return text == null ? "" : text; }
	public static String plainText(String text) { return text == null ? "" : text; }

	/** Name of a table as shown to the user. */
	public static String getTableName(String table) { return translate(table); }

	// The name column of cards in the running language.
	public static String getNameColumn() { return isArabic() ? "Name" : "LatinName"; }
	public static String getAltNameColumn() { return isArabic() ? "LatinName" : "Name"; }
	public static String getNameField() { return getNameColumn(); }
	public static String nameColumn() { return getNameColumn(); }
	public static String nameField() { return getNameColumn(); }
	public static String getLangColumn() { return getNameColumn(); }
	public static String getLocalNameField() { return getNameColumn(); }
	public static String getPrimaryNameColumn() { return getNameColumn(); }
	public static String getTranslatedNameColumn() { return getNameColumn(); }
	public static String getMaterialNameField() { return getNameColumn(); }
	public static String getReportNameField() { return isReportLatin() ? "LatinName" : "Name"; }
	public static String getPrintNameColumn() { return getReportNameField(); }
	public static String getEmployeeNameColumn() { return getNameColumn(); }
	public static String getAltNameField() { return getAltNameColumn(); }
	public static String getAlternateNameColumn() { return getAltNameColumn(); }
	public static String getNameColumnAlt() { return getAltNameColumn(); }
	public static String getOtherNameColumn() { return getAltNameColumn(); }
	public static String getOtherNameField() { return getAltNameColumn(); }
	public static String getNameWhenEmpty() { return getAltNameColumn(); }
	public static String getLatinNameColumn() { return "LatinName"; }
	public static String getIdColumn() { return "Code"; }
	public static String getCodeColumn() { return "Code"; }
	public static String getDefaultOrder() { return "Number"; }
	public static String getOrderByCode() { return "Code"; }
	public static String getPatternsOrder() { return "Number"; }
	public static String getTableOrder() { return "Number"; }
	public static String getFilter() { return "IsView = 1"; }

	/** Search condition on the name field: every word of search must be found. */
	public static String w(String field, String search) {
		// Example: field Name with search "red  box" gives (1 = 1 and Name like '%red%' and Name
		// like '%box%'). A blank search gives (1 = 1), which matches every row. Quotes in words
		// are doubled, and field is used as given.
		StringBuilder sb = new StringBuilder("(1 = 1");
		for (String word : search.trim().split("\\s+")) {
			if (word.equals("")) continue;
			sb.append(" and ").append(field).append(" like '%").append(word.replace("'", "''")).append("%'");
		}
		return sb.append(")").toString();
	}

	// ---------------------------------------------------------------- messages
	/** Shows text to the user as a toast on the UI thread. */
	public static void showMessage(final String text) {
		// The text is stored and logged even when no screen can show it.
		lastMessage = text;
		ArbGlobal.addMes(text);
		// The main screen is preferred; another attached activity is used only when no main screen
		// exists.
		final Activity act = currentActivity != null ? currentActivity : lastActivity;
		if (act == null) return;
		try {
			// Posting to the UI thread lets background threads call this; toast errors are caught
			// on that thread and logged.
			act.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						Toast.makeText(act, text, Toast.LENGTH_LONG).show();
					} catch (Exception e) {
						ArbGlobal.addError("DB012", e);
					}
				}
			});
		} catch (Exception e) {
			ArbGlobal.addError("DB012", e);
		}
	}
	public static void showMessage(int resId) { showMessage(getLang(resId)); }
	public static void showMessageRes(int resId) { showMessage(resId); }
	public static void showMessageResource(int resId) { showMessage(resId); }
	public static void showToast(int resId) { showMessage(resId); }
	public static void showToastText(String text) { showMessage(text); }
	public static void t0(int resId) { showMessage(resId); }
	public static void showError(String text) { showMessage(text); }
	public static void showError(int resId) { showMessage(resId); }
	public static void showErrorMessage(String text) { showMessage(text); }
	public static void showErrorMessage(int resId) { showMessage(resId); }
	public static void showWarning(String text) { showMessage(text); }
	public static void showDialog(String text) { showMessage(text); }

	public static void log(String text) { ArbGlobal.addMes(text); }
	public static void logMessage(String text) { ArbGlobal.addMes(text); }
	public static void logStep(String text) { ArbGlobal.addMes(text); }
	public static void addError(String code, Exception e, String detail) { ArbGlobal.addError(code, e, detail); }
	public static void logError(String code, Exception e, String detail) { ArbGlobal.addError(code, e, detail); }
	/**
	 * This overload writes to the message log, not the error log.
	 */
	public static void logError(String text) { ArbGlobal.addMes(text); }

	// ---------------------------------------------------------------- dates
	private static String format(String pattern, Date d) { return new SimpleDateFormat(pattern, Locale.ENGLISH).format(d); }
	/**
	 * Gives 19 characters as yyyy-MM-dd HH:mm:ss, so comparing such texts orders them by time.
	 */
	public static String getDateTimeNow() { return format("yyyy-MM-dd HH:mm:ss", new Date()); }
	public static String getDateNow() { return format("yyyy-MM-dd", new Date()); }
	public static String getCurrentDate() { return getDateNow(); }
	/** Whether reports use the A4 (general paper) designs. */
	public static boolean getDateSuffix() { return isA4Page(); }
	public static boolean getReportsFolder() { return isA4Page(); }
	public static String getReportSuffix() { return isReportLatin() ? "_en" : ""; }
	public static int getYear() { return Calendar.getInstance().get(Calendar.YEAR); }
	/**
	 * Calendar months count from 0, hence the +1: January gives 1.
	 */
	public static int getMonth() { return Calendar.getInstance().get(Calendar.MONTH) + 1; }
	/** The date part (yyyy-MM-dd) of a date or date-time text. */
	public static String formatDate(String date) { return date == null ? "" : (date.length() > 10 ? date.substring(0, 10) : date); }
	/** A date as a date-time text at midnight when it carries no time. */
	public static String toDateTime(String date) { return date == null ? "" : (date.length() <= 10 ? date + " 00:00:00" : date); }
	/** Week-day name of a yyyy-MM-dd date in the running language. */
	public static String formatDayName(String date) {
		try {
			// Only the date part is parsed; an unparseable date gives an empty string.
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(formatDate(date));
			// Day names come in Arabic when the app runs in Arabic, and in English otherwise.
			return new SimpleDateFormat("EEEE", isArabic() ? new Locale("ar") : Locale.ENGLISH).format(d);
		} catch (Exception e) {
			return "";
		}
	}

	// ---------------------------------------------------------------- numbers and records
	public static boolean isZero(double v) { return Math.abs(v) < 0.0001; }
	public static boolean isNearZero(double v) { return isZero(v); }
	public static boolean isNegligible(double v) { return isZero(v); }
	public static boolean isZeroBalance(double v) { return isZero(v); }
	public static boolean isBalanced(double v) { return isZero(v); }
	/**
	 * Null, empty text and GUID_EMPTY all count as no GUID.
	 */
	public static boolean isEmptyGuid(String g) { return g == null || g.equals("") || g.equals(GUID_EMPTY); }
	public static boolean isGuidNull(String g) { return isEmptyGuid(g); }

	/** Highest Number in table (rows matching where, when given); 0 for none. */
	public static int getMaxNumber(String table, String where) {
		try {
			// A null or empty where means all rows; an error logs DB020 and gives 0.
			return localDb.getValueMax(table, "Number", where == null ? "" : where);
		} catch (Exception e) {
			ArbGlobal.addError("DB020", e);
			return 0;
		}
	}
	public static int getMaxNumber(String table) { return getMaxNumber(table, ""); }
	public static int getMaxValue(String table, String where) { return getMaxNumber(table, where); }
	/**
	 * nextNumber returns the maximum itself; adding 1 is left to the caller.
	 */
	public static int nextNumber(String table, String where) { return getMaxNumber(table, where); }
	public static int getMaxId(String table) { return getMaxNumber(table, ""); }
	public static int getBillMaxNumber(String patternGuid) {
		// Highest bill Number within one pattern, since each pattern numbers its bills on its own.
		return intQuery(" select Max(Number) as Num from Bills where BillsPatternsGUID = ?", patternGuid);
	}

	/** The Num column of a one-row query with bound values; 0 when there is none. */
	private static int intQuery(String sql, String... args) {
		ArbDbCursor c = null;
		try {
			// Values bind to the ? marks in order, so quotes inside them need no escaping.
			c = localDb.rawQuery(sql, args);
			c.moveToFirst();
			return c.isAfterLast() ? 0 : c.getInt("Num");
		} catch (Exception e) {
			ArbGlobal.addError("DB024", e);
			return 0;
		} finally {
			if (c != null) c.close();
		}
	}

	/** The Val column of a one-row query with bound values; def when there is none. */
	private static double doubleQuery(String sql, double def, String... args) {
		ArbDbCursor c = null;
		try {
			c = localDb.rawQuery(sql, args);
			c.moveToFirst();
			return c.isAfterLast() ? def : c.getDouble("Val");
		} catch (Exception e) {
			ArbGlobal.addError("DB025", e);
			return def;
		} finally {
			if (c != null) c.close();
		}
	}
	/** Rows of table matching where. */
	public static int countRecords(String table, String where) {
		try {
			return localDb.getCount(table, where);
		} catch (Exception e) {
			ArbGlobal.addError("DB023", e);
			return 0;
		}
	}

	public static boolean isSimpleMode() { return AppOptions.isSimpleMode; }

	public static int getEntryCount() {
		try {
			// Errors give 0 without being logged.
			return localDb.getCount("EntryBonds");
		} catch (Exception e) {
			return 0;
		}
	}

	/** True when no other row of table (than currentGuid) has this Code. */
	public static boolean isUnique(String table, String code, String currentGuid, String extraWhere) {
		// currentGuid keeps the card being edited out of the count; extraWhere is added as raw SQL
		// after "and".
		String sql = " select Count(*) as Num from " + table + " where Code = ? and GUID <> ?";
		if (extraWhere != null && !extraWhere.equals("")) sql += " and " + extraWhere;
		return intQuery(sql, code, currentGuid) == 0;
	}

	/** True when no other row of table (than currentGuid) carries barcode in any barcode column. */
	public static boolean isBarcodeUnique(String table, String barcode, String currentGuid) {
		// A blank barcode always counts as unique, so cards without a barcode never clash.
		if (barcode == null || barcode.trim().equals("")) return true;
		String b = barcode.trim();
		// The trimmed barcode is bound three times, so a match in any of the three barcode columns
		// counts.
		return intQuery(" select Count(*) as Num from " + table + " where (Barcode = ? or Barcode2 = ? or Barcode3 = ?) and GUID <> ?",
				b, b, b, currentGuid) == 0;
	}

	// ---------------------------------------------------------------- currency
	/** Rate (CurrencyVal) of a currency on a date; 1 for the base currency or an unknown one. */
	public static double getCurrencyRate(String guid, String date) {
		// The empty GUID and an unknown currency give 1, and a stored rate of 0 is also read as 1,
		// so callers can divide by the result; CurrencyVal 3.75 gives 3.75.
		if (isEmptyGuid(guid)) return 1;
		double v = doubleQuery(" select CurrencyVal as Val from Currency where GUID = ?", 1, guid);
		return v == 0 ? 1 : v;
	}
	public static double getCurrencyTie(String guid, String date) { return getCurrencyRate(guid, date); }
	/** A price in the base currency turned into the currency with rate val. */
	public static double convertCurrency(String guid, double price, double val) { return val == 0 ? price : price / val; }
	public static double convertAmount(String guid, double price, double factor) { return convertCurrency(guid, price, factor); }
	public static double convertPrice(String guid, double price) { return convertCurrency(guid, price, getCurrencyRate(guid, "")); }
	public static double adjustByCurrency(String guid, double price) { return convertPrice(guid, price); }
	/**
	 * Rounds to two decimals, with halves going up: 12.3456 gives 12.35.
	 */
	public static double roundPrice(String guid, double price) { return Math.round(price * 100.0) / 100.0; }
	public static double convertToCurrency(String code, double price) {
		// Looks the currency up by Code; an unknown code uses rate 1, and a stored 0 returns the
		// price as is.
		double v = doubleQuery(" select CurrencyVal as Val from Currency where Code = ?", 1, code);
		return v == 0 ? price : price / v;
	}
	public static String getCountryCode(boolean fallback) {
		// A stored country code always wins. With none, fallback true gives the device's country
		// and fallback false gives the empty stored value.
		if (!session.countryCode.equals("") || !fallback) return session.countryCode;
		return Locale.getDefault().getCountry();
	}


	// ---------------------------------------------------------------- device
	public static int getDeviceId() { return AppOptions.activityID; }
	public static int getDeviceNumber() { return AppOptions.activityID; }
	public static int getDeviceSave() { return AppOptions.activityID; }
	public static boolean isSmallScreen() {
		// A smallest width below 600dp counts as a small screen; isA4Page is the opposite, so
		// larger screens use the A4 report designs.
		return res().getConfiguration().smallestScreenWidthDp < 600;
	}
	public static boolean isA4Page() { return !isSmallScreen(); }

	// ---------------------------------------------------------------- colours and text style
	public static int getRowColor() { return Color.WHITE; }
	public static int getAltRowColor() { return 0xFFF2F2F2; }
	public static int alternateRowColor() { return getAltRowColor(); }
	public static int getAlternateColor() { return getAltRowColor(); }
	public static int getGridBackColor() { return getAltRowColor(); }
	public static int getGroupColor() { return 0xFFE0E0E0; }
	public static int getSelectedColor() { return 0xFFB3D4FC; }
	public static int getOddRowColor() { return getAltRowColor(); }
	/** Colours of the point-of-sale lines (PosItemAdapter): odd rows and the selected row. */
	public static int getPriceLevelCode() { return getAltRowColor(); }
	public static int getCostLevelCode() { return getSelectedColor(); }
	public static int getSelectedRowColor() { return getSelectedColor(); }
	public static int getSelectColor() { return getSelectedColor(); }
	public static int selectedRowColor() { return getSelectedColor(); }
	public static int getHighlightColor() { return 0xFFFFF59D; }
	public static int getTextColor() { return Color.BLACK; }
	/** Colour as stored (without alpha) and as shown (opaque). */
	public static int toColorValue(int color) { return color & 0xFFFFFF; }
	public static int toDisplayColor(int color) { return color | 0xFF000000; }

	/** Text size of lists by AppOptions.typeSize. */
	public static float getTextSize() {
		// Large gives 20sp, Medium 17sp, and every other level 14sp.
		if (AppOptions.typeSize == SizeLevel.Large) return 20;
		if (AppOptions.typeSize == SizeLevel.Medium) return 17;
		return 14;
	}
	public static void styleView(View v) {
		// Any TextView subclass, buttons and edit boxes among them, is resized; other views are
		// left alone.
		if (v instanceof TextView) ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, getTextSize());
	}
	public static void styleText(View v) { styleView(v); }
	public static void styleTextView(View v) { styleView(v); }
	public static void setFont(View v) { styleView(v); }
	public static void setTextFont(View v) { styleView(v); }
	public static void applyFont(View v) { styleView(v); }
	public static void applyStyle(View v) { styleView(v); }
	public static void applyTextStyle(View v) { styleView(v); }
	public static void applyTextSize(View v) { styleView(v); }
	public static void applyTextStyle(Context ctx, View v) { styleView(v); }
	public static void applyStyle(Context ctx, View v) { styleView(v); }
	public static void applyFont(Context ctx, View v) { styleView(v); }
	public static void applyTextSize(Context ctx, View v) { styleView(v); }
	public static void setTextSize(Context ctx, View v) { styleView(v); }
	public static void setSizeTextView(Context ctx, View v) { styleView(v); }
	public static void setTextViewSize(Context ctx, View v) { styleView(v); }
	/** Right-to-left for Arabic. */
	public static void applyDirection(Context ctx, View v) {
		// Null views are skipped; children that set no direction of their own inherit the one set
		// here.
		if (v != null) v.setLayoutDirection(isArabic() ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
	}
	public static void setLayoutLang(Activity act, int layoutId) { applyDirection(act, act.findViewById(layoutId)); }
	public static void setLayoutColor(Activity act, Dialog dialog, int layoutId, boolean dark) { setupLayout(act, dialog, layoutId, dark); }
	public static void setupLayout(Activity act, Dialog dialog, int layoutId, boolean dark) {
		// A dialog wins over the activity when both are given; with neither, the call does
		// nothing.
		View v = dialog != null ? dialog.findViewById(layoutId) : act != null ? act.findViewById(layoutId) : null;
		applyDirection(act, v);
	}
	public static void applyDialogStyle(Dialog dialog) {
		// The decor view covers the whole dialog window, so every view inside follows the
		// direction.
		if (dialog.getWindow() != null) applyDirection(dialog.getContext(), dialog.getWindow().getDecorView());
	}

	// ---------------------------------------------------------------- bitmaps
	public static void recycleBitmap(Bitmap b) {
		// Skips null, already recycled bitmaps and the cached one, so the cached bitmap stays
		// drawable.
		if (b != null && b != cachedBitmap && !b.isRecycled()) b.recycle();
	}
	public static void releaseBitmap(Bitmap b) { recycleBitmap(b); }
	public static void cacheBitmap(Bitmap b) { cachedBitmap = b; }
	/** A QR code of text, size x size pixels, drawn by the barcode library. */
	public static Bitmap createQrCode(int size, String text) {
		try {
			// The writer returns a size × size matrix; each set cell is drawn black and the rest
			// white, one setPixel per pixel.
			com.google.zxing.common.BitMatrix m = new com.google.zxing.qrcode.QRCodeWriter()
					.encode(text, com.google.zxing.BarcodeFormat.QR_CODE, size, size);
			Bitmap b = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			for (int x = 0; x < size; x++)
				for (int y = 0; y < size; y++) b.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			return b;
		} catch (Exception e) {
			// An encoding failure logs DB040 and returns null, so callers get no bitmap in that
			// case.
			ArbGlobal.addError("DB040", e);
			return null;
		}
	}
	public static Bitmap createQrBitmap(int size, String text) { return createQrCode(size, text); }
	public static Bitmap createBitmap(int size, String text) { return createQrCode(size, text); }

	// ---------------------------------------------------------------- passwords
	/**
	 * Stored form of a password (users, database connections): the base library's own encryption,
	 * which ArbDbSQL reads back when it connects.
	 */
	public static String encrypt(String text) {
		return ArbSQLGlobal.encrypt(text);
	}

	/**
	 * A stored password back from encrypt. Text that encrypt did not make (the code's own hidden
	 * literals among them) gives "".
	 */
	public static String decrypt(String text) {
		// Null becomes empty text, and surrounding spaces are trimmed before decrypting.
		return ArbSQLGlobal.decrypt(text == null ? "" : text.trim());
	}

	// ---------------------------------------------------------------- screens
	/** Opens the system picker for a file of mime type; the result comes back under requestCode. */
	public static void chooseFile(Activity act, String mime, int requestCode, boolean multiple) {
		try {
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			// Types starting with file/ are not real mime types, so the picker is opened for any
			// type.
			i.setType(mime.startsWith("file/") ? "*/*" : mime);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, multiple);
			// The result arrives in act's onActivityResult under requestCode; on a device with no
			// picker the failure is only logged as DB050.
			act.startActivityForResult(Intent.createChooser(i, getLang(R.string.arb_select_file)), requestCode);
		} catch (Exception e) {
			ArbGlobal.addError("DB050", e);
		}
	}
	public static void pickContent(Activity act, String mime, int requestCode, boolean multiple) { chooseFile(act, mime, requestCode, multiple); }
	public static void selectImportFile(Activity act, int requestCode) { chooseFile(act, "*/*", requestCode, false); }
	public static void openFilePicker(Activity act, int requestCode) { chooseFile(act, "*/*", requestCode, false); }

	/** Starts a barcode scan; the result comes back under requestCode as SCAN_RESULT. */
	public static void startBarcodeScan(Activity act, int requestCode) {
		try {
			// Asks an installed scanner app through its scan action; with no such app the start
			// throws, and the cancel message is shown.
			Intent i = new Intent("com.google.zxing.client.android.SCAN");
			act.startActivityForResult(i, requestCode);
		} catch (Exception e) {
			ArbGlobal.addError("DB051", e);
			showMessage(R.string.cancel_barcode);
		}
	}
	public static void startBarcodeScanner(Activity act, int requestCode) { startBarcodeScan(act, requestCode); }
	public static void startScanner(Activity act, int requestCode) { startBarcodeScan(act, requestCode); }
	public static void a0(Activity act, int requestCode) { startBarcodeScan(act, requestCode); }

	/** What a scanned text names (GUID, number or barcode). */
	public static ReportFilter parseBarcode(String contents) {
		return ReportFilter.parse(contents);
	}

	/** Finishes act with result code. */
	public static void closeWithCode(Activity act, int code) {
		// The result is set before finish so that the calling screen receives code.
		act.setResult(code);
		act.finish();
	}
	/**
	 * These aliases all close act with the code rather than opening anything.
	 */
	public static void refreshActivity(Activity act, int code) { closeWithCode(act, code); }
	public static void showScreen(Activity act, int code) { closeWithCode(act, code); }
	public static void openScreen(Activity act, int code) { closeWithCode(act, code); }
	/** A record changed on another device: the open card refreshes (offset is the sync position reached). */
	public static void notifyChanged(int offset) {
		// The position is kept in syncProgress and handed to ChangeNotifier as text.
		syncProgress = offset;
		ChangeNotifier.notifyChanged(Integer.toString(offset));
	}

	/** The about box's sales centre: the activation screen (register or check a licence). */
	public static void handleAction() {
		final AppContext main = appContext;
		// Without a main screen nothing opens; the dialog is built on the UI thread, so this may
		// be called from any thread.
		if (main == null) return;
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new ActivationDialog(main);
			}
		});
	}

	/** Runs the main screen's part named label (value option), as a click on its button does. */
	public static void runAction(AppContext act, String label, int option) {
		KeyValue part = new KeyValue();
		// The label and the option, as decimal text, become a KeyValue handed to clickPart, just
		// as a button press does.
		part.key = label;
		part.value = Integer.toString(option);
		act.clickPart(part);
	}

	/** The about box. */
	public static void showAbout() {
		final AppContext main = appContext;
		// Same guards as handleAction: a main screen is needed, and the dialog is built on the UI
		// thread.
		if (main == null) return;
		main.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new AboutDialog(main);
			}
		});
	}
}
