/*
 * Report screen for employee permanence records. onOptionsLoaded declares the report columns, and
 * saveAndApply turns the chosen date range, employee and user into a SQL query. It then opens
 * PermanencePreview, passing the query and header values as intent extras. startReport must run
 * before saveAndApply, because it binds the employees field that the query reads.
 */
package acc.app.accapp;

import app.main.GeneralReportActivity;

import acc.app.acclib.EmployeesEdit;

import android.content.Intent;
import android.view.View;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class PermanenceReport extends GeneralReportActivity {
    public EmployeesEdit employees;

    @Override
    public final int getLayoutId() {
        // reportName is assigned here as a side effect, so it is set whenever the layout id is
        // requested.
        reportName = "permanence_report";
        return R.layout.permanence_report;
    }

    @Override
    public final int getTitleId() {
        return R.string.permanence_report;
    }

    @Override
    public void startReport(View mainView) {
        super.startReport(mainView);

        // Binds the employee picker; saveAndApply reads its GUID for the filter and its name for
        // the preview header.
        employees = mainView.findViewById(R.id.editEmployees);
        employees.loadEmployees(this);
    }

    @Override
    public final void onOptionsLoaded() {
        // Each option name matches a column alias in the query built by saveAndApply. The label
        // options name the remaining columns, such as HoursMonth, IsSystem24Hours and the GUIDs,
        // without a title resource.
        addPriceOption(1.0, R.string.number,
                "Number").formatted = false;
        addPriceOption(1.5, R.string.employee,
                "Name");
        addLabelOption(
                "Date");
        addLabelOption(
                "DateTime");
        addLinkOption(1.5, R.string.start_time,
                "TimeBegin");
        addLinkOption(1.5, R.string.end_time,
                "TimeEnd");
        addLinkOption(1.0, R.string.working_hours,
                "Hours");
        addLinkOption(1.0, R.string.required,
                "HoursDay");
        addPriceOption(1.0, R.string.balance,
                "Balance");
        addLabelOption("HoursMonth");
        addLabelOption("IsSystem24Hours");
        addLabelOption("PermanenceGUID");
        addLabelOption("EmployeeGUID");
        addLabelOption("AccountGUID");
    }

    @Override
    public final void saveAndApply(boolean save) {
        super.saveAndApply(save);
        try {
            String dateFrom = startDateEdit.getDate();
            String dateTo = endDateEdit.getDateEnd();
            String empGUID = employees.getGUID();
            String userGUID = usersEdit.getGUID();
            // an all-zero GUID means nothing is selected
            String empName = ((empGUID.equals("00000000-0000-0000-0000-000000000000"))
                    ? "" : employees.getName());
            // The ": " prefix is added only when an employee is picked, so searchReport stays
            // empty when no employee filter is set.
            if (!empName.isEmpty()) {
                empName = ": " + empName;
            }
            // TimeBegin, TimeEnd, Hours and Balance come back as empty strings. HoursMonth is the
            // shift's daily hours times 30, so an 8-hour shift gives 240; Coalesce turns a missing
            // value into 0. The inner joins drop any permanence that has no matching employee,
            // salary system or shift.
            String sql = " select " +
                "Permanences.Number, " +
                "Employees.Name as Name, " +
                "Permanences.Date, " +
                "Permanences.DateTime, " +
                "'' as TimeBegin, " +
                "'' as TimeEnd, " +
                "'' as Hours, " +
                "Coalesce(Shifts.NumberHours , 0) as HoursDay, " +
                "'' as Balance, " +
                "Coalesce(Shifts.NumberHours * 30 , 0) as HoursMonth, " +
                "Coalesce(Shifts.IsSystem24Hours , 0) as IsSystem24Hours, " +
                "Permanences.GUID as PermanenceGUID, " +
                "EmployeeGUID, " +
                "Employees.AccountGUID " +
            "from Permanences " +
            " inner join Employees on Employees.GUID = EmployeeGUID " +
            " inner join SalarySystems on SalarySystems.GUID = SalarySystemGUID " +
            " inner join Shifts on Shifts.GUID = ShiftGUID ";

            // Both date bounds are inclusive; the upper bound comes from getDateEnd. Both values
            // are spliced into the SQL text as quoted literals.
            sql += " where Permanences.Date >= '" + dateFrom + "' ";
            sql += " and Permanences.Date <= '" + dateTo + "' ";
            // The employee and user filters are each added only for a non-zero GUID, so a zero
            // GUID means all employees or all users.
            if (!empGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and EmployeeGUID = '" + empGUID + "' ";
            }
            if (!userGUID.equals("00000000-0000-0000-0000-000000000000")) {
                sql += " and Permanences.UserGUID = '" + userGUID + "' ";
            }
            // Rows are grouped by employee name and ordered by time within each employee.
            sql += " order by Employees.Name, Permanences.DateTime ";

            // The preview receives the SQL ready to run, plus the title, the date bounds and the
            // employee suffix for its header; the currency is left empty.
            Intent intent = new Intent(this, PermanencePreview.class);
            intent.putExtra("typeReport",
                getLang(R.string.permanence_preview));
            intent.putExtra("dateFrom", dateFrom);
            intent.putExtra("dateTo", dateTo);
            intent.putExtra("currencyReport", "");
            intent.putExtra("searchReport", empName);
            intent.putExtra("sql", sql);
            startActivity(intent);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc239", ex);
        }
    }
}
