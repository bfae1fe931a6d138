/*
 * Group card screen. It edits a group's parent group and three flags, IsWeb, IsViewPos and
 * IsViewWaiters, on the Groups table through the GeneralCardActivity base. prepareCard lists those
 * columns, loadExtraValues fills the widgets from a row, and bindOrderParam binds them back in the
 * same order. startSetting hides option rows depending on settings and account mode. A color
 * button writes the card's current color to the group's materials straight to the database.
 */
package acc.app.accapp;

import app.main.BillingUtils;
import app.main.QueryHelper;

import acc.app.acclib.GroupsEdit;
import acc.db.arbdatabase.AppSettings;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GeneralCardActivity;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardGroups extends GeneralCardActivity {

    public GroupsEdit parentEdit;
    public CheckBox isWebCheck, viewPosCheck, viewWaitersCheck;

    /**
     * Binds the parent GUID at orderParam + 1, then the three flags, and returns the last index
     * used. With orderParam 3 the parent goes to 4 and the IsWeb call gets 5 for both index
     * arguments. The IsViewWaiters bind uses the index returned by the IsViewPos call without
     * incrementing.
     */
    @Override
    public final int bindOrderParam(ArbDbStatement stat, int orderParam) throws SQLException {
        int rowParam = orderParam;
        stat.bindGuid(++rowParam, this.parentEdit.getGUID());
        rowParam = QueryHelper.bindCheck(isWebCheck, stat, ++rowParam, rowParam, 1);
        rowParam = QueryHelper.bindCheck(viewPosCheck, stat, rowParam, rowParam, 1);
        stat.bindBool(rowParam, viewWaitersCheck.isChecked());
        return rowParam;
    }

    @Override
    public final void startSetting() {

        ((TextView) findViewById(R.id.textTitle))
                .setText(AppUtil.getString(R.string.card_groups));
        tableName = "Groups";
        setupPermissions("card_groups", false, false);
        hasCard = true;
        hasColor = true;
        hasOrder = true;
        // Registers Materials as a dependent table, and links parents through the ParentGUID
        // column of Groups itself.
        addDependentTable("Materials");
        setParentLink("Groups", "ParentGUID");
        parentEdit = (GroupsEdit) findViewById(R.id.editParent);
        parentEdit.loadGroups(this, false);
        isWebCheck = (CheckBox) findViewById(R.id.checkIsWeb);
        viewPosCheck = (CheckBox) findViewById(R.id.checkIsViewPos);
        viewWaitersCheck = (CheckBox) findViewById(R.id.checkIsViewWaiters);
        View layoutColor = findViewById(R.id.layoutChangeColor);
        layoutColor.setVisibility(View.VISIBLE);
        Button changeColorButton = (Button) findViewById(R.id.buttontChangeColor);
        changeColorButton.setOnClickListener(new ColorButtonListener());

        // The IsWeb row is always hidden, so its checkbox keeps whatever clearFields or
        // loadExtraValues set.
        View layoutChangeWeb = findViewById(R.id.layoutIsWeb);
        layoutChangeWeb.setVisibility(View.GONE);
        // The POS and waiter rows stay visible only when isPartPos is on and accountMode is 1, 11
        // or 7. The waiter row is also hidden when isSessionOne is false, and the parent row is
        // hidden for accountMode 14.
        boolean isVisibleStore = false;
        if (AppSettings.isPartPos) {
            if ((BillingUtils.accountMode == 1) ||
                    (BillingUtils.accountMode == 11) ||
                    (BillingUtils.accountMode == 7)) {
                isVisibleStore = true;
            }
        }
        if (!isVisibleStore) {
            findViewById(R.id.layoutIsViewPos).setVisibility(View.GONE);
            findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
        }
        if (!AppSettings.isSessionOne()) {
            findViewById(R.id.layoutIsViewWaiters).setVisibility(View.GONE);
        }
        if (BillingUtils.accountMode == 14) {
            findViewById(R.id.layoutParent).setVisibility(View.GONE);
        }
        hasSearch = true;
        super.startSetting();
    }

    /**
     * New groups start with no parent and all three flags checked; exceptions are logged under
     * Acc183.
     */
    @Override
    public final void clearFields(boolean isInsert) {
        super.clearFields(true);
        try {
            parentEdit.clearValue();
            isWebCheck.setChecked(true);
            viewPosCheck.setChecked(true);
            viewWaitersCheck.setChecked(true);

        } catch (Exception ex) {
            ArbGlobal.addError("Acc183", ex);
        }
    }


    /**
     * Fills the parent picker and the three flags from the columns listed in prepareCard.
     */
    @Override
    public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
        parentEdit.setGUID(cursor.getGuid("ParentGUID"));
        isWebCheck.setChecked(cursor.getBool("IsWeb"));
        viewPosCheck.setChecked(cursor.getBool("IsViewPos"));
        viewWaitersCheck.setChecked(cursor.getBool("IsViewWaiters"));
    }

    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_groups);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("ParentGUID");
        addExtraField("IsWeb");
        addExtraField("IsViewPos");
        addExtraField("IsViewWaiters");
    }


    /**
     * The self-parent check runs only once the card has a currentGuid other than the all-zero
     * value. Any exception is logged under Acc853 and the input counts as invalid.
     */
    @Override
    public final boolean validateInput() {
        try {
            // a group cannot be its own parent
            if (!this.currentGuid.equals("00000000-0000-0000-0000-000000000000")) {
                if (parentEdit.getGUID().equals(this.currentGuid)) {
                    AppUtil.showMessage(R.string.meg_please_check_main_record);
                    return false;
                }
            }

            return super.validateInput();
        } catch (Exception ex) {
            ArbGlobal.addError("Acc853", ex);
        }
        return false;
    }

    /**
     * Logs colorValue, then sets Color on every Materials row whose GroupGUID is currentGuid. The
     * SQL is built as text and run at once, apart from saving the card; errors are logged under
     * Acc643.
     */
    public final class ColorButtonListener implements View.OnClickListener {
        @Override
        public final void onClick(View v) {
            try {
                String string = Integer.toString(colorValue);
                ArbGlobal.addMes(string);
                String sql = " update Materials set  Color = " + Integer.toString(colorValue)
                        + " where GroupGUID = '" + currentGuid + "' ";
                AppUtil.getDatabase().execSQL(sql);
            } catch (Exception ex) {
                ArbGlobal.addError("Acc643", ex);
            }
        }
    }
}
