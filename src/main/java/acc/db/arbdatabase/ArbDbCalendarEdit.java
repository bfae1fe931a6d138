/*
 * Keeps year, 0-based month and day alongside the shown yyyy-MM-dd text. updateDate is the only
 * method that sets both, and reset, setDate, setFirstDate, shiftDate and the picker all go through
 * it. clearDate empties only the text, so the fields keep the last date and the picker opens on
 * it. The get methods read the text, not the fields, and build filter bounds from it.
 */
package acc.db.arbdatabase;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import arb.mhm.arbstandard.ArbGlobal;

/**
 * Date field: shows yyyy-MM-dd and opens a date picker when tapped (DateSetListener writes the
 * picked date back through updateDate). A new edit shows today; clearDate empties it.
 */
public class ArbDbCalendarEdit extends ArbDBEditText {

	public ArbBaseActivity activity = null;
	public int year, month, day;

	public ArbDbCalendarEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Not focusable, so a tap opens the picker instead of the keyboard.
		setFocusable(false);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPicker();
			}
		});
		// Runs in the constructor, so a new edit always starts on today.
		reset();
	}

	/** Remembers the screen and shows today. */
	public void initCalendar() {
		reset();
	}

	/** Back to today. */
	public void reset() {
		Calendar c = Calendar.getInstance();
		updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void clearDate() {
		setText("");
	}

	/** month is 0-based, as the date picker gives it. */
	public void updateDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		// Locale.ENGLISH keeps the digits Latin whatever the device language. Month index 0 is
		// shown as 01.
		setText(String.format(Locale.ENGLISH, "%04d-%02d-%02d", year, month + 1, day));
	}

	public void showPicker() {
		try {
			// Read-only or disabled edits never open the picker.
			if (readOnly || !isEnabled()) return;
			// The picker opens on the stored fields, which after clearDate still hold the last
			// date shown.
			new DatePickerDialog(getContext(), new DateSetListener(this), year, month, day).show();
		} catch (Exception e) {
			ArbGlobal.addError("DB310", e);
		}
	}

	/** Shows a date or date-time text (its date part). */
	public void setDate(String date) {
		try {
			if (date == null || date.trim().equals("")) {
				clearDate();
				return;
			}
			// Only the first ten characters are parsed, so a date-time text keeps just its date
			// part. Text that is not yyyy-MM-dd is logged and leaves the shown date unchanged.
			Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).parse(date.trim().substring(0, Math.min(10, date.trim().length())));
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		} catch (Exception e) {
			ArbGlobal.addError("DB311", e);
		}
	}

	/** The first day of the current year. */
	public void setFirstDate() {
		updateDate(Calendar.getInstance().get(Calendar.YEAR), 0, 1);
	}

	/** Moves the shown date by days. */
	public void shiftDate(int days) {
		Calendar c = Calendar.getInstance();
		// Calendar carries over months and years. For example, day 31 of month index 0 plus one
		// day gives day 1 of month index 1.
		c.set(year, month, day);
		c.add(Calendar.DAY_OF_MONTH, days);
		updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void shiftDateByView(int days) {
		shiftDate(days);
	}

	/** yyyy-MM-dd, or "" when empty. */
	public String getDate() {
		// Reads the shown text, so after clearDate this is "" even though year, month and day
		// still hold a date.
		return getStr().trim();
	}

	public String getDateNoTime() {
		return getDate();
	}

	/** The start of the shown day (for "from" filters). */
	public String getDateBegin() {
		return getDate().equals("") ? "" : getDate() + " 00:00:00";
	}

	/** The end of the shown day (for "to" filters). */
	public String getDateEnd() {
		return getDate().equals("") ? "" : getDate() + " 23:59:59";
	}

	/** The shown date at the time of day of now, or "" when empty. */
	public String getDateTime() {
		// Appends everything in AppDatabase.getDateTimeNow() from its eleventh character on to the
		// shown date.
		return getDate().equals("") ? "" : getDate() + AppDatabase.getDateTimeNow().substring(10);
	}

	/** The first day of the shown date's year. */
	public String getStartTear() {
		// Uses the year field rather than the text, so it still answers after clearDate.
		return String.format(Locale.ENGLISH, "%04d-01-01", year);
	}

	/** No clear icon: a tap anywhere opens the picker. */
	@Override
	public void clickButton() {
		showPicker();
	}
}
