/*
 * Draws report cells onto an Android Canvas, built either over a bitmap or around an existing
 * canvas. drawCell fills the background, strokes the chosen border sides, builds a typeface and
 * splits text at newlines into bands. drawWrapped breaks each too-wide band at spaces, and
 * drawTextLine fits, places and draws each line with optional underline and strike-through. One
 * Paint travels down this chain, and drawTextLine may change its size and stroke, so those changes
 * carry over to later lines. makeRect and drawImage are separate helpers.
 */
package report;

import app.main.BillingUtils;
import app.main.QueryHelper;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;

import androidx.core.content.res.ResourcesCompat;

import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbText;

import com.taldavik.delivery.R;

public final class CellRenderer {
    /**
     * Target of every draw call. Canvas(Bitmap) throws if the bitmap is immutable, so a bitmap
     * given to the first constructor must be mutable.
     */
    public final Canvas canvas;

    public CellRenderer(Bitmap image) {
        canvas = new Canvas(image);
    }

    public CellRenderer(Canvas value) {
        canvas = value;
    }

    /**
     * Paints fill, then borders, then text, so each layer covers the one before it. Code values:
     * borderStyle 1 means no border, 3 to 5 are dashed and others are solid; horizontalAlign 1 is
     * left, 3 is right and others are centred. text must not be null, because its equals test runs
     * outside the try.
     */
    public final void drawCell(Rect rect, String text,
                               int textColor, int fillColor, int borderColor,
                               int borderStyle, int border, int horizontalAlign,
                               int verticalAlign, int textSize,
                               boolean bold, boolean italic, boolean underline,
                               boolean strikeThrough, boolean noFill, int surroundingBorderWidth) {
        if (!noFill) {
            Paint paintBack = new Paint();
            paintBack.setColor(fillColor);
            canvas.drawRect(rect, paintBack);
        }

        if (borderStyle != 1) {// none
            Paint paintBorder = new Paint();
            paintBorder.setColor(borderColor);
            paintBorder.setStrokeWidth(surroundingBorderWidth);
            DashPathEffect dashPathEffect;
            if (borderStyle == 3) {
                paintBorder.setStyle(Paint.Style.STROKE);
                dashPathEffect = new DashPathEffect(dashDotPattern, 0);
                paintBorder.setPathEffect(dashPathEffect);
            } else if (borderStyle == 4) {
                paintBorder.setStyle(Paint.Style.STROKE);
                dashPathEffect = new DashPathEffect(dashPattern, 0);
                paintBorder.setPathEffect(dashPathEffect);
            } else if (borderStyle == 5) {
                paintBorder.setStyle(Paint.Style.STROKE);
                dashPathEffect = new DashPathEffect(longDashPattern, 0);
                paintBorder.setPathEffect(dashPathEffect);
            } else {
                // Any other style draws solid lines: drawLine ignores the paint style, so only the
                // missing path effect matters.
                paintBorder.setStyle(Paint.Style.FILL);
            }
            // Each side is settled by its own BillingUtils test on border, so anything from no
            // sides to all four can be drawn.
            boolean top = BillingUtils.isCurrencyGroupFour(border);
            boolean bottom = BillingUtils.isCurrencyGroupOne(border);
            boolean left = BillingUtils.isCurrencyGroupTwo(border);
            boolean right = BillingUtils.isCurrencyGroupThree(border);
            if (top) {
                canvas.drawLine(rect.left, rect.top, rect.right, rect.top, paintBorder);
            }

            if (bottom) {
                canvas.drawLine(rect.left, rect.bottom, rect.right, rect.bottom, paintBorder);
            }

            if (left) {
                canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paintBorder);
            }

            if (right) {
                canvas.drawLine(rect.right, rect.top, rect.right, rect.bottom, paintBorder);
            }
        }

        // Empty text ends the call here, after fill and borders.
        if (text.equals("")) {
            return;
        }

        Paint paint = new Paint();
        Typeface typeface;

        // Print fonts 1 to 4 are app font resources; any other index falls back to the default
        // typeface.
        if (AppSettings.indexPrintFont == 1) {
            typeface = ResourcesCompat.getFont(AppDatabase.context, R.font.print_ar1);
        } else if (AppSettings.indexPrintFont == 2) {
            typeface = ResourcesCompat.getFont(AppDatabase.context, R.font.print_ar2);
        } else if (AppSettings.indexPrintFont == 3) {
            typeface = ResourcesCompat.getFont(AppDatabase.context, R.font.print_ar3);

        } else if (AppSettings.indexPrintFont == 4) {
            typeface = ResourcesCompat.getFont(AppDatabase.context, R.font.print_ar4);
        } else {
            typeface = Typeface.DEFAULT;
        }

        if (bold && italic) {
            // 3 is the value of Typeface.BOLD_ITALIC. Underline and strike-through are not
            // typeface styles; drawTextLine draws them as lines.
            int BOLD_ITALIC = 3;
            typeface = Typeface.create(typeface, BOLD_ITALIC);
        } else if (bold) {
            typeface = Typeface.create(typeface, Typeface.BOLD);
        } else if (italic) {
            typeface = Typeface.create(typeface, Typeface.ITALIC);
        }

        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setColor(textColor);

        Paint.Align textAlignment;
        if (horizontalAlign == 1) {
            textAlignment = Paint.Align.LEFT;
        } else if (horizontalAlign == 3) {
            textAlignment = Paint.Align.RIGHT;
        } else {
            textAlignment = Paint.Align.CENTER;
        }

        // The alignment changes what drawText's x means, so drawTextLine picks an inset or the
        // centre from the same codes.
        paint.setTextAlign(textAlignment);

        try {
            Rect rectBounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), rectBounds);

            if (text.contains("\n")) {
                String[] textArr = ArbText.getArray(text, "\n");
                // The text height is a floor for the band height: a rect of height 90 with three
                // lines gives 30, raised to 40 for text 40 pixels tall.
                int secHeight = rect.height() / textArr.length;
                if (secHeight < rectBounds.height()) {
                    secHeight = rectBounds.height();
                }

                int top = rect.top;
                for (int ii = 0; ii < textArr.length; ii++) {
                    Rect rectLine = new Rect();
                    rectLine.left = rect.left;
                    rectLine.right = rect.right;
                    rectLine.top = top;
                    top += secHeight;
                    rectLine.bottom = top;
                    drawWrapped(rectLine, paint, horizontalAlign, verticalAlign, textArr[ii], underline, strikeThrough);
                    if (top + secHeight > rect.bottom) {
                        return;
                    }
                }
            } else {
                drawWrapped(rect, paint, horizontalAlign, verticalAlign, text, underline, strikeThrough);
            }

        } catch (Exception ex) {
            // A failure while measuring or drawing text is logged under DB000 and the rest of the
            // text is skipped; fill and borders stay drawn.
            ArbGlobal.addError("DB000", ex);
        }
    }

    /**
     * Wraps only when the text is wider than rect, rect holds at least two text heights and the
     * text contains a space; otherwise the text is one line. Each line starts at a word and
     * greedily adds the following words while the width stays strictly under rect's.
     */
    public final void drawWrapped(Rect rect, Paint paint, int horizontalAlign, int verticalAlign, String text, boolean underline, boolean strikeThrough) {
        Rect rectBounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), rectBounds);

        if (rectBounds.width() > rect.width() && rectBounds.height() * 2 <= rect.height() && text.contains(" ")) {
            String[] textArr = ArbText.getArray(text, " ");
            // Bands are sized by word count, not by the final line count. For example, height 60
            // with 6 words gives 10, raised to 14 for text 14 pixels tall, even if the words end
            // up on two lines.
            int secHeight = rect.height() / textArr.length;
            if (secHeight < rectBounds.height()) {
                secHeight = rectBounds.height();
            }

            int top = rect.top;
            for (int ii = 0; ii < textArr.length; ii++) {
                String shortText = textArr[ii];
                // join the following words as long as the line still fits
                for (int jj = ii; jj < textArr.length - 1; jj++) {
                    String shortText2 = QueryHelper.newBuilderPair(shortText, " ").append(textArr[jj + 1]).toString();
                    Rect rectBounds2 = new Rect();
                    paint.getTextBounds(shortText2, 0, shortText2.length(), rectBounds2);
                    if (rectBounds2.width() < rect.width()) {
                        shortText = shortText2;
                        // Moving ii to the last joined word lets the outer ii++ start the next
                        // line at the first unused word.
                        ii = jj + 1;
                    } else {
                        break;
                    }
                }

                Rect rectLine = new Rect();
                rectLine.left = rect.left;
                rectLine.right = rect.right;
                rectLine.top = top;
                top += secHeight;
                rectLine.bottom = top;
                drawTextLine(rectLine, paint, horizontalAlign, verticalAlign, shortText, underline, strikeThrough);
                if (top + secHeight > rect.bottom) {
                    return;
                }
            }
        } else {
            drawTextLine(rect, paint, horizontalAlign, verticalAlign, text, underline, strikeThrough);
        }
    }

    /**
     * Converts position and size to edges: makeRect(10, 20, 100, 30) gives left 10, top 20, right
     * 110, bottom 50.
     */
    public static Rect makeRect(int x, int y, int width, int height) {
        return new Rect(x, y, x + width, y + height);
    }

    public final void drawImage(Bitmap barcodeImage, Rect rectImage) {
        // Null and recycled bitmaps are skipped, because drawing a recycled bitmap throws.
        // Otherwise the whole bitmap is scaled to fill rectImage.
        if (barcodeImage == null) {
            return;
        }

        if (barcodeImage.isRecycled()) {
            return;
        }

        canvas.drawBitmap(barcodeImage, null, rectImage, null);
    }

    /**
     * Draws a single line fitted to rect's width. Empty text draws nothing, not even decoration
     * lines.
     */
    public final void drawTextLine(Rect rect, Paint paint, int horizontalAlign, int verticalAlign, String text, boolean underline, boolean strikeThrough) {

        if (text.length() == 0) {
            return;
        }
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);

        String shortText = text;

        // shrink the font or cut the text until it fits the width
        while (bounds.width() > rect.width() && shortText.length() > 0) {
            // While an import runs, the font shrinks by 0.1 on each pass (each size is logged),
            // and the Paint keeps the smaller size for later lines. Otherwise the last character
            // is dropped on each pass, possibly down to empty text.
            if (AppSettings.isImportRunning) {
                float size = (float) (paint.getTextSize() - 0.1);
                paint.setTextSize(size);
                ArbGlobal.addMes("size: " + size);
                bounds = new Rect();

            } else {
                shortText = shortText.substring(0, shortText.length() - 1);
                bounds = new Rect();
            }

            paint.getTextBounds(shortText, 0, shortText.length(), bounds);
        }

        int y;
        // Baseline for vertical codes 1 top, 3 bottom, others centred. With top 0, height 40 and
        // text 10 tall, these give 10, 35 and 25.
        if (verticalAlign == 1) {
            y = rect.top + bounds.height();
        } else if (verticalAlign == 3) {
            y = rect.top + rect.height() - bounds.height() / 2;
        } else {
            y = rect.top + rect.height() / 2 + bounds.height() / 2;
        }

        float x;
        if (horizontalAlign == 1) {
            x = rect.left + 5;
        } else if (horizontalAlign == 3) {
            x = rect.right - 5;
        } else {
            x = rect.left + rect.width() / 2;
        }

        canvas.drawText(shortText, x, y, paint);

        if (strikeThrough || underline) {
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.FILL);

            int left = rect.left;
            int right = rect.right;
            // Strike-through sits at the rect's vertical middle, not the text's, and the underline
            // is placed relative to it.
            int top = rect.top + rect.height() / 2;

            if (bounds.width() < rect.width()) {
                int diff = (rect.width() - bounds.width()) / 2;

                if (horizontalAlign == 1) {
                    right = right - diff * 2;
                } else if (horizontalAlign == 3) {
                    left = left + diff * 2;
                } else {
                    left = left + diff;
                    right = right - diff;
                }
            }

            if (strikeThrough) {
                canvas.drawLine(left, top, right, top, paint);
            }

            if (underline) {
                int bottom = top + bounds.height() / 2 + 1;
                canvas.drawLine(left, bottom, right, bottom, paint);
            }
        }
    }

    /**
     * Dash intervals in pixels for border styles 3, 4 and 5.
     */
    public final float[] dashDotPattern = {4, 2, 1};
    public final float[] dashPattern = {1, 2};
    public final float[] longDashPattern = {10, 2, 2, 2};
}
