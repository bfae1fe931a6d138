/*
 * Passes the hour and minute chosen in a TimePickerDialog to its TimeField through
 * setHourAndMinute, which stores them and rewrites the field's text.
 */
package acc.db.arbdatabase;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

public final class TimeSetAdapter implements TimePickerDialog.OnTimeSetListener {

    public final TimeField timeField;

    public TimeSetAdapter(TimeField timeField) {
        this.timeField = timeField;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hour, int minute) {
        timeField.setHourAndMinute(hour, minute);
    }
}
