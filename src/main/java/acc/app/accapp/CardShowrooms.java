/*
 * Edits a Showrooms record with one extra column, ParentGUID, which links a showroom to another
 * showroom picked in parentEdit. The parent is registered, loaded, cleared and bound like the
 * other card columns, and validateInput rejects a record that points to itself.
 */
package acc.app.accapp;

import acc.app.acclib.ShowroomsEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GeneralCardActivity;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardShowrooms extends GeneralCardActivity {

  public ShowroomsEdit parentEdit;

  @Override
  public final void clearFields(boolean clearCustom) {
    super.clearFields(true);
    try {
      parentEdit.clearText();

    } catch (Exception ex) {
      ArbGlobal.addError("Acc183", ex);
    }
  }

  @Override
  public final int bindOrderParam(ArbDbStatement ps, int paramIndex) throws SQLException {
    int i = paramIndex;
    ps.bindGuid(++i, parentEdit.getGUID());
    return i;
  }

  @Override
  public final void loadExtraValues(ArbDbCursor rs) throws Exception {
    parentEdit.setGUID(rs.getGuid("ParentGUID"));
  }

  @Override
  public final void setupLayout() {
    setContentView(R.layout.card_showrooms);
    startSetting();

  }

  @Override
  public final void prepareCard() {
    addExtraField("ParentGUID");
  }

  @Override
  public final boolean validateInput() {
    try {

      // A record cannot be its own parent.
      if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && parentEdit.getGUID().equals(currentGuid)) {
        AppDatabase.showMessage(R.string.meg_please_check_main_record);
        return false;
      }
      return super.validateInput();

    } catch (Exception ex) {
      ArbGlobal.addError("Acc853", ex);
      return false;
    }
  }

  @Override
  public final void startSetting() {
    titleText2 = getLang(R.string.card_showrooms);
    tableName = "Showrooms";
    setGroup("Tables");
    setupPermissions("card_showrooms", false, false);
    hasOrder = true;
    hasColor = true;
    parentEdit = (ShowroomsEdit) findViewById(R.id.editParent);
    parentEdit.loadShowrooms(this);
    isReady = true;

    super.startSetting();
  }


}
