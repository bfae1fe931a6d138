/*
 * Shows appointment days in a scrolling list: one day section per date, each holding one tappable
 * box per appointment on that date. reloadAppointments rebuilds everything. It queries the
 * distinct appointment dates from the calendar's start month onward and calls createDayView for
 * each date. It then pads the rest of the last month with empty day sections. createDayView
 * queries that day's appointments and calls createBox for each row. The boxes array, boxCount and
 * selectedIndex are shared by these methods and by the box click listener, and reloadAppointments
 * resets them before any day is built. Edits to the patient, customer or calendar field and the
 * refresh icon all trigger a reload.
 */
package acc.app.accapp;

import app.main.AppContext2;
import app.main.BillingUtils;
import app.main.OptionLabels;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PatientsEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbBaseActivity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The nested listeners and AppointmentBox are inner classes, so they read and write this
 * activity's fields directly.
 */
public class Appointments extends ArbBaseActivity {
    public PatientsEdit patientsEdit;
    public CustomersEdit customersEdit;
    public CalendarEdit calendarEdit;
    /**
     * Each box sits at the slot equal to its click tag. reloadAppointments allocates 1000 slots
     * per reload.
     */
    public AppointmentBox[] boxes;
    public String title = "";
    /**
     * Index of the last filled slot in boxes, not a count. reloadAppointments sets it to -1 and
     * createDayView increments it before storing, so the first box lands at index 0.
     */
    public int boxCount = 0;
    /**
     * Index of the highlighted box, or -1 when none is. It is reset on each reload because the old
     * boxes are discarded.
     */
    public int selectedIndex = -1;

    public final class MenuClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The menu icon simply closes this screen.
            finish();
        }
    }

    public final class RefreshClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            reloadAppointments();
        }
    }

    /**
     * Selection takes two taps. The first tap on a box turns its fields yellow and turns the
     * previously highlighted box back to white. A second tap on the same box opens its card.
     */
    public final class BoxClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Appointments screen = Appointments.this;

            try {
                // The tag is the index given to createBox, which matches the box's slot in boxes.
                int idx = (int) view.getTag();

                if (screen.selectedIndex == idx) {
                    // The static reference to this screen is set before the card starts, and the
                    // appointment is identified by its GUID extra.
                    CardAppointments.appointments = screen;
                    Intent intent = new Intent(screen, CardAppointments.class);
                    intent.putExtra("GUID", screen.boxes[idx].guid);
                    screen.startActivity(intent);
                } else {
                    // Skipped on the first tap after a reload, when selectedIndex is -1 and there
                    // is no previous box to clear.
                    if (screen.selectedIndex != -1) {
                        screen.boxes[screen.selectedIndex].dateView.setBackgroundColor(Color.WHITE);
                        screen.boxes[screen.selectedIndex].timeView.setBackgroundColor(Color.WHITE);
                        screen.boxes[screen.selectedIndex].stateView.setBackgroundColor(Color.WHITE);
                        screen.boxes[screen.selectedIndex].typeView.setBackgroundColor(Color.WHITE);
                        screen.boxes[screen.selectedIndex].patientView.setBackgroundColor(Color.WHITE);
                        screen.boxes[screen.selectedIndex].notesView.setBackgroundColor(Color.WHITE);
                        screen.boxes[screen.selectedIndex].addLayout.setBackgroundColor(Color.WHITE);
                    }

                    screen.boxes[idx].dateView.setBackgroundColor(Color.YELLOW);
                    screen.boxes[idx].timeView.setBackgroundColor(Color.YELLOW);
                    screen.boxes[idx].stateView.setBackgroundColor(Color.YELLOW);
                    screen.boxes[idx].typeView.setBackgroundColor(Color.YELLOW);
                    screen.boxes[idx].patientView.setBackgroundColor(Color.YELLOW);
                    screen.boxes[idx].notesView.setBackgroundColor(Color.YELLOW);
                    screen.boxes[idx].addLayout.setBackgroundColor(Color.YELLOW);
                    screen.selectedIndex = idx;
                }
            } catch (Exception e) {
                ArbGlobal.addError("Acc518", e);
            }
        }
    }

    /**
     * Handles the add icon in a day header. Its tag holds that day's date string, which is passed
     * as the Date extra instead of a GUID.
     */
    public final class AddClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Appointments screen = Appointments.this;

            try {
                CardAppointments.appointments = screen;
                String date = (String) view.getTag();
                Intent intent = new Intent(screen, CardAppointments.class);
                intent.putExtra("Date", date);
                screen.startActivity(intent);
            } catch (Exception e) {
                ArbGlobal.addError("Acc517", e);
            }
        }
    }

    /**
     * Holds the views of one appointment row plus the GUID used to open its card.
     */
    public final class AppointmentBox {
        public LinearLayout boxLayout;
        public TextView dateView;
        public TextView timeView;
        public TextView stateView;
        public TextView typeView;
        public TextView patientView;
        public TextView notesView;
        public LinearLayout addLayout;
        public String guid;
    }

    /**
     * Inflates one box layout, stores index as the click tag, fills the six text fields and
     * returns the holder. On any exception it logs and returns null. That null makes
     * createDayView's access to boxLayout throw, which drops the whole day section.
     */
    public final AppointmentBox createBox(String guid, String date, int index, String time,
                                       String stateText, String typeText, String patientText, String notesText) {
        try {
            AppointmentBox box = new AppointmentBox();
            box.guid = guid;

            View content = getLayoutInflater().inflate(R.layout.box_appointments, null);
            box.boxLayout = (LinearLayout) content.findViewById(R.id.linearBox);
            box.boxLayout.setTag(index);
            box.boxLayout.setOnClickListener(new BoxClickListener());

            box.dateView = (TextView) content.findViewById(R.id.textDate);
            box.timeView = (TextView) content.findViewById(R.id.textTime);
            box.stateView = (TextView) content.findViewById(R.id.textState);
            box.typeView = (TextView) content.findViewById(R.id.textType);
            box.patientView = (TextView) content.findViewById(R.id.textPatient);
            box.notesView = (TextView) content.findViewById(R.id.textNotes);
            box.addLayout = (LinearLayout) content.findViewById(R.id.layoutAdd);
            ImageView addIcon = (ImageView) content.findViewById(R.id.imageAdd);

            // The add icon belongs to the day header, so each appointment box hides its own copy.
            addIcon.setVisibility(View.GONE);

            AppDatabase.styleView(box.dateView);
            AppDatabase.styleView(box.timeView);
            AppDatabase.styleView(box.stateView);
            AppDatabase.styleView(box.typeView);
            AppDatabase.styleView(box.patientView);
            AppDatabase.styleView(box.notesView);

            // Each box hides its type column by the database setting, while the day header hides
            // its own type column by accountMode.
            if (AppDatabase.isTypeHidden()) {
                View typeLayout = content.findViewById(R.id.layoutType);
                typeLayout.setVisibility(View.GONE);
            }

            // Every box starts white, the same color the selection listener restores when the
            // highlight moves elsewhere.
            box.dateView.setBackgroundColor(Color.WHITE);
            box.timeView.setBackgroundColor(Color.WHITE);
            box.stateView.setBackgroundColor(Color.WHITE);
            box.typeView.setBackgroundColor(Color.WHITE);
            box.patientView.setBackgroundColor(Color.WHITE);
            box.notesView.setBackgroundColor(Color.WHITE);
            box.addLayout.setBackgroundColor(Color.WHITE);

            box.dateView.setTextColor(Color.BLACK);
            box.timeView.setTextColor(Color.BLACK);
            box.stateView.setTextColor(Color.BLACK);
            box.typeView.setTextColor(Color.BLACK);
            box.patientView.setTextColor(Color.BLACK);
            box.notesView.setTextColor(Color.BLACK);

            box.dateView.setText(date);
            // createDayView wraps the start and end times in font tags, so this text is parsed as
            // HTML to show the two times in different colors.
            box.timeView.setText(Html.fromHtml(time, null, null));
            box.stateView.setText(stateText);
            box.typeView.setText(typeText);
            box.patientView.setText(patientText);
            box.notesView.setText(notesText);

            return box;
        } catch (Exception e) {
            ArbGlobal.addError("Acc517", e);
            return null;
        }
    }

    /**
     * Builds one day section: a header whose add icon carries date, then one box per appointment
     * on that date, appended to the list layout. Each box goes into the shared boxes array at the
     * next boxCount slot, so this must run only after reloadAppointments has reset that state.
     * Returns null after logging if anything throws.
     */
    public final LinearLayout createDayView(String date, String patientGuid) {
        try {
            View content = getLayoutInflater().inflate(R.layout.day_appointments, null);
            LinearLayout dayLayout = (LinearLayout) content.findViewById(R.id.layoutDayAppointments);
            LinearLayout listLayout = (LinearLayout) content.findViewById(R.id.layoutList);

            TextView dateView = (TextView) content.findViewById(R.id.textDate);
            TextView timeView = (TextView) content.findViewById(R.id.textTime);
            TextView stateView = (TextView) content.findViewById(R.id.textState);
            TextView typeView = (TextView) content.findViewById(R.id.textType);
            TextView patientView = (TextView) content.findViewById(R.id.textPatient);
            TextView notesView = (TextView) content.findViewById(R.id.textNotes);
            ImageView addIcon = (ImageView) content.findViewById(R.id.imageAdd);
            addIcon.setTag(date);
            addIcon.setOnClickListener(new AddClickListener());

            AppDatabase.styleView(dateView);
            AppDatabase.styleView(timeView);
            AppDatabase.styleView(stateView);
            AppDatabase.styleView(typeView);
            AppDatabase.styleView(patientView);
            AppDatabase.styleView(notesView);

            AppContext2.applyTextDirection(dateView);
            AppContext2.applyTextDirection(timeView);
            AppContext2.applyTextDirection(stateView);
            AppContext2.applyTextDirection(typeView);
            AppContext2.applyTextDirection(patientView);
            AppContext2.applyTextDirection(notesView);

            // In accountMode 1, 7 and 4 the person column header is relabelled and the type column
            // hidden. Other modes keep the layout defaults.
            if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 7) {
                String customerLabel = AppDatabase.translate(R.string.customer);
                patientView.setText(customerLabel);
                View typeLayout = content.findViewById(R.id.layoutType);
                typeLayout.setVisibility(View.GONE);
            } else if (BillingUtils.accountMode == 4) {
                String accountLabel = AppDatabase.translate(R.string.account);
                patientView.setText(accountLabel);
                View typeLayout = content.findViewById(R.id.layoutType);
                typeLayout.setVisibility(View.GONE);
            }

            TextView dayDateView = (TextView) content.findViewById(R.id.textDateDay);
            TextView dayView = (TextView) content.findViewById(R.id.textDay);
            TextView dayNumView = (TextView) content.findViewById(R.id.textNum);

            // date must begin with a yyyy-MM-dd part. For a value such as yyyy-MM-05 00:00:00, the
            // header shows the first ten characters and the day number 05.
            dayDateView.setText(date.subSequence(0, 10));
            dayNumView.setText(date.subSequence(8, 10));
            dayView.setText(AppDatabase.formatDayName(date));

            String sql = " select Appointments.GUID, Appointments.Date, Appointments.StartTime," +
                    " Appointments.EndTime, Appointments.State, Coalesce(TypeApp." + AppDatabase.getNameColumn() + ", '') as Type ";
            // The name comes from Patients when canManageSuppliers is true and from Customers
            // otherwise, the same choice onCreate uses to pick the visible filter. Coalesce turns
            // a missing joined row into an empty string.
            if (AppOptions.canManageSuppliers()) {
                sql += " , Coalesce(Patients.Name, '') as Name ";
            } else {
                sql += " , Coalesce(Customers." + AppDatabase.getNameColumn() + ", '') as Name ";
            }
            sql += " , Appointments.Notes from Appointments ";
            if (AppOptions.canManageSuppliers()) {
                sql += " Left join Patients on Patients.GUID = Appointments.PatientGUID ";
            } else {
                sql += " Left join Customers on Customers.GUID = Appointments.PatientGUID ";
            }
            sql += "  left join TypeApp on TypeApp.GUID = Appointments.TypeGUID ";
            // Only the exact date text is matched, so the stored Date values must be in the same
            // text form as the date passed in.
            sql += "  where Appointments.Date = '" + date + "' ";
            // Unless the GUID is the all-zero value, only that person's appointments are listed.
            if (!patientGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and PatientGUID = '" + patientGuid + "' ";
            }

            ArbDbCursor cursor = null;

            try {
                cursor = AppDatabase.getDatabase().rawQuery(sql);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String boxGuid = cursor.getGuid("GUID");
                    String boxDate = cursor.getDate("Date");
                    String startTime = "<font color='#0505c7'>" + AppContext2.formatTime(cursor.getDateTime("StartTime")) + "</font>";
                    String endTime = "<font color='#009640'>" + AppContext2.formatTime(cursor.getDateTime("EndTime")) + "</font>";
                    String boxTime = startTime + " .. " + endTime;
                    int stateCode = cursor.getInt("State");
                    String stateName;

                    try {
                        // A state code outside statusNames throws here, and the first label is
                        // used instead.
                        stateName = OptionLabels.statusNames[stateCode];
                    } catch (Exception e) {
                        stateName = OptionLabels.statusNames[0];
                    }

                    String boxType = cursor.getStr("Type");
                    String boxPatient = cursor.getStr("Name");
                    String boxNotes = cursor.getStr("Notes");

                    // Pre-increment: boxCount starts a reload at -1, so the first appointment is
                    // stored in slot 0 and tagged 0.
                    boxCount++;
                    boxes[boxCount] = createBox(boxGuid, boxDate, boxCount, boxTime, stateName, boxType, boxPatient, boxNotes);
                    listLayout.addView(boxes[boxCount].boxLayout);

                    cursor.moveToNext();
                }
            } finally {
                // Closing in finally releases the cursor even when building a box throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

            return dayLayout;
        } catch (Exception e) {
            ArbGlobal.addError("Acc516", e);
            return null;
        }
    }

    /**
     * Clears the day list and rebuilds it. The person filter comes from customersEdit in
     * accountMode 1, 7 and 4, and from patientsEdit otherwise. Each date with appointments from
     * the calendar's start month on is listed in order as a day section. The month of the last
     * listed date is then padded with empty sections up to its final day. If no date matched,
     * every day of the current month is shown.
     */
    public final void reloadAppointments() {
        try {
            // A fresh array and counters are made on every reload, and createDayView depends on
            // boxCount being -1 here.
            boxes = new AppointmentBox[1000];
            boxCount = -1;
            selectedIndex = -1;

            String patientGuid;
            if (BillingUtils.accountMode == 1 || BillingUtils.accountMode == 7) {
                patientGuid = customersEdit.getGUID();
            } else if (BillingUtils.accountMode == 4) {
                patientGuid = customersEdit.getGUID();
            } else {
                patientGuid = patientsEdit.getGUID();
            }

            LinearLayout dayLayout = (LinearLayout) findViewById(R.id.layoutDay);
            dayLayout.removeAllViews();

            String sql = " select Date from Appointments ";
            sql += " where Date >= '" + calendarEdit.getStartMonth() + "' ";
            if (!patientGuid.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and PatientGUID = '" + patientGuid + "' ";
            }
            // Grouping gives one row per distinct date, so each day section appears once.
            sql += " group by Date ";
            sql += " order by Date ";

            ArbDbCursor cursor = null;
            String lastDate = "";

            try {
                cursor = AppDatabase.getDatabase().rawQuery(sql);
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    lastDate = cursor.getDate("Date");
                    dayLayout.addView(createDayView(lastDate, patientGuid));
                    cursor.moveToNext();
                }

                // No date matched and lastDate is still empty, so the current month is shown day
                // by day instead.
                if (lastDate.equals("")) {
                    Calendar calendar = Calendar.getInstance();
                    // Moving to the last day of the month gives the month's length, such as 30 or
                    // 31, as endDay.
                    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));
                    int endDay = calendar.get(Calendar.DATE);

                    for (int day = 1; day <= endDay; day++) {
                        String dayStr = Integer.toString(day);
                        if (day <= 9) {
                            dayStr = "0" + dayStr;
                        }

                        Date date = new Date();
                        // The day digits are literal characters in the pattern, so formatting the
                        // current date yields this year and month with that day. For example, day
                        // 5 gives the pattern yyyy-MM-05 00:00:00.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-" + dayStr + " 00:00:00", Locale.US);
                        lastDate = format.format(date);
                        dayLayout.addView(createDayView(lastDate, patientGuid));
                    }
                } else {
                    int year = ArbConvert.StrToInt(lastDate.substring(0, 4));
                    // Calendar months are zero-based, hence the minus one.
                    int month = ArbConvert.StrToInt(lastDate.substring(5, 7)) - 1;
                    int day = ArbConvert.StrToInt(lastDate.substring(8, 10));

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, month, day);
                    // endDay becomes the length of the month that holds the last appointment day.
                    calendar.set(Calendar.DATE, calendar.getActualMaximum(Calendar.DATE));

                    int endDay = calendar.get(Calendar.DATE);

                    // Fill the remaining days after the last appointment day
                    for (int d = day + 1; d <= endDay; d++) {
                        String dayStr = Integer.toString(d);
                        if (d <= 9) {
                            dayStr = "0" + dayStr;
                        }

                        // Example: with the last appointment on day 28 of a 30-day month, this
                        // loop adds empty sections for days 29 and 30. If the last appointment is
                        // on the final day, it adds none.
                        calendar.set(Calendar.DATE, d);
                        Date date = calendar.getTime();
                        // Year and month here come from lastDate, through calendar.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-" + dayStr + " 00:00:00", Locale.US);
                        lastDate = format.format(date);
                        dayLayout.addView(createDayView(lastDate, patientGuid));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc517", e);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appointments);

        try {
            title = getString(R.string.appointments);
            TextView titleView = (TextView) findViewById(R.id.textTitle);
            titleView.setText(title);
            this.setLayoutColorAndLang();

            ImageView menuIcon = (ImageView) findViewById(R.id.imageMenu);
            menuIcon.setOnClickListener(new MenuClickListener());

            ImageView refreshIcon = (ImageView) findViewById(R.id.imageRefresh);
            refreshIcon.setOnClickListener(new RefreshClickListener());

            patientsEdit = (PatientsEdit) findViewById(R.id.editPatients);
            patientsEdit.loadPatients(this);
            patientsEdit.setHint(getLang(R.string.patient));
            // Any edit in the patient field rebuilds the whole list with the new filter.
            patientsEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    reloadAppointments();
                }
            });

            customersEdit = (CustomersEdit) findViewById(R.id.editCustomers);
            customersEdit.loadCustomers(this);
            customersEdit.setHint(getLang(R.string.customer));
            // Customer field edits reload the list in the same way.
            customersEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    reloadAppointments();
                }
            });

            // Only one of the patient and customer fields stays visible, by the same flag that
            // picks the Patients or Customers join in createDayView.
            if (AppOptions.canManageSuppliers()) {
                View custLayout = findViewById(R.id.layoutCustomers);
                custLayout.setVisibility(View.GONE);
            } else {
                View patLayout = findViewById(R.id.layoutPatients);
                patLayout.setVisibility(View.GONE);
            }

            calendarEdit = (CalendarEdit) findViewById(R.id.editDate);
            calendarEdit.setDataSource(Appointments.this);
            // Changing the calendar date moves the start month used by the date query, so the list
            // is rebuilt.
            calendarEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    reloadAppointments();
                }
            });

            // First load, once all three fields and their listeners are in place.
            reloadAppointments();
        } catch (Exception e) {
            ArbGlobal.addError("Acc462", e);
        }
    }
}
