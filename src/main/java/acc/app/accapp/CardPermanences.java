/*
 * Edit card for the Permanences table that ties an employee to a date and a time. It overrides
 * insert2 and update to build the SQL itself. Fixed columns come first, then Ord, Color and the
 * extra column when the matching flags are set, then the prepareCard columns through the base
 * builders. bindOrderParam binds the values for those last columns in the same order. Each
 * statement relies on the same flag checks being made while building its text and while binding
 * its values. clearFields returns the card to a state with no record, and validateInput requires
 * an employee.
 */
package acc.app.accapp;

import app.main.QueryHelper;
import app.main.StringUtil;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.EmployeesEdit;
import acc.app.acclib.TimeEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardPermanences extends GeneralCardActivity {
   public EmployeesEdit employees;
   public CalendarEdit date;
   public TimeEdit time;

   /**
    * Updates the current record in place. The statement text and the bindings follow the same
    * hasOrder, hasColor and extraColumn checks, so a column added to one must be added to the
    * other at the same point.
    */
   @Override
   public final boolean update(boolean skipValidation, boolean notUsed) throws Exception {
      String notes = this.notesEdit.getText().toString();
      boolean isActive = this.isViewCheckBox.isChecked();
      this.recordGuid = this.currentGuid;
      String sql = StringUtil.build(new StringBuilder(" update "), this.tableName,
            " set  Notes = ?, IsActive = ?, ModifiedDate = ?, UserGUID = ? ");
      if (this.hasOrder) {
         sql = QueryHelper.concat(sql, " , Ord = ? ");
      }

      if (this.hasColor) {
         sql = QueryHelper.concat(sql, " , Color = ? ");
      }

      String extraCol = this.extraColumn;
      if (!extraCol.equals("")) {
         sql = QueryHelper.concatFour(sql, " , ", extraCol, " = ? ");
      }

      // The text from buildSetClause sits between the optional columns and the GUID filter, which
      // is the point where bindOrderParam binds its three values.
      sql = QueryHelper.concat(QueryHelper.newBuilder(sql).append(this.buildSetClause()).toString(), " where GUID = ?");
      this.setCurrentGuid(this.currentGuid);
      ArbDbStatement command = AppDatabase.getDatabase().compileStatement(sql);
      // With none of the optional columns, the four fixed values take positions 1 to 4.
      // bindOrderParam(command, 4) then fills 5, 6 and 7 and returns 7, and the GUID for the where
      // clause goes to 8.
      int index = 1;
      command.bindStr(index, notes);
      ++index;
      command.bindBool(index, isActive);
      ++index;
      command.bindDateTime(index, AppDatabase.getDateTimeNow());
      ++index;
      command.bindGuid(index, AppDatabase.userGuid);
      index = index + 1;
      int orderNumber;
      if (this.hasOrder) {
         orderNumber = ArbConvert.StrToInt(this.orderEdit.getText().toString());
         command.bindInt(index, orderNumber);
         ++index;
      }

      if (this.hasColor) {
         command.bindColor(index, this.colorValue);
         ++index;
      }

      if (!extraCol.equals("")) {
         command.bindStr(index, this.fieldEdit.getText().toString());
         ++index;
      }

      // index points one past the last bound parameter
      command.bindGuid(this.bindOrderParam(command, index - 1) + 1, this.currentGuid);
      command.executeUpdate();
      if (this.hasCard) {
         this.saveCardImage(this.currentGuid);
      }

      AppDatabase.showMessage(R.string.meg_update_successfully);
      return true;
   }

   @Override
   public final boolean insert2(boolean skipValidation, boolean notUsed) throws Exception {
      // The new Number is one above the largest value getMaxNumber returns for numberField; for
      // example, 42 when the highest is 41.
      int codeValue = AppDatabase.getMaxNumber(this.tableName, this.numberField) + 1;
      this.recordGuid = ArbSQLGlobal.newGuid();
      // recordGuid is generated before the statement is built and made the current GUID. It is
      // used both as the inserted GUID and for saveCardImage.
      this.setCurrentGuid(this.recordGuid);
      String notes = this.notesEdit.getText().toString();
      boolean isActive = this.isViewCheckBox.isChecked();
      String sql = StringUtil.build(new StringBuilder(" insert into "), this.tableName,
            "  (Number, GUID, Notes, IsActive, ModifiedDate, UserGUID ");
      if (this.hasOrder) {
         sql = QueryHelper.concat(sql, ", Ord ");
      }

      if (this.hasColor) {
         sql = QueryHelper.concat(sql, ", Color ");
      }

      String extraCol = this.extraColumn;
      if (!extraCol.equals("")) {
         sql = QueryHelper.concatThree(sql, ", ", extraCol);
      }

      // The column list and the placeholder list are built separately. Every column appended here
      // needs a matching "?" below in the same order, including those from buildExtraColumns and
      // buildExtraPlaceholders.
      sql = QueryHelper.concat(QueryHelper.newBuilder(sql).append(this.buildExtraColumns()).toString(), " )values( ");
      sql = QueryHelper.concat(sql, " ?, ?, ?, ?, ?, ? ");
      if (this.hasOrder) {
         sql = QueryHelper.concat(sql, ", ? ");
      }

      if (this.hasColor) {
         sql = QueryHelper.concat(sql, ", ? ");
      }

      if (!extraCol.equals("")) {
         sql = QueryHelper.concat(sql, ", ? ");
      }

      sql = QueryHelper.concat(QueryHelper.newBuilder(sql).append(this.buildExtraPlaceholders()).toString(), " ) ");
      ArbDbStatement command = AppDatabase.getDatabase().compileStatement(sql);
      // The six fixed values fill positions 1 to 6, so with no optional columns bindOrderParam is
      // called with 6 and binds 7 to 9. Its return value is not needed, because nothing is bound
      // after it.
      int index = 1;
      command.bindInt(index, codeValue);
      ++index;
      command.bindGuid(index, this.recordGuid);
      ++index;
      command.bindStr(index, notes);
      ++index;
      command.bindBool(index, isActive);
      ++index;
      command.bindDateTime(index, AppDatabase.getDateTimeNow());
      ++index;
      command.bindGuid(index, AppDatabase.userGuid);
      index = index + 1;
      int orderNumber;
      if (this.hasOrder) {
         orderNumber = this.orderEdit.getInt();
         command.bindInt(index, orderNumber);
         ++index;
      }

      if (this.hasColor) {
         command.bindInt(index, this.colorValue);
         ++index;
      }

      if (!extraCol.equals("")) {
         command.bindStr(index, this.fieldEdit.getText().toString());
         ++index;
      }

      // index points one past the last bound parameter
      this.bindOrderParam(command, index - 1);
      command.executeInsert();
      if (this.hasCard) {
         this.saveCardImage(this.recordGuid);
      }

      AppDatabase.showMessage(R.string.meg_added_successfully);
      return true;
   }

   @Override
   public final void clearFields(boolean skipInsert) {
      // Does not call super.clearFields. Instead it resets the base editors itself, skipping any
      // that are null, and marks the card as holding no record with currentId -1 and the all-zero
      // GUID.
      try {
         this.employees.clearValue();
         this.date.reset();
         this.time.setCurrentTime();
         if (this.notesEdit != null) {
            this.notesEdit.setText("");
         }

         if (this.orderEdit != null) {
            this.orderEdit.setText("");
         }

         if (this.fieldEdit != null) {
            this.fieldEdit.setText("");
         }

         if (this.isViewCheckBox != null) {
            this.isViewCheckBox.setChecked(true);
         }

         this.currentId = -1;
         this.currentGuid = "00000000-0000-0000-0000-000000000000";
         if (this.hasCard) {
            this.loadCardImage("00000000-0000-0000-0000-000000000000");
         }
      } catch (Exception exception) {
         ArbGlobal.addError("Acc852", exception);
      }

      // The state change and list refresh have their own try block, so they still run when
      // resetting a field throws.
      try {
         this.changeState(5);
         refreshList(this.tableName);
      } catch (Exception exception) {
         ArbGlobal.addError("Acc852", exception);
      }

   }

   @Override
   public final int bindOrderParam(ArbDbStatement command, int parameterIndex) throws SQLException {
      // Binds EmployeeGUID, Date and DateTime at parameterIndex+1 to +3 and returns the last of
      // them. Date is bound as the picker's string, and DateTime combines the chosen time with the
      // picked date through toDateTimeStart.
      int index = parameterIndex + 1;
      command.bindGuid(index, this.employees.getGUID());
      ++index;
      command.bindStr(index, this.date.getDate());
      ++index;
      command.bindDateTime(index, this.time.toDateTimeStart(this.date.getDate()));
      return index;
   }

   @Override
   public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
      this.employees.setGUID(cursor.getGuid("EmployeeGUID"));
      this.date.setDate(cursor.getDate("Date"));
      this.time.setDate(cursor.getDateTime("DateTime"));
   }

   @Override
   public final void setupLayout() {
      this.setContentView(R.layout.card_permanences);
      this.startSetting();
   }

   @Override
   public final void prepareCard() {
      this.addExtraField("EmployeeGUID");
      this.addExtraField("Date");
      this.addExtraField("DateTime");
   }

   @Override
   public final boolean validateInput() {
      try {
         // A save is refused while the employee picker returns the all-zero GUID. The base
         // validateInput is not called, so this is the only check made.
         if (this.employees.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
            AppDatabase.showMessage(R.string.meg_check_employee);
            return false;
         }
      } catch (Exception exception) {
         ArbGlobal.addError("Acc852", exception);
         return false;
      }

      return true;
   }

   @Override
   public final void startSetting() {
      TextView titleTextView = (TextView)this.findViewById(R.id.textTitle);
      titleTextView.setText(this.getLang(R.string.card_permanences));
      this.tableName = "Permanences";
      this.setupPermissions("card_permanences", false, false);
      this.employees = (EmployeesEdit)this.findViewById(R.id.editEmployees);
      this.employees.loadEmployees(this);
      this.date = (CalendarEdit)this.findViewById(R.id.editDate);
      this.date.setDataSource(this);
      this.time = (TimeEdit)this.findViewById(R.id.editTime);
      this.time.setConnection(this);
      super.startSetting();
      // codeEdit is nulled after the base setup; insert2 takes Number from getMaxNumber rather
      // than from an edit field.
      this.codeEdit = null;
   }
}
