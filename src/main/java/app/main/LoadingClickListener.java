/*
 * Handles a dialog button on the ListMaterials screen. For any button it shows an indeterminate
 * progress dialog with the localized "please wait" text, then starts a ClearMaterialsThread and
 * passes it both the screen and that progress dialog.
 */
package app.main;

import acc.app.accapp.ClearMaterialsThread;
import acc.app.accapp.ListMaterials;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.taldavik.delivery.R;

public final class LoadingClickListener implements DialogInterface.OnClickListener {

    public final ListMaterials materials;

    public LoadingClickListener(ListMaterials materials) {
        this.materials = materials;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        final ListMaterials act = materials;
        ProgressDialog dlg = ProgressDialog.show(act, "",
                act.getLang(R.string.loading_please_wait), true);
        new ClearMaterialsThread(act, dlg).start();
    }
}
