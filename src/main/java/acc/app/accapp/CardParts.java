/*
 * Edit card for the Parts table, related to Materials, holding a parent part, a printer, a branch
 * and three flags. prepareCard lists six extra columns, bindOrderParam binds them in the same
 * order when saving, and loadExtraValues reads them back into the pickers and check boxes.
 * clearFields restores the defaults. validateInput stops a part from naming itself as its own
 * parent, and a button opens ChartParts.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.PartsEdit;
import acc.app.acclib.PrintersEdit;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbDbButton;
import acc.db.arbdatabase.GeneralCardActivity;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardParts extends GeneralCardActivity {

    public PrintersEdit printers;
    public BranchsEdit branch;
    public PartsEdit parent;
    public CheckBox isMaster;
    public CheckBox isWithoutPrint;
    public CheckBox isOrderScreen;

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_parts);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("ParentGUID");
        addExtraField("PrinterGUID");
        addExtraField("BranchGUID");
        addExtraField("IsMaster");
        addExtraField("IsWithoutPrint");
        addExtraField("IsOrderScreen");
    }

    @Override
    public final boolean validateInput() {
        try {
            // The self-parent check is skipped while currentGuid is the all-zero GUID. Otherwise a
            // record whose chosen parent GUID equals its own is rejected with a message, and every
            // other case is left to the base validation.
            if (!currentGuid.equals("00000000-0000-0000-0000-000000000000")
                    && parent.getGUID().equals(currentGuid)) {
                AppDatabase.showMessage(R.string.meg_please_check_main_record);
                return false;
            }
            return super.validateInput();
        } catch (Exception exception) {
            ArbGlobal.addError("Acc853", exception);
            return false;
        }
    }

    @Override
    public final void startSetting() {
        TextView titleTextView = (TextView) findViewById(R.id.textTitle);
        titleTextView.setText(getLang(R.string.card_parts));

        tableName = "Parts";
        setupPermissions("card_parts", false, false);
        setRelatedTable("Materials");

        printers = (PrintersEdit) findViewById(R.id.editPrinters);
        printers.infoLabel = (TextView) findViewById(R.id.textPrinters);
        printers.loadPrinters(this);

        branch = (BranchsEdit) findViewById(R.id.editBranchDef);
        branch.infoLabel = (TextView) findViewById(R.id.textBranchDef);
        branch.loadBranches(this);

        // Unlike the printer and branch pickers, the parent picker is given no info label.
        parent = (PartsEdit) findViewById(R.id.editParent);
        parent.loadParts(this);

        isMaster = (CheckBox) findViewById(R.id.checkIsMaster);
        isWithoutPrint = (CheckBox) findViewById(R.id.checkIsWithoutPrint);
        isOrderScreen = (CheckBox) findViewById(R.id.checkIsOrderScreen);

        ArbDbButton chart = (ArbDbButton) findViewById(R.id.buttonChartParts);
        chart.setOnClickListener(new ChartButtonClickListener());

        needsLayout = true;
        super.startSetting();
    }

    @Override
    public final int bindOrderParam(ArbDbStatement command, int parameterIndex) throws SQLException {
        // Binds the parent, printer and branch GUIDs at parameterIndex+1 to +3. Each bindCheck
        // call receives the current position, and its return value becomes the next position.
        // IsOrderScreen is bound at the final position, which is returned as the last index bound.
        // The order must follow the six addExtraField calls in prepareCard.
        int index = parameterIndex + 1;
        command.bindGuid(index, parent.getGUID());
        index++;
        command.bindGuid(index, printers.getGUID());
        index++;
        command.bindGuid(index, branch.getGUID());
        index++;
        index = QueryHelper.bindCheck(isMaster, command, index, index, 1);
        index = QueryHelper.bindCheck(isWithoutPrint, command, index, index, 1);
        command.bindBool(index, isOrderScreen.isChecked());
        return index;
    }

    @Override
    public final void clearFields(boolean skipInsert) {
        super.clearFields(true);
        try {
            parent.clearValue();
            printers.clearValue();
            branch.clearValue();
            // A cleared card defaults to IsMaster checked and the other two flags unchecked.
            isMaster.setChecked(true);
            isWithoutPrint.setChecked(false);
            isOrderScreen.setChecked(false);
        } catch (Exception exception) {
            ArbGlobal.addError("Acc183", exception);
        }
    }

    @Override
    public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
        parent.setGUID(cursor.getGuid("ParentGUID"));
        printers.setGUID(cursor.getGuid("PrinterGUID"));
        branch.setGUID(cursor.getGuid("BranchGUID"));
        isMaster.setChecked(cursor.getBool("IsMaster"));
        isWithoutPrint.setChecked(cursor.getBool("IsWithoutPrint"));
        isOrderScreen.setChecked(cursor.getBool("IsOrderScreen"));
    }

    /**
     * A non-static inner class, so it can pass CardParts.this as the Context for the Intent that
     * starts ChartParts.
     */
    public final class ChartButtonClickListener implements View.OnClickListener {
        @Override
        public final void onClick(View view) {
            CardParts.this.startActivity(new Intent(CardParts.this, ChartParts.class));
        }
    }
}
