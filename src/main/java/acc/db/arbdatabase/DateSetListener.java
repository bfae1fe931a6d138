/*
 * Copies the date picked in a DatePickerDialog into the given ArbDbCalendarEdit's year, month and
 * day fields, then calls its updateDate with the same three values.
 */
package acc.db.arbdatabase;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

public final class DateSetListener implements DatePickerDialog.OnDateSetListener {

	public final ArbDbCalendarEdit calendarEdit;

	public DateSetListener(ArbDbCalendarEdit calendarEdit) {
		this.calendarEdit = calendarEdit;
	}
	
	@Override
	public final void onDateSet(DatePicker view, int year, int month, int day) {
		calendarEdit.year = year;
		calendarEdit.month = month;
		calendarEdit.day = day;
		calendarEdit.updateDate(year, month, day);
	}
}
