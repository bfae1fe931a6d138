/*
 * Builds and shows a full-screen About dialog for the running app. It fills in the version, a
 * studio name, and web and mail addresses chosen from the TAboutInfo value, then wires the buttons
 * to ArbInternet helpers. Both constructors do all the work at once by calling execute, so
 * creating an ArbAbout shows the dialog, and the public dialog field keeps it. Each step runs
 * inside try blocks that hand failures to ArbGlobal.addError under one tag, so a failure leaves
 * the dialog unshown or partly wired instead of throwing.
 */
package arb.mhm.arbabout;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.R;

public class ArbAbout {
    public Dialog dialog;

    public ArbAbout(final Context context, final TAboutInfo aboutInfo, boolean isRight) {
        execute(context, aboutInfo, isRight);
    }

    /**
     * Same as the three-argument form with isRight true, so the rights line stays visible.
     */
    public ArbAbout(final Context context, final TAboutInfo aboutInfo) {
        execute(context, aboutInfo, true);
    }

    /**
     * The listeners capture context and aboutInfo, so for as long as the dialog lives they act on
     * the values passed here.
     */
    public void execute(final Context context, final TAboutInfo aboutInfo, boolean isRight) {
        try {
            dialog = new Dialog(context, android.R.style.Theme_DeviceDefault_Light_NoActionBar_Fullscreen);
            dialog.setContentView(R.layout.ari_about);
            dialog.setTitle(R.string.arb_about);
            dialog.setCanceledOnTouchOutside(true);

            TextView textVersion = dialog.findViewById(R.id.textVersion);
            textVersion.setText(context.getString(R.string.arb_version) + ": " + ArbSystem.getVersionName(context));

            TextView textCompany = dialog.findViewById(R.id.textCompany);
            // Only the four enum values set a name; a null aboutInfo leaves the layout's own text
            // in place.
            if (aboutInfo == TAboutInfo.SmartEducation) {
                textCompany.setText("Studio-Alpha");
            } else if (aboutInfo == TAboutInfo.GoldenSoft) {
                textCompany.setText("Studio-Beta");
            } else if (aboutInfo == TAboutInfo.SmartSoftware) {
                textCompany.setText("Studio-Gamma");
            } else if (aboutInfo == TAboutInfo.RwabeeSoft) {
                textCompany.setText("Studio-Delta");
            }

            final TextView textWeb = dialog.findViewById(R.id.textWeb);
            // Only SmartEducation and SmartSoftware get their own address; GoldenSoft, RwabeeSoft
            // and null all fall through to the third one. The mail address below follows the same
            // choice.
            textWeb.setText(aboutInfo == TAboutInfo.SmartEducation ? "www.site-one.example" : aboutInfo == TAboutInfo.SmartSoftware ? "www.site-two.example" : "www.site-three.example");

            final TextView textMail = dialog.findViewById(R.id.textEmail);
            textMail.setText((aboutInfo == TAboutInfo.SmartEducation ? "info@site-one.example" : aboutInfo == TAboutInfo.SmartSoftware ? "info@site-two.example" : "info@site-three.example"));

            if (!isRight) {
                dialog.findViewById(R.id.textRights).setVisibility(View.INVISIBLE);
            }
            // Both listeners open whatever text the view shows, so the opened target always
            // matches the displayed address.
            textWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArbInternet.openURL(context, textWeb.getText().toString());
                }
            });
            textMail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArbInternet.openURL(context, textMail.getText().toString());
                }
            });
            ((Button) dialog.findViewById(R.id.buttonClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                        ArbGlobal.addError("AriAbout", e);
                    }
                }
            });
            Button buttonMoreApps = dialog.findViewById(R.id.buttonMoreApps);
            buttonMoreApps.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        // Starts empty so that a null aboutInfo still builds the store URL, just
                        // with an empty id.
                        String url = "";
                        if (aboutInfo == TAboutInfo.SmartEducation) {
                            url = "Studio-Alpha";
                        } else if (aboutInfo == TAboutInfo.GoldenSoft) {
                            url = "Studio-Beta";
                        } else if (aboutInfo == TAboutInfo.SmartSoftware) {
                            url = "Studio-Gamma";
                        } else if (aboutInfo == TAboutInfo.RwabeeSoft) {
                            url = "Studio-Delta";
                        }
                        ArbInternet.openURL(context, "https://play.google.com/store/apps/developer?id=" + url);
                    } catch (Exception e) {
                        ArbGlobal.addError("AriAbout", e);
                    }
                }
            });
            ((Button) dialog.findViewById(R.id.buttonRatingApps)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        ArbInternet.reatingApp(context);
                    } catch (Exception e) {
                        ArbGlobal.addError("AriAbout", e);
                    }
                }
            });
            ((Button) dialog.findViewById(R.id.buttonShareApps)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    try {
                        ArbInternet.shareApp(context);
                    } catch (Exception e) {
                        ArbGlobal.addError("AriAbout", e);
                    }
                }
            });
            // The button is only ever made visible here, once ArbGlobal.indexRunApp reaches 6;
            // below that its visibility is whatever the layout gives it.
            if (ArbGlobal.indexRunApp >= 6) {
                buttonMoreApps.setVisibility(View.VISIBLE);
            }
            dialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("AriAbout", e);
        }
    }

    public enum TAboutInfo {SmartSoftware, RwabeeSoft, GoldenSoft, SmartEducation}
}
