/*
 * File helpers that act on paths under a root folder by one of two routes. When the root is
 * writable they use java.io.File directly. Otherwise they go through the Storage Access Framework
 * with a tree URI, and an empty URI means that route is unavailable. findDocumentFile is the
 * shared step of that route: it walks from the tree root to a relative path for deleting, loading
 * and saving bitmaps, copying and creating folders. Failures are logged with ArbGlobal.addError
 * and returned as false, null or empty text rather than thrown.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import androidx.documentfile.provider.DocumentFile;

import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;

public class StorageUtil
{
    /**
     * Deletes root/path and reports File.delete's result when the root is writable. Otherwise it
     * finds the document in the tree and reports true once it is found, whatever
     * DocumentFile.delete returns. An empty tree URI or a missing document gives false.
     */
    public static boolean deleteFile(AppContext activity, String treeUri, File rootPath, String path)
    {
        try
        {
            boolean currentCanWrite = rootPath.canWrite();
            if (currentCanWrite)
            {
                File file = new File(rootPath, path);
                return file.delete();
            }
            else
            {
                // An empty tree URI means no document access is available, so nothing can be
                // deleted.
                if (treeUri.equals("")) return false;

                try
                {
                    DocumentFile file = findDocumentFile(activity, rootPath, treeUri, path, true);
                    if (file != null)
                    {
                        file.delete();
                        return true;
                    }
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("SD013", ex);
                }
            }
            return false;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD014", ex);
            return false;
        }
    }

    /**
     * Decodes the image at root/path. It returns null when the file is absent or cannot be
     * decoded, or when the root is unwritable and no tree URI is held. The document route first
     * confirms the file exists, then reads it through loadBitmapFromDocument.
     */
    public static Bitmap loadBitmap(AppContext activity, String treeUri, File rootPath, String path)
    {
        try
        {
            Bitmap ret = null;
            boolean currentCanWrite = rootPath.canWrite();
            if (currentCanWrite)
            {
                File file = new File(rootPath, path);
                if (file.exists())
                {
                    ret = BitmapFactory.decodeFile(file.getPath());
                }
            }
            else
            {
                if (treeUri.equals("")) return null;

                boolean fileExists = false;
                try
                {
                    DocumentFile file = findDocumentFile(activity, rootPath, treeUri, path, true);
                    if (file != null) fileExists = true;
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("SD013", ex);
                }

                if (fileExists)
                {
                    // The full path is passed on; findDocumentFile strips the root prefix again,
                    // so the lookup ends at the same document.
                    File file = new File(rootPath, path);
                    ret = loadBitmapFromDocument(activity, treeUri, rootPath, file.getPath());
                }
            }
            return ret;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD015", ex);
            return null;
        }
    }

    /**
     * Resolves a path inside the granted tree to a DocumentFile, or null when the tree, a folder
     * or the file is missing. With includeFileName false it returns the folder that would hold the
     * last segment, which the create and copy helpers use as the parent. Example: root
     * /storage/emulated/0 and path /storage/emulated/0/Pics/a.jpg become Pics/a.jpg; the walk
     * steps into Pics and looks up a.jpg there.
     */
    public static DocumentFile findDocumentFile(AppContext activity, File rootPath, String treeUri, String path, boolean includeFileName)
    {
        try
        {
            String rt = rootPath.getPath();
            // Removing the root text and one leading separator lets callers pass either a full
            // path or a root-relative one.
            if (path.indexOf(rt) >= 0) path = path.replace(rt, "");
            if (path.indexOf(File.separator) == 0) path = path.substring(1, path.length());

            DocumentFile dirToWrite = null;
            try
            {
                Uri treeUri_ = Uri.parse(treeUri);
                dirToWrite = DocumentFile.fromTreeUri(activity, treeUri_);

                // Each lookup grants and persists read and write permission on the tree URI. If
                // parsing, opening or granting throws, the result is null.
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                activity.grantUriPermission(activity.getPackageName(), treeUri_, takeFlags);
                activity.getContentResolver().takePersistableUriPermission(treeUri_, takeFlags);
            }
            catch (Exception ex)
            {
                dirToWrite = null;
            }
            if (dirToWrite == null) return null;

            // Each pass descends into the folder named by the text before the next separator. A
            // missing folder ends the search with null.
            while (path.indexOf(File.separator) > 0)
            {
                int index = path.indexOf(File.separator);
                String dir = path.substring(0, index);
                dirToWrite = dirToWrite.findFile(dir);
                if (dirToWrite == null) return null;
                path = path.substring(index + 1);
            }

            DocumentFile ret = dirToWrite;
            // An empty last segment, as with a path ending in a separator, returns the folder
            // itself.
            if (includeFileName && !path.equals("")) ret = dirToWrite.findFile(path);
            return ret;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD019", ex);
            return null;
        }
    }

    /**
     * Saves the bitmap as a JPEG at quality 85 to root/path and returns the written path. It
     * returns empty text when the bitmap is null or recycled, the write fails, or neither route is
     * available. A writable root is written directly after any old file is removed. Otherwise the
     * image is written to a uniquely named temporary file in the app's private files folder,
     * copied into the tree, and the temporary file is deleted.
     */
    public static String saveBitmap(AppContext activity, String treeUri, File rootPath, Bitmap img, String path)
    {
        if (img == null) return "";
        if (img.isRecycled()) return "";

        String ret = "";
        try
        {
            boolean currentCanWrite = rootPath.canWrite();
            if (currentCanWrite)
            {
                File file = new File(rootPath, path);
                if (file.exists())
                {
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(file);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                img.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.flush();
                bos.close();
                ret = file.getPath();
            }
            else
            {
                if (treeUri.equals("")) return ret;

                // The old document is removed first because copyToDocument returns without copying
                // when a document of that name already exists.
                deleteFile(activity, treeUri, rootPath, path);
                File v = null;
                try
                {
                    v = activity.getFilesDir();
                }
                catch (Exception ex)
                {
                    ArbGlobal.addError("SD005", ex);
                }

                // A fresh GUID as the temporary name keeps this file apart from other files in the
                // app folder.
                String tmp = ArbSQLGlobal.newGuid();
                deleteFile(activity, treeUri, v, tmp);
                File file1 = new File(v, tmp);
                FileOutputStream fos = new FileOutputStream(file1);
                BufferedOutputStream bos = new BufferedOutputStream(fos);
                img.compress(Bitmap.CompressFormat.JPEG, 85, bos);
                bos.flush();
                bos.close();
                File file2 = new File(v, tmp);
                if (file2.exists())
                {
                    File file3 = new File(rootPath, path);
                    boolean oldStillThere = findDocumentFile(activity, rootPath, treeUri, path, true) != null;
                    copyToDocument(activity, treeUri, rootPath, file2, file3, false);
                    file2.delete();
                    // The path is returned only if the document was absent before the copy and is
                    // present after it.
                    if (!oldStillThere && findDocumentFile(activity, rootPath, treeUri, path, true) != null) ret = file3.getPath();
                }
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD015", ex);
        }
        return ret;
    }

    /**
     * Reports whether a write can be attempted: true when the root is writable, or when it is not
     * but a non-empty tree URI is held. A null root gives false. The URI's permissions are not
     * checked here.
     */
    public static boolean hasWriteAccess(String treeUri, File rootPath)
    {
        if (rootPath == null) return false;

        boolean ret = false;
        try
        {
            boolean currentCanWrite = rootPath.canWrite();
            ret = currentCanWrite;
            if (!ret)
            {
                if (treeUri.equals("")) return false;
                return true;
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD006", ex);
        }
        return ret;
    }

    /**
     * True only when the shared storage root exists as a folder and can be written; a null root
     * from getExternalRoot throws, which is caught here and gives false.
     */
    public static boolean canWriteExternal()
    {
        try
        {
            File root = getExternalRoot();
            return root.canWrite();
        }
        catch (Exception ex)
        {
        }
        return false;
    }

    /**
     * Copies src to dst. With a writable root it refuses to replace an existing dst unless
     * overwrite is set, then copies with file streams. Otherwise it finds dst's parent folder in
     * the tree, optionally deletes the old document, and writes a new document in 4096-byte
     * chunks.
     */
    public static boolean copyToDocument(AppContext activity, String treeUri, File rootPath, File src, File dst, boolean overwrite)
    {
        boolean ret = false;
        boolean currentCanWrite = rootPath.canWrite();
        if (currentCanWrite)
        {
            boolean dstExists = dst.exists();
            // Without overwrite an existing dst is left untouched and false is returned.
            if (!overwrite && dstExists) return ret;
            if (dstExists) dst.delete();
            ret = copyFileStreams(src, dst);
        }
        else
        {
            if (treeUri.equals("")) return ret;

            try
            {
                InputStream in = new FileInputStream(src);
                try
                {
                    boolean dstExists = dst.exists();
                    // Only the last path segment becomes the document name; the parent folder
                    // comes from findDocumentFile with includeFileName false.
                    String newFileName = getFileName(dst.getPath());

                    DocumentFile pickedDir = findDocumentFile(activity, rootPath, treeUri, dst.getPath(), false);
                    if (pickedDir == null) return ret;
                    if (overwrite) deleteFile(activity, treeUri, rootPath, dst.getPath().replace(rootPath.getPath(), ""));

                    DocumentFile file = pickedDir.findFile(getFileName(dst.getPath()));
                    // A document with the same name still present counts as success, and nothing
                    // is copied.
                    if (file != null) return true;

                    file = pickedDir.createFile("*/*", newFileName);
                    OutputStream out = activity.getContentResolver().openOutputStream(file.getUri());
                    try
                    {
                        byte[] buffer = new byte[4096];
                        int read;
                        while ((read = in.read(buffer)) >= 0)
                        {
                            out.write(buffer, 0, read);
                        }
                    }
                    finally
                    {
                        out.close();
                    }

                    ret = dst.exists();
                }
                finally
                {
                    in.close();
                }
            }
            catch (Exception ex)
            {
                ArbGlobal.addError("SD008", ex);
                ret = false;
            }

            if (ret) return ret;
        }
        return ret;
    }

    /**
     * Copies src to dst with plain file streams in 4096-byte chunks, closing the output before the
     * input. Success means dst exists afterwards; errors are logged and give false.
     */
    public static boolean copyFileStreams(File src, File dst)
    {
        boolean ret = false;

        try
        {
            InputStream in = new FileInputStream(src);
            try
            {
                OutputStream out = new FileOutputStream(dst);
                try
                {
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) >= 0)
                    {
                        out.write(buffer, 0, read);
                    }
                }
                finally
                {
                    out.close();
                }
            }
            finally
            {
                in.close();
            }

            ret = dst.exists();
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD007", ex);
        }
        return ret;
    }

    /**
     * Creates each folder along path under the root, one level at a time. Example: /a/b/c drops
     * its leading separator, creates /a and then /a/b in the loop, and /a/b/c after it. Each level
     * uses createLocalDirectory when the root is writable, otherwise createDocumentDirectory; an
     * empty tree URI in that case stops the walk.
     */
    public static void createDirectories(AppContext activity, String treeUri, File rootPath, String path)
    {
        if (rootPath == null) return;

        try
        {
            int index = path.indexOf(File.separator);
            String currentPath = "";
            while (index >= 0)
            {
                if (index == 0)
                {
                    path = path.substring(1);
                }
                else
                {
                    String dir = path.substring(0, index);
                    currentPath = currentPath + File.separator + dir;
                    // The separator stays at the front of the remainder and is dropped on the next
                    // pass by the index-zero branch.
                    path = path.substring(index);

                    boolean currentCanWrite = rootPath.canWrite();
                    if (currentCanWrite) createLocalDirectory(rootPath, currentPath);
                    else
                    {
                        if (treeUri.equals("")) return;
                        createDocumentDirectory(activity, treeUri, rootPath, currentPath);
                    }
                }
                index = path.indexOf(File.separator);
            }

            if (!path.equals(""))
            {
                currentPath = currentPath + File.separator + path;

                boolean currentCanWrite = rootPath.canWrite();
                if (currentCanWrite) createLocalDirectory(rootPath, currentPath);
                else
                {
                    if (treeUri.equals("")) return;
                    createDocumentDirectory(activity, treeUri, rootPath, currentPath);
                }
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD001", ex);
        }
    }

    /**
     * Creates the last segment of path as a folder inside its parent in the tree. It does nothing
     * when the parent is missing or the folder already exists, so repeated calls leave one folder.
     */
    public static void createDocumentDirectory(AppContext activity, String treeUri, File rootPath, String path)
    {
        try
        {
            DocumentFile file = findDocumentFile(activity, rootPath, treeUri, path, false);
            if (file == null) return;
            String dirName = getFileName(path);
            DocumentFile dir = file.findFile(dirName);
            if (dir != null) return;
            dir = file.createDirectory(dirName);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD002", ex);
        }
    }

    /**
     * Makes root/path and any missing parents unless it is already a directory, logging each path
     * it creates.
     */
    public static void createLocalDirectory(File rootPath, String path)
    {
        File dir = new File(rootPath, path);
        if (!dir.isDirectory())
        {
            ArbGlobal.addMes("create: " + path);
            dir.mkdirs();
        }
    }

    /**
     * Deletes root/path depth-first, removing children before their directory. listFiles gives
     * null for a plain file or a missing path, which is then deleted directly. Returns true unless
     * an exception is thrown, even when single deletes fail.
     */
    public static boolean deleteRecursive(File rootPath, String path)
    {
        try
        {
            File fileOrDirectory = new File(rootPath, path);
            File[] children = fileOrDirectory.listFiles();
            if (children == null)
            {
                fileOrDirectory.delete();
                return true;
            }

            for (int i = 0; i < children.length; i++)
            {
                if (children[i].isDirectory())
                {
                    deleteRecursive(fileOrDirectory, children[i].getName());
                }
                else
                {
                    children[i].delete();
                }
            }

            fileOrDirectory.delete();
            return true;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD012", ex);
            return false;
        }
    }

    /**
     * Returns the shared external storage directory, or null when it is not a directory or the
     * lookup throws.
     */
    public static File getExternalRoot()
    {
        try
        {
            File root = Environment.getExternalStorageDirectory();
            if (root.isDirectory()) return root;
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD004", ex);
        }
        return null;
    }

    /**
     * Returns the last segment of a path with separators removed. The scan starts at the
     * second-to-last character, so a trailing separator is ignored. It stops before index 0, so a
     * leading separator is never the split point. Examples: /a/b.jpg gives b.jpg, /a/b/ gives b,
     * and /a gives a.
     */
    public static String getFileName(String path)
    {
        try
        {
            int index = -1;
            for (int i = path.length() - 2; i > 0; i--)
            {
                if (path.substring(i, i + 1).equals(File.separator))
                {
                    index = i;
                    break;
                }
            }
            if (index == -1) return path.replace(File.separator, "");
            return path.substring(index + 1).replace(File.separator, "");
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD009", ex);
            return "";
        }
    }

    /**
     * Returns the text after the last dot, or empty text when there is none. Like getFileName it
     * skips the first and last characters. Examples: a/b.jpg gives jpg, and .hidden gives empty
     * text.
     */
    public static String getFileExtension(String path)
    {
        try
        {
            int index = -1;
            for (int i = path.length() - 2; i > 0; i--)
            {
                if (path.substring(i, i + 1).equals("."))
                {
                    index = i;
                    break;
                }
            }
            if (index == -1) return "";
            return path.substring(index + 1);
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD010", ex);
            return "";
        }
    }

    /**
     * Finds the document in the tree and decodes it through AppDatabase.restarter's content
     * resolver rather than the passed context. Returns null when the document is missing, cannot
     * be decoded, or an error is thrown.
     */
    public static Bitmap loadBitmapFromDocument(AppContext activity, String treeUri, File rootPath, String path)
    {
        try
        {
            DocumentFile file = findDocumentFile(activity, rootPath, treeUri, path, true);
            if (file == null) return null;

            InputStream is1 = AppDatabase.restarter.getContentResolver().openInputStream(file.getUri());
            BufferedInputStream bis1 = new BufferedInputStream(is1);
            try
            {
                return BitmapFactory.decodeStream(bis1);
            }
            finally
            {
                is1.close();
                bis1.close();
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD008", ex);
            return null;
        }
    }

    /**
     * Returns the last line of the document, or empty text when it is missing, empty or
     * unreadable. The whole file is read line by line, so time grows with its length.
     */
    public static String readLastLine(AppContext activity, String treeUri, File rootPath, String path)
    {
        try
        {
            DocumentFile file = findDocumentFile(activity, rootPath, treeUri, path, true);
            if (file == null) return "";

            InputStream is1 = AppDatabase.restarter.getContentResolver().openInputStream(file.getUri());
            InputStreamReader isr1 = new InputStreamReader(is1);
            BufferedReader br1 = new BufferedReader(isr1);
            try
            {
                String line = "";
                String ret = "";
                while (true)
                {
                    line = br1.readLine();
                    if (line == null) break;
                    ret = line;
                }

                return ret;
            }
            finally
            {
                is1.close();
                br1.close();
            }
        }
        catch (Exception ex)
        {
            ArbGlobal.addError("SD008", ex);
            return "";
        }
    }

    /** The app may write its files to shared storage. */
    public static boolean hasStoragePermission()
    {
        // Only whether the shared root can be written is checked here.
        return canWriteExternal();
    }

    /** The root of shared storage: the callers put the program's folder (DbPaths.getDbFolder) under it. */
    public static File getStorageDir()
    {
        // May be null when shared storage is not a directory.
        return getExternalRoot();
    }
}
