/*
 * Builds and shows an about box in a TitledDialog inflated from the arc_about layout. The
 * constructor does all the work: it fills the version and SDK labels, attaches click handlers to
 * the text items, icons and the two buttons, and then shows the dialog. Failures are logged
 * through ArbGlobal.addError and not thrown, so creating it never raises an exception to the
 * caller.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.graphics.Color;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbSystem;

import com.taldavik.delivery.R;

public final class AboutDialog {
    public AboutDialog(AppContext appContext) {
        try {
            TitledDialog titledDialog = new TitledDialog(appContext, R.layout.arc_about, 0, 0);
            // Assigned straight after creation, so the field already holds the dialog when this
            // object is passed to DismissClickListener below.
            this.dialog = titledDialog;

            // This has its own try block, so a failed realignment is only logged and the rest of
            // the dialog is still filled and shown.
            try {
                if (ArbInfo.isAutoArabic(titledDialog.context)) {
                    LinearLayout linearLayout = (LinearLayout) titledDialog.findViewById(R.id.layoutTexts);
                    TitledDialog.applyTextAlignment(linearLayout, false);
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB325", ex);
            }

            // The localized version label, a colon, and the installed version name reported by
            // ArbSystem.
            String versionName = appContext.getString(R.string.arb_version) + ": " + ArbSystem.getVersionName(appContext);
            TextView textVersion = (TextView) titledDialog.findViewById(R.id.textVersion);
            textVersion.setText(versionName);

            // A constant text that is not read from the device at run time.
            String sdk = "Sdk: 34";
            TextView textSdk = (TextView) titledDialog.findViewById(R.id.textSdk);
            textSdk.setText(sdk);

            TextView textWeb = (TextView) titledDialog.findViewById(R.id.textWeb);
            textWeb.setOnClickListener(new OpenUrlListener(appContext, textWeb));

            TextView textWhatNew = (TextView) titledDialog.findViewById(R.id.textWhatNew);
            textWhatNew.setOnClickListener(new ShowNewWhatListener());

            TextView textEmail = (TextView) titledDialog.findViewById(R.id.textEmail);
            textEmail.setOnClickListener(new UrlClickListener(appContext, textEmail));

            TextView textPrivacyPolicy = (TextView) titledDialog.findViewById(R.id.textPrivacyPolicy);
            textPrivacyPolicy.setOnClickListener(new PrivacyClickListener(appContext));

            Button buttonClose = (Button) titledDialog.findViewById(R.id.buttonClose);
            buttonClose.setOnClickListener(new DismissClickListener(this));

            Button buttonSalesCenter = (Button) titledDialog.findViewById(R.id.buttonSalesCenter);
            buttonSalesCenter.setOnClickListener(new ActionClickListener());

            // Both buttons get the same white background and black text, which replaces whatever
            // the layout set.
            buttonClose.setBackgroundResource(R.drawable.arb_db_button_white);
            buttonClose.setTextColor(Color.BLACK);
            buttonSalesCenter.setBackgroundResource(R.drawable.arb_db_button_white);
            buttonSalesCenter.setTextColor(Color.BLACK);

            ImageView imageShare = (ImageView) titledDialog.findViewById(R.id.imageShare);
            imageShare.setOnClickListener(new ShareClickListener(appContext));

            ImageView imageReviews = (ImageView) titledDialog.findViewById(R.id.imageReviews);
            imageReviews.setOnClickListener(new RateClickListener(appContext));
            imageReviews.setOnLongClickListener(new DemoLongClickListener(appContext));

            titledDialog.show();
        } catch (Exception ex) {
            // If anything fails before show() the dialog stays hidden, and the failure is only
            // logged.
            ArbGlobal.addError("DB290", ex);
        }
    }

    public TitledDialog dialog;

}
