/*
 * Holds the program's settings as public static fields. It also reads and writes options, kept as
 * text rows in an Options table keyed by KeyName, UserGUID and an empty SystemID. Typed getters
 * and setters turn values into strings and back, then pass through getOptionRaw and readOption to
 * read, and through storeOption, saveOptionRow and cacheOption to write; all of these share the
 * optionsCache array. Until reloadOptionCache fills that array every read goes to the database,
 * and clearOptionCache empties it again. A second store in Android shared preferences, named after
 * the current account mode, keeps login and device state.
 */
package acc.db.arbdatabase;

import app.main.BillingUtils;

import android.content.Context;
import android.content.SharedPreferences;

import arb.mhm.arbactivity.ArbCompatActivity;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.lang.reflect.Array;

/**
 * Serves mostly as a holder of shared static settings; an instance carries only the per-pattern
 * point-of-sale fields declared further down.
 */
public class AppSettings extends ArbBaseActivity
{
    public static boolean syncOnlyLatest = true;
    public static boolean isEnglishRun;
    public static boolean isConsolidateNumDayPOS = true;
    /**
     * Together with an MSSQL connection this turns on the stored-procedure paths in readOption and
     * saveOptionRow, through usesStoredProcs.
     */
    public static boolean isUseDataServer = true;
    public static boolean isConsolidateTypePOS = true;
    public static boolean isShowPayBank = true;
    public static boolean isShowPayGiftCard;
    public static boolean isShowLatinScreen = true;
    public static boolean startHelp = true;
    public static boolean isShowPayPaypal;
    public static boolean isShowCode = true;
    public static boolean appOffline;
    public static boolean isOfflineMode;
    public static boolean isThousandsCommas;
    public static boolean buyingSubscription;
    public static boolean isUseRightLang;
    public static boolean isDemoMode = true;
    public static boolean isShowUnitySearch;
    /**
     * Starts true, so isMenuUnlocked reports the menu locked for non-admin users until this is
     * cleared.
     */
    public static boolean isLocked = true;
    public static boolean isShowCodeCard = true;
    public static boolean logAutomaticallyDB;
    public static boolean isAllowPhoneRepeat;
    public static boolean isAlignRightAuto = true;
    public static boolean isPrintBoldFont;
    public static double smallScale = 1.5;
    public static boolean isShowArrowsMoveRecords = true;
    public static boolean isSplitBill;
    public static double mediumScale = 2.0;
    public static boolean localMode = true;
    public static boolean tableMode = true;
    public static int maxRetry = 10;
    public static boolean isAllowNamesRepeat;
    /**
     * Consulted by isSqliteAvailable only when the connection is not MSSQL and the size level is
     * not 1.
     */
    public static boolean isLocalSqliteEnabled = true;
    public static int countAdditionalCode = 2;
    public static boolean isSortSearchName;
    public static boolean isSecureStore;
    public static int pageSizeMedium = 2;
    public static boolean runServerSQL;
    public static boolean isPrintOnSave;
    public static String documentExternal = "";
    public static boolean runServerHosts;
    public static String documentSDCard = "";
    public static boolean isBillPrinted;
    public static String serialNumber = "";
    public static boolean accessWritable = true;
    public static String diviceInfo = "";
    public static boolean loginUserAuto;
    public static String deviceGuid = "00000000-0000-0000-0000-000000000000";
    public static boolean isKeepScreen = true;
    public static String fingerprintGUID = "00000000-0000-0000-0000-000000000000";
    public static boolean verticalMain;
    public static boolean isCustomerFound;
    public static int versionCodeCheck;
    public static boolean isShowHidden;
    public static int versionCodePackage;
    public static boolean isReportCenter = true;
    public static String checkUpdate = "";
    public static boolean isShowDiscount;
    public static boolean isNewAfterModified = true;
    /**
     * The final answer of isBusinessModeOn once the account mode is 1, 10 or 11.
     */
    public static boolean isPartPos = true;
    public static boolean isAutoPrint;
    /**
     * Returned unchanged by isPendingSyncSet.
     */
    public static boolean isNetworkDelay;
    /**
     * isSyncActive needs this and LicenseManager.isFullBlocked() both true.
     */
    public static boolean isAccountEnabled;
    public static boolean isPartCostCenter;
    public static boolean selectMode;
    public static int indexScreenFont;
    public static boolean licensedFeatureEnabled;
    public static boolean isUseWhatsappBusiness = true;
    public static boolean isNewAfterAdd = true;
    public static boolean isMatWarehouseHidePos;
    public static boolean isShowBillNumber = true;
    public static boolean savePrefsNow;
    public static boolean isShowCodeCust;
    public static boolean isFileMangerOut9 = true;
    public static boolean isSyncing;
    public static boolean isImporting;
    public static boolean isOfflineBackup = true;
    public static boolean isKitchenPrint = true;
    public static boolean isExporting;
    public static boolean isShowIcon = true;
    public static boolean timeoutRetry;
    public static boolean isSpeedQtyMaterialsSearch = true;
    public static String printersDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static boolean substractStockData;
    public static boolean isSimpleMode = true;
    public static String printerLatinBillsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static boolean isUseBranchNamePrint;
    public static boolean isMemoryBackup;
    public static String printerReportsDef = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2";
    public static boolean isOnline2;
    public static boolean isDriveBackup;
    public static String selectedGuid = "00000000-0000-0000-0000-000000000000";
    public static boolean isPartSizeProperties;
    public static boolean isMatWarehouseHideAcc;
    public static boolean isExchangeMaterialsPOS;
    public static boolean isShowPrices;
    /**
     * isSessionOne is true while this stays at its default of 1.
     */
    public static int partPosType = 1;
    public static String defaultAppKey = "8A17E273-2DB1-44A6-BEB7-66318D4F9A39";
    public static int activityID;
    public static boolean isShowImageCard = true;
    public static boolean screenLandscape = true;
    public static int runMode;
    public static boolean isDiscount;
    public static boolean isLocalPrice;
    /**
     * The fallback that getRunIndex(false) returns while indexLangPrint is still -1;
     * clearOptionCache resets it to 0.
     */
    public static int lastRunMode;
    public static boolean isHostPrice;
    /** Index of the printer's print language (0 none, 1 Arabic, 2 or more Latin). */
    public static int indexLangPrinter;
    /**
     * -1 means unset: getRunIndex(false) then falls back to lastRunMode, and clearOptionCache puts
     * it back to -1.
     */
    public static int indexLangPrint = -1;
    public static boolean isHostRun;
    public static boolean isMatWarehouseWarning;
    /**
     * What getRunIndex(true) returns; clearOptionCache resets it to 0.
     */
    public static int currentRunIndex;
    public static boolean appIsRunning;
    public static boolean isMatMaximumWarning;
    public static int userRank = 3;
    public static boolean isUpdateAvailable;
    public static int typeFreeze;
    public static boolean isRTL = true;
    public static boolean isTabTime;
    public static int errCounter;
    /**
     * Holds the same number that getScreenThreshold returns as a literal for most account modes,
     * but that method does not read this field, so changing it here does not change the threshold.
     */
    public static int tabletWidth = 3309;
    public static boolean isPrintBillServer;
    public static String serverGuid = "95124C29-8EF8-462B-8A56-5540646CA31F";
    /**
     * Equals the literal that getScreenThreshold returns for account modes 2, 3, 5, 6, 8 and 9;
     * the method does not read this field either.
     */
    public static int phoneWidth = 2528;
    public static boolean savePrefsNeeded;
    public static String secretGuid = "280C65EE-D462-45F1-A169-5F4AD3ED9210";
    public static int lastErrorCode;
    public static boolean isDefReportToday;
    public static double taxRate;
    public static int maxLoginAttempts = 6;
    public static boolean isTimeoutServer;
    public static double roundPriceMaterialOtherCurrencyPos;
    public static String storeGuid = "00000000-0000-0000-0000-000000000000";
    public static boolean isSyncAllUsers;
    public static double additionalFee;
    public static int styleIndex = 1;
    public static boolean isSyncStartup2 = true;
    public static boolean isMatMinimumWarning;
    public static boolean isPrintImageA4;
    public static boolean isMatOrderWarning;
    public static boolean isWaiterApp = true;
    public static boolean isBigScreenSearch;
    public static boolean isPrinterDetected;
    /**
     * saveSettingsToPrefs stores this as 0 for Small, 1 for Medium and 2 for anything else.
     * loadSettingsFromPrefs reads it back as an index into SizeLevel.values(), so the two agree
     * only while the enum's declaration order begins Small, Medium.
     */
    public static SizeLevel typeSize = SizeLevel.Small;
    public static String keyRegister = "";
    public static String adsUrl = "";
    public static String dataFolder = "Data;";
    /**
     * Kept in the preferences under the same key and restored by loadSettingsFromPrefs; -1 is also
     * the starting value.
     */
    public static int indexSelectDB = -1;
    public static String customerMes = "";
    public static String customerRegister = "";
    public static String phoneRegister = "";
    public static String emailRegister = "";
    /**
     * reloadOptionCache loads the option rows of this user together with the shared ones.
     * clearOptionCache resets it to the all-zero GUID, and the preferences keep it under
     * lastLoginUserGUID.
     */
    public static String lastLoginUserGuid = "00000000-0000-0000-0000-000000000000";
    public static String parentCustomerDef = "EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38";
    public static int numberMaxBox = 16;
    public static int versionLow = 0;
    /**
     * loadSettingsFromPrefs restores this with -1 as the fallback when no value was saved,
     * whatever the field held before.
     */
    public static int indexRunActivity = -1;
    public static String mainActivity = "";
    public static String secondActivity = "";
    public static String tabletActivity = "";
    public static int indexPrintFont = 0, retryOptions = 0;
    public static String loginUser = "";
    public static String displayCountry = "";
    public static String displayAgent = "";
    public static String displayLicensed = "";
    public static String serverDB = "";
    public static String loginUserName = "", loginUserPass = "";
    public static boolean isBusinessDB = true, isSplitEnabled = true, isToppingExtra = true, isUseTopping = true;
    public static boolean isFavMain = false, isExtendedChecked = false, isSaveImageMSSQL = false, isHideZero = false, isReportPrice = false;
    public static boolean isFirstBackupRun = true;
    public static boolean isConsolidateNumberAcc = false, isFullMeasure = false;
    public static boolean isShowImagePOS = true;
    public static boolean isFormatNumSystem = true;
    public static String mergeTime = "00:00";
    public static boolean isSyncFast = true;
    public static boolean isClosingTimeSaved = false;
    public static double minRatio = 0.0, maxRatio = 1.0;
    /**
     * getMaxColumns returns maxColumns for every account mode except 15, which gets 1.
     */
    public static int rowsPerPage = 2, columnCount = 3, maxColumns = 3, showMaxSearch = 100, indexManufactureCast = 5;
    public static boolean isCashDrawerOpen = false;
    public static boolean isPrintTested = false;
    /**
     * The option cache: one row per option holding KeyName, value, UserGUID and SystemID in
     * columns 0 to 3. It stays null until reloadOptionCache runs, and while it is null every
     * option read and write goes straight to the database. A row whose key is the empty string is
     * free for cacheOption to reuse.
     */
    public static String[][] optionsCache = null;


	// the options of the setting screens (AppOptions.OPTION_FIELDS loads and saves them)
	// screen
	public static boolean alignRightAuto, autoClear, closeAfterPrint, extendedEntries, invertLatin, isBigList,
			isScreenLandscape, isShowProcesses, keepScreen = true, orderByName, questionCloseSearchWindow = true, readOnlyMode,
			reverseLatin, showLatinScreen, showPosCalculator = true, showPrivateBillOnlyDelivery, isUseLatinName;
	public static int appLanguage, compactLanguage, reportLanguage, languageIndex, colorStyle, screenFont, screenPrice = 6, screenType, maxRows = 100, searchLimit = 100, policyFreeze, subscriptionTier, codeLengthAccounts = 4, codeLengthOthers = 4;
	public static double generalScale = 1;
	public static String customerMessage = "", defaultUserGuid = "00000000-0000-0000-0000-000000000000", displayPhone = "", fiscalStartDate = "", fiscalEndDate = "", screenCurrencyGUID = "00000000-0000-0000-0000-000000000000";
	// state
	public static boolean accepting, isAccepting, isMatWarehouseHide, isUploadLogoImagesDB, isConsolidateTypeAcc, isDebugLog, isShowAlertAccPos, isShowPayCreditCard,
			isDepositOnline, isUseLatinPrintAll, isConsolidateNumberPOS, isLegacyMode, isIncludeQtyBalancePOS, isLoggedIn, isNetworkAvailable, isNetworkOrder,
			isNumberedOrders, isPrintSocket, isRefundAllowed, isShowLatinName, isPartCurrency;
	// sync and server
	public static boolean bigServer, reduceServerConnection, syncAllUsers, syncEnabled = true, syncFast, syncStartup,
			syncTableChanges;
	/**
	 * portSQL defaults to 1433, the usual SQL Server port.
	 */
	public static int portHosts = 2020, portSQL = 1433;
	// printing
	public static boolean autoTextSizePrint, printBillServer, printBoldFont, printCustBranch, printImageA4, printOrdersServer,
			thermalLineDraw, useBranchNamePrint, useLatinPrintAll, useMarginsPrint, useRightLang, useWhatsappBusiness, reportCenter;
	public static int languagePrint, languagePrintLatin, printFont, printMaximumPages = 10, qrPrint;
	public static double printResolutionA4 = 1, resolutionFontPrint = 1, roundPrint;
	public static String masterPrinterGuid = "00000000-0000-0000-0000-000000000000";
	// migration
	public static int migrateOption;
	public static String migrateName = "";



	// state and options the other screens read
	public static String activationCode = "", defaultAppGuid = "8DC1CF8C-527C-1CD9-C1DD-E9FD4D713CF2",
			todayDate = "", whatsappTarget = "";
	/**
	 * isWritableDb returns sqliteWritable when the connection type is SQLite2.
	 */
	public static boolean isPartAppointments, isPartEMR, hideBillDetails, isIconDelete, isBranchRequired, isBranchesEnabled, isBankEnabled = true, isCardEnabled = true, isGiftEnabled, isPaypalEnabled, isPointsEnabled, isAccBalancesWarning, isAccNatureWarning, isImportRunning, isLandscape, isUsePartialTranslations, isPartHR, isOneBackup, isNamesRepeatAllowed, isNewAfterPrint, isDeleteFinalDB, isImposeTaxCardMaterial, isUserStatus, sqliteWritable;
	public static int priceMode, pricesViewOption;
	public static double printResolutionSticker = 1;
	/** Seconds between two refreshes of the delivery map. */
	public static int mapRefreshSeconds = 30;
	public static boolean showLabelWithValue = false;


	// one point-of-sale pattern's settings (an instance per pattern: PosBillScreen.patternSettings)
	public String name = "", currencyGuid = "00000000-0000-0000-0000-000000000000", defaultCustomerGuid = "00000000-0000-0000-0000-000000000000",
			groupGuid = "00000000-0000-0000-0000-000000000000", returnGuid = "00000000-0000-0000-0000-000000000000";
	public int billType = 0, defaultPayType = 0, customerPayType = 0, printCopies = 1, absQtyMode = 0;
	public double defaultDiscountAmount = 0, defaultExtraAmount = 0, defaultTaxAmount = 0, rounding = 0, tax = 0;
	public boolean allowCancelOrder, allowChangePrice, allowZeroQty, cancelOrderAllowed, costAutoFill, priceChangeAllowed,
			bankPostingEnabled, cashPostingEnabled, creditCardEnabled, giftCardEnabled, paypalEnabled, payTypesEnabled,
			currencyEnabled, currencyFilter, discountPercentDefault, extraPercentDefault, taxPercentDefault, discountUsesTable,
			extraUsesTable, focusRequestEnabled, isAddToList, isBonus, isDirectSale, isDiscVisible = true, isExtraVisible = true,
			isEditable = true, isFieldVAT, isShowDiscTable, isShowExtraTable, isNotes, isUnity, modifyMode, printOnSave,
			showBarcode, showBarcodeAdapter, showBonusQty, showColor, showColorAdapter, showDetailedSearch, showDisc,
			showDiscCelsius, showDiscount, showEditor, showExtra, showExtraCelsius, showNotes, showNotesAdapter,
			showNumberRegester, showOriginalBills, showSize, showSizeAdapter, showUnity, showUnityAdapter, showVAT, showVat,
			showVatCelsius, useTax;

	/**
	 * Open when the lock flag is off or when AppDatabase reports an admin user; an admin passes
	 * even while isLocked is true.
	 */
	public static boolean isMenuUnlocked() {
		return !isLocked || AppDatabase.isAdmin;
	}


	/** Bonds take the cost centre of an account that forces one. */
	public static boolean checkForceCost() {
		// Reads isCostCenterForced, declared just below; static initialisation gives it true
		// before any call can run.
		return isCostCenterForced;
	}

	public static boolean isCostCenterForced = true;

	/** An option of db (a database that is not the current one). */
	public static String readDatabaseOption(ArbDbSQL db, String optionKey, String defaultValue, String recordGuid) {
		// Runs readOption against the given db rather than AppDatabase.getSql(). It therefore
		// shares readOption's fallbacks, including writing the default back as a new row when a
		// per-user key is missing from db.
		return readOption(db, optionKey, defaultValue, recordGuid);
	}

	/** Saves the preferences now. */
	public static void save() {
		// Same as saveSettingsNow, which writes the preferences through
		// AppDatabase.currentActivity.
		saveSettingsNow();
	}

    public static boolean isBusinessModeOn() {
        // Only account modes 1, 10 and 11 pass the first test, and then isPartPos decides. For
        // example, mode 12 returns false even when isPartPos is true.
        if (BillingUtils.current.accountMode != 1 && BillingUtils.current.accountMode != 11 && BillingUtils.current.accountMode != 10) {
            return false;
        }
        return AppSettings.isPartPos;
    }

    public static boolean canViewReports() {
        // Modes 1, 11 and 12 pass; isShowCodeCust gives the answer for them, and every other mode
        // gets false.
        if (BillingUtils.current.accountMode != 1 && BillingUtils.current.accountMode != 12 && BillingUtils.current.accountMode != 11) {
            return false;
        }
        return AppSettings.isShowCodeCust;
    }

    public static boolean canManageStock() {
        // Modes 1, 10 and 12 pass, and then isPartCostCenter decides.
        if (BillingUtils.current.accountMode != 1 && BillingUtils.current.accountMode != 12 && BillingUtils.current.accountMode != 10) {
            return false;
        }
        return AppSettings.isPartCostCenter;
    }

    public static boolean canManageSuppliers() {
        // Uses the same mode set as canManageStock (1, 10, 12), but answers with
        // isMatWarehouseHidePos.
        if (BillingUtils.current.accountMode != 1 && BillingUtils.current.accountMode != 12 && BillingUtils.current.accountMode != 10) {
            return false;
        }
        return AppSettings.isMatWarehouseHidePos;
    }

    public static boolean canUseLicensedFeature() {
        int mode = BillingUtils.current.accountMode;
        // Mode is read once into a local, so all three comparisons see the same value. The feature
        // also needs licensedFeatureEnabled set and LicenseManager not reporting the unlicensed
        // state.
        if (mode != 1 && mode != 12 && mode != 10) {
            return false;
        }
        return AppSettings.licensedFeatureEnabled && !LicenseManager.isUnlicensed();
    }

    /**
     * All four conditions must hold: auto-print on, AppDatabase.config.sizeLevel neither 1 nor 2,
     * and LicenseManager.licenseState.isValid true; any one failing blocks the receipt.
     */
    public static boolean canPrintReceipt() {
        // Only for size levels other than 1 and 2, and only with a valid licence state
        return AppSettings.isAutoPrint &&
                AppDatabase.config.sizeLevel != 1 &&
                AppDatabase.config.sizeLevel != 2 &&
                LicenseManager.licenseState.isValid;
    }

    public static boolean isPendingSyncSet() {
        return AppSettings.isNetworkDelay;
    }

    public static boolean isSessionOne() {
        // Compares against 1, the starting value of partPosType.
        return AppSettings.partPosType == 1;
    }

    public static boolean isDemoDb() {
        // Only modes 1 and 11 can be in demo; the flag is the shared option isDemoDB, stored under
        // the all-zero GUID, with false as the default. A missing row is not created, because
        // readOption writes defaults back only for non-zero GUIDs.
        if (BillingUtils.current.accountMode != 1 && BillingUtils.current.accountMode != 11) {
            return false;
        }
        return getBoolOptionForUser("isDemoDB", Boolean.valueOf(false), "00000000-0000-0000-0000-000000000000").booleanValue();
    }

    public static boolean isWritableDb() {
        // MSSQL is always writable, SQLite2 depends on sqliteWritable, and any other connection
        // type reports read-only.
        if (AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return true;
        }
        if (AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.SQLite2) {
            return AppSettings.sqliteWritable;
        }
        return false;
    }

    public static boolean isSyncActive() {
        // Returns true only when both isAccountEnabled and LicenseManager.isFullBlocked() are
        // true; either one false gives false.
        if (!AppSettings.isAccountEnabled || !LicenseManager.isFullBlocked()) {
            return false;
        }
        return true;
    }

    public static double getDoubleOption(String optionKey, String recordGuid, double defaultValue) {
        // The default travels as text, for example 0.15 becomes "0.15". A missing row hands that
        // string back, and ArbConvert.StrToDouble turns it into a number again. Unlike
        // getIntOptionForUser, the parameter order here is key, GUID, default.
        return ArbConvert.StrToDouble(getOptionRaw(optionKey, Double.toString(defaultValue), recordGuid));
    }

    public static void setDoubleOption(String optionKey, String recordGuid, double optionValue) {
        // Double.toString is the stored form, so 2.0 is written as "2.0". Readers parse it back
        // with ArbConvert.StrToDouble.
        String iscacioValue = Double.toString(optionValue);
        storeOption(optionKey, iscacioValue, recordGuid);
    }

    public static Boolean getBoolOption(String optionKey, Boolean defaultValue) {
        // Scopes the option to getCurrentUserGuid(), so each user keeps a separate value.
        return getBoolOptionForUser(optionKey, defaultValue, getCurrentUserGuid());
    }

    //Options
    public static Boolean getBoolOptionForUser(String optionKey, Boolean defaultValue, String recordGuid) {
        // defaultValue is unboxed with booleanValue(), so a null default throws
        // NullPointerException before any lookup. The text stored and compared is "true" or
        // "false".
        return ArbConvert.StrToBool(getOptionRaw(optionKey, Boolean.toString(defaultValue.booleanValue()), recordGuid));
    }

    public static void setBoolOption(String optionKey, Boolean optionValue) {
        // Writes under the current user's GUID, matching getBoolOption's scope.
        setBoolOptionForUser(optionKey, optionValue, getCurrentUserGuid());
    }

    public static void setBoolOptionForUser(String options, Boolean iscacioValue, String id2) {
        // Unboxing a null value throws NullPointerException here, before storeOption runs.
        storeOption(options, Boolean.toString(iscacioValue.booleanValue()), id2);
    }

    public static String getStr(String optionKey, String defaultValue) {
        // Returns the raw text with no case change, unlike getUserOption on MSSQL.
        return getOptionRaw(optionKey, defaultValue, getCurrentUserGuid());
    }

    public static int getIntOptionForUser(int defaultValue, String optionKey, String recordGuid) {
        // Takes the default first, then the key and GUID. A missing option yields the default's
        // text, for example 0 becomes "0", which ArbConvert.StrToInt converts back.
        return ArbConvert.StrToInt(getOptionRaw(optionKey, Integer.toString(defaultValue), recordGuid));
    }

    public static String getOptionRaw(String optionKey, String defaultValue, String recordGuid) {
        // Every typed getter ends here and reads from the current connection,
        // AppDatabase.getSql().
        return readOption(AppDatabase.getSql(), optionKey, defaultValue, recordGuid);
    }

    public static void setStr(String optionKey, String iscacioValue) {
        // Stores the text as given, with no upper-casing, unlike setUserOption.
        storeOption(optionKey, iscacioValue, getCurrentUserGuid());
    }

    public static int getIntOption(int defaultValue, String optionKey) {
        // Same default-first order as getIntOptionForUser, scoped to the current user.
        return getIntOptionForUser(defaultValue, optionKey, getCurrentUserGuid());
    }

    public static void setIntOption(int intValue, String options, String id2) {
        // Integer.toString gives the stored form, for example 5 becomes "5". The GUID argument
        // chooses between a per-user and a shared row.
        storeOption(options, Integer.toString(intValue), id2);
    }

    public static void setIntOptionForUser(String options, int iscacioValue) {
        // Key first, then value, which is the reverse of setIntOption's argument order.
        setIntOption(iscacioValue, options, getCurrentUserGuid());
    }

    public static void setUserOption(String options, String iscacioValue) {
        // On MSSQL the value is upper-cased before storing, so "ab-cd" is saved as "AB-CD".
        // getUserOption upper-cases on read as well, which keeps the two consistent there.
        if (AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            iscacioValue = iscacioValue.toUpperCase();
        }
        storeOption(options, iscacioValue, getCurrentUserGuid());
    }

    public static void setGlobalOption(String optionKey, String optionValue) {
        // Shared options live under the all-zero GUID, and MSSQL upper-cases them just as
        // setUserOption does.
        if (AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            optionValue = optionValue.toUpperCase();
        }
        storeOption(optionKey, optionValue, "00000000-0000-0000-0000-000000000000");
    }

    public static void deleteOption(String optionKey) {
        // Removes only the current user's row with an empty SystemID; shared rows under the
        // all-zero GUID stay.
        String recordGuid;
        ArbDbSQL db = AppDatabase.getSql();
        recordGuid = getCurrentUserGuid();
        try {
            // Single quotes in the key and GUID are doubled, so a key such as o'k matches the row
            // stored as o'k. A database error is logged as DB156 and the cache is still updated.
            db.execSQL(" delete from Options where KeyName = '" + optionKey.replace("'", "''") + "' and UserGUID = '" + recordGuid.replace("'", "''") + "' and SystemID = '' ");
        } catch (Exception e) {
            ArbGlobal.addError("DB156", e);
        }

        // Update memory setting if exists
        try {
            // Only the first matching cache row is released. Its key becomes the empty string, so
            // lookups no longer match it and cacheOption can reuse the slot for a new option.
            if (optionsCache != null) {
                for (int i = 0; i < optionsCache.length; i++) {
                    if (optionsCache[i][0].equals(optionKey) && (optionsCache[i][2].equals(recordGuid) && optionsCache[i][3].equals(""))) {
                        optionsCache[i][0] = "";
                        break;
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB492", e);
        }
    }

    public static String getUserOption(String optionKey, String optionValue) {
        // A missing row yields optionValue, the caller's default. On MSSQL the result is
        // upper-cased, whether it came from the database or from that default.
        optionValue = getOptionRaw(optionKey, optionValue, getCurrentUserGuid());
        if (AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            optionValue = optionValue.toUpperCase();
        }
        return optionValue;
    }

    public static String getGlobalOption(String optionKey, String optionValue) {
        // Reads the shared row under the all-zero GUID. Because of that GUID, readOption never
        // writes the default back when the row is absent.
        optionValue = getOptionRaw(optionKey, optionValue, "00000000-0000-0000-0000-000000000000");
        if (AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            optionValue = optionValue.toUpperCase();
        }
        return optionValue;
    }

    public static boolean isSqlFeatureEnabled() {
        // Needs a live server session (isServerConnected), a plan from AppDatabase, an open
        // connection, and a non-SQLite2 type on getSql() as well as on connectionInfo.
        return isServerConnected() && AppDatabase.hasPlan() && AppDatabase.connection.isOpen && AppDatabase.getSql().typeSQL != ArbSQLClass.TypeSQL.SQLite2;
    }

    public static boolean isSqliteAvailable() {
        // MSSQL connections rule SQLite out. Size level 1 always allows it; other levels follow
        // isLocalSqliteEnabled.
        if (AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return false;
        }
        if (AppDatabase.config.sizeLevel == 1) {
            return true;
        }
        return AppSettings.isLocalSqliteEnabled;
    }

    /**
     * Limits prints only for the combination of mode 12, unlicensed and SQLite2; any other
     * combination returns true at once. Inside that combination a per-day counter lives in the
     * shared option indexPrintDemo_ followed by AppDatabase.getDateNow().
     */
    public static boolean checkPrintDemoLimit(ArbBaseActivity mainActiv) {
        if (BillingUtils.current.accountMode != 12) {
            return true;
        }
        if (!LicenseManager.isUnlicensed()) {
            return true;
        }
        if (AppDatabase.getSql().typeSQL != ArbSQLClass.TypeSQL.SQLite2) {
            return true;
        }
        try {
            boolean isPrintion = false;
            // The date text makes each day's counter a separate key, so a new day starts again at
            // zero.
            String todayMonth = AppDatabase.getDateNow();
            String name = "indexPrintDemo_" + todayMonth;
            // Read under the all-zero GUID, so a missing counter returns 0 without creating a row.
            int printCount = getIntOptionForUser(0, name, "00000000-0000-0000-0000-000000000000");
            // First print of the day: remove the counters of earlier days
            if (printCount == 0) {
                // A zero counter means today's key is absent, so every older indexPrintDemo_ row
                // is deleted first, leaving at most today's counter in the table.
                AppDatabase.getSql().execSQL(" delete from Options where KeyName like 'indexPrintDemo_%'");
            }
            int indexPrint = printCount + 1;
            // The counter is saved before the limit check, so refused attempts keep counting: the
            // 5th print stores 5 and passes, the 6th stores 6 and is refused.
            setIntOption(indexPrint, "indexPrintDemo_" + todayMonth, "00000000-0000-0000-0000-000000000000");
            if (indexPrint <= 5) {
                isPrintion = true;
            }
            ArbGlobal.addMes("indexPrint: " + indexPrint);
            if (isPrintion) {
                return isPrintion;
            }
            // Shows the refusal together with the same limit of 5 used in the comparison above;
            // the method then returns false.
            mainActiv.showMesDialog(

                    mainActiv.getLang(R.string.mes_trial_version_restricted_limited_number_exports_prints) + "\n" + mainActiv.getLang(R.string.maximum_is) + " " + 5);
            return isPrintion;
        } catch (Exception e) {
            ArbGlobal.addError("DB496", e);
        }
        // Reached only after an exception, which is logged as DB496; printing is allowed rather
        // than blocked.
        return true;
    }

    public static boolean isServerConnected() {
        // Requires an open connection, a connection type other than SQLite2, and a non-null
        // AppDatabase.endSession.
        return AppDatabase.connection.isOpen && AppDatabase.connectionInfo.type != ArbSQLClass.TypeSQL.SQLite2 && AppDatabase.endSession != null;
    }

    public static boolean usesStoredProcs() {
        // When true, readOption calls proGetOptions and saveOptionRow calls proSaveOptions instead
        // of running their own SQL.
        return AppDatabase.getSql().typeSQL == ArbSQLClass.TypeSQL.MSSQL && isUseDataServer;
    }

    /**
     * With current true the live index is returned. Otherwise indexLangPrint wins when set and
     * lastRunMode covers -1; for example indexLangPrint 2 gives 2, and -1 with lastRunMode 4 gives
     * 4.
     */
    public static int getRunIndex(boolean current) {
        if (current) {
            return currentRunIndex;
        }
        if (!(AppSettings.indexLangPrint == -1)) {
            return AppSettings.indexLangPrint;
        }
        return lastRunMode;
    }

    public static int getScreenThreshold() {
        // Modes 2, 3, 5, 6, 8 and 9 get 2528; every other mode gets 3309.
        if (BillingUtils.current.accountMode == 2 ||
                BillingUtils.current.accountMode == 3 ||
                BillingUtils.current.accountMode == 5 ||
                BillingUtils.current.accountMode == 8 ||
                BillingUtils.current.accountMode == 9 ||
                BillingUtils.current.accountMode == 6) {
            return 2528;
        }
        return 3309;
    }

    public static int getMaxColumns() {
        // Mode 15 is capped at one column, whatever maxColumns holds.
        if (BillingUtils.current.accountMode == 15) {
            return 1;
        }
        return maxColumns;
    }

    public static void saveSettingsNow() {
        // Depends on AppDatabase.currentActivity as the context for the preferences; failures are
        // only logged inside saveSettingsToPrefs.
        saveSettingsToPrefs(AppDatabase.currentActivity);
    }

    public static String getCurrentRoleName() {
        // The returned name also names the shared-preferences file, so each account mode keeps
        // separate saved login and device state. Any mode not listed falls through to "Test".
        if (BillingUtils.current.accountMode == 1)
            return "Account";
        else if (BillingUtils.current.accountMode == 7)
            return "Distribution";
        else if (BillingUtils.current.accountMode == 2)
            return "Waiter";
        else if (BillingUtils.current.accountMode == 3)
            return "Delivery";
        else if (BillingUtils.current.accountMode == 4)
            return "Pocket";
        else if (BillingUtils.current.accountMode == 5)
            return "Catalogue";
        else if (BillingUtils.current.accountMode == 6)
            return "Part";
        else if (BillingUtils.current.accountMode == 11)
            return "Pos";
        else if (BillingUtils.current.accountMode == 12)
            return "Business";
        else if (BillingUtils.current.accountMode == 15)
            return "Activation";
        else if (BillingUtils.current.accountMode == 13)
            return "Simplified";
        else if (BillingUtils.current.accountMode == 10)
            return "Admin";
        else if (BillingUtils.current.accountMode == 9)
            return "Customer";
        else if (BillingUtils.current.accountMode == 8)
            return "Display";
        else if (BillingUtils.current.accountMode == 14)
            return "SmartPos";
        else
            return "Test";
    }

    //Save Setting DB to Shared Preferences
    public static boolean saveSettingsToPrefs(ArbCompatActivity appCompatActivity) {
        // Several keys differ from the field names, such as isStartHelp, login_user,
        // isTimeoutServerBig and lastLoginUserGUID. loadSettingsFromPrefs must use the same keys
        // to read them back.
        try {
            SharedPreferences preferences = appCompatActivity.getSharedPreferences(getCurrentRoleName(), Context.MODE_PRIVATE);
            android.content.SharedPreferences.Editor edit = preferences.edit();
            edit.putString("keyRegister", keyRegister);
            edit.putBoolean("isStartHelp", startHelp);
            edit.putInt("indexSelectDB", indexSelectDB);
            edit.putString("login_user", loginUser);
            edit.putString("serverDB", serverDB);
            edit.putString("loginUserName", loginUserName);
            edit.putString("loginUserPass", loginUserPass);
            edit.putBoolean("isScreenLandscape", AppSettings.screenLandscape);
            edit.putString("customerRegister", customerRegister);
            edit.putString("phoneRegister", phoneRegister);
            edit.putString("emailRegister", emailRegister);
            edit.putString("lastLoginUserGUID", lastLoginUserGuid);
            edit.putInt("versionLow", versionLow);
            edit.putBoolean("isAppOffline", appOffline);
            edit.putString("displayCountry", displayCountry);
            edit.putBoolean("isBuyingSubscription", buyingSubscription);
            edit.putBoolean("isLogAutomaticallyDB", logAutomaticallyDB);
            edit.putString("displayAgent", displayAgent);
            edit.putString("displayLicensed", displayLicensed);
            edit.putInt("indexRunActivity", indexRunActivity);
            edit.putString("documentSDCard", documentSDCard);
            edit.putString("documentExternal", documentExternal);
            edit.putBoolean("isTimeoutServerBig", isTimeoutServer);
            edit.putBoolean("isSyncAllUsers", isSyncAllUsers);
            edit.putString("serialNumber", serialNumber);
            edit.putString("diviceInfo", diviceInfo);
            edit.putString("deviceGUID", deviceGuid);
            edit.putString("fingerprintGUID", fingerprintGUID);
            edit.putInt("activityID", activityID);
            // Written as an explicit 0, 1 or 2 rather than the enum's ordinal; anything that is
            // neither Small nor Medium is stored as 2.
            if (typeSize == SizeLevel.Small) {
                edit.putInt("typeSize", 0);
            } else if (typeSize == SizeLevel.Medium) {
                edit.putInt("typeSize", 1);
            } else {
                edit.putInt("typeSize", 2);
            }
            edit.putBoolean("isVerticalMain", verticalMain);
            edit.putInt("indexRunApp", ArbGlobal.indexRunApp);
            edit.putBoolean("isRunServerSQL", runServerSQL);
            edit.putBoolean("isRunServerHosts", runServerHosts);
            edit.putBoolean("isLoginUserAuto", loginUserAuto);
            edit.putBoolean("isSyncOnlyLatest", syncOnlyLatest);
            edit.putInt("versionCodeCheck", versionCodeCheck);
            edit.putInt("versionCodePackage", versionCodePackage);
            edit.putString("checkUpdate", checkUpdate);
            edit.putString("adsUrl", adsUrl);
            // commit() writes synchronously and returns false when the write fails; an exception
            // instead is logged as DB066 and also gives false.
            return edit.commit();
        } catch (Exception e) {
            ArbGlobal.addError("DB066", e);
            return false;
        }
    }

    //Load Setting DB from Shared Preferences: the settings that saveSettingsToPrefs keeps only there
    public static void loadSettingsFromPrefs(Context context) {
        try {
            // Reads from the same per-mode file that saveSettingsToPrefs writes. Most fields fall
            // back to their current value when a key is absent.
            SharedPreferences preferences = context.getSharedPreferences(getCurrentRoleName(), Context.MODE_PRIVATE);
            indexSelectDB = preferences.getInt("indexSelectDB", indexSelectDB);
            // A stored number outside SizeLevel.values() throws. The catch logs DB066, and the
            // fields after this line keep their current values.
            typeSize = SizeLevel.values()[preferences.getInt("typeSize", typeSize.ordinal())];
            verticalMain = preferences.getBoolean("isVerticalMain", verticalMain);
            appOffline = preferences.getBoolean("isAppOffline", appOffline);
            loginUserName = preferences.getString("loginUserName", loginUserName);
            loginUserPass = preferences.getString("loginUserPass", loginUserPass);
            loginUserAuto = preferences.getBoolean("isLoginUserAuto", loginUserAuto);
            // what the start shows: the help until it was shown once, then the subprogram screen last opened
            startHelp = preferences.getBoolean("isStartHelp", true);
            // Unlike the fields above, startHelp falls back to true and indexRunActivity to -1
            // when absent, whatever they held before.
            indexRunActivity = preferences.getInt("indexRunActivity", -1);
        } catch (Exception e) {
            ArbGlobal.addError("DB066", e);
        }
    }

    public static String getCurrentUserGuid() {
        // The all-zero GUID means no user is signed in, so AppDatabase.beforeGuid is used instead.
        // AppDatabase.currentUserGuid must not be null, since equals is called on it.
        String currentGuid = AppDatabase.currentUserGuid;
        if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return currentGuid;
        }
        return AppDatabase.beforeGuid;
    }

    ////////////////////////////////////Setting Cache///////////////////////////////////////////////////////
    public static void storeOption(String optionKey, String optionValue, String recordGuid) {
        try {

            if (optionsCache != null) {
                for (int i = 0; i < optionsCache.length; i++) {
                    if (optionsCache[i][0].equals(optionKey) && (optionsCache[i][2].equals(recordGuid) && optionsCache[i][3].equals(""))) {
                        if (optionsCache[i][1].equals(optionValue)) {
                            return;
                        } else {
                            optionsCache[i][1] = optionValue;
                        }
                    }
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB493", e);
        }
        saveOptionRow(AppDatabase.getSql(), optionKey, optionValue, recordGuid);
    }

    public static void saveOptionRow(ArbDbSQL db, String optionKey, String optionValue, String recordGuid) {
        // The stored-procedure branch passes key, value, GUID and an empty SystemID. On success it
        // returns at once, leaving the cache as storeOption left it. On failure it logs DB156 and
        // falls back to the delete-and-insert path below.
        if (usesStoredProcs()) {
            try {
                String query1 = " exec proSaveOptions " + SqlText.quoteUnicodeForDatabase(optionKey);
                String query2 = query1 + ", " + SqlText.quoteUnicodeForDatabase(optionValue);
                String query3 = query2 + ", " + SqlText.quoteGuid(recordGuid);
                String query4 = query3 + ", " + SqlText.quoteUnicodeForDatabase("");

                db.execSQL(query4);
                return;
            } catch (Exception e) {
                ArbGlobal.addError("DB156", e);
            }
        }
        try {
            // Deleting before inserting keeps a single row per key, UserGUID and empty SystemID,
            // so a second save replaces the first rather than adding a duplicate.
            db.execSQL(" delete from Options where KeyName = '" + optionKey.replace("'", "''") + "' and UserGUID = '" + recordGuid.replace("'", "''") + "' and SystemID = '' ");

            String insertSql =
                    " insert into Options (GUID, KeyName, Name, UserGUID, SystemID, Date)" +
                            " values  (?, ?, ?, ?, ?, ?)";
            // The insert binds its values as parameters, so quotes in the key or value need no
            // escaping here, unlike the delete above.
            ArbDbStatement insert = db.compileStatement(insertSql);
            insert.bindGuid(1, ArbSQLGlobal.newGuid());
            insert.bindStr(2, optionKey);
            insert.bindStr(3, optionValue);
            insert.bindGuid(4, recordGuid);
            insert.bindStr(5, "");
            // Stamps the row with the current time from AppDatabase.getDateTimeNow().
            insert.bindDateTime(6, AppDatabase.getDateTimeNow());
            insert.executeInsert();

            // Runs only after the insert succeeds, so a failed insert leaves the cache unchanged
            // by this method.
            cacheOption(optionKey, optionValue, recordGuid);
        } catch (Exception e) {
            ArbGlobal.addError("DB156", e);
        }
    }

    /**
     * Updates the first row matching key, GUID and empty SystemID; failing that it claims the
     * first free row. When every row is taken the option is not cached and later reads go to the
     * database. Does nothing while the cache is null.
     */
    public static void cacheOption(String optionKey, String optionValue, String recordGuid) {
        try {
            if (optionsCache == null)
                return;
            for (int i = 0; i < optionsCache.length; i++) {
                if (optionsCache[i][0].equals(optionKey) && (optionsCache[i][2].equals(recordGuid) && optionsCache[i][3].equals(""))) {
                    optionsCache[i][1] = optionValue;
                    return;
                }
            }
            for (int i = 0; i < optionsCache.length; i++) {
                if (optionsCache[i][0].equals("")) {
                    optionsCache[i][0] = optionKey;
                    optionsCache[i][1] = optionValue;
                    optionsCache[i][2] = recordGuid;
                    optionsCache[i][3] = "";
                    return;
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB080", e);
        }
    }

    /**
     * Looks in three places, stopping at the first hit: the cache, then proGetOptions when
     * usesStoredProcs is true, then a plain select. optionValue is the default returned when
     * nothing is found or an error occurs.
     */
    public static String readOption(ArbDbSQL db, String optionKey, String optionValue, String recordGuid) {
        try {
            if (optionsCache != null) {
                for (int i = 0; i < optionsCache.length; i++) {

                    // A cache hit returns without touching db. Only rows whose SystemID is the
                    // empty string can match, even though reloadOptionCache also loads rows with
                    // other SystemIDs.
                    if (optionsCache[i][0].equals(optionKey) && (optionsCache[i][2].equals(recordGuid) && optionsCache[i][3].equals(""))) {
                        optionValue = optionsCache[i][1];
                        return optionValue;
                    }
                }
            }

        } catch (Exception e) {
            ArbGlobal.addError("DB147", e);

        }

        if (usesStoredProcs()) {
            try {
                String query1 = " exec proGetOptions " + SqlText.quoteUnicodeForDatabase(optionKey);
                String query2 = query1 + ", " + SqlText.quoteUnicodeForDatabase(optionValue);
                String query3 = query2 + ", " + SqlText.quoteGuid(recordGuid);
                String query4 = query3 + ", " + SqlText.quoteUnicodeForDatabase("");

                // The procedure gets the default as its second argument. An empty result returns
                // the default uncached, and a found value is cached before it is returned.
                ArbDbCursor cursor = db.rawQuery(query4);
                try {
                    cursor.moveToFirst();
                    if (cursor.isAfterLast()) {
                        return optionValue;
                    }
                    String readValue2 = cursor.getStr("Name");
                    cacheOption(optionKey, readValue2, recordGuid);
                    return readValue2;
                } finally {
                    cursor.close();
                }
            } catch (Exception e) {
                // Any failure in the procedure path returns the default and does not fall through
                // to the plain select.
                ArbGlobal.addError("DB500", e);
                return optionValue;
            }
        }

        ArbDbCursor cursor = null;
        try {
            String query =
                    " select Name from Options " +
                            " where KeyName = '" + optionKey.replace("'", "''") + "' and UserGUID = '" + recordGuid.replace("'", "''") + "' and SystemID = ''";
            cursor = db.rawQuery(query);
            try {
                cursor.moveToFirst();
                // A found row is cached and returned. Otherwise a non-zero GUID makes the default
                // a stored row, so the first read of a per-user key creates it; a shared key under
                // the all-zero GUID is left absent.
                if (!cursor.isAfterLast()) {
                    String readValue = cursor.getStr("Name");
                    cacheOption(optionKey, readValue, recordGuid);
                    return readValue;
                }
                if (!recordGuid.equals("00000000-0000-0000-0000-000000000000")) {
                    saveOptionRow(db, optionKey, optionValue, recordGuid);
                    // saveOptionRow has already cached the value after its insert, so this call
                    // updates that same row again.
                    cacheOption(optionKey, optionValue, recordGuid);
                }
            } finally {
                cursor.close();
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB500", e);
        }
        // Reached when no row exists, or after a logged DB500 error; either way the caller's
        // default comes back.
        return optionValue;
    }

    /**
     * Rebuilds the cache from scratch from the shared rows and the rows of lastLoginUserGuid, so
     * lastLoginUserGuid must be set first. Reads for any other user GUID miss the cache and go to
     * the database.
     */
    public static void reloadOptionCache()
    {
        try {
            ArbGlobal.addMes("reloadMemorySetting");
            String query = " select KeyName, Name, UserGUID, SystemID from Options where " + "(UserGUID = '00000000-0000-0000-0000-000000000000') or (UserGUID = '" + lastLoginUserGuid + "')";

            ArbDbCursor cursor = null;
            try
            {
                cursor = AppDatabase.getSql().rawQuery(query);
                int countRow = cursor.getCountRow();
                ArbGlobal.addMes("count Setting: " + Integer.toString(countRow));

                // Extra free rows keep room for options added later
                AppSettings.optionsCache = (String[][]) Array.newInstance(String.class, new int[]{countRow + 500, 4});

                cursor.moveToFirst();

                int row;
                // row starts at -1 and is incremented before each copy, so the first record lands
                // in slot 0.
                for (row = -1; !cursor.isAfterLast(); cursor.moveToNext()) {
                    ++row;
                    AppSettings.optionsCache[row][0] = cursor.getStr("KeyName");
                    AppSettings.optionsCache[row][1] = cursor.getStr("Name");
                    AppSettings.optionsCache[row][2] = cursor.getGuid("UserGUID");
                    AppSettings.optionsCache[row][3] = cursor.getStr("SystemID");
                }

                // Moves row to the first unused slot, one past the last filled record.
                ++row;

                // Free slots get an empty key, which cacheOption looks for, and the all-zero GUID.
                // Without this they would stay null and the equals calls in the lookups would
                // fail.
                while (row < AppSettings.optionsCache.length) {
                    AppSettings.optionsCache[row][0] = "";
                    AppSettings.optionsCache[row][1] = "";
                    AppSettings.optionsCache[row][2] = "00000000-0000-0000-0000-000000000000";
                    AppSettings.optionsCache[row][3] = "";
                    ++row;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB080", e);
        }
    }

    /**
     * Nulls the cache, so every later read and write goes to the database until reloadOptionCache
     * runs again. It also resets lastLoginUserGuid and the run indices to their starting values.
     */
    public static void clearOptionCache() {
        try {
            ArbGlobal.addMes("clearMemorySetting");
            lastLoginUserGuid = "00000000-0000-0000-0000-000000000000";
            optionsCache = null;
            runMode = 0;
            lastRunMode = 0;
            indexLangPrint = -1;
            currentRunIndex = 0;
        } catch (Exception e) {
            ArbGlobal.addError("DB075", e);
        }
    }

    /**
     * Returns Version, VersionCode, VersionMini and VersionAppMini in slots 0 to 3, and any key
     * not found stays the empty string. When checkOptionsExists reports no options table, all four
     * come back empty.
     */
    public static String[] readVersionInfo(ArbDbSQL db, String tableName) throws Exception {
        String[] vals = new String[4];
        // Fills every slot first, so a missing key reads as the empty string rather than null.
        for (int i = 0; i < 4; i++) {
            vals[i] = "";
        }
        try {
            if (!db.checkOptionsExists()) {
                return vals;
            }
            String query =
                    " select Name, KeyName from " + tableName +
                            " where (KeyName = 'Version') or (KeyName = 'VersionCode') or (KeyName = 'VersionMini') or (KeyName = 'VersionAppMini')";
            ArbDbCursor cursor = null;
            try {
                cursor = db.rawQuery(query);
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    String keyName = cursor.getStr("KeyName");
                    if (keyName.equals("Version")) {
                        vals[0] = cursor.getStr("Name");
                    }
                    if (keyName.equals("VersionCode")) {
                        vals[1] = cursor.getStr("Name");
                    }
                    if (keyName.equals("VersionMini")) {
                        vals[2] = cursor.getStr("Name");
                    }
                    if (keyName.equals("VersionAppMini")) {
                        vals[3] = cursor.getStr("Name");
                    }
                    cursor.moveToNext();
                }
                ArbGlobal.addMes("*********getVersion: " + vals[1]);
                // A stored VersionCode of exactly "2264560" is rewritten in the Options table as
                // "226460", and the rewritten value is what gets returned. The update always
                // targets Options, even when tableName names another table.
                if (vals[1].equals("2264560")) {
                    db.execSQL("update Options set Name = '226460' where KeyName = 'VersionCode' and Name = '2264560'");
                    vals[1] = "226460";
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return vals;
        } catch (Exception e) {
            // If Options itself fails, the error is rethrown with only its message. Any other
            // table name is retried once against Options.
            if (tableName.equals("Options")) {
                throw new Exception(e.getMessage());
            }
            return readVersionInfo(db, "Options");
        }
    }


}
