/*
 * Wraps one query over five backends behind a single forward-only cursor. The constructor picks
 * the backend by typeSQL. For SQLite2, ClientSQL and Web it opens a cursor at once; for MySQL and
 * MSSQL it only prepares a JDBC statement. Every accessor branches on that same field and turns
 * the caller's 0-based column index into JDBC's 1-based one. For MySQL and MSSQL the query runs
 * only in moveToFirst, or in getColumnCount when no result exists yet, so one of these must come
 * before any field read; iteration then calls moveToNext until isAfterLast.
 */
package arb.mhm.arbsqlserver;

import android.database.Cursor;

import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

public class ArbDbCursorBase {
    /**
     * Only the field for typeSQL gets set: cursorLite for SQLite2, cursor for ClientSQL and Web,
     * statement and result for MySQL and MSSQL; the rest stay null.
     */
    private Cursor cursorLite = null;
    private ArbCursor cursor = null;
    private ResultSet result = null;
    private PreparedStatement statement = null;
    /**
     * Holds the last value returned by ResultSet.next() for the JDBC backends; isAfterLast reports
     * its negation.
     */
    private boolean isEnableNext = false;
    /**
     * Counts moveToNext calls since the last moveToFirst; this class keeps it itself and never
     * reads it back from the backend.
     */
    public int indexRow = 0;
    private TypeSQL typeSQL = null;

    public ArbDbCursorBase(TypeSQL typeSQL, ArbSQLite sqlite, ArbMySQL mysql, ArbMSSQL mssql, ArbSQLClient sqlClient, ArbSQLUrl sqlUrl, String sql) throws Exception {
        // An empty array means no placeholders get bound.
        this(typeSQL, sqlite, mysql, mssql, sqlClient, sqlUrl, sql, new String[0]);
    }

    /**
     * The same, with values for the ? placeholders of sql, bound in order as text.
     */
    public ArbDbCursorBase(TypeSQL typeSQL, ArbSQLite sqlite, ArbMySQL mysql, ArbMSSQL mssql, ArbSQLClient sqlClient, ArbSQLUrl sqlUrl, String sql, String[] args) throws Exception {
        this.typeSQL = typeSQL;
        if (typeSQL == TypeSQL.SQLite2) {
            cursorLite = sqlite.rawQuery(sql, args);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            cursor = sqlClient.rawQuery(sql, args);
        } else if (typeSQL == TypeSQL.Web) {
            cursor = sqlUrl.rawQuery(sql, args);
        } else if (typeSQL == TypeSQL.MySQL) {
            statement = mysql.con.prepareStatement(sql);
        } else if (typeSQL == TypeSQL.MSSQL) {
            statement = mssql.con.prepareStatement(sql);
        }
        // Only the JDBC branches set statement; the cursor backends already received args in
        // rawQuery. Binding is 1-based, so args {"5","x"} become setString(1,"5") and
        // setString(2,"x"). Nothing executes yet.
        if (statement != null) {
            for (int i = 0; i < args.length; i++) {
                statement.setString(i + 1, args[i]);
            }
        }
    }

    /**
     * Guesses a column type from its name alone, for backends that give no type. Names are
     * lowercased first, so "TotalNet" becomes "totalnet" and yields Double. Integer and Double
     * come from exact names, DateTime from substrings, and any other name is String.
     */
    private TypeField fieldNameToType(String fieldName) {
        fieldName = fieldName.toLowerCase();
        if (fieldName.equals("number") || fieldName.equals("numberday") || fieldName.equals("noitems") || fieldName.equals("isnotpart") || fieldName.equals("fact")) {
            return TypeField.Integer;
        } else if (fieldName.contains("dateTime") || fieldName.contains("date") || fieldName.contains("dime")) {
            return TypeField.DateTime;
        } else if (fieldName.equals("qtyitems") || fieldName.equals("priceitems") || fieldName.equals("totalitems")
                || fieldName.equals("totalfinal") || fieldName.equals("totalnet") || fieldName.equals("qtytotal")
                || fieldName.equals("vattotal") || fieldName.equals("totalbalance") || fieldName.equals("vatvalueitems")
                || fieldName.equals("discvalueitems") || fieldName.equals("extravalueitems") || fieldName.equals("pricefinalitems")
                || fieldName.equals("totalfinalitems") || fieldName.equals("debititems") || fieldName.equals("credititems")
                || fieldName.equals("vatitems") || fieldName.equals("balanceitems")) {
            return TypeField.Double;
        }
        return TypeField.String;
    }

    public void close() throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            if (cursorLite != null)
                cursorLite.close();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            if (cursor == null)
                return;
            cursor.close();
        } else if (typeSQL == TypeSQL.Web) {
            if (cursor == null)
                return;
            cursor.close();
        } else if (typeSQL == TypeSQL.MySQL) {
            // Closes the statement even if no query was run, then the result only if moveToFirst
            // created one.
            if (statement != null)
                statement.close();
            if (result == null)
                return;
            result.close();
        } else if (typeSQL == TypeSQL.MSSQL) {
            if (statement != null)
                statement.close();
            if (result == null)
                return;
            result.close();
        }
    }

    /**
     * Only the MSSQL branch reads raw bytes; every other backend returns null for any column.
     */
    public byte[] getByte(int columnIndex) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            return null;
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return null;
        } else if (typeSQL == TypeSQL.Web) {
            return null;
        } else if (typeSQL == TypeSQL.MySQL) {
            return null;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return result.getBytes(columnIndex + 1);
        }
        return null;
    }

    public int getColumnCount() throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.getColumnCount();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.getColumnCount();
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.getColumnCount();
        } else if (typeSQL == TypeSQL.MySQL) {
            // Column metadata needs a ResultSet, so a first call here runs the query and positions
            // on the first row, just as moveToFirst would.
            if (result == null)
                moveToFirst();
            return result.getMetaData().getColumnCount();
        } else if (typeSQL == TypeSQL.MSSQL) {
            if (result == null)
                moveToFirst();
            return result.getMetaData().getColumnCount();
        }
        return -1;
    }

    public int getCountRow() {
        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.getCount();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.getCount();
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.getCount();
        } else if (typeSQL == TypeSQL.MySQL) {
            // The JDBC backends report -1 instead of a count, so callers must loop until
            // isAfterLast rather than by count.
            return -1;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return -1;
        }
        return 0;
    }

    public double getDouble(int columnIndex) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.getDouble(columnIndex);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.getDouble(columnIndex);
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.getDouble(columnIndex);
        } else if (typeSQL == TypeSQL.MySQL) {
            // columnIndex is 0-based for callers while JDBC columns start at 1, so column 0 reads
            // JDBC column 1.
            return result.getDouble(columnIndex + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            return result.getDouble(columnIndex + 1);
        }
        return 0;
    }

    public String getFieldName(int columnIndex) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.getColumnName(columnIndex);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.getColumnName(columnIndex);
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.getColumnName(columnIndex);
        } else if (typeSQL == TypeSQL.MySQL) {
            // The column label, which is the alias given with AS, is preferred; an empty label
            // falls back to the underlying column name. MSSQL below uses the name directly.
            String ln = result.getMetaData().getColumnLabel(columnIndex + 1);
            if (ln.equals(""))
                return result.getMetaData().getColumnName(columnIndex + 1);
            else
                return ln;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return result.getMetaData().getColumnName(columnIndex + 1);
        }
        return "";
    }

    /**
     * Takes a column's type from backend metadata where the backend gives it, and from
     * fieldNameToType otherwise; rowLength tells whether SQLite has a row to inspect.
     */
    public TypeField getFieldType(int columnIndex, String columnName, int rowLength) throws SQLException {
        if (typeSQL == TypeSQL.SQLite2) {
            int type = 0;
            // Cursor.getType needs a positioned row. With no rows, type stays 0 and the name-based
            // guess decides. The values 1 and 2 are Cursor.FIELD_TYPE_INTEGER and
            // FIELD_TYPE_FLOAT.
            if (rowLength > 0)
                type = cursorLite.getType(columnIndex);
            if (type == 1) {
                return TypeField.Integer;
            } else if (type == 2) {
                return TypeField.Double;
            }
            return fieldNameToType(columnName);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return fieldNameToType(columnName);
        } else if (typeSQL == TypeSQL.Web) {
            return fieldNameToType(columnName);
        } else if (typeSQL == TypeSQL.MySQL) {

            // Any JDBC type not listed here, such as VARCHAR or BIGINT, falls out of the branch to
            // the String default at the end.
            int type = result.getMetaData().getColumnType(columnIndex + 1);
            if (type == java.sql.Types.INTEGER) {
                return TypeField.Integer;
            } else if (type == java.sql.Types.TIMESTAMP) {
                return TypeField.DateTime;
            } else if (type == java.sql.Types.DOUBLE) {
                return TypeField.Double;
            }
        } else if (typeSQL == TypeSQL.MSSQL) {

            int type = result.getMetaData().getColumnType(columnIndex + 1);
            if (type == java.sql.Types.INTEGER) {
                return TypeField.Integer;
            } else if (type == java.sql.Types.TIMESTAMP) {
                return TypeField.DateTime;
            } else if (type == java.sql.Types.DOUBLE) {
                return TypeField.Double;
            } else if (type == java.sql.Types.BLOB) {
                return TypeField.Image;
            } else if (type == java.sql.Types.CHAR) {
                return TypeField.GUID;
            } else if (type == java.sql.Types.BIT) {
                return TypeField.Boolean;
            }
        }
        return TypeField.String;
    }

    public String getStr(int columnIndex) throws SQLException {
        String ret = "";
        if (typeSQL == TypeSQL.SQLite2) {
            ret = cursorLite.getString(columnIndex);
        } else if (typeSQL == TypeSQL.ClientSQL) {
            ret = cursor.getString(columnIndex);
        } else if (typeSQL == TypeSQL.Web) {
            ret = cursor.getString(columnIndex);
        } else if (typeSQL == TypeSQL.MySQL) {
            ret = result.getString(columnIndex + 1);
        } else if (typeSQL == TypeSQL.MSSQL) {
            ret = result.getString(columnIndex + 1);
        }
        // Null column values come back as an empty string, so callers cannot tell SQL NULL from
        // empty text.
        return ret == null ? "" : ret;
    }

    public boolean isAfterLast() {
        if (typeSQL == TypeSQL.SQLite2) {
            return cursorLite.isAfterLast();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            return cursor.isAfterLast();
        } else if (typeSQL == TypeSQL.Web) {
            return cursor.isAfterLast();
        } else if (typeSQL == TypeSQL.MySQL) {
            // True once next() has returned false, which includes right after moveToFirst on an
            // empty result.
            return !isEnableNext;
        } else if (typeSQL == TypeSQL.MSSQL) {
            return !isEnableNext;
        }
        return false;
    }

    /**
     * For JDBC this runs the query again on every call and replaces result, so rewinding means a
     * full re-execution.
     */
    public void moveToFirst() throws SQLException {
        indexRow = 0;
        if (typeSQL == TypeSQL.SQLite2) {
            cursorLite.moveToFirst();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            cursor.moveToFirst();
        } else if (typeSQL == TypeSQL.Web) {
            cursor.moveToFirst();
        } else if (typeSQL == TypeSQL.MySQL) {
            result = statement.executeQuery();
            isEnableNext = result.next();
        } else if (typeSQL == TypeSQL.MSSQL) {
            result = statement.executeQuery();
            isEnableNext = result.next();
        }
    }

    public void moveToNext() throws SQLException {
        // indexRow advances even when the backend has no next row.
        indexRow++;
        if (typeSQL == TypeSQL.SQLite2) {
            cursorLite.moveToNext();
        } else if (typeSQL == TypeSQL.ClientSQL) {
            cursor.moveToNext();
        } else if (typeSQL == TypeSQL.Web) {
            cursor.moveToNext();
        } else if (typeSQL == TypeSQL.MySQL) {
            // next() both advances and reports whether a row exists; that result drives
            // isAfterLast.
            isEnableNext = result.next();
        } else if (typeSQL == TypeSQL.MSSQL) {
            isEnableNext = result.next();
        }
    }
}
