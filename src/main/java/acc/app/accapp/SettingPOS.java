/*
 * Settings screen for the point-of-sale options. onCreate binds every check box, number field and
 * picker from the setting_pos layout, loads the pickers' choices, and hides or disables controls
 * by BillingUtils.accountMode and admin status. It then calls refreshView, which copies the stored
 * settings into the controls. onSettingsSaved runs the reverse path: it reads each control back
 * into an inherited settings field or an AppOptions static, using defaults for an update time
 * below 1 and an empty merge time. Both directions touch the same controls, so every field must be
 * bound before either runs; onCreate does that before it calls refreshView.
 */
package acc.app.accapp;

import acc.app.acclib.AssemblePatternsEdit;
import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.ShowroomsEdit;
import acc.app.acclib.TimeEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;
import app.main.BillingUtils;
import acc.db.arbdatabase.AppDatabase;

/**
 * Overrides the two hooks onCreate and onSettingsSaved, both final. Every option shown here
 * round-trips between a control and a setting.
 */
public class SettingPOS extends SettingsActivity {
	/**
	 * One check box per boolean option. onSettingsSaved copies each isChecked() into its setting,
	 * and refreshView sets it back. Adding an option therefore needs a findViewById in onCreate
	 * plus one line in each of those two methods, or the box will neither load nor save.
	 */
	public CheckBox fieldCustomerPos2, showMergeTable2, showAddressCust2, offersDiscount,
			offersBonus, saveDatePrinting2, allowModifyAfterPrinting2, allowModifyAfterSaving,
			allowModifyAfterClosed2, showButtonSavePos, accumulationMaterial2, printRemoteSystem2,
			showButtonPaid2, printBillPos, showGroupsOneScreenPos, printOrdersDepartments2,
			showGiftPos2, useSpecialDesignDeliveryBill, showImagePos, printPosLatinDefault,
			showOpenDrawer2, useBarcodeCard2, showCalculatorBank2, usePosRequestsOnly2,
			printBillByGroupsPos, offersMoreMats, offersShowUnity, restartNumberDay2,
			quickPriceTotal, changeTables2, changePriceTotalPos, editTotalReadOnly, showTypeBillPrint2,
			showCalculatorAfterMaterial2, showCalculatorAfterPrinting2, allowNegativeStocks2,
			showCallLog2, closeAfterDrawer2, showPaymentPrint2, accumulationMaterialInPrinter, showImageCard,
			notShowGroups2, saveCallLog2, activeCallLog2, useUnityOneSales2, printLatinOrderDefault;

	/**
	 * The two grant radio buttons are saved as two separate booleans, offersMaterials and
	 * offersTotalMaterials. refreshView sets each button on its own rather than choosing one of
	 * the pair.
	 */
	public RadioButton offersGrantOne, offersGrantTotal;

	public ShowroomsEdit showroomsDef;

	public GroupsEdit groupsPosDef;

	/**
	 * One picker type serves both fields. onCreate loads assemblePos with false and disassemblyPos
	 * with true, and each is saved as its own GUID.
	 */
	public AssemblePatternsEdit assemblePos, disassemblyPos;

	/**
	 * Both material pickers are loaded with the same arguments and saved to
	 * openTableMaterials1Guid and openTableMaterials2Guid.
	 */
	public MaterialsEdit openTableMaterials1, openTableMaterials2;

	/**
	 * Numeric fields read with getInt and written with setInt. The exception is addQty, which is
	 * read with getDouble and written back with setDouble2.
	 */
	public ArbDBEditText groupCountPos, maxDaily2, tableCount, priceCount, groupHeight, detailsWidth, updateTime, addQty;

	/**
	 * Its value is kept as a string in AppOptions.mergeTime, and the editor stays enabled only
	 * when accountMode is 1, 11 or 14.
	 */
	public TimeEdit mergeTime;

	public PosPatternsEdit posPatternsDef;

	/**
	 * Declared apart from the list above but handled the same way, with one save line and one
	 * refresh line each.
	 */
	public CheckBox showBalancesQuick2, showPrice2, showHost2, showQty, showBillNumber, banningSaleZeroPrice2;

	/**
	 * Saved to materialCount next to groupCountPos, and restored from it in refreshView.
	 */
	public ArbDBEditText materialCountPos;

	/**
	 * The order of steps matters. Controls are bound first, pickers are loaded, visibility is
	 * applied, and refreshView runs last, because it dereferences every field bound here.
	 */
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout must be set before any findViewById below, since those look up ids in this
		// content view.
		setContentView(R.layout.setting_pos);

		// Everything up to refreshView sits in one try. A failure in binding, loading or
		// visibility skips the refresh and goes to errorSettingClose.
		try {
			((ImageView) findViewById(R.id.imageMenu))
					.setOnClickListener(new MenuClickListener());

			TextView textView = (TextView) findViewById(R.id.textTitle);
			textView.setText(R.string.pos_setting);
			textView.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
			textView.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());

			setLayoutColorAndLang();

			// Each cast assumes the layout id maps to that widget type. A mismatch throws
			// ClassCastException, which is caught below.
			showHost2 = (CheckBox) findViewById(R.id.checkShowHost);
			activeCallLog2 = (CheckBox) findViewById(R.id.checkActiveCallLog);
			saveCallLog2 = (CheckBox) findViewById(R.id.checkSaveCallLog);
			showCallLog2 = (CheckBox) findViewById(R.id.checkShowCallLog);
			showBillNumber = (CheckBox) findViewById(R.id.checkShowBillNumber);

			showBalancesQuick2 = (CheckBox) findViewById(R.id.checkShowBalancesQuick);
			showPrice2 = (CheckBox) findViewById(R.id.checkShowPrice);
			showQty = (CheckBox) findViewById(R.id.checkShowQty);
			printBillPos = (CheckBox) findViewById(R.id.checkPrintBillPos);
			saveDatePrinting2 = (CheckBox) findViewById(R.id.checkSaveDatePrinting);
			accumulationMaterial2 = (CheckBox) findViewById(R.id.checkAccumulationMaterial);
			accumulationMaterialInPrinter = (CheckBox) findViewById(R.id.checkAccumulationMaterialInPrinter);
			printRemoteSystem2 = (CheckBox) findViewById(R.id.checkPrintRemoteSystem);
			printOrdersDepartments2 = (CheckBox) findViewById(R.id.checkPrintOrdersDepartments);
			allowModifyAfterPrinting2 = (CheckBox) findViewById(R.id.checkAllowModifyAfterPrinting);
			allowModifyAfterSaving = (CheckBox) findViewById(R.id.checkAllowModifyAfterSaving);
			changeTables2 = (CheckBox) findViewById(R.id.checkChangeTables);
			useBarcodeCard2 = (CheckBox) findViewById(R.id.checkUseBarcodeCard);
			fieldCustomerPos2 = (CheckBox) findViewById(R.id.checkFieldCustomerPos);
			showMergeTable2 = (CheckBox) findViewById(R.id.checkShowMergeTable);
			showGiftPos2 = (CheckBox) findViewById(R.id.checkShowGiftPos);
			showCalculatorAfterMaterial2 = (CheckBox) findViewById(R.id.checkShowCalculatorAfterMaterial);
			showButtonSavePos = (CheckBox) findViewById(R.id.checkShowButtonSavePos);
			allowModifyAfterClosed2 = (CheckBox) findViewById(R.id.checkAllowModifyAfterClosed);
			closeAfterDrawer2 = (CheckBox) findViewById(R.id.checkCloseAfterDrawer);
			showOpenDrawer2 = (CheckBox) findViewById(R.id.checkShowOpenDrawer);
			showButtonPaid2 = (CheckBox) findViewById(R.id.checkShowButtonPaid);
			allowNegativeStocks2 = (CheckBox) findViewById(R.id.checkAllowNegativeStocks);
			banningSaleZeroPrice2 = (CheckBox) findViewById(R.id.checkBanningSaleZeroPrice);

			offersDiscount = (CheckBox) findViewById(R.id.checkOffersDiscount);
			offersBonus = (CheckBox) findViewById(R.id.checkOffersBonus);
			offersGrantOne = (RadioButton) findViewById(R.id.checkOffersGrantOne);
			offersGrantTotal = (RadioButton) findViewById(R.id.checkOffersGrantTotal);
			offersMoreMats = (CheckBox) findViewById(R.id.checkOffersMoreMats);
			offersShowUnity = (CheckBox) findViewById(R.id.checkOffersShowUnity);

			showAddressCust2 = (CheckBox) findViewById(R.id.checkShowAddressCust);
			showImagePos = (CheckBox) findViewById(R.id.checkShowImagePOS);
			showImageCard = (CheckBox) findViewById(R.id.checkShowImageCard);
			restartNumberDay2 = (CheckBox) findViewById(R.id.checkRestartNumberDay);
			quickPriceTotal = (CheckBox) findViewById(R.id.checkQuickPriceTotal);
			notShowGroups2 = (CheckBox) findViewById(R.id.checkNotShowGroups);
			usePosRequestsOnly2 = (CheckBox) findViewById(R.id.checkUsePosRequestsOnly);
			showCalculatorAfterPrinting2 = (CheckBox) findViewById(R.id.checkShowCalculatorAfterPrinting);
			showCalculatorBank2 = (CheckBox) findViewById(R.id.checkShowCalculatorBank);
			showPaymentPrint2 = (CheckBox) findViewById(R.id.checkShowPaymentPrint);
			showTypeBillPrint2 = (CheckBox) findViewById(R.id.checkShowTypeBillPrint);
			showGroupsOneScreenPos = (CheckBox) findViewById(R.id.checkShowGroupsOneScreenPos);
			printLatinOrderDefault = (CheckBox) findViewById(R.id.checkPrintLatinOrderDef);
			printPosLatinDefault = (CheckBox) findViewById(R.id.checkPrintPosLatinDefault);
			changePriceTotalPos = (CheckBox) findViewById(R.id.checkChangePriceTotalPos);
			editTotalReadOnly = (CheckBox) findViewById(R.id.checkEditTotalReadOnly);
			useSpecialDesignDeliveryBill = (CheckBox) findViewById(R.id.checkUseSpecialDesignDeliveryBill);
			printBillByGroupsPos = (CheckBox) findViewById(R.id.checkPrintBillByGroupsPos);

			// These number fields are both read and written through the ArbDBEditText int
			// accessors.
			groupCountPos = (ArbDBEditText) findViewById(R.id.editGroupCountPos);
			materialCountPos = (ArbDBEditText) findViewById(R.id.editMaterialCountPos);

			tableCount = (ArbDBEditText) findViewById(R.id.editTableCount);
			priceCount = (ArbDBEditText) findViewById(R.id.editPriceCount);
			groupHeight = (ArbDBEditText) findViewById(R.id.editGroupHeight);
			detailsWidth = (ArbDBEditText) findViewById(R.id.editDetailsWidth);
			updateTime = (ArbDBEditText) findViewById(R.id.editUpdateTime);
			addQty = (ArbDBEditText) findViewById(R.id.editAddQty);
			maxDaily2 = (ArbDBEditText) findViewById(R.id.editMaxDaily);

			posPatternsDef = (PosPatternsEdit) findViewById(R.id.editPosPatternsDef);
			// Each picker is loaded here, before refreshView sets its GUID at the end of onCreate.
			posPatternsDef.loadPosPatterns(this);

			assemblePos = (AssemblePatternsEdit) findViewById(R.id.editAssemblePos);
			assemblePos.loadAssemblePatterns(this, false);

			disassemblyPos = (AssemblePatternsEdit) findViewById(R.id.editDisassemblyPos);
			disassemblyPos.loadAssemblePatterns(this, true);

			openTableMaterials1 = (MaterialsEdit) findViewById(R.id.editOpenTableMaterials1);
			openTableMaterials1.loadMaterials(this, false);

			openTableMaterials2 = (MaterialsEdit) findViewById(R.id.editOpenTableMaterials2);
			openTableMaterials2.loadMaterials(this, false);

			mergeTime = (TimeEdit) findViewById(R.id.editMergeTime);
			// The time editor gets this activity as its connection before refreshView calls
			// setTime on it.
			mergeTime.setConnection(this);

			// The merge time is only editable for some application types
			int mode = BillingUtils.accountMode;
			// Example: with mode 12, applyVisibilityByType leaves layoutMergeTime visible, because
			// it hides it only outside 1, 11, 12, 13 and 14, but this line disables the editor.
			// With mode 3, the editor is both disabled here and hidden there.
			if (mode != 1 && mode != 11 && mode != 14) {
				mergeTime.setEnabled(false);
			}

			showroomsDef = (ShowroomsEdit) findViewById(R.id.editShowroomsDef);
			showroomsDef.loadShowrooms(this);

			groupsPosDef = (GroupsEdit) findViewById(R.id.editGroupsPosDef);
			groupsPosDef.loadGroups(this, false);

			// Bound apart from the other check boxes, but still ahead of applyVisibilityByType and
			// refreshView, which both use it.
			useUnityOneSales2 = (CheckBox) findViewById(R.id.checkUseUnityOneSales);

			// Visibility is applied before values are filled. Hidden or disabled controls still
			// receive values in refreshView and are still read back on save, so their stored
			// settings are kept rather than cleared.
			applyVisibilityByType();

			refreshView();

		} catch (Exception ex) {
			// Logged under the same tag used by onSettingsSaved.
			ArbGlobal.addError("Acc330", ex);
			errorSettingClose();
		}
	}

	/**
	 * Copies controls into settings in a fixed sequence. Some go to inherited fields, others
	 * straight to AppOptions statics, which every reader of AppOptions in the process sees at
	 * once.
	 */
	@Override
	public final void onSettingsSaved() {
		try {
			// The two grid counts are read first, so a failure in either of them leaves all the
			// other settings unchanged.
			groupCount = groupCountPos.getInt();
			materialCount = materialCountPos.getInt();

			AppOptions.isShowBillNumber = showBillNumber.isChecked();
			showBalancesQuick = showBalancesQuick2.isChecked();
			showPrice = showPrice2.isChecked();
			AppOptions.isDepositOnline = showQty.isChecked();
			AppOptions.isDepositOnline = showQty.isChecked();
			printBill = printBillPos.isChecked();
			saveDatePrinting = saveDatePrinting2.isChecked();
			accumulationMaterial = accumulationMaterial2.isChecked();
			accumulationMaterialInPrinter2 = accumulationMaterialInPrinter.isChecked();
			printRemoteSystem = printRemoteSystem2.isChecked();
			printOrdersDepartments = printOrdersDepartments2.isChecked();
			allowModifyAfterSave = allowModifyAfterSaving.isChecked();
			allowModifyAfterPrinting = allowModifyAfterPrinting2.isChecked();
			changeTables = changeTables2.isChecked();
			useBarcodeCard = useBarcodeCard2.isChecked();
			fieldCustomerPos = fieldCustomerPos2.isChecked();
			showMergeTable = showMergeTable2.isChecked();
			showGiftPos = showGiftPos2.isChecked();
			showCalculatorAfterMaterial = showCalculatorAfterMaterial2.isChecked();
			showSavePosButton = showButtonSavePos.isChecked();
			allowModifyAfterClosed = allowModifyAfterClosed2.isChecked();
			// Each radio button of the grant pair is saved by itself, here and again for
			// offersGrantTotal further down.
			offersMaterials = offersGrantOne.isChecked();
			offersDiscountPos = offersDiscount.isChecked();
			offersBonusPos = offersBonus.isChecked();
			closeAfterDrawer = closeAfterDrawer2.isChecked();
			showOpenDrawer = showOpenDrawer2.isChecked();
			showButtonPaid = showButtonPaid2.isChecked();
			allowNegativeStocks = allowNegativeStocks2.isChecked();
			banningSaleZeroPrice = banningSaleZeroPrice2.isChecked();
			offersTotalMaterials = offersGrantTotal.isChecked();
			offersMoreMaterials = offersMoreMats.isChecked();
			offersShowUnity2 = offersShowUnity.isChecked();
			showAddressCust = showAddressCust2.isChecked();
			AppOptions.isShowImagePOS = showImagePos.isChecked();
			AppOptions.isShowImageCard = showImageCard.isChecked();
			restartNumberDay = restartNumberDay2.isChecked();
			quickPriceTotal2 = quickPriceTotal.isChecked();
			notShowGroups = notShowGroups2.isChecked();
			usePosRequestsOnly = usePosRequestsOnly2.isChecked();
			showCalculatorAfterPrinting = showCalculatorAfterPrinting2.isChecked();
			showCalculatorBank = showCalculatorBank2.isChecked();
			showPaymentPrint = showPaymentPrint2.isChecked();
			showTypeBillPrint = showTypeBillPrint2.isChecked();
			changePriceTotalPos2 = changePriceTotalPos.isChecked();
			editTotalReadOnly2 = editTotalReadOnly.isChecked();
			AppOptions.isNetworkAvailable = useSpecialDesignDeliveryBill.isChecked();
			AppOptions.isDebugLog = printBillByGroupsPos.isChecked();
			useUnityOneSales = useUnityOneSales2.isChecked();

			showGroupsOneScreen = showGroupsOneScreenPos.isChecked();
			printLatinOrderDef = printLatinOrderDefault.isChecked();
			printLatinDefault = printPosLatinDefault.isChecked();
			// Plain integer copies with no range check, except for updateTime2 just below.
			tableCount2 = tableCount.getInt();
			priceCount2 = priceCount.getInt();
			groupHeight2 = groupHeight.getInt();
			detailsWidth2 = detailsWidth.getInt();
			updateTime2 = updateTime.getInt();

			// A value below 1 falls back to 30. For example, 0 or -5 saves as 30, while 1 is kept
			// as 1. refreshView then shows the stored 30, not the value that was typed.
			if (updateTime2 < 1) {
				updateTime2 = 30;
			}

			// Read as a double, so fractional quantities such as 0.5 are kept.
			numberAddQty2 = addQty.getDouble();
			maxDaily = maxDaily2.getInt();

			showHost = showHost2.isChecked();
			activeCallLog = activeCallLog2.isChecked();
			saveCallLog = saveCallLog2.isChecked();
			showCallLog = showCallLog2.isChecked();
			// Each picker is saved as its selected GUID, and refreshView restores the selection
			// with setGUID on the same field.
			posPatternsDefault = posPatternsDef.getGUID();
			assemblePosDefault = assemblePos.getGUID();
			disassemblyPosDefault = disassemblyPos.getGUID();

			openTableMaterials1Guid = openTableMaterials1.getGUID();
			openTableMaterials2Guid = openTableMaterials2.getGUID();
			AppOptions.mergeTime = mergeTime.getTime();

			// An empty time is stored as "00:00", so refreshView later shows midnight instead of a
			// blank editor.
			if (AppOptions.mergeTime.equals("")) {
				AppOptions.mergeTime = "00:00";
			}

			showroomsDefault = showroomsDef.getGUID();
			groupsPosDefault = groupsPosDef.getGUID();

		} catch (Exception ex) {
			// The error is logged but not rethrown. Settings assigned before the failing line keep
			// their new values and later ones keep their old values.
			ArbGlobal.addError("Acc330", ex);
		}
	}

	/**
	 * Mirrors onSettingsSaved in reverse, showing whatever is stored without applying the
	 * save-time defaults. It must run only after onCreate has bound every field, since none of
	 * these calls checks for null.
	 */
	public final void refreshView() {
		showBillNumber.setChecked(AppOptions.isShowBillNumber);
		showBalancesQuick2.setChecked(showBalancesQuick);
		showPrice2.setChecked(showPrice);
		showQty.setChecked(AppOptions.isDepositOnline);
		printBillPos.setChecked(printBill);
		saveDatePrinting2.setChecked(saveDatePrinting);
		accumulationMaterial2.setChecked(accumulationMaterial);
		accumulationMaterialInPrinter.setChecked(accumulationMaterialInPrinter2);
		printRemoteSystem2.setChecked(printRemoteSystem);
		printOrdersDepartments2.setChecked(printOrdersDepartments);
		allowModifyAfterPrinting2.setChecked(allowModifyAfterPrinting);
		allowModifyAfterSaving.setChecked(allowModifyAfterSave);
		changeTables2.setChecked(changeTables);
		showHost2.setChecked(showHost);
		activeCallLog2.setChecked(activeCallLog);
		saveCallLog2.setChecked(saveCallLog);
		showCallLog2.setChecked(showCallLog);
		useBarcodeCard2.setChecked(useBarcodeCard);
		fieldCustomerPos2.setChecked(fieldCustomerPos);
		showMergeTable2.setChecked(showMergeTable);
		showGiftPos2.setChecked(showGiftPos);
		showCalculatorAfterMaterial2.setChecked(showCalculatorAfterMaterial);
		showButtonSavePos.setChecked(showSavePosButton);
		allowModifyAfterClosed2.setChecked(allowModifyAfterClosed);
		// Sets the two grant buttons one after another from their own booleans, offersGrantTotal
		// being handled further down.
		offersGrantOne.setChecked(offersMaterials);
		offersDiscount.setChecked(offersDiscountPos);
		offersBonus.setChecked(offersBonusPos);
		closeAfterDrawer2.setChecked(closeAfterDrawer);
		showOpenDrawer2.setChecked(showOpenDrawer);
		showButtonPaid2.setChecked(showButtonPaid);
		allowNegativeStocks2.setChecked(allowNegativeStocks);
		banningSaleZeroPrice2.setChecked(banningSaleZeroPrice);
		offersGrantTotal.setChecked(offersTotalMaterials);
		offersMoreMats.setChecked(offersMoreMaterials);
		offersShowUnity.setChecked(offersShowUnity2);
		showAddressCust2.setChecked(showAddressCust);
		showImagePos.setChecked(AppOptions.isShowImagePOS);
		showImageCard.setChecked(AppOptions.isShowImageCard);
		restartNumberDay2.setChecked(restartNumberDay);
		quickPriceTotal.setChecked(quickPriceTotal2);
		notShowGroups2.setChecked(notShowGroups);
		usePosRequestsOnly2.setChecked(usePosRequestsOnly);
		showCalculatorAfterPrinting2.setChecked(showCalculatorAfterPrinting);
		showCalculatorBank2.setChecked(showCalculatorBank);
		showPaymentPrint2.setChecked(showPaymentPrint);
		showTypeBillPrint2.setChecked(showTypeBillPrint);
		editTotalReadOnly.setChecked(editTotalReadOnly2);
		changePriceTotalPos.setChecked(changePriceTotalPos2);
		useSpecialDesignDeliveryBill.setChecked(AppOptions.isNetworkAvailable);
		printBillByGroupsPos.setChecked(AppOptions.isDebugLog);

		showGroupsOneScreenPos.setChecked(showGroupsOneScreen);
		printLatinOrderDefault.setChecked(printLatinOrderDef);
		printPosLatinDefault.setChecked(printLatinDefault);
		// Integer settings are shown through setInt. addQty below uses setDouble2 to keep its
		// fraction.
		groupCountPos.setInt(groupCount);
		materialCountPos.setInt(materialCount);
		tableCount.setInt(tableCount2);
		priceCount.setInt(priceCount2);
		groupHeight.setInt(groupHeight2);
		detailsWidth.setInt(detailsWidth2);
		useUnityOneSales2.setChecked(useUnityOneSales);

		updateTime.setInt(updateTime2);
		addQty.setDouble2(numberAddQty2);
		maxDaily2.setInt(maxDaily);

		posPatternsDef.setGUID(posPatternsDefault);
		assemblePos.setGUID(assemblePosDefault);
		disassemblyPos.setGUID(disassemblyPosDefault);
		openTableMaterials1.setGUID(openTableMaterials1Guid);
		openTableMaterials2.setGUID(openTableMaterials2Guid);
		// Restores the time string stored as AppOptions.mergeTime, which onSettingsSaved sets to
		// "00:00" when the editor was empty.
		mergeTime.setTime(AppOptions.mergeTime);
		showroomsDef.setGUID(showroomsDefault);
		groupsPosDef.setGUID(groupsPosDefault);
	}

	/**
	 * Hides or disables controls by BillingUtils.accountMode. The blocks run in order and a
	 * later one can undo an earlier one.
	 */
	public final void applyVisibilityByType() {
		// First block: for any mode outside 1, 11, 12, 13 and 14, the daily-limit, merge-time,
		// restart-number, quick-total and unit rows are hidden. Example: mode 6 keeps
		// printOrdersDepartments2 visible through the inner check, while mode 7 hides it.
		int mode = BillingUtils.accountMode;
		if (mode != 1 && mode != 12 && mode != 11 && mode != 14 && mode != 13) {

			findViewById(R.id.layoutMaxDaily).setVisibility(View.GONE);
			findViewById(R.id.layoutMergeTime).setVisibility(View.GONE);
			restartNumberDay2.setVisibility(View.GONE);
			quickPriceTotal.setVisibility(View.GONE);
			useUnityOneSales2.setVisibility(View.GONE);
			if (BillingUtils.accountMode != 6) {
				printOrdersDepartments2.setVisibility(View.GONE);
			}
		}

		int mode1 = BillingUtils.accountMode;
		// Only modes 1 and 11 keep the requests-only box. For example, mode 12 passes the first
		// block but loses this box here.
		if (mode1 != 1 && mode1 != 11) {
			findViewById(R.id.checkUsePosRequestsOnly).setVisibility(View.GONE);
		}

		int mode2 = BillingUtils.accountMode;
		// Outside modes 1 and 12, the assemble layout is hidden and the quick-balances box is
		// forced visible. The block at the mode3 check can hide that box again. Mode 11 ends with
		// the box shown, while mode 5 shows it here and hides it there.
		if ((mode2 != 1 && mode2 != 12)) {
			findViewById(R.id.layoutAssemblePos).setVisibility(View.GONE);
			showBalancesQuick2.setVisibility(View.VISIBLE);
		}

		// Mode 7 hides the table, showroom, update-time, open-table and call-log rows, plus
		// several drawer and printing boxes. Mode 7 has also already run through the first block.
		if (BillingUtils.accountMode == 7) {
			changeTables2.setVisibility(View.GONE);
			showMergeTable2.setVisibility(View.GONE);
			showHost2.setVisibility(View.GONE);
			showOpenDrawer2.setVisibility(View.GONE);
			showCalculatorAfterMaterial2.setVisibility(View.GONE);
			printRemoteSystem2.setVisibility(View.GONE);
			closeAfterDrawer2.setVisibility(View.GONE);
			printLatinOrderDefault.setVisibility(View.GONE);

			findViewById(R.id.layoutTableCount).setVisibility(View.GONE);
			findViewById(R.id.layoutShowroomsDef).setVisibility(View.GONE);
			findViewById(R.id.layoutUpdateTime).setVisibility(View.GONE);
			findViewById(R.id.layoutOpenTableMaterials).setVisibility(View.GONE);
			findViewById(R.id.layoutCallLogMain).setVisibility(View.GONE);
		}

		// Mode 14 keeps the merge-time row from the first block but hides order, pattern,
		// showroom, group, quantity, price and table rows.
		if (BillingUtils.accountMode == 14) {
			findViewById(R.id.layoutOrderOption00).setVisibility(View.GONE);
			findViewById(R.id.layoutOpenTableMaterials).setVisibility(View.GONE);
			findViewById(R.id.layoutUpdateTime).setVisibility(View.GONE);
			findViewById(R.id.layoutPosPatternsDef).setVisibility(View.GONE);
			findViewById(R.id.layoutShowroomsDef).setVisibility(View.GONE);
			findViewById(R.id.layoutGroupsPosDef).setVisibility(View.GONE);

			findViewById(R.id.layoutAddQty).setVisibility(View.GONE);
			findViewById(R.id.layoutPriceCount).setVisibility(View.GONE);
			findViewById(R.id.layoutTableCount).setVisibility(View.GONE);
		}

		// Modes 2, 3, 5, 6 and 8 hide the barcode, remote-print, host, drawer and call-log
		// controls. This runs after the quick-balances box was made visible above.
		int mode3 = BillingUtils.accountMode;
		if (mode3 == 2 || mode3 == 5
				|| mode3 == 3 || mode3 == 8
				|| mode3 == 6) {
			useBarcodeCard2.setVisibility(View.GONE);
			printRemoteSystem2.setVisibility(View.GONE);
			showBalancesQuick2.setVisibility(View.GONE);
			showHost2.setVisibility(View.GONE);
			showOpenDrawer2.setVisibility(View.GONE);
			closeAfterDrawer2.setVisibility(View.GONE);

			findViewById(R.id.layoutCallLogMain).setVisibility(View.GONE);
		}

		// Non-admins see these four controls disabled but still filled. onSettingsSaved still
		// reads them, so their stored values are saved back unchanged.
		if (!AppDatabase.isAdmin) {
			accumulationMaterialInPrinter.setEnabled(false);
			openTableMaterials1.setEnabled(false);
			openTableMaterials2.setEnabled(false);
			assemblePos.setEnabled(false);
		}
	}
}
