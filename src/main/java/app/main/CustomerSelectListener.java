/*
 * Click handler that reads the customer guid and typed name, may hand them to a SaveVisitThread,
 * and then closes the dialog.
 */
package app.main;

import acc.app.accapp.VisitedList;
import acc.app.acclib.CustomersEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.TitledDialog;

import android.app.ProgressDialog;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class CustomerSelectListener implements View.OnClickListener {
    public final VisitedList list;
    public final CustomersEdit customerEdit;
    public final ArbDBEditText nameText;
    public final TitledDialog dialog;

    public CustomerSelectListener (VisitedList list
            , CustomersEdit customerEdit
            , ArbDBEditText nameText
            , TitledDialog dialog) {
        this.list = list;
        this.customerEdit = customerEdit;
        this.nameText = nameText;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        try {
            String guid = customerEdit.getGUID();
            String name = nameText.getStr();
            // only a chosen customer starts the background save
            if (!guid.equals("00000000-0000-0000-0000-000000000000")) {
                // The progress dialog is indeterminate and is handed to SaveVisitThread together
                // with the customer guid and name.
                ProgressDialog progress = ProgressDialog.show(list, "", list.getLang(R.string.loading_please_wait), true);
                new SaveVisitThread(list, guid, name, progress).start();
            }
            // The dialog is dismissed whether or not a save started; if reading the guid or name
            // throws (a null guid fails at equals), the dialog stays open and the error is logged
            // as Acc754.
            dialog.dismiss();
        }
        catch (Exception e) {
            ArbGlobal.addError("Acc754", e);
        }
    }
}
