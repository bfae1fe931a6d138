package app.main;

import android.content.DialogInterface;

// زر الإلغاء (Cancel) في نافذة التأكيد: يغلق النافذة
public final class CancelListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // cancel() closes the dialog and triggers its cancel listener, if one is set.
        dialog.cancel();
    }
}
