/*
 * Supplies the values that receipt cells print for the cursor row currently being rendered.
 * lookupString maps numeric field codes to text taken from the current time, the page counters,
 * the cursor position, the user session and the company records. The static image getters load
 * company bitmaps by GUID, and the two QR methods build a payload string from the current row and
 * hand it to CellPainter.createQrBitmap. Across all of them, when AppOptions.isUseBranchNamePrint
 * is set, a non-empty value in debugCompanyInfo overrides the matching companyInfo value. Errors
 * are logged through ArbGlobal.addError and turned into an empty string or null rather than
 * thrown.
 */
package report;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.BillQrPayload;
import acc.db.arbdatabase.ReportStorage;

import android.graphics.Bitmap;

import app.main.BillingUtils;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

/**
 * Field-value source for receipt rendering.
 * Provides text, image, and QR code values for the cursor row currently being printed.
 */
public class ReceiptFieldProvider extends CellPainter {

    /**
     * Resolve a text value for the given field code at the current cursor row.
     *
     * @param fieldCode the field code
     * @param defaultValue fallback when the code is not recognized
     * @return the text value to render
     */
    @Override
    public final String lookupString(int fieldCode, String defaultValue) {
        // Codes are tested one after another in this if-chain and the first match returns. Any
        // code not listed, such as 0, 1, 12–16, 39, 42 or above 65, falls through to defaultValue
        // at the end. Code 2 returns the date part of the current time, with every hyphen turned
        // into a slash.
        if (fieldCode == 2) {
            return BillingUtils.truncateDate(AppDatabase.getDateTimeNow()).replace("-", "/");
        } else if (fieldCode == 3) {
            // Code 3 returns the time part of the current time, with the same hyphen-to-slash
            // replacement as code 2.
            return BillingUtils.extractTime(AppDatabase.getDateTimeNow()).replace("-", "/");
        } else if (fieldCode == 4) {
            // Code 4 returns the current date and time cut to minute precision.
            String wantedDate = AppDatabase.getDateTimeNow();
            try {
                // A blank or whitespace-only timestamp collapses to an empty string, so code 4
                // prints nothing instead of spaces.
                if (wantedDate.trim().equals("")) {
                    wantedDate = "";
                } else {
                    // The limit is the length of the pattern text, 16 characters, so a
                    // 19-character value with seconds keeps only its first 16 characters and loses
                    // the ":ss" part. Shorter values are kept whole.
                    if (wantedDate.length() > "yyyy-MM-dd HH:mm".length()) {
                        wantedDate = wantedDate.substring(0, "yyyy-MM-dd HH:mm".length());
                    }
                }
            } catch (Exception ex) {}
            // The replacement runs after truncation and affects only the date separators, because
            // the time part uses colons.
            wantedDate = wantedDate.replace("-", "/");
            return wantedDate;
        } else if (fieldCode == 5) {
            // Code 5 builds a phrase of the form "<page> N <to> M" from the translated resource
            // words, currentPage and pageCount, for example "Page 2 to 5". useAltTranslation
            // selects which of the two Translator methods is applied to both words.
            return (useAltTranslation ? Translator.translateText(AppDatabase.appContext.getString(R.string.page)) : Translator.translateTextAlt(AppDatabase.appContext.getString(R.string.page))) + " " + currentPage +
                    " " + (useAltTranslation ? Translator.translateText(AppDatabase.appContext.getString(R.string.to)) : Translator.translateTextAlt(AppDatabase.appContext.getString(R.string.to))) + " " + pageCount;
        } else if (fieldCode == 6) {
            // Codes 6 and 7 return the bare page number and page count that code 5 also uses.
            return Integer.toString(currentPage);
        } else if (fieldCode == 7) {
            return Integer.toString(pageCount);
        } else if (fieldCode == 10) {
            return Integer.toString(cursor.getIndexRow() + 1); // Starts from 1
        } else if (fieldCode == 11) {
            try {
                // Counting the rows can throw. The failure is logged under DB499 and the code then
                // returns an empty string, so the cell stays blank instead of aborting the render.
                return Integer.toString(cursor.getCountRow());
            } catch (Exception ex) {
                ArbGlobal.addError("DB499", ex);
            }
            return "";
        } else if (fieldCode == 8) {
            // Code 8 returns the translated android resource string, chosen by the same flag as
            // code 5.
            return useAltTranslation ? Translator.translateText(AppDatabase.appContext.getString(R.string.android)) : Translator.translateTextAlt(AppDatabase.appContext.getString(R.string.android));
        } else if (fieldCode == 9) {
            // Code 9 prints the logged-in user's alternate or primary name, depending on
            // useAltTranslation.
            return useAltTranslation ? BillingUtils.userSession.altName : BillingUtils.userSession.name;
        } else if (fieldCode == 17) {
            return BillingUtils.getCompanyLabel();
        } else if (fieldCode == 18) {
            // Code 18 resolves in three steps. It starts from info1, falls back to the company
            // name when info1 is empty, and is then replaced by the debugCompanyInfo info1 when
            // the branch option is on and that value is non-empty. For example, with info1 empty
            // and the option off, the company name is printed.
            String wantedValue = AppDatabase.companyInfo.info1;
            if(wantedValue.equals(""))
                wantedValue=AppDatabase.companyInfo.name;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.info1.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.info1;
            return wantedValue;
        } else if (fieldCode == 19) {
            String wantedValue = AppDatabase.companyInfo.address;
            // Codes 19 to 41 below mostly follow one rule: take the companyInfo field, and let the
            // same debugCompanyInfo field win only when isUseBranchNamePrint is true and that
            // field is not empty. An empty debugCompanyInfo value never blanks out the companyInfo
            // one.
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.address.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.address;
            return wantedValue;
        } else if (fieldCode == 20) {
            String wantedValue = AppDatabase.companyInfo.address2;
            // address2 falls back to the main address before the override step. The override
            // itself looks only at debugCompanyInfo.address2, so a debugCompanyInfo address alone
            // does not replace it.
            if(wantedValue.equals("")) wantedValue = AppDatabase.companyInfo.address;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.address2.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.address2;
            return wantedValue;
        } else if (fieldCode == 21) {
            return BillingUtils.getCompanyAltLabel();
        } else if (fieldCode == 23) {
            // Code 23 resolves the phone and code 22 the mobile below, each with the same override
            // rule.
            String wantedValue = AppDatabase.companyInfo.phone;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.phone.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.phone;
            return wantedValue;
        } else if (fieldCode == 22) {
            String wantedValue = AppDatabase.companyInfo.mobile;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.mobile.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.mobile;
            return  wantedValue;
        } else if (fieldCode == 24) {
            String wantedValue = AppDatabase.companyInfo.fax;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.fax.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.fax;
            return wantedValue;
        } else if (fieldCode == 25) {
            String wantedValue = AppDatabase.companyInfo.email;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.email.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.email;
            return wantedValue;
        } else if (fieldCode == 27) {
            String wantedValue = AppDatabase.companyInfo.website;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.website.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.website;
            return wantedValue;
        } else if (fieldCode == 28) {
            // Code 28 resolves the tax number field. This is separate from the value that
            // getTaxQrBitmap places in the payload's taxNumber.
            String wantedValue = AppDatabase.companyInfo.taxNumber;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.taxNumber.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.taxNumber;
            return wantedValue;
        } else if (fieldCode == 31) {
            String wantedValue = AppDatabase.companyInfo.identity;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.identity.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.identity;
            return wantedValue;
        } else if (fieldCode == 30) {
            String wantedValue = AppDatabase.companyInfo.commercialRecord;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.commercialRecord.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.commercialRecord;
            return wantedValue;
        } else if (fieldCode == 32) {
            String wantedValue = AppDatabase.companyInfo.activity;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.activity.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.activity;
            return wantedValue;
        } else if (fieldCode == 33) {
            String wantedValue = AppDatabase.companyInfo.pager;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.pager.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.pager;
            return wantedValue;
        } else if (fieldCode == 34) {
            String wantedValue = AppDatabase.companyInfo.postalCode;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.postalCode.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.postalCode;
            return wantedValue;
        } else if (fieldCode == 35) {
            String wantedValue = AppDatabase.companyInfo.fileNumber;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.fileNumber.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.fileNumber;
            return wantedValue;
        } else if (fieldCode == 36) {
            String wantedValue = AppDatabase.companyInfo.parent;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.parent.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.parent;
            return wantedValue;
        } else if (fieldCode == 26) {
            String wantedValue = AppDatabase.companyInfo.city;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.city.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.city;
            return wantedValue;
        } else if (fieldCode == 37) {
            // Code 37 reads the same activity field as code 32, so the two codes print identical
            // text.
            String wantedValue = AppDatabase.companyInfo.activity;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.activity.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.activity;
            return wantedValue;
        } else if (fieldCode == 29) {
            String wantedValue = AppDatabase.companyInfo.passportNo;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.passportNo.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.passportNo;
            return wantedValue;
        } else if (fieldCode == 38) {
            String wantedValue = AppDatabase.companyInfo.organization;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.organization.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.organization;
            return wantedValue;
        } else if (fieldCode == 40) {
            String wantedValue = AppDatabase.companyInfo.telegram;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.telegram.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.telegram;
            return wantedValue;
        } else if (fieldCode == 41) {
            String wantedValue = AppDatabase.companyInfo.whatsApp;
            // WhatsApp falls back to the telegram value when it is empty. As with address2, only
            // debugCompanyInfo.whatsApp is checked for the override.
            if(wantedValue.equals("")) wantedValue = AppDatabase.companyInfo.telegram;
            if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.whatsApp.equals(""))
                wantedValue=AppDatabase.debugCompanyInfo.whatsApp;
            return wantedValue;
        // Debug info
        } else if (fieldCode == 43) {
            // Codes 43 to 65 return debugCompanyInfo fields directly. They ignore
            // isUseBranchNamePrint and do no fallback to companyInfo, so an empty field prints as
            // an empty cell.
            return AppDatabase.debugCompanyInfo.name;
        } else if (fieldCode == 44) {
            return AppDatabase.debugCompanyInfo.info1;
        } else if (fieldCode == 45) {
            return AppDatabase.debugCompanyInfo.info2;
        } else if (fieldCode == 46) {
            return AppDatabase.debugCompanyInfo.mobile;
        } else if (fieldCode == 47) {
            return AppDatabase.debugCompanyInfo.phone;
        } else if (fieldCode == 48) {
            return AppDatabase.debugCompanyInfo.email;
        } else if (fieldCode == 49) {
            return AppDatabase.debugCompanyInfo.fax;
        } else if (fieldCode == 50) {
            return AppDatabase.debugCompanyInfo.city;
        } else if (fieldCode == 51) {
            return AppDatabase.debugCompanyInfo.website;
        } else if (fieldCode == 52) {
            return AppDatabase.debugCompanyInfo.taxNumber;
        } else if (fieldCode == 53) {
            return AppDatabase.debugCompanyInfo.address;
        } else if (fieldCode == 54) {
            return AppDatabase.debugCompanyInfo.telegram;
        } else if (fieldCode == 55) {
            return AppDatabase.debugCompanyInfo.address2;
        } else if (fieldCode == 56) {
            return AppDatabase.debugCompanyInfo.whatsApp;
        } else if (fieldCode == 57) {
            return AppDatabase.debugCompanyInfo.passportNo;
        } else if (fieldCode == 58) {
            return AppDatabase.debugCompanyInfo.activity;
        } else if (fieldCode == 59) {
            return AppDatabase.debugCompanyInfo.pager;
        } else if (fieldCode == 60) {
            return AppDatabase.debugCompanyInfo.postalCode;
        } else if (fieldCode == 61) {
            return AppDatabase.debugCompanyInfo.fileNumber;
        } else if (fieldCode == 62) {
            return AppDatabase.debugCompanyInfo.parent;
        } else if (fieldCode == 63) {
            return AppDatabase.debugCompanyInfo.commercialRecord;
        } else if (fieldCode == 64) {
            return AppDatabase.debugCompanyInfo.identity;
        } else if (fieldCode == 65) {
            return AppDatabase.debugCompanyInfo.organization;
        }
        // Reached only for codes that no branch above recognises. The caller's fallback is then
        // passed through unchanged.
        return defaultValue;
    }

    /** Get the company logo bitmap (debug mode: alternate logo when available). */
    public static Bitmap getFirstImage(){
        try {
            // When both records hold the same fixed constant GUID, no load is attempted and null
            // is returned straight away.
            if (AppDatabase.companyInfo.firstImageGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    AppDatabase.debugCompanyInfo.firstImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                return null;
            else {
                Bitmap image=null;
                // The debugCompanyInfo image is tried first, but only when the branch option is on
                // and its GUID differs from the constant.
                if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.firstImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                    image=ReportStorage.loadInternalImage(AppDatabase.debugCompanyInfo.firstImageGuid, true);
                // The companyInfo image is loaded when the debugCompanyInfo image was skipped or
                // its load returned null, so a missing branch image still leaves the company
                // image.
                if (image==null)
                    image=ReportStorage.loadInternalImage(AppDatabase.companyInfo.firstImageGuid, true);
                return image;
            }
        }
        catch (Exception ex){
            // Any exception during lookup or loading is logged under DB465 and the method returns
            // null, which callers see the same as "no image".
            ArbGlobal.addError("DB465",ex);
        }
        return null;
    }

    /** Get the second company image (debug mode: alternate logo when available). */
    public static Bitmap getSecondImage(){
        try {
            // Same two-record check and preference order as getFirstImage, applied to the
            // secondImageGuid fields.
            if (AppDatabase.companyInfo.secondImageGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    AppDatabase.debugCompanyInfo.secondImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                return null;
            else {
                Bitmap image=null;
                if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.secondImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                    image=ReportStorage.loadInternalImage(AppDatabase.debugCompanyInfo.secondImageGuid, true);
                if (image==null)
                    image=ReportStorage.loadInternalImage(AppDatabase.companyInfo.secondImageGuid, true);
                return image;
            }
        }
        catch (Exception ex){
            ArbGlobal.addError("DB465",ex);
        }
        return null;
    }

    /** Get the third company image (debug mode: alternate logo when available). */
    public static Bitmap getThirdImage(){
        try {
            // Same logic again for the thirdImageGuid fields. The error code DB465 is shared by
            // all five getters.
            if (AppDatabase.companyInfo.thirdImageGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    AppDatabase.debugCompanyInfo.thirdImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                return null;
            else {
                Bitmap image=null;
                if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.thirdImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                    image=ReportStorage.loadInternalImage(AppDatabase.debugCompanyInfo.thirdImageGuid, true);
                if (image==null)
                    image=ReportStorage.loadInternalImage(AppDatabase.companyInfo.thirdImageGuid, true);
                return image;
            }
        }
        catch (Exception ex){
            ArbGlobal.addError("DB465",ex);
        }
        return null;
    }

    /** Get the fourth company image (debug mode: alternate logo when available). */
    public static Bitmap getFourthImage(){
        try {
            // Same logic for the fourthImageGuid fields.
            if (AppDatabase.companyInfo.fourthImageGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    AppDatabase.debugCompanyInfo.fourthImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                return null;
            else {
                Bitmap image=null;
                if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.fourthImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                    image=ReportStorage.loadInternalImage(AppDatabase.debugCompanyInfo.fourthImageGuid, true);
                if (image==null)
                    image=ReportStorage.loadInternalImage(AppDatabase.companyInfo.fourthImageGuid, true);
                return image;
            }
        }
        catch (Exception ex){
            ArbGlobal.addError("DB465",ex);
        }
        return null;
    }

    /** Get the fifth company image (debug mode: alternate logo when available). */
    public static Bitmap getFifthImage(){
        try {
            // Same logic for the fifthImageGuid fields.
            if (AppDatabase.companyInfo.fifthImageGuid.equals("00000000-0000-0000-0000-000000000000") &&
                    AppDatabase.debugCompanyInfo.fifthImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                return null;
            else {
                Bitmap image=null;
                if (AppOptions.isUseBranchNamePrint && !AppDatabase.debugCompanyInfo.fifthImageGuid.equals("00000000-0000-0000-0000-000000000000"))
                    image=ReportStorage.loadInternalImage(AppDatabase.debugCompanyInfo.fifthImageGuid, true);
                if (image==null)
                    image=ReportStorage.loadInternalImage(AppDatabase.companyInfo.fifthImageGuid, true);
                return image;
            }
        }
        catch (Exception ex){
            ArbGlobal.addError("DB465",ex);
        }
        return null;
    }

    /** Returns a tax QR bitmap for the given size based on rank, taxMode, and bill data. */
    public final Bitmap getTaxQrBitmap(int size) {
        // Both GUID and Number columns must exist in the cursor. Without them no QR code is
        // produced, whatever the rank or tax mode.
        if (!(cursor.isFieldFound("GUID") && cursor.isFieldFound("Number")))
            return null;
        try {
            String wantedData = "";

            // The user rank is consulted only when the company tax mode is not electronic, because
            // the isElectronic branch is tested first.
            boolean IS_Rank3 = AppOptions.userRank == 3;

            int taxMode = AppDatabase.companyInfo.taxMode;

            // Tax modes 1 and 2 use the electronic invoice QR payload
            boolean isElectronic = (taxMode == 2) || (taxMode == 1);
            boolean printTaxInfo = false;
            // A cursor without an IsTaxQR column leaves the flag false, which makes the electronic
            // branch print the bill GUID instead of the encoded payload.
            if (cursor.isFieldFound("IsTaxQR"))
                printTaxInfo = cursor.getBool("IsTaxQR");

            if (isElectronic) {
                // The GUID is upper-cased so that the same bill always yields the same QR text
                // regardless of how the column stores its case.
                String billGUID = cursor.getStr("GUID").toUpperCase();
                String isoDateTime = BillingUtils.toIsoUtc(cursor.getStr("DateTime"));
                double totalFinal = cursor.getDouble("TotalFinal");
                double totalTax = cursor.getDouble("TaxValueBill");
                double totalVat = cursor.getDouble("VATValueItemsTotal");

                // Keep date and time up to seconds
                String xmlDateTime = isoDateTime.length() > 19 ? isoDateTime.substring(0, 19) : isoDateTime;

                // The payload is filled from the company labels and the row's final total and VAT
                // total. encodeBill turns it into the string that is used when printTaxInfo is
                // true.
                BillQrPayload payload = new BillQrPayload();
                payload.companyName = BillingUtils.getCompanyLabel();
                payload.taxNumber = BillingUtils.getCompanyAltLabel();
                payload.datetime = xmlDateTime;
                payload.totalFinal = totalFinal;
                payload.totalVat = totalVat;
                payload.billGUID = billGUID;
                payload.isEnable = true;
                String zatcaTLV = payload.encodeBill();

                // Without the tax QR flag the bill GUID is printed
                wantedData = printTaxInfo ? zatcaTLV : billGUID;

            } else if (IS_Rank3) {
                // Rank 3 builds a plain multi-line text instead of an encoded payload.
                String line = "";
                String companyTitle = BillingUtils.getCompanyLabel();
                String companyAltTitle = BillingUtils.getCompanyAltLabel();
                {
                    String wantedDate = cursor.getStr("DateTime");
                    try {
                        if (wantedDate.trim().equals("")) {
                            wantedDate = "";
                        } else {
                            // The same 16-character cut as field code 4 keeps the row's date and
                            // time to the minute. Hyphens are not replaced here.
                            if (wantedDate.length() > "yyyy-MM-dd HH:mm".length()) {
                                wantedDate = wantedDate.substring(0, "yyyy-MM-dd HH:mm".length());
                            }
                        }
                    } catch (Exception ignored) {}
                    line += wantedDate;
                }
                String totalFinal = BillingUtils.formatAmountText(cursor.getStr("TotalFinal"));
                double totalTax = cursor.getDouble("TaxValueBill");
                String totalVat = BillingUtils.formatAmountText(cursor.getStr("VATValueItemsTotal"));
                String guidValue = cursor.getStr("GUID").toUpperCase();
                // Six newline-terminated lines: company label, alternate label, date, formatted
                // final total, formatted VAT total, GUID. The result is never empty, so this
                // branch returns directly and skips the empty check below.
                wantedData += companyTitle + "\n" + companyAltTitle + "\n" + line + "\n" + totalFinal + "\n" + totalVat + "\n" + guidValue + "\n";
                return CellPainter.createQrBitmap(size, wantedData);
            } else if (AppOptions.userRank == 2)
                wantedData = cursor.getStr("GUID").toUpperCase();
            else if (AppOptions.userRank == 1) {
                // Rank 1 left-pads the bill number with zeros to nine characters, for example "42"
                // becomes "000000042". A number already nine or more characters long is left as it
                // is.
                wantedData = cursor.getStr("Number");
                while (wantedData.length() < "000000000".length())
                    wantedData = "0" + wantedData;
            }

            // Any rank other than 1, 2 or 3, outside the electronic modes, leaves the data empty,
            // so no QR is drawn.
            if (wantedData.equals("")) return null;
            return CellPainter.createQrBitmap(size, wantedData);
        } catch (Exception e) {
            // Errors from reading columns, encoding or drawing are logged under DB000 and yield
            // null instead of a half-built code.
            ArbGlobal.addError("DB000", e);
            return null;
        }
    }

    /** Returns a customer-info QR bitmap (phone, mobile, address) when available. */
    public final Bitmap getCustomerInfoQrBitmap(int size) {
        // Only the CustomerPhone column is checked up front. Reading the other customer columns
        // below happens inside the try block, so any failure there ends in the catch.
        if (!cursor.isFieldFound("CustomerPhone"))
            return null;
        try {
            String wantedData = "";
            String customerPhone = cursor.getStr("CustomerPhone");
            String customerMobile = cursor.getStr("CustomerMobile");
            String customerAddress = cursor.getStr("CustomerAddress");
            String customerAddress2 = cursor.getStr("CustomerAddress2");
            String customerNotes = cursor.getStr("CustomerNotes");
            String customerLatitude = cursor.getStr("CustomerLatitude");
            String customerLongitude = cursor.getStr("CustomerLongitude");
            // Non-empty values are appended in a fixed order, phone, mobile, address and notes,
            // each followed by a newline. Empty ones are skipped entirely, so no blank lines
            // appear.
            if (!customerPhone.equals(""))
                wantedData = wantedData + customerPhone + "\n";
            if (!customerMobile.equals(""))
                wantedData = wantedData + customerMobile + "\n";
            if (!customerAddress.equals(""))
                wantedData = wantedData + customerAddress + "\n";
            if (!customerNotes.equals(""))
                wantedData = wantedData + customerNotes + "\n";
            // A map link is added last and only when both coordinates are present. It carries no
            // trailing newline.
            if (!customerLatitude.equals("") && !customerLongitude.equals(""))
                wantedData = wantedData + "http://maps.google.com/maps?q=loc:" + customerLatitude + "," + customerLongitude;
            // When every customer value is empty, the method returns null instead of drawing a QR
            // code for an empty string.
            if (wantedData.equals(""))
                return null;
            else
                return CellPainter.createQrBitmap(size, wantedData);
        } catch (Exception e) {
            // Failures are logged under the same DB000 code as getTaxQrBitmap and the method
            // returns null.
            ArbGlobal.addError("DB000", e);
            return null;
        }
    }

}
