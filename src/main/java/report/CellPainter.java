/*
 * Paints single report cells and turns fields of the shared cursor into display text. drawCell
 * first records the cell into stringGrid or cellGrid, depending on gridKind. It then converts the
 * content according to the style's rightBorderStyle code: a translation, an amount in words, an
 * "F" prefix, a barcode, a QR code or a stored image. Whatever text remains goes to CellRenderer.
 * formatFieldValue, formatNumber and expandTemplate all read the cursor's current row, so callers
 * must position the cursor before calling them, and formatNumber also needs amountField to be set.
 * Static helpers parse style pairs and colour names, build barcode and QR bitmaps, and replace
 * <fieldname> tags.
 */
package report;

import app.main.BillingUtils;
import app.main.StringUtil;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.LicenseManager;
import acc.db.arbdatabase.ReportFormatUtils;
import acc.db.arbdatabase.ReportStorage;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbCalculator;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbImage;

import com.taldavik.delivery.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;

public class CellPainter {

    public ArbCalculator calculator;
    /**
     * Shared with the report writers. Every field lookup in this class reads whatever row the
     * cursor currently points at.
     */
    public ArbDbCursor cursor;
    /**
     * Filled by drawCell at [bounds.left][bounds.top] with the unconverted cell content when
     * gridKind is 3 or 6, so it must already be allocated large enough for those coordinates.
     */
    public String[][] stringGrid = null;
    /**
     * Filled by drawCell with a CellLayout per cell when gridKind is 4, indexed like stringGrid.
     */
    public CellLayout[][] cellGrid = null;
    /**
     * Selects which grid, if any, drawCell records into. Only 3, 4 and 6 are tested here.
     */
    public int gridKind = 1;
    /**
     * PagedReport.computePages sets this and renderPage compares against it to decide whether the
     * footer band belongs on the current page.
     */
    public int pageCount = 1;
    public int currentPage = 0;
    public String tagText = "";
    /**
     * Name of the cursor column whose string formatNumber passes to currencyToWords. When it is
     * empty, formatNumber returns an empty string.
     */
    public String amountField = "";
    /**
     * Chooses translateText over translateTextAlt for code 16, and flips the language flag in
     * formatNumber.
     */
    public boolean rightToLeft = false;
    /** Texts in the other language (the Latin names). */
    public boolean useAltTranslation = false;
    /** Report title, the field of the row's currency, compact rows and the page style. */
    public String title = "";
    public String currencyField = "";
    public boolean compact = false;
    public int style = 0;

    /**
     * Loads a stored image by GUID, draws it scaled into bounds and recycles the bitmap
     * afterwards. A value that fails the GUID check, or the all-zero GUID, draws nothing. A load
     * error is logged as DB465 and also draws nothing.
     */
    public static void drawImageByGuid(CellRenderer renderer, Rect bounds, String guid) {
        if (!ArbSQLGlobal.isValueGUID(guid)) return;
        if (guid.equals("00000000-0000-0000-0000-000000000000")) return;
        try {
            Bitmap bitmap = ReportStorage.loadInternalImage(guid, true);
            if (bitmap != null) {
                renderer.drawImage(bitmap, bounds);
                AppDatabase.recycleBitmap(bitmap);
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB465", e);
        }
    }

    /**
     * Applies one "key=value" pair to target. The pair is split at the first "=", so a pair with
     * no "=" or with "=" in first position is ignored. Both sides are lowercased, trimmed and
     * stripped of non-breaking spaces, so "FontSize = 12" gives key "fontsize" and value "12".
     * Keys not tested below leave target unchanged.
     */
    public static void applyStyleProperty(CellStyle target, String pair) {
        String key, value;
        int sep = pair.indexOf("=");
        if (sep <= 0) return;
        key = pair.substring(0, sep).toLowerCase().trim().toLowerCase().replace("\u00a0", "");
        value = pair.substring(sep + 1, pair.length()).toLowerCase().trim().toLowerCase().replace("\u00a0", "");
        // Each font value sets only its own flag and never clears the others, so repeated pairs
        // accumulate; "regular" sets shadow.
        if (key.equals("font")) {
            if (value.equals("bold")) {
                target.bold = true;
                ArbGlobal.addMes("IsFontBold: " + target.headerText);
            }
            if (value.equals("underline")) target.underline = true;
            if (value.equals("strikeout")) target.strikeThrough = true;
            if (value.equals("italic")) target.italic = true;
            if (value.equals("regular")) target.shadow = true;
        }
        if (key.equals("visible") && value.equals("false")) target.numberFormat = 1;
        if (key.equals("borderstyle")) {
            // Starts from the current horizontalAlign, so a name that matches no entry in
            // ReportFormatUtils._values() keeps the previous value.
            int border = target.horizontalAlign;
            int[] borders = ReportFormatUtils._values();
            for (int i = 0; i < borders.length; i++)
                if (ReportFormatUtils.borderName(borders[i]).equals(value)) {
                    border = borders[i];
                    break;
                }
            target.horizontalAlign = border;
        }
        if (key.equals("backcolor")) {
            // backcolor also clears showTopBorder. Unknown colour names become white through
            // parseColor.
            target.showTopBorder = false;
            target.fillColor = parseColor(value);
        }
        // A size that is not numeric falls back to 10.
        if (key.equals("fontsize")) target.fontSize = ArbConvert.StrToInt(value, 10);
        if (key.equals("textcolor")) target.borderColor = parseColor(value);
    }

    /**
     * Records the cell into a grid if gridKind asks for it, then converts the content by
     * style.rightBorderStyle. Codes 17 and 18 return after drawing a bitmap, but fall through to
     * plain text drawing when no bitmap could be built (empty content or an encoding error). Code
     * 19 always returns, so its text is never drawn even when no image loads.
     */
    public final void drawCell(CellRenderer renderer, Rect bounds, CellStyle style) {
        // The grids store the original style.content, so they never see translations, words or
        // prefixes added below.
        String content = style.content;
        if ((gridKind == 3) || (gridKind == 6))
            stringGrid[bounds.left][bounds.top] = style.content;
        else if (gridKind == 4) {
            cellGrid[bounds.left][bounds.top] = new CellLayout(style, bounds);
        }
        switch (style.rightBorderStyle) {
            case 16:
                if (this.rightToLeft)
                    content = Translator.translateText(content);
                else
                    content = Translator.translateTextAlt(content);
                break;
            case 13:
                // Code 13 parses the content as a double and spells it in words; code 14 does the
                // same with the other language flag, which formatNumber further XORs with
                // rightToLeft.
                content = formatNumber(ArbConvert.StrToDouble(content), false);
                break;
            case 14:
                content = formatNumber(ArbConvert.StrToDouble(content), true);
                break;
            case 2:
            case 3:
                // Codes 2 and 3 prefix "F" only when the useFPrefix setting is on, e.g. "125"
                // becomes "F125".
                if (AppDatabase.settings.useFPrefix) content = StringUtil.concat("F", content);
                break;
            case 17:
                if (drawBarcode(renderer, bounds, content)) return;
                break;
            case 18: {
                // The QR code is requested as a square whose side is the cell width, and drawImage
                // fits it into bounds.
                Bitmap qr = createQrBitmap(bounds.width(), content);
                boolean drawnQr = false;
                if (qr != null) {
                    renderer.drawImage(qr, bounds);
                    AppDatabase.recycleBitmap(qr);
                    drawnQr = true;
                }
                if (drawnQr) return;
                break;
            }
            case 19:
                drawImageByGuid(renderer, bounds, content);
                return;
        }
        // All other codes, and codes 17 and 18 without a bitmap, end here with the converted text
        // and the style's colours, border styles, font flags and border width.
        renderer.drawCell(bounds, content, style.borderColor, style.fillColor, style.textColor,
                style.topBorderStyle, style.horizontalAlign, style.bottomBorderStyle,
                style.leftBorderStyle, style.fontSize, style.bold, style.italic,
                style.underline, style.strikeThrough, style.showTopBorder, style.borderWidth);
    }

    /**
     * Reads fieldName from the current cursor row and formats it by column type and styleMode. A
     * missing field is logged as "Not Found" and gives "". Any exception is logged as DB472 with
     * the field name and also gives "".
     */
    public final String formatFieldValue(String fieldName, boolean isLatin, int styleMode) {
        String value;
        try {
            if (!cursor.isFieldFound(fieldName)) {
                ArbGlobal.addMes(fieldName + " Not Found");
                return "";
            }
            value = cursor.getStr(fieldName);
            ArbSQLClass.TypeField fieldType = cursor.getFieldType(fieldName);
            if (fieldType == ArbSQLClass.TypeField.DateTime) {
                // Mode 12 keeps date and time. A blank value becomes "", and a longer one is cut
                // to 16 characters before dashes turn into slashes.
                if (styleMode == 12) {
                    // date and time, cut to "yyyy-MM-dd HH:mm"
                    try {
                        if (value.trim().equals(""))
                            value = "";
                        else if (value.length() > 16) value = value.substring(0, 16);
                    } catch (Exception e) {
                    }
                    value = value.replace("-", "/");
                } else {
                    // Mode 11 keeps only the time part through extractTime, and every other mode
                    // keeps the date part through truncateDate. Both then change "-" to "/".
                    if (styleMode == 11) {
                        value = BillingUtils.extractTime(value);
                    } else
                        value = BillingUtils.truncateDate(value);
                    value = value.replace("-", "/");
                }
            } else if (fieldType == ArbSQLClass.TypeField.Double) {
                // Doubles are re-read with getDouble rather than parsed from the string. Mode 6
                // uses price decimals, 13 and 14 spell the amount in words, and any other mode
                // uses formatAmount.
                double numValue = cursor.getDouble(fieldName);
                if (styleMode == 6) {
                    value = BillingUtils.formatPriceDecimals(numValue, isLatin);
                } else if (styleMode == 13) {
                    value = formatNumber(numValue, false);
                } else if (styleMode == 14) {
                    value = formatNumber(numValue, true);
                } else value = BillingUtils.formatAmount(numValue, isLatin);
            } else if (fieldType == ArbSQLClass.TypeField.String) {
                // Only String columns are translated, and only in mode 16.
                switch (styleMode) {
                    case 16:
                        if (rightToLeft)
                            value = Translator.translateText(value);
                        else
                            value = Translator.translateTextAlt(value);
                        break;
                }
            }
            // The "F" prefix is added after the type formatting, so it applies to every column
            // type in modes 2 and 3.
            switch (styleMode) {
                case 2:
                case 3:
                    if (AppDatabase.settings.useFPrefix) value = "F" + value;
                    break;
            }
        } catch (Exception e) {
            ArbGlobal.addError("DB472", e, fieldName);
            return "";
        }
        return value;
    }

    /**
     * Spells total in words through currencyToWords, using the currency taken from the amountField
     * column of the current row. The language flag is isLatin XOR rightToLeft, then XOR
     * (lastRunMode == 1). For example, isLatin false, rightToLeft true and lastRunMode 1 give
     * true, then true ^ true = false. Errors are logged as DB000 and give "".
     */
    public final String formatNumber(double total, boolean isLatin) {
        if (this.amountField.equals("")) return "";
        String fieldName;
        try {
            isLatin = (isLatin ^ rightToLeft);
            fieldName = cursor.getStr(amountField);
            boolean isLatin2 = (AppOptions.lastRunMode == 1) ^ isLatin;
            // Rounds total through formatAmount and back, so the words describe the amount as
            // formatAmount prints it.
            total = ArbConvert.StrToDouble(BillingUtils.formatAmount(total, false));
            return BillingUtils.currencyToWords(fieldName, total, isLatin2);
        } catch (Exception e) {
            ArbGlobal.addError("DB000", e);
            return "";
        }
    }

    // Replaces [field], [/name] and [\FieldName] tags with their values.
    public final String expandTemplate(String input, String fieldName, boolean isLatin) {
        try {
            String remaining = input;
            String result = "";
            // Each pass removes one bracketed tag and copies the text before it. The loop ends
            // when no "[" remains or the first "]" sits at position 0. If the first "[" has no
            // later "]", the substring call throws and the method logs DB476 and returns "". For
            // example, "a[x]b" with field x holding "5" becomes "a5b".
            while (remaining.contains("[") && remaining.indexOf("]") > 0) {
                int startTagPos = remaining.indexOf("[");
                if (startTagPos > 0) result += remaining.substring(0, startTagPos);
                String innerContent = remaining.substring(startTagPos + 1, remaining.length());
                int endTagPos = innerContent.indexOf("]");
                String tagSegment = innerContent.substring(0, endTagPos);
                remaining = innerContent.substring(endTagPos + 1, innerContent.length());
                // An empty "[]" is dropped without output.
                if (!tagSegment.equals("")) {
                    String replacement = "";
                    // "/" tags are matched against the ReportFormatUtils field names. A match is
                    // resolved through lookupString; an unknown name or an empty result becomes
                    // the literal ''.
                    if (tagSegment.indexOf("/") == 0) {
                        String tagIdPart = tagSegment.substring(1, tagSegment.length());
                        int tagId = 1;
                        int[] fieldIds = ReportFormatUtils._values_Fields();
                        for (int i = 0; i < fieldIds.length; i++)
                            if (ReportFormatUtils.fieldName(fieldIds[i]).equals(tagIdPart)) {
                                tagId = fieldIds[i];
                                break;
                            }
                        if (tagId != 1)
                            replacement = lookupString(tagId, "");
                        else replacement = "";
                        if (replacement.equals("")) replacement = "''";
                    } else if (tagSegment.indexOf("\\") == 0) {
                        String name = tagSegment.substring(1, tagSegment.length());
                        replacement = "";
                        if (name.equals("FieldName")) replacement = "'" + fieldName + "'";
                        if (replacement.equals("")) replacement = "''";
                    } else {
                        // Plain tags are cursor fields formatted in mode 1. An empty value becomes
                        // '' only for String columns; empty values of other types stay empty.
                        replacement = formatFieldValue(tagSegment, isLatin, 1);
                        if (replacement.equals("") &&
                                (cursor.getFieldType(tagSegment) == ArbSQLClass.TypeField.String))
                            replacement = "''";
                    }
                    result += replacement;
                }
            }
            // Text after the last complete tag is kept as it is.
            result += remaining;
            return result;
        } catch (Exception e) {
            ArbGlobal.addError("DB476", e, input);
        }
        return "";
    }

    /**
     * Maps the lowercase colour names produced by applyStyleProperty to ARGB ints. Any other name,
     * including a mixed-case one, falls back to white.
     */
    public static int parseColor(String color) {
        if (color.equals("white")) return Color.WHITE;
        if (color.equals("red")) return Color.RED;
        if (color.equals("blue")) return Color.BLUE;
        if (color.equals("green")) return Color.GREEN;
        if (color.equals("slategray")) return -9404272;
        if (color.equals("gainsboro")) return -2302756;
        return Color.WHITE;
    }

    /**
     * Draws a barcode sized to bounds. It returns false when no bitmap was built, which tells
     * drawCell to draw the text instead.
     */
    public static boolean drawBarcode(CellRenderer renderer, Rect bounds, String content) {
        Bitmap barcode = createBarcodeBitmap(bounds.width(), bounds.height(), content);
        if (barcode != null) {
            renderer.drawImage(barcode, bounds);
            AppDatabase.recycleBitmap(barcode);
            return true;
        }
        return false;
    }

    /**
     * Encodes content as Code 128 with ZXing and copies the bit matrix into an ARGB bitmap, with
     * set modules black and all others white. Empty content gives null. An encoding error is
     * logged as DB000 and also gives null.
     */
    public static Bitmap createBarcodeBitmap(int w, int h, String content) {
        try {
            if (content.equals("")) return null;
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.CODE_128, w, h, null);
            if (matrix == null) return null;
            int mw = matrix.getWidth(), mh = matrix.getHeight();
            int[] pixels = new int[mw * mh];
            for (int y = 0; y < mh; y++) {
                // Row-major index: with mw 200, pixel (3, 2) is stored at 2 * 200 + 3 = 403.
                int offset = y * mw;
                for (int x = 0; x < mw; x++)
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            Bitmap result = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, mw, 0, 0, mw, mh);
            return result;
        } catch (Exception e) {
            ArbGlobal.addError("DB000", e);
            return null;
        }
    }

    /**
     * Encodes content as a square QR code with a UTF-8 character-set hint, so non-ASCII text
     * encodes. When LicenseManager reports unlicensed, it returns the bundled qr_android drawable
     * instead, and drawCell draws that in place of the code. Empty content gives null, and errors
     * are logged as DB000 and give null.
     */
    public static Bitmap createQrBitmap(int size, String content) {
        try {
            if (content.equals("")) return null;
            if (LicenseManager.isUnlicensed())
                return android.graphics.BitmapFactory.decodeResource(AppDatabase.appContext.getResources(), R.drawable.qr_android);
            EnumMap<EncodeHintType, String> hints = new EnumMap<EncodeHintType, String>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            MultiFormatWriter writer = new MultiFormatWriter();
            BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, size, size, hints);
            int mw = matrix.getWidth(), mh = matrix.getHeight();
            int[] pixels = new int[mw * mh];
            for (int y = 0; y < mh; y++) {
                int offset = y * mw;
                for (int x = 0; x < mw; x++)
                    pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
            Bitmap result = Bitmap.createBitmap(mw, mh, Bitmap.Config.ARGB_8888);
            result.setPixels(pixels, 0, mw, 0, 0, mw, mh);
            return result;
        } catch (Exception e) {
            ArbGlobal.addError("DB000", e);
            return null;
        }
    }

    // Replaces <fieldname> tags with the quoted field name.
    public static String replaceFieldTags(String template, String fieldName) {
        String result = "";
        String remaining = template;
        try {
            // Each <...> tag is removed. Only "fieldname", in any letter case, is replaced by the
            // quoted field name; other tags vanish with their contents. For example,
            // "x<FieldName>y" with "A" gives "x'A'y". Errors are logged as DB463 and give "".
            while (remaining.contains("<") && remaining.indexOf(">") > 0) {
                int startTagPos = remaining.indexOf("<");
                if (startTagPos > 0) result += remaining.substring(0, startTagPos);
                String innerContent = remaining.substring(startTagPos + 1, remaining.length());
                int endTagPos = innerContent.indexOf(">");
                String tagSegment = innerContent.substring(0, endTagPos);
                remaining = innerContent.substring(endTagPos + 1, innerContent.length());
                if (tagSegment.toLowerCase().equals("fieldname"))
                    result += "'" + fieldName + "'";
            }
            result += remaining;
            return result;
        } catch (Exception e) {
            ArbGlobal.addError("DB463", e);
        }
        return "";
    }

    public String lookupString(final int commandId, final String param) {
        throw null;
    }
}
