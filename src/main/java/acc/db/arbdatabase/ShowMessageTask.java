/*
 * Builds and shows a message dialog when run. The title and message fill a TitledDialog, and the
 * OK button dismisses it. A share button gets the same title, message and dialog but is hidden
 * unless allowShare is true. Any failure while building is logged as DB183.
 */
package acc.db.arbdatabase;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ShowMessageTask implements Runnable {
    public final Object outer;
    public final ArbBaseActivity activity;
    public final boolean allowShare;
    public final String title;
    public final String message;

    public ShowMessageTask(Object outer, ArbBaseActivity activity, boolean allowShare, String title, String message) {
        this.outer = outer;
        this.activity = activity;
        this.allowShare = allowShare;
        this.title = title;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            final TitledDialog dialog2 = new TitledDialog(this.activity, R.layout.arb_db_message, 0);
            dialog2.setTitleText(this.title);

            final TextView textMessage = (TextView) dialog2.findViewById(R.id.textMessage);
            textMessage.setText(this.message);

            // Setup and listen buttons
            ((Button) dialog2.findViewById(R.id.butOk)).setOnClickListener(new DismissClickListener2(dialog2));

            final Button butShare = (Button) dialog2.findViewById(R.id.butShare);
            butShare.setOnClickListener(new ShareClickListener2(this.activity, this.title, this.message, dialog2));

            // The share listener is attached before this check, so hiding the button only removes
            // it from view.
            if (!this.allowShare) {
                butShare.setVisibility(View.GONE);
            }

            // Show dialog
            dialog2.setCanceledOnTouchOutside(false);
            // Taps outside were disabled just above, so a tap outside does not close the dialog.
            dialog2.show();

        } catch (Exception e) {
            ArbGlobal.addError("DB183", e);
        }
    }
}
