package arb.mhm.arbstandard;

import java.net.URLEncoder;

/**
 * Sends the errors kept by ArbGlobal to the app's support server.
 */
public class ArbError {

	/**
	 * Posts the product prefix, the device and the kept errors to pUrl and returns what the
	 * server answers ("" when it cannot be reached).
	 */
	public String uploadInfo(String pPrefix, String pUrl) throws Exception {
		if (pUrl == null || pUrl.trim().equals("")) {
			return "";
		}
		String post = "prefix=" + URLEncoder.encode(pPrefix, "UTF-8")
				+ "&device=" + URLEncoder.encode(ArbSecurity.getDiviceInfo(), "UTF-8")
				+ "&errors=" + URLEncoder.encode(ArbGlobal.messageError, "UTF-8");
		return ArbInternet.getHtmlsURL(pUrl, post);
	}
}
