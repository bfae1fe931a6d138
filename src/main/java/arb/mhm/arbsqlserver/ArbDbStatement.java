/*
 * Wraps one write statement over the same five backends that the cursor class serves. The
 * constructor compiles or prepares sql for the backend chosen by typeSQL. Each bind method sets a
 * value by 1-based index into the statement that exists, and the execute methods run it. Before
 * running, each execute reports its own name to the shared ArbDbSQL through IncMesProcessor. Bind
 * every placeholder before executing, and call close when done.
 */
package arb.mhm.arbsqlserver;

import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;

import java.io.ByteArrayOutputStream;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class ArbDbStatement {
    /**
     * Receives a call on each execute; it is never used to run the SQL itself.
     */
    private ArbDbSQL conMes;
    /**
     * Set only for SQLite2; statement is set only for ClientSQL and Web, and preparedStmt only for
     * MySQL and MSSQL.
     */
    private SQLiteStatement insert = null;
    private ArbStatement statement = null;
    private PreparedStatement preparedStmt = null;
    private TypeSQL typeSQL = null;

    /**
     * No SQL runs here; a typeSQL matching no branch leaves every statement field null.
     */
    public ArbDbStatement(ArbDbSQL conMes, TypeSQL typeSQL, ArbSQLite sqlite, ArbMySQL mysql, ArbMSSQL mssql, ArbSQLClient sqlClient, ArbSQLUrl sqlUrl, String sql) throws SQLException {
        this.typeSQL = typeSQL;
        this.conMes = conMes;
        if (typeSQL == TypeSQL.SQLite2) {
            insert = sqlite.con.compileStatement(sql);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement = sqlClient.compileStatement(sql);
        } else if (typeSQL == TypeSQL.Web) {
            statement = sqlUrl.compileStatement(sql);
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt = mysql.con.prepareStatement(sql);
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt = mssql.con.prepareStatement(sql);
        }
    }

    /**
     * For SQLite2 and MSSQL the bitmap is encoded as PNG and the resulting bytes are bound as a
     * blob.
     */
    public void bindBitmap(int index, Bitmap value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            value.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos);
            byte[] bb = bos.toByteArray();
            insert.bindBlob(index, bb);
        } else if (typeSQL == TypeSQL.ClientSQL) {

        } else if (typeSQL == TypeSQL.Web) {

        } else if (typeSQL == TypeSQL.MySQL) {

        } else if (typeSQL == TypeSQL.MSSQL) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            value.compress(Bitmap.CompressFormat.PNG, 0 /* ignored for PNG */, bos);
            byte[] bb = bos.toByteArray();
            preparedStmt.setBytes(index, bb);
        }
    }

    /**
     * Raw bytes go straight to the compiled SQLite statement as a blob, with no encoding.
     */
    public void bindBlob(int index, byte[] value) {
        if (typeSQL == TypeSQL.SQLite2) {
            insert.bindBlob(index, value);
        } else if (typeSQL == TypeSQL.ClientSQL) {

        } else if (typeSQL == TypeSQL.Web) {

        } else if (typeSQL == TypeSQL.MySQL) {

        } else if (typeSQL == TypeSQL.MSSQL) {

        }
    }

    /**
     * Booleans are stored as integers on every backend, true as 1 and false as 0, so reading code
     * should compare with 1.
     */
    public void bindBool(int index, boolean value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            if (value) {
                insert.bindLong(index, 1);
            } else {
                insert.bindLong(index, 0);
            }
        } else if (typeSQL == TypeSQL.ClientSQL) {
            if (value) {
                statement.bindLong(index, 1);
            } else {
                statement.bindLong(index, 0);
            }
        } else if (typeSQL == TypeSQL.Web) {
            if (value) {
                statement.bindLong(index, 1);
            } else {
                statement.bindLong(index, 0);
            }
        } else if (typeSQL == TypeSQL.MySQL) {
            if (value) {
                preparedStmt.setInt(index, 1);
            } else {
                preparedStmt.setInt(index, 0);
            }
        } else if (typeSQL == TypeSQL.MSSQL) {
            if (value) {
                preparedStmt.setInt(index, 1);
            } else {
                preparedStmt.setInt(index, 0);
            }
        }
    }

    /**
     * A color int is bound as a plain integer. On the long-based backends it widens with its sign,
     * so a negative ARGB such as 0xFF000000 is stored as -16777216.
     */
    public void bindColor(int index, int value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            insert.bindLong(index, value);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.bindLong(index, value);
        } else if (typeSQL == TypeSQL.Web) {
            statement.bindLong(index, value);
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt.setInt(index, value);
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.setInt(index, value);
        }
    }

    /**
     * Dates are bound as text in whatever format the caller passes; nothing here parses or checks
     * them.
     */
    public void bindDate(int index, String value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            insert.bindString(index, value);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.bindString(index, value);
        } else if (typeSQL == TypeSQL.Web) {
            statement.bindString(index, value);
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt.setString(index, value);
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.setString(index, value);
        }
    }

    /**
     * Binds text exactly as bindDate does; the two differ only in name.
     */
    public void bindDateTime(int index, String value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            insert.bindString(index, value);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.bindString(index, value);
        } else if (typeSQL == TypeSQL.Web) {
            statement.bindString(index, value);
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt.setString(index, value);
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.setString(index, value);
        }
    }

    public void bindDouble(int index, double value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            insert.bindDouble(index, value);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.bindDouble(index, value);
        } else if (typeSQL == TypeSQL.Web) {
            statement.bindDouble(index, value);
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt.setDouble(index, value);
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.setDouble(index, value);
        }
    }

    /**
     * GUIDs are bound as text, the same way getFieldType reports MSSQL CHAR columns as GUID.
     */
    public void bindGuid(int index, String value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            insert.bindString(index, value);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.bindString(index, value);
        } else if (typeSQL == TypeSQL.Web) {
            statement.bindString(index, value);
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt.setString(index, value);
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.setString(index, value);
        }
    }

    /**
     * index is passed through unchanged. SQLiteStatement and JDBC both number parameters from 1,
     * so the first ? is index 1, unlike the 0-based column index of the cursor class.
     */
    public void bindInt(int index, int value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            insert.bindLong(index, value);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.bindLong(index, value);
        } else if (typeSQL == TypeSQL.Web) {
            statement.bindLong(index, value);
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt.setInt(index, value);
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.setInt(index, value);
        }
    }

    public void bindStr(int index, String value) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            insert.bindString(index, value);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.bindString(index, value);
        } else if (typeSQL == TypeSQL.Web) {
            statement.bindString(index, value);
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt.setString(index, value);
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.setString(index, value);
        }
    }

    /**
     * Closes only the field that belongs to typeSQL, and skips it when null.
     */
    public void close() throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            if (insert != null)
                insert.close();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            if (statement == null)
                return;
            statement.close();
        } else if (typeSQL == TypeSQL.Web) {
            if (statement == null)
                return;
            statement.close();
        } else if (typeSQL == TypeSQL.MySQL) {
            if (preparedStmt == null)
                return;
            preparedStmt.close();
        } else if (typeSQL == TypeSQL.MSSQL) {
            if (preparedStmt == null)
                return;
            preparedStmt.close();
        }
    }

    /**
     * The call to IncMesProcessor comes before execution, so it happens even if the statement then
     * throws.
     */
    public void executeInsert() throws Exception {
        conMes.IncMesProcessor("executeInsert");
        if (typeSQL == TypeSQL.SQLite2) {
            insert.executeInsert();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.executeInsert();
        } else if (typeSQL == TypeSQL.Web) {
            statement.executeInsert();
        } else if (typeSQL == TypeSQL.MySQL) {
            // JDBC has no insert-specific call, so inserts use the general execute, and this
            // method returns no generated row id.
            preparedStmt.execute();
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.execute();
        }
    }

    public void executeUpdate() throws Exception {
        // Updates use execute() on every backend, which runs the statement without handing back a
        // row id or change count.
        conMes.IncMesProcessor("executeUpdate");
        if (typeSQL == TypeSQL.SQLite2) {
            insert.execute();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            statement.execute();
        } else if (typeSQL == TypeSQL.Web) {
            statement.execute();
        } else if (typeSQL == TypeSQL.MySQL) {
            preparedStmt.execute();
        } else if (typeSQL == TypeSQL.MSSQL) {
            preparedStmt.execute();
        }
    }
}
