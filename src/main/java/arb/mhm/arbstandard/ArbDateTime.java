package arb.mhm.arbstandard;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates as the database keeps them: text "yyyy-MM-dd" or "yyyy-MM-dd HH:mm:ss".
 */
public class ArbDateTime {

	private static final String FORMAT_DATE = "yyyy-MM-dd";
	private static final String FORMAT_DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	/**
	 * Reads the date (and the time when the text holds one).
	 */
	public static Date strToDate(String pDate) throws Exception {
		String value = pDate.trim();
		if (value.length() >= 19) {
			return new SimpleDateFormat(FORMAT_DATE_TIME, Locale.US).parse(value.substring(0, 19));
		}
		return new SimpleDateFormat(FORMAT_DATE, Locale.US).parse(value.substring(0, Math.min(10, value.length())));
	}

	public static Date addDay(Date pDate, int pDays) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pDate);
		cal.add(Calendar.DAY_OF_MONTH, pDays);
		return cal.getTime();
	}

	/**
	 * Moves a date text by a number of days, keeping its format (with or without time). A text
	 * that is no date comes back unchanged.
	 */
	public static String incDay(String pDate, int pDays) {
		try {
			boolean withTime = pDate.trim().length() >= 19;
			Date date = addDay(strToDate(pDate), pDays);
			return new SimpleDateFormat(withTime ? FORMAT_DATE_TIME : FORMAT_DATE, Locale.US).format(date);
		} catch (Exception e) {
			ArbGlobal.addError("ArbDateTime001", e);
			return pDate;
		}
	}

	public static int getYear(Date pDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pDate);
		return cal.get(Calendar.YEAR);
	}

	/** The day of the year, 1 for the first of January. */
	public static int getDay(Date pDate) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(pDate);
		return cal.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * The day number of a date text (days since 1970-01-01), so two dates compare as numbers; 0
	 * for a text that is no date.
	 */
	public static int getDayOfDate(String pDate) {
		try {
			Date date = new SimpleDateFormat(FORMAT_DATE, Locale.US).parse(pDate.trim().substring(0, 10));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			long local = date.getTime() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET);
			return (int) TimeUnit.MILLISECONDS.toDays(local);
		} catch (Exception e) {
			return 0;
		}
	}
}
