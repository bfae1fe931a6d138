/*
 * Static helpers added on top of AppContext so one class serves both: text direction follows the
 * database's language flag, time extraction goes to BillingUtils, and a title is joined with an
 * optional subtitle. There is no state of its own.
 */
package app.main;

import android.view.View;
import android.widget.TextView;

import acc.db.arbdatabase.AppDatabase;

/**
 * The app's context as the screens of another version name it: the statics of AppContext (the
 * running main screen, current activity, context) and a few text helpers.
 */
public class AppContext2 extends AppContext {

    /** Lays a text out right to left when the program runs in Arabic. */
    public static void applyTextDirection(TextView view) {
        view.setTextDirection(AppDatabase.isArabic() ? View.TEXT_DIRECTION_RTL : View.TEXT_DIRECTION_LTR);
    }

    /** "2024-05-01 13:45:10" gives "13:45". */
    public static String formatTime(String dateTime) {
        return BillingUtils.extractTime(dateTime);
    }

    /** "title - subtitle", e.g. two dates of a period, or the title alone. */
    public static String formatRange(String title, String subtitle) {
        // A null or empty subtitle both give the bare title: ("A", null) and ("A", "") give "A",
        // while ("A", "B") gives "A - B".
        return subtitle == null || subtitle.equals("") ? title : title + " - " + subtitle;
    }
}
