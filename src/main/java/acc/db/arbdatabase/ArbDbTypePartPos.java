/*
 * A DatabaseSpinner subclass with no behavior of its own, usable from layout XML.
 */
package acc.db.arbdatabase;

import android.content.Context;
import android.util.AttributeSet;

public class ArbDbTypePartPos extends DatabaseSpinner {
    public ArbDbTypePartPos(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
