/*
 * Builds SQL literal text from Java values by string concatenation. Plain text and GUIDs are
 * wrapped in single quotes with each inner quote doubled, while the Unicode variants replace
 * quotes with spaces and may add an N prefix; booleans become 1 or 0 and integers their decimal
 * text. The short-named methods further down forward to these, so changing a base method changes
 * every alias that calls it.
 */
package acc.db.arbdatabase;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

public class SqlText {
    private static String escapeQuotes(String text) {
        // Doubling is how SQL writes a quote inside a literal: it's becomes 'it''s' once quoteText
        // wraps it.
        return text.replace("'", "''");
    }

    public static String quoteText(String text) {
        if (text == null) {
            text = "";
        }
        return "'" + escapeQuotes(text) + "'";
    }

    public static String quoteValue(String value) {
        if (value == null) {
            value = "";
        }
        return "'" + escapeQuotes(value) + "'";
    }

    public static String quoteGuid(String guid) {
        if (guid == null) {
            guid = "00000000-0000-0000-0000-000000000000";
        }
        // A GUID whose length is not 36 is still quoted as usual; the check only adds a message
        // through ArbGlobal.addMes.
        if (guid.length() != 36) {
            ArbGlobal.addMes("/////////////////quotedGuid: " + guid);
        }
        return "'" + escapeQuotes(guid) + "'";
    }

    /**
     * Same as quoteGuid but without the length check.
     */
    public static String quoteGuidOrEmpty(String guid) {
        if (guid == null) {
            guid = "00000000-0000-0000-0000-000000000000";
        }
        return "'" + escapeQuotes(guid) + "'";
    }

    /**
     * A negative value gives N''; otherwise 5 gives N'5;', with the semicolon inside the quotes.
     */
    public static String quoteUnicodeInt(int value) {
        if (value < 0) {
            return "N''";
        }
        return "N'" + value + ";'";
    }

    public static String quoteUnicodeForDatabase(String value) {
        if (value == null) {
            value = "";
        }
        // Quotes are replaced with spaces rather than doubled, so it's is written as it s.
        String cleanValue = value.replace("'", " ");
        // Only MSSQL gets the N prefix; any other database type gets a plain quoted string.
        if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
            return "N'" + cleanValue + "'";
        }
        return "'" + cleanValue + "'";
    }

    public static String quoteUnicode(String value) {
        if (value == null) {
            value = "";
        }
        // Adds N whatever the database type.
        return "N'" + value.replace("'", " ") + "'";
    }

    public static String booleanToSql(boolean value) {
        return value ? "1" : "0";
    }

    public static String intToString(int value) {
        return Integer.toString(value);
    }

    // The same literals under the names other screens use.
    public static String quote(String text) {
        return quoteText(text);
    }

    public static String quoteUniCode(String value) {
        return quoteUnicodeForDatabase(value);
    }

    public static String fromString(String value) {
        return quoteUnicodeForDatabase(value);
    }

    public static String fromBoolean(boolean value) {
        return booleanToSql(value);
    }

    public static String fromInt(int value) {
        return Integer.toString(value);
    }

    /** A count of decimal places. */
    public static String fromDecimals(int value) {
        return Integer.toString(value);
    }

    public static String fromSmallInt(int value) {
        return Integer.toString(value);
    }

    public static String fromGUID(String guid) {
        return quoteGuid(guid);
    }

    public static String sqlBool(boolean value) {
        return booleanToSql(value);
    }

    public static String sqlGuid(String guid) {
        return quoteGuid(guid);
    }

    public static String sqlStr(String text) {
        return quoteText(text);
    }

    /** A date or date-time text as a literal; empty stays NULL. */
    public static String sqlDate(String date) {
        // null or empty gives the bare keyword NULL, not a quoted empty string; anything else goes
        // through quoteText.
        if (date == null || date.equals("")) {
            return "NULL";
        }
        return quoteText(date);
    }
}
