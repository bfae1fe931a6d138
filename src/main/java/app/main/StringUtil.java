package app.main;

@SuppressWarnings({"unused", "ConstantConditions", "UnnecessaryLocalVariable"})
public final class StringUtil {

    // A null a throws from the StringBuilder constructor; a null b is appended as the text "null".
    public static String concat(String a, String b) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        return sb.toString();
    }

    public static String appendInto(StringBuilder sb, String a, String b) {
        // Appends to the caller's builder, so repeated calls accumulate in it.
        sb.append(a);
        sb.append(b);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String a, String b, String c) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        sb.append(c);
        return sb;
    }
}
