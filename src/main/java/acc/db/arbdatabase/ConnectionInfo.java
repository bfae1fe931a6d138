package acc.db.arbdatabase;

/**
 * Connection settings holder. port starts at 0 and both flags start false.
 */
public final class ConnectionInfo {
    public String host;
    public int port = 0;
    public String database;
    public boolean secure = false;
    public boolean trusted = false;
    public String user;
    public String password;
}
