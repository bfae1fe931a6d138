package acc.db.arbdatabase;

/** DbPaths under the name the licence files and report parser use. */
public class DbUtil extends DbPaths {
    /** The program names by account mode. */
    public static final String[] dbNames = APP_NAMES;
}
