/*
 * Edits a Reviews record: malady, treatment, drug and price as text, a date, and a linked patient
 * GUID. Columns are registered in prepareCard, loaded in loadExtraValues and bound back in the
 * same order by bindOrderParam. bindOrderParam returns the position of PatientGUID, the last one
 * bound.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.app.acclib.CalendarEdit;
import acc.app.acclib.PatientsEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardReviews extends GeneralCardActivity {


  public ArbDBEditText maladyEdit;
  public ArbDBEditText treatmentEdit;
  public ArbDBEditText drugEdit;
  public ArbDBEditText priceEdit;
  public CalendarEdit dateEdit;
  public PatientsEdit patientsEdit;

  @Override
  public final int bindOrderParam(ArbDbStatement ps, int paramIndex) throws SQLException {
    int n;
    n = QueryHelper.bindString(maladyEdit, ps, ++paramIndex, paramIndex, 1);
    n = QueryHelper.bindString(treatmentEdit, ps, n, n, 1);
    n = QueryHelper.bindString(drugEdit, ps, n, n, 1);
    // Price is kept as text here: it is read with getStr and bound with bindString, not as a
    // number.
    n = QueryHelper.bindString(priceEdit, ps, n, n, 1);
    ps.bindDate(n, dateEdit.getDate());
    ps.bindGuid(++n, patientsEdit.getGUID());
    return n;
  }


  @Override
  public final void clearFields(boolean clearCustom) {
    super.clearFields(true);
    try {
      maladyEdit.setText("");
      treatmentEdit.setText("");
      drugEdit.setText("");
      priceEdit.setText("");
      patientsEdit.setText("");
      dateEdit.clearValue();
    } catch (Exception ex) {
      ArbGlobal.addError("Acc183", ex);
    }
  }


  @Override
  public final void loadExtraValues(ArbDbCursor rs) throws Exception {

    maladyEdit.setText(rs.getStr("Malady"));
    treatmentEdit.setText(rs.getStr("Treatment"));
    drugEdit.setText(rs.getStr("Drug"));
    priceEdit.setText(rs.getStr("Price"));
    dateEdit.setDate(rs.getDate("Date"));
    patientsEdit.setGUID(rs.getGuid("PatientGUID"));

  }

  @Override
  public final void setupLayout() {
    setContentView(R.layout.card_reviews);
    startSetting();
  }

  @Override
  public final void prepareCard() {
    addExtraField("Malady");
    addExtraField("Treatment");
    addExtraField("Drug");
    addExtraField("Price");
    addExtraField("Date");
    addExtraField("PatientGUID");
  }

  @Override
  public final boolean validateInput() {
    try {
      nameEdit.setText(codeEdit.getStr());
      latinNameEdit.setText(codeEdit.getStr());
      if (patientsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000")) {
        AppDatabase.showMessage(R.string.meg_check_patient);
        return false;
      }
      return super.validateInput();

    } catch (Exception ex) {
      ArbGlobal.addError("Acc583", ex);
      return false;
    }
  }

  @Override
  public final void startSetting() {
    ((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.reviews));
    tableName = "Reviews";
    setupPermissions("reviews", false, false);
    hasCard = true;
    hasColor = false;

    maladyEdit = (ArbDBEditText) findViewById(R.id.editMalady);
    treatmentEdit = (ArbDBEditText) findViewById(R.id.editTreatment);
    drugEdit = (ArbDBEditText) findViewById(R.id.editDrug);
    priceEdit = (ArbDBEditText) findViewById(R.id.editPrice);
    dateEdit = (CalendarEdit) findViewById(R.id.editDate);
    // The date edit is given this activity through setDataSource, and the patient picker is filled
    // before the base startSetting runs.
    dateEdit.setDataSource(this);

    patientsEdit = (PatientsEdit) findViewById(R.id.editPatients);
    patientsEdit.loadPatients(this);

    super.startSetting();

  }


}
