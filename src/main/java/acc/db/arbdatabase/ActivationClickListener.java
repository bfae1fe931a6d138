/*
 * Handles the confirm click of an activation dialog. It decrypts the typed key, splits it on
 * semicolons and checks that the embedded GUID matches the one given to the constructor. It then
 * checks the key with LicenseManager against this device. On success it stores the licence fields
 * in AppOptions, saves them and restarts the app.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.app.Dialog;
import android.view.View;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbAES;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbText;

import com.taldavik.delivery.R;

public final class ActivationClickListener implements View.OnClickListener
{
    public final TitledDialog dialog;
    public final ArbAES aes;
    /**
     * The seventh decrypted field must equal this GUID, so a key made for another install is
     * ignored without any message.
     */
    public final String guid;
    public final AppContext activity;

    public ActivationClickListener(TitledDialog dialog, ArbAES aes, String guid, AppContext activity)
    {
        this.dialog = dialog;
        this.aes = aes;
        this.guid = guid;
        this.activity = activity;
    }

    @Override
    public void onClick(View v)
    {
        Dialog dialog = this.dialog;
        try
        {
            ArbDBEditText EO = dialog.findViewById(R.id.editKeyID);
            String str = EO.getStr().trim();
            // Empty, undecodable or mismatched input returns early and leaves the dialog open for
            // another try. Only a finished check or a caught exception reaches the dismiss at the
            // end.
            if (str.equals("")) return;

            str = aes.decrypt(str, "ACTIVATION_AES_KEY_PLACEHOLDER");
            String[] values = ArbText.getArray(str, ";");
            if (values == null) return;
            if (!ArbSQLGlobal.isValueGUID(values[0])) return;

            // Expected field order after splitting: 0 a GUID, 1 numeric ID, 2 key, 3 country, 4
            // distributor, 5 expiry text, 6 the install GUID.
            int ID = ArbConvert.StrToInt(values[1]);
            String key = values[2];
            String country = values[3];
            String distributor = values[4];
            String expDate = values[5];
            String guid = values[6];
            if (!ArbSQLGlobal.isValueGUID(guid)) return;
            if (!this.guid.equals(guid)) return;

            AppContext activity = this.activity;
            boolean isActivationKeyOK = false;
            try
            {
                if (LicenseManager.isLicensedKey(key, LicenseManager.getDeviceId(activity))) isActivationKeyOK = true;
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("DB419", ex);
            }
            if (isActivationKeyOK)
            {
                AppOptions.activityID = ID;
                AppOptions.displayCountry = country;
                AppOptions.displayAgent = distributor;
                AppOptions.keyRegister = key;
                // Settings are saved before the restart so the new values survive it.
                AppOptions.saveSettingsNow();
                AppDatabase.showMessage(R.string.meg_successfully_activated_version);
                AppDatabase.restarter.restartApp();
            }
            else
            {
                AppDatabase.showMessage(R.string.meg_please_contact_activate_version);
            }
        }
        catch (Exception ex)
        {
            AppDatabase.showMessage(R.string.meg_error_occurred_activation);
        }
        dialog.dismiss();
    }
}
