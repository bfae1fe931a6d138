package arb.mhm.arbsqlserver;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import arb.mhm.arbstandard.ArbGlobal;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * The local database: a SQLite file of the app's database folder, named after the database.
 */
public class ArbSQLite {

	public SQLiteDatabase con;
	public boolean isMesError = true;
	public boolean isContact = false;
	private final Context activity;
	private final String database;

	public ArbSQLite(Context pActivity, String pDatabase) {
		activity = pActivity;
		database = pDatabase;
	}

	private void addError(String pNumber, Exception e) {
		if (isMesError) {
			ArbGlobal.addError(pNumber, e);
		}
	}

	public File getFile() {
		return activity.getDatabasePath(database);
	}

	public boolean open() {
		try {
			File file = getFile();
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			con = SQLiteDatabase.openOrCreateDatabase(file, null);
			isContact = true;
			return true;
		} catch (Exception e) {
			addError("ArbSQLite001", e);
			isContact = false;
			return false;
		}
	}

	public boolean reconnect() {
		try {
			if (con != null && con.isOpen()) {
				con.close();
			}
		} catch (Exception e) {
			addError("ArbSQLite002", e);
		}
		return open();
	}

	public boolean isClosed() {
		return con == null || !con.isOpen();
	}

	public void execSQL(String pSQL) throws Exception {
		con.execSQL(pSQL);
	}

	public Cursor rawQuery(String pSQL) {
		return con.rawQuery(pSQL, null);
	}

	public Cursor rawQuery(String pSQL, String[] pArgs) {
		return con.rawQuery(pSQL, pArgs.length == 0 ? null : pArgs);
	}

	private static void copy(InputStream pInput, OutputStream pOutput) throws Exception {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = pInput.read(buffer)) > 0) {
			pOutput.write(buffer, 0, len);
		}
	}

	/**
	 * Copies the database file to pFile; with pIsZip it goes into a zip of the same name ending in
	 * ".zip" instead. pMessage is reported when it is done.
	 */
	public boolean backupDB(File pFile, String pMessage, boolean pIsZip) {
		try {
			File source = getFile();
			InputStream input = new FileInputStream(source);
			try {
				if (pIsZip) {
					String path = pFile.getPath();
					int dot = path.lastIndexOf('.');
					File zip = new File((dot > path.lastIndexOf(File.separatorChar) ? path.substring(0, dot) : path) + ".zip");
					ZipOutputStream output = new ZipOutputStream(new FileOutputStream(zip));
					try {
						output.putNextEntry(new ZipEntry(pFile.getName()));
						copy(input, output);
						output.closeEntry();
					} finally {
						output.close();
					}
				} else {
					OutputStream output = new FileOutputStream(pFile);
					try {
						copy(input, output);
					} finally {
						output.close();
					}
				}
			} finally {
				input.close();
			}
			ArbGlobal.addMes(pMessage);
			return true;
		} catch (Exception e) {
			addError("ArbSQLite003", e);
			return false;
		}
	}

	/**
	 * Puts a backup made by backupDB (plain or zipped) in place of the database and opens it.
	 * pFileName names the entry to take from a zip; "" takes its first entry.
	 */
	public boolean restoreFile(File pFile, String pFileName) {
		try {
			if (!pFile.exists()) {
				return false;
			}
			InputStream input;
			if (pFile.getName().toLowerCase().endsWith(".zip")) {
				ZipInputStream zip = new ZipInputStream(new FileInputStream(pFile));
				ZipEntry entry;
				try {
					while ((entry = zip.getNextEntry()) != null) {
						if (pFileName.equals("") || entry.getName().equals(pFileName)) {
							break;
						}
					}
				} catch (Exception e) {
					zip.close();
					throw e;
				}
				if (entry == null) {
					zip.close();
					return false;
				}
				input = zip;
			} else {
				input = new FileInputStream(pFile);
			}
			try {
				if (con != null && con.isOpen()) {
					con.close();
				}
				File target = getFile();
				OutputStream output = new FileOutputStream(target);
				try {
					copy(input, output);
				} finally {
					output.close();
				}
			} finally {
				input.close();
			}
			return open();
		} catch (Exception e) {
			addError("ArbSQLite004", e);
			return false;
		}
	}

	/**
	 * Replaces the database with the example database kept as the raw file pTableID.
	 */
	public boolean exampleDB(int pTableID) {
		try {
			if (con != null && con.isOpen()) {
				con.close();
			}
			InputStream input = activity.getResources().openRawResource(pTableID);
			OutputStream output = new FileOutputStream(getFile());
			try {
				copy(input, output);
			} finally {
				output.close();
				input.close();
			}
			return open();
		} catch (Exception e) {
			addError("ArbSQLite005", e);
			return false;
		}
	}
}
