package acc.db.arbdatabase;

/** StorageUtil under the name FileStorage and the licence files use. */
public class StorageUtils extends StorageUtil {
}
