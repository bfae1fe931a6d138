package arb.mhm.arbstandard;

public class ArbFormat {

	/**
	 * A number as plain text: whole numbers without ".0", others with their decimals.
	 */
	public static String Double(double pValue) {
		if (pValue == Math.rint(pValue) && !Double.isInfinite(pValue) && Math.abs(pValue) < 1e15) {
			return Long.toString((long) pValue);
		}
		return java.math.BigDecimal.valueOf(pValue).stripTrailingZeros().toPlainString();
	}
}
