/*
 * Report screen for review records. It builds a SELECT over Reviews, joined to Patients and Users,
 * filtered by a date range and an optional patient and user. It then opens ReportPreview with that
 * query and the dates as intent extras. The base class drives it: getLayoutId and startReport set
 * up the form, addOptions declares the preview columns, and saveAndApply runs when the report is
 * requested.
 */
package acc.app.accapp;

import app.main.GeneralReportActivity;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.PatientsEdit;
import acc.app.acclib.UsersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppSettings;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class ReviewsReport extends GeneralReportActivity {
    public PatientsEdit patientsEdit;
    public CalendarEdit startDateEdit2;
    public CalendarEdit endDateEdit2;
    public UsersEdit usersEdit4;

    @Override
    public final int getTitleId() {
        return R.string.reviews_report;
    }

    @Override
    public final int getLayoutId() {
        // Besides returning the layout, this sets reportType as a side effect, so the value is in
        // place whenever the base class asks for the layout.
        reportType = "revisions_report";
        return R.layout.reviews_report;
    }

    @Override
    public void startReport(View v) {
        super.startReport(v);

        try {
            // The start date defaults to today's date, while the end date is given no value here.
            startDateEdit2 = (CalendarEdit) v.findViewById(R.id.editStartDate);
            startDateEdit2.setDataSource(this);
            startDateEdit2.setDate(AppSettings.todayDate);

            endDateEdit2 = (CalendarEdit) v.findViewById(R.id.editEndDate);
            endDateEdit2.setDataSource(this);

            patientsEdit = (PatientsEdit) v.findViewById(R.id.editPatients);
            // Both pickers load their lists with this activity as the source; their GUIDs are read
            // later in saveAndApply.
            patientsEdit.loadPatients(this);

            usersEdit4 = (UsersEdit) v.findViewById(R.id.editUsers);
            usersEdit4.loadUsers(this);
        } catch (Exception e) {
            ArbGlobal.addError("Acc155", e);
        }
    }

    @Override
    public final void addOptions() {
        // The patient column gets width ratio 2.0 and the others 1.0. The keys match the column
        // aliases in the query built in saveAndApply.
        addPriceOption(2.0, R.string.patient, "PatientName");
        addSpecialOption(1.0, R.string.acc_date, "Date");

        addPriceOption(1.0, R.string.price, "Price");
        addPriceOption(1.0, R.string.malady, "Malady");
        addPriceOption(1.0, R.string.treatment, "Treatment");
        addPriceOption(1.0, R.string.drug, "Drug");
        addPriceOption(1.0, R.string.user, "UserName");
    }

    public void clickCancel(View v) {
        finish();
    }

    @Override
    public final void saveAndApply(boolean useOtherName) {
        super.saveAndApply(useOtherName);

        try {
            // The same name column is used for both patient and user names, switched together by
            // useOtherName.
            String colName = AppDatabase.getNameColumn();
            if (useOtherName) colName = AppDatabase.getOtherNameColumn();
            String dateFrom = startDateEdit2.getDate();
            String dateTo = endDateEdit2.getDateEnd();
            String patientID = patientsEdit.getGUID();
            String userID = usersEdit4.getGUID();

            String innerQuery = " select Patients.";
            innerQuery += colName;
            // Coalesce turns a missing user name into "", and the left joins keep reviews that
            // have no matching patient or user.
            innerQuery += " as PatientName, Reviews.Date, Reviews.Price, Reviews.Malady, Reviews.Treatment, Reviews.Drug  , Coalesce(Users.";
            innerQuery += colName;
            innerQuery += ", '') as UserName  from Reviews  left join Patients on Patients.Guid = Reviews.PatientGUID  left join Users on Users.Guid = Reviews.UserGUID ";

            String sql = innerQuery;
            // Both bounds are inclusive and compared as quoted text; the upper bound comes from
            // getDateEnd rather than getDate.
            sql += " where Reviews.Date >= '";
            sql += dateFrom;
            sql += "' ";

            sql += " and Reviews.Date <= '";
            sql += dateTo;
            sql += "'";

            // Each filter is added only when its GUID differs from the constant shown; otherwise
            // rows for every patient or user are included.
            if (patientID.equals("00000000-0000-0000-0000-000000000000") == false) {
                sql += " and Reviews.PatientGUID = '";
                sql += patientID;
                sql += "' ";
            }

            if (userID.equals("00000000-0000-0000-0000-000000000000") == false) {
                sql += " and Reviews.UserGUID = '";
                sql += userID;
                sql += "' ";
            }

            sql += " order by Reviews.Date ";

            // Only these extras are passed; ReportPreview reads its other optional extras inside
            // try blocks.
            Intent intent = new Intent(this, ReportPreview.class);
            intent.putExtra("typeReport", getLang(R.string.reviews_preview));
            intent.putExtra("dateFrom", dateFrom);
            intent.putExtra("dateTo", dateTo);
            intent.putExtra("currencyReport", "");
            intent.putExtra("searchReport", "");
            intent.putExtra("sql", sql);
            startActivity(intent);
        } catch (Exception e) {
            ArbGlobal.addError("Acc307", e);
        }
    }
}
