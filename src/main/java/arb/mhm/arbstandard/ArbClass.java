package arb.mhm.arbstandard;

/**
 * Small value classes of the library.
 */
public class ArbClass {

	/** A position found by ArbLocation, in degrees. */
	public static class ArbTLocation {
		public double lat = 0;
		public double lon = 0;
		public float accuracy = 0;
	}

	/** The fields of a bill's tax QR code (see BillQrPayload.encodeBill). */
	public static class TFullQR {
		public boolean isEnable = false;
		public String companyName = "";
		public String taxNumber = "";
		public String datetime = "";
		public double totalFinal = 0;
		public double totalVat = 0;
		public String billGUID = "";
	}
}
