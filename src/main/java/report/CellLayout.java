/*
 * Reads a cell rectangle's width and height and a style's text colour when constructed.
 */
package report;

import android.graphics.Rect;

public final class CellLayout {
    public CellLayout(CellStyle style, Rect rect) {
        int textWidth = rect.width();
        int textHeight = rect.height();

        int textColor = style.textColor;
    }
}
