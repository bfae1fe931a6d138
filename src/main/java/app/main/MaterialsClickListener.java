/*
 * Handles a dialog button by showing an indeterminate loading dialog over the ListMaterials
 * screen. It then starts ClearMaterialsReserveThread with that screen and the dialog. The button
 * index is ignored, so every button wired to this listener starts the same work.
 */
package app.main;

import acc.app.accapp.ClearMaterialsReserveThread;
import acc.app.accapp.ListMaterials;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.taldavik.delivery.R;

public final class MaterialsClickListener implements DialogInterface.OnClickListener {
    public final ListMaterials items;

    public MaterialsClickListener(ListMaterials list) {
        this.items = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        ProgressDialog progressDialog = ProgressDialog.show(this.items, "", this.items.getLang(R.string.loading_please_wait), true);
        new ClearMaterialsReserveThread(this.items, progressDialog).start();
    }
}
