/*
 * Edits rows of the Addy table, shown as the regions card, as a tree in which each row can point
 * to a parent row and a default branch. startSetting wires the two pickers, and prepareCard names
 * ParentGUID and BranchGUID as extra columns. bindOrderParam binds them in that order when saving,
 * and loadExtraValues restores them when loading.
 */
package acc.app.accapp;

import acc.app.acclib.AddyEdit;
import acc.app.acclib.BranchsEdit;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardAddy extends GeneralCardActivity
{
    public AddyEdit parentEdit;
    public BranchsEdit branchEdit;

    @Override
    public final void clearFields(boolean clearGuid)
    {
        super.clearFields(true);

        try {
            parentEdit.clearText();
            branchEdit.clearText();
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc183", ex);
        }
    }

    @Override
    public final int bindOrderParam(ArbDbStatement stm, int index) throws SQLException
    {
        // Pre-increment puts the first value at index+1, and the returned index is the last
        // parameter bound.
        stm.bindGuid(++index, parentEdit.getGUID());
        stm.bindGuid(++index, branchEdit.getGUID());
        return index;
    }

    @Override
    public final void loadExtraValues(ArbDbCursor cr) throws Exception
    {
        parentEdit.setGUID(cr.getGuid("ParentGUID"));
        branchEdit.setGUID(cr.getGuid("BranchGUID"));
    }

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_addy);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("ParentGUID");
        addExtraField("BranchGUID");
    }

    @Override
    public final boolean validateInput()
    {
        try {
            // Rejects a row chosen as its own parent once the row has a GUID other than the
            // literal. An exception during the check blocks the save and is logged under Acc847.
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000") && parentEdit.getGUID().equals(currentGuid))
            {
                showMes(R.string.meg_check_group);
                return false;
            }
            return super.validateInput();
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc847", ex);
            return false;
        }
    }

    @Override
    public final void startSetting()
    {
        try {
            TextView textTitle = findViewById(R.id.textTitle);
            textTitle.setText(getLang(R.string.card_regions));

            tableName = "Addy";
            setupPermissions("card_address", false, false);
            super.hasCard = false;
            hasColor = false;
            hasOrder = true;

            parentEdit = findViewById(R.id.editParent);
            parentEdit.loadAddresses(this);

            branchEdit = findViewById(R.id.editBranchDef);
            branchEdit.infoLabel = (TextView)findViewById(R.id.textBranchDef);
            branchEdit.loadBranches(this);

            isTree = true;
        } catch (Exception ex)
        {
            ArbGlobal.addError("Acc1061", ex);
        }
        // Called outside the try, so the base setup runs even when wiring the pickers fails.
        super.startSetting();
    }

}
