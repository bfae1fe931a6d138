/*
 * Runnable that sets the original-bills button on a PosBillScreen to the given text, or to the
 * localized original_invoice string when the text is empty.
 */
package app.main;

import acc.app.accapp.PosBillScreen;

import com.taldavik.delivery.R;

public final class InvoiceLabelTask implements Runnable {
    public final PosBillScreen view;
    public final String text;

    public InvoiceLabelTask(PosBillScreen posBillScreen, String str) {
        this.view = posBillScreen;
        this.text = str;
    }

    public void run() {
        String invoiceLabel = this.text;
        if (!invoiceLabel.equals("")) {
            this.view.originalBillsButton.setText(invoiceLabel);
        } else
            this.view.originalBillsButton.setText(this.view.getLang(R.string.original_invoice));
    }
}
