/*
 * Lets the logged-in user link this device's fingerprint identifier to their Users row, or remove
 * it. onCreate wires the views and starts a fingerprint check. A successful check stores
 * LicenseManager's identifier for this activity in fingerprintMac, and a failed one empties it.
 * The delete icon also empties it. Saving writes fingerprintMac to the Mac column of the row whose
 * GUID is AppUtil.userGUID, after checking the other users' rows for the same value.
 * fingerprintMac is the state shared between the callbacks, the delete icon and the save.
 */
package acc.app.accapp;

import app.main.FingerprintLoader;

import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.FingerprintAuth;
import acc.db.arbdatabase.LicenseManager;

import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ChangeFingerprint extends ArbBaseActivity
{
    /****************************************************************************
     ************************** Control Variable ********************************
     ****************************************************************************/

    public ImageView fingerprintImage;
    public TextView fingerprintText;
    public ImageView deleteImage;

    /**
     * An empty string means no fingerprint is linked; saving while it is empty skips the duplicate
     * check and writes an empty Mac.
     */
    public String fingerprintMac = "";

    /****************************************************************************
     ********************** Overridden Function Variable ************************
     ****************************************************************************/

    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.change_fingerprint);

        try
        {
            setLayoutColorAndLang();

            TextView textTitle = (TextView) findViewById(R.id.textTitle);
            textTitle.setText(AppUtil.getString(R.string.add_user_fingerprint));

            ImageView imageMenu = (ImageView) findViewById(R.id.imageMenu);
            imageMenu.setOnClickListener(new MenuClickListener());

            fingerprintText = (TextView) findViewById(R.id.textFingerprint);
            fingerprintImage = (ImageView) findViewById(R.id.imageFingerprint);
            deleteImage = (ImageView) findViewById(R.id.imageFingerprintDelete);
            deleteImage.setOnClickListener(new DeleteClickListener());

            super.startSetting();
            fingerprintText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

            // startCapture uses fingerprintText, fingerprintImage and deleteImage, so it runs only
            // after they are found; its own errors are caught inside it, so the save button below
            // is still wired.
            startCapture();

            Button saveButton = (Button) findViewById(R.id.buttontSave);
            saveButton.setOnClickListener(new SaveClickListener());
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc797", e);
        }
    }

    /****************************************************************************
     ****************************  Events Functions *****************************
     ****************************************************************************/

    public final class DeleteClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            // Emptying the value only changes the screen; nothing reaches the database until Save
            // is pressed.
            fingerprintMac = "";
            refreshState();
        }
    }

    /****************************************************************************
     *****************************  Own Functions *******************************
     ****************************************************************************/

    public final void startCapture()
    {
        try
        {
            // Below API level 23 only a message is shown and no check starts, so fingerprintMac
            // keeps whatever it held.
            if(Build.VERSION.SDK_INT < 23)
            {
                fingerprintText.setText(AppUtil.getString(R.string.mes_not_support_versions_android));
                return;
            }

            fingerprintText.setText(AppUtil.getString(R.string.mes_please_press_fingerprint_button));
            fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_wait);

            FingerprintAuth fingerprintAuth = new FingerprintAuth();

            // An error only updates the text; fingerprintMac keeps whatever it held.
            fingerprintAuth.errorListener = new FingerprintAuth.ErrorListener2()
            {
                @Override
                public final void onError(String msg)
                {
                    try
                    {
                        fingerprintText.setText(msg);
                    }
                    catch(Exception e)
                    {
                        ArbGlobal.addError("Acc837", e);
                    }
                }
            };

            fingerprintAuth.resultListener = new FingerprintAuth.ResultListener()
            {
                @Override
                public final void onResult(String msg, boolean success)
                {
                    try
                    {
                        if(success)
                        {
                            fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
                            fingerprintText.setText(msg);
                            // The saved value comes from LicenseManager.getFingerprintId for this
                            // activity, not from the callback's message.
                            fingerprintMac = LicenseManager.getFingerprintId(ChangeFingerprint.this);

                            deleteImage.setVisibility(View.VISIBLE);
                        }
                        else
                        {
                            fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
                            fingerprintText.setText(msg);

                            // A failed check drops any earlier match, so Save would then clear the
                            // link.
                            fingerprintMac = "";
                        }
                    }
                    catch(Exception e)
                    {
                        ArbGlobal.addError("Acc838", e);
                    }
                }
            };

            // Both listeners are attached before authenticate is called; FingerprintLoader is
            // started afterwards.
            fingerprintAuth.authenticate(ChangeFingerprint.this);

            new FingerprintLoader(ChangeFingerprint.this).start();
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc839", e);
        }
    }

    /**
     * Shows one of three states from fingerprintMac: empty, equal to this device's identifier, or
     * any other value, which gets the failure image but keeps the delete icon so it can be
     * removed. Its caller here, the delete listener, empties fingerprintMac first, so that path
     * shows the empty state.
     */
    public final void refreshState()
    {
        try
        {
            if(fingerprintMac.equals(""))
            {
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint);
                deleteImage.setVisibility(View.GONE);
                fingerprintText.setText(AppUtil.getString(R.string.mes_please_press_fingerprint_button));
            }
            else if(fingerprintMac.equals(LicenseManager.getFingerprintId(this)))
            {
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_true);
                deleteImage.setVisibility(View.VISIBLE);
                fingerprintText.setText(AppUtil.getString(R.string.success));
            }
            else
            {
                fingerprintImage.setImageResource(R.drawable.arb_db_fingerprint_false);
                deleteImage.setVisibility(View.VISIBLE);
                fingerprintText.setText(AppUtil.getString(R.string.mes_please_press_fingerprint_button));
            }
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc840", e);
        }
    }

    /****************************************************************************
     ****************************  Internal Classes *****************************
     ****************************************************************************/

    public final class SaveClickListener implements View.OnClickListener
    {
        @Override
        public final void onClick(View v)
        {
            try
            {
                // The duplicate check runs only for a non-empty value and counts other users' rows
                // whose Mac equals this one.
                if(!fingerprintMac.equals(""))
                {
                    String whereStr = " GUID <> '" + AppUtil.userGUID + "'" +
                            " and Mac = '" + fingerprintMac + "' ";

                    // The save is refused when that count is exactly 1, before any update runs.
                    if(AppUtil.getDb().getCount("Users", whereStr) == 1)
                    {
                        AppUtil.showMessage(R.string.meg_place_device_fingerprint_user);
                        AppUtil.showMessage(R.string.meg_place_device_fingerprint_user);
                        AppUtil.showMessage(R.string.meg_place_device_fingerprint_user);
                        return;
                    }
                }

                // The update touches only the current user's row, writing either the captured
                // identifier or an empty string.
                String sqlText = " update Users set " +
                        " Mac = '" + fingerprintMac + "' " +
                        " where GUID = '" + AppUtil.userGUID + "' ";

                AppUtil.getDb().execSQL(sqlText);

                AppUtil.showMessage(R.string.meg_save_successfully);
            }
            catch(Exception e)
            {
                ArbGlobal.addError("Acc643", e);
            }
        }
    }
}
