// Stand-in for the JavaPOS cash drawer (jpos.CashDrawer), as the Bixolon JavaPOS SDK for Android
// serves it, which no registry serves. An enabled drawer notes each opening in the static journal.
package jpos;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CashDrawer extends BaseJposControl {
    public static final List<String> journal = Collections.synchronizedList(new ArrayList<String>());

    public CashDrawer(Context context) {
    }

    public void openDrawer() throws JposException {
        checkEnabled();
        journal.add("openDrawer " + logicalName);
    }
}
