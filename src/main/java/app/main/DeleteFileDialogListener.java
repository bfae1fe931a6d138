/*
 * Dialog click handler that deletes the named entry under the external storage root. When that
 * root is writable, the entry is removed through StorageUtil.deleteRecursive. Otherwise, if
 * AppOptions.documentExternal is non-empty, the entry is found as a DocumentFile through the app
 * context and deleted. With an unwritable root and no such folder, nothing happens. DocumentFile
 * failures are logged as SD013, any other failure as Acc351.
 */
package app.main;

import android.content.DialogInterface;

import androidx.documentfile.provider.DocumentFile;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.StorageUtil;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;

public final class DeleteFileDialogListener implements DialogInterface.OnClickListener
{
    public final String fileName;

    public DeleteFileDialogListener(String fileName)
    {
        this.fileName = fileName;
    }

    @Override
    public final void onClick(DialogInterface dialog, int id)
    {
        try {
            final String name = fileName;
            AppContext appContext = AppDatabase.appContext;
            String baseFolder = AppOptions.documentExternal;
            File root = StorageUtil.getExternalRoot();
            if (root.canWrite()) {
                StorageUtil.deleteRecursive(root, name);
            } else if (!baseFolder.equals("")) {
                try {
                    DocumentFile df = StorageUtil.findDocumentFile(appContext, root, baseFolder, name, true);
                    if (df != null) {
                        df.delete();
                    }
                } catch (Exception error) {
                    ArbGlobal.addError("SD013", error);
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc351", ex);
        }
    }
}
