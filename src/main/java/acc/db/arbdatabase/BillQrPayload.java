/*
 * Builds a one-line QR payload from the inherited bill fields. Each value is hex-encoded under tag
 * numbers 1 to 6 in a fixed order, and the joined hex is then Base64-encoded.
 */
package acc.db.arbdatabase;

import app.main.BillingUtils;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

public final class BillQrPayload extends ArbClass.TFullQR {

  public final String encodeBill() {
    try {
      String out = "";
      out = out + ArbConvert.strToHexBill(1, this.companyName);
      out = out + ArbConvert.strToHexBill(2, this.taxNumber);
      out = out + ArbConvert.strToHexBill(3, BillingUtils.toIsoUtc(this.datetime));
      // Commas are stripped from the formatted amount, so a value such as "1,234.50" becomes
      // "1234.50".
      out = out + ArbConvert.strToHexBill(4, BillingUtils.formatAmount(this.totalFinal, false).replace(",", ""));
      out = out + ArbConvert.strToHexBill(5, BillingUtils.formatAmount(this.totalVat, false).replace(",", ""));
      out = out + ArbConvert.strToHexBill(6, this.billGUID.toUpperCase());
      out = ArbConvert.base64Encode_Hex(out);
      // Newlines are removed so the payload stays on a single line.
      return out.trim().replace("\n", "");
    } catch (Exception e) {
      // On any failure the error is logged under DB394 and "" is returned, so callers must treat
      // an empty result as no payload.
      ArbGlobal.addError("DB394", e);
      return "";
    }
  }
}
