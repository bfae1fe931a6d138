/*
 * Dialog click handler that moves the named entry under the external storage root to a path formed
 * by dropping the name's last two characters and appending _NO and a separator.
 */
package app.main;

import android.content.DialogInterface;

import acc.db.arbdatabase.ReportStorage;
import acc.db.arbdatabase.StorageUtil;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

public final class MoveToNoFolderListener implements DialogInterface.OnClickListener
{
    public final String fileName;

    public MoveToNoFolderListener(String nameFile) {
        this.fileName = nameFile;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        final String fileName = this.fileName;
        try {
            File src = new File(StorageUtil.getExternalRoot(), fileName);
            // For example, Sales01 becomes Sales_NO followed by the separator; a name shorter than
            // two characters throws here and is logged as Acc351.
            String sdPath = fileName.substring(0, fileName.length() - 2) + "_NO" + File.separator;
            ArbGlobal.addMes(sdPath);
            File dst = new File(StorageUtil.getExternalRoot(), sdPath);
            ReportStorage.moveFile(src, dst);
        } catch (Exception error)
        {
            ArbGlobal.addError("Acc351", error);
        }
    }
}
