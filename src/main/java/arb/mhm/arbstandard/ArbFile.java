package arb.mhm.arbstandard;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Files and resources found by name.
 */
public class ArbFile {

	/** The id of a view named pName in the app's resources, 0 when there is none. */
	public static int getLayoutID(Context pContext, String pName) {
		return pContext.getResources().getIdentifier(pName, "id", pContext.getPackageName());
	}

	/** The id of the raw file pName, 0 when there is none. */
	public static int getRawID(Context pContext, String pName) {
		return pContext.getResources().getIdentifier(pName, "raw", pContext.getPackageName());
	}

	/**
	 * The lines of a raw file; an id of 0 or an unreadable file gives an empty array.
	 */
	public static String[] getFileArray(Context pContext, int pRawID) {
		List<String> lines = new ArrayList<String>();
		if (pRawID == 0) {
			return new String[0];
		}
		try {
			InputStream input = pContext.getResources().openRawResource(pRawID);
			BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				lines.add(line);
			}
			reader.close();
		} catch (Exception e) {
			ArbGlobal.addError("ArbFile001", e);
		}
		return lines.toArray(new String[0]);
	}

	/**
	 * A title made fit for a file name: characters that file systems refuse become "_".
	 */
	public static String correctFileTitle(String pTitle) {
		if (pTitle == null) {
			return "";
		}
		return pTitle.replaceAll("[\\\\/:*?\"<>|\\r\\n\\t]", "_").trim();
	}

	/**
	 * Copies a stream into a file (replacing it) and closes the stream.
	 */
	public static boolean copyFileSystem(InputStream pInput, File pFile) {
		try {
			File parent = pFile.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			OutputStream output = new FileOutputStream(pFile);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = pInput.read(buffer)) > 0) {
					output.write(buffer, 0, len);
				}
			} finally {
				output.close();
				pInput.close();
			}
			return true;
		} catch (Exception e) {
			ArbGlobal.addError("ArbFile002", e);
			return false;
		}
	}
}
