/*
 * String joins used by the SQL and message builders. The StringBuilder forms give a builder that
 * callers can keep appending to.
 */
package acc.db.arbdatabase;

/** Small string joins of the SQL and message builders. */
public final class StringHelper {

    public static StringBuilder concat(String a, String b) {
        // A null a throws NullPointerException here, while concat3 and concat4 turn null into the
        // text "null".
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder newBuilder(String a) {
        return new StringBuilder(a);
    }

    public static String concat3(String a, String b, String c) {
        return a + b + c;
    }

    public static String concat4(String a, String b, String c, String d) {
        return a + b + c + d;
    }
}
