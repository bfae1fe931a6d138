/*
 * Holds one cell's formatting as public mutable fields: padding, text parts, number format,
 * colours, per-side border styles and visibility, font and text effects. It can be built with
 * defaults, copied from another style, or returned to defaults with reset. The copy constructor
 * and reset set almost the same fields as the initializers, but shrinkMode differs between them.
 */
package report;

import android.graphics.Color;

public final class CellStyle {
    public int leftPadding = 0;
    public int topPadding = 0;
    public int rightPadding = 0;
    public int bottomPadding = 0;
    public int alignment = 0;
    public int borderWidth = 1;
    /** The report file's ImageBox (icon drawn, 1 none). */
    public int iconType = 1;

    public CellStyle() {
    }

    /**
     * Java runs all field initializers, including those declared below, before this body, so every
     * field gets its default first and is then overwritten. shrinkMode is not copied and stays at
     * its initial 1. String fields are shared with the source style.
     */
    public CellStyle(CellStyle other) {
        leftPadding = other.leftPadding;
        topPadding = other.topPadding;
        rightPadding = other.rightPadding;
        bottomPadding = other.bottomPadding;
        alignment = other.alignment;
        iconType = other.iconType;

        content = other.content;
        headerText = other.headerText;
        footerText = other.footerText;
        prefixText = other.prefixText;
        suffixText = other.suffixText;
        noteText = other.noteText;
        numberFormat = other.numberFormat;
        decimalPlaces = other.decimalPlaces;
        textColor = other.textColor;
        fillColor = other.fillColor;
        borderColor = other.borderColor;
        topBorderStyle = other.topBorderStyle;
        bottomBorderStyle = other.bottomBorderStyle;
        leftBorderStyle = other.leftBorderStyle;
        rightBorderStyle = other.rightBorderStyle;
        horizontalAlign = other.horizontalAlign;
        verticalAlign = other.verticalAlign;
        wrapMode = other.wrapMode;

        borderWidth = other.borderWidth;
        fontName = other.fontName;
        fontSize = other.fontSize;
        bold = other.bold;
        italic = other.italic;
        underline = other.underline;
        strikeThrough = other.strikeThrough;
        shadow = other.shadow;
        showTopBorder = other.showTopBorder;
        showBottomBorder = other.showBottomBorder;
        showLeftBorder = other.showLeftBorder;
        showRightBorder = other.showRightBorder;

    }

    public String content = "";
    public String headerText = "";
    public String footerText = "";
    public String prefixText = "";
    public String suffixText = "";
    public String noteText = "";
    public int numberFormat = 1;
    public int decimalPlaces = 2;
    public int textColor = Color.BLACK;
    public int fillColor = Color.WHITE;
    public int borderColor = Color.BLACK;
    public int topBorderStyle = 1;
    public int bottomBorderStyle = 2;
    public int leftBorderStyle = 2;
    public int rightBorderStyle = 1;
    public int horizontalAlign = 1;
    public int verticalAlign = 1;
    public int wrapMode = 1;
    /**
     * Starts at 1 here and in copies, while reset sets it to 2.
     */
    public int shrinkMode = 1;
    public String fontName = "Arial";
    public int fontSize = 10;
    public boolean bold = false;
    public boolean italic = false;
    public boolean underline = false;
    public boolean strikeThrough = false;
    public boolean shadow = false;
    /**
     * The per-side visibility flags are separate from the per-side border style codes above. By
     * default top, bottom and right are shown and left is hidden.
     */
    public boolean showTopBorder = true;
    public boolean showBottomBorder = true;
    public boolean showLeftBorder = false;
    public boolean showRightBorder = true;

    /**
     * Puts every field back to its initial value except shrinkMode, which becomes 2 instead of 1.
     * It lets one instance be reused across cells without carrying old text, colours or flags into
     * the next cell.
     */
    public final void reset() {
        iconType = 1;
        leftPadding = 0;
        topPadding = 0;
        rightPadding = 0;
        bottomPadding = 0;
        alignment = 0;

        content = "";
        headerText = "";
        footerText = "";
        prefixText = "";
        suffixText = "";
        noteText = "";
        numberFormat = 1;
        decimalPlaces = 2;
        borderWidth = 1;

        this.textColor = Color.BLACK;
        this.fillColor = Color.WHITE;
        this.borderColor = Color.BLACK;
        this.topBorderStyle = 1;
        this.bottomBorderStyle = 2;
        this.leftBorderStyle = 2;
        this.rightBorderStyle = 1;
        this.horizontalAlign = 1;
        this.verticalAlign = 1;
        this.wrapMode = 1;
        this.shrinkMode = 2;
        this.fontName = "Arial";
        this.fontSize = 10;
        this.bold = false;
        this.italic = false;
        this.underline = false;
        this.strikeThrough = false;
        this.shadow = false;
        this.showTopBorder = true;
        this.showBottomBorder = true;
        this.showLeftBorder = false;
        this.showRightBorder = true;
    }
}
