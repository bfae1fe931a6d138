// Stand-in for the JavaPOS receipt printer (jpos.POSPrinter), as the Bixolon JavaPOS SDK for
// Android serves it, which no registry serves. Nothing is printed: what an enabled printer is sent
// goes into the static journal, where a test or a run reads it (a copy of each bitmap, and
// "cutPaper <percentage>").
package jpos;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class POSPrinter extends BaseJposControl {
    public static final List<Object> journal = Collections.synchronizedList(new ArrayList<Object>());

    public POSPrinter(Context context) {
    }

    /**
     * Station, width and alignment are not used; only a copy of the bitmap is kept.
     */
    public void printBitmap(int station, Bitmap bitmap, int width, int alignment) throws JposException {
        checkEnabled();
        if (bitmap == null || bitmap.isRecycled())
            throw new JposException(JposException.JPOS_E_ILLEGAL, "no bitmap");
        journal.add(bitmap.copy(Bitmap.Config.ARGB_8888, false));
    }

    public void cutPaper(int percentage) throws JposException {
        checkEnabled();
        journal.add("cutPaper " + percentage);
    }
}
