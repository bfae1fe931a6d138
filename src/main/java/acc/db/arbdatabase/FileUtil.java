/*
 * Gives report storage a second name, and adds createFolder, which passes one folder path to
 * createFolders.
 */
package acc.db.arbdatabase;

/** ReportStorage under the name one screen of another version uses. */
public class FileUtil extends ReportStorage {

	public static void createFolder(String folder) {
		createFolders(folder);
	}
}
