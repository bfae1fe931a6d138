/*
 * Runs the startup login. The constructor starts a background thread that checks license and usage
 * limits, tries silent logins, looks up a user linked to this device, and then builds the login
 * dialog on the UI thread. The OK button, a fingerprint match and fillSavedCredentials all lead to
 * startLoginProgress, which disables the triggering view and starts a LoginThread; that thread
 * calls attemptLogin, and LoginThreadFinisher re-enables the view afterwards. The instance fields
 * carry state between these steps. loginDialog must exist before setupFingerprint, attemptLogin or
 * fillSavedCredentials run, and loadSavedUser fills the saved-user fields that the fingerprint
 * path reads.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import app.main.BillingUtils;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class ActivityHost {

    /**
     * Static, so every host shares it. It is cleared when a fingerprint match fills in the stored
     * credentials.
     */
    public static boolean fingerprintLoginUsed = true;
    /**
     * Set at the start of the constructor's thread. It is cleared whenever a login attempt is
     * launched from the dialog buttons, a fingerprint match or fillSavedCredentials.
     */
    public boolean loginPending = true;
    /**
     * Stays null until the constructor's UI runnable creates the dialog. Methods that read it
     * before then throw, and the exception is caught and logged.
     */
    public TitledDialog loginDialog = null;
    /**
     * loadSavedUser resets this and then replaces it with the GUID of a Users row linked to this
     * device. setupFingerprint does nothing while it still holds the reset value.
     */
    public String userGuid = "00000000-0000-0000-0000-000000000000";
    /**
     * Holds the raw Users.Password value. It is passed through AppUtil.decrypt only when the
     * fingerprint path fills the password field.
     */
    public String savedPassword = "";
    public String savedUserName = "";
    /**
     * Makes loadSavedUser do its lookup at most once per host.
     */
    public boolean userLookupPending = true;

    /**
     * Runs on a LoginThread, not the UI thread. It reads the typed credentials and lets setUserSql
     * decide the outcome. Any UI change is posted back to the UI thread, and every exception is
     * logged rather than rethrown.
     */
    public static void attemptLogin(ActivityHost self) {
        try {
            final ArbDBEditText editUsername = (ArbDBEditText) self.loginDialog.findViewById(R.id.editUsername);
            final ArbDBEditText editPassword = (ArbDBEditText) self.loginDialog.findViewById(R.id.editPassword);
            final String userName = editUsername.getText().toString().trim();
            final String password = editPassword.getText().toString().trim();
            final CheckBox checkLogAutomatically = (CheckBox) self.loginDialog.findViewById(R.id.checkLogAutomatically);

            // When setUserSql returns false, the dialog stays open and only the password field is
            // cleared, so the user can try again.
            if (!AppUtil.mainActivity.setUserSql(userName, "", password)) {
                AppUtil.mainActivity.runOnUiThread(new ClearPasswordRunnable(editPassword));
            } else {
                // Auto-login settings are written only when the box is checked. Leaving it
                // unchecked does not clear values saved earlier.
                if (checkLogAutomatically.isChecked()) {
                    AppSettings.loginUserAuto = true;
                    AppSettings.loginUserName = userName;
                    // The password is stored encrypted. The constructor's auto-login branch
                    // reverses this with AppUtil.decrypt.
                    AppSettings.loginUserPass = AppUtil.encrypt(password).trim();
                    AppSettings.save();
                }
                AppUtil.mainActivity.runOnUiThread(new LoginSuccessTask(self));
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB137", ex);
        }
    }

    /**
     * Called from the dialog's click, fingerprint and saved-data paths. The view stays disabled
     * until LoginThreadFinisher re-enables it, so the same button cannot start a second attempt
     * while one is running.
     */
    public final void startLoginProgress(final View view) {
        final ProgressDialog progressDialog = ProgressDialog.show(AppUtil.mainActivity, "", AppUtil.getString(R.string.meg_open_please_wait), true);
        view.setEnabled(false);
        new LoginThread(this, view, progressDialog).start();
    }

    /**
     * Returns at once unless loadSavedUser found a device-linked user. Otherwise it reveals the
     * fingerprint layout and starts authentication. A final success fills in the stored name and
     * password and logs in as if OK had been pressed.
     */
    public final void setupFingerprint() {

        if (userGuid.equals("00000000-0000-0000-0000-000000000000")) {
            return;
        }

        try {

            // The local copies fix the credentials at setup time, so the listener uses these
            // values even if the fields change later.
            final String savedUser = savedUserName;
            final String savedPass = savedPassword;
            final TextView textFingerprint = (TextView) loginDialog.findViewById(R.id.textFingerprint);
            final ImageView imageFingerprint = (ImageView) loginDialog.findViewById(R.id.imageFingerprint);
            final ArbDBEditText editUsername = (ArbDBEditText) loginDialog.findViewById(R.id.editUsername);
            final ArbDBEditText editPassword = (ArbDBEditText) loginDialog.findViewById(R.id.editPassword);
            final Button buttonOK = (Button) loginDialog.findViewById(R.id.buttonOK);

            loginDialog.findViewById(R.id.layoutFingerprint).setVisibility(View.VISIBLE);

            FingerprintAuth fingerprintAuth = new FingerprintAuth();

            fingerprintAuth.errorListener = new FingerprintTextCallback(textFingerprint);

            // Results that are not final only update the icon and text. Only a final result fills
            // the fields and starts a login.
            fingerprintAuth.resultListener = new FingerprintAuth.ResultListener() {
                @Override
                public void onResult(String state, boolean isFinal) {
                    try {
                        // Results that arrive after the dialog is closed are ignored, so a late
                        // match cannot start a login.
                        if (!loginDialog.isShowing()) {
                            return;
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB331", ex);
                        return;
                    }
                    TextView textView = textFingerprint;
                    ImageView imageView = imageFingerprint;
                    try {
                        if (isFinal) {
                            imageView.setImageResource(R.drawable.arb_db_fingerprint_true);
                            textView.setText(state);
                            editUsername.setText(savedUser);
                            editPassword.setText(AppUtil.decrypt(savedPass));
                            ActivityHost.fingerprintLoginUsed = false;
                            loginPending = false;
                            // Passing buttonOK disables it during the attempt, exactly as a manual
                            // press would.
                            startLoginProgress(buttonOK);
                        } else {
                            imageView.setImageResource(R.drawable.arb_db_fingerprint_false);
                            textView.setText(state);
                        }

                        ArbGlobal.addMes(state);
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB331", ex);
                    }
                }
            };

            fingerprintAuth.authenticate(AppUtil.mainActivity);

        } catch (Exception ex) {
            ArbGlobal.addError("DB332", ex);
        }
    }

    /**
     * Must be created on a thread that can show dialogs. The progress dialog appears at once, and
     * the thread's finally cancels it on every return path.
     */
    public ActivityHost() {

        final Dialog progressDialog = ProgressDialog.show(AppUtil.mainActivity, "", AppUtil.getString(R.string.meg_open_please_wait), true);
        final ActivityHost self = this;

        new Thread() {
            @Override
            public void run() {

                try {

                    loginPending = true;

                    // The title reload is posted before any check, so it happens even when a later
                    // check ends the thread early.
                    AppUtil.mainActivity.runOnUiThread(new ReloadTitleTask());

                    boolean lic_cancel = false;
                    //<editor-fold desc="check lic_cancel">
                    try {
                        // When the activation flag is set, the app switches to demo mode and no
                        // login dialog is shown.
                        if (ProcessorState.readActivationFlag()) {
                            lic_cancel = true;
                            setDemoMode();
                        }
                    } catch (Exception ex) {
                        ArbGlobal.addError("DB405", ex);
                    }
                    //</editor-fold>

                    if (lic_cancel) {
                        return;
                    }

                    // A true result means checkCountLimit has already switched to demo mode.
                    if (checkCountLimit(self)) {
                        return;
                    }

                    if (ProcessorState.licenseState.blocked) {
                        AppUtil.mainActivity.showMesDialog(R.string.mes_please_contact_technical_support);
                        setDemoMode();
                        return;
                    }

                    // A non-zero taxType is refused in an unlicensed run, and the app falls back
                    // to demo mode.
                    if (AppUtil.taxSettings.taxType != 0 && ProcessorState.isUnlicensed()) {
                        AppUtil.mainActivity.showMesDialog(R.string.meg_tax_system_cannot_used_beta_version);
                        setDemoMode();
                        return;
                    }

                    // Starts true. The silent logins below can clear it, and only a cleared value
                    // skips the dialog.
                    boolean showLogin = true;

                    // In an unlicensed local run, an empty Users table only produces error
                    // messages and still leads to the dialog. Exactly one user triggers an attempt
                    // as Admin with an empty password, and the dialog is skipped only if that
                    // attempt succeeds.
                    if (AppUtil.isLocalMode() && ProcessorState.isUnlicensed()) {
                        final int countUsers = AppUtil.getDatabase().getCount("Users");
                        if (countUsers == 0) {
                            for (int i = 0; i < 10; i++) {
                                AppUtil.showMessage(R.string.meg_unexpected_error_databas_2);
                            }
                        } else if (countUsers == 1) {
                            ArbGlobal.addMes("ArbDbLogin: Admin");
                            final String pass = "";
                            final String u_name = "Admin";
                            showLogin = !AppUtil.mainActivity.setUserSql(u_name, "مدير", pass);
                        }
                    }

                    // Tried only when no earlier silent login succeeded, a user name was saved and
                    // auto-login is on. The saved name is also passed as the display-name
                    // argument.
                    if (showLogin && !AppSettings.loginUserName.equals("") && AppSettings.loginUserAuto) {
                        final String u_name = AppSettings.loginUserName;
                        final String pass = AppUtil.decrypt(AppSettings.loginUserPass);
                        if (AppUtil.mainActivity.setUserSql(u_name, u_name, pass)) {
                            showLogin = false;
                        }
                    }

                    // Runs before the dialog is built, so setupFingerprint inside the UI runnable
                    // sees the device-linked user. It runs even when no dialog follows.
                    loadSavedUser(self);

                    if (showLogin) {

                        AppUtil.mainActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                try {

                                    // Built inside runOnUiThread because dialogs and views must be
                                    // created on the UI thread.
                                    loginDialog = new TitledDialog(AppUtil.mainActivity, R.layout.arb_db_login, 0);

                                    String title = AppUtil.getString(R.string.login);
                                    if (AppUtil.runState.offline) {
                                        title += " / " + AppUtil.getString(R.string.offline);
                                    }

                                    loginDialog.setTitleText(title);

                                    final ArbDBEditText editUserName = (ArbDBEditText) loginDialog.findViewById(R.id.editUsername);
                                    final ArbDBEditText editPassword = (ArbDBEditText) loginDialog.findViewById(R.id.editPassword);

                                    // Chooses the default user name, which is used only when
                                    // AppSettings.loginUser is empty. In multi-user mode any
                                    // accountMode other than 10 switches it to the "General"
                                    // string. For example, runMode 0, multi-user and accountMode
                                    // 12 give "General".
                                    String arMes = "Admin";
                                    if (AppSettings.runMode == 1) {
                                        arMes = "مدير";
                                    }

                                    String saMes = "General";
                                    if (AppSettings.runMode == 1) {
                                        saMes = "عام";
                                    }

                                    if (AppUtil.isMultiUser()) {
                                        final boolean onlyStandard = BillingUtils.accountMode == 10;
                                        if (!onlyStandard) {
                                            arMes = saMes;
                                        }
                                    }

                                    editUserName.setText(AppSettings.loginUser.equals("") ? arMes : AppSettings.loginUser);

                                    final Button buttonOK = (Button) loginDialog.findViewById(R.id.buttonOK);
                                    // The tags let one shared ButtonClickListener tell OK (1) from
                                    // cancel (0).
                                    buttonOK.setTag(1);
                                    buttonOK.setOnClickListener(new ButtonClickListener());

                                    final Button buttonCancel = (Button) loginDialog.findViewById(R.id.buttonCancel);
                                    buttonCancel.setTag(0);
                                    buttonCancel.setOnClickListener(new ButtonClickListener());
                                    // A long press on cancel posts ProcessorMesRunnable to the UI
                                    // thread.
                                    buttonCancel.setOnLongClickListener(new LongClickListener());

                                    final TextView textUsername = (TextView) loginDialog.findViewById(R.id.textUsername);

                                    // The recovery link is shown only when isRecoveryAvailable
                                    // holds.
                                    if (isRecoveryAvailable()) {
                                        TextView textPasswordRecovery = (TextView) loginDialog.findViewById(R.id.textPasswordRecovery);
                                        View layoutPasswordRecovery = loginDialog.findViewById(R.id.layoutPasswordRecovery);
                                        layoutPasswordRecovery.setVisibility(View.VISIBLE);
                                        textPasswordRecovery.setOnClickListener(new RecoveryClickListener());
                                    }

                                    // Any dismissal, including the one done by the cancel button,
                                    // reaches ReshowDialogListener with this host.
                                    loginDialog.setOnDismissListener(new ReshowDialogListener(self));

                                    // Called after the views are looked up and before show, so the
                                    // fingerprint layout is already visible when the dialog first
                                    // appears.
                                    setupFingerprint();

                                    // Prevents a stray tap outside the dialog from dismissing it.
                                    loginDialog.setCanceledOnTouchOutside(false);
                                    loginDialog.show();

                                } catch (Exception ex) {
                                    ArbGlobal.addError("DB331", ex);
                                }
                            }
                        });
                    }
                } catch (Exception ex) {
                    ArbGlobal.addError("DB042", ex);
                } finally {
                    // Runs on every exit, including each early return after the demo-mode and
                    // limit checks.
                    progressDialog.cancel();
                }
            }
        }.start();
    }

    /**
     * Returns true only when it has switched to demo mode. An activated license or remaining runs
     * skip the check entirely. The limit countMax is 100, or 1000 when accountMode is 12. Any
     * exception is logged and the result is false.
     */
    public static boolean checkCountLimit(ActivityHost self) {

        try {

            if (ProcessorState.licenseState.activated || ProcessorState.licenseState.remainingRuns > 0) {
                return false;
            }

            final String[] dbNames = DbUtil.dbNames;

            int countMax = 100;
            if (BillingUtils.accountMode == 12) {
                countMax = 1000;
            }

            boolean isDemo = false;

            // over the usage limit the app falls back to demo mode
            int count = AppUtil.getUsageCount();
            // Demo mode starts when usage exceeds countMax or the run count exceeds five times
            // countMax (500 for countMax 100). Because || short-circuits, AppUtil.runCount is
            // refreshed only when usage is within the limit.
            if (count > countMax || (AppUtil.runCount = ProcessorState.getRunCount()) > 5 * countMax) {
                isDemo = true;
            } else {
                ArbGlobal.addMes("countMax: " + Integer.toString(count) + "____" + Integer.toString(AppUtil.runCount));
                // Warns once usage passes 80% of the limit. With countMax 100, counts from 81 to
                // 100 show the notice.
                if (count > countMax - countMax / 5) {
                    AppUtil.mainActivity.runOnUiThread(new LimitedVersionNotice(count));
                }
            }

            if (isDemo) {
                setDemoMode();
                return true;
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB406", ex);
        }

        return false;
    }

    /**
     * True only for accountMode 1, 11, 12 or 13, a licensed and online run, and an SQLite2 or
     * MySQL database. Any exception makes it false.
     */
    public static boolean isRecoveryAvailable() {
        try {

            int accountMode = BillingUtils.accountMode;

            return (accountMode == 1
                    || accountMode == 12
                    || accountMode == 13
                    || accountMode == 11)
                    && !ProcessorState.isUnlicensed()
                    && !AppUtil.runState.offline
                    && (AppUtil.getDatabase().typeSQL == ArbSQLClass.TypeSQL.SQLite2 || AppUtil.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MySQL)
                    ;
        } catch (Exception ex) {
            ArbGlobal.addError("DB084", ex);
        }
        return false;
    }

    /**
     * Reads the first Users row by Number and builds a semicolon-separated V3 record: a fresh
     * GUID, name, password, activity ID, country and agent. The record is encrypted with ArbAES
     * and shown as a QR bitmap built with size argument 400. An empty Users table leaves saveText
     * empty, and the method returns without showing anything.
     */
    public static void sendUserInfo(ActivityHost self) {
        try {
            String saveText = "";

            ArbDbCursor cu = null;
            try {

                cu = AppUtil.getDatabase().rawQuery(" select Name, Password from Users order by Number ");
                cu.moveToFirst();
                if (!cu.isAfterLast()) {

                    final String reqText = "V3;" + ArbSQLGlobal.newGuid() + ";" + cu.getStr("Name") + ";" + cu.getStr("Password") + ";" + AppSettings.activityID + ";" + AppSettings.displayCountry + ";" + AppSettings.displayAgent + ";";

                    ArbAES crypt = new ArbAES();

                    saveText = crypt.encrypt(reqText, "AES_KEY_PLACEHOLDER");
                }

            } finally {
                // The cursor is closed even when reading or encryption throws.
                if (cu != null) {
                    cu.close();
                    cu = null;
                }
            }

            if (saveText.equals("")) {
                return;
            }

            AppContext activity = AppUtil.mainActivity;

            if (saveText.equals("")) {
                return;
            }
            try {
                RecoveryDialogs.showRecoveryQr(activity, AppUtil.makeQrBitmap(400, saveText));
            } catch (Exception ex) {
                ArbGlobal.addError("DB331", ex);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB331", ex);
        }
    }

    /**
     * Posts setDemo to the UI thread, so it can be called from the constructor's background
     * thread.
     */
    public static void setDemoMode() {
        AppUtil.mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AppUtil.mainActivity.setDemo();
            }
        });
    }

    /**
     * The flag is cleared before the query, so a failed lookup is not retried. All three
     * saved-user fields are reset before the query, so they never keep values from an earlier
     * lookup.
     */
    public static void loadSavedUser(ActivityHost self) {

        if (!self.userLookupPending) {
            return;
        }

        try {
            self.userLookupPending = false;
            self.userGuid = "00000000-0000-0000-0000-000000000000";
            self.savedPassword = "";
            self.savedUserName = "";

            final boolean isAndroidM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;

            // The lookup needs Android M (API 23) or later. On older versions the fields stay
            // reset, and setupFingerprint does nothing.
            if (isAndroidM) {
                ArbDbCursor cu = null;
                try {

                    // Matches the Users.Mac column against this device's fingerprint ID. If
                    // several rows match, the first one returned is used.
                    String where = "Mac = '" + ProcessorState.getFingerprintId(AppUtil.mainActivity) + "' ";
                    String query = "select GUID, Name, Password from Users where " + where;
                    cu = AppUtil.getDatabase().rawQuery(query);

                    cu.moveToFirst();
                    if (!cu.isAfterLast()) {
                        self.savedUserName = cu.getStr("Name");
                        self.userGuid = cu.getGuid("GUID");
                        self.savedPassword = cu.getStr("Password");
                    }
                } finally {
                    if (cu != null) {
                        cu.close();
                        cu = null;
                    }
                }
            }

        } catch (Exception ex) {
            ArbGlobal.addError("DB332", ex);
        }
    }

    /**
     * Parses newline-separated text: the first non-empty line becomes the user name and the second
     * becomes the password and starts a login. Empty input returns after the views are looked up.
     */
    public final void fillSavedCredentials(String data) {

        try {

            final ArbDBEditText editUsername = (ArbDBEditText) loginDialog.findViewById(R.id.editUsername);
            final ArbDBEditText editPassword = (ArbDBEditText) loginDialog.findViewById(R.id.editPassword);
            final Button buttonOK = (Button) loginDialog.findViewById(R.id.buttonOK);

            if (data.equals("")) {
                return;
            }

            String savedLine = "";
            int index = -1;
            // The loop needs a newline after position 0. A leading newline stops it immediately,
            // and nothing is filled. Lines after the second are ignored.
            while (data.indexOf("\n") > 0) {
                savedLine = data.substring(0, data.indexOf("\n"));
                data = data.substring(data.indexOf("\n") + 1, data.length());
                if (!savedLine.equals("")) {
                    index++;
                    if (index == 0) {
                        editUsername.setText(savedLine);
                    } else if (index == 1) {
                        editPassword.setText(savedLine);
                        loginPending = false;
                        startLoginProgress(buttonOK);
                    }
                }
            }

            // Trailing text with no newline becomes the password only when exactly one line was
            // consumed. For example, "bob\nsecret" sets "bob" in the loop, leaves "secret", and
            // logs in. With "bob\nsecret\n", the loop itself starts the login and data ends empty.
            if (!data.equals("") && index + 1 == 1) {
                editPassword.setText(data);
                loginPending = false;
                startLoginProgress(buttonOK);
            }
        } catch (Exception ex) {
            ArbGlobal.addError("DB200", ex);
        }
    }

    /**
     * A click on the recovery link shows the encrypted account QR built by sendUserInfo.
     */
    public final class RecoveryClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                sendUserInfo(ActivityHost.this);
            } catch (Exception ex) {
                ArbGlobal.addError("DB084", ex);
            }
        }
    }

    /**
     * Both buttons clear loginPending. Tag 1 starts a login. Any other tag opens database
     * management and dismisses the dialog, which triggers the dismiss listener.
     */
    public final class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {

                loginPending = false;

                // Unboxes an Integer tag. A view without one throws, and the exception is logged.
                int tag = (int) v.getTag();
                if (tag == 1) {
                    startLoginProgress(v);
                } else {
                    AppUtil.mainActivity.showDatabaseManagement(false, "");
                    loginDialog.dismiss();
                }
            } catch (Exception ex) {
                ArbGlobal.addError("DB084", ex);
            }
        }
    }

    public final class LongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            AppUtil.mainActivity.runOnUiThread(new ProcessorMesRunnable());
            // Returning true consumes the long press, so the normal cancel click does not also
            // fire.
            return true;
        }
    }

}
