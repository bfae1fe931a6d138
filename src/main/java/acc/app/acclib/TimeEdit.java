/*
 * A time field whose setConnection stores the activity first and only then calls setCurrentTime,
 * so the field is filled with the current time once it is bound.
 */
package acc.app.acclib;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.TimeField;

import android.content.Context;
import android.util.AttributeSet;

public class TimeEdit extends TimeField {
	
    public TimeEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

	public final void setConnection(ArbBaseActivity activity) {
        this.activity = activity;
        setCurrentTime();
    }

}
