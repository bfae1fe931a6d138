/*
 * Wraps ArbDbCalendarEdit so an activity can be bound before the calendar is initialised. It also
 * formats the shown month's first day as text.
 */
package acc.app.acclib;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDbCalendarEdit;

import android.content.Context;
import android.util.AttributeSet;

public class CalendarEdit extends ArbDbCalendarEdit {

	public CalendarEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * The activity is stored before initCalendar runs, so initCalendar can use it.
	 */
	public final void setDataSource(ArbBaseActivity act){
        this.activity = act;
        initCalendar();
    }

	/** The first day of the shown date's month, as yyyy-MM-01. */
	public final String getStartMonth() {
		// Locale.ENGLISH keeps the digits ASCII on any device locale. Adding one suggests month is
		// zero-based, so a month of 0 prints as 01.
		return String.format(java.util.Locale.ENGLISH, "%04d-%02d-01", year, month + 1);
	}

}
