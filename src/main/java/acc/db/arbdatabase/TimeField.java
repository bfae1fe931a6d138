/*
 * An editable time field that keeps its value as HH:mm text and in the hour and minute fields.
 * Values set through setTime, setDate, setCurrentTime or the picker from clickButton all end in
 * setHourAndMinute. Typed text is normalized by getChangeTime when focus leaves or when a getter
 * reads it. The toDateTime methods and getDateTime join that time to the first ten characters of a
 * date and add seconds.
 */
package acc.db.arbdatabase;

import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import arb.mhm.arbstandard.ArbConvert;

import com.taldavik.delivery.R;

import java.util.Calendar;

public class TimeField extends ClearableEditText {

    /**
     * Adds :00 to mark the start of the minute, and toDateTimeEnd adds :59 to mark its end. The
     * date must have at least 10 characters, or substring throws.
     */
    public final String toDateTimeStart(String date) {
        currentTime = getChangeTime();
        String dateTime = date.substring(0, 10) + " ";
        dateTime = dateTime + currentTime + ":00";
        return dateTime;
    }

    public final String toDateTimeEnd(String date) {
        currentTime = getChangeTime();
        String dateTime = date.substring(0, 10) + " ";
        dateTime = dateTime + currentTime + ":59";
        return dateTime;
    }

    public String getDateTime() {
        currentTime = getChangeTime();
        String dateTime = AppDatabase.getDateNow().substring(0, 10) + " ";
        dateTime = dateTime + currentTime + ":00";
        return dateTime;
    }

    public TimeField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Normalizes the typed text to HH:mm; keeps the last time when it cannot be parsed.
    private String getChangeTime() {
        // For example, '7:5' gives hour 7 and minute 5, returned as '07:05', and '14:30 x' ignores
        // everything after the space. Text without a colon gives an index of -1, so substring
        // throws.
        try {
            String helpText = getText().toString().trim();
            int index = helpText.indexOf(":");

            String hour = helpText.substring(0, index);
            String minute = helpText.substring(index + 1, helpText.length());

            helpText = minute;
            minute = "";
            String second = "";

            index = helpText.indexOf(" ");
            if (index > 0) {
                minute = helpText.substring(0, index);
                second = helpText.substring(index + 1 - 1, helpText.length());
            } else {
                minute = helpText;
            }

            int iHour = ArbConvert.StrToInt(hour);
            int iMinute = ArbConvert.StrToInt(minute);

            hour = Integer.toString(iHour);
            minute = Integer.toString(iMinute);

            if (iMinute <= 9) {
                minute = "0" + minute;
            }

            String now = hour + ":" + minute;

            if (iHour <= 9) {
                now = "0" + now;
            }

            // The parsed values are not written to the hour and minute fields, so the picker still
            // opens at the last time set through setHourAndMinute.
            return now;
        } catch (Exception ex) {
            return currentTime;
        }
    }

    @Override
    public final void clickButton() {
        // This uses activity as the dialog context, so activity must be set before the call. The
        // false argument selects the 12-hour picker view.
        TimePickerDialog timePickerDialog = new TimePickerDialog(activity, new TimeSetAdapter(this), hour, minute, false);
        timePickerDialog.show();
        setTextColor(Color.BLACK);
    }

    @Override
    public final void reloadImage() {
        // Loads the time drawable only while no icon is set, so an icon that is already assigned
        // is kept.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.arb_db_time);
        }
    }

    @Override
    public final void clickFocus(boolean isFocused) {
        if (!isFocused) {
            currentTime = getChangeTime();
            setText(currentTime);
        }
    }

    public void setDate(String date) {
        // Characters 11 to 15 hold the HH:mm part of strings shaped like those that
        // toDateTimeStart builds.
        setTime(date.substring(11, 16));
    }

    public void setTime(String time) {
        try {
            int h = 0;
            int m = 0;

            int index = time.indexOf(":");
            // Only a two-digit hour before the colon is accepted; any other input falls back to
            // the device clock time.
            if (index != 2) {
                setCurrentTime();
                return;
            }

            String hour = time.substring(0, index);
            String minute = time.substring(index + 1, time.length());

            h = ArbConvert.StrToInt(hour, this.hour);
            m = ArbConvert.StrToInt(minute, this.minute);

            setHourAndMinute(h, m);
        } catch (Exception ex) {
            setCurrentTime();
        }
    }

    /**
     * Used as the picker's starting time until setHourAndMinute runs.
     */
    public int hour = 1;
    public int minute = 1;

    public String currentTime = "";

    public final void setHourAndMinute(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        String hourString = Integer.toString(hour);
        if (hourString.length() == 1) {
            hourString = "0" + hourString;
        }

        String replaceString = Integer.toString(minute);
        // Pads the minute to two digits: hour 9 and minute 5 give '09:05'.
        if (replaceString.length() == 1) {
            replaceString = hourString + ":0" + Integer.toString(minute);
        } else {
            replaceString = hourString + ":" + Integer.toString(minute);
        }

        currentTime = replaceString;
        setText(currentTime);
    }

    public final void setCurrentTime() {
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        setHourAndMinute(hour, minute);
    }

    public ArbBaseActivity activity;

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public String getTime() {
        currentTime = getChangeTime();
        return currentTime;
    }
}
