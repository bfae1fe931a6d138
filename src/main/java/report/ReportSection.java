/*
 * Lays out and paints report bands onto an Android canvas from the CellStyle array in items,
 * reading row values from the cursor. drawBand takes the cells of one band and works on copies of
 * them. It paints them in fixed passes: boxes with optional icons, then lines, then images and
 * barcodes, then text, formula and field cells, so later passes draw over earlier ones. When
 * gridKind asks for it, field text or CellLayout objects are also stored in stringGrid or cellGrid
 * at pixel coordinates, so resetGrids must size and clear those grids first. applyTotals and
 * computeTotals rewrite items in place, splitting row cells into column cells through
 * distributeAmounts, and those changes show up in later drawBand calls.
 */
package report;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ReportStorage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbCalculator;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.lang.reflect.Array;

public class ReportSection extends ReceiptFieldProvider {

    /**
     * Every layout cell of the report. decimalPlaces names the band a cell belongs to and
     * numberFormat picks how drawBand paints it (9, 10, 11, 12 or 13). numberFormat 1 marks a slot
     * that no drawing pass paints and that distributeAmounts takes over as a free slot.
     */
    public CellStyle[] items;
    // Page width and height; also the dimensions of the export grids created in resetGrids()
    public int pageWidth = 265;
    /**
     * Starts at 0, so it must be given a real height before resetGrids first allocates the grids.
     * drawBand writes the grids at [x][y] with y built from top and cell offsets, so every such y
     * must stay below pageHeight.
     */
    public int pageHeight = 0;
    public int bandOffset = 0;
    /**
     * Columns for rows whose verticalAlign is 73 or 74; applyTotals leaves those rows alone while
     * this is null. Only entries with enabled set get a column, placed in ascending limit order.
     */
    public FormatSettings[] subtotalFields = null;
    /**
     * Same as subtotalFields, but for rows whose verticalAlign is 75 or 76.
     */
    public FormatSettings[] totalFields = null;

    /**
     * Draws one band whose top edge is at y = top and returns the y where the next band starts. A
     * band's cells are the items whose decimalPlaces equals band; collapseEmpty collapses empty
     * fields and markStart marks the band start in the text grid.
     */
    public final int drawBand(CellRenderer renderer, int top, int band, boolean collapseEmpty, boolean markStart) {
        // Formatted result of a noteText formula, or empty when the calculator rejects it or
        // throws.
        String calcText;
        // i4 serves first as the scan index and then as the band height that is added to top on
        // return.
        int i4 = 0;
        while (true) {
            CellStyle[] cellStyleArr = this.items;
            // The band height is the rightPadding of the first item whose numberFormat equals band;
            // if no item matches, or its height is 0, nothing is drawn and top comes back unchanged.
            if (i4 >= cellStyleArr.length) {
                i4 = 0;
                break;
            } else if (cellStyleArr[i4].numberFormat == band) {
                i4 = cellStyleArr[i4].rightPadding;
                break;
            } else {
                i4++;
            }
        }
        if (i4 == 0) {
            return top;
        }
        // Only the text-grid kinds (gridKind 3 and 6) record band starts; other kinds ignore
        // markStart.
        if (markStart) {
            int gridKind = this.gridKind;
            if (gridKind == 3 || gridKind == 6) {
                if (top > 0) {
                    // Marks the band start at x index 0 of the text grid, using slot top - 1 while
                    // it is still null and slot top otherwise.
                    String[][] strArr = this.stringGrid;
                    int prevTop = top - 1;
                    if (strArr[0][prevTop] == null) {
                        strArr[0][prevTop] = "";
                    } else {
                        strArr[0][top] = "";
                    }
                } else {
                    this.stringGrid[0][top] = "";
                }
            }
        }
        // Two passes are used: the first counts the band's cells, and the second copies each one
        // with the CellStyle copy constructor into an array of exactly that size. All edits below
        // (collapsing, style rules, image results) go to these new objects, so fields set here do
        // not carry over into this.items for the next call.
        CellStyle[] bandCells = null;
        int i7 = 0;
        int bandCount = 0;
        while (true) {
            CellStyle[] cellStyleArr3 = this.items;
            if (i7 >= cellStyleArr3.length) {
                break;
            }
            if (cellStyleArr3[i7].decimalPlaces == band) {
                bandCount++;
            }
            i7++;
        }
        // With no cells in the band, nothing is painted, but the return value still advances top
        // by the band height.
        if (bandCount != 0) {
            bandCells = new CellStyle[bandCount];
            int i9 = 0;
            int lastCell = -1;
            while (true) {
                CellStyle[] cellStyleArr4 = this.items;
                if (i9 >= cellStyleArr4.length) {
                    break;
                }
                if (cellStyleArr4[i9].decimalPlaces == band) {
                    lastCell++;
                    bandCells[lastCell] = new CellStyle(this.items[i9]);
                }
                i9++;
            }
        }
        if (bandCells != null) {
            if (collapseEmpty) {
                // Collapsing applies to a field cell (numberFormat 13) with showLeftBorder set
                // whose formatFieldValue text is empty. Such a cell is switched to numberFormat 1,
                // so no pass paints it. When several qualify, the last one found sets both
                // collapsedTop and collapsedHeight.
                int collapsedHeight = -1;
                int collapsedTop = -1;
                for (int i = 0; i < bandCells.length; i++) {
                    if (bandCells[i].numberFormat != 1 && bandCells[i].decimalPlaces == band && bandCells[i].numberFormat == 13 && bandCells[i].showLeftBorder && formatFieldValue(bandCells[i].headerText, false, 1).equals("")) {
                        collapsedTop = bandCells[i].topPadding;
                        collapsedHeight = bandCells[i].rightPadding;
                        bandCells[i].numberFormat = 1;
                    }
                }
                // Cells lying lower than the removed one move up by its height, and the band
                // shrinks by the same amount. Example: an empty field at topPadding 20 with height
                // 10 moves a cell at topPadding 40 to 30, and a band of height 60 returns top +
                // 50.
                if (collapsedHeight > 0) {
                    for (int i = 0; i < bandCells.length; i++) {
                        if (bandCells[i].numberFormat != 1 && bandCells[i].decimalPlaces == band && bandCells[i].topPadding > collapsedTop) {
                            bandCells[i].topPadding -= collapsedHeight;
                        }
                    }
                    i4 -= collapsedHeight;
                }
            }
            // Conditional style rules: "if (condition) { property; property; }"
            for (int i = 0; i < bandCells.length; i++) {
                // Only cells with non-empty suffixText carry rules. Any exception while parsing or
                // applying them is logged as DB000 and ends rule processing for that cell only;
                // properties already applied stay applied.
                if (bandCells[i].numberFormat != 1 && bandCells[i].decimalPlaces == band && !bandCells[i].suffixText.equals("")) {
                    try {
                        String rules = bandCells[i].suffixText;
                        // Each round cuts the rules after the next "if (", takes the condition up
                        // to the first ")" and keeps the remainder. An unmatched condition leaves
                        // its braces in the remainder, and the next indexOf("if (") search moves
                        // past them.
                        while (rules.contains("if (") && rules.indexOf(")") > 0) {
                            String substring = rules.substring(rules.indexOf("if (") + 4, rules.length());
                            String condition = substring.substring(0, substring.indexOf(")"));
                            rules = substring.substring(substring.indexOf(")") + 1, substring.length());
                            boolean matched = false;
                            if (!condition.equals("")) {
                                // Field references in the condition are filled in by
                                // expandTemplate and CellPainter.replaceFieldTags, both given the
                                // cell's headerText, before any comparison.
                                String replaceFieldTags = CellPainter.replaceFieldTags(expandTemplate(condition, bandCells[i].headerText, true), bandCells[i].headerText);
                                // Operators are tried in the order ==, !=, <=, >=, >, < and the
                                // first one found at an index above 0 decides. An operator at the
                                // very start of the text is never matched, and a condition with no
                                // operator leaves matched false. The first two compare trimmed
                                // strings, so "A == A" matches while "1 == 1.0" does not.
                                if (replaceFieldTags.indexOf("==") > 0) {
                                    matched = replaceFieldTags.substring(0, replaceFieldTags.indexOf("==")).trim().equals(replaceFieldTags.substring(replaceFieldTags.indexOf("==") + 2, replaceFieldTags.length()).trim());
                                } else if (replaceFieldTags.indexOf("!=") > 0) {
                                    matched = !replaceFieldTags.substring(0, replaceFieldTags.indexOf("!=")).trim().equals(replaceFieldTags.substring(replaceFieldTags.indexOf("!=") + 2, replaceFieldTags.length()).trim());
                                } else if (replaceFieldTags.indexOf("<=") > 0) {
                                    // The remaining operators compare numbers parsed with
                                    // ArbConvert.StrToDouble. Because <= and >= are checked before
                                    // > and <, "5>=5" matches through >= rather than being split
                                    // at >.
                                    if (ArbConvert.StrToDouble(replaceFieldTags.substring(0, replaceFieldTags.indexOf("<="))) <= ArbConvert.StrToDouble(replaceFieldTags.substring(replaceFieldTags.indexOf("<=") + 2, replaceFieldTags.length()))) {
                                        matched = true;
                                    }
                                } else if (replaceFieldTags.indexOf(">=") > 0) {
                                    if (ArbConvert.StrToDouble(replaceFieldTags.substring(0, replaceFieldTags.indexOf(">="))) >= ArbConvert.StrToDouble(replaceFieldTags.substring(replaceFieldTags.indexOf(">=") + 2, replaceFieldTags.length()))) {
                                        matched = true;
                                    }
                                } else if (replaceFieldTags.indexOf(">") > 0) {
                                    if (ArbConvert.StrToDouble(replaceFieldTags.substring(0, replaceFieldTags.indexOf(">"))) > ArbConvert.StrToDouble(replaceFieldTags.substring(replaceFieldTags.indexOf(">") + 1, replaceFieldTags.length()))) {
                                        matched = true;
                                    }
                                } else if (replaceFieldTags.indexOf("<") > 0) {
                                    if (ArbConvert.StrToDouble(replaceFieldTags.substring(0, replaceFieldTags.indexOf("<"))) < ArbConvert.StrToDouble(replaceFieldTags.substring(replaceFieldTags.indexOf("<") + 1, replaceFieldTags.length()))) {
                                        matched = true;
                                    }
                                }
                            }
                            if (matched) {
                                // The property list is the text between the next "{" and the
                                // following "}", trimmed and lowercased. Each piece before a ";"
                                // goes to CellPainter.applyStyleProperty. Text after the last ";"
                                // is not applied, so "{ a; b }" applies only a, and every property
                                // needs a trailing semicolon.
                                String substring3 = rules.substring(rules.indexOf("{") + 1, rules.length());
                                String properties = substring3.substring(0, substring3.indexOf("}")).trim().toLowerCase();
                                rules = substring3.substring(substring3.indexOf("}") + 1, substring3.length());
                                while (properties.indexOf(";") > 0) {
                                    CellPainter.applyStyleProperty(bandCells[i], properties.substring(0, properties.indexOf(";")));
                                    properties = properties.substring(properties.indexOf(";") + 1, properties.length());
                                }
                            }
                        }
                    } catch (Exception e) {
                        ArbGlobal.addError("DB000", e);
                    }
                }
            }
            // Pass for box cells (numberFormat 11): a background with optional edges, and an icon
            // drawn on top.
            int i16 = 0;
            while (true) {
                if (i16 >= bandCells.length) {
                    break;
                }
                if (bandCells[i16].numberFormat != 1 && bandCells[i16].decimalPlaces == band && bandCells[i16].numberFormat == 11) {
                    // CellRenderer.makeRect takes left, top, width and height, as the inset call
                    // below shows. So a cell's bottomPadding is its width, rightPadding is its
                    // height, and topPadding is relative to the band top.
                    Rect makeRect = CellRenderer.makeRect(bandCells[i16].leftPadding, top + bandCells[i16].topPadding, bandCells[i16].bottomPadding, bandCells[i16].rightPadding);
                    CellStyle cellStyle = bandCells[i16];
                    int fillColor = cellStyle.fillColor;
                    int textColor = cellStyle.textColor;
                    int borderStyle = cellStyle.topBorderStyle;
                    int horizontalAlign = cellStyle.horizontalAlign;
                    int iconType = cellStyle.iconType;
                    int borderWidth = cellStyle.borderWidth;
                    Canvas canvas = renderer.canvas;
                    // topBorderStyle 1 means a plain fill of fillColor with no edges at all.
                    if (borderStyle == 1) {
                        Paint paint = new Paint();
                        paint.setColor(fillColor);
                        canvas.drawRect(makeRect, paint);
                    } else {
                        // Each of the four BillingUtils checks on horizontalAlign switches one
                        // edge on: isCurrencyGroupFour the top, One the bottom, Two the left and
                        // Three the right.
                        boolean isCurrencyGroupFour = BillingUtils.isCurrencyGroupFour(horizontalAlign);
                        boolean isCurrencyGroupOne = BillingUtils.isCurrencyGroupOne(horizontalAlign);
                        boolean isCurrencyGroupTwo = BillingUtils.isCurrencyGroupTwo(horizontalAlign);
                        boolean isCurrencyGroupThree = BillingUtils.isCurrencyGroupThree(horizontalAlign);
                        int rectLeft = makeRect.left;
                        int rectRight = makeRect.right;
                        int rectTop = makeRect.top;
                        int rectBottom = makeRect.bottom;
                        // The fill is inset by borderWidth on every side. Example: a rect from
                        // (10,0) to (110,30) with borderWidth 2 gives makeRect(12, 2, 96, 26).
                        Rect innerRect = CellRenderer.makeRect(rectLeft + borderWidth, rectTop + borderWidth, (rectRight - borderWidth) - (rectLeft + borderWidth), (rectBottom - borderWidth) - (rectTop + borderWidth));
                        Paint fillPaint = new Paint();
                        fillPaint.setColor(fillColor);
                        canvas.drawRect(innerRect, fillPaint);
                        Paint borderPaint = new Paint();
                        borderPaint.setColor(textColor);
                        borderPaint.setStrokeWidth(borderWidth);
                        // Edge lines use textColor at borderWidth thickness. Style 3 is dash-dot,
                        // 4 dashed and 5 long-dashed, using the renderer's patterns; any other
                        // value draws solid.
                        if (borderStyle == 3) {
                            borderPaint.setStyle(Paint.Style.STROKE);
                            borderPaint.setPathEffect(new DashPathEffect(renderer.dashDotPattern, 0.0f));
                        } else if (borderStyle != 4) {
                            if (borderStyle != 5) {
                                borderPaint.setStyle(Paint.Style.FILL);
                            } else {
                                borderPaint.setStyle(Paint.Style.STROKE);
                                borderPaint.setPathEffect(new DashPathEffect(renderer.longDashPattern, 0.0f));
                            }
                        } else {
                            borderPaint.setStyle(Paint.Style.STROKE);
                            borderPaint.setPathEffect(new DashPathEffect(renderer.dashPattern, 0.0f));
                        }
                        // Strokes are centred on their line, so edges are shifted inward by half
                        // the width. The bottom and right shift is at least 1, so those lines sit
                        // inside the rect's right and bottom coordinates. Example: borderWidth 1
                        // gives nearOffset 0 and farOffset 1, and borderWidth 4 gives 2 for both.
                        int farOffset = borderWidth / 2;
                        if (farOffset <= 0) {
                            farOffset = 1;
                        }
                        int nearOffset = borderWidth / 2;
                        if (isCurrencyGroupFour) {
                            canvas.drawLine(makeRect.left, makeRect.top + nearOffset, makeRect.right, makeRect.top + nearOffset, borderPaint);
                        }
                        if (isCurrencyGroupOne) {
                            canvas.drawLine(makeRect.left, makeRect.bottom - farOffset, makeRect.right, makeRect.bottom - farOffset, borderPaint);
                        }
                        if (isCurrencyGroupTwo) {
                            canvas.drawLine(makeRect.left + nearOffset, makeRect.top, makeRect.left + nearOffset, makeRect.bottom - nearOffset, borderPaint);
                        }
                        if (isCurrencyGroupThree) {
                            canvas.drawLine(makeRect.right - farOffset, makeRect.top, makeRect.right - farOffset, makeRect.bottom - nearOffset, borderPaint);
                        }
                    }
                    // iconType 1 means no icon. Each listed value picks a drawable, and any value
                    // not listed, such as 3, falls back to print_facebook. The bitmap is decoded
                    // from the app resources on every draw and painted over the whole box rect; a
                    // null decode result is skipped.
                    if (iconType != 1) {
                        int iconRes = R.drawable.print_facebook;
                        if (iconType == 6) {
                            iconRes = R.drawable.print_youtube;
                        } else if (iconType == 5) {
                            iconRes = R.drawable.print_instagram;
                        } else if (iconType == 4) {
                            iconRes = R.drawable.print_twitter;
                        } else if (iconType == 7) {
                            iconRes = R.drawable.print_android;
                        } else if (iconType == 8) {
                            iconRes = R.drawable.print_apple;
                        } else if (iconType == 9) {
                            iconRes = R.drawable.print_web;
                        } else if (iconType == 11) {
                            iconRes = R.drawable.print_mobile;
                        } else if (iconType == 10) {
                            iconRes = R.drawable.print_phone;
                        } else if (iconType == 2) {
                            iconRes = R.drawable.print_whatsapp;
                        }
                        Bitmap decodeResource = BitmapFactory.decodeResource(AppDatabase.appContext.getResources(), iconRes);
                        if (decodeResource != null) {
                            renderer.drawImage(decodeResource, makeRect);
                        }
                    }
                }
                i16++;
            }
            for (int i = 0; i < bandCells.length; i++) {
                // Pass for line cells (numberFormat 10), drawn in fillColor, with topBorderStyle
                // choosing the same dash patterns as box edges.
                if (bandCells[i].numberFormat != 1 && bandCells[i].decimalPlaces == band && bandCells[i].numberFormat == 10) {
                    Rect lineRect = CellRenderer.makeRect(bandCells[i].leftPadding, top + bandCells[i].topPadding, bandCells[i].bottomPadding, bandCells[i].rightPadding);
                    int lineColor = bandCells[i].fillColor;
                    int lineStyle = bandCells[i].topBorderStyle;
                    Canvas canvas2 = renderer.canvas;
                    // The stroke width is the rect's shorter side, and the line runs along the
                    // longer side through the centre. Example: a 100 by 4 rect draws a horizontal
                    // line at top + 2 with stroke 4, and a 3 by 50 rect draws a vertical line at
                    // left + 1 with stroke 3. A square rect counts as horizontal.
                    int height = lineRect.height() > lineRect.width() ? lineRect.width() : lineRect.height();
                    Paint linePaint = new Paint();
                    linePaint.setColor(lineColor);
                    linePaint.setStrokeWidth(height);
                    if (lineStyle == 3) {
                        linePaint.setStyle(Paint.Style.STROKE);
                        linePaint.setPathEffect(new DashPathEffect(renderer.dashDotPattern, 0.0f));
                    } else if (lineStyle == 4) {
                        linePaint.setStyle(Paint.Style.STROKE);
                        linePaint.setPathEffect(new DashPathEffect(renderer.dashPattern, 0.0f));
                    } else if (lineStyle != 5) {
                        linePaint.setStyle(Paint.Style.FILL);
                    } else {
                        linePaint.setStyle(Paint.Style.STROKE);
                        linePaint.setPathEffect(new DashPathEffect(renderer.longDashPattern, 0.0f));
                    }
                    int width = lineRect.width() / 2;
                    int halfHeight = lineRect.height() / 2;
                    if (lineRect.height() > lineRect.width()) {
                        canvas2.drawLine(lineRect.left + width, lineRect.top, lineRect.left + width, lineRect.bottom, linePaint);
                    } else {
                        canvas2.drawLine(lineRect.left, lineRect.top + halfHeight, lineRect.right, lineRect.top + halfHeight, linePaint);
                    }
                }
            }
            for (int i = 0; i < bandCells.length; i++) {
                // Pass for image cells (numberFormat 12). verticalAlign 1 means no image, and 75
                // and 76 are skipped here entirely; those are the rows applyTotals splits with
                // totalFields.
                if (bandCells[i].numberFormat != 1 && bandCells[i].decimalPlaces == band && bandCells[i].numberFormat == 12 && bandCells[i].verticalAlign != 1) {
                    String barcodeText = "";
                    Rect imageRect = CellRenderer.makeRect(bandCells[i].leftPadding, top + bandCells[i].topPadding, bandCells[i].bottomPadding, bandCells[i].rightPadding);
                    CellStyle cellStyle2 = bandCells[i];
                    int imageKind = cellStyle2.verticalAlign;
                    if (imageKind != 75 && imageKind != 76) {
                        Bitmap bitmap = null;
                        try {
                            // verticalAlign picks the source. 14, 15, 16, 13 and 12 use
                            // getFirstImage through getFifthImage in that order, and 42 loads from
                            // ReportStorage by the company guid. 67 is a barcode, 68 and 69 are QR
                            // codes sized to the rect width, and 70 is an image whose guid is read
                            // from the cursor column named by tagText. 39 is a QR of the qrText
                            // setting; any other value leaves bitmap null.
                            if (imageKind == 12) {
                                bitmap = getFifthImage();
                            } else if (imageKind != 42) {
                                if (imageKind == 13) {
                                    bitmap = getFourthImage();
                                } else if (imageKind == 14) {
                                    bitmap = getFirstImage();
                                } else if (imageKind == 15) {
                                    bitmap = getSecondImage();
                                } else if (imageKind == 16) {
                                    bitmap = getThirdImage();
                                } else {
                                    if (imageKind == 67) {
                                        try {
                                            int barcodeWidth = imageRect.width();
                                            int barcodeHeight = imageRect.height();
                                            try {
                                                int number = this.cursor.getInt("Number");
                                                if (number != 0) {
                                                    barcodeText = Integer.toString(number);
                                                    // The row's Number is left-padded with zeros to at
                                                    // least 9 characters, so 1234 becomes "000001234"; a
                                                    // Number of 0 gives no barcode.
                                                    while (barcodeText.length() < 9) {
                                                        barcodeText = "0".concat(barcodeText);
                                                    }
                                                    bitmap = CellPainter.createBarcodeBitmap(barcodeWidth, barcodeHeight, barcodeText);
                                                }
                                            } catch (Exception e2) {
                                                ArbGlobal.addError("DB000", e2);
                                            }
                                        } catch (Exception e3) {
                                            ArbGlobal.addError("DB464", e3);
                                        }
                                    } else if (imageKind == 68) {
                                        bitmap = getTaxQrBitmap(imageRect.width());
                                    } else if (imageKind == 69) {
                                        bitmap = getCustomerInfoQrBitmap(imageRect.width());
                                    } else if (imageKind == 70) {
                                        // Empty tagText here, or empty qrText for kind 39, leaves
                                        // bitmap null, so the lookupString text is shown instead.
                                        if (!this.tagText.equals("")) {
                                            try {
                                                bitmap = ReportStorage.loadInternalImage(this.cursor.getGuid(this.tagText), true);
                                            } catch (Exception e4) {
                                                ArbGlobal.addError("DB000", e4);
                                            }
                                        }
                                    } else if (imageKind == 39) {
                                        int qrWidth = imageRect.width();
                                        if (!AppDatabase.settings.qrText.equals("")) {
                                            try {
                                                bitmap = CellPainter.createQrBitmap(qrWidth, AppDatabase.settings.qrText);
                                            } catch (Exception e8) {
                                                ArbGlobal.addError("DB000", e8);
                                            }
                                        }
                                    }
                                }
                            } else if (!AppDatabase.companyInfo.guid.equals("00000000-0000-0000-0000-000000000000")) {
                                try {
                                    bitmap = ReportStorage.loadInternalImage(AppDatabase.companyInfo.guid, true);
                                } catch (Exception e9) {
                                    ArbGlobal.addError("DB465", e9);
                                }
                            }
                        } catch (Exception e5) {
                            ArbGlobal.addError("DB464", e5);
                        }
                        Bitmap bitmap2 = bitmap;
                        // After a successful draw, the bitmap is recycled, the cell text is
                        // cleared and showTopBorder is set. Without a bitmap, the content is
                        // replaced by lookupString for the kind. drawCell runs in both cases.
                        if (bitmap2 != null) {
                            renderer.drawImage(bitmap2, imageRect);
                            AppDatabase.recycleBitmap(bitmap2);
                            CellStyle cellStyle3 = bandCells[i];
                            cellStyle3.content = "";
                            cellStyle3.showTopBorder = true;
                        } else {
                            CellStyle cellStyle4 = bandCells[i];
                            cellStyle4.content = lookupString(cellStyle4.verticalAlign, cellStyle4.content);
                        }
                        drawCell(renderer, imageRect, bandCells[i]);
                    }
                }
            }
            for (int i = 0; i < bandCells.length; i++) {
                if (bandCells[i].numberFormat != 1 && bandCells[i].decimalPlaces == band) {
                    // Pass for text cells (numberFormat 9) and field cells (numberFormat 13). It
                    // runs last, so text lands on top of boxes, lines and images.
                    if (bandCells[i].numberFormat == 9) {
                        Rect textRect = CellRenderer.makeRect(bandCells[i].leftPadding, top + bandCells[i].topPadding, bandCells[i].bottomPadding, bandCells[i].rightPadding);
                        // A non-empty prefixText template replaces the stored content. A non-empty
                        // noteText formula is assigned afterwards, so it wins over prefixText.
                        if (!bandCells[i].prefixText.equals("")) {
                            bandCells[i].content = expandTemplate(bandCells[i].prefixText, bandCells[i].headerText, bandCells[i].showBottomBorder);
                        }
                        if (!bandCells[i].noteText.equals("")) {
                            try {
                                String expandTemplate = expandTemplate(bandCells[i].noteText, bandCells[i].headerText, bandCells[i].showBottomBorder);
                                // The calculator is created on first use and kept in
                                // this.calculator for later cells and calls.
                                if (this.calculator == null) {
                                    this.calculator = new ArbCalculator(AppDatabase.appContext);
                                }
                                // A formula the calculator rejects yields empty text. Otherwise
                                // rightBorderStyle 6 formats the result with formatPriceDecimals
                                // and any other value uses formatAmount, both given
                                // showBottomBorder.
                                calcText = this.calculator.getOperation(expandTemplate) ? bandCells[i].rightBorderStyle == 6 ? BillingUtils.formatPriceDecimals(ArbConvert.StrToDouble(this.calculator.ReturnOperation), bandCells[i].showBottomBorder) : BillingUtils.formatAmount(ArbConvert.StrToDouble(this.calculator.ReturnOperation), bandCells[i].showBottomBorder) : "";
                            } catch (Exception e6) {
                                ArbGlobal.addError("DB471", e6);
                                calcText = "";
                            }
                            bandCells[i].content = calcText;
                        }
                        drawCell(renderer, textRect, bandCells[i]);
                    }
                    if (bandCells[i].numberFormat == 13) {
                        Rect fieldRect = CellRenderer.makeRect(bandCells[i].leftPadding, top + bandCells[i].topPadding, bandCells[i].bottomPadding, bandCells[i].rightPadding);
                        try {
                            String fieldText;
                            // Any exception in this block is logged as DB475, and only this cell
                            // is skipped. A headerText not found in the cursor logs a message and
                            // paints empty text.
                            if (this.cursor.isFieldFound(bandCells[i].headerText)) {
                                // Image-typed columns are drawn as a bitmap and skip both grid
                                // recording and text painting.
                                if (this.cursor.getFieldType(bandCells[i].headerText) == ArbSQLClass.TypeField.Image) {
                                    Bitmap fieldBitmap;
                                    if (this.cursor.isFieldFound(bandCells[i].headerText)) {
                                        fieldBitmap = this.cursor.getBitmap(bandCells[i].headerText);
                                    } else {
                                        ArbGlobal.addMes("Not Found Report = " + bandCells[i].headerText);
                                        fieldBitmap = null;
                                    }
                                    renderer.drawImage(fieldBitmap, fieldRect);
                                    continue;
                                }
                                fieldText = formatFieldValue(bandCells[i].headerText, bandCells[i].showBottomBorder, bandCells[i].rightBorderStyle);
                                // Grid recording uses the rect's pixel coordinates as indices:
                                // gridKind 3 or 6 stores the formatted text and 4 stores a
                                // CellLayout. Both rely on resetGrids having sized the grids to
                                // cover those coordinates.
                                int gridKind = this.gridKind;
                                if (gridKind != 3 && gridKind != 6) {
                                    if (gridKind == 4) {
                                        cellGrid[fieldRect.left][fieldRect.top] = new CellLayout(bandCells[i], fieldRect);
                                    }
                                } else {
                                    this.stringGrid[fieldRect.left][fieldRect.top] = fieldText;
                                }
                            } else {
                                ArbGlobal.addMes("Not Found Report = " + bandCells[i].headerText);
                                fieldText = "";
                            }
                            // rightBorderStyle 17 tries a barcode and 18 a QR code, each falling
                            // back to plain text when nothing is produced. 19 always draws an
                            // image whose guid is the field text. A field named FormBarcode gets
                            // the barcode attempt under any other style.
                            int fieldStyle = bandCells[i].rightBorderStyle;
                            if (fieldStyle == 17) {
                                if (CellPainter.drawBarcode(renderer, fieldRect, fieldText)) {
                                    continue;
                                }
                            } else if (fieldStyle == 18) {
                                Bitmap createQrBitmap = CellPainter.createQrBitmap(fieldRect.width(), fieldText);
                                boolean hasQr = createQrBitmap != null;
                                if (hasQr) {
                                    renderer.drawImage(createQrBitmap, fieldRect);
                                    AppDatabase.recycleBitmap(createQrBitmap);
                                }
                                if (hasQr) {
                                    continue;
                                }
                            } else if (fieldStyle == 19) {
                                CellPainter.drawImageByGuid(renderer, fieldRect, fieldText);
                                continue;
                            } else if (bandCells[i].headerText.equals("FormBarcode") && CellPainter.drawBarcode(renderer, fieldRect, fieldText)) {
                                continue;
                            }
                            renderer.drawCell(fieldRect, fieldText, bandCells[i].borderColor, bandCells[i].fillColor, bandCells[i].textColor, bandCells[i].topBorderStyle, bandCells[i].horizontalAlign, bandCells[i].bottomBorderStyle, bandCells[i].leftBorderStyle, bandCells[i].fontSize, bandCells[i].bold, bandCells[i].italic, bandCells[i].underline, bandCells[i].strikeThrough, bandCells[i].showTopBorder, bandCells[i].borderWidth);
                        } catch (Exception e7) {
                            ArbGlobal.addError("DB475", e7);
                        }
                    }
                }
            }
        }
        // The result is top plus the band height, reduced by any collapsed row, so callers can
        // chain bands by passing it back as the next top.
        return top + i4;
    }

    /**
     * Builds columns for the caption and value pair. The last image cell with verticalAlign 71
     * supplies captions and the last with 72 supplies values; if either is missing, nothing
     * changes. The field list comes from the value cell's footerText, or from the caption cell's
     * when that is empty. Every cursor row is read, and the cursor is left on the first row.
     */
    public final void computeTotals() throws Exception {
        int i = 0;
        int captionIndex = -1;
        int valueIndex = -1;
        int lastStyle = -1;
        while (true) {
            CellStyle[] cellStyleArr = this.items;
            if (i >= cellStyleArr.length) {
                break;
            }
            if (cellStyleArr[i].numberFormat == 12) {
                if (cellStyleArr[i].verticalAlign == 71) {
                    captionIndex = i;
                }
                if (cellStyleArr[i].verticalAlign == 72) {
                    valueIndex = i;
                }
            }
            i++;
        }
        if (captionIndex == -1 || valueIndex == -1) {
            return;
        }
        String fields = this.items[valueIndex].footerText;
        if (fields.equals("")) {
            fields = this.items[captionIndex].footerText;
        }
        // Entries of the form "[field;caption;weight]"
        FormatStyle[] formatStyleArr = new FormatStyle[100];
        while (true) {
            // Parsing stops when no "[" remains or no "]" is found at an index above 0. Example:
            // "[Qty;Quantity;2][Price;Unit price;1]" yields two entries with weights 2 and 1. An
            // entry without a ";" is dropped, and the weight is parsed with StrToDouble.
            if (fields.indexOf("[") < 0 || fields.indexOf("]") <= 0) {
                break;
            }
            String substring = fields.substring(fields.indexOf("[") + 1, fields.length());
            String entry = substring.substring(0, substring.indexOf("]"));
            fields = substring.substring(substring.indexOf("]") + 1, substring.length());
            if (entry.indexOf(";") > 0) {
                String field = entry.substring(0, entry.indexOf(";"));
                String substring4 = entry.substring(entry.indexOf(";") + 1, entry.length());
                String caption = substring4.substring(0, substring4.indexOf(";"));
                double weight = ArbConvert.StrToDouble(substring4.substring(substring4.indexOf(";") + 1, substring4.length()));
                lastStyle++;
                FormatStyle formatStyle = new FormatStyle();
                formatStyleArr[lastStyle] = formatStyle;
                formatStyle.label = field;
                formatStyle.unit = caption;
                formatStyle.scale = weight;
            }
        }
        // Each entry becomes a FormatSettings with enabled false and a code in decimals taken from
        // the cursor column type. Integer gives 1 and DateTime gives 4. Double gives 10 when the
        // name contains Qty and 9 otherwise. Other types, or columns not in the cursor, give 2.
        FormatSettings[] formatSettingsArr = new FormatSettings[100];
        int lastSetting = -1;
        for (int i6 = 0; i6 < 100; i6++) {
            if (formatStyleArr[i6] != null) {
                lastSetting++;
                formatSettingsArr[lastSetting] = new FormatSettings();
                formatSettingsArr[lastSetting].prefix = formatStyleArr[i6].label;
                formatSettingsArr[lastSetting].suffix = formatStyleArr[i6].unit;
                formatSettingsArr[lastSetting].ratio = formatStyleArr[i6].scale;
                formatSettingsArr[lastSetting].enabled = false;
                ArbSQLClass.TypeField typeField = ArbSQLClass.TypeField.String;
                if (this.cursor.isFieldFound(formatStyleArr[i6].label)) {
                    typeField = this.cursor.getFieldType(formatStyleArr[i6].label);
                }
                if (typeField == ArbSQLClass.TypeField.Integer) {
                    formatSettingsArr[lastSetting].decimals = 1;
                } else if (typeField == ArbSQLClass.TypeField.DateTime) {
                    formatSettingsArr[lastSetting].decimals = 4;
                } else if (typeField == ArbSQLClass.TypeField.Double) {
                    if (formatStyleArr[i6].label.contains("Qty")) {
                        formatSettingsArr[lastSetting].decimals = 10;
                    } else {
                        formatSettingsArr[lastSetting].decimals = 9;
                    }
                } else {
                    formatSettingsArr[lastSetting].decimals = 2;
                }
            }
        }
        // A column is enabled once any row has a value in it: nonzero for codes 1, 9 and 10, and a
        // non-empty string for the rest. Columns never enabled get no cell in distributeAmounts.
        this.cursor.moveToFirst();
        while (!this.cursor.isAfterLast()) {
            for (int i7 = 0; i7 < 100; i7++) {
                if (formatSettingsArr[i7] != null && !formatSettingsArr[i7].prefix.equals("") && this.cursor.isFieldFound(formatSettingsArr[i7].prefix)) {
                    if (formatSettingsArr[i7].decimals != 9 && formatSettingsArr[i7].decimals != 10) {
                        if (formatSettingsArr[i7].decimals == 1) {
                            if (this.cursor.getInt(formatSettingsArr[i7].prefix) != 0) {
                                formatSettingsArr[i7].enabled = true;
                            }
                        } else if (!this.cursor.getStr(formatSettingsArr[i7].prefix).equals("")) {
                            formatSettingsArr[i7].enabled = true;
                        }
                    } else if (this.cursor.getDouble(formatSettingsArr[i7].prefix) != 0.0d) {
                        formatSettingsArr[i7].enabled = true;
                    }
                }
            }
            this.cursor.moveToNext();
        }
        this.cursor.moveToFirst();
        CellStyle[] cellStyleArr2 = this.items;
        // Both footers are cleared. The same settings are then laid out under the caption cell,
        // which receives caption text, and under the value cell, which receives field cells.
        // Finally both parents are reset.
        cellStyleArr2[captionIndex].footerText = "";
        cellStyleArr2[valueIndex].footerText = "";
        distributeAmounts(cellStyleArr2[captionIndex], formatSettingsArr);
        distributeAmounts(this.items[valueIndex], formatSettingsArr);
        this.items[captionIndex].reset();
        this.items[valueIndex].reset();
    }

    // Splits the cell's width among the fields that have values, filling free item slots (numberFormat == 1)
    public final void distributeAmounts(CellStyle cellStyle, FormatSettings[] formatSettingsArr) {
        // Turns one row cell into columns. Each enabled entry of formatSettingsArr takes a free
        // item and gets a width proportional to its ratio, measured against the parent's
        // bottomPadding, which is its width. With no enabled entries, nothing changes; the parent
        // itself is not modified here.
        int valueStyle;
        int enabledCount = 0;
        double totalWeight = 0.0d;
        for (int i3 = 0; i3 < formatSettingsArr.length; i3++) {
            if (formatSettingsArr[i3] != null && formatSettingsArr[i3].enabled) {
                enabledCount++;
                totalWeight += formatSettingsArr[i3].ratio;
            }
        }
        if (enabledCount == 0) {
            return;
        }
        // The unit is truncated, so column widths can fall short. Example: width 200 and ratios 2
        // and 1 give unit 66 and columns of 132 and 66, which is 2 short; the end of the method
        // gives that remainder to the last column.
        int unitWidth = (int) (cellStyle.bottomPadding / totalWeight);
        // limit sets column order and is clamped: any enabled entry outside 0 to 100 is set to
        // 100. This edits the caller's array, so the change persists for later rows that use the
        // same array, as applyTotals does.
        for (int i5 = 0; i5 < 100; i5++) {
            for (int i6 = 0; i6 < formatSettingsArr.length; i6++) {
                if (formatSettingsArr[i6] != null && formatSettingsArr[i6].enabled && (formatSettingsArr[i6].limit > 100 || formatSettingsArr[i6].limit < 0)) {
                    formatSettingsArr[i6].limit = 100;
                }
            }
        }
        // With showRightBorder set, columns are laid out right to left from the parent's right
        // edge; otherwise they run left to right from its left edge.
        int position = cellStyle.showRightBorder ? cellStyle.leftPadding + cellStyle.bottomPadding : cellStyle.leftPadding;
        int first = 1;
        int lastPlaced = -1;
        // Entries are placed in ascending limit, and ties keep array order.
        for (int order = 0; order <= 100; order++) {
            for (int i12 = 0; i12 < formatSettingsArr.length; i12++) {
                if (formatSettingsArr[i12] != null && formatSettingsArr[i12].enabled && formatSettingsArr[i12].limit == order) {
                    int fieldWidth = (int) (unitWidth * formatSettingsArr[i12].ratio);
                    int i14 = 0;
                    // Each column takes the first item with numberFormat 1, so items must hold one
                    // free slot per enabled entry. Otherwise the search yields -1, the following
                    // access throws, and applyTotals logs it as DB467.
                    while (true) {
                        CellStyle[] cellStyleArr = this.items;
                        if (i14 >= cellStyleArr.length) {
                            i14 = -1;
                            break;
                        } else if (cellStyleArr[i14].numberFormat == 1) {
                            break;
                        } else {
                            i14++;
                        }
                    }
                    // The slot is marked as a text cell at once, so the next search skips it. It
                    // then copies the parent's position, height, band and style.
                    int slot = i14;
                    CellStyle[] cellStyleArr2 = this.items;
                    cellStyleArr2[slot].numberFormat = 9;
                    if (cellStyle.showRightBorder) {
                        cellStyleArr2[slot].leftPadding = position - fieldWidth;
                    } else {
                        cellStyleArr2[slot].leftPadding = position;
                    }
                    cellStyleArr2[slot].topPadding = cellStyle.topPadding;
                    cellStyleArr2[slot].bottomPadding = fieldWidth;
                    cellStyleArr2[slot].rightPadding = cellStyle.rightPadding;
                    cellStyleArr2[slot].decimalPlaces = cellStyle.decimalPlaces;
                    cellStyleArr2[slot].showTopBorder = cellStyle.showTopBorder;
                    cellStyleArr2[slot].fillColor = cellStyle.fillColor;
                    cellStyleArr2[slot].textColor = cellStyle.textColor;
                    cellStyleArr2[slot].borderColor = cellStyle.borderColor;
                    cellStyleArr2[slot].fontSize = cellStyle.fontSize;
                    cellStyleArr2[slot].topBorderStyle = cellStyle.topBorderStyle;
                    cellStyleArr2[slot].horizontalAlign = cellStyle.horizontalAlign;
                    cellStyleArr2[slot].showBottomBorder = cellStyle.showBottomBorder;
                    cellStyleArr2[slot].bold = cellStyle.bold;
                    cellStyleArr2[slot].italic = cellStyle.italic;
                    cellStyleArr2[slot].shadow = cellStyle.shadow;
                    cellStyleArr2[slot].strikeThrough = cellStyle.strikeThrough;
                    cellStyleArr2[slot].underline = cellStyle.underline;
                    cellStyleArr2[slot].prefixText = cellStyle.prefixText;
                    cellStyleArr2[slot].suffixText = cellStyle.suffixText;
                    cellStyleArr2[slot].noteText = cellStyle.noteText;
                    cellStyleArr2[slot].bottomBorderStyle = cellStyle.bottomBorderStyle;
                    cellStyleArr2[slot].showRightBorder = cellStyle.showRightBorder;
                    cellStyleArr2[slot].borderWidth = cellStyle.borderWidth;
                    CellStyle cellStyle2 = cellStyleArr2[slot];
                    // When the parent's horizontalAlign is 1 or 13 and the copied topBorderStyle
                    // is not 1, only the first column keeps that value. Later columns get 14 or 15
                    // (for 1) or 9 or 10 (for 13), depending on direction.
                    if (cellStyle2.topBorderStyle != 1 && cellStyle.horizontalAlign == 1) {
                        if (first != 0) {
                            cellStyle2.horizontalAlign = 1;
                        } else {
                            cellStyle2.horizontalAlign = cellStyle.showRightBorder ? 14 : 15;
                        }
                    }
                    CellStyle cellStyle3 = cellStyleArr2[slot];
                    if (cellStyle3.topBorderStyle != 1 && cellStyle.horizontalAlign == 13) {
                        if (first != 0) {
                            cellStyle3.horizontalAlign = 13;
                        } else {
                            cellStyle3.horizontalAlign = cellStyle.showRightBorder ? 9 : 10;
                        }
                    }
                    // Parents with verticalAlign 73, 75 or 71 get text cells showing each suffix.
                    // Others get field cells bound to the prefix column name, with the code mapped
                    // to rightBorderStyle: 9 to 5, 10 to 6, 5 to 10, 6 to 11, 4 to 12, and
                    // anything else to 1.
                    int rowKind = cellStyle.verticalAlign;
                    if (rowKind == 73 || rowKind == 75 || rowKind == 71) {
                        cellStyleArr2[slot].numberFormat = 9;
                        cellStyleArr2[slot].content = formatSettingsArr[i12].suffix;
                    } else {
                        int fieldType = formatSettingsArr[i12].decimals;
                        if (fieldType == 9) {
                            valueStyle = 5;
                        } else if (fieldType == 10) {
                            valueStyle = 6;
                        } else if (fieldType == 5) {
                            valueStyle = 10;
                        } else if (fieldType == 6) {
                            valueStyle = 11;
                        } else if (fieldType == 4) {
                            valueStyle = 12;
                        } else {
                            valueStyle = 1;
                        }
                        cellStyleArr2[slot].numberFormat = 13;
                        cellStyleArr2[slot].rightBorderStyle = valueStyle;
                        cellStyleArr2[slot].headerText = formatSettingsArr[i12].prefix;
                    }
                    if (cellStyle.showRightBorder) {
                        position -= fieldWidth;
                    } else {
                        position += fieldWidth;
                    }
                    first = 0;
                    lastPlaced = slot;
                }
            }
        }
        // The last column absorbs any width left by truncation. Example, right to left with left
        // 0, width 200 and columns of 132 and 66: position ends at 2, so the last column moves to
        // left 0 and widens from 66 to 68.
        if (cellStyle.showRightBorder) {
            if (lastPlaced != -1 && position > cellStyle.leftPadding) {
                CellStyle[] cellStyleArr3 = this.items;
                cellStyleArr3[lastPlaced].bottomPadding += position - cellStyle.leftPadding;
                cellStyleArr3[lastPlaced].leftPadding = cellStyle.leftPadding;
                return;
            }
            return;
        }
        // Left to right with the same numbers, position ends at 198, and the last column widens by
        // 2 to fill the parent.
        if (lastPlaced != -1 && position - cellStyle.leftPadding < cellStyle.bottomPadding) {
            CellStyle[] cellStyleArr4 = this.items;
            cellStyleArr4[lastPlaced].bottomPadding += cellStyle.bottomPadding - (position - cellStyle.leftPadding);
        }
    }

    /**
     * Each grid is allocated once, sized pageWidth by pageHeight. Later calls only null out the
     * cells, so both sizes must be set before the first call.
     */
    public final void resetGrids() {
        // gridKind 3 and 6 use the string grid and 4 uses the CellLayout grid; other kinds touch
        // neither.
        if (this.gridKind == 3 || this.gridKind == 6) {
            if (this.stringGrid == null) {
                this.stringGrid = (String[][]) Array.newInstance((Class<?>) String.class, this.pageWidth, this.pageHeight);
            }
            // Every y is cleared for every x, so the grid keeps nothing from earlier drawBand
            // calls.
            for (int i = 0; i < this.stringGrid[0].length; i++) {
                for (int i2 = 0; i2 < this.stringGrid.length; i2++) {
                    this.stringGrid[i2][i] = null;
                }
            }
        }
        if (this.gridKind == 4) {
            if (cellGrid == null) {
                cellGrid = (CellLayout[][]) Array.newInstance((Class<?>) CellLayout.class, this.pageWidth, this.pageHeight);
            }
            for (int i3 = 0; i3 < cellGrid[0].length; i3++) {
                for (int i4 = 0; i4 < cellGrid.length; i4++) {
                    cellGrid[i4][i3] = null;
                }
            }
        }
    }

    /**
     * Image cells with verticalAlign 73 or 74 are split with subtotalFields, and those with 75 or
     * 76 with totalFields; each parent is reset after its split. computeTotals then handles the
     * caption and value pair. Any exception is logged as DB467 and stops the remaining work,
     * leaving items partly rewritten.
     */
    public final void applyTotals() {
        FormatSettings[] formatSettingsArr;
        FormatSettings[] formatSettingsArr2;
        try {
            if (this.subtotalFields != null) {
                int i = 0;
                while (true) {
                    CellStyle[] cellStyleArr = this.items;
                    if (i >= cellStyleArr.length) {
                        break;
                    }
                    if (cellStyleArr[i].numberFormat == 12 && ((this.items[i].verticalAlign == 73 || this.items[i].verticalAlign == 74) && (formatSettingsArr2 = this.subtotalFields) != null)) {
                        distributeAmounts(this.items[i], formatSettingsArr2);
                        this.items[i].reset();
                    }
                    i++;
                }
            }
            if (this.totalFields != null) {
                for (int i2 = 0; i2 < this.items.length; i2++) {
                    if (this.items[i2].numberFormat == 12 && ((this.items[i2].verticalAlign == 75 || this.items[i2].verticalAlign == 76) && (formatSettingsArr = this.totalFields) != null)) {
                        distributeAmounts(this.items[i2], formatSettingsArr);
                        this.items[i2].reset();
                    }
                }
            }
            computeTotals();
        } catch (Exception e) {
            ArbGlobal.addError("DB467", e);
        }
    }
}
