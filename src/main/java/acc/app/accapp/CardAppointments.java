/*
 * Edits one appointment: date, start and end times, state, type, price, and a person. The person
 * is a patient when supplier management is on and a customer otherwise, and the other picker's
 * layout is hidden. Either way the chosen person is stored in PatientGUID. bindOrderParam binds
 * values in the order of the seven extra columns from prepareCard, and loadExtraValues reads them
 * back. syncEndTime keeps the end time following the start time, and a date passed in the Date
 * extra preselects the calendar for a new card.
 */
package acc.app.accapp;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.CustomersEdit;
import acc.app.acclib.PatientsEdit;
import acc.app.acclib.TimeEdit;
import acc.app.acclib.TypeAppointmentsEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.GeneralCardActivity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.main.OptionLabels;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardAppointments extends GeneralCardActivity {

    /**
     * Shared reference to an Appointments screen; when it is set, leaving this card asks that
     * screen to reload its list.
     */
    public static Appointments appointments = null;

    public CalendarEdit calendarEdit;
    public TimeEdit startTimeEdit;
    public TimeEdit endTimeEdit;

    public ArbDBEditText priceEdit;
    public PatientsEdit patientEdit;
    public CustomersEdit customerEdit;
    public TypeAppointmentsEdit typeEdit;
    public Spinner stateSpinner;

    /**
     * Date handed in by the opening screen. clearFields uses it once and then empties it, so later
     * clears reset the calendar instead.
     */
    public String pendingDate = "";

    @Override
    public final int bindOrderParam(ArbDbStatement stm, int index) throws SQLException {
        stm.bindStr(++index, calendarEdit.getDate());
        // Start and end are bound as full date-times built from the selected date.
        stm.bindDateTime(++index,   startTimeEdit.toDateTimeStart(calendarEdit.getDate()));
        stm.bindDateTime(++index,   endTimeEdit.toDateTimeEnd(calendarEdit.getDate()));
        // state is the position of the selected label in the status list, -1 if not found
        int state = -1;
        try {
            String selected = stateSpinner.getSelectedItem().toString();
            for (int i = 0; i < OptionLabels.statusNames.length; i++) {
                if (OptionLabels.statusNames[i].equals(selected)) {
                    state = i;
                    break;
                }
            }
        } catch (Exception ex) {
            ArbGlobal.addError("Acc230", ex);
        }
        // The saved State is the label's position in statusNames, the same array the spinner
        // adapter shows, so loadExtraValues can restore it with setSelection. A null or failing
        // selection is logged under Acc230 and also leaves -1.
        stm.bindInt(++index,        state);
        stm.bindGuid(++index,       typeEdit.getGUID());
        // The same PatientGUID parameter carries either the patient or the customer, matching the
        // picker that loadExtraValues fills.
        stm.bindGuid(++index,       (AppOptions.canManageSuppliers() ? patientEdit : customerEdit).getGUID());
        double priceVal = priceEdit.getDouble();
        stm.bindDouble(++index,     priceVal);
        return index;
    }

    @Override
    public final void clearFields(boolean clearGuid)
    {
        super.clearFields(true);

        try {

            // A date from the extras is used once; otherwise the calendar is reset.
            if (!pendingDate.equals(""))
            {
                calendarEdit.setDate(pendingDate);
                pendingDate = "";
            } else
                calendarEdit.reset();

            // New cards start at the current time and end updateTime2 minutes later, via
            // syncEndTime.
            startTimeEdit.setCurrentTime();
            syncEndTime();

            customerEdit.clearText();
            patientEdit.clearText();
            typeEdit.setText("");
            priceEdit.setText("");
            stateSpinner.setSelection(0);
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final void loadExtraValues(ArbDbCursor cr) throws Exception
    {
        calendarEdit.setDate(cr.getDate("Date"));
        startTimeEdit.setDate(cr.getDateTime("StartTime"));
        endTimeEdit.setDate(cr.getDateTime("EndTime"));

        (AppOptions.canManageSuppliers() ? patientEdit : customerEdit).setGUID(cr.getGuid("PatientGUID"));
        typeEdit.setGUID(cr.getGuid("TypeGUID"));

        // State is used directly as a spinner position, the inverse of the lookup in
        // bindOrderParam.
        stateSpinner.setSelection(cr.getInt("State"));
        priceEdit.setText(cr.getStr("Price"));
    }

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_appointments);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("Date");
        addExtraField("StartTime");
        addExtraField("EndTime");
        addExtraField("State");
        addExtraField("TypeGUID");
        addExtraField("PatientGUID");

        addExtraField("Price");
    }

    @Override
    public final void startSetting()
    {
        TextView textTitle = findViewById(R.id.textTitle);
        textTitle.setText(AppDatabase.getResStr(R.string.card_appointments));

        tableName = "Appointments";
        setupPermissions("card_appointments", false, false);
        super.hasCard = false;
        hasColor = false;

        customerEdit = findViewById(R.id.editCustomers);
        customerEdit.infoLabel = (TextView)findViewById(R.id.textCustomers);
        customerEdit.loadCustomers(this);

        patientEdit = findViewById(R.id.editPatients);
        patientEdit.infoLabel = (TextView)findViewById(R.id.textPatients);
        patientEdit.loadPatients(this);
        // With supplier management on, the customer row is hidden. Otherwise the patient and price
        // rows are hidden and the type row is shown.
        if (AppOptions.canManageSuppliers()) {
            findViewById(R.id.layoutCustomers).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layoutPatients).setVisibility(View.GONE);

            findViewById(R.id.layoutType).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutPrice).setVisibility(View.GONE);
        }

        stateSpinner = findViewById(R.id.spinnerState);
        try {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, OptionLabels.statusNames);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            stateSpinner.setAdapter(adapter);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc229", ex);
        }

        priceEdit = findViewById(R.id.editPrice);

        calendarEdit = findViewById(R.id.editDate);
        calendarEdit.setDataSource(this);

        startTimeEdit = findViewById(R.id.editStartTime);
        startTimeEdit.setConnection(this);
        endTimeEdit = findViewById(R.id.editEndTime);
        endTimeEdit.setConnection(this);

        typeEdit = findViewById(R.id.editType);
        typeEdit.infoLabel = (TextView)findViewById(R.id.textType);
        typeEdit.tableName = "TypeApp";
        typeEdit.nameField = AppDatabase.getNameField();
        typeEdit.nameWhenEmpty = AppDatabase.getNameWhenEmpty();

        typeEdit.showCode = AppOptions.isShowCode;
        typeEdit.setOrderField(false);
        typeEdit.init(this, AppDatabase.getDb());

        // Every change to the start-time text recomputes the end time, so editing the start
        // overwrites any end time typed earlier.
        startTimeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public final void afterTextChanged(Editable editable) {
                syncEndTime();
            }
        });

        // Read before super.startSetting; the new card's clearFields (from loadExtras) consumes it.
        pendingDate = getExtrasStr("Date");

        super.startSetting();
    }

    /**
     * Sets end = start + SettingsActivity.updateTime2 minutes, carrying whole hours and capping at
     * 23:59 so the end stays on the same day. For example, 10:45 plus 30 gives 11:15, while 22:50
     * plus 90 carries 140 minutes to 24:20, which is capped to 23:59.
     */
    public final void syncEndTime()
    {
        int hours = startTimeEdit.getHour();
        int minutes = startTimeEdit.getMinute() + SettingsActivity.updateTime2;

        while (minutes >= 60)
        {
            minutes -= 60;
            hours++;
        }

        if (hours >= 24) {
            hours = 23;
            minutes = 59;
        }

        endTimeEdit.setHourAndMinute(hours, minutes);
    }

    @Override
    public final boolean validateInput()
    {
        // The name and Latin name are filled from the code before the base validation runs.
        nameEdit.setText(codeEdit.getStr());
        latinNameEdit.setText(codeEdit.getStr());

        // compare start time with end time, end time shouldn't be less than/equal start time
        boolean endNotAfterStart = (startTimeEdit.getHour() > endTimeEdit.getHour())
            || ((startTimeEdit.getHour() == endTimeEdit.getHour()) && (startTimeEdit.getMinute() >= endTimeEdit.getMinute()));
        // Equal times fail too: 10:30 to 10:30 is rejected, while 10:30 to 10:31 passes.
        if (endNotAfterStart) {
            AppDatabase.showMessage(R.string.meg_check_time);
            return false;
        }

        return super.validateInput();
    }


    @Override
    public final void onBackPressed() {
        // called by back button
        finish();

        if (appointments != null)
            appointments.reloadAppointments();
    }
}
