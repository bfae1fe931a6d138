/*
 * Shows a password-recovery dialog holding a QR bitmap and the current activity ID, with an OK
 * button that dismisses it. A null bitmap shows nothing, and any failure while building the dialog
 * is logged instead of thrown.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class RecoveryDialogs
{
    static public void showRecoveryQr(final AppContext activity, final Bitmap img)
    {
        if (img == null) return;
        try
        {
            int viewId = R.layout.arb_db_recovery;
            final TitledDialog dialog = new TitledDialog(activity, viewId, R.string.password_recovery);

            TextView tActiveCode = dialog.findViewById(R.id.textActive);
            // With AppOptions.activityID equal to 42, the label reads "ID: 42".
            String activeText = "ID: " + AppOptions.activityID;
            tActiveCode.setText(activeText);

            ImageView image = dialog.findViewById(R.id.imageQR);
            image.setImageBitmap(img);

            Button btnOK = dialog.findViewById(R.id.buttonOK);
            btnOK.setOnClickListener(new DismissDialogListener(dialog));
            dialog.show();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("DB331", ex);
        }
    }
}
