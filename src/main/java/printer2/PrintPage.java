/*
 * Holds one page bitmap, whether it still awaits printing, and whether it prints full width.
 */
package printer2;

import android.graphics.Bitmap;

public final class PrintPage {
    public Bitmap bitmap;
    public boolean selected;
    public final boolean fullWidth;

    public PrintPage(Bitmap bmp, boolean full) {
        bitmap = bmp;
        selected = true;
        fullWidth = full;
    }
}
