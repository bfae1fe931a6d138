/*
 * Copies a local backup archive into Drive contents on a background thread, then asks Drive to
 * create a starred file from those contents in the root folder. The title takes the form
 * auto_<database>_<yyyy_MM_dd_HH_mm>.zip, built from the current database name and the time of the
 * run. The format uses a US locale so it does not depend on the device locale.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.MetadataChangeSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class DriveUploadThread extends Thread {
	public final DriveBackup    source;
	public final DriveContents contents;

	public DriveUploadThread(DriveBackup source, DriveContents contents) {
		this.source = source;
		this.contents = contents;
	}

	@Override
	public final void run() {
		try {
			String database = AppDatabase.getDatabase().connection.database;
			Date date = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US);
			String title = "auto_" + database + "_" + dateFormat.format(date) + ".zip";
			File file = source.backupFile;
			try {
				// A null or missing backup file skips the copy, but the Drive file is still
				// created from whatever the contents already hold.
				if (file != null && file.exists()) {
					InputStream in = new FileInputStream(file);
					OutputStream out = contents.getOutputStream();
					try {
						byte[] buffer = new byte[4096];
						int c;
						// Copies in 4096-byte chunks until read returns -1; out is closed in
						// finally even if a write fails.
						while ((c = in.read(buffer)) >= 0) {
							out.write(buffer, 0, c);
						}
					} finally {
						out.close();
					}
				}
			} catch (Exception ex) {
				// Copy errors are logged here so file creation below still runs; later failures go
				// to the outer handler.
				ArbGlobal.addError("Acc675", ex);
			}
			MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
					.setTitle(title)
					.setMimeType("zip/plain")
					.setStarred(true).build();
			// The outcome arrives later through source.fileCallback, not when run returns.
			Drive.DriveApi.getRootFolder(source.driveClient)
					.createFile(source.driveClient, changeSet, contents)
					.setResultCallback(source.fileCallback);

		} catch (Exception ex) {
			ArbGlobal.addError("Acc673", ex);
		}
	}
}
