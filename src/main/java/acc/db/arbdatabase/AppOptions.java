/*
 * Maps the option fields declared in AppSettings to rows of the options store by name, using
 * reflection, and adds a few accessors that derive screen permissions from those fields or from
 * AppDatabase.isAdmin. loadOptions passes each field's current value as the default, so a missing
 * row leaves the field unchanged. saveOptions writes the fields back with the same encoding and
 * key. Both loops keep going past a failing name, logging it instead of stopping.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.lang.reflect.Field;

/**
 * The options the screens read (the fields live in AppSettings, the store is table Options through
 * AppSettings.readOption/storeOption). loadOptions reads the options of the setting screens under
 * their own names as keys, saveOptions writes them back.
 */
public class AppOptions extends AppSettings {

	/** Deleting a final (posted) record is for administrators only. */
	public static boolean canDeleteFinal() {
		return AppDatabase.isAdmin;
	}

	public static boolean isSupervisor() {
		return isMatWarehouseHidePos;
	}

	public static boolean isTablesEnabled() {
		return tableMode;
	}

	public static boolean showAllBondTypes() {
		return AppDatabase.isAdmin;
	}

	/** Bonds entry option: 1 for extended entries, else 0. */
	public static int getEntryOption() {
		return extendedEntries ? 1 : 0;
	}

	/** Folder of the user's report designs (archive: the saved copies). */
	public static String getReportFolder(boolean archive) {
		return archive ? "ReportsArchive" : "Reports";
	}

	/** Writes one option row straight into db (a database being created, not yet the current one). */
	public static void setDbOption(ArbDbSQL db, String key, String value, String userGuid) {
		// Takes the target database as a parameter rather than going through storeOption, so rows
		// can be written before that database is the current one.
		saveOptionRow(db, key, value, userGuid);
	}

	/** The options the setting screens edit, loaded and saved under their own names. */
	public static final String[] OPTION_FIELDS = {
			"alignRightAuto", "autoClear", "closeAfterPrint", "extendedEntries", "invertLatin", "isBigList", "isHideZero",
			"isScreenLandscape", "keepScreen", "orderByName", "questionCloseSearchWindow", "readOnlyMode", "reverseLatin",
			"showLatinScreen", "showPosCalculator", "showPrivateBillOnlyDelivery", "isUseLatinName", "appLanguage", "compactLanguage",
			"reportLanguage", "languageIndex", "colorStyle", "screenFont", "screenPrice", "screenType", "maxRows", "searchLimit",
			"codeLengthAccounts", "codeLengthOthers", "generalScale", "customerMessage", "defaultUserGuid",
			"screenCurrencyGUID", "isAccepting", "isDebugLog", "isDepositOnline",
			"isNetworkAvailable", "isNumberedOrders", "isPrintSocket", "isRefundAllowed", "bigServer", "reduceServerConnection",
			"runServerHosts", "runServerSQL", "syncAllUsers", "syncEnabled", "syncFast", "syncStartup", "syncTableChanges", "portHosts",
			"portSQL", "autoTextSizePrint", "printBillServer", "printBoldFont", "printCustBranch", "printImageA4",
			"printOrdersServer", "thermalLineDraw", "useBranchNamePrint", "useLatinPrintAll", "useMarginsPrint", "useRightLang",
			"useWhatsappBusiness", "reportCenter", "languagePrint", "languagePrintLatin", "printFont", "printMaximumPages", "qrPrint",
			"printResolutionA4", "resolutionFontPrint", "roundPrint", "masterPrinterGuid"};

	private static Field optionField(String name) throws Exception {
		// getField sees only public fields, inherited ones included, so a name in OPTION_FIELDS
		// that is not a public field of AppSettings throws here and is logged by the caller.
		return AppSettings.class.getField(name);
	}

	/** Reads every option field of this class from the Options table (the field's value is the default). */
	public static void loadOptions() {
		for (String name : OPTION_FIELDS) {
			try {
				Field f = optionField(name);
				Object v = f.get(null);
				// A SizeLevel is stored as its ordinal and every other type as String.valueOf, so
				// a boolean is read and written as "true" or "false".
				String s = getOptionRaw(f.getName(), v instanceof SizeLevel ? Integer.toString(((SizeLevel) v).ordinal()) : String.valueOf(v),
						"00000000-0000-0000-0000-000000000000");
				Class<?> t = f.getType();
				// Fields of any type other than these five are read but never assigned.
				if (t == boolean.class) f.setBoolean(null, ArbConvert.StrToBool(s));
				else if (t == int.class) f.setInt(null, ArbConvert.StrToInt(s));
				else if (t == double.class) f.setDouble(null, ArbConvert.StrToDouble(s));
				else if (t == String.class) f.set(null, s);
				else if (t == SizeLevel.class) f.set(null, SizeLevel.values()[Math.max(0, Math.min(2, ArbConvert.StrToInt(s)))]);
			} catch (Exception e) {
				// A failure on one name is logged under DB081, and the loop still loads the
				// remaining names.
				ArbGlobal.addError("DB081", e);
			}
		}
		// The fiscal period is stored as "beginningDate"/"closingDate"; with none stored it is the current year.
		fiscalStartDate = getGlobalOption("beginningDate", AppDatabase.getDateNow().substring(0, 4) + "-01-01");
		fiscalEndDate = getGlobalOption("closingDate", AppDatabase.getDateNow().substring(0, 4) + "-12-31");
	}

	/** Saves the preferences (AppSettings) and the option fields of this class. */
	public static void saveSettingsNow() {
		// Preferences are saved first, then the option fields.
		AppSettings.saveSettingsNow();
		saveOptions();
	}

	/** Writes every option field of this class to the Options table. */
	public static void saveOptions() {
		for (String name : OPTION_FIELDS) {
			try {
				Field f = optionField(name);
				Object v = f.get(null);
				// Uses the same encoding and user guid as loadOptions, so a save followed by a
				// load restores each value, including the SizeLevel ordinal.
				storeOption(f.getName(), v instanceof SizeLevel ? Integer.toString(((SizeLevel) v).ordinal()) : String.valueOf(v),
						"00000000-0000-0000-0000-000000000000");
			} catch (Exception e) {
				// A failing field is logged under DB082, and the rest are still written.
				ArbGlobal.addError("DB082", e);
			}
		}
	}
}
