/*
 * Builds a payment keypad for a point-of-sale bill. One amount field is active at a time: cash, or
 * bank when the bank field is shown and selected. The keypad, denomination and backspace listeners
 * all edit the field that activeField returns, and each edit calls updateRemaining. applyPayment
 * runs on OK. If the active field is zero, it fills that field with the unpaid part and keeps the
 * dialog open. Otherwise it checks the amounts, hands them to the parent screen and dismisses the
 * dialog.
 */
package app.main;

import acc.db.arbdatabase.ArbDBEditTotal;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class PaymentCalculatorDialog {
    public acc.db.arbdatabase.TitledDialog dialog;
    /**
     * Copied from the constructor's showBank argument. When false, activeField and
     * highlightSelected ignore bankSelected, so cash is always the active field.
     */
    public boolean bankEnabled;
    public boolean cashEnabled;
    /**
     * These four flags are kept only to be passed on unchanged to the parent's onDiscountApplied.
     */
    public boolean futuresEnabled;
    public boolean cardEnabled;
    public boolean giftEnabled;
    public ArbDBEditTotal cashField;
    public ArbDBEditTotal bankField;
    public ArbDBEditTotal totalField;
    public ArbDBEditTotal remainingField;
    /**
     * Which field keys write into. It is switched by FieldSelectClickListener, and false means
     * cash.
     */
    public boolean bankSelected = false;
    public acc.app.accapp.PosBillScreen parent;
    /**
     * View passed back to the parent when the payment is applied.
     */
    public View anchor;

    public final class OkClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            // A short press validates, or auto-fills the active field on the first press (see
            // applyPayment).
            applyPayment(PaymentCalculatorDialog.this);
        }
    }

    public final class ClearClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // Empties only the active field. The other field and the total keep their values.
                activeField(PaymentCalculatorDialog.this).setText("");
                updateRemaining();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc642", exc);
            }
        }
    }

    /**
     * Long press on OK fills the active field with the full total and then applies the payment in
     * one step.
     */
    public final class FillRemainingLongClickListener implements View.OnLongClickListener {
        @Override
        public final boolean onLongClick(View v) {
            PaymentCalculatorDialog dlg = PaymentCalculatorDialog.this;
            try {
                // The total includes any starting bank amount. So with bank prefilled and cash
                // active, cash gets the whole total and the remaining amount goes positive by the
                // bank amount.
                activeField(dlg).setText(dlg.totalField.getStr());
                updateRemaining();
                applyPayment(dlg);
            } catch (Exception exc) {
                ArbGlobal.addError("Acc641", exc);
            }
            return true;
        }
    }

    /**
     * Intentionally does nothing on dismiss. No state is reset when the dialog closes.
     */
    public static final class CalculatorDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public final void onDismiss(DialogInterface d) {
        }
    }

    /**
     * Shows the dialog at once. Any failure while building it is logged, and the dialog may be
     * left partly wired or not shown.
     */
    public PaymentCalculatorDialog(acc.app.accapp.PosBillScreen parentScreen, double totalAmount,
            View anchorView,
            boolean cashMethod, boolean cardMethod, boolean giftMethod, boolean creditMethod,
            boolean showBank, double initialBank) {
        try {
            if (dialog != null && dialog.isShowing()) {
                return;
            }
            parent = parentScreen;
            anchor = anchorView;
            cashEnabled = cashMethod;
            futuresEnabled = creditMethod;
            cardEnabled = cardMethod;
            giftEnabled = giftMethod;
            bankEnabled = showBank;
            dialog = new acc.db.arbdatabase.TitledDialog(parentScreen, R.layout.calculator_dialog,
                    R.string.calculator);
            cashField = (ArbDBEditTotal) dialog.findViewById(R.id.editCash);
            bankField = (ArbDBEditTotal) dialog.findViewById(R.id.editBank);
            totalField = (ArbDBEditTotal) dialog.findViewById(R.id.editTotal);
            remainingField = (ArbDBEditTotal) dialog.findViewById(R.id.editRemaining);
            // The total shown is the bill amount plus the starting bank amount. For example, bill
            // 30 with bank 10 shows total 40, so remaining starts at 0 + 10 - 40 = -10.
            totalField.setPrice(totalAmount + initialBank);
            bankField.setPrice(initialBank);
            // Computed before any listener is attached, so the remaining field is correct from the
            // first frame.
            updateRemaining();
            if (!showBank) {
                bankField.setVisibility(View.GONE);
                dialog.findViewById(R.id.textBank).setVisibility(View.GONE);
            }
            // Each denomination image carries its value as an Integer tag, which
            // DenominationClickListener adds to the active field.
            ImageView dollar1 = (ImageView) dialog.findViewById(R.id.imageDollar1);
            dollar1.setTag(1);
            dollar1.setOnClickListener(new DenominationClickListener());
            ImageView dollar2 = (ImageView) dialog.findViewById(R.id.imageDollar2);
            dollar2.setTag(2);
            dollar2.setOnClickListener(new DenominationClickListener());
            ImageView dollar5 = (ImageView) dialog.findViewById(R.id.imageDollar5);
            dollar5.setTag(5);
            dollar5.setOnClickListener(new DenominationClickListener());
            ImageView dollar10 = (ImageView) dialog.findViewById(R.id.imageDollar10);
            dollar10.setTag(10);
            dollar10.setOnClickListener(new DenominationClickListener());
            ImageView dollar20 = (ImageView) dialog.findViewById(R.id.imageDollar20);
            dollar20.setTag(20);
            dollar20.setOnClickListener(new DenominationClickListener());
            ImageView dollar50 = (ImageView) dialog.findViewById(R.id.imageDollar50);
            dollar50.setTag(50);
            dollar50.setOnClickListener(new DenominationClickListener());
            // Digit buttons carry String tags that NumberPadClickListener appends. "00" and "."
            // get special handling there.
            Button btnNum0 = (Button) dialog.findViewById(R.id.butNumber0);
            btnNum0.setTag("0");
            btnNum0.setOnClickListener(new NumberPadClickListener());
            Button btnNum1 = (Button) dialog.findViewById(R.id.butNumber1);
            btnNum1.setTag("1");
            btnNum1.setOnClickListener(new NumberPadClickListener());
            Button btnNum2 = (Button) dialog.findViewById(R.id.butNumber2);
            btnNum2.setTag("2");
            btnNum2.setOnClickListener(new NumberPadClickListener());
            Button btnNum3 = (Button) dialog.findViewById(R.id.butNumber3);
            btnNum3.setTag("3");
            btnNum3.setOnClickListener(new NumberPadClickListener());
            Button btnNum4 = (Button) dialog.findViewById(R.id.butNumber4);
            btnNum4.setTag("4");
            btnNum4.setOnClickListener(new NumberPadClickListener());
            Button btnNum5 = (Button) dialog.findViewById(R.id.butNumber5);
            btnNum5.setTag("5");
            btnNum5.setOnClickListener(new NumberPadClickListener());
            Button btnNum6 = (Button) dialog.findViewById(R.id.butNumber6);
            btnNum6.setTag("6");
            btnNum6.setOnClickListener(new NumberPadClickListener());
            Button btnNum7 = (Button) dialog.findViewById(R.id.butNumber7);
            btnNum7.setTag("7");
            btnNum7.setOnClickListener(new NumberPadClickListener());
            Button btnNum8 = (Button) dialog.findViewById(R.id.butNumber8);
            btnNum8.setTag("8");
            btnNum8.setOnClickListener(new NumberPadClickListener());
            Button btnNum9 = (Button) dialog.findViewById(R.id.butNumber9);
            btnNum9.setTag("9");
            btnNum9.setOnClickListener(new NumberPadClickListener());
            Button btnNum00 = (Button) dialog.findViewById(R.id.butNumber00);
            btnNum00.setTag("00");
            btnNum00.setOnClickListener(new NumberPadClickListener());
            Button btnComma = (Button) dialog.findViewById(R.id.butComma);
            btnComma.setTag(".");
            btnComma.setOnClickListener(new NumberPadClickListener());
            Button btnClear = (Button) dialog.findViewById(R.id.butClear);
            btnClear.setOnClickListener(new ClearClickListener());
            Button btnOk = (Button) dialog.findViewById(R.id.butOK);
            btnOk.setOnClickListener(new OkClickListener());
            btnOk.setOnLongClickListener(new FillRemainingLongClickListener());
            ((Button) dialog.findViewById(R.id.butDeleteNum)).setOnClickListener(new BackspaceClickListener());
            // Field tags 0 and 1 are read by FieldSelectClickListener. Tag 1 selects bank. Without
            // a bank field, no selection listeners are set and cash stays active.
            if (showBank) {
                cashField.setTag(0);
                bankField.setTag(1);
                cashField.setOnClickListener(new FieldSelectClickListener());
                bankField.setOnClickListener(new FieldSelectClickListener());
                highlightSelected();
            }
            dialog.setOnDismissListener(new CalculatorDismissListener());
            // Touches outside the dialog do not close it. It closes only through applyPayment's
            // dismiss or the system back action.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception exc) {
            ArbGlobal.addError("Acc545", exc);
        }
    }

    // Background colors of the selected and the unselected amount field.
    private static final int HIGHLIGHT_COLOR = 0xFFFFA07A;
    private static final int NORMAL_COLOR = 0xFFDCDCDC;

    /**
     * Gives the active field the highlight colour and the other the normal grey. It does nothing
     * when the bank field is hidden.
     */
    public void highlightSelected() {
        if (!bankEnabled) return;
        cashField.setBackgroundColor(bankSelected ? NORMAL_COLOR : HIGHLIGHT_COLOR);
        bankField.setBackgroundColor(bankSelected ? HIGHLIGHT_COLOR : NORMAL_COLOR);
    }

    public final class FieldSelectClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                // Reads the Integer tag set in the constructor. A view without an Integer tag
                // throws, and the exception is logged.
                int tagValue = (Integer) v.getTag();
                bankSelected = (tagValue == 1);
                highlightSelected();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc639", exc);
            }
        }
    }

    /**
     * Builds the new text of the active field from the pressed key. A lone "0" is replaced rather
     * than extended.
     */
    public final class NumberPadClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            PaymentCalculatorDialog dlg = PaymentCalculatorDialog.this;
            try {
                String tag = (String) v.getTag();
                String str = activeField(dlg).getStr();
                // A second decimal point is ignored, so the field never holds two.
                if (tag.equals(".") && str.indexOf(".") >= 0) {
                    return;
                }
                // Example: the field holds "12" and "00" is pressed, giving "1200". The field
                // holds "0" and "5" is pressed, giving "5".
                if (!str.equals("0")) {
                    tag = str + tag;
                }
                // Only reached when the field was "0", turning "00" into a single zero. An empty
                // field also falls through here, because an empty string is not "0".
                if (tag.equals("00")) {
                    tag = "0";
                }
                // A point typed into an empty or "0" field becomes "0.".
                if (tag.equals(".")) {
                    tag = "0.";
                }
                activeField(dlg).setText(tag);
                updateRemaining();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc639", exc);
            }
        }
    }

    /**
     * Reads cash and bank and stops on a read error. If the active field is zero, it fills it with
     * total minus the other field and returns, so the next OK commits. Otherwise it rejects
     * negative amounts or a negative remaining amount (underpayment). Finally it passes cash and
     * bank to the parent screen and closes the dialog.
     */
    public static void applyPayment(PaymentCalculatorDialog dlg) {
        try {
            acc.db.arbdatabase.ClearableEditText ce = dlg.bankField;
            acc.db.arbdatabase.ClearableEditText ce2 = dlg.cashField;
            double cashVal = 0.0;
            double bankVal = 0.0;
            try {
                cashVal = ce2.getDouble();
                bankVal = ce.getDouble();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc638", exc);
                return;
            }
            acc.db.arbdatabase.ClearableEditText totalField = dlg.totalField;
            // The zero check looks only at the active field. A zero in the inactive field does not
            // stop the payment.
            if (dlg.bankEnabled && dlg.bankSelected) {
                if (bankVal == 0.0) {
                    // Example: total 40 and cash 25 set bank to 15, and remaining becomes 0.
                    ce.setPrice(totalField.getDouble() - cashVal);
                    dlg.updateRemaining();
                    return;
                }
            } else if (cashVal == 0.0) {
                // Example: total 30 and bank 0 set cash to 30. A second OK then passes validation.
                ce2.setPrice(totalField.getDouble() - bankVal);
                dlg.updateRemaining();
                return;
            }
            // A negative remaining amount means cash plus bank is below the total. The user sees
            // the message and the dialog stays open.
            if (cashVal < 0.0 || bankVal < 0.0 || dlg.remainingField.getDouble() < 0.0) {
                acc.db.arbdatabase.AppDatabase.showMessage(R.string.mes_input_value_incorrect);
                return;
            }
            acc.app.accapp.PosBillScreen parent = dlg.parent;
            // Cash is always stored, even when zero. Bank is written only when the bank field is
            // shown and nonzero.
            parent.paidAmount = cashVal;
            if (dlg.bankEnabled && bankVal != 0.0) {
                parent.firstBankEdit.setPrice(bankVal);
            }
            // Argument order here is cash, futures, card, gift, which differs from the field
            // declaration order.
            dlg.parent.onDiscountApplied(dlg.anchor, dlg.cashEnabled, dlg.futuresEnabled,
                    dlg.cardEnabled, dlg.giftEnabled, true);
            dlg.dialog.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc638", e);
        }
    }

    public final class BackspaceClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            PaymentCalculatorDialog dlg = PaymentCalculatorDialog.this;
            try {
                String str = activeField(dlg).getStr();
                // Drops the last character. An empty field stays empty, and a one-character field
                // becomes empty.
                if (str.length() == 1) {
                    str = "";
                } else if (str.length() > 1) {
                    str = str.substring(0, str.length() - 1);
                }
                activeField(dlg).setText(str);
                updateRemaining();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc640", exc);
            }
        }
    }

    public final class DenominationClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            PaymentCalculatorDialog dlg = PaymentCalculatorDialog.this;
            try {
                // Adds the image's value to the active field. For example, 12.5 plus a 20 tap
                // gives 32.5, which is then formatted by BillingUtils.formatAmount.
                int addAmount = ((Integer) v.getTag()).intValue();
                double newAmount = activeField(dlg).getDouble() + addAmount;
                activeField(dlg).setText(BillingUtils.formatAmount(newAmount, false));
                updateRemaining();
            } catch (Exception exc) {
                ArbGlobal.addError("Acc639", exc);
            }
        }
    }

    /**
     * Bank is returned only when the bank field is enabled and selected. In every other case cash
     * is returned.
     */
    public static ArbDBEditTotal activeField(PaymentCalculatorDialog dlg) {
        return (dlg.bankEnabled && dlg.bankSelected) ? dlg.bankField : dlg.cashField;
    }

    public void updateRemaining() {
        try {
            double total = totalField.getDouble();
            double cash = cashField.getDouble();
            double bank = bankField.getDouble();
            // Positive means change is due and negative means still owed. For example, cash 50,
            // bank 0 and total 42 give 8.
            remainingField.setPrice(cash + bank - total);
        } catch (Exception exc) {
            ArbGlobal.addError("Acc641", exc);
        }
    }
}
