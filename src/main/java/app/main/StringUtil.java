/*
 * Static helpers that join strings through StringBuilder. Some start a new builder, while others
 * append into the caller's builder, which keeps the added text after the call.
 */
package app.main;

@SuppressWarnings({"unused", "ConstantConditions", "UnnecessaryLocalVariable"})
public final class StringUtil {

    // a must not be null, since the StringBuilder(String) constructor throws NullPointerException.
    // A null b is appended as the text null.
    public static String concat(String a, String b) {
        StringBuilder sb = new StringBuilder(a);
        sb.append(b);
        return sb.toString();
    }

    // sb is changed in place, and its whole content is returned, not just a and b.
    public static String appendInto(StringBuilder sb, String a, String b) {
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

    /** The codes 1 to count of a report file enumeration (line styles, paper sizes ...). */
    public static int[] enumValues(int count) {
        // A count of 3 gives {1, 2, 3}, 0 gives an empty array, and a negative count throws
        // NegativeArraySizeException.
        int[] values = new int[count];
        for (int i = 0; i < count; i++) values[i] = i + 1;
        return values;
    }

    public static StringBuilder newBuilder(String a) {
        return new StringBuilder(a);
    }

    public static StringBuilder builderOf(String a, String b) {
        return new StringBuilder(a).append(b);
    }

    public static StringBuilder builderOf(String a, String b, String c) {
        return new StringBuilder(a).append(b).append(c);
    }

    /** Appends v to the builder and returns its text. */
    public static String appendInt(int v, StringBuilder b) {
        return b.append(v).toString();
    }

    public static String concatAll(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String p : parts) sb.append(p);
        return sb.toString();
    }

    /** Appends the parts to the builder and returns its text. */
    public static String build(StringBuilder b, String... parts) {
        for (String p : parts) b.append(p);
        return b.toString();
    }

    public static String concatThree(String a, String b, String c) {
        // The + operator turns a null argument into the text null rather than throwing.
        return a + b + c;
    }

    public static String appendTo(String s, StringBuilder sb) {
        return sb.append(s).toString();
    }

    public static String concat(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
