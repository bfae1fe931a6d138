package arb.mhm.arbstandard;

/**
 * Limits of the kept message texts.
 */
public class ArbConst {
	public static int maxMesSQL = 100000;
	public static int maxMessage = 100000;
}
