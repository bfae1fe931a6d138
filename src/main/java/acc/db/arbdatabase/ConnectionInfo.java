package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbSQLClass;

/**
 * Connection settings holder. port starts at 0 and both flags start false. type and isOpen tell
 * which kind of database the company database is and whether it is open.
 */
public final class ConnectionInfo {
    public String host = "";
    public int port = 0;
    public String database = "";
    public boolean secure = false;
    public boolean trusted = false;
    public String user = "";
    public String password = "";
    public ArbSQLClass.TypeSQL type = ArbSQLClass.TypeSQL.SQLite2;
    public boolean isOpen = false;
    public String endpoint = "";
}
