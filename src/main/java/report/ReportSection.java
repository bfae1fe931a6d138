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

/**
 * A report band that draws its cells on a renderer's canvas and can fill export grids. applyTotals
 * expands total placeholder cells into one cell per field.
 */
public class ReportSection extends ReceiptFieldProvider {

    public CellStyle[] items;
    // Page width and height; also the dimensions of the export grids created in resetGrids()
    public int pageWidth = 265;
    /**
     * Fixed once the grids are first allocated in resetGrids().
     */
    public int pageHeight = 0;
    public int bandOffset = 0;
    /**
     * When non-null, applyTotals uses these to split cells with verticalAlign 73 or 74.
     */
    public FormatSettings[] subtotalFields = null;
    /**
     * When non-null, applyTotals uses these to split cells with verticalAlign 75 or 76.
     */
    public FormatSettings[] totalFields = null;

    /**
     * Draws one band whose top edge is at y = i and returns the y where the next band starts. A
     * band's cells are the items whose decimalPlaces equals i2; z collapses empty fields and z2
     * marks the band start in the text grid.
     */
    public final int drawBand(CellRenderer renderer, int i, int i2, boolean z, boolean z2) {
        String str;
        int i4 = 0;
        while (true) {
            CellStyle[] cellStyleArr = this.items;
            // The band height is the rightPadding of the first item whose numberFormat equals i2;
            // if no item matches, or its height is 0, nothing is drawn and i comes back unchanged.
            if (i4 >= cellStyleArr.length) {
                i4 = 0;
                break;
            } else if (cellStyleArr[i4].numberFormat == i2) {
                i4 = cellStyleArr[i4].rightPadding;
                break;
            } else {
                i4++;
            }
        }
        if (i4 == 0) {
            return i;
        }
        if (z2) {
            int i5 = this.gridKind;
            if (i5 == 3 || i5 == 6) {
                if (i > 0) {
                    // Marks the band start at x index 0 of the text grid, using slot i - 1 while
                    // it is still null and slot i otherwise.
                    String[][] strArr = this.stringGrid;
                    int i6 = i - 1;
                    if (strArr[0][i6] == null) {
                        strArr[0][i6] = "";
                    } else {
                        strArr[0][i] = "";
                    }
                } else {
                    this.stringGrid[0][i] = "";
                }
            }
        }
        CellStyle[] cellStyleArr2 = null;
        int i7 = 0;
        int i8 = 0;
        while (true) {
            CellStyle[] cellStyleArr3 = this.items;
            if (i7 >= cellStyleArr3.length) {
                break;
            }
            if (cellStyleArr3[i7].decimalPlaces == i2) {
                i8++;
            }
            i7++;
        }
        if (i8 != 0) {
            // Each band cell is copied into a new CellStyle, so the collapsing, shifting and
            // conditional styling below change only these copies and leave items as they were for
            // the next call.
            cellStyleArr2 = new CellStyle[i8];
            int i9 = 0;
            int i10 = -1;
            while (true) {
                CellStyle[] cellStyleArr4 = this.items;
                if (i9 >= cellStyleArr4.length) {
                    break;
                }
                if (cellStyleArr4[i9].decimalPlaces == i2) {
                    i10++;
                    cellStyleArr2[i10] = new CellStyle(this.items[i9]);
                }
                i9++;
            }
        }
        if (cellStyleArr2 != null) {
            if (z) {
                int i11 = -1;
                int i12 = -1;
                for (int i13 = 0; i13 < cellStyleArr2.length; i13++) {
                    // A field cell with showLeftBorder set and an empty value is hidden by turning
                    // its numberFormat into 1, which every later pass skips. Only the top and
                    // height of the last such cell are kept.
                    if (cellStyleArr2[i13].numberFormat != 1 && cellStyleArr2[i13].decimalPlaces == i2 && cellStyleArr2[i13].numberFormat == 13 && cellStyleArr2[i13].showLeftBorder && formatFieldValue(cellStyleArr2[i13].headerText, false, 1).equals("")) {
                        i12 = cellStyleArr2[i13].topPadding;
                        i11 = cellStyleArr2[i13].rightPadding;
                        cellStyleArr2[i13].numberFormat = 1;
                    }
                }
                // Cells lower than the hidden one move up by its height and the band shrinks by
                // the same amount, so no gap is left. With two hidden cells, only the last one's
                // height is removed.
                if (i11 > 0) {
                    for (int i14 = 0; i14 < cellStyleArr2.length; i14++) {
                        if (cellStyleArr2[i14].numberFormat != 1 && cellStyleArr2[i14].decimalPlaces == i2 && cellStyleArr2[i14].topPadding > i12) {
                            cellStyleArr2[i14].topPadding -= i11;
                        }
                    }
                    i4 -= i11;
                }
            }
            // Conditional style rules: "if (condition) { property; property; }"
            for (int i15 = 0; i15 < cellStyleArr2.length; i15++) {
                if (cellStyleArr2[i15].numberFormat != 1 && cellStyleArr2[i15].decimalPlaces == i2 && !cellStyleArr2[i15].suffixText.equals("")) {
                    try {
                        String str2 = cellStyleArr2[i15].suffixText;
                        // Each rule has the form "if (condition) { prop; prop; }". When a
                        // condition is false its brace block stays in the text, and the search
                        // goes on to the next "if (".
                        while (str2.contains("if (") && str2.indexOf(")") > 0) {
                            String substring = str2.substring(str2.indexOf("if (") + 4, str2.length());
                            String substring2 = substring.substring(0, substring.indexOf(")"));
                            str2 = substring.substring(substring.indexOf(")") + 1, substring.length());
                            boolean z3 = false;
                            if (!substring2.equals("")) {
                                String replaceFieldTags = CellPainter.replaceFieldTags(expandTemplate(substring2, cellStyleArr2[i15].headerText, true), cellStyleArr2[i15].headerText);
                                // The operators are tried in this order so that "<=" and ">=" are
                                // matched before "<" and ">". An operator at position 0 is not
                                // recognised and leaves the condition false. "==" and "!=" compare
                                // trimmed text; the others compare numbers.
                                if (replaceFieldTags.indexOf("==") > 0) {
                                    z3 = replaceFieldTags.substring(0, replaceFieldTags.indexOf("==")).trim().equals(replaceFieldTags.substring(replaceFieldTags.indexOf("==") + 2, replaceFieldTags.length()).trim());
                                } else if (replaceFieldTags.indexOf("!=") > 0) {
                                    z3 = !replaceFieldTags.substring(0, replaceFieldTags.indexOf("!=")).trim().equals(replaceFieldTags.substring(replaceFieldTags.indexOf("!=") + 2, replaceFieldTags.length()).trim());
                                } else if (replaceFieldTags.indexOf("<=") > 0) {
                                    if (ArbConvert.StrToDouble(replaceFieldTags.substring(0, replaceFieldTags.indexOf("<="))) <= ArbConvert.StrToDouble(replaceFieldTags.substring(replaceFieldTags.indexOf("<=") + 2, replaceFieldTags.length()))) {
                                        z3 = true;
                                    }
                                } else if (replaceFieldTags.indexOf(">=") > 0) {
                                    if (ArbConvert.StrToDouble(replaceFieldTags.substring(0, replaceFieldTags.indexOf(">="))) >= ArbConvert.StrToDouble(replaceFieldTags.substring(replaceFieldTags.indexOf(">=") + 2, replaceFieldTags.length()))) {
                                        z3 = true;
                                    }
                                } else if (replaceFieldTags.indexOf(">") > 0) {
                                    if (ArbConvert.StrToDouble(replaceFieldTags.substring(0, replaceFieldTags.indexOf(">"))) > ArbConvert.StrToDouble(replaceFieldTags.substring(replaceFieldTags.indexOf(">") + 1, replaceFieldTags.length()))) {
                                        z3 = true;
                                    }
                                } else if (replaceFieldTags.indexOf("<") > 0) {
                                    if (ArbConvert.StrToDouble(replaceFieldTags.substring(0, replaceFieldTags.indexOf("<"))) < ArbConvert.StrToDouble(replaceFieldTags.substring(replaceFieldTags.indexOf("<") + 1, replaceFieldTags.length()))) {
                                        z3 = true;
                                    }
                                }
                            }
                            if (z3) {
                                String substring3 = str2.substring(str2.indexOf("{") + 1, str2.length());
                                String substring4 = substring3.substring(0, substring3.indexOf("}")).trim().toLowerCase();
                                str2 = substring3.substring(substring3.indexOf("}") + 1, substring3.length());
                                // Properties are lower-cased and applied only up to each ";", so a
                                // last property without a trailing ";" is ignored.
                                while (substring4.indexOf(";") > 0) {
                                    CellPainter.applyStyleProperty(cellStyleArr2[i15], substring4.substring(0, substring4.indexOf(";")));
                                    substring4 = substring4.substring(substring4.indexOf(";") + 1, substring4.length());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // A malformed rule, such as one missing its closing brace, throws here.
                        // The remaining rules of this cell are skipped, and properties already
                        // applied stay.
                        ArbGlobal.addError("DB000", e);
                    }
                }
            }
            // The passes run in a fixed order: shapes (11), lines (10), images (12), then text (9)
            // and fields (13). Later passes paint over earlier ones, so backgrounds stay under the
            // text.
            int i16 = 0;
            while (true) {
                if (i16 >= cellStyleArr2.length) {
                    break;
                }
                if (cellStyleArr2[i16].numberFormat != 1 && cellStyleArr2[i16].decimalPlaces == i2 && cellStyleArr2[i16].numberFormat == 11) {
                    // makeRect takes left, top, width, height, so in every pass bottomPadding is
                    // the cell width and rightPadding its height, with topPadding taken relative
                    // to the band's y.
                    Rect makeRect = CellRenderer.makeRect(cellStyleArr2[i16].leftPadding, i + cellStyleArr2[i16].topPadding, cellStyleArr2[i16].bottomPadding, cellStyleArr2[i16].rightPadding);
                    CellStyle cellStyle = cellStyleArr2[i16];
                    int i17 = cellStyle.fillColor;
                    int i18 = cellStyle.textColor;
                    int i19 = cellStyle.topBorderStyle;
                    int i20 = cellStyle.horizontalAlign;
                    int i21 = cellStyle.iconType;
                    int i22 = cellStyle.borderWidth;
                    Canvas canvas = renderer.canvas;
                    // Style 1 fills the whole rectangle with no border. Any other style fills the
                    // inside, inset by borderWidth, and draws only the sides picked by the
                    // horizontalAlign groups.
                    if (i19 == 1) {
                        Paint paint = new Paint();
                        paint.setColor(i17);
                        canvas.drawRect(makeRect, paint);
                    } else {
                        boolean isCurrencyGroupFour = BillingUtils.isCurrencyGroupFour(i20);
                        boolean isCurrencyGroupOne = BillingUtils.isCurrencyGroupOne(i20);
                        boolean isCurrencyGroupTwo = BillingUtils.isCurrencyGroupTwo(i20);
                        boolean isCurrencyGroupThree = BillingUtils.isCurrencyGroupThree(i20);
                        int i23 = makeRect.left;
                        int i24 = makeRect.right;
                        int i25 = makeRect.top;
                        int i26 = makeRect.bottom;
                        Rect makeRect2 = CellRenderer.makeRect(i23 + i22, i25 + i22, (i24 - i22) - (i23 + i22), (i26 - i22) - (i25 + i22));
                        Paint paint2 = new Paint();
                        paint2.setColor(i17);
                        canvas.drawRect(makeRect2, paint2);
                        Paint paint3 = new Paint();
                        paint3.setColor(i18);
                        paint3.setStrokeWidth(i22);
                        if (i19 == 3) {
                            paint3.setStyle(Paint.Style.STROKE);
                            paint3.setPathEffect(new DashPathEffect(renderer.dashDotPattern, 0.0f));
                        } else if (i19 != 4) {
                            if (i19 != 5) {
                                paint3.setStyle(Paint.Style.FILL);
                            } else {
                                paint3.setStyle(Paint.Style.STROKE);
                                paint3.setPathEffect(new DashPathEffect(renderer.longDashPattern, 0.0f));
                            }
                        } else {
                            paint3.setStyle(Paint.Style.STROKE);
                            paint3.setPathEffect(new DashPathEffect(renderer.dashPattern, 0.0f));
                        }
                        // The bottom and right lines are pulled in by at least 1 pixel so they
                        // stay inside the rectangle. For example, borderWidth 1 gives offsets of 0
                        // for the top and left lines and 1 for the bottom and right lines.
                        int i27 = i22 / 2;
                        if (i27 <= 0) {
                            i27 = 1;
                        }
                        int i28 = i22 / 2;
                        if (isCurrencyGroupFour) {
                            canvas.drawLine(makeRect.left, makeRect.top + i28, makeRect.right, makeRect.top + i28, paint3);
                        }
                        if (isCurrencyGroupOne) {
                            canvas.drawLine(makeRect.left, makeRect.bottom - i27, makeRect.right, makeRect.bottom - i27, paint3);
                        }
                        if (isCurrencyGroupTwo) {
                            canvas.drawLine(makeRect.left + i28, makeRect.top, makeRect.left + i28, makeRect.bottom - i28, paint3);
                        }
                        if (isCurrencyGroupThree) {
                            canvas.drawLine(makeRect.right - i27, makeRect.top, makeRect.right - i27, makeRect.bottom - i28, paint3);
                        }
                    }
                    if (i21 != 1) {
                        // Any iconType not listed below, apart from 1, draws the print_facebook
                        // drawable.
                        int i29 = R.drawable.print_facebook;
                        if (i21 == 6) {
                            i29 = R.drawable.print_youtube;
                        } else if (i21 == 5) {
                            i29 = R.drawable.print_instagram;
                        } else if (i21 == 4) {
                            i29 = R.drawable.print_twitter;
                        } else if (i21 == 7) {
                            i29 = R.drawable.print_android;
                        } else if (i21 == 8) {
                            i29 = R.drawable.print_apple;
                        } else if (i21 == 9) {
                            i29 = R.drawable.print_web;
                        } else if (i21 == 11) {
                            i29 = R.drawable.print_mobile;
                        } else if (i21 == 10) {
                            i29 = R.drawable.print_phone;
                        } else if (i21 == 2) {
                            i29 = R.drawable.print_whatsapp;
                        }
                        Bitmap decodeResource = BitmapFactory.decodeResource(AppDatabase.appContext.getResources(), i29);
                        if (decodeResource != null) {
                            renderer.drawImage(decodeResource, makeRect);
                        }
                    }
                }
                i16++;
            }
            for (int i30 = 0; i30 < cellStyleArr2.length; i30++) {
                if (cellStyleArr2[i30].numberFormat != 1 && cellStyleArr2[i30].decimalPlaces == i2 && cellStyleArr2[i30].numberFormat == 10) {
                    Rect makeRect3 = CellRenderer.makeRect(cellStyleArr2[i30].leftPadding, i + cellStyleArr2[i30].topPadding, cellStyleArr2[i30].bottomPadding, cellStyleArr2[i30].rightPadding);
                    int i31 = cellStyleArr2[i30].fillColor;
                    int i32 = cellStyleArr2[i30].topBorderStyle;
                    Canvas canvas2 = renderer.canvas;
                    // A line runs along the longer side and is as thick as the shorter side. For
                    // example, a 200 x 4 cell gets a horizontal line at top + 2 with a stroke
                    // width of 4.
                    int height = makeRect3.height() > makeRect3.width() ? makeRect3.width() : makeRect3.height();
                    Paint paint4 = new Paint();
                    paint4.setColor(i31);
                    paint4.setStrokeWidth(height);
                    if (i32 == 3) {
                        paint4.setStyle(Paint.Style.STROKE);
                        paint4.setPathEffect(new DashPathEffect(renderer.dashDotPattern, 0.0f));
                    } else if (i32 == 4) {
                        paint4.setStyle(Paint.Style.STROKE);
                        paint4.setPathEffect(new DashPathEffect(renderer.dashPattern, 0.0f));
                    } else if (i32 != 5) {
                        paint4.setStyle(Paint.Style.FILL);
                    } else {
                        paint4.setStyle(Paint.Style.STROKE);
                        paint4.setPathEffect(new DashPathEffect(renderer.longDashPattern, 0.0f));
                    }
                    int width = makeRect3.width() / 2;
                    int height2 = makeRect3.height() / 2;
                    if (makeRect3.height() > makeRect3.width()) {
                        canvas2.drawLine(makeRect3.left + width, makeRect3.top, makeRect3.left + width, makeRect3.bottom, paint4);
                    } else {
                        canvas2.drawLine(makeRect3.left, makeRect3.top + height2, makeRect3.right, makeRect3.top + height2, paint4);
                    }
                }
            }
            for (int i33 = 0; i33 < cellStyleArr2.length; i33++) {
                if (cellStyleArr2[i33].numberFormat != 1 && cellStyleArr2[i33].decimalPlaces == i2 && cellStyleArr2[i33].numberFormat == 12 && cellStyleArr2[i33].verticalAlign != 1) {
                    String str3 = "";
                    Rect makeRect4 = CellRenderer.makeRect(cellStyleArr2[i33].leftPadding, i + cellStyleArr2[i33].topPadding, cellStyleArr2[i33].bottomPadding, cellStyleArr2[i33].rightPadding);
                    CellStyle cellStyle2 = cellStyleArr2[i33];
                    int i34 = cellStyle2.verticalAlign;
                    // Total placeholders (75, 76) are filled by distributeAmounts and are never
                    // drawn as images.
                    if (i34 != 75 && i34 != 76) {
                        Bitmap bitmap = null;
                        try {
                            if (i34 == 12) {
                                bitmap = getFifthImage();
                            } else if (i34 != 42) {
                                if (i34 == 13) {
                                    bitmap = getFourthImage();
                                } else if (i34 == 14) {
                                    bitmap = getFirstImage();
                                } else if (i34 == 15) {
                                    bitmap = getSecondImage();
                                } else if (i34 == 16) {
                                    bitmap = getThirdImage();
                                } else {
                                    if (i34 == 67) {
                                        try {
                                            int width2 = makeRect4.width();
                                            int height3 = makeRect4.height();
                                            try {
                                                int i35 = this.cursor.getInt("Number");
                                                if (i35 != 0) {
                                                    str3 = Integer.toString(i35);
                                                    // The record number is left-padded to 9 digits
                                                    // before it is encoded, for example 1234 becomes
                                                    // "000001234". A number of 0 gives no barcode.
                                                    while (str3.length() < 9) {
                                                        str3 = "0".concat(str3);
                                                    }
                                                    bitmap = CellPainter.createBarcodeBitmap(width2, height3, str3);
                                                }
                                            } catch (Exception e2) {
                                                ArbGlobal.addError("DB000", e2);
                                            }
                                        } catch (Exception e3) {
                                            ArbGlobal.addError("DB464", e3);
                                        }
                                    } else if (i34 == 68) {
                                        bitmap = getTaxQrBitmap(makeRect4.width());
                                    } else if (i34 == 69) {
                                        bitmap = getCustomerInfoQrBitmap(makeRect4.width());
                                    } else if (i34 == 70) {
                                        if (!this.tagText.equals("")) {
                                            try {
                                                bitmap = ReportStorage.loadInternalImage(this.cursor.getGuid(this.tagText), true);
                                            } catch (Exception e4) {
                                                ArbGlobal.addError("DB000", e4);
                                            }
                                        }
                                    } else if (i34 == 39) {
                                        int width3 = makeRect4.width();
                                        if (!AppDatabase.settings.qrText.equals("")) {
                                            try {
                                                bitmap = CellPainter.createQrBitmap(width3, AppDatabase.settings.qrText);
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
                        // The bitmap is passed to recycleBitmap only after drawImage has used it.
                        // The cell then draws with empty content; if no image was produced,
                        // lookupString supplies text instead.
                        Bitmap bitmap2 = bitmap;
                        if (bitmap2 != null) {
                            renderer.drawImage(bitmap2, makeRect4);
                            AppDatabase.recycleBitmap(bitmap2);
                            CellStyle cellStyle3 = cellStyleArr2[i33];
                            cellStyle3.content = "";
                            cellStyle3.showTopBorder = true;
                        } else {
                            CellStyle cellStyle4 = cellStyleArr2[i33];
                            cellStyle4.content = lookupString(cellStyle4.verticalAlign, cellStyle4.content);
                        }
                        drawCell(renderer, makeRect4, cellStyleArr2[i33]);
                    }
                }
            }
            for (int i36 = 0; i36 < cellStyleArr2.length; i36++) {
                if (cellStyleArr2[i36].numberFormat != 1 && cellStyleArr2[i36].decimalPlaces == i2) {
                    if (cellStyleArr2[i36].numberFormat == 9) {
                        Rect makeRect5 = CellRenderer.makeRect(cellStyleArr2[i36].leftPadding, i + cellStyleArr2[i36].topPadding, cellStyleArr2[i36].bottomPadding, cellStyleArr2[i36].rightPadding);
                        if (!cellStyleArr2[i36].prefixText.equals("")) {
                            cellStyleArr2[i36].content = expandTemplate(cellStyleArr2[i36].prefixText, cellStyleArr2[i36].headerText, cellStyleArr2[i36].showBottomBorder);
                        }
                        // When both are set, the calculated noteText result replaces the content
                        // taken from prefixText.
                        if (!cellStyleArr2[i36].noteText.equals("")) {
                            try {
                                String expandTemplate = expandTemplate(cellStyleArr2[i36].noteText, cellStyleArr2[i36].headerText, cellStyleArr2[i36].showBottomBorder);
                                // The calculator is created on first use and reused for later
                                // cells and bands.
                                if (this.calculator == null) {
                                    this.calculator = new ArbCalculator(AppDatabase.appContext);
                                }
                                // A failed or invalid expression gives an empty cell.
                                // rightBorderStyle 6 selects price decimals, and any other style
                                // selects the amount format.
                                str = this.calculator.getOperation(expandTemplate) ? cellStyleArr2[i36].rightBorderStyle == 6 ? BillingUtils.formatPriceDecimals(ArbConvert.StrToDouble(this.calculator.ReturnOperation), cellStyleArr2[i36].showBottomBorder) : BillingUtils.formatAmount(ArbConvert.StrToDouble(this.calculator.ReturnOperation), cellStyleArr2[i36].showBottomBorder) : "";
                            } catch (Exception e6) {
                                ArbGlobal.addError("DB471", e6);
                                str = "";
                            }
                            cellStyleArr2[i36].content = str;
                        }
                        drawCell(renderer, makeRect5, cellStyleArr2[i36]);
                    }
                    if (cellStyleArr2[i36].numberFormat == 13) {
                        Rect makeRect6 = CellRenderer.makeRect(cellStyleArr2[i36].leftPadding, i + cellStyleArr2[i36].topPadding, cellStyleArr2[i36].bottomPadding, cellStyleArr2[i36].rightPadding);
                        try {
                            String str4;
                            // A field missing from the cursor is logged and drawn as an empty
                            // string. Image fields are drawn as a bitmap and skip text formatting.
                            if (this.cursor.isFieldFound(cellStyleArr2[i36].headerText)) {
                                if (this.cursor.getFieldType(cellStyleArr2[i36].headerText) == ArbSQLClass.TypeField.Image) {
                                    Bitmap fieldBitmap;
                                    if (this.cursor.isFieldFound(cellStyleArr2[i36].headerText)) {
                                        fieldBitmap = this.cursor.getBitmap(cellStyleArr2[i36].headerText);
                                    } else {
                                        ArbGlobal.addMes("Not Found Report = " + cellStyleArr2[i36].headerText);
                                        fieldBitmap = null;
                                    }
                                    renderer.drawImage(fieldBitmap, makeRect6);
                                    continue;
                                }
                                str4 = formatFieldValue(cellStyleArr2[i36].headerText, cellStyleArr2[i36].showBottomBorder, cellStyleArr2[i36].rightBorderStyle);
                                // For grid exports, text grids (kinds 3 and 6) store the formatted
                                // value and kind 4 stores the layout, both indexed by the cell's
                                // left and then its top.
                                int i37 = this.gridKind;
                                if (i37 != 3 && i37 != 6) {
                                    if (i37 == 4) {
                                        cellGrid[makeRect6.left][makeRect6.top] = new CellLayout(cellStyleArr2[i36], makeRect6);
                                    }
                                } else {
                                    this.stringGrid[makeRect6.left][makeRect6.top] = str4;
                                }
                            } else {
                                ArbGlobal.addMes("Not Found Report = " + cellStyleArr2[i36].headerText);
                                str4 = "";
                            }
                            // Styles 17 and 18, and the FormBarcode field, fall through to plain
                            // text when no barcode or QR image can be made. Style 19 treats the
                            // value as an image guid and never draws text.
                            int i38 = cellStyleArr2[i36].rightBorderStyle;
                            if (i38 == 17) {
                                if (CellPainter.drawBarcode(renderer, makeRect6, str4)) {
                                    continue;
                                }
                            } else if (i38 == 18) {
                                Bitmap createQrBitmap = CellPainter.createQrBitmap(makeRect6.width(), str4);
                                boolean z4 = createQrBitmap != null;
                                if (z4) {
                                    renderer.drawImage(createQrBitmap, makeRect6);
                                    AppDatabase.recycleBitmap(createQrBitmap);
                                }
                                if (z4) {
                                    continue;
                                }
                            } else if (i38 == 19) {
                                CellPainter.drawImageByGuid(renderer, makeRect6, str4);
                                continue;
                            } else if (cellStyleArr2[i36].headerText.equals("FormBarcode") && CellPainter.drawBarcode(renderer, makeRect6, str4)) {
                                continue;
                            }
                            renderer.drawCell(makeRect6, str4, cellStyleArr2[i36].borderColor, cellStyleArr2[i36].fillColor, cellStyleArr2[i36].textColor, cellStyleArr2[i36].topBorderStyle, cellStyleArr2[i36].horizontalAlign, cellStyleArr2[i36].bottomBorderStyle, cellStyleArr2[i36].leftBorderStyle, cellStyleArr2[i36].fontSize, cellStyleArr2[i36].bold, cellStyleArr2[i36].italic, cellStyleArr2[i36].underline, cellStyleArr2[i36].strikeThrough, cellStyleArr2[i36].showTopBorder, cellStyleArr2[i36].borderWidth);
                        } catch (Exception e7) {
                            ArbGlobal.addError("DB475", e7);
                        }
                    }
                }
            }
        }
        // The band height may have shrunk by the height of a collapsed field.
        return i + i4;
    }

    /**
     * Uses the cells with numberFormat 12 and verticalAlign 71 (captions) and 72 (values); if
     * either is missing, nothing happens. When there are several, the last of each is used.
     */
    public final void computeTotals() throws Exception {
        int i = 0;
        int i2 = -1;
        int i3 = -1;
        int i4 = -1;
        while (true) {
            CellStyle[] cellStyleArr = this.items;
            if (i >= cellStyleArr.length) {
                break;
            }
            if (cellStyleArr[i].numberFormat == 12) {
                if (cellStyleArr[i].verticalAlign == 71) {
                    i2 = i;
                }
                if (cellStyleArr[i].verticalAlign == 72) {
                    i3 = i;
                }
            }
            i++;
        }
        if (i2 == -1 || i3 == -1) {
            return;
        }
        // The value cell's footerText is used as the field list, and the caption cell's is used
        // only when the value cell's is empty.
        String str = this.items[i3].footerText;
        if (str.equals("")) {
            str = this.items[i2].footerText;
        }
        // Entries of the form "[field;caption;weight]"
        FormatStyle[] formatStyleArr = new FormatStyle[100];
        while (true) {
            if (str.indexOf("[") < 0 || str.indexOf("]") <= 0) {
                break;
            }
            String substring = str.substring(str.indexOf("[") + 1, str.length());
            String substring2 = substring.substring(0, substring.indexOf("]"));
            str = substring.substring(substring.indexOf("]") + 1, substring.length());
            // An entry with no ";" is skipped. An entry with only one ";" throws, and the caller
            // logs it. More than 100 entries overflow the array.
            if (substring2.indexOf(";") > 0) {
                String substring3 = substring2.substring(0, substring2.indexOf(";"));
                String substring4 = substring2.substring(substring2.indexOf(";") + 1, substring2.length());
                String substring5 = substring4.substring(0, substring4.indexOf(";"));
                double StrToDouble = ArbConvert.StrToDouble(substring4.substring(substring4.indexOf(";") + 1, substring4.length()));
                i4++;
                FormatStyle formatStyle = new FormatStyle();
                formatStyleArr[i4] = formatStyle;
                formatStyle.label = substring3;
                formatStyle.unit = substring5;
                formatStyle.scale = StrToDouble;
            }
        }
        FormatSettings[] formatSettingsArr = new FormatSettings[100];
        int i5 = -1;
        for (int i6 = 0; i6 < 100; i6++) {
            if (formatStyleArr[i6] != null) {
                i5++;
                formatSettingsArr[i5] = new FormatSettings();
                formatSettingsArr[i5].prefix = formatStyleArr[i6].label;
                formatSettingsArr[i5].suffix = formatStyleArr[i6].unit;
                formatSettingsArr[i5].ratio = formatStyleArr[i6].scale;
                formatSettingsArr[i5].enabled = false;
                // Fields not present in the cursor are treated as strings (fieldType 2). Double
                // fields whose name contains "Qty" get 10 so they can be told apart from other
                // doubles (9).
                ArbSQLClass.TypeField typeField = ArbSQLClass.TypeField.String;
                if (this.cursor.isFieldFound(formatStyleArr[i6].label)) {
                    typeField = this.cursor.getFieldType(formatStyleArr[i6].label);
                }
                if (typeField == ArbSQLClass.TypeField.Integer) {
                    formatSettingsArr[i5].decimals = 1;
                } else if (typeField == ArbSQLClass.TypeField.DateTime) {
                    formatSettingsArr[i5].decimals = 4;
                } else if (typeField == ArbSQLClass.TypeField.Double) {
                    if (formatStyleArr[i6].label.contains("Qty")) {
                        formatSettingsArr[i5].decimals = 10;
                    } else {
                        formatSettingsArr[i5].decimals = 9;
                    }
                } else {
                    formatSettingsArr[i5].decimals = 2;
                }
            }
        }
        // A field has a value if any record holds a non-zero number or non-empty text. Fields
        // whose value is empty in every record get no column.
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
        // The cursor is left on the first record so drawing after this starts from the top.
        this.cursor.moveToFirst();
        CellStyle[] cellStyleArr2 = this.items;
        // Clearing the field lists means a later call parses nothing and adds no more cells.
        cellStyleArr2[i2].footerText = "";
        cellStyleArr2[i3].footerText = "";
        distributeAmounts(cellStyleArr2[i2], formatSettingsArr);
        distributeAmounts(this.items[i3], formatSettingsArr);
        this.items[i2].reset();
        this.items[i3].reset();
    }

    // Splits the cell's width among the fields that have values, filling free item slots (numberFormat == 1)
    public final void distributeAmounts(CellStyle cellStyle, FormatSettings[] formatSettingsArr) {
        int i;
        int i2 = 0;
        double d = 0.0d;
        for (int i3 = 0; i3 < formatSettingsArr.length; i3++) {
            if (formatSettingsArr[i3] != null && formatSettingsArr[i3].enabled) {
                i2++;
                d += formatSettingsArr[i3].ratio;
            }
        }
        if (i2 == 0) {
            return;
        }
        // The width is shared out by weight. For example, width 300 with weights 1 and 2 gives a
        // unit of 100 and widths of 100 and 200.
        int i4 = (int) (cellStyle.bottomPadding / d);
        for (int i5 = 0; i5 < 100; i5++) {
            for (int i6 = 0; i6 < formatSettingsArr.length; i6++) {
                // Any order outside 0..100 becomes 100, so those fields are placed last.
                if (formatSettingsArr[i6] != null && formatSettingsArr[i6].enabled && (formatSettingsArr[i6].limit > 100 || formatSettingsArr[i6].limit < 0)) {
                    formatSettingsArr[i6].limit = 100;
                }
            }
        }
        // With showRightBorder set, placement starts at the right edge and moves left; otherwise
        // it starts at the left edge and moves right.
        int i7 = cellStyle.showRightBorder ? cellStyle.leftPadding + cellStyle.bottomPadding : cellStyle.leftPadding;
        int i8 = 1;
        int i9 = -1;
        for (int i10 = 0; i10 <= 100; i10++) {
            for (int i12 = 0; i12 < formatSettingsArr.length; i12++) {
                // Fields are placed in ascending order, and fields with the same order keep their
                // array order.
                if (formatSettingsArr[i12] != null && formatSettingsArr[i12].enabled && formatSettingsArr[i12].limit == i10) {
                    int i13 = (int) (i4 * formatSettingsArr[i12].ratio);
                    int i14 = 0;
                    // Each placed field takes the first free item (numberFormat 1). items must
                    // hold enough free slots, otherwise the index here is -1 and the next line
                    // throws.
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
                    int i15 = i14;
                    CellStyle[] cellStyleArr2 = this.items;
                    cellStyleArr2[i15].numberFormat = 9;
                    if (cellStyle.showRightBorder) {
                        cellStyleArr2[i15].leftPadding = i7 - i13;
                    } else {
                        cellStyleArr2[i15].leftPadding = i7;
                    }
                    cellStyleArr2[i15].topPadding = cellStyle.topPadding;
                    cellStyleArr2[i15].bottomPadding = i13;
                    cellStyleArr2[i15].rightPadding = cellStyle.rightPadding;
                    cellStyleArr2[i15].decimalPlaces = cellStyle.decimalPlaces;
                    cellStyleArr2[i15].showTopBorder = cellStyle.showTopBorder;
                    cellStyleArr2[i15].fillColor = cellStyle.fillColor;
                    cellStyleArr2[i15].textColor = cellStyle.textColor;
                    cellStyleArr2[i15].borderColor = cellStyle.borderColor;
                    cellStyleArr2[i15].fontSize = cellStyle.fontSize;
                    cellStyleArr2[i15].topBorderStyle = cellStyle.topBorderStyle;
                    cellStyleArr2[i15].horizontalAlign = cellStyle.horizontalAlign;
                    cellStyleArr2[i15].showBottomBorder = cellStyle.showBottomBorder;
                    cellStyleArr2[i15].bold = cellStyle.bold;
                    cellStyleArr2[i15].italic = cellStyle.italic;
                    cellStyleArr2[i15].shadow = cellStyle.shadow;
                    cellStyleArr2[i15].strikeThrough = cellStyle.strikeThrough;
                    cellStyleArr2[i15].underline = cellStyle.underline;
                    cellStyleArr2[i15].prefixText = cellStyle.prefixText;
                    cellStyleArr2[i15].suffixText = cellStyle.suffixText;
                    cellStyleArr2[i15].noteText = cellStyle.noteText;
                    cellStyleArr2[i15].bottomBorderStyle = cellStyle.bottomBorderStyle;
                    cellStyleArr2[i15].showRightBorder = cellStyle.showRightBorder;
                    cellStyleArr2[i15].borderWidth = cellStyle.borderWidth;
                    CellStyle cellStyle2 = cellStyleArr2[i15];
                    // Only the first placed field keeps alignment 1 or 13. Later fields get 14 or
                    // 15, or 9 or 10, depending on direction, and only when topBorderStyle is not
                    // 1.
                    if (cellStyle2.topBorderStyle != 1 && cellStyle.horizontalAlign == 1) {
                        if (i8 != 0) {
                            cellStyle2.horizontalAlign = 1;
                        } else {
                            cellStyle2.horizontalAlign = cellStyle.showRightBorder ? 14 : 15;
                        }
                    }
                    CellStyle cellStyle3 = cellStyleArr2[i15];
                    if (cellStyle3.topBorderStyle != 1 && cellStyle.horizontalAlign == 13) {
                        if (i8 != 0) {
                            cellStyle3.horizontalAlign = 13;
                        } else {
                            cellStyle3.horizontalAlign = cellStyle.showRightBorder ? 9 : 10;
                        }
                    }
                    int i16 = cellStyle.verticalAlign;
                    // Caption rows (71, 73, 75) get the caption as fixed text. The other rows
                    // become field cells that read the named cursor field.
                    if (i16 == 73 || i16 == 75 || i16 == 71) {
                        cellStyleArr2[i15].numberFormat = 9;
                        cellStyleArr2[i15].content = formatSettingsArr[i12].suffix;
                    } else {
                        // This maps fieldType to the rightBorderStyle that formatFieldValue uses.
                        // computeTotals never produces types 5 and 6.
                        int i17 = formatSettingsArr[i12].decimals;
                        if (i17 == 9) {
                            i = 5;
                        } else if (i17 == 10) {
                            i = 6;
                        } else if (i17 == 5) {
                            i = 10;
                        } else if (i17 == 6) {
                            i = 11;
                        } else if (i17 == 4) {
                            i = 12;
                        } else {
                            i = 1;
                        }
                        cellStyleArr2[i15].numberFormat = 13;
                        cellStyleArr2[i15].rightBorderStyle = i;
                        cellStyleArr2[i15].headerText = formatSettingsArr[i12].prefix;
                    }
                    if (cellStyle.showRightBorder) {
                        i7 -= i13;
                    } else {
                        i7 += i13;
                    }
                    i8 = 0;
                    i9 = i15;
                }
            }
        }
        // Width lost to integer rounding is added to the last placed cell. For example, width 301
        // with weights 1 and 2 leaves 1 extra pixel. When placing right to left, that cell also
        // moves to the left edge.
        if (cellStyle.showRightBorder) {
            if (i9 != -1 && i7 > cellStyle.leftPadding) {
                CellStyle[] cellStyleArr3 = this.items;
                cellStyleArr3[i9].bottomPadding += i7 - cellStyle.leftPadding;
                cellStyleArr3[i9].leftPadding = cellStyle.leftPadding;
                return;
            }
            return;
        }
        if (i9 != -1 && i7 - cellStyle.leftPadding < cellStyle.bottomPadding) {
            CellStyle[] cellStyleArr4 = this.items;
            cellStyleArr4[i9].bottomPadding += cellStyle.bottomPadding - (i7 - cellStyle.leftPadding);
        }
    }

    /**
     * Each grid is allocated once, sized pageWidth by pageHeight. Later calls only null out the
     * cells, so both sizes must be set before the first call.
     */
    public final void resetGrids() {
        if (this.gridKind == 3 || this.gridKind == 6) {
            if (this.stringGrid == null) {
                this.stringGrid = (String[][]) Array.newInstance((Class<?>) String.class, this.pageWidth, this.pageHeight);
            }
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
     * Subtotals, totals and the 71/72 cells are expanded in that order. Any exception is logged
     * and stops the remaining steps.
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
