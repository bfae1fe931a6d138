/*
 * Holds the app's settings as static fields and moves them between those fields and the option
 * store. reloadUserSettings fills the fields for the current user, first refreshing the option
 * cache when the user has changed. saveUserSettings writes them back under the matching keys and
 * ends with saveSettingsNow. Each value lives in one scope: per user, under the fixed GUID, or
 * through the global option calls, and a value survives a save and reload only when its read and
 * write use the same key and scope. transferLayoutSettings and applyLayoutSettingsAsync copy
 * tagged widget values to or from options named prefix_tag, or delete them. Closing the screen
 * through finish asks whether to save, checks the modify permission and hands the save to a
 * background thread.
 */
package acc.app.accapp;

import static app.main.QueryHelper.evalBool;

import app.main.AppContext;
import app.main.AppFunctions;
import app.main.BillingUtils;
import app.main.EndHistoryTask;
import app.main.LatinNameToggleListener;
import app.main.RefreshClickListener;
import app.main.SaveSettingsThread;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.TimeEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.DatabaseSpinner;
import acc.db.arbdatabase.DbSearchField;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingsActivity extends AppOptions {
	/**
	 * Grid and screen counts loaded per user by reloadUserSettings. Several carry a 2 suffix that
	 * their keys lack: tableCount2 is stored under tableCount, priceCount2 under priceCount,
	 * groupHeight2 under groupHeight, detailsWidth2 under detailsWidth and updateTime2 under
	 * updateTime. The initial values are only the fallbacks for a user with no saved entry.
	 */
	public static int priceCount2 = 4, tableCount2 = 5, screenCountOrder = 3, groupCount = 5,
			groupHeight2 = 10, detailsWidth2 = 10, updateTime2 = 30,
			groupCountMenu= 5, materialCountMenu = 4,maximumRoleSystem2 = 11, materialCount = 4;
	/**
	 * String fallbacks for the GUID and text options. openTableMaterials1Guid,
	 * openTableMaterials2Guid, assemblePosDefault and disassemblyPosDefault are written through
	 * setGlobalOption and read back with getGlobalOption.
	 */
	public static String  partDefault = "00000000-0000-0000-0000-000000000000",
			showroomsDefault = "00000000-0000-0000-0000-000000000000",
			posPatternsDefault = "8DC9CE8C-1236-5CD9-B2DD-89FD4D713CF2",
			parentCustomerSupplierDef="EFBA0AFC-7FAC-43DA-8AEC-3A2FD1419C38",
			parentSupplierDef="1A1C59D1-7CED-409A-87F6-FA7580CADADB",
			parentEmployeeDef="EFBA7AFC-7FAC-47DA-8AEC-4A2FD5489C48",
			groupsPosDefault = "00000000-0000-0000-0000-000000000000",
			assemblePosDefault = "9DC8CE8C-9277-9CD9-B2DD-88FD4D813CF2",
			disassemblyPosDefault = "9DC8CE8C-9377-9CD9-B2DD-88FD3D813CF3",
			openTableMaterials1Guid = "00000000-0000-0000-0000-000000000000",
			openTableMaterials2Guid = "00000000-0000-0000-0000-000000000000",
			patternsStoreIn = "8DC7CE8C-5277-5CD9-B2DD-89FD4D713CF2",
			patternsStoreOut = "8DC7CE8C-5278-5CD9-B2DD-89FD4D713CF2",
			patternsReadyProductIn = "8DC7CE8C-5279-5CD9-B2DD-89FD4D713CF2",
			patternsRawProductsOut = "8DC7CE8C-527A-5CD9-B2DD-89FD4D713CF2",
			specialization="", clinicPhone="", clinicMobile="", clinicAddress="",
			clinicEmail="", barcodeExample="", barcodeBegin2="", doctorName="";
	/**
	 * Barcode field positions read and saved as per-user ints. alertPurchaseId starts at -1 and is
	 * kept under the key alertPurchaseID, spelled the same way on both read and write.
	 */
	public static int barcodeCode2 = 0, barcodeQty2 = 0, barcodePrice2 = 0, alertPurchaseId = -1;

	/**
	 * numberAddQty2 is reloaded per user as a double. maxActBalance is only written by
	 * saveUserSettings.
	 */
	public static double numberAddQty2 = 1, maxActBalance = 2500, limitAmountAlert2 = 0;

	/**
	 * maxDaily is kept under the fixed GUID and is raised to at least 25 each time
	 * saveUserSettings runs, but it is loaded as stored, with no floor applied.
	 */
	public static int lightGrayColor = 0xF5F5F5, greenColor = 0xFF00, blueColor = 0xFF, maxDaily = 100;

	/**
	 * All of these are read back per user except useUnityOneSales, which is kept under the fixed
	 * GUID.
	 */
	public static boolean useBarcodeCard = false, useUnityOneSales = true,
			saveOrdersAdmin = true, saveOrdersPassword = false, changeTables = true;
	/**
	 * Account and barcode-printer GUIDs, kept per user through getUserOption and setUserOption.
	 * The initial strings serve as fallbacks for a user who has never saved these entries.
	 */
	public static String printerBarcodeGUID = "00000000-0000-0000-0000-000000000000",
			accountBoxId = "E6A29055-00C0-4095-BB6E-F2EAD2DA1C6C",
			accountBankId = "35FEBB40-3C8C-4128-B25F-57DA55DB125A",
			accountExpensesId = "00000000-0000-0000-0000-000000000000",
			accountRevenueId = "00000000-0000-0000-0000-000000000000";

	/**
	 * Some flags here, autoBackupEnabled, zipBackup and savePrint for example, are kept under the
	 * fixed GUID rather than per user.
	 */
	public static boolean printBalanceOffline=false,
			allowModifyAfterPrinting =false, allowModifyAfterSave=false, showCustomerTablesMap = false,
			showAdditionalBill=false, printLatinDefault = false, showHost=true, deliverClose = false,
			banningSaleZeroPrice = true, screenServiceMat = true, allowCustNameRepeat = false,
			permanenceHR = false, printOrdersDepartments=false, showButtonPaid=false ,
			notShowGroups = false, showNameReportSend=true, usePosRequestsOnly = false,
			closeAfterDrawer = false, showOpenDrawer = false, offersShowUnity2=false,
			changePriceTotalAcc2 = true, changePriceTotalPos2 =false, editTotalReadOnly2 = false,
			autoBackupEnabled= true, printBill = true,
			saveDatePrinting = true, accumulationMaterial = true, showSavePosButton = true,
			saveLocation = false, testPrintersStartup = false, activeCallLog = false,
			allowNegativeStocks=false, accumulationMaterialInPrinter2 = false,
			saveCallLog = false, showClosePos = false,
			showAddressCust = false, reservedFlag = false, spareFlag = false,
			showCalculatorAfterPrinting=false, showCalculatorAfterMaterial=false, showTotalNet=true,
			showCallLog = false, printPreview=true, printRemoteSystem = false,
			printBalanceCust=true, printBalanceAcc = true, showBalancesQuick = true, showManualInventory =false,
			zipBackup = false, printLatinOrderDef=false, showPaymentPrint=false, sourcePosStatement=false,
			showTypeBillPrint=false, showMergeTable = true, usePriceLastCardReport=true, usePriceLastCardCost=false,
			allowModifyAfterClosed = true, fieldCustomerPos = true, showReturnsPayments=false,
			openEntryPreviousBalance=false, showGroupsOneScreenMenu = true,
			tableTransferPrint  = false, showAdditionalBond=false, showPosScreen = true,
			usePrinterEpsonOld = false, usePrinterSunmiOld = false, restartNumberDay = false,
			showGiftPos = true, showGroupsOneScreen = false, giftTaxPrint=false,
			manufacturedMaterial = false, showCalculatorBank = true,
			savePrint = false, showPrice = true, quickPriceTotal2 = true, numberRegisterMerge = false,
			offersMoreMaterials = false, useBranchNumber = false, showPostedBillRole = false,
			taxPrintQr = false, accountSaveBill = true, worthlessWarning = false, actHideTransfer=false,
			offersMaterials = false, offersDiscountPos = false, offersBonusPos = false,
			offersDiscountBill = false, offersTotalMaterials = false;

	/**
	 * countPrint and countPrintOrder are floored to 1 on reload. typeMatTaxSa25 and maxActDay are
	 * written under the fixed GUID, and qtyDefault is stored under qtyDef.
	 */
	public static int indexViewRest = 4, indexViewBill = 1, defSearchMaterialPos = 1, countPrint=1,
			countPrintOrder=1, indexBackup = 0, qtyDefault = 1, typeRoleSystem = 0,
			typeMatTaxSa25 = 0, maxActDay = 35, spareIndex = 0;

	/**
	 * Settings read and written by reloadUserSettings/saveUserSettings and the save of the global
	 * options, and the ones the bill, POS and print screens read.
	 */
	public static boolean screenShowUnity = false, isPrintCustBranch = false, isTableMode = false,
			isVibrate = false, isAutoTextSizePrint = false, isLockFiscalYear = false, isBusinessModeOn = false,
			matWarehouseWarning = false, isNumberRegister = false, mergeBillItems = false,
			printInCurrency = false, showOpenStairs = false, showTotalFinal = true;
	/**
	 * pageSizeBig is kept under countCodeMaterials and indexPrintQr under indexPrintQrType, both
	 * with the fixed GUID. indexCustScreen and indexPriceScreen are per-user ints.
	 */
	public static int indexCustScreen = 0, indexPriceScreen = 0, pageSizeBig = 0, indexPrintQr = 0,
			decimalNumberPrice = 2, decimalNumberQty = 2, showUnityCount = 0, freezeType = 0, freezePolicy = 0,
			defaultLangIndex = 0, printNameType = 0, reservedCounter = 0, roleRefreshInterval = 50;
	/**
	 * printerOrdersGuid is per user, under printerOrdersDef. companyInfoGuid,
	 * accEndPeriodInventoryGuid and accLastTimeGoodsGuid go through getGlobalOption and
	 * setGlobalOption.
	 */
	public static String printerOrdersGuid = "00000000-0000-0000-0000-000000000000",
			companyInfoGuid = "00000000-0000-0000-0000-000000000000",
			accEndPeriodInventoryGuid = "00000000-0000-0000-0000-000000000000",
			accLastTimeGoodsGuid = "00000000-0000-0000-0000-000000000000",
			freezeDate = "";
	/**
	 * scalePercentSmall and scalePercentMedium are stored against the current user GUID as
	 * printResolutionA4 and printResolutionSticker. priceScale uses roundPriceMaterialPos under
	 * the fixed GUID. lastFastBalance is written by both updateLastFastBalance and
	 * saveUserSettings.
	 */
	public static double scalePercentSmall = 1, scalePercentMedium = 1, priceScale = 0, lastFastBalance = 0;

	/**
	 * startMonthBackup, phoneLengthDefault, lastActDay and timerScreenSaver are written under the
	 * fixed GUID; lastActDay is not read back by reloadUserSettings.
	 */
	public static int barcodeProprty = 0, barcodeProprtyColor = 0, startMonthBackup = 0,
			phoneLengthDefault=0, lastActDay=350, timerScreenSaver=10;

	/**
	 * Reads every setting for the current user back into the static fields. Nearly every read
	 * passes the field's present value as the fallback, so a key with no stored entry leaves the
	 * field unchanged. The exceptions are runMode, which falls back to defaultLangIndex;
	 * isUseRightLang, which falls back to runMode == 1; and printerLatinBillsDef, which falls back
	 * to printersDef. The order of reads matters only where one fallback depends on an earlier
	 * read.
	 */
	public static void reloadUserSettings() {
		// The log line is written on every call, including calls that return early below.
		ArbGlobal.addMes("reloadSettingUser: "+getCurrentUserGuid());
		// When the current user GUID equals the same fixed GUID that the shared options are stored
		// under, nothing is read. Every field keeps its value, and lastLoginUserGuid is left
		// untouched as well.
		if(getCurrentUserGuid().equals("00000000-0000-0000-0000-000000000000"))
			return ;
		// This branch runs only on a change of user. The GUID is recorded first, so a second call
		// for the same user skips both saveSettingsNow and reloadOptionCache and goes straight to
		// the reads.
		if(!lastLoginUserGuid.equals(getCurrentUserGuid())){
			lastLoginUserGuid = getCurrentUserGuid();
			saveSettingsNow();
			reloadOptionCache();
		}

		// styleIndex is read with getIntOptionForUser and the current user GUID passed explicitly.
		// saveUserSettings writes it with setIntOptionForUser under the same key.
		styleIndex = getIntOptionForUser(styleIndex, "styleIndex", getCurrentUserGuid());
		// The fallback here is defaultLangIndex, not the current runMode, so a user with no stored
		// entry gets that index on every reload. Only a value written by saveUserSettings under
		// indexLangUser survives.
		runMode = getIntOption(defaultLangIndex, "indexLangUser");
		// Many reads below store a key into a field of a different name; here isUseLatinName goes
		// into isAccepting. saveUserSettings writes the same field under the same key, so renaming
		// the key on only one side would lose the value.
		isAccepting = evalBool(isAccepting, "isUseLatinName");
		// This must stay after the runMode read. With no stored value, isUseRightLang becomes
		// runMode == 1 for the runMode just loaded: runMode 1 gives true, 0 gives false.
		isUseRightLang = evalBool(runMode == 1, "isUseRightLang");
		isAlignRightAuto = evalBool(isAlignRightAuto, "isAlignRightAuto");
		isFormatNumSystem = evalBool(isFormatNumSystem, "isFormatNumSystem");
		isThousandsCommas = evalBool(isThousandsCommas, "isThousandsCommas");
		isUseWhatsappBusiness = evalBool(isUseWhatsappBusiness, "isUseWhatsappBusiness");
		isShowCode = evalBool(isShowCode, "isShowCode");
		isNewAfterAdd = evalBool(isNewAfterAdd, "isNewAfterAdd");
		isNewAfterModified = evalBool(isNewAfterModified, "isNewAfterModified");
		isKitchenPrint = evalBool(isKitchenPrint, "isNewAfterPrint");
		isShowProcesses = evalBool(isShowProcesses, "isShowProcesses");
		isSplitBill = evalBool(isSplitBill, "isUsePriceDistribution");
		showSavePosButton = evalBool(showSavePosButton, "isShowButtonSavePos");
		isKeepScreen = evalBool(isKeepScreen, "isKeepScreen");
		isSyncStartup2 = evalBool(isSyncStartup2, "isSyncStartup2");
		isSyncFast = evalBool(isSyncFast, "isSyncFast");
		saveLocation = evalBool(saveLocation, "isSaveLocation");
		isPrintBoldFont = evalBool(isPrintBoldFont, "isPrintBoldFont");
		isUseLatinPrintAll = evalBool(isUseLatinPrintAll, "isUseLatinPrintAll");
		isSortSearchName = evalBool(isSortSearchName, "isSortSearchName");
		deliverClose = evalBool(deliverClose, "isCloseAfterDeliver");
		showPrice = evalBool(showPrice, "isShowPrice");
		isDepositOnline = evalBool(isDepositOnline, "isShowQty");
		showHost = evalBool(showHost, "isShowHost");
		printPreview = evalBool(printPreview, "isPrintPreview");
		printBill = evalBool(printBill, "isPrintBill");
		saveDatePrinting = evalBool(saveDatePrinting, "isSaveDatePrinting");
		accumulationMaterial = evalBool(accumulationMaterial, "isAccumulationMaterial");
		testPrintersStartup = evalBool(testPrintersStartup, "isTestPrintersStartup");
		activeCallLog = evalBool(activeCallLog, "isActiveCallLog");
		saveCallLog = evalBool(saveCallLog, "isSaveCallLog");
		showCallLog = evalBool(showCallLog, "isShowCallLog");
		printBalanceCust = evalBool(printBalanceCust, "isPrintBalanceCust");
		printBalanceAcc = evalBool(printBalanceAcc, "isPrintBalanceAcc");
		printBalanceOffline = evalBool(printBalanceOffline, "isPrintBalanceOffline");
		printRemoteSystem = evalBool(printRemoteSystem, "isPrintRemoteSystem");
		allowModifyAfterPrinting = evalBool(allowModifyAfterPrinting, "isAllowModifyAfterPrinting");
		allowModifyAfterSave = evalBool(allowModifyAfterSave, "isAllowModifyAfterSave");
		isShowUnitySearch = evalBool(isShowUnitySearch, "isShowUnitySearch");
		saveOrdersAdmin = evalBool(saveOrdersAdmin, "isSaveOrdersAdministrator");
		saveOrdersPassword = evalBool(saveOrdersPassword, "isSaveOrdersPassword");
		changeTables = evalBool(changeTables, "isChangeTables");
		useBarcodeCard = evalBool(useBarcodeCard, "isUseBarcodeCard");
		fieldCustomerPos = evalBool(fieldCustomerPos, "isFieldCustomerPos");
		showMergeTable = evalBool(showMergeTable, "isShowMergeTable");
		showGiftPos = evalBool(showGiftPos, "isShowGiftPos");
		isShowArrowsMoveRecords = evalBool(isShowArrowsMoveRecords, "isShowArrowsMoveRecords");
		allowModifyAfterClosed = evalBool(allowModifyAfterClosed, "isAllowModifyAfterClosed");
		offersMaterials = evalBool(offersMaterials, "isOffersMaterials");
		offersDiscountPos = evalBool(offersDiscountPos, "isOffersDiscountPos");
		offersBonusPos = evalBool(offersBonusPos, "isOffersBonusPos");
		offersDiscountBill = evalBool(offersDiscountBill, "isOffersDiscountBill");
		closeAfterDrawer = evalBool(closeAfterDrawer, "isCloseAfterDrawer");
		showOpenDrawer = evalBool(showOpenDrawer, "isShowOpenDrawer");
		showButtonPaid = evalBool(showButtonPaid, "isShowButtonPaid");
		showCustomerTablesMap = evalBool(showCustomerTablesMap, "isShowCustomerTablesMap");
		allowNegativeStocks = evalBool(allowNegativeStocks, "isAllowNegativeStocks");
		banningSaleZeroPrice = evalBool(banningSaleZeroPrice, "isBanningSaleZeroPrice");
		isBigScreenSearch = evalBool(isBigScreenSearch, "isBigScreenSearch");
		offersTotalMaterials = evalBool(offersTotalMaterials, "isOffersTotalMaterials");
		showAddressCust = evalBool(showAddressCust, "isShowAddressCust");
		showCalculatorAfterPrinting = evalBool(showCalculatorAfterPrinting, "isShowCalculatorAfterPrinting");
		showCalculatorBank = evalBool(showCalculatorBank, "isShowCalculatorBank");
		showCalculatorAfterMaterial = evalBool(showCalculatorAfterMaterial, "isShowCalculatorAfterMaterial");
		showPaymentPrint = evalBool(showPaymentPrint, "isShowPaymentPrint");
		showTypeBillPrint = evalBool(showTypeBillPrint, "isShowTypeBillPrint");
		isPrintCustBranch = evalBool(isPrintCustBranch, "isPrintCustBranch");
		printLatinDefault = evalBool(printLatinDefault, "isPrintLatinDefault");
		isPrintBillServer = evalBool(isPrintBillServer, "isPrintBillServer");
		isTableMode = evalBool(isTableMode, "isPrintOrdersServer");
		screenServiceMat = evalBool(screenServiceMat, "isScreenServiceMat");
		showClosePos = evalBool(showClosePos, "isShowClosePos");
		showPosScreen = evalBool(showPosScreen, "isShowPosScreen");
		showBalancesQuick = evalBool(showBalancesQuick, "isShowBalancesQuick");
		showManualInventory = evalBool(showManualInventory, "isShowManualInventory");
		printLatinOrderDef = evalBool(printLatinOrderDef, "isPrintLatinOrderDef");
		// These screen indexes are read with plain getIntOption and written with
		// setIntOptionForUser.
		indexCustScreen = getIntOption(indexCustScreen, "indexCustScreen");
		indexPriceScreen = getIntOption(indexPriceScreen, "indexPriceScreen");

		// countPrint may hold an unchecked stored value until the floor below is applied.
		countPrint = getIntOption(countPrint, "countPrint");
		// A stored zero or negative count loads as 1; for example, a stored 0 becomes 1. Because
		// saveUserSettings saves the field, the next save writes 1 back.
		if(countPrint<=0)
			countPrint = 1;
		countPrintOrder = getIntOption(countPrintOrder, "countPrintOrder");
		// These doubles are keyed by the current user GUID passed explicitly. getDoubleOption
		// takes the key first, then the GUID, then the fallback, which is the reverse of the int
		// getters' argument order.
		scalePercentSmall = getDoubleOption("printResolutionA4", getCurrentUserGuid(), scalePercentSmall);
		scalePercentMedium = getDoubleOption("printResolutionSticker", getCurrentUserGuid(), scalePercentMedium);

		// maxRows gets no range check here, unlike the two print counts.
		maxRows = getIntOption(maxRows, "printMaximumPages");
		maxRatio = getDoubleOption("resolutionFontPrint", getCurrentUserGuid(), maxRatio);
		// This is the same floor as for countPrint: a stored -2 loads as 1. The reads in between
		// do not touch countPrintOrder, so applying the floor here rather than right after its
		// read gives the same result.
		if(countPrintOrder<=0)
			countPrintOrder=1;

		// These warning flags are all written together in saveUserSettings with setBoolOption
		// under the same keys.
		isMatMinimumWarning= evalBool(isMatMinimumWarning, "isMatMinimumWarning");
		isMatMaximumWarning= evalBool(isMatMaximumWarning, "isMatMaximumWarning");
		isMatOrderWarning= evalBool(isMatOrderWarning, "isMatOrderWarning");
		isAccNatureWarning = evalBool(isAccNatureWarning, "isAccNatureWarning");
		isAccBalancesWarning = evalBool(isAccBalancesWarning, "isAccBalancesWarning");

		// The menu and grid counts are taken as stored, with no range check, so a saved 0 or a
		// negative value loads unchanged.
		groupCountMenu = getIntOption(groupCountMenu, "groupCountMenu");
		materialCountMenu = getIntOption(materialCountMenu, "materialCountMenu");
		screenCountOrder = getIntOption(screenCountOrder, "screenCountOrder");
		showGroupsOneScreenMenu = evalBool(showGroupsOneScreenMenu, "isShowGroupsOneScreenMenu");
		groupCount = getIntOption(groupCount, "groupCount");
		materialCount = getIntOption(materialCount, "materialCount");
		showGroupsOneScreen = evalBool(showGroupsOneScreen, "isShowGroupsOneScreen");

		maximumRoleSystem2 = getIntOption(maximumRoleSystem2, "maximumRoleSystem2");
		typeRoleSystem = getIntOption(typeRoleSystem, "typeRoleSystem");
		tableCount2 = getIntOption(tableCount2, "tableCount");
		priceCount2 = getIntOption(priceCount2, "priceCount");
		groupHeight2 = getIntOption(groupHeight2, "groupHeight");
		detailsWidth2 = getIntOption(detailsWidth2, "detailsWidth");
		// tabletWidth and phoneWidth are stored under portSQL and portHosts, and saveUserSettings
		// uses those same two keys.
		tabletWidth = getIntOption(tabletWidth, "portSQL");
		phoneWidth = getIntOption(phoneWidth, "portHosts");
		updateTime2 = getIntOption(updateTime2, "updateTime");

		// These text settings round-trip through getStr and setStr. An empty-string initial value
		// is only the fallback.
		clinicEmail = getStr("clinicEmail", clinicEmail);
		clinicMobile = getStr("clinicMobile", clinicMobile);
		clinicPhone = getStr("clinicPhone", clinicPhone);
		specialization = getStr("specialization", specialization);
		clinicAddress = getStr("clinicAddress", clinicAddress);
		doctorName = getStr("doctorName", doctorName);

		indexScreenFont = getIntOption(indexScreenFont, "indexScreenFont");
		numberMaxBox = getIntOption(numberMaxBox, "numberMaxBox");
		// numberAddQty is a double keyed by the current user GUID, matching the setDoubleOption
		// call in saveUserSettings.
		numberAddQty2 = getDoubleOption("numberAddQty", getCurrentUserGuid(), numberAddQty2);
		isHideZero = evalBool(isHideZero, "isThermalLineDraw");
		isAutoTextSizePrint = evalBool(isAutoTextSizePrint, "isAutoTextSizePrint");
		// barcodeExample and barcodeBegin2 are strings, while the code, quantity, price and
		// property positions are ints. The barcodeProprty key spelling must match the
		// setIntOptionForUser calls exactly.
		barcodeExample  = getStr("barcodeExample", barcodeExample);
		barcodeBegin2  = getStr("barcodeBegin", barcodeBegin2);
		barcodeCode2 = getIntOption(barcodeCode2, "barcodeCode");
		barcodeQty2 = getIntOption(barcodeQty2, "barcodeQty");
		barcodePrice2 = getIntOption(barcodePrice2, "barcodePrice");
		barcodeProprty = getIntOption(barcodeProprty, "barcodeProprty");
		barcodeProprtyColor = getIntOption(barcodeProprtyColor, "barcodeProprtyColor");

		alertPurchaseId = getIntOption(alertPurchaseId, "alertPurchaseID");

		indexViewRest = getIntOption(indexViewRest, "indexViewRest");
		indexViewBill = getIntOption(indexViewBill, "indexViewBill");
		indexBackup = getIntOption(indexBackup, "indexBackup");

		// GUID-valued options read with getUserOption. Each has a setUserOption counterpart with
		// the identical key in saveUserSettings.
		accountBoxId = getUserOption("accountBox", accountBoxId);
		accountBankId = getUserOption("accountBank", accountBankId);
		accountExpensesId = getUserOption("accountExpenses", accountExpensesId);
		accountRevenueId = getUserOption("accountRevenue", accountRevenueId);
		partDefault = getUserOption("partDef", partDefault);
		parentCustomerSupplierDef = getUserOption("parentCustomerSupplierDef", parentCustomerSupplierDef);
		parentCustomerDef = getUserOption("parentCustomerDef", parentCustomerDef);
		parentSupplierDef = getUserOption("parentSupplierDef", parentSupplierDef);
		parentEmployeeDef = getUserOption("parentEmployeeDef", parentEmployeeDef);
		posPatternsDefault = getUserOption("posPatternsDef", posPatternsDefault);
		printersDef = getUserOption("printersDef", printersDef);
		// The fallback is printersDef, just read on the line above, not the field's own value. A
		// user who never saved a Latin bill printer therefore gets the default printer, so this
		// read must stay after printersDef is loaded.
		printerLatinBillsDef = getUserOption("printerLatinBillsDef", printersDef);
		printerReportsDef = getUserOption("printerReportsDef", printerReportsDef);
		printerOrdersGuid = getUserOption("printerOrdersDef", printerOrdersGuid);
		showroomsDefault = getUserOption("showroomsDef", showroomsDefault);
		groupsPosDefault = getUserOption("groupsPosDef", groupsPosDefault);
		patternsStoreIn = getUserOption("patternsStoreIn", patternsStoreIn);
		patternsStoreOut = getUserOption("patternsStoreOut", patternsStoreOut);
		patternsReadyProductIn = getUserOption("patternsReadyProductIn", patternsReadyProductIn);
		patternsRawProductsOut = getUserOption("patternsRawProductsOut", patternsRawProductsOut);
		// showMaxSearch and qtyDef are ints taken as stored, with no range check.
		showMaxSearch = getIntOption(showMaxSearch, "showMaxSearch");
		qtyDefault = getIntOption(qtyDefault, "qtyDef");
		isShowImagePOS = evalBool(isShowImagePOS, "isShowImagePOS");
		isShowImageCard = evalBool(isShowImageCard, "isShowImageCard");
		isFileMangerOut9 = evalBool(isFileMangerOut9, "isFileMangerOut9");
		showAdditionalBill = evalBool(showAdditionalBill, "isShowAdditionalBill");
		showAdditionalBond = evalBool(showAdditionalBond, "isShowAdditionalBond");
		isVibrate = evalBool(isVibrate, "isReduceServerConnection");
		isDefReportToday = evalBool(isDefReportToday, "isDefReportToday");
		notShowGroups = evalBool(notShowGroups, "isNotShowGroups");
		usePosRequestsOnly = evalBool(usePosRequestsOnly, "isUsePosRequestsOnly");

		// defaultUserGuid is stored under the currencyScreen key on both read and write.
		defaultUserGuid = getUserOption("currencyScreen", defaultUserGuid);
		isUseDataServer = evalBool(isUseDataServer, "isUseDataServer");
		isSecureStore = evalBool(isSecureStore, "isShowBalanceMainAccount");
		isRefundAllowed = evalBool(isRefundAllowed, "isShowPrivateBillOnlyDelivery");
		printOrdersDepartments = evalBool(printOrdersDepartments, "isPrintOrdersDepartments");

		isMatWarehouseHideAcc = evalBool(isMatWarehouseHideAcc, "isMatWarehouseHideAcc");
		isMatWarehouseHidePos = evalBool(isMatWarehouseHidePos, "isMatWarehouseHidePos");
		isSpeedQtyMaterialsSearch = evalBool(isSpeedQtyMaterialsSearch, "isSpeedQtyMaterialsSearch");
		// Unlike its neighbours, which use evalBool, this flag is read under the fixed GUID.
		// saveUserSettings writes isMatWarehouseAuto the same way.
		sqliteWritable = getBoolOptionForUser("isMatWarehouseAuto", sqliteWritable, "00000000-0000-0000-0000-000000000000");
		printerBarcodeGUID = getUserOption("printerBarcodeGUID", printerBarcodeGUID);
		isShowIcon = evalBool(isShowIcon, "isShowIcon");
		isIconDelete = evalBool(isIconDelete, "isIconDelete");
		customerMes = getStr("customerMes", customerMes);
		isFavMain = evalBool(isFavMain, "isFavMain");

		// This is an int read with getIntOption under defSearchMaterialPOS. The save writes the
		// same key with setIntOptionForUser.
		defSearchMaterialPos = getIntOption(defSearchMaterialPos, "defSearchMaterialPOS");

		// The settings saveUserSettings writes under the fixed GUID, read back under the same keys.
		isCashDrawerOpen = getBoolOptionForUser("isLockFiscalYear", isCashDrawerOpen, "00000000-0000-0000-0000-000000000000");
		changePriceTotalAcc2 = getBoolOptionForUser("isChangePriceTotalAcc", changePriceTotalAcc2, "00000000-0000-0000-0000-000000000000");
		changePriceTotalPos2 = getBoolOptionForUser("isChangePriceTotalPos", changePriceTotalPos2, "00000000-0000-0000-0000-000000000000");
		editTotalReadOnly2 = getBoolOptionForUser("isEditTotalReadOnly", editTotalReadOnly2, "00000000-0000-0000-0000-000000000000");
		isBusinessModeOn = getBoolOptionForUser("isUseMarginsPrintAndroid", isBusinessModeOn, "00000000-0000-0000-0000-000000000000");
		isShowBillNumber = getBoolOptionForUser("isShowBillNumber", isShowBillNumber, "00000000-0000-0000-0000-000000000000");
		numberRegisterMerge = getBoolOptionForUser("isNumberRegesterMerge", numberRegisterMerge, "00000000-0000-0000-0000-000000000000");
		offersMoreMaterials = getBoolOptionForUser("isOffersMoreMats", offersMoreMaterials, "00000000-0000-0000-0000-000000000000");
		offersShowUnity2 = getBoolOptionForUser("isOffersShowUnity", offersShowUnity2, "00000000-0000-0000-0000-000000000000");
		// Int values under the fixed GUID are read with getIntOptionForUser(fallback, key, GUID).
		// The matching writes call setIntOption(value, key, GUID).
		startMonthBackup = getIntOptionForUser(startMonthBackup, "startMonthBackup", "00000000-0000-0000-0000-000000000000");
		countAdditionalCode = getIntOptionForUser(countAdditionalCode, "countAdditionalCode", "00000000-0000-0000-0000-000000000000");
		pageSizeBig = getIntOptionForUser(pageSizeBig, "countCodeMaterials", "00000000-0000-0000-0000-000000000000");
		indexPrintQr = getIntOptionForUser(indexPrintQr, "indexPrintQrType", "00000000-0000-0000-0000-000000000000");
		phoneLengthDefault = getIntOptionForUser(phoneLengthDefault, "phoneLengthDef", "00000000-0000-0000-0000-000000000000");
		quickPriceTotal2 = getBoolOptionForUser("isQuickPriceTotal", quickPriceTotal2, "00000000-0000-0000-0000-000000000000");
		isUseBranchNamePrint = getBoolOptionForUser("isUseBranchNamePrint", isUseBranchNamePrint, "00000000-0000-0000-0000-000000000000");
		indexLangPrint = getIntOptionForUser(indexLangPrint, "indexLangPrint", "00000000-0000-0000-0000-000000000000");
		indexLangPrinter = getIntOptionForUser(indexLangPrinter, "indexLangPrinter", "00000000-0000-0000-0000-000000000000");
		autoBackupEnabled = getBoolOptionForUser("isAutoBackup", autoBackupEnabled, "00000000-0000-0000-0000-000000000000");
		zipBackup = getBoolOptionForUser("isZipBackup", zipBackup, "00000000-0000-0000-0000-000000000000");
		isMemoryBackup = getBoolOptionForUser("isMemoryBackup", isMemoryBackup, "00000000-0000-0000-0000-000000000000");
		isExchangeMaterialsPOS = getBoolOptionForUser("isExchangeMaterialsPOS", isExchangeMaterialsPOS, "00000000-0000-0000-0000-000000000000");
		isIncludeQtyBalancePOS = getBoolOptionForUser("isIncludeQtyBalancePOS", isIncludeQtyBalancePOS, "00000000-0000-0000-0000-000000000000");
		accumulationMaterialInPrinter2 = getBoolOptionForUser("isAccumulationMaterialInPrinter", accumulationMaterialInPrinter2, "00000000-0000-0000-0000-000000000000");
		usePriceLastCardReport = getBoolOptionForUser("isUsePriceLastCardReport", usePriceLastCardReport, "00000000-0000-0000-0000-000000000000");
		usePriceLastCardCost = getBoolOptionForUser("isUsePriceLastCardCost", usePriceLastCardCost, "00000000-0000-0000-0000-000000000000");
		tableTransferPrint = getBoolOptionForUser("isTableTransferPrint", tableTransferPrint, "00000000-0000-0000-0000-000000000000");
		isShowAlertAccPos = getBoolOptionForUser("isShowAlertAccPos", isShowAlertAccPos, "00000000-0000-0000-0000-000000000000");
		useBranchNumber = getBoolOptionForUser("isUseBranchNumber", useBranchNumber, "00000000-0000-0000-0000-000000000000");
		isPartSizeProperties = getBoolOptionForUser("isPartSizeProperties", isPartSizeProperties, "00000000-0000-0000-0000-000000000000");
		isNumberedOrders = getBoolOptionForUser("isPartColorProperties", isNumberedOrders, "00000000-0000-0000-0000-000000000000");
		showReturnsPayments = getBoolOptionForUser("isShowReturnsPayments", showReturnsPayments, "00000000-0000-0000-0000-000000000000");
		sourcePosStatement = getBoolOptionForUser("isSourcePosStatement", sourcePosStatement, "00000000-0000-0000-0000-000000000000");
		openEntryPreviousBalance = getBoolOptionForUser("isOpenEntryPreviousBalance", openEntryPreviousBalance, "00000000-0000-0000-0000-000000000000");
		showPostedBillRole = getBoolOptionForUser("isShowPostedBillRole", showPostedBillRole, "00000000-0000-0000-0000-000000000000");
		isDriveBackup = getBoolOptionForUser("isDriveBackup", isDriveBackup, "00000000-0000-0000-0000-000000000000");
		isOneBackup = getBoolOptionForUser("isOneBackup", isOneBackup, "00000000-0000-0000-0000-000000000000");
		isOfflineBackup = getBoolOptionForUser("isOfflineBackup", isOfflineBackup, "00000000-0000-0000-0000-000000000000");
		isMatWarehouseHide = getBoolOptionForUser("isMatWarehouseHide", isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
		// The decimal counts are loaded into BillingUtils' static fields rather than fields of
		// this class, and saveUserSettings writes them back from those same BillingUtils fields.
		BillingUtils.priceDecimals = getIntOptionForUser(BillingUtils.priceDecimals, "decimalNumberPrice", "00000000-0000-0000-0000-000000000000");
		BillingUtils.qtyDecimals = getIntOptionForUser(BillingUtils.qtyDecimals, "decimalNumberQty", "00000000-0000-0000-0000-000000000000");
		maxColumns = getIntOptionForUser(maxColumns, "showUnityCount", "00000000-0000-0000-0000-000000000000");
		// Besides these four, companyInfoGUID, accEndPeriodInventory and accLastTimeGoods further
		// down are also read with getGlobalOption and written with setGlobalOption.
		openTableMaterials1Guid = getGlobalOption("openTableMaterials1", openTableMaterials1Guid);
		openTableMaterials2Guid = getGlobalOption("openTableMaterials2", openTableMaterials2Guid);
		assemblePosDefault = getGlobalOption("assemblePosDef", assemblePosDefault);
		disassemblyPosDefault = getGlobalOption("disassemblyPosDef", disassemblyPosDefault);
		indexPrintFont = getIntOptionForUser(indexPrintFont, "indexPrintFont", "00000000-0000-0000-0000-000000000000");
		timerScreenSaver = getIntOptionForUser(timerScreenSaver, "timerScreenSaver", "00000000-0000-0000-0000-000000000000");
		// limitAmountAlert2 is a double under the fixed GUID, written by setDoubleOption with the
		// same key and GUID.
		limitAmountAlert2 = getDoubleOption("limitAmountAlert2", "00000000-0000-0000-0000-000000000000", limitAmountAlert2);
		isNetworkAvailable = getBoolOptionForUser("isUseSpecialDesignDeliveryBill", isNetworkAvailable, "00000000-0000-0000-0000-000000000000");
		isDebugLog = getBoolOptionForUser("isPrintBillByGroupsPos", isDebugLog, "00000000-0000-0000-0000-000000000000");
		savePrint = getBoolOptionForUser("isSavePrint", savePrint, "00000000-0000-0000-0000-000000000000");
		displayPhone = getGlobalOption("freezeDate", displayPhone);
		typeFreeze = getIntOptionForUser(typeFreeze, "typeFreeze", "00000000-0000-0000-0000-000000000000");
		policyFreeze = getIntOptionForUser(policyFreeze, "policyFreeze", "00000000-0000-0000-0000-000000000000");
		isShowLatinName = getBoolOptionForUser("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");
		isShowLatinScreen = getBoolOptionForUser("isShowLatinScreen", isShowLatinScreen, "00000000-0000-0000-0000-000000000000");
		isShowCodeCard = getBoolOptionForUser("isShowCodeCard", isShowCodeCard, "00000000-0000-0000-0000-000000000000");
		isShowCodeCust = getBoolOptionForUser("isShowCodeCust", isShowCodeCust, "00000000-0000-0000-0000-000000000000");
		taxPrintQr = getBoolOptionForUser("isTaxPrintQr", taxPrintQr, "00000000-0000-0000-0000-000000000000");
		isPrintImageA4 = getBoolOptionForUser("isPrintImageA4", isPrintImageA4, "00000000-0000-0000-0000-000000000000");
		accountSaveBill = getBoolOptionForUser("isAccountSaveBill", accountSaveBill, "00000000-0000-0000-0000-000000000000");
		isSaveImageMSSQL = getBoolOptionForUser("isSaveImageMSSQL", isSaveImageMSSQL, "00000000-0000-0000-0000-000000000000");
		isLocked = getBoolOptionForUser("isAutoSizeImage", isLocked, "00000000-0000-0000-0000-000000000000");
		isConsolidateNumberPOS = getBoolOptionForUser("isConsolidateNumberPOS", isConsolidateNumberPOS, "00000000-0000-0000-0000-000000000000");
		isConsolidateNumDayPOS = getBoolOptionForUser("isConsolidateNumDayPOS", isConsolidateNumDayPOS, "00000000-0000-0000-0000-000000000000");
		isConsolidateTypePOS = getBoolOptionForUser("isConsolidateTypePOS", isConsolidateTypePOS, "00000000-0000-0000-0000-000000000000");
		isConsolidateTypeAcc = getBoolOptionForUser("isConsolidateTypeAcc", isConsolidateTypeAcc, "00000000-0000-0000-0000-000000000000");
		isMatWarehouseWarning = getBoolOptionForUser("isMatWarehouseWarning", isMatWarehouseWarning, "00000000-0000-0000-0000-000000000000");
		isShowPayBank = getBoolOptionForUser("isShowPayBank", isShowPayBank, "00000000-0000-0000-0000-000000000000");
		isShowPayCreditCard = getBoolOptionForUser("isShowPayCreditCard", isShowPayCreditCard, "00000000-0000-0000-0000-000000000000");
		isShowPayGiftCard = getBoolOptionForUser("isShowPayGiftCard", isShowPayGiftCard, "00000000-0000-0000-0000-000000000000");
		isShowPayPaypal = getBoolOptionForUser("isShowPayPaypal", isShowPayPaypal, "00000000-0000-0000-0000-000000000000");
		isImposeTaxCardMaterial = getBoolOptionForUser("isImposeTaxCardMaterial", isImposeTaxCardMaterial, "00000000-0000-0000-0000-000000000000");
		worthlessWarning = getBoolOptionForUser("isMatWorthlessWarning", worthlessWarning, "00000000-0000-0000-0000-000000000000");
		typeMatTaxSa25 = getIntOptionForUser(typeMatTaxSa25, "typeMatTaxSa25", "00000000-0000-0000-0000-000000000000");
		isPartPos = getBoolOptionForUser("isPartPos", isPartPos, "00000000-0000-0000-0000-000000000000");
		partPosType = getIntOptionForUser(partPosType, "partPosType", "00000000-0000-0000-0000-000000000000");
		isPartCurrency = getBoolOptionForUser("isPartCurrency", isPartCurrency, "00000000-0000-0000-0000-000000000000");
		isPartCostCenter = getBoolOptionForUser("isPartCostCenter", isPartCostCenter, "00000000-0000-0000-0000-000000000000");
		isPartHR = getBoolOptionForUser("isPartHR", isPartHR, "00000000-0000-0000-0000-000000000000");
		isPartEMR = getBoolOptionForUser("isPartEMR", isPartEMR, "00000000-0000-0000-0000-000000000000");
		isPartAppointments = getBoolOptionForUser("isPartAppointments", isPartAppointments, "00000000-0000-0000-0000-000000000000");
		giftTaxPrint = getBoolOptionForUser("isGiftTaxtPrint", giftTaxPrint, "00000000-0000-0000-0000-000000000000");
		isUserStatus = getBoolOptionForUser("isUserStatus", isUserStatus, "00000000-0000-0000-0000-000000000000");
		isUsePartialTranslations = getBoolOptionForUser("isUsePartialTranslations", isUsePartialTranslations, "00000000-0000-0000-0000-000000000000");
		showTotalNet = getBoolOptionForUser("isShowTotalNet", showTotalNet, "00000000-0000-0000-0000-000000000000");
		restartNumberDay = getBoolOptionForUser("isRestartNumberDay", restartNumberDay, "00000000-0000-0000-0000-000000000000");
		// minRatio uses the key roundPrint, and priceScale and roundPriceMaterialOtherCurrencyPos
		// further down follow the same double-under-fixed-GUID pattern.
		minRatio = getDoubleOption("roundPrint", "00000000-0000-0000-0000-000000000000", minRatio);
		indexManufactureCast = getIntOptionForUser(indexManufactureCast, "indexManufactureCast", "00000000-0000-0000-0000-000000000000");
		manufacturedMaterial = getBoolOptionForUser("isManufacturedMaterial", manufacturedMaterial, "00000000-0000-0000-0000-000000000000");
		useUnityOneSales = getBoolOptionForUser("isUseUnityOneSales", useUnityOneSales, "00000000-0000-0000-0000-000000000000");
		companyInfoGuid = getGlobalOption("companyInfoGUID", companyInfoGuid);
		accEndPeriodInventoryGuid = getGlobalOption("accEndPeriodInventory", accEndPeriodInventoryGuid);
		accLastTimeGoodsGuid = getGlobalOption("accLastTimeGoods", accLastTimeGoodsGuid);
		isAllowNamesRepeat = getBoolOptionForUser("isAllowNamesRepeat", isAllowNamesRepeat, "00000000-0000-0000-0000-000000000000");
		isAllowPhoneRepeat = getBoolOptionForUser("isAllowPhoneRepeat", isAllowPhoneRepeat, "00000000-0000-0000-0000-000000000000");
		allowCustNameRepeat = getBoolOptionForUser("isAllowCustNameRepeat", allowCustNameRepeat, "00000000-0000-0000-0000-000000000000");
		permanenceHR = getBoolOptionForUser("isPermanenceHR", permanenceHR, "00000000-0000-0000-0000-000000000000");
		isUploadLogoImagesDB = getBoolOptionForUser("isUploadLogoImagesDB", isUploadLogoImagesDB, "00000000-0000-0000-0000-000000000000");
		usePrinterEpsonOld = getBoolOptionForUser("isUsePrinterEpsonOld", usePrinterEpsonOld, "00000000-0000-0000-0000-000000000000");
		usePrinterSunmiOld = getBoolOptionForUser("isUsePrinterSunmiOld", usePrinterSunmiOld, "00000000-0000-0000-0000-000000000000");
		showNameReportSend = getBoolOptionForUser("isShowNameReportSend", showNameReportSend, "00000000-0000-0000-0000-000000000000");
		isConsolidateNumberAcc = getBoolOptionForUser("isConsolidateNumberAcc", isConsolidateNumberAcc, "00000000-0000-0000-0000-000000000000");
		isDeleteFinalDB = getBoolOptionForUser("isDeleteFinalDB", isDeleteFinalDB, "00000000-0000-0000-0000-000000000000");
		isAccountEnabled = getBoolOptionForUser("isModifiedBillDB", isAccountEnabled, "00000000-0000-0000-0000-000000000000");
		priceScale = getDoubleOption("roundPriceMaterialPos", "00000000-0000-0000-0000-000000000000", priceScale);
		roundPriceMaterialOtherCurrencyPos = getDoubleOption("roundPriceMaterialOtherCurrencyPos", "00000000-0000-0000-0000-000000000000", roundPriceMaterialOtherCurrencyPos);
		actHideTransfer = getBoolOptionForUser("isActHideTransfer", actHideTransfer, "00000000-0000-0000-0000-000000000000");
		mergeTime = getGlobalOption("mergeTime", mergeTime);
		// maxDaily is loaded as stored. The floor of 25 is applied only when saving, so a lower
		// value kept by other code loads unchanged.
		maxDaily = getIntOptionForUser(maxDaily, "maxDaily", "00000000-0000-0000-0000-000000000000");
	}

	/**
	 * The dialog is non-cancelable, so the back key or a tap outside cannot dismiss it and the
	 * user must choose one of the two buttons. Both listeners are built with the activity, and the
	 * OK listener also receives the silent flag unchanged.
	 */
	public static void showDisplayNameChangeDialog(final SettingsActivity activity, final boolean silent) {
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);
		alert.setMessage(activity.getLang(R.string.mes_you_change_display_name));
		alert.setCancelable(false);
		alert.setPositiveButton(activity.getLang(R.string.acc_ok),new LatinNameToggleListener(activity, silent));
		alert.setNegativeButton(activity.getLang(R.string.cancel), new RefreshClickListener (activity));
		alert.create().show();
	}

	/**
	 * Writes the static fields back under the keys reloadUserSettings reads, roughly in the same
	 * groups, then calls saveSettingsNow and shows the saved message. Per-user values use
	 * setBoolOption, setIntOptionForUser, setStr and setUserOption. Doubles pass the current user
	 * GUID, and shared values pass the fixed GUID. Some keys written here, such as lastFastBalance
	 * and lastActDay, are not read back by reloadUserSettings.
	 */
	public static void saveUserSettings() {
		setIntOptionForUser("styleIndex", styleIndex);
		// runMode is stored under indexLangUser. On reload a missing entry resets runMode to
		// defaultLangIndex, so the runMode in use survives only after this write.
		setIntOptionForUser("indexLangUser", runMode);
		setBoolOption("isUseLatinName", isAccepting);
		// After one save, the stored value wins over the runMode == 1 default that
		// reloadUserSettings would otherwise apply.
		setBoolOption("isUseRightLang", isUseRightLang);
		setBoolOption("isAlignRightAuto", isAlignRightAuto);
		setBoolOption("isReportCenter", isReportCenter);
		setBoolOption("isFormatNumSystem", isFormatNumSystem);
		setBoolOption("isThousandsCommas", isThousandsCommas);
		setBoolOption("isUseWhatsappBusiness", isUseWhatsappBusiness);
		setBoolOption("isShowCode", isShowCode);
		setBoolOption("isNewAfterAdd", isNewAfterAdd);
		setBoolOption("isNewAfterModified", isNewAfterModified);
		setBoolOption("isNewAfterPrint", isKitchenPrint);
		setBoolOption("isShowProcesses", isShowProcesses);
		setBoolOption("isUsePriceDistribution", isSplitBill);
		setBoolOption("isShowButtonSavePos", showSavePosButton);

		setBoolOption("isKeepScreen", isKeepScreen);
		setBoolOption("isSyncStartup2", isSyncStartup2);
		setBoolOption("isSyncFast", isSyncFast);
		setBoolOption("isSaveLocation", saveLocation);

		setBoolOption("isCloseAfterDeliver", deliverClose);
		setBoolOption("isPrintBoldFont", isPrintBoldFont);
		setBoolOption("isUseLatinPrintAll", isUseLatinPrintAll);
		setBoolOption("isSortSearchName", isSortSearchName);
		setBoolOption("isQuestionCloseSearchWindow", isDemoMode);

		// defSearchMaterialPOS is written as a per-user int and read back with getIntOption.
		setIntOptionForUser("defSearchMaterialPOS", defSearchMaterialPos);

		setBoolOption("isShowPrice", showPrice);
		setBoolOption("isShowQty", isDepositOnline);
		setBoolOption("isShowHost", showHost);
		setBoolOption("isPrintPreview", printPreview);
		setBoolOption("isPrintBill", printBill);
		setBoolOption("isSaveDatePrinting", saveDatePrinting);
		setBoolOption("isAccumulationMaterial", accumulationMaterial);
		setBoolOption("isTestPrintersStartup", testPrintersStartup);
		setBoolOption("isActiveCallLog", activeCallLog);
		setBoolOption("isSaveCallLog", saveCallLog);
		setBoolOption("isShowCallLog", showCallLog);
		setBoolOption("isPrintBalanceCust", printBalanceCust);
		setBoolOption("isPrintBalanceAcc", printBalanceAcc);
		setBoolOption("isPrintBalanceOffline", printBalanceOffline);
		setBoolOption("isPrintRemoteSystem", printRemoteSystem);
		setBoolOption("isAllowModifyAfterPrinting", allowModifyAfterPrinting);
		setBoolOption("isAllowModifyAfterSave", allowModifyAfterSave);
		setBoolOption("isShowUnitySearch", isShowUnitySearch);

		setBoolOption("isSaveOrdersAdministrator", saveOrdersAdmin);
		setBoolOption("isSaveOrdersPassword", saveOrdersPassword);
		setBoolOption("isChangeTables", changeTables);
		setBoolOption("isUseBarcodeCard", useBarcodeCard);
		setBoolOption("isFieldCustomerPos", fieldCustomerPos);
		setBoolOption("isShowMergeTable", showMergeTable);
		setBoolOption("isShowGiftPos", showGiftPos);
		setBoolOption("isShowArrowsMoveRecords", isShowArrowsMoveRecords);
		setBoolOption("isAllowModifyAfterClosed", allowModifyAfterClosed);
		setBoolOption("isOffersMaterials", offersMaterials);
		setBoolOption("isOffersDiscountPos", offersDiscountPos);
		setBoolOption("isOffersBonusPos", offersBonusPos);
		setBoolOption("isOffersDiscountBill", offersDiscountBill);
		setBoolOption("isCloseAfterDrawer", closeAfterDrawer);
		setBoolOption("isShowOpenDrawer", showOpenDrawer);
		setBoolOption("isShowButtonPaid", showButtonPaid);
		setBoolOption("isShowCustomerTablesMap", showCustomerTablesMap);
		setBoolOption("isAllowNegativeStocks", allowNegativeStocks);
		setBoolOption("isBanningSaleZeroPrice", banningSaleZeroPrice);

		setBoolOption("isBigScreenSearch", isBigScreenSearch);
		setBoolOption("isQuestionCloseSearchWindow", isDemoMode);

		setBoolOption("isOffersTotalMaterials", offersTotalMaterials);
		setBoolOption("isShowAddressCust", showAddressCust);
		setBoolOption("isShowCalculatorAfterPrinting", showCalculatorAfterPrinting);
		setBoolOption("isShowCalculatorBank", showCalculatorBank);
		setBoolOption("isShowCalculatorAfterMaterial", showCalculatorAfterMaterial);
		setBoolOption("isShowPaymentPrint", showPaymentPrint);
		setBoolOption("isShowTypeBillPrint", showTypeBillPrint);
		setBoolOption("isPrintCustBranch", isPrintCustBranch);
		setBoolOption("isPrintLatinDefault", printLatinDefault);

		setBoolOption("isPrintBillServer", isPrintBillServer);
		setBoolOption("isPrintOrdersServer", isTableMode);

		setBoolOption("isMatMinimumWarning", isMatMinimumWarning);
		setBoolOption("isMatMaximumWarning", isMatMaximumWarning);
		setBoolOption("isMatOrderWarning", isMatOrderWarning);
		setBoolOption("isAccNatureWarning", isAccNatureWarning);
		setBoolOption("isAccBalancesWarning", isAccBalancesWarning);
		setBoolOption("isScreenServiceMat", screenServiceMat);

		setBoolOption("isShowClosePos", showClosePos);
		setBoolOption("isShowPosScreen", showPosScreen);
		setBoolOption("isShowGroupsOneScreen", showGroupsOneScreen);
		setBoolOption("isShowGroupsOneScreenMenu", showGroupsOneScreenMenu);
		setBoolOption("isShowBalancesQuick", showBalancesQuick);
		setBoolOption("isShowManualInventory", showManualInventory);

		setBoolOption("isPrintLatinOrderDef", printLatinOrderDef);

		setIntOptionForUser("indexCustScreen", indexCustScreen);
		setIntOptionForUser("indexPriceScreen", indexPriceScreen);

		// The counts are saved as the fields hold them. A 0 entered on screen is stored as 0 and
		// becomes 1 only at the next reload.
		setIntOptionForUser("countPrint", countPrint);
		setIntOptionForUser("countPrintOrder", countPrintOrder);
		// setDoubleOption takes the key, then the GUID, then the value; the current user GUID here
		// pairs with the reads in reloadUserSettings.
		setDoubleOption("printResolutionA4", getCurrentUserGuid(), scalePercentSmall);
		setDoubleOption("printResolutionSticker", getCurrentUserGuid(), scalePercentMedium);
		setIntOptionForUser("printMaximumPages", maxRows);
		setDoubleOption("resolutionFontPrint", getCurrentUserGuid(), maxRatio);

		setIntOptionForUser("groupCount", groupCount);
		setIntOptionForUser("materialCount", materialCount);
		setIntOptionForUser("groupCountMenu", groupCountMenu);
		setIntOptionForUser("materialCountMenu", materialCountMenu);
		setIntOptionForUser("screenCountOrder", screenCountOrder);
		setIntOptionForUser("maximumRoleSystem2", maximumRoleSystem2);

		setIntOptionForUser("typeRoleSystem", typeRoleSystem);
		setIntOptionForUser("tableCount", tableCount2);
		setIntOptionForUser("priceCount", priceCount2);
		setIntOptionForUser("groupHeight", groupHeight2);
		setIntOptionForUser("detailsWidth", detailsWidth2);
		// tabletWidth and phoneWidth go under portSQL and portHosts, the same keys
		// reloadUserSettings reads.
		setIntOptionForUser("portSQL", tabletWidth);
		setIntOptionForUser("portHosts", phoneWidth);
		setIntOptionForUser("updateTime", updateTime2);

		setStr("clinicEmail", clinicEmail);
		setStr("clinicMobile", clinicMobile);
		setStr("clinicPhone", clinicPhone);
		setStr("specialization", specialization);
		setStr("clinicAddress", clinicAddress);
		setStr("doctorName", doctorName);

		setIntOptionForUser("indexScreenFont", indexScreenFont);

		setIntOptionForUser("numberMaxBox", numberMaxBox);
		// numberAddQty is a per-user double, read back with the same GUID.
		setDoubleOption("numberAddQty", getCurrentUserGuid(), numberAddQty2);
		setBoolOption("isThermalLineDraw", isHideZero);
		setBoolOption("isAutoTextSizePrint", isAutoTextSizePrint);
		setStr("barcodeExample", barcodeExample);
		setStr("barcodeBegin", barcodeBegin2);
		setIntOptionForUser("barcodeCode", barcodeCode2);
		setIntOptionForUser("barcodeQty", barcodeQty2);
		setIntOptionForUser("barcodePrice", barcodePrice2);
		setIntOptionForUser("barcodeProprty", barcodeProprty);
		setIntOptionForUser("barcodeProprtyColor", barcodeProprtyColor);

		setIntOptionForUser("alertPurchaseID", alertPurchaseId);

		// Every GUID option here pairs with a getUserOption read of the same key in
		// reloadUserSettings.
		setUserOption("accountBox", accountBoxId);
		setUserOption("accountBank", accountBankId);
		setUserOption("accountExpenses", accountExpensesId);
		setUserOption("accountRevenue", accountRevenueId);
		setUserOption("partDef", partDefault);
		setUserOption("parentCustomerSupplierDef", parentCustomerSupplierDef);
		setUserOption("parentCustomerDef", parentCustomerDef);
		setUserOption("parentSupplierDef", parentSupplierDef);
		setUserOption("parentEmployeeDef", parentEmployeeDef);
		setUserOption("posPatternsDef", posPatternsDefault);
		setUserOption("printersDef", printersDef);
		setUserOption("printerLatinBillsDef", printerLatinBillsDef);
		setUserOption("printerReportsDef", printerReportsDef);
		setUserOption("printerOrdersDef", printerOrdersGuid);
		setUserOption("showroomsDef", showroomsDefault);
		setUserOption("groupsPosDef", groupsPosDefault);
		setUserOption("patternsStoreIn", patternsStoreIn);
		setUserOption("patternsStoreOut", patternsStoreOut);
		setUserOption("patternsReadyProductIn", patternsReadyProductIn);
		setUserOption("patternsRawProductsOut", patternsRawProductsOut);

		setIntOptionForUser("showMaxSearch", showMaxSearch);
		setIntOptionForUser("qtyDef", qtyDefault);
		setBoolOption("isShowImagePOS", isShowImagePOS);
		setBoolOption("isShowImageCard", isShowImageCard);
		setBoolOption("isFileMangerOut9", isFileMangerOut9);
		setBoolOption("isShowAdditionalBill", showAdditionalBill);
		setBoolOption("isShowAdditionalBond", showAdditionalBond);
		setBoolOption("isReduceServerConnection", isVibrate);
		setBoolOption("isDefReportToday", isDefReportToday);
		setBoolOption("isNotShowGroups", notShowGroups);

		setBoolOption("isUsePosRequestsOnly", usePosRequestsOnly);
		setBoolOption("isUseDataServer", isUseDataServer);
		setBoolOption("isShowBalanceMainAccount", isSecureStore);
		setBoolOption("isShowPrivateBillOnlyDelivery", isRefundAllowed);
		setStr("customerMes", customerMes);
		setBoolOption("isFavMain", isFavMain);

		// Entries written with the fixed GUID as the last argument are read back at the end of
		// reloadUserSettings under the same key and GUID.
		setBoolOptionForUser("isLockFiscalYear",isCashDrawerOpen,"00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isChangePriceTotalAcc", changePriceTotalAcc2,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isChangePriceTotalPos", changePriceTotalPos2,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isEditTotalReadOnly", editTotalReadOnly2,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUseMarginsPrintAndroid", isBusinessModeOn,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowBillNumber", isShowBillNumber,"00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isNumberRegesterMerge", numberRegisterMerge,"00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isOffersMoreMats", offersMoreMaterials,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isOffersShowUnity", offersShowUnity2,"00000000-0000-0000-0000-000000000000");

		// setIntOption takes the value first, then the key and GUID, the reverse of
		// setIntOptionForUser(key, value). Mixing up the two forms would store under the wrong key
		// or scope.
		setIntOption(startMonthBackup,"startMonthBackup","00000000-0000-0000-0000-000000000000");
		setIntOption(countAdditionalCode,"countAdditionalCode","00000000-0000-0000-0000-000000000000");
		setIntOption(pageSizeBig,"countCodeMaterials","00000000-0000-0000-0000-000000000000");

		setIntOption(indexPrintQr,"indexPrintQrType","00000000-0000-0000-0000-000000000000");
		setIntOption(phoneLengthDefault,"phoneLengthDef","00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isQuickPriceTotal", quickPriceTotal2,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUseBranchNamePrint", isUseBranchNamePrint,"00000000-0000-0000-0000-000000000000");
		// The print language indexes are shared under the fixed GUID, not kept per user.
		setIntOption(indexLangPrint,"indexLangPrint","00000000-0000-0000-0000-000000000000");
		setIntOption(indexLangPrinter,"indexLangPrinter","00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isAutoBackup", autoBackupEnabled,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isZipBackup", zipBackup,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isMemoryBackup", isMemoryBackup,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isExchangeMaterialsPOS", isExchangeMaterialsPOS,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isIncludeQtyBalancePOS", isIncludeQtyBalancePOS,"00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isAccumulationMaterialInPrinter", accumulationMaterialInPrinter2,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUsePriceLastCardReport", usePriceLastCardReport,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUsePriceLastCardCost", usePriceLastCardCost,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isTableTransferPrint", tableTransferPrint,"00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isShowAlertAccPos", isShowAlertAccPos,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUseBranchNumber", useBranchNumber,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPartSizeProperties", isPartSizeProperties,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPartColorProperties", isNumberedOrders,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowReturnsPayments", showReturnsPayments, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isSourcePosStatement", sourcePosStatement, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isOpenEntryPreviousBalance", openEntryPreviousBalance, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowPostedBillRole", showPostedBillRole, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isDriveBackup", isDriveBackup, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isOneBackup", isOneBackup, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isOfflineBackup", isOfflineBackup, "00000000-0000-0000-0000-000000000000");
		// The warehouse flags mix scopes. isSpeedQtyMaterialsSearch, isMatWarehouseHideAcc and
		// isMatWarehouseHidePos use setBoolOption, while isMatWarehouseAuto and isMatWarehouseHide
		// use the fixed GUID; isWarehouseHidden combines one of each.
		setBoolOption("isSpeedQtyMaterialsSearch", isSpeedQtyMaterialsSearch);
		setBoolOptionForUser("isMatWarehouseAuto", sqliteWritable, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isMatWarehouseHide", isMatWarehouseHide, "00000000-0000-0000-0000-000000000000");
		setBoolOption("isMatWarehouseHideAcc", isMatWarehouseHideAcc);
		setBoolOption("isMatWarehouseHidePos", isMatWarehouseHidePos);
		// The decimal counts are taken from BillingUtils, the same fields reloadUserSettings
		// fills.
		setIntOption(BillingUtils.priceDecimals,"decimalNumberPrice","00000000-0000-0000-0000-000000000000");
		setIntOption(BillingUtils.qtyDecimals,"decimalNumberQty","00000000-0000-0000-0000-000000000000");
		setIntOption(maxColumns,"showUnityCount","00000000-0000-0000-0000-000000000000");

		// setGlobalOption takes no GUID; reloadUserSettings reads these four back with getGlobalOption.
		setGlobalOption("openTableMaterials1", openTableMaterials1Guid);
		setGlobalOption("openTableMaterials2", openTableMaterials2Guid);
		setGlobalOption("assemblePosDef", assemblePosDefault);
		setGlobalOption("disassemblyPosDef", disassemblyPosDefault);

		// indexPrintFont and timerScreenSaver are ints under the fixed GUID, using the value-first
		// argument order.
		setIntOption(indexPrintFont,"indexPrintFont","00000000-0000-0000-0000-000000000000");
		setIntOption(timerScreenSaver,"timerScreenSaver","00000000-0000-0000-0000-000000000000");

		// The argument order is key, GUID, value, unlike setIntOption just above.
		setDoubleOption("limitAmountAlert2","00000000-0000-0000-0000-000000000000",limitAmountAlert2);

		// printerBarcodeGUID is per user, read back with getUserOption under the same key.
		setUserOption("printerBarcodeGUID", printerBarcodeGUID);
		setBoolOption("isShowIcon", isShowIcon);
		setBoolOption("isIconDelete", isIconDelete);

		setUserOption("currencyScreen", defaultUserGuid);
		setBoolOptionForUser("isUseSpecialDesignDeliveryBill", isNetworkAvailable,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPrintBillByGroupsPos", isDebugLog,"00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isSavePrint", savePrint,"00000000-0000-0000-0000-000000000000");
		// storeOption takes the key, then the string value, then the GUID, so the date strings are
		// kept under the fixed GUID.
		storeOption("beginningDate", fiscalStartDate,"00000000-0000-0000-0000-000000000000");
		storeOption("closingDate", fiscalEndDate,"00000000-0000-0000-0000-000000000000");
		storeOption("freezeDate", displayPhone,"00000000-0000-0000-0000-000000000000");
		setIntOption(typeFreeze,"typeFreeze","00000000-0000-0000-0000-000000000000");
		setIntOption(policyFreeze,"policyFreeze","00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowLatinName", isShowLatinName, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowLatinScreen", isShowLatinScreen, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowCodeCard", isShowCodeCard, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowCodeCust", isShowCodeCust, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isTaxPrintQr", taxPrintQr,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPrintImageA4", isPrintImageA4,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isAccountSaveBill", accountSaveBill,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isSaveImageMSSQL", isSaveImageMSSQL,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isAutoSizeImage", isLocked,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isConsolidateNumberPOS", isConsolidateNumberPOS,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isConsolidateNumDayPOS", isConsolidateNumDayPOS,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isConsolidateTypePOS", isConsolidateTypePOS,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isConsolidateTypeAcc", isConsolidateTypeAcc,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isMatWarehouseWarning", isMatWarehouseWarning,"00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isShowPayBank", isShowPayBank,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowPayCreditCard", isShowPayCreditCard,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowPayGiftCard", isShowPayGiftCard,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowPayPaypal", isShowPayPaypal,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isImposeTaxCardMaterial", isImposeTaxCardMaterial,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isMatWorthlessWarning", worthlessWarning,"00000000-0000-0000-0000-000000000000");
		setIntOption(typeMatTaxSa25,"typeMatTaxSa25","00000000-0000-0000-0000-000000000000");

		// isPartPos and the part flags below are shared under the fixed GUID, and each is read
		// back by reloadUserSettings under the same key.
		setBoolOptionForUser("isPartPos", isPartPos,"00000000-0000-0000-0000-000000000000");
		// Both entries come from partPosType, so they cannot disagree after a save: 1 stores true
		// here and 1 under partPosType, while 2 stores false and 2.
		setBoolOptionForUser("isPartRestaurant", partPosType==1,"00000000-0000-0000-0000-000000000000");
		setIntOption(partPosType,"partPosType","00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPartCurrency", isPartCurrency,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPartCostCenter", isPartCostCenter,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPartHR", isPartHR,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPartEMR", isPartEMR,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPartAppointments", isPartAppointments,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isGiftTaxtPrint", giftTaxPrint,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUserStatus", isUserStatus,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUsePartialTranslations", isUsePartialTranslations,"00000000-0000-0000-0000-000000000000");

		setBoolOptionForUser("isShowTotalNet", showTotalNet,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isRestartNumberDay", restartNumberDay,"00000000-0000-0000-0000-000000000000");
		// This is a per-user write in the middle of fixed-GUID writes; reloadUserSettings reads
		// isPrintOrdersDepartments with evalBool.
		setBoolOption("isPrintOrdersDepartments", printOrdersDepartments);
		setDoubleOption("roundPrint", "00000000-0000-0000-0000-000000000000", minRatio);
		setIntOption(indexManufactureCast,"indexManufactureCast","00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isManufacturedMaterial", manufacturedMaterial,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUseUnityOneSales", useUnityOneSales,"00000000-0000-0000-0000-000000000000");
		// These three pair with the getGlobalOption reads near the end of reloadUserSettings.
		setGlobalOption("companyInfoGUID", companyInfoGuid);
		setGlobalOption("accEndPeriodInventory", accEndPeriodInventoryGuid);
		setGlobalOption("accLastTimeGoods",  accLastTimeGoodsGuid);
		setBoolOptionForUser("isAllowNamesRepeat", isAllowNamesRepeat,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isAllowPhoneRepeat", isAllowPhoneRepeat,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isAllowCustNameRepeat", allowCustNameRepeat,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isPermanenceHR", permanenceHR,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUploadLogoImagesDB", isUploadLogoImagesDB,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUsePrinterEpsonOld", usePrinterEpsonOld,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isUsePrinterSunmiOld", usePrinterSunmiOld,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isShowNameReportSend", showNameReportSend,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isConsolidateNumberAcc", isConsolidateNumberAcc,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isConsolidateNumberBranch", isLoggedIn,"00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isDeleteFinalDB", isDeleteFinalDB, "00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isModifiedBillDB", isAccountEnabled, "00000000-0000-0000-0000-000000000000");
		// The view indexes are saved per user here, near the end, while reloadUserSettings reads
		// them in its middle block; the position in the sequence does not matter.
		setIntOptionForUser("indexViewRest",indexViewRest);
		setIntOptionForUser("indexViewBill",indexViewBill);
		// The rounding values are doubles under the fixed GUID, read back under the same keys.
		setDoubleOption("roundPriceMaterialPos","00000000-0000-0000-0000-000000000000",priceScale);
		setDoubleOption("roundPriceMaterialOtherCurrencyPos","00000000-0000-0000-0000-000000000000",roundPriceMaterialOtherCurrencyPos);
		// lastFastBalance is also written by updateLastFastBalance under the same key and GUID.
		setDoubleOption("lastFastBalance","00000000-0000-0000-0000-000000000000",lastFastBalance);
		setDoubleOption("maxActBalance","00000000-0000-0000-0000-000000000000",maxActBalance);
		setIntOption(maxActDay,"maxActDay","00000000-0000-0000-0000-000000000000");
		setIntOption(lastActDay,"lastActDay","00000000-0000-0000-0000-000000000000");
		setBoolOptionForUser("isActHideTransfer", actHideTransfer, "00000000-0000-0000-0000-000000000000");
		storeOption("mergeTime", mergeTime, "00000000-0000-0000-0000-000000000000");
		// The floor changes the field as well as the stored value, so a maxDaily of 10 becomes 25
		// both in memory and in storage, while 100 stays 100.
		if(maxDaily<25)
			maxDaily=25;
		setIntOption(maxDaily,"maxDaily","00000000-0000-0000-0000-000000000000");
		// saveSettingsNow follows the last setter, so every value above is set before it runs. The
		// confirmation message is shown only after it returns.
		saveSettingsNow();
		AppDatabase.showMessage(R.string.meg_save_setting);
	}

	/**
	 * Runs transferLayoutSettings on a new thread for the LinearLayout with id viewId, then queues
	 * EndHistoryTask on the UI thread once the walk ends. Widget updates made during the walk are
	 * posted to the UI thread before EndHistoryTask is.
	 */
	public static void applyLayoutSettingsAsync(final ArbBaseActivity activity, final int viewId, final String prefix , final boolean toStorage, final boolean delete) {
		try {
			new Thread() {
				public void run() {
					try {
						// A view that is not a LinearLayout throws ClassCastException, which is
						// logged as Acc323, and EndHistoryTask is not run. A missing view gives
						// null, whose failure transferLayoutSettings catches itself, so
						// EndHistoryTask still runs in that case.
						LinearLayout layoutUser = (LinearLayout) activity.findViewById(viewId);
						transferLayoutSettings(activity, layoutUser, prefix, toStorage, delete);
						activity.runOnUiThread(new EndHistoryTask(activity));
					} catch (Exception ex) {
						ArbGlobal.addError("Acc323", ex);
					}
				}
			}.start();
		} catch (Exception ex) {
			// This catches failures in creating or starting the thread; failures inside run are
			// logged by the inner catch.
			ArbGlobal.addError("Acc323", ex);
		}
	}

	// Walks the layout and stores, restores or deletes the value of every tagged field under "prefix_tag"
	public static void transferLayoutSettings(final ArbBaseActivity activity, LinearLayout layoutHelp, String prefix, boolean toStorage, final boolean delete) {
		// Any exception, such as a null layout or a tag that is not a String, is caught and logged
		// here and ends the walk of this layout only. A caller one level up continues with its
		// next child.
		try {
			final int lay = layoutHelp.getChildCount();
			for (int i = 0; i < lay; i++) {
				final View ayLay = layoutHelp.getChildAt(i);
				// Nested LinearLayouts are walked depth-first with the same prefix, so tags need
				// to be unique across the whole tree; two fields with one tag share one stored
				// option.
				if (ayLay instanceof LinearLayout) {
					transferLayoutSettings(activity, (LinearLayout) ayLay, prefix, toStorage, delete);
				} else if (ayLay.getTag() != null) {
					// For example, prefix bill and tag fromDate give the option name
					// bill_fromDate.
					final String settingName = prefix + "_" + (String) ayLay.getTag();
					// Delete is checked before any type test, so it removes the entry for every
					// tagged non-layout view, whatever its type, and toStorage is ignored.
					if (delete) {
						ArbGlobal.addMes("Delete Reg: "+settingName);
						deleteOption(settingName);
					} else if (ayLay instanceof CalendarEdit) {
						final CalendarEdit calEdit = (CalendarEdit) ayLay;
						// When restoring, the widget's current value is the fallback, so an option
						// never stored leaves the widget as it is. The setter goes through
						// runOnUiThread because this method may run on the thread started by
						// applyLayoutSettingsAsync.
						if (!toStorage) {
							String someString = AppOptions.getStr(settingName, calEdit.getDateTime());
							final String value = someString;
							// runOnUiThread runs the action at once when already on the UI thread
							// and posts it otherwise. A failure inside the action is logged
							// without stopping the walk.
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										calEdit.setDate(value);
									} catch (Exception ex) {
										ArbGlobal.addError("Acc458", ex);
									}
								}
							});
						} else {
							// The date is stored as the string getDateTime returns and restored
							// later through setDate.
							AppOptions.setStr(settingName, calEdit.getDateTime());
						}
					} else if (ayLay instanceof TimeEdit) {
						// Time fields follow the same pattern as the date field, using getTime and
						// setTime.
						final TimeEdit calEdit = (TimeEdit) ayLay;
						if (!toStorage) {
							String someString = AppOptions.getStr(settingName, calEdit.getTime());
							final String value = someString;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										calEdit.setTime(value);
									} catch (Exception ex) {
										ArbGlobal.addError("Acc458", ex);
									}
								}
							});
						} else {
							AppOptions.setStr(settingName, calEdit.getTime());
						}
					}
					else if (ayLay instanceof DatabaseSpinner) {
						// The spinner position is read with getIntOption, falling back to the
						// current index, and written with setIntOptionForUser.
						final DatabaseSpinner calEdit = (DatabaseSpinner) ayLay;
						if (!toStorage) {
							int someString = getIntOption(calEdit.getIndex(), settingName);
							final int value = someString;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										calEdit.setSelection(value);
									} catch (Exception ex) {
										ArbGlobal.addError("Acc458", ex);
									}
								}
							});
						} else {
							setIntOptionForUser(settingName, calEdit.getIndex());
						}
					}  else if (ayLay instanceof DbSearchField) {
						final DbSearchField calEdit = (DbSearchField) ayLay;
						// A search field with useDefaultIcon false is neither stored nor restored.
						// Deleting has already happened above, so this skip does not affect
						// deletion.
						if(!calEdit.useDefaultIcon)
							continue;
						if (!toStorage) {
							// The search field round-trips its GUID string, with the current GUID
							// as the fallback.
							String someString = AppOptions.getStr(settingName, calEdit.getGUID());
							final String value = someString;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										calEdit.setGUID(value);
									} catch (Exception ex) {
										ArbGlobal.addError("Acc458", ex);
									}
								}
							});
						} else {
							AppOptions.setStr(settingName, calEdit.getGUID());
						}
					}
					else if (ayLay instanceof ArbDBEditText) {
						// Text fields store the string from getStr and restore it through setText.
						final ArbDBEditText calEdit = (ArbDBEditText) ayLay;
						if (!toStorage) {
							String someString = AppOptions.getStr(settingName, calEdit.getStr());
							final String value = someString;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										calEdit.setText(value);
									} catch (Exception ex) {
										ArbGlobal.addError("Acc458", ex);
									}
								}
							});
						} else {
							AppOptions.setStr(settingName, calEdit.getStr());
						}
					} else if (ayLay instanceof CheckBox) {
						// Check boxes keep one boolean each, with the current checked state as the
						// fallback.
						final CheckBox calEdit = (CheckBox) ayLay;
						if (!toStorage) {
							boolean someBool = getBoolOption(settingName, calEdit.isChecked());
							final boolean value = someBool;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										calEdit.setChecked(value);
									} catch (Exception ex) {
										ArbGlobal.addError("Acc458", ex);
									}
								}
							});
						} else {
							AppOptions.setBoolOption(settingName, calEdit.isChecked());
						}
					} else if (ayLay instanceof RadioButton) {
						// Each radio button keeps its own boolean under its own tag; there is no
						// group-level entry.
						final RadioButton calEdit = (RadioButton) ayLay;
						if (!toStorage) {
							boolean someBool = getBoolOption(settingName, calEdit.isChecked());
							final boolean value = someBool;
							activity.runOnUiThread(new Runnable() {
								public void run() {
									try {
										calEdit.setChecked(value);
									} catch (Exception ex) {
										ArbGlobal.addError("Acc458", ex);
									}
								}
							});
						} else {
							AppOptions.setBoolOption(settingName, calEdit.isChecked());
						}
					}

				}
			}
		} catch (Exception ex) {
			ArbGlobal.addError("Acc458", ex);
		}
	}

	/**
	 * True when either isMatWarehouseHidePos, loaded from "isMatWarehouseHidePos", or isMatWarehouseHide, saved
	 * under "isMatWarehouseHide", is set.
	 */
	public static boolean isWarehouseHidden(){
		// isMatWarehouseHidePos is read per user with evalBool and isMatWarehouseHide under the
		// fixed GUID, so setting either one hides the warehouse.
		return isMatWarehouseHidePos || isMatWarehouseHide;
	}

	/**
	 * Records newPrice as the last fast balance, both in memory and under the fixed GUID, using
	 * the key saveUserSettings also writes. It acts only when AppFunctions.accountMode is 15 and
	 * AppDatabase.state.isUpdating is false: with mode 15 and no update running, 12.5 sets both
	 * the field and the stored value to 12.5. With any other mode, or during an update, both stay
	 * unchanged.
	 */
	public static void updateLastFastBalance( final double newPrice) {
		if(AppFunctions.accountMode!=15)
			return ;
		if(AppDatabase.state.isUpdating){
			return ;
		}

		lastFastBalance = newPrice;
		setDoubleOption("lastFastBalance","00000000-0000-0000-0000-000000000000",newPrice);
	}

	/**
	 * changeSetting runs before the activity closes. super.finish is called directly, so the save
	 * prompt in the overridden finish is not shown again.
	 */
	public final void finishAndApplySettings() {
		AppContext.current.changeSetting();
		super.finish();
	}

	/**
	 * Empty by default; being public and not final, it can be overridden.
	 */
	public void onSettingsSaved() {
	}

	/**
	 * Replaces the plain close with a three-way prompt: save, cancel or discard. Every close
	 * through finish, including the two click listeners below, passes through it.
	 */
	@Override
	public final void finish() {
		// With no database the prompt is skipped and the activity closes directly through
		// super.finish.
		if(AppDatabase.getDatabase()==null){
			super.finish();
			return ;
		}
		try {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(getLang(R.string.meg_want_save_changes));
			// The prompt is non-cancelable, so the back key cannot dismiss it and one of the three
			// buttons must be chosen.
			alert.setCancelable(false);
			alert.setPositiveButton(getLang(R.string.acc_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Without modify permission, the user sees the permission message and the
					// screen closes through finishAndApplySettings, so nothing is saved but
					// changeSetting still runs.
					if (!AppFunctions.canModify("setting")) {
						AppDatabase.showMessage(R.string.mes_you_permission_modification);
						finishAndApplySettings();
						return;
					}

					// The progress dialog is handed to SaveSettingsThread along with the activity.
					// This handler neither closes the screen nor dismisses the dialog itself.
					final ProgressDialog progress = ProgressDialog.show(SettingsActivity.this, "",
							getLang(R.string.meg_save_please_wait), true);
					new SaveSettingsThread(SettingsActivity.this, progress).start();
				}
			});
			// The neutral listener does nothing, and the dialog closes when a button is pressed,
			// so the screen stays open with its edits intact.
			alert.setNeutralButton(getLang(R.string.cancel), new CancelNeutralClickListener());
			alert.setNegativeButton(getLang(R.string.acc_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Answering no closes through quit, skipping both the save and changeSetting.
					quit();
				}
			});
			alert.create().show();
		} catch (Exception ex) {
			// If building the prompt fails, the error is logged and the screen stays open.
			ArbGlobal.addError("Acc458", ex);
		}
	}

	/**
	 * Closes through super.finish, skipping the save prompt of the overridden finish, and reports
	 * true.
	 */
	@Override
	public final boolean quit() {
		super.finish();
		return true;
	}

	/**
	 * Shows the restart notice on every change, whether the box was checked or cleared; it saves
	 * nothing and ignores the new state.
	 */
	public final class ModificationCheckListener implements CompoundButton.OnCheckedChangeListener {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			AppDatabase.showMessage(R.string.mes_modification_needs_restart);
		}
	}

	/**
	 * There is one listener per activity instance. As an inner class it needs an enclosing
	 * SettingsActivity, so it cannot be created in a static field.
	 */
	public final ModificationCheckListener modificationListener = new ModificationCheckListener();

	/**
	 * The settings screens' menu image closes the screen, asking to save first.
	 */
	public final class MenuClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// This calls the overridden finish, so the save prompt appears whenever a database is
			// open.
			SettingsActivity.this.finish();
		}
	}

	/**
	 * Behaves the same as MenuClickListener: the click goes to the overridden finish, so the save
	 * prompt appears instead of an immediate close.
	 */
	public final class FinishClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			SettingsActivity.this.finish();
		}
	}
}
