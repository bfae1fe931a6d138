/*
 * Runs a point-of-sale sales screen on top of PosBillScreen. A calculator entry field (amountEdit)
 * collects typed digits, and click listeners move that value into the discount, extra, tax and
 * payment fields before totals are recalculated. The chosen customer (customerGuid), payment type
 * (payType) and bill state (billState) are kept in fields and written out by saveBill. billState
 * is 0 for a plain save and 1 for a held bill, and printing sets it to 2 when printOnSave is on.
 * Printing validates and saves on a background thread inside a database transaction. Loading a
 * stored bill reads one Pos row and fills the fields on the UI thread, turning off action buttons
 * when the row's state, printer or export flags call for it.
 */
package acc.app.accapp;

import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.AccessLevel;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.BillInfo;
import acc.db.arbdatabase.InvoiceTotals;
import acc.db.arbdatabase.SearchDialog;
import acc.db.arbdatabase.TitledDialog;

import app.main.AppContext;
import app.main.BillingUtils;
import app.main.CustomerDisplay2;
import app.main.CustomerSearchDialog;
import app.main.FocusRequestThread;
import app.main.OptionLabels;
import app.main.PosTouchMenu;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

    public class PosSales extends PosBillScreen {

        /**
         * payTypeText shows the current payment type and opens the payment dialog when tapped;
         * billNumberText is written only through onBillNumbered.
         */
        public TextView payTypeText, billNumberText;
        /**
         * Calculator entry field: appendDigit and clickDeleteNum build its text, takeInputValue
         * consumes and clears it, and getRate and getSearchCode read it without clearing.
         */
        public ArbDBEditText amountEdit;
        /**
         * GUID of the selected customer. It starts as the zero GUID and is replaced by
         * loadCustomer when the customer row is found. saveBill writes it as the bill's account
         * GUID, and baseBillGuid returns it.
         */
        public String customerGuid;
        /**
         * payType is used as an index into OptionLabels.paymentTypes, and the dialog buttons
         * supply 0 to 5. billState is 0 after clickSave and 1 after clickHoldBill, and printBill
         * sets it to 2 when printOnSave is on. getListFilter looks for StateBill 1 in outstanding
         * mode.
         */
        public int payType, billState;
        /**
         * Shows the customer name, possibly prefixed by its code; its tag holds the plain name,
         * which createBillInfo reads.
         */
        public TextView customerText;
        /**
         * Rebuilt on every tap of the pay type label; PayTypeOptionListener dismisses it, so it
         * must already be assigned when an option button is tapped.
         */
        public TitledDialog payTypeDialog;
        /**
         * Set in onCreate when AppOptions.showPosCalculator is off. It hides the calculator layout
         * and shortens the pay type and bill number labels by dropping their prefixes;
         * loadCustomer also leaves out the code prefix.
         */
        public boolean hideCalculator;
        /**
         * Chooses the bill list filter in getListFilter; clickOutstandingBills sets it and
         * clickBill clears it, each before openBillList.
         */
        public boolean outstandingMode;
        public static final int defaultTag = 0;
        /**
         * Builds the payment dialog only when payTypesEnabled is set, so otherwise tapping the
         * label does nothing.
         */
        public final class PayTypeClickListener implements View.OnClickListener {
            @Override
            public void onClick(View arg0) {
                if (patternSettings.payTypesEnabled) {
                    try {
                        payTypeDialog = new TitledDialog(PosSales.this, R.layout.pay_type,
                                R.string.payment);
                        // Each option button carries an Integer tag, because PayTypeOptionListener
                        // casts getTag() back to Integer and passes it to setPayType.
                        Button butTemp = (Button) payTypeDialog
                                .findViewById(R.id.butCash);
                        butTemp.setTag(0);
                        butTemp.setOnClickListener(new PayTypeOptionListener());
                        butTemp = (Button) payTypeDialog
                                .findViewById(R.id.butFutures);
                        butTemp.setTag(1);
                        butTemp.setOnClickListener(new PayTypeOptionListener());
                        butTemp = (Button) payTypeDialog
                                .findViewById(R.id.butBank);
                        butTemp.setTag(2);
                        butTemp.setOnClickListener(new PayTypeOptionListener());
                        butTemp = (Button) payTypeDialog
                                .findViewById(R.id.butCreditCard);
                        butTemp.setTag(3);
                        butTemp.setOnClickListener(new PayTypeOptionListener());
                        // Credit card, gift card and PayPal are hidden through their wrapping
                        // layouts when disabled; their buttons still receive listeners.
                        if (!patternSettings.creditCardEnabled) {
                            payTypeDialog.findViewById(R.id.layoutCreditCard)
                                    .setVisibility(View.GONE);
                        }
                        butTemp = (Button) payTypeDialog
                                .findViewById(R.id.butGiftCard);
                        butTemp.setTag(4);
                        butTemp.setOnClickListener(new PayTypeOptionListener());
                        if (!patternSettings.giftCardEnabled) {
                            payTypeDialog.findViewById(R.id.layoutGiftCard)
                                    .setVisibility(View.GONE);
                        }
                        butTemp = (Button) payTypeDialog
                                .findViewById(R.id.butPaypal);
                        butTemp.setTag(5);
                        butTemp.setOnClickListener(new PayTypeOptionListener());
                        if (!patternSettings.paypalEnabled) {
                            payTypeDialog.findViewById(R.id.layoutPaypal).setVisibility(
                                    View.GONE);
                        }
                        butTemp = (Button) payTypeDialog
                                .findViewById(R.id.butCancel);
                        // Tag -1 tells PayTypeOptionListener to close the dialog without changing
                        // payType.
                        butTemp.setTag(-1);
                        butTemp.setOnClickListener(new PayTypeOptionListener());
                        // Tapping outside closes the dialog without reaching
                        // PayTypeOptionListener, so payType stays as it was.
                        payTypeDialog.setCanceledOnTouchOutside(true);
                        payTypeDialog.show();
                    }
                    catch (Exception ex) {
                        ArbGlobal.addError("Acc725", ex);
                    }
                }
            }
        }

        public final class CustomersClickListener implements View.OnClickListener {
            @Override
            public void onClick(View arg0) {
                // An empty string opens the customer search with no search text filled in.
                searchCustomers("");
            }
        }

        /**
         * Registered only when canView("card_customers") allows it. Returning true consumes the
         * long press, so the plain click that opens the customer search does not also fire.
         */
        public final class CardCustomersLongClickListener implements View.OnLongClickListener {
            @Override
            public boolean onLongClick(View v) {
                try {
                    AppContext.navigator.showActivityReconnect(CardCustomers.class);
                }
                catch (Exception ex) {
                    ArbGlobal.addError("DB388", ex);
                }
                return true;
            }
        }

        public final class PrintClickListener implements View.OnClickListener {
            @Override
            public void onClick(View arg0) {
                clickPrint(arg0);
            }
        }

        public final class SaveClickListener implements View.OnClickListener {
            @Override
            public void onClick(View arg0) {
                clickSave(arg0);
            }
        }

        public final class MenuClickListener implements View.OnClickListener {
            public void onClick(View view) {
                try {
                    PosTouchMenu menu = new PosTouchMenu();
                    // The touch menu is shown with the display-format option turned off.
                    menu.showDisplayFormat = false;
                    menu.show(PosSales.this, view);
                }
                catch (Exception e) {
                    ArbGlobal.addError("Acc955", e);
                }
            }
        }

        public PosSales() {
            hideCalculator = false;

            billState = 0;
            payType = 0;
            outstandingMode = false;
            // Placeholder value that stays in place until loadCustomer finds a customer row.
            customerGuid = "00000000-0000-0000-0000-000000000000";
        }

        @Override
        public final void onCreate(Bundle bundle) {
            // setContentView runs before the try block so that every findViewById call below has a
            // layout to search.
            super.onCreate(bundle);
            setContentView(R.layout.pos_sales);
            try {
                // Publishes this instance in the shared AppContext field.
                AppContext.posSales = this;
                // hideCalculator has to be decided before the setup calls below, because the label
                // methods they reach read it.
                if (!AppOptions.showPosCalculator) {
                    hideCalculator = true;
                }
                prepareScreen();
                setLayoutColorAndLang();
                bindActivity(this);
                refreshAll();
                setupLayout();
                if (hideCalculator) {
                    findViewById(R.id.layoutPosCalc).setVisibility(View.GONE);
                    findViewById(R.id.textBarcodeMain).setVisibility(View.GONE);
                }
                reloadTitle();
                int mode = BillingUtils.accountMode;
                // Because of operator precedence, this reads (mode is neither 1 nor 11) or
                // showOpenStairs is off. For example, mode 11 with the setting on keeps the cash
                // drawer control visible, while mode 2 hides it whatever the setting.
                if (mode != 1 && mode != 11 || !SettingsActivity.showOpenStairs) {
                    findViewById(R.id.layoutOpenStairs).setVisibility(View.GONE);
                }
                // Without the hold_bill permission, both the hold button and the outstanding bills
                // list are hidden.
                if (!BillingUtils.canView("hold_bill")) {
                    findViewById(R.id.layoutOutstandingBills).setVisibility(View.GONE);
                    findViewById(R.id.layoutHoldBill).setVisibility(View.GONE);
                }
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc277", ex);
            }
            // afterCreate sits outside the try, so it still runs when the setup above threw and
            // was logged.
            afterCreate();
            if (patternSettings.focusRequestEnabled) {
                new FocusRequestThread(this).start();
            }
        }

        @Override
        public final void resetScreen() {
            // paidAmount is zeroed before the base reset runs. skipTotalUpdate stays raised for
            // the whole reset and is lowered in finally, even when the reset throws.
            paidAmount = 0;
            skipTotalUpdate = true;
            AppSettings clConfig = patternSettings;
            super.resetScreen();
            try {
                lastItemIndex = -1;

                // Percent and amount modes return to the pattern defaults, and the table discount
                // mode copies the plain discount mode.
                discountIsPercent = clConfig.discountPercentDefault;
                taxIsPercent = clConfig.taxPercentDefault;
                discTableIsPercent = discountIsPercent;
                extraTableIsPercent = clConfig.extraPercentDefault;

                // loadCustomer also picks a pay type for the customer, so the setPayType call
                // right after it overrides that choice with the pattern default.
                loadCustomer(clConfig.defaultCustomerGuid);
                setPayType(clConfig.defaultPayType);

                // All amount fields are cleared first, so only the non-zero defaults below refill
                // them.
                discountEdit.setText("");
                discTableEdit.setText("");
                extraTableEdit.setText("");
                extraEdit.setText("");

                taxEdit.setText("");
                totalEdit.setText("");
                netEdit.setText("");
                firstCashEdit.setText("");
                firstBankEdit.setText("");
                firstPointsEdit.setText("");

                // A non-zero default tax is written and locked: a null key listener blocks typing
                // and the rate button is disabled.
                if (clConfig.defaultTaxAmount != 0.0) {
                    taxEdit.setText(BillingUtils.formatAmount(clConfig.defaultTaxAmount, false));
                    taxEdit.setKeyListener(null);
                    taxRateButton.setEnabled(false);
                }
                // A non-zero default discount goes into the table field or the plain field
                // depending on discountUsesTable, and the field it lands in is locked in the same
                // way.
                if (clConfig.defaultDiscountAmount != 0.0) {
                    if (clConfig.discountUsesTable) {
                        discTableEdit.setText(BillingUtils.formatAmount(clConfig.defaultDiscountAmount, false));
                        discTableEdit.setKeyListener(null);

                        discTableButton.setEnabled(false);
                    }
                    else {
                        discountEdit.setText(BillingUtils.formatAmount(clConfig.defaultDiscountAmount, false));
                        discountEdit.setKeyListener(null);

                        discountButton.setEnabled(false);
                    }
                }
                // A non-zero default extra is placed by extraUsesTable in the same way as the
                // discount.
                if (clConfig.defaultExtraAmount != 0.0) {
                    if (clConfig.extraUsesTable) {
                        extraTableEdit.setText(BillingUtils.formatAmount(clConfig.defaultExtraAmount, false));
                        extraTableEdit.setKeyListener(null);

                        extraTableButton.setEnabled(false);
                    }
                    else {
                        extraEdit.setText(BillingUtils.formatAmount(clConfig.defaultExtraAmount, false));
                        extraEdit.setKeyListener(null);
                    }
                }

                // Rows are reloaded before the totals are recalculated, so the totals reflect the
                // emptied bill.
                loadBillRows(true);
                recalcTotals();
                refreshAll();

            }
            catch (Exception e) {
                ArbGlobal.addError("Acc279", e);
            }
            finally {
                skipTotalUpdate = false;
            }
        }

        @Override
        public final void startSetting() {
            // Sets the base screen's table and column names and price layout before
            // super.startSetting runs at the end, and wires every view this screen owns.
            AppSettings clConfig = patternSettings;
            try {
                this.autoPriceFlag = false;
                this.priceType = R.layout.box_details_sales;
                this.hideSearchBox = true;
                this.numberColumn = "Number";
                this.dateColumn = "Date";
                this.dateFilterColumn = "Date";
                this.tableName = "Pos";

                // Applies the permissions for this pattern before any access-dependent views are
                // shown or hidden below.
                setupPermissions(this.patternGuid, true, false);

                // The calculator field feeds every fill listener and the search code, and the
                // on-screen numpad is its only input.
                amountEdit = (ArbDBEditText) findViewById(R.id.editNumberCal);
                amountEdit.showKeyboard = false;

                // The total edit fields must be bound here before the read-only and listener calls
                // below use them.
                bindTotalViews();

                // All total and payment fields are read-only. Their values arrive only through the
                // fill listeners, which take the calculator value when a field is tapped.
                totalEdit.setReadOnly();
                netEdit.setReadOnly();

                discountEdit.setReadOnly();

                extraEdit.setReadOnly();

                taxEdit.setReadOnly();
                discTableEdit.setReadOnly();

                extraTableEdit.setReadOnly();

                firstCashEdit.setReadOnly();
                firstBankEdit.setReadOnly();
                firstPointsEdit.setReadOnly();


                discTableEdit.setOnClickListener(new DiscountPercentFillListener());
                extraTableEdit.setOnClickListener(new ExtraPercentFillListener());

                discountEdit.setOnClickListener(new DiscountFillListener());
                extraEdit.setOnClickListener(new ExtraFillListener());

                taxEdit.setOnClickListener(new TaxFillListener());

                firstCashEdit.setOnClickListener(new CashFillListener());
                firstBankEdit.setOnClickListener(new BankFillListener());
                firstPointsEdit.setOnClickListener(new PointsFillListener());


                // The two table fields also get text watchers in addition to their click
                // listeners.
                discTableEdit.addTextChangedListener(discTableWatcher);
                extraTableEdit.addTextChangedListener(extraTableWatcher);

                // customerEdit holds an editor user and is loaded with users. printBill sets it to
                // the current user when printOnSave is on, and loadBillByGuid fills it from
                // EditorGUID.
                customerEdit = (UsersEdit) findViewById(R.id.editEditor);
                customerEdit.loadUsers(this);

                balanceText = (TextView) findViewById(R.id.textBalanceTop);
                // noteEdit is saved as the bill reference through getReference and saveBill, and
                // loadBillByGuid refills it from NumberRegester.
                noteEdit = (ArbDBEditText) findViewById(R.id.editNumberRegester);
                noteEdit.setHint(getLang(R.string.reference_number));
                findViewById(R.id.layoutPrintOrders).setVisibility(View.GONE);

                payTypeText = (TextView) findViewById(R.id.textPayType);
                payTypeText.setOnClickListener(new PayTypeClickListener());
                billNumberText = (TextView) findViewById(R.id.textNumberBill);

                customerText = (TextView) findViewById(R.id.textCustomers);
                customerText.setOnClickListener(new CustomersClickListener());
                if (BillingUtils.canView("card_customers")) {
                    customerText.setOnLongClickListener(new CardCustomersLongClickListener());
                }

                ArbDbButton butTemp = (ArbDbButton) findViewById(R.id.butPrint);
                butTemp.setIcon(R.drawable.but_print);
                butTemp.setOnClickListener(new PrintClickListener());
                // A long press on print opens settings, while a plain tap goes through clickPrint.
                butTemp.setOnLongClickListener(new SettingsLongClick());

                butTemp = (ArbDbButton) findViewById(R.id.butSave);
                butTemp.setIcon(R.drawable.but_save);
                butTemp.setOnClickListener(new SaveClickListener());

                // Runs after payTypeText is bound on the line above, because setPayType writes to
                // that label.
                setPayType(0);

                // Each item-detail column layout is hidden when its pattern setting is off.
                if (!clConfig.showUnityAdapter) {
                    findViewById(R.id.layoutUnityAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showBarcodeAdapter) {
                    findViewById(R.id.layoutBarcodeAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showSizeAdapter) {
                    findViewById(R.id.layoutSizeAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showColorAdapter) {
                    findViewById(R.id.layoutColorAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showNotesAdapter) {
                    findViewById(R.id.layoutNotesAdapter).setVisibility(View.GONE);
                }
                // The delete control is hidden when the user's delete access is Block.
                if (getDeleteAccess() == AccessLevel.Block) {
                    findViewById(R.id.layoutDeleteBill).setVisibility(View.GONE);
                }

                if (!clConfig.showVat) {
                    findViewById(R.id.layoutVATAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showVatCelsius) {
                    findViewById(R.id.layoutVATCelsiusAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showDisc) {
                    findViewById(R.id.layoutDiscAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showDiscCelsius) {
                    findViewById(R.id.layoutDiscCelsiusAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showExtra) {
                    findViewById(R.id.layoutExtraAdapter).setVisibility(View.GONE);
                }
                if (!clConfig.showExtraCelsius) {
                    findViewById(R.id.layoutExtraCelsiusAdapter).setVisibility(View.GONE);
                }

                if (!clConfig.showBonusQty) {
                    findViewById(R.id.layoutBonusQtyAdapter).setVisibility(View.GONE);
                }

                // The editor picker is shown only in account mode 1 with showEditor set; the
                // number-register and detailed-search layouts also need an admin user.
                if (clConfig.showEditor && BillingUtils.accountMode == 1)
                    findViewById(R.id.layoutEditor).setVisibility(View.VISIBLE);

                if (clConfig.showNumberRegester && AppDatabase.isAdminUser()) {
                    findViewById(R.id.layoutNumberRegester).setVisibility(View.VISIBLE);
                }

                if (clConfig.showDetailedSearch && AppDatabase.isAdminUser()) {
                    findViewById(R.id.layoutDetailedSearch).setVisibility(View.VISIBLE);
                }

                if (clConfig.showOriginalBills)
                    findViewById(R.id.layoutOriginalBills).setVisibility(View.VISIBLE);

                // The return control is hidden when returnGuid is the zero GUID or the screen is
                // in merge mode.
                if (clConfig.returnGuid.equals("00000000-0000-0000-0000-000000000000") || isMergeMode())
                    findViewById(R.id.layoutReturn).setVisibility(View.GONE);

                if (!SettingsActivity.showSavePosButton) {
                    findViewById(R.id.layoutSave).setVisibility(View.GONE);
                }

                // The base setup runs only after this screen's fields and listeners are in place.
                // The item adapter is then bound to currentGuid with an empty DocumentState array.
                super.startSetting();
                itemAdapter.bindBill(new acc.db.arbdatabase.DocumentState[0], currentGuid, priceType, priceColumnName(),
                        false, clConfig, true, false);
                initNumpad();
                loadBillRows(true);
                loadExtras();
                refreshAll();

                // Customer display errors are caught on their own, so a failure there still lets
                // the menu and save-access setup below run.
                try {
                    CustomerDisplay2.bindDisplayService();

                    showCustomerScreens();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc232", ex);
                }

                final ImageView butMenu = (ImageView) findViewById(R.id.imageMenu);
                butMenu.setImageResource(R.drawable.arb_db_menu);
                butMenu.setOnClickListener(new MenuClickListener());

                // Save can be hidden twice: once above by the showSavePosButton setting, and here
                // when save access is Block.
                if (getSaveAccess() == AccessLevel.Block) {
                    findViewById(R.id.layoutSave).setVisibility(View.GONE);
                }
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc278", ex);
            }
        }

        @Override
        public final String getListFilter() {
            // In outstanding mode the list is limited to this pattern's unexported bills with
            // StateBill 1, the state clickHoldBill saves, created by the current user. The GUID
            // values are concatenated straight into the SQL text.
            if (this.outstandingMode) {
                return "" + " (PosPatternsGUID = '"
                        + patternGuid
                        + "') and (IsExport = 0) "
                        + " and (StateBill = "
                        + Integer.toString(1)
                        + ") "
                        + " and (Pos.UserGUID = '" + AppDatabase.userGuid
                        + "') ";
            }
            else {
                // Outside outstanding mode the base screen's filter is used unchanged.
                return this.baseFilter;
            }
        }

        @Override
        public final void onTotalsUpdated() {
            // Clears the calculator once totals change, so a typed value is not applied a second
            // time.
            amountEdit.setText("");
        }

        @Override
        public final String getSearchCode() {
            try {
                // The trimmed calculator text is the search code; an exception is logged and gives
                // an empty code.
                return this.amountEdit.getStr().trim();
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc280", ex);
                return "";
            }
        }

        @Override
        public final boolean saveBillOnly(boolean editingBill,
                                          boolean usingBillNumber) throws Exception {
            // The base save runs first. This override then calls saveBill with saveReport false,
            // which goes to updateBill. It always returns true, and exceptions reach the caller.
            super.saveBillOnly(editingBill, usingBillNumber);
            saveBill(editingBill, usingBillNumber, false);
            return true;
        }

        @Override
        public final boolean saveBillWithRecord(boolean editingBill,
                                                boolean usingBillNumber) throws Exception {
            // The base method runs first, then saveBill with saveReport true, which goes to
            // insertBill with the editing and numbering flags.
            super.saveBillWithRecord(editingBill, usingBillNumber);
            saveBill(editingBill, usingBillNumber, true);
            return true;
        }

        @Override
        public final String getMaxDate() {
            return AppDatabase.getDateNow();
        }

        @Override
        public final double takeInputValue() {
            try {
                String s = amountEdit.getStr();
                amountEdit.setText("");
                return ArbConvert.StrToDouble(s);
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc280", ex);
                return 0.0;
            }
        }

        @Override
        public final double getRate() {
            // Unlike takeInputValue, this reads the calculator value without clearing it.
            return amountEdit.getDouble();
        }

        @Override
        public final String getReference() {
            return noteEdit.getStr();
        }

        @Override
        public final String baseBillGuid() {
            return customerGuid;
        }

        @Override
        public final int getPaymentType() {
            return payType;
        }

        @Override
        public final int getBillState() {
            return billState;
        }

        @Override
        public final String getBillDate() {
            // The first getDateNow result is discarded; only the second call's date is returned.
            AppDatabase.getDateNow();
            return AppDatabase.getDateNow();
        }

        public final void setPayType(int nPayType) {
            try {
                // payType is stored before the label lookup. An index outside
                // OptionLabels.paymentTypes therefore still changes payType, while the exception
                // is logged and the label stays as it was.
                this.payType = nPayType;
                if (hideCalculator) {
                    // With the calculator hidden, only the type name is shown; otherwise it is
                    // prefixed by the payment label and ": ".
                    payTypeText.setText(getLang(OptionLabels.paymentTypes[nPayType]));
                }
                else {
                    payTypeText.setText(getLang(R.string.payment) + ": "
                            + getLang(OptionLabels.paymentTypes[nPayType]));
                }
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc282", ex);
            }
        }

        @Override
        public final void setActionButtonsEnabled(boolean enabled) {
            super.setActionButtonsEnabled(enabled);
            // The hold and delete buttons follow the same enabled state as the base action
            // buttons, so a locked bill loses them too.
            findViewById(R.id.butHoldBill).setEnabled(enabled);
            findViewById(R.id.butDeleteBill).setEnabled(enabled);
        }

        @Override
        public void clickSave(View view) {
            // State 0 marks a normal save; clickHoldBill calls the base save directly with state
            // 1, so it skips this reset.
            this.billState = 0;
            super.clickSave(view);
        }

        public void clickDeleteBill(View view) {
            deleteBill();
        }

        public void clickClear(View view) {
            this.amountEdit.setText("");
        }

        public void clickNext(View view) {
        }

        public void clickNumber0(View view) {
            // Every digit button goes through appendDigit, which handles leading zeros and the
            // sign.
            appendDigit("0");
        }

        public void clickNumber1(View view) {
            appendDigit("1");
        }

        public void clickNumber2(View view) {
            appendDigit("2");
        }

        public void clickNumber3(View view) {
            appendDigit("3");
        }

        public void clickNumber4(View view) {
            appendDigit("4");
        }

        public void clickNumber5(View view) {
            appendDigit("5");
        }

        public void clickNumber6(View view) {
            appendDigit("6");
        }

        public void clickNumber7(View view) {
            appendDigit("7");
        }

        public void clickNumber8(View view) {
            appendDigit("8");
        }

        public void clickNumber9(View view) {
            appendDigit("9");
        }

        public final void appendDigit(String value) {
            // Fallback text used when the result collapses to "00" or a lone ".".
            String number = "0";
            String old = "";
            try {
                old = this.amountEdit.getStr();
                // "-" toggles a leading minus instead of appending: "-12" becomes "12" and "12"
                // becomes "-12".
                if (value.equals("-")) {
                    if (old.indexOf("-") == 0) {
                        old = old.substring(1, old.length());
                    }
                    else {
                        old = "-".concat(old);
                    }

                    this.amountEdit.setText(old);
                }
                else {
                    // A field holding exactly "0" is replaced rather than extended, so "0"
                    // followed by 7 gives "7", not "07".
                    if (!old.equals("0")) {
                        old = old.concat(value);
                    }
                    else {
                        old = value;
                    }

                    // A result of "00" is collapsed back to "0".
                    if (old.equals("00")) {
                        old = number;
                    }

                    // A lone point becomes "0.". For example, clickComma on an empty field gives
                    // "0.", and 5 after that gives "0.5".
                    if (old.equals(".")) {
                        old = number + ".";
                    }

                    this.amountEdit.setText(old);
                }
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc292", ex);
            }

        }

        public void clickDeleteNum(View view) {
            try {
                // Drops the last character. A single character leaves the field empty, and an
                // empty field stays empty.
                String s = amountEdit.getStr();
                if (s.length() == 1)
                    s = "";
                else if (s.length() > 1)
                    s = s.substring(0, s.length() - 1);
                amountEdit.setText(s);
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc293", ex);
            }

        }

        public void clickComma(View view) {
            // Appends a point only when none exists yet, so the value keeps one decimal separator.
            if (amountEdit.getStr().indexOf(".") < 0)
                appendDigit(".");
        }

        public void clickMinus(View view) {
            appendDigit("-");
        }

        public void clickScreenClear(View view) {
            resetScreen();
        }

        public void clickOpenStairs(View view) {
            // Opens the cash drawer through the print manager for the current user.
            AppContext.printManager.openCashDrawer(this, AppDatabase.userGuid);
        }

        public final void loadCustomer(String guid) {
            // Reads the customer by GUID and uses at most the first row, because the loop breaks
            // after one pass.
            AppSettings clConfig = patternSettings;
            try {
                String query = " select GUID, Code, "
                        + AppDatabase.getNameColumn()
                        + " as Name, AccountGUID from Customers as cust "
                        + " where GUID = '" + guid + "' ";
                ArbDbCursor dataTemp = null;
                // Stays at the zero GUID when no row is found, and is passed to refreshBalance
                // that way.
                String accountGuid = "00000000-0000-0000-0000-000000000000";
                try {
                    dataTemp = AppDatabase.getSqlDb().rawQuery(query);
                    dataTemp.moveToFirst();
                    while (!dataTemp.isAfterLast()) {
                        accountGuid = dataTemp.getGuid("AccountGUID");
                        customerGuid = dataTemp.getGuid("GUID");
                        String name = dataTemp.getStr("Name");
                        // The tag keeps the plain name, without the code prefix, for
                        // createBillInfo.
                        customerText.setTag(name);
                        if (hideCalculator) {
                            customerText.setText(name);
                        }
                        else {
                            // The code prefix is added only when the calculator is shown and
                            // AppOptions.isShowCode is on.
                            if (AppOptions.isShowCode) {
                                name = dataTemp.getStr("Code") + "- " + name;
                            }

                            customerText.setText(name);
                        }

                        // Only the loaded GUID is upper-cased before comparing, so it matches only
                        // a settings value stored in upper case. The default customer gets pay
                        // type 0; every other customer gets customerPayType.
                        if (customerGuid
                                .toUpperCase()
                                .equals(
                                        clConfig.defaultCustomerGuid)) {
                            setPayType(0);
                        }
                        else {
                            setPayType(clConfig.customerPayType);
                        }

                        break;
                    }
                }
                finally {
                    // The cursor is closed in finally even when reading a column throws.
                    if (dataTemp != null)
                        dataTemp.close();
                    dataTemp = null;
                }

                // refreshBalance runs whether or not a row was found, using the requested GUID
                // rather than the loaded one.
                refreshBalance(guid, accountGuid);

            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc282", ex);
            }
        }

        public final void searchCustomers(String number) {
            AppSettings clConfig = patternSettings;
            try {
                // Lists customers marked visible and visible in POS whose account is visible and
                // has TypeBalance 0 or 1, then adds the shared account scope filter.
                String searchQuery = "";
                // Only SQL Server gets a TOP showMaxSearch cap; other dialects run the query without a
                // limit.
                if (AppDatabase.getSqlDb().typeSQL == ArbSQLClass.TypeSQL.MSSQL)
                    searchQuery = " select  top " + AppOptions.showMaxSearch;
                else
                    searchQuery = " select ";
                searchQuery += " GUID, Number, Code, "
                        + AppDatabase.getNameColumn() + " as Name from Customers";
                searchQuery += " where (IsView = 1) and (IsViewPos = 1) ";

                // With currencyFilter on, accounts must also have UseCurrencyID 0 or 1, or use the
                // pattern's currency GUID.
                if (clConfig.currencyFilter) {
                    searchQuery += " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) and (UseCurrencyID = 0 or UseCurrencyID = 1 or CurrencyGUID = '"
                            + clConfig.currencyGuid + "' ) )) ";
                }
                else {
                    searchQuery += " and (AccountGUID in (select GUID from Accounts where (TypeBalance = 0 or TypeBalance = 1) and (IsView = 1) )) ";
                }

                searchQuery += BillingUtils.accountScopeFilter();

                SearchDialog searchDialog = new SearchDialog(this);
                // Codes appear only when both code options are on and allowCustNameRepeat is also
                // set. For example, both options on with allowCustNameRepeat off still gives
                // false.
                searchDialog.showCode = AppOptions.isShowCode
                        && AppOptions.isShowCodeCust;
                searchDialog.searchColumn = AppDatabase.getNameColumn();
                searchDialog.keyColumn = AppDatabase.getCodeColumn();
                searchDialog.extraColumn = "Phone";
                searchDialog.extraColumn2 = "Mobile";
                searchDialog.orderBy = AppDatabase.getNameColumn();
                if (searchDialog.showCode && !SettingsActivity.allowCustNameRepeat) {
                    searchDialog.showCode = false;
                }
                // The third argument passes whether the user may view card customers.
                searchDialog.showTable(AppDatabase.getSqlDb(), searchQuery,
                        BillingUtils.canView("card_customers"));
                // Assigning Source to SearchDialog Instance variable
                searchDialog.sourceHolder = new SearchResultListener(searchDialog);
                // Assigning Destination/Result Listener to SearchDialog Instance variable
                searchDialog.resultHolder = new NoOpCustomerListener();

                // A non-empty number is copied into the dialog's search box, as onCustomerNotFound
                // does with unmatched text.
                if (!number.equals(""))
                    searchDialog.editSearch.setText(number);
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc467", ex);
            }

        }

        public final boolean saveBill(boolean editingBill,
                                      boolean usingBillNumber, boolean saveReport) throws Exception {
            // Each date is taken fresh from the database helpers at save time, and the bill GUID
            // passed on is the zero GUID.
            String billGuid = "00000000-0000-0000-0000-000000000000";
            String safeBillDate = AppDatabase.getDateNow();
            String editDate = AppDatabase.getDateTimeNow();
            String billDate = AppDatabase.getDateNow();
            String accountGuid = customerGuid;
            String reference = noteEdit.getStr();
            // Totals are computed at the current price scale before either write path runs.
            double scale = getPriceScale();
            InvoiceTotals totals = computeTotals(scale);
            // The value passed in the billNumber position is the current payType.
            int billNumber = payType;
            String note = "";
            int state = billState;
            // saveReport true inserts with the editing and numbering flags; false updates without
            // them. Both pass state from billState, which the callers set to 0, 1 or 2 beforehand.
            if (saveReport) {
                insertBill(editingBill, usingBillNumber, safeBillDate, editDate,
                        billDate, accountGuid, billGuid, "00000000-0000-0000-0000-000000000000",
                        0, billNumber, note, state, reference, totals);
            }
            else {
                updateBill(safeBillDate, editDate, billDate, accountGuid,
                        billGuid, "00000000-0000-0000-0000-000000000000", 0, billNumber, note, state,
                        reference, totals);
            }

            return true;
        }

        public final class PayTypeOptionListener implements View.OnClickListener {
            public void onClick(View view) {
                // The tag must be an Integer, as PayTypeClickListener sets it; -1 only closes the
                // dialog.
                int type = (Integer) view.getTag();
                if (type != -1) {
                    setPayType(type);
                }

                payTypeDialog.dismiss();
            }
        }

        /**
         * When the calculator is blank nothing changes. Otherwise the value is consumed and
         * cleared through takeInputValue, written into the table discount field, and totals are
         * recalculated. The other fill listeners below follow the same steps for their own field.
         */
        public final class DiscountPercentFillListener implements View.OnClickListener {
            public void onClick(View arg0) {
                try {
                    if (amountEdit.getStr().trim().equals("")) {
                        return;
                    }
                    double amount = takeInputValue();

                    discTableEdit.setPrice(amount);
                    recalcTotals();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
            }
        }

        /**
         * Moves the calculator value into the table extra field.
         */
        public final class ExtraPercentFillListener implements View.OnClickListener {
            public void onClick(View arg0) {
                try {
                    if (amountEdit.getStr().trim().equals("")) {
                        return;
                    }
                    double amount = takeInputValue();

                    extraTableEdit.setPrice(amount);
                    recalcTotals();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
            }
        }

        /**
         * Moves the calculator value into the plain discount field.
         */
        public final class DiscountFillListener implements View.OnClickListener {
            public void onClick(View arg0) {
                try {
                    if (amountEdit.getStr().trim().equals("")) {
                        return;
                    }
                    double amount = takeInputValue();

                    discountEdit.setPrice(amount);
                    recalcTotals();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
            }
        }

        /**
         * Moves the calculator value into the plain extra field.
         */
        public final class ExtraFillListener implements View.OnClickListener {
            public void onClick(View arg0) {
                try {
                    if (amountEdit.getStr().trim().equals("")) {
                        return;
                    }
                    double amount = takeInputValue();

                    extraEdit.setPrice(amount);
                    recalcTotals();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
            }
        }

        /**
         * Moves the calculator value into the tax field.
         */
        public final class TaxFillListener implements View.OnClickListener {
            public void onClick(View arg0) {
                try {
                    if (amountEdit.getStr().trim().equals("")) {
                        return;
                    }
                    double amount = takeInputValue();

                    taxEdit.setPrice(amount);
                    recalcTotals();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
            }
        }

        /**
         * Moves the calculator value into the cash payment field.
         */
        public final class CashFillListener implements View.OnClickListener {
            public void onClick(View arg0) {
                try {
                    if (amountEdit.getStr().trim().equals("")) {
                        return;
                    }
                    double amount = takeInputValue();

                    firstCashEdit.setPrice(amount);
                    recalcTotals();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
            }
        }

        /**
         * Moves the calculator value into the bank payment field.
         */
        public final class BankFillListener implements View.OnClickListener {
            public void onClick(View arg0) {
                try {
                    if (amountEdit.getStr().trim().equals("")) {
                        return;
                    }
                    double amount = takeInputValue();

                    firstBankEdit.setPrice(amount);
                    recalcTotals();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
            }
        }

        /**
         * Moves the calculator value into the points payment field.
         */
        public final class PointsFillListener implements View.OnClickListener {
            public void onClick(View arg0) {
                try {
                    if (amountEdit.getStr().trim().equals("")) {
                        return;
                    }
                    double amount = takeInputValue();

                    firstPointsEdit.setPrice(amount);
                    recalcTotals();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc281", ex);
                }
            }
        }

        @Override
        public final void onCustomerChosen(String guid) {
            // The GUID is kept even when loadCustomer finds no row; when a row is found,
            // loadCustomer rewrites it from that row and resets the pay type.
            this.customerGuid = guid;
            loadCustomer(guid);
        }

        public static BillInfo createBillInfo(PosSales sales) {
            BillInfo info = new BillInfo(0);
            info.name = sales.patternSettings.name;
            // Reads the plain name loadCustomer stored in the label's tag, not the displayed text,
            // which may carry a code prefix.
            info.customerName = sales.customerText.getTag().toString();
            return info;
        }

        /**
         * Prints the current bill on a background thread. isSecondTemplate is flipped while
         * AppOptions.isUseLatinPrintAll is set. With checkSettings on and an unlocked bill, input is
         * validated, the bill is saved when needed, and then it is printed. Otherwise the bill at
         * currentGuid is printed as is, without saving.
         */
        public final void printBill(View view,
                                    boolean secondTemplate, boolean preview,
                                    boolean isA4, boolean checkSettings) {
            // The flag is inverted when isUseLatinPrintAll is on. For example, secondTemplate
            // false with that option on prints with the second template.
            boolean isSecondTemplate = secondTemplate;
            if (AppOptions.isUseLatinPrintAll)
                isSecondTemplate = !isSecondTemplate;

            // Validation and saving happen only when checkSettings is true and the bill is not
            // locked; otherwise the else branch prints currentGuid as stored.
            if (checkSettings && (!isBillLocked())) {
                if (!validateInput()) {
                    return;
                }
                try {
                    // With printOnSave on, the current user is set as the editor before the save.
                    if (patternSettings.printOnSave)
                        customerEdit.setGUID(AppDatabase.userGuid);

                    // The wait dialog is closed by closeDialogWait on every path of the thread
                    // below, including when checkBeforeSave fails.
                    disableViewAndShowWait(view, R.string.print_please_wait, false);
                    final View tempView = view;
                    final boolean tempFlag = isSecondTemplate;
                    Thread th = new Thread() {
                        public void run() {
                            if (checkBeforeSave(tempView)) {
                                // Records whether currentGuid held the zero GUID before saving.
                                // After a failure that case is cleared with clearForNewBill,
                                // following restoreState.
                                boolean savedState = currentGuid
                                        .equals("00000000-0000-0000-0000-000000000000");

                                String billGuid = currentGuid;
                                int billNo = currentId;
                                // printing stays off when the save fails or raises an error
                                boolean printing = false;
                                boolean saved = false;
                                try {
                                    // The save and the saved-bill notification share one
                                    // transaction: success commits it, and any exception rolls it
                                    // back.
                                    AppDatabase.getDb().transactionBegin();
                                    printing = true;
                                    // When hasUnsavedChanges() returns true, no save is made and
                                    // the current GUID and number are printed; otherwise
                                    // saveIfAllowed runs.
                                    if ((hasUnsavedChanges()) || (!checkSettings)) {
                                        saved = false;
                                        billGuid = currentGuid;
                                        billNo = currentId;
                                    }
                                    else {
                                        // With printOnSave on, the bill is saved with state 2.
                                        if (patternSettings.printOnSave)
                                            billState = 2;

                                        saved = saveIfAllowed(false, false);

                                        if (saved) {
                                            billGuid = currentGuid;
                                            billNo = currentId;
                                        }
                                        else {
                                            // A save that returns false prints nothing, but the
                                            // transaction is still committed on the line below.
                                            printing = false;
                                        }
                                    }

                                    if (saved) {
                                        AppContext.notifyBillSaved(PosSales.this,
                                                billGuid,
                                                patternSettings.printOnSave);
                                    }

                                    AppDatabase.getDb().transactionSuccess();

                                }
                                catch (Exception ex) {
                                    ArbGlobal.addError("Acc605",
                                            ex);
                                    printing = false;
                                    AppDatabase.getDb().transactionRollback();
                                    AppDatabase.restoreState(PosSales.this);
                                    if (savedState)
                                        clearForNewBill();

                                    showMesDialog(R.string.meg_error_saving,
                                            ex.getMessage());
                                }
                                finally {
                                    closeDialogWait(tempView);
                                    // Printing runs on this background thread. Afterwards, the
                                    // saved bill is reopened unless printOnSave or kitchen
                                    // printing is on, in which case the screen is refreshed for
                                    // the next bill.
                                    if (printing) {
                                        saveAndPrintBill(billGuid, patternSettings.billType, false, tempFlag,
                                                AppDatabase.userGuid, preview, isA4,
                                                patternSettings.printCopies, createBillInfo(PosSales.this));
                                        if ((!patternSettings.printOnSave)
                                                && (!AppOptions.isKitchenPrint)) {
                                            openSavedBill(billNo, billGuid);
                                        }
                                        else {
                                            refreshAfterSave();
                                        }
                                    }
                                }
                            }
                            else {
                                closeDialogWait(tempView);
                            }
                        }
                    };
                    th.start();
                }
                catch (Exception ex) {
                    ArbGlobal.addError("Acc905", ex);
                }

            }
            else {
                // No validation or save happens on this path; the bill already at currentGuid is
                // printed with the same wait dialog handling.
                disableViewAndShowWait(view, R.string.print_please_wait, false);
                final View tempView = view;
                final boolean tempFlag = isSecondTemplate;
                Thread th = new Thread() {
                    public void run() {
                        try {
                            saveAndPrintBill(currentGuid, patternSettings.billType, false, tempFlag,
                                    AppDatabase.userGuid, preview, isA4,
                                    patternSettings.printCopies, createBillInfo(PosSales.this));
                        }
                        catch (Exception ex) {
                            ArbGlobal.addError("Acc1130", ex);
                        }
                        finally {
                            closeDialogWait(tempView);
                        }
                    }
                };
                th.start();
            }
        }

        public void clickPrint(View view) {
            // A plain print tap prints on receipt size without the second template, previews
            // according to printPreview, and validates and saves first.
            printBill(view, false, SettingsActivity.printPreview, false, true);
        }

        @Override
        public void previewA4(View view) {
            super.previewA4(view);
            // Each preview and print override calls its base method, then printBill with its own
            // template, preview and A4 flags.
            printBill(view, SettingsActivity.printLatinDefault, true, true, true);
        }

        @Override
        public void previewA4Latin(View view) {
            super.previewA4Latin(view);
            printBill(view, true, true, true, true);
        }

        @Override
        public void previewBill(View view) {
            super.previewBill(view);
            printBill(view, SettingsActivity.printLatinDefault, true, false, true);
        }

        @Override
        public void previewLatin(View view) {
            super.previewLatin(view);
            // The Latin variants pass the opposite of printLatinDefault.
            printBill(view, !SettingsActivity.printLatinDefault, true, false,
                    true);
        }

        @Override
        public void previewWithout(View view) {
            super.previewWithout(view);
            // The Without variants pass checkSettings false, so the stored bill is printed with no
            // validation or save.
            printBill(view, SettingsActivity.printLatinDefault, true, false, false);
        }

        @Override
        public void printingBill(View view) {
            super.printingBill(view);
            printBill(view, SettingsActivity.printLatinDefault,
                    SettingsActivity.printPreview, false, true);
        }

        @Override
        public void printingLatin(View view) {
            super.printingLatin(view);
            printBill(view, !SettingsActivity.printLatinDefault,
                    SettingsActivity.printPreview, false, true);
        }

        @Override
        public void printingWithout(View view) {
            super.printingWithout(view);
            printBill(view, SettingsActivity.printLatinDefault,
                    SettingsActivity.printPreview, false, false);
        }

        public void clickBill(View view) {
            // Clearing outstandingMode makes the list use baseFilter.
            this.outstandingMode = false;
            openBillList();
        }

        @Override
        public final void onCustomerNotFound(String text) {
            // Text that matched no customer is reopened in the customer search with that text
            // filled in.
            searchCustomers(text);
        }

        public void clickReturn(View view) {
            openPatternScreen();
        }

        public void clickHoldBill(View view) {
            // State 1 marks a held bill. Calling the base clickSave directly skips this class's
            // clickSave, which would reset the state to 0.
            this.billState = 1;
            super.clickSave(view);
        }

        public void clickSearch(View view) {
            MaterialSearchDialog searchDialog = new MaterialSearchDialog(
                    this, priceColumnName(), patternSettings.storeGuid,
                    patternSettings.groupGuid, isMergeMode());
            // When a material is chosen, its Code is looked up by GUID through a bound parameter
            // and passed to applySearchResult; an empty code is used when no row matches.
            searchDialog.listener = new MaterialSearchDialog.OnMaterialSelectedListener() {
                public void onSelected(String guid) {
                    try {
                        applySearchResult(valueStr(" select Code from Materials where GUID = ? ", "Code", "", guid), false);
                    }
                    catch (Exception ex) {
                        ArbGlobal.addError("Acc298", ex);
                    }
                }
            };
        }

        public void clickDetailedSearch(View view) {
            // The dialog is given the pattern settings and the bill's ReferenceGUID stored in
            // originalBillGuid.
            CustomerSearchDialog customerSearchDialog = new CustomerSearchDialog(
                    PosSales.this, patternSettings, this.originalBillGuid);
        }

        public void clickOutstandingBills(View view) {
            // Held bills are listed through getListFilter, which checks outstandingMode.
            this.outstandingMode = true;
            openBillList();
        }

        @Override
        public final void loadBillByGuid(String guid, int action) throws Exception {
            // The base load runs first, then loadingBill is raised and the customer display is
            // cleared before the row is read.
            super.loadBillByGuid(guid, action);
            loadingBill = true;
            try {
                CustomerDisplay2.showOnCustomerDisplay("-",
                        "", "00000000-0000-0000-0000-000000000000");
            }
            catch (Exception ex) {
                ArbGlobal.addError("Acc056", ex);
            }

            lastItemIndex = -1;

            String filter = " where GUID = '" + guid + "'";

            // Reads the bill header by GUID; only the first row is used, because the loop ends
            // with break.
            String query = " select Number, NumberDay, "
                    + "GUID, Printer, EditorGUID, ReferenceGUID, NumberRegester, CustomerGUID, HostGUID, TableGUID, Date, PayType, StateBill, WebGUID, Notes, Total, "
                    + " PayCash, PayBank, PayPoints, Disc, DiscCelsius, Paid, Extra, ExtraCelsius, Tax, TaxCelsius, SecurityID, IsRecycleBin, CurrencyVal, IsExport, ModifiedDate, UserGUID from "
                    + tableName + filter;
            final ArbDbCursor mainCursor = AppDatabase.getDb().rawQuery(query);
            mainCursor.moveToFirst();
            while (!mainCursor.isAfterLast()) {
                fillBillFields(mainCursor);
                // ReferenceGUID is kept as originalBillGuid, which loadBillName uses and
                // clickDetailedSearch passes on.
                this.originalBillGuid = mainCursor.getGuid("ReferenceGUID");
                loadBillName(this.originalBillGuid);

                // View updates are posted to the UI thread, and the cursor is read and closed
                // inside the posted runnable.
                runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            if (patternSettings.currencyEnabled) {
                                // CurrencyVal is used only when currency is enabled; otherwise the
                                // rate is fixed at 1.0.
                                exchangeRate = mainCursor.getDouble("CurrencyVal");
                            }
                            else {
                                exchangeRate = 1.0;
                            }

                            onBillNumbered(mainCursor.getInt("Number"),
                                    mainCursor.getInt("NumberDay"));
                            // Stored amounts are divided by getPriceScale. A non-zero DiscCelsius
                            // means percent mode and shows the rate; otherwise the scaled amount
                            // is shown. For example, Disc 500 at a scale of 100 shows 5.
                            double additionalDiscount = mainCursor.getDouble("Disc") / getPriceScale();
                            double additionalDiscountRate = mainCursor.getDouble("DiscCelsius");
                            discountIsPercent = additionalDiscountRate != 0.0;

                            if (discountIsPercent) {
                                discountEdit.setText(BillingUtils.formatAmount(additionalDiscountRate, false));
                            }
                            else {
                                discountEdit.setText(BillingUtils.formatAmount(additionalDiscount, false));
                            }

                            // Extra follows the same rule through ExtraCelsius; the variable names
                            // are reused for it.
                            additionalDiscount = mainCursor.getDouble("Extra") / getPriceScale();
                            additionalDiscountRate = mainCursor.getDouble("ExtraCelsius");
                            extraIsPercent = additionalDiscountRate != 0.0;

                            if (extraIsPercent) {
                                extraEdit.setText(BillingUtils.formatAmount(additionalDiscountRate, false));
                            }
                            else {
                                extraEdit.setText(BillingUtils.formatAmount(additionalDiscount, false));
                            }

                            additionalDiscount = mainCursor.getDouble("Tax") / getPriceScale();
                            additionalDiscountRate = mainCursor.getDouble("TaxCelsius");
                            taxIsPercent = additionalDiscountRate != 0.0;

                            // When both the tax amount and rate are zero, percent mode falls back
                            // to the pattern's taxPercentDefault. For example, a bill with no tax
                            // and a percent default shows rate 0 in percent mode.
                            if ((additionalDiscount == 0.0 && additionalDiscountRate == 0.0)) {
                                taxIsPercent = patternSettings.taxPercentDefault;
                            }
                            if (taxIsPercent) {
                                taxEdit.setText(BillingUtils.formatAmount(additionalDiscountRate, false));
                            }
                            else {
                                taxEdit.setText(BillingUtils.formatAmount(additionalDiscount, false));
                            }

                            // The cash, bank and points payments are divided by the same price
                            // scale before being shown.
                            firstCashEdit.setPrice(mainCursor.getDouble("PayCash")
                                    / getPriceScale());
                            firstBankEdit.setPrice(mainCursor.getDouble("PayBank")
                                    / getPriceScale());
                            firstPointsEdit.setPrice(mainCursor.getDouble("PayPoints")
                                    / getPriceScale());

                            // loadCustomer picks a pay type of its own, so the stored PayType set
                            // right after it wins.
                            loadCustomer(mainCursor.getGuid("CustomerGUID"));
                            setPayType(mainCursor.getInt("PayType"));

                            String billLabel = getLang(R.string.bill_number);
                            String numberText = mainCursor.getStr("Number");
                            try {
                                CustomerDisplay2.showOnCustomerDisplay(
                                        billLabel,
                                        numberText,
                                        "00000000-0000-0000-0000-000000000000");
                            }
                            catch (Exception ex) {
                                ArbGlobal.addError("Acc108", ex);
                            }

                            // The paid amount is scaled like the other stored amounts.
                            paidAmount = mainCursor.getDouble("Paid") / getPriceScale();

                            customerEdit.setGUID(mainCursor.getGuid("EditorGUID"));
                            noteEdit.setText(mainCursor.getStr("NumberRegester"));

                            // Any one rule turns editing off: StateBill 2 with usePosRequestsOnly
                            // on, StateBill 2 with allowModifyAfterClosed off, Printer above 0
                            // while sync is inactive, or an exported row.
                            boolean editable = true;

                            if ((SettingsActivity.usePosRequestsOnly)
                                    && ((mainCursor.getInt("StateBill") == 2))) {
                                editable = false;
                            }

                            if ((!SettingsActivity.allowModifyAfterClosed)
                                    && ((mainCursor.getInt("StateBill") == 2))) {
                                editable = false;
                            }

                            if ((!AppOptions.isSyncActive()) && (mainCursor.getInt("Printer") > 0)) {
                                editable = false;
                            }
                            // if exported
                            if (mainCursor.getBool("IsExport")) {
                                editable = false;
                            }

                            if (editable) {
                                // setActionButtonsEnabled also covers the hold and delete buttons
                                // through this class's override.
                                setActionButtonsEnabled(true);
                            }
                            else {
                                setActionButtonsEnabled(false);
                            }

                            // The cursor is closed here only on the success path.
                            mainCursor.close();
                        }
                        catch (Exception ex) {
                            // On error the message is shown and refreshAfterLoad is posted again
                            // to the UI thread.
                            ArbGlobal.addError("Acc1075", ex);
                            showMesDialog(R.string.mes_there_error_with_transition, ex.getMessage());
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    refreshAfterLoad();
                                }
                            });
                        }

                    }
                });
                // These run on the calling thread right after the runnable is posted, so they can
                // run before the UI updates above finish.
                refreshAfterLoad();
                loadingBill = false;
                refreshAll();
                break;
            }

        }

        /**
         * May be called from a background thread, so the label is set through runOnUiThread. With
         * isShowBillNumber it shows the bill number, otherwise the daily number; hideCalculator
         * drops the label prefix.
         */
        @Override
        public final void onBillNumbered(final int billNumber, final int billDayNumber) {
            runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        if (AppOptions.isShowBillNumber) {
                            if (hideCalculator) {
                                // For example, bill 42 shows "42" with the calculator hidden;
                                // otherwise it shows the bill label, ": " and 42.
                                billNumberText.setText(Integer
                                        .toString(billNumber));
                            }
                            else {
                                billNumberText.setText(getLang(R.string.bill)
                                        + ": " + Integer.toString(billNumber));
                            }

                        }
                        else {
                            if (hideCalculator) {
                                // The daily number follows the same pattern, using the
                                // daily-number label as its prefix.
                                billNumberText.setText(Integer
                                        .toString(billDayNumber));
                            }
                            else {
                                billNumberText.setText(getLang(R.string.no_daily)
                                        + ": " + Integer.toString(billDayNumber));
                            }

                        }
                    }
                    catch (Exception ex) {
                        ArbGlobal.addError("Acc1219", ex);
                    }

                }
            });
        }

    }
