/*
 * Shows the activation dialog and handles its buttons. It fills the registration fields from
 * AppSettings and starts a background activation check as soon as the dialog appears. From there
 * the user can register again, share or look up the device id, open an information web page, or
 * long-press for an encrypted QR request for manual activation. Each button carries an integer tag
 * that a single ButtonClickListener dispatches on. ActivationThread and ActivationUiUpdater read
 * and write this object's public fields (views, progressDialog, canManualActivate, firstLoad), so
 * the views are assigned before startRegistration is called.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbInfo;
import arb.mhm.arbstandard.ArbInternet;
import arb.mhm.arbstandard.ArbSecurity;
import arb.mhm.arbstandard.ArbSystem;
import arb.mhm.arbstandard.ArbWebView;

import com.taldavik.delivery.R;

public final class ActivationDialog
{
    public final AppContext activity;
    public TitledDialog dialog;
    public ImageView qrImage;
    public ArbDBEditText deviceIdView;
    public TextView messageView;
    public ArbDBEditText customerView, phoneView, emailView;
    public Button registerButton;
    /**
     * Created only by startRegistration(true); ActivationThread cancels it in its finally block
     * only for that same manual run, so it stays null during the automatic check started by the
     * constructor.
     */
    public ProgressDialog progressDialog;
    /**
     * Counts register presses refused because the phone-state permission is missing; after two
     * refusals the third press registers anyway.
     */
    public int registerAttempts = 0;

    /**
     * Cleared by showActiveIds on its first pass, so the active-id list is queried at most once
     * per dialog even when registration runs several times.
     */
    public boolean firstLoad = true;
    /**
     * Set by ActivationUiUpdater when a check returns mode 0; until then a long press on the
     * register button does nothing but consume the press.
     */
    public boolean canManualActivate  = false;
    
    public ActivationDialog(AppContext act)
    {
        activity = act;
        try
        {
            String title = AppDatabase.getLangText(R.string.active_delete)
                + ": " + AppDatabase.getLangText(com.sunmi.library.R.string.app_name)
                + " " + ArbSystem.getVersionName(act);
            if (LicenseManager.isUnlicensed()) {
                AppDatabase.appContext.reloadSecurity();
            }
            dialog = new TitledDialog(act, R.layout.arb_db_active, 0);
            dialog.setTitleText(title);
            TextView textInfo = dialog.findViewById(R.id.textInfo);
            messageView = dialog.findViewById(R.id.textMessageActive);
            new StatusTextUpdater(this, textInfo).start();
            deviceIdView = dialog.findViewById(R.id.editDeviceID);
            // Starts empty; ActivationUiUpdater writes the numeric device id here once a check
            // returns a non-zero mode, and showInfoPage and shareDeviceId read it back as an int.
            deviceIdView.setText("");
            deviceIdView.setReadOnly();
            deviceIdView.setTextColor(0xFF009640);
            messageView.setText(act.getLang(R.string.mes_please_wait_id_show));
            // The result is discarded and a SecurityException is swallowed, so a missing
            // permission does not stop the dialog from opening.
            try {
                ArbSecurity.getDiviceSerial(activity, false);
            } catch (SecurityException hex) {
            }

            customerView = dialog.findViewById(R.id.editCustomer);
            customerView.setText(AppSettings.customerRegister);

            qrImage = dialog.findViewById(R.id.imageQR);

            phoneView = dialog.findViewById(R.id.editPhone);
            phoneView.setText(AppSettings.phoneRegister);

            emailView = dialog.findViewById(R.id.editEmail);
            emailView.setText(AppSettings.emailRegister);

            registerButton =  dialog.findViewById(R.id.buttonRegister);
            // Tags are the action codes read by ButtonClickListener: 1 register, 0 cancel, 12
            // about, 2 share, 16 barcode, 15 information; a code without its own branch just
            // dismisses the dialog.
            registerButton.setTag(1);
            registerButton.setOnClickListener(new ButtonClickListener());
            registerButton.setOnLongClickListener(new ManualActivationListener());

            Button buttonCancel =  dialog.findViewById(R.id.buttonCancel);
            buttonCancel.setTag(0);
            buttonCancel.setOnClickListener(new ButtonClickListener());

            Button buttonAbout =  dialog.findViewById(R.id.buttonAbout);
            buttonAbout.setTag(12);
            buttonAbout.setOnClickListener(new ButtonClickListener());

            ImageView imageShare =  dialog.findViewById(R.id.imageShare);
            imageShare.setTag(2);
            imageShare.setOnClickListener(new ButtonClickListener());

            ImageView imageBarcode =  dialog.findViewById(R.id.imageBarcode);
            imageBarcode.setTag(16);
            imageBarcode.setOnClickListener(new ButtonClickListener());

            // Starts true so the barcode icon also appears when reading the IMEI throws; otherwise
            // it appears only when the returned IMEI contains the marker text.
            boolean imeiFake = true;
            try {
                imeiFake = ArbSecurity.getIMEI(activity).contains("NotAll");
            } catch (SecurityException hex) {
                ArbGlobal.addError("DB413", hex);
            }
            if (imeiFake) {
                imageBarcode.setVisibility(View.VISIBLE);
            }

            if (BillingUtils.accountMode == 4) {
                dialog.findViewById(R.id.layoutAbout).setVisibility(View.GONE);
            }

            Button buttonInformation =  dialog.findViewById(R.id.buttonInformation);
            buttonInformation.setTag(15);
            buttonInformation.setOnClickListener(new ButtonClickListener());
            // The information strip becomes visible only for the network edition combined with
            // account mode 1, 10, 11 or 12; in every other case it keeps the visibility set by the
            // layout.
            if (LicenseManager.current.networkEdition
                && (BillingUtils.accountMode == 1 ||
            BillingUtils.accountMode == 11 ||
            BillingUtils.accountMode == 12 ||
                    BillingUtils.accountMode == 10)) {
                dialog.findViewById(R.id.layoutInformation).setVisibility(View.VISIBLE);
            }

            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

            // Automatic check: false means no progress dialog, no user messages from
            // ActivationThread and no app restart even when a valid key comes back.
            startRegistration(false);

            // Saving on dismiss keeps what the user typed even when the dialog is closed by
            // Cancel, the barcode screen or any other dismissing path.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
            {
                public void onDismiss(DialogInterface dialog)
                {
                    saveCustomerInfo(ActivationDialog.this);
                }
            });

            TextView textContactPhone  = dialog.findViewById(R.id.textContactPhone);
            ImageView imageContactPhone  = dialog.findViewById(R.id.imageContactPhone);
            textContactPhone.setOnClickListener(new WhatsAppClickListener());
            imageContactPhone.setOnClickListener(new WhatsAppClickListener());

            TextView textContactMail = dialog.findViewById(R.id.textContactMail);
            ImageView imageContactMail = dialog.findViewById(R.id.imageContactMail);
            textContactMail.setOnClickListener(new EmailClickListener());
            imageContactMail.setOnClickListener(new EmailClickListener());

        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB050", ex);
        }
    }

    /**
     * Both contact views, the phone text and its icon, open a chat to the same fixed support
     * number.
     */
    public final class WhatsAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ArbInternet.openWhatsApp(activity, "10000000000");
        }
    }

    public final class EmailClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            ArbInternet.sendEmail(activity, "support@contact.example");
        }
    }

    /**
     * Trims the three fields and persists them at once; it runs on every register press and again
     * on dismiss, so a session can save more than once.
     */
    public static void saveCustomerInfo(ActivationDialog ad)
    {
        try {

            AppSettings.customerRegister = ad.customerView.getText().toString().trim();
            AppSettings.phoneRegister = ad.phoneView.getText().toString().trim();
            AppSettings.emailRegister = ad.emailView.getText().toString().trim();

            AppSettings.saveSettingsNow();
        } catch (Exception e) {
            ArbGlobal.addError("DB051", e);
        }
    }

    /**
     * Builds an encrypted manual-activation request and shows it as a QR code in a second dialog.
     */
    public final class ManualActivationListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View view) {
            if (canManualActivate) {
                AppContext context = AppDatabase.appContext;
                int mode = BillingUtils.accountMode;
                // Account mode 15 consumes the long press without opening the manual dialog.
                if (mode == 15) return true;
                try {
                    final TitledDialog dialog = new TitledDialog(context, R.layout.arb_db_manual_active, R.string.manual_activation);
                    String deviceId1 = LicenseManager.getEncryptedDeviceId(context);
                    String deviceID2 = LicenseManager.getManualDeviceId(context);

                    String packageName = context.getPackageName();
                    String versionName = ArbSystem.getVersionName(context);

                    String cn = AppSettings.customerRegister;
                    String cm = AppSettings.phoneRegister;
                    String ce = AppSettings.emailRegister;
                    String dt = AppDatabase.getCurrentDate();

                    String transID = ArbSQLGlobal.newGuid();
                    String referID = ArbSQLGlobal.newGuid();
                    // Eleven fields, each followed by ';', in fixed order: refer GUID, encrypted
                    // device id, manual device id, package name, version, customer, phone, email,
                    // current date, transaction GUID; the text ends with a separator.
                    String msg = referID + ";" + deviceId1 + ";" + deviceID2 + ";" + packageName + ";" + versionName
                            + ";" + cn + ";" + cm + ";" + ce + ";" + dt + ";" + transID + ";";

                    ArbAES aes = new ArbAES();
                    // The same ArbAES instance and the transaction GUID are handed to the
                    // ActivationClickListener on the OK button below.
                    String code = aes.encrypt(msg, "AES_KEY_PLACEHOLDER");
                    // 600 is the size passed to createQrBitmap for the encrypted request.
                    Bitmap bmpQR = AppDatabase.createQrBitmap(600, code);
                    ImageView manualQR = dialog.findViewById(R.id.imageQR);
                    manualQR.setImageBitmap(bmpQR);
                    Button okButton = dialog.findViewById(R.id.buttonOK);
                    okButton.setOnClickListener(new ActivationClickListener(dialog, aes, transID, context));
                    dialog.show();
                } catch (Exception ex) {
                }
            }

            // Returning true consumes the long press, so Android does not also deliver a click
            // that would start a registration.
            return true;
        }
    }



    /**
     * Opens a web page with activation details for the shown device id.
     */
    public static void showInfoPage(ActivationDialog ad)
    {
        AppContext activity = ad.activity;
        try {
            // Zero means no device id has been shown yet, so there is nothing to look up and the
            // user is told to check the connection.
            int deviceID = ad.deviceIdView.getInt();
            if (deviceID == 0) {
                AppDatabase.showMessage(R.string.meg_please_check_connection_settings);
                return;
            }

            TitledDialog dialog = new TitledDialog(activity, R.layout.arb_dialog_info, arb.mhm.arbstandard.R.string.arb_instruction, 0);
            dialog.setTitleText(AppDatabase.getLangText(R.string.activation_information) + ": "
                    + Integer.toString(deviceID));
            // The host is decrypted at run time. Example: id 1234 on an Arabic locale with active
            // ids '5;7;' yields .../?ty=cust&id=1234&hl=ar&list=5;7;
            String urlStr = "https://" + AppDatabase.decrypt("qEtBOK+TEpdsQiTcbD6j2R58u4MLm6CjKIT5jMJWEUc=") + "/?ty=cust&id=" + Integer.toString(deviceID);

            String str = getActiveIdList();
            if (ArbInfo.isAutoArabic(activity)) {
                urlStr += "&hl=ar";
            }
            // An empty list adds no list parameter at all.
            if (!str.equals("")) {
                urlStr += "&list=" + str;
            }

            ArbWebView wv = dialog.findViewById(R.id.webView);
            // Long presses are consumed and disabled on the web view, so the page offers no text
            // selection or context menu.
            wv.setOnLongClickListener(new ConsumingLongClickListener());
            wv.setLongClickable(false);
            wv.setHapticFeedbackEnabled(false);
            wv.loadUrl(urlStr);

            LinearLayout layoutMenu = dialog.findViewById(R.id.layoutMenu);
            layoutMenu.setVisibility(View.VISIBLE);
            // Tapping the menu strip closes the information dialog.
            layoutMenu.setOnClickListener(new CancelOnClickListener(dialog));

            dialog.show();

        } catch (Exception ex) {
            ArbGlobal.addError("DB053", ex);
        }
    }

    /**
     * Returns every ActiveID from proListActiveID, each followed by ';', for example '5;7;'. No
     * connection, a non-MSSQL connection or a failed query all yield an empty string.
     */
    public static String getActiveIdList()
    {
        if (AppDatabase.getConnection() == null) return "";
        if (AppDatabase.getConnection().typeSQL != ArbSQLClass.TypeSQL.MSSQL) return "";
        ArbDbCursor cur = null;
        try {
            String proName = " exec proListActiveID ";
            cur = AppDatabase.getConnection().rawQuery(proName);
            cur.moveToFirst();
            String result = "";
            while (!cur.isAfterLast()) {
                result += cur.getStr("ActiveID") + ";";
                cur.moveToNext();
            }
            return result;
        } catch (Exception ex) {
            ArbGlobal.addError("DB011", ex);
            return "";
        } finally {
            // The cursor is closed on every path, including the failed one.
            if (cur != null) cur.close();
        }
    }

    public static void shareDeviceId(ActivationDialog ad)
    {
        AppContext activity = ad.activity;
        try
        {
            int deviceId = ad.deviceIdView.getInt();
            if (deviceId == 0) {
                AppDatabase.showMessage(R.string.meg_please_check_connection_settings);
                return;
            }

            // Shared text is the localized 'active' label with the app name, a dashed separator
            // line, then the id.
            String msg = AppDatabase.getLangText(R.string.active) + ": " + AppDatabase.getLangText(com.sunmi.library.R.string.app_name)
                    + "\n" + "-------------------------------" + "\n" + deviceId;
            ArbInternet.shareText(activity, msg, "");

        } catch (Exception e) {
            ArbGlobal.addError("DB053", e);
        }
    }

    /**
     * Builds a readable list of activation ids once per dialog and hands it to the UI thread; it
     * is called from ActivationThread after each check.
     */
    public static void showActiveIds(ActivationDialog ad)
    {
        if (!ad.firstLoad || AppDatabase.getConnection() == null) return;
        // The flag flips before the query, so a query that throws is not retried on a later
        // registration.
        ad.firstLoad = false;
        String proName = "";
        try {
            boolean isSql = AppDatabase.getConnection().typeSQL == ArbSQLClass.TypeSQL.MSSQL;
            // Fallback for other databases: distinct ActiveID/DeviceID pairs from UserLog. On
            // MSSQL the stored procedure replaces it and must also return the SystemID and
            // ModifiedDate columns read below.
            proName = " select ActiveID, DeviceID from UserLog where ActiveID <> 0 group by ActiveID, DeviceID order by DeviceID, ActiveID ";
            if (isSql) {
                proName = " exec proListActiveID ";
            }
            ArbDbCursor cur = AppDatabase.getConnection().rawQuery(proName);
            String idList = "";
            try {
                cur.moveToFirst();
                while (!cur.isAfterLast()) {
                    idList += "\n" +  "-----------------";
                    idList = idList + "\n" + cur.getStr("ActiveID");
                    // DeviceID indexes DbPaths.APP_NAMES directly, so each stored value has to lie
                    // within that array.
                    idList = idList + "\n" + AppDatabase.translate(DbPaths.APP_NAMES[cur.getInt("DeviceID")]);
                    if (isSql) {
                        idList = idList + "\n" + cur.getStr("SystemID");
                        idList = idList + "\n" + cur.getDate("ModifiedDate", false);
                    }
                    cur.moveToNext();
                }
            } finally {
                // The inner finally closes the cursor even when reading a row fails; the outer
                // catch then logs the error.
                cur.close();
            }

            if (!idList.equals("")) {
                // This runs on the background thread, so the finished text goes to the UI thread
                // through BitmapLoadTask instead of touching views here.
                ad.activity.runOnUiThread(new BitmapLoadTask(ad, idList));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB055", ex);
        }
    }

    public final class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            try {

                // The tag must be an Integer; the constructor sets one on each view that uses this
                // listener.
                int mode = (Integer) view.getTag();
                if (mode == 16) {
                    AppDatabase.openScreen(AppDatabase.appContext, 14);
                    // Opening screen 14 also closes the activation dialog.
                    dialog.dismiss();
                    return;
                }
                if (mode == 1) {
                    saveCustomerInfo(ActivationDialog.this);
                    // Trace with the permission missing: attempts 0 and 1 show the message and
                    // count up, and the third press (attempts 2) skips the check and registers.
                    if (!activity.permissionREAD_PHONE_STATE()
                        && registerAttempts < 2) { //check permission before a second try
                        AppDatabase.showMessage(R.string.meg_please_make_sure_validity);
                        registerAttempts++;
                        return;
                    }
                    startRegistration(true);
                    return;
                }
                if (mode == 12) {
                    AppDatabase.showAbout(); //About
                    return;
                }

                if (mode == 15) {
                    showInfoPage(ActivationDialog.this);
                    return;
                }

                if (mode == 2) {
                    shareDeviceId(ActivationDialog.this);
                    return;
                }


                // Code 0 (Cancel) and any tag not matched above close the dialog, which triggers
                // saveCustomerInfo through the dismiss listener.
                dialog.dismiss();
            } catch (Exception ex) {
                ArbGlobal.addError("DB052", ex);
            }
        }
    }


    /**
     * Starts one activation check on a new ActivationThread; true marks a user-initiated run.
     */
    public void startRegistration(boolean displayProgressDialog)
    {
        try
        {
            if (displayProgressDialog) {
                progressDialog = ProgressDialog.show(activity, "", AppDatabase.getLangText(R.string.meg_register_please_wait), true);
            }
            // The flag becomes ActivationThread's manual flag, which also decides whether that
            // thread later cancels progressDialog.
            new ActivationThread(this, displayProgressDialog).start();
        } catch (Exception e)
        {
            ArbGlobal.addError("DB055", e);
        }
    }






}
