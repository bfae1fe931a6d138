/*
 * Edit card for rows of the NotesCancel table that adds a material reference and a group reference
 * to the base card columns. prepareCard registers the two extra columns. bindOrderParam writes
 * them into the save statement in that same order, and loadExtraValues reads them back into the
 * two pickers. clearFields empties both pickers when the card is reset.
 */
package acc.app.accapp;

import acc.app.acclib.GroupsEdit;
import acc.app.acclib.MaterialsEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardNotesCanecl extends GeneralCardActivity {

    public MaterialsEdit materials;
    public GroupsEdit groups;

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_notes_cancel);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("MaterialGUID");
        addExtraField("GroupGUID");
    }

    @Override
    public final void startSetting() {
        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(AppDatabase.getLangText(R.string.card_notes_orders));

        tableName = "NotesCancel";
        setupPermissions("card_notes_cancel", false, false);
        hasColor = true;
        hasOrder = true;
        hasCard = true;

        materials = (MaterialsEdit) findViewById(R.id.editMaterials);
        materials.infoLabel = (TextView) findViewById(R.id.textMaterials);
        materials.loadMaterials(this, false);

        groups = (GroupsEdit) findViewById(R.id.editGroups);
        groups.infoLabel = (TextView) findViewById(R.id.textGroups);
        groups.loadGroups(this, false);

        needsLayout = true;
        super.startSetting();
        // Assigned after super.startSetting has returned, so once this method finishes the value
        // is true whatever the base setup set.
        skipNameCheck = true;
    }

    @Override
    public final void clearFields(boolean skipInsert) {
        super.clearFields(true);
        try {
            materials.clearValue();
            groups.clearValue();
        } catch (Exception exception) {
            ArbGlobal.addError("Acc183", exception);
        }
    }

    @Override
    public final int bindOrderParam(ArbDbStatement command, int parameterIndex) throws SQLException {
        // Receives the position of the last parameter already bound and returns the position of
        // the last one it binds. For parameterIndex 6, MaterialGUID goes to 7, GroupGUID goes to
        // 8, and 8 is returned. The order must match the addExtraField calls in prepareCard.
        int index = parameterIndex + 1;
        command.bindGuid(index, materials.getGUID());
        index++;
        command.bindStr(index, groups.getGUID());
        return index;
    }

    @Override
    public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
        materials.setGUID(cursor.getGuid("MaterialGUID"));
        // The group is read as a plain string, matching bindOrderParam, which binds it with
        // bindStr rather than bindGuid.
        groups.setGUID(cursor.getStr("GroupGUID"));
    }
}
