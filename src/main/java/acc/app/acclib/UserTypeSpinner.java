/*
 * A DatabaseSpinner subclass that adds only the layout-inflation constructor.
 */
package acc.app.acclib;

import acc.db.arbdatabase.DatabaseSpinner;

import android.content.Context;
import android.util.AttributeSet;

public class UserTypeSpinner extends DatabaseSpinner {

    public UserTypeSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
