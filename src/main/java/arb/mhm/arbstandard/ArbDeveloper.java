package arb.mhm.arbstandard;

/**
 * Developer switches: isSql logs every SQL text and counter, isApp opens the developer-only
 * parts.
 */
public class ArbDeveloper {
	public static boolean isSql = false;
	public static boolean isApp = false;
}
