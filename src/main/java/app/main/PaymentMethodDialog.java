/*
 * Shows one button per payment method, hiding the rows the show flags turn off. Each button's
 * Integer tag is a method code that goes to the parent's onPriceLevelChanged. The click then
 * either closes an already paid bill, opens the cash calculator, or applies the payment directly,
 * and finally dismisses the dialog. The constructor's other flags and the total are stored only to
 * be forwarded to the parent.
 */
package app.main;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Dialog offering a choice of payment method: cash, futures, bank,
 * card, gift or PayPal.
 */
public final class PaymentMethodDialog {
    public acc.db.arbdatabase.TitledDialog dialog;
    public acc.app.accapp.PosBillScreen parent;
    public View anchor;
    public boolean cashEnabled;
    public boolean cardEnabled;
    public boolean giftEnabled;
    public boolean futuresEnabled;
    public double total;
    /**
     * When true, any method choice only closes the paid bill through cloaseBillPaid and skips the
     * calculator and the direct payment.
     */
    public boolean billPaid = false;

    public PaymentMethodDialog(acc.app.accapp.PosBillScreen parentScreen, double billTotal,
            View anchorView, boolean cash, boolean card, boolean gift,
            boolean futures, boolean showFutures, boolean showBank, boolean showCard, boolean showGift,
            boolean showPaypal, boolean isBillPaid) {
        try {
            if (dialog != null && dialog.isShowing())
                return;
            billPaid = isBillPaid;
            parent = parentScreen;
            anchor = anchorView;
            cashEnabled = cash;
            cardEnabled = card;
            giftEnabled = gift;
            futuresEnabled = futures;
            total = billTotal;
            dialog = new acc.db.arbdatabase.TitledDialog(parent, R.layout.show_payment, R.string.payment);
            Button butCash = (Button)dialog.findViewById(R.id.butCash);
            // Method codes: cash 0, futures 1, bank 2, card 3, gift 4, PayPal 5. The click
            // listener depends on cash being 0.
            butCash.setTag(0);
            butCash.setOnClickListener(new PaymentMethodClickListener());
            Button butBank = (Button)dialog.findViewById(R.id.butBank);
            butBank.setTag(2);
            // Hiding applies to the surrounding layout. The listener is still attached but cannot
            // be reached while hidden. The cash row has no show flag and is always visible.
            if (!showBank)
                dialog.findViewById(R.id.layoutBank).setVisibility(View.GONE);
            butBank.setOnClickListener(new PaymentMethodClickListener());
            Button butCredit = (Button)dialog.findViewById(R.id.butFutures);
            butCredit.setTag(1);
            butCredit.setOnClickListener(new PaymentMethodClickListener());
            if (!showFutures)
                dialog.findViewById(R.id.layoutFutures).setVisibility(View.GONE);
            Button butCard = (Button)dialog.findViewById(R.id.butCard);
            butCard.setTag(3);
            butCard.setOnClickListener(new PaymentMethodClickListener());
            if (!showCard)
                dialog.findViewById(R.id.layoutCard).setVisibility(View.GONE);
            Button butGift = (Button)dialog.findViewById(R.id.butGift);
            butGift.setTag(4);
            butGift.setOnClickListener(new PaymentMethodClickListener());
            if (!showGift)
                dialog.findViewById(R.id.layoutGift).setVisibility(View.GONE);
            Button butPaypal = (Button)dialog.findViewById(R.id.butPaypal);
            butPaypal.setTag(5);
            butPaypal.setOnClickListener(new PaymentMethodClickListener());
            if (!showPaypal)
                dialog.findViewById(R.id.layoutPaypal).setVisibility(View.GONE);
            // The dismiss listener is empty, so closing the dialog changes no stored state.
            dialog.setOnDismissListener(new PaymentDismissListener());
            // Outside touches do not close the dialog. Only a method choice closes it through
            // dismiss.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("Acc545", e);
        }
    }

    public static final class PaymentDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public final void onDismiss(DialogInterface dialogInterface) {
        }
    }

    public final class PaymentMethodClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            try {
                // Reads the code set in the constructor. It is passed to the parent before any
                // branch, so it is applied even when the bill is only being closed.
                int num = (Integer)view.getTag();
                parent.onPriceLevelChanged(num);
                // Exactly one branch runs. A paid bill wins, then cash with the calculator
                // setting, then the direct payment.
                if (billPaid)
                    parent.cloaseBillPaid(anchor);
                else if (acc.app.accapp.SettingsActivity.showCalculatorAfterPrinting && num == 0)
                    parent.showTotalDialog(total, anchor, cashEnabled, cardEnabled, giftEnabled, futuresEnabled);
                else
                    parent.onDiscountApplied(anchor, cashEnabled, futuresEnabled, cardEnabled, giftEnabled, true);
                // Runs after the chosen branch. If any earlier step throws, the exception is
                // logged and the dialog stays open.
                dialog.dismiss();
            } catch (Exception e) {
                ArbGlobal.addError("Acc639", e);
            }
        }
    }
}
