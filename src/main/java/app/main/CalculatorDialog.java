/*
 * Shows a numeric keypad dialog for the POS bill screen and hands the typed amount back to it. The
 * constructor builds the dialog, tags each digit button with the text it adds, and wires the
 * listeners, which all edit the same amountEdit text. OK, by click or long press, goes through
 * submit. submit passes the number to the screen's item adapter, triggers printingBill and closes
 * the dialog.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.db.arbdatabase.ArbDBEditTotal;
import acc.db.arbdatabase.TitledDialog;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

@SuppressWarnings({"unused", "ConstantConditions", "UnnecessaryLocalVariable"})
public final class CalculatorDialog {
    public PosBillScreen activity;

    public TitledDialog dialog;

    public ArbDBEditTotal amountEdit;

    public View anchorView;

    // Order matters here. The amount is set on the adapter before printingBill, and the dialog is
    // dismissed last, so if reading or printing throws, the error is logged and the dialog stays
    // open for another try.
    public static void submit(CalculatorDialog r) {
        try {
            PosBillScreen activity = r.activity;
            View v = r.anchorView;
            double num = r.amountEdit.getDouble();
            activity.itemAdapter.setEnteredAmount(num);
            activity.printingBill(v);
            r.dialog.dismiss();
        } catch (Exception e) {
            ArbGlobal.addError("Acc638", e);
        }
    }

    public CalculatorDialog(PosBillScreen a) {
        try {
            if (dialog != null && dialog.isShowing())
                return;
            activity = a;
            // anchorView starts null, and submit passes whatever it holds to printingBill. Because
            // the field is public, a caller may set it after construction.
            anchorView = null;
            dialog = new TitledDialog(a, R.layout.numbers_dialog, R.string.calculator);
            amountEdit = (ArbDBEditTotal) dialog.findViewById(R.id.editAmont);
            final Button number0 = (Button) dialog.findViewById(R.id.butNumber0);
            // The tag is the exact text appended on a press, so one listener class serves every
            // key, including 00 and the decimal point.
            number0.setTag("0");
            number0.setOnClickListener(new DigitClickListener());
            final Button number1 = (Button) dialog.findViewById(R.id.butNumber1);
            number1.setTag("1");
            number1.setOnClickListener(new DigitClickListener());
            final Button number2 = (Button) dialog.findViewById(R.id.butNumber2);
            number2.setTag("2");
            number2.setOnClickListener(new DigitClickListener());
            final Button n3 = dialog.findViewById(R.id.butNumber3);
            n3.setTag("3");
            n3.setOnClickListener(new DigitClickListener());
            final Button n4 = dialog.findViewById(R.id.butNumber4);
            n4.setTag("4");
            n4.setOnClickListener(new DigitClickListener());
            final Button n5 = dialog.findViewById(R.id.butNumber5);
            n5.setTag("5");
            n5.setOnClickListener(new DigitClickListener());
            final Button n6 = dialog.findViewById(R.id.butNumber6);
            n6.setTag("6");
            n6.setOnClickListener(new DigitClickListener());
            final Button n7 = dialog.findViewById(R.id.butNumber7);
            n7.setTag("7");
            n7.setOnClickListener(new DigitClickListener());
            final Button n8 = dialog.findViewById(R.id.butNumber8);
            n8.setTag("8");
            n8.setOnClickListener(new DigitClickListener());
            final Button n9 = dialog.findViewById(R.id.butNumber9);
            n9.setTag("9");
            n9.setOnClickListener(new DigitClickListener());
            final Button n00 = dialog.findViewById(R.id.butNumber00);
            n00.setTag("00");
            n00.setOnClickListener(new DigitClickListener());
            final Button nDot = dialog.findViewById(R.id.butComma);
            nDot.setTag(".");
            nDot.setOnClickListener(new DigitClickListener());
            final Button clr = (Button) dialog.findViewById(R.id.butClear);
            clr.setOnClickListener(new ClearClickListener());
            final Button ok = dialog.findViewById(R.id.butOK);
            ok.setOnClickListener(new OkClickListener());
            ok.setOnLongClickListener(new OkLongClickListener());
            final Button del = (Button) dialog.findViewById(R.id.butDeleteNum);
            del.setOnClickListener(new DeleteClickListener());

            dialog.setOnDismissListener(new NoOpDismissListener());
            // Touches outside the dialog do not dismiss it.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();

        } catch (Exception e) {
            ArbGlobal.addError("Acc545", e);
        }
    }

    public final class DigitClickListener implements View.OnClickListener {
        public void onClick(View v) {
            CalculatorDialog r = CalculatorDialog.this;
            String x0 = "0";
            try {
                String digit = (String) v.getTag();
                String str = r.amountEdit.getStr();
                // A second decimal point is ignored: with 12.5 shown, pressing . changes nothing.
                if (digit.equals(".") && str.indexOf(".") >= 0) {
                    return;
                }
                // A lone 0 is replaced rather than extended, so 0 then 5 gives 5, while 12 then 00
                // gives 1200.
                if (!str.equals(x0)) {
                    str = str.concat(digit);
                } else {
                    str = digit;
                }
                // Normalises the start of the input. Empty text plus 00 becomes 0, and empty text
                // or 0 plus . becomes 0., so the number never starts with a bare point.
                if (str.equals("00"))
                    str = x0;
                if (str.equals("."))
                    str = "0.";

                r.amountEdit.setText(str);
            } catch (Exception e) {
                ArbGlobal.addError("Acc639", e);
            }
        }
    }

    public final class ClearClickListener implements View.OnClickListener {
        public void onClick(View v) {
            try {
                // Clear leaves the field empty, not 0, and the next digit is then appended to the
                // empty text.
                amountEdit.setText("");
            } catch (Exception e) {
                ArbGlobal.addError("Acc642", e);
            }
        }
    }

    public final class OkClickListener implements View.OnClickListener {
        public void onClick(View v) {
            CalculatorDialog.submit(CalculatorDialog.this);
        }
    }

    public final class OkLongClickListener implements View.OnLongClickListener {
        public boolean onLongClick(View v) {
            CalculatorDialog r = CalculatorDialog.this;
            try {
                CalculatorDialog.submit(r);
            } catch (Exception e) {
                ArbGlobal.addError("Acc641", e);
            }
            // Returning true consumes the long press, so Android does not also deliver a click and
            // submit runs once.
            return true;
        }
    }

    public final class DeleteClickListener implements View.OnClickListener {
        public void onClick(View v) {
            CalculatorDialog r = CalculatorDialog.this;
            try {
                String str = r.amountEdit.getStr();
                // Drops the last character, so 12.5 becomes 12. A single character leaves empty
                // text, and empty text stays empty.
                if (str.length() == 1) {
                    str = "";
                } else if (str.length() > 1) {
                    str = str.substring(0, str.length() - 1);
                }

                r.amountEdit.setText(str);
            } catch (Exception e) {
                ArbGlobal.addError("Acc640", e);
            }
        }
    }
}
