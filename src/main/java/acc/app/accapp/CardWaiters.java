/*
 * Edits one row of the Hosts table, whose widgets hold a waiter's password, linked user, two POS
 * patterns, branch, phone, permission flags and type. startSetting finds and loads the widgets,
 * and prepareCard names the columns. loadExtraValues fills the widgets from a stored row, and
 * bindOrderParam writes them back into a statement in the same column order that prepareCard
 * lists. clearFields sets the defaults for a new card. validateInput adjusts the delivery flag and
 * the pattern pair and checks the required links before handing over to the base validation.
 */
package acc.app.accapp;

import app.main.OptionLabels;
import app.main.QueryHelper;

import acc.app.acclib.BranchsEdit;
import acc.app.acclib.PosPatternsEdit;
import acc.app.acclib.UsersEdit;
import acc.app.acclib.WaiterTypeSpinner;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppUtil;
import acc.db.arbdatabase.GeneralCardActivity;

import android.text.InputType;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardWaiters extends GeneralCardActivity
{
    /****************************************************************************
     ************************** Control Variable ********************************
     ****************************************************************************/

    public ArbDBEditText passwordEdit;
    /**
     * First POS pattern; validateInput refuses to save while its GUID is the all-zero value.
     */
    public PosPatternsEdit posPatternsEdit;
    /**
     * Optional second pattern; validateInput resets it to the all-zero GUID when it names the same
     * pattern as posPatternsEdit, compared without regard to letter case.
     */
    public PosPatternsEdit posPatterns2Edit;
    public BranchsEdit branchEdit;
    public UsersEdit usersEdit;
    public CheckBox isCloseCheck;
    public CheckBox cancelOrderCheck;
    public CheckBox isPrintCheck;
    public CheckBox isEditCheck;
    public CheckBox isSettingCheck;
    public CheckBox isDeliveryCheck;
    public CheckBox isPaymentCheck;
    public CheckBox isChangePriceCheck;
    public CheckBox viewPosCheck;
    public ArbDBEditText phoneEdit;
    /**
     * Its index is what goes into the Type column, while validateInput reads its item number to
     * decide the delivery flag.
     */
    public WaiterTypeSpinner typeSpinner;

    /****************************************************************************
     ********************** Overridden Function Variable ************************
     ****************************************************************************/

    @Override
    public final int bindOrderParam(ArbDbStatement dbSqlStm, int offset) throws SQLException
    {
        // Each bind is preceded by an increment, so the incoming offset is the last slot already
        // used and the first value here goes into offset + 1.
        offset++;
        // The password is trimmed, encrypted and trimmed again before binding; loadExtraValues
        // decrypts the stored value back into the edit field.
        dbSqlStm.bindStr(offset, AppUtil.encrypt(passwordEdit.getStr().trim()).trim());
        offset++;
        dbSqlStm.bindGuid(offset, usersEdit.getGUID());
        offset++;
        dbSqlStm.bindGuid(offset, posPatternsEdit.getGUID());
        offset++;
        dbSqlStm.bindGuid(offset, posPatterns2Edit.getGUID());
        offset++;
        dbSqlStm.bindGuid(offset, branchEdit.getGUID());
        offset++;
        // From here the QueryHelper calls are given the offset and return the next one, so the
        // explicit increments stop; the phone and then the nine flags follow in the order
        // prepareCard lists IsClose to IsViewPos.
        offset = QueryHelper.bindString(phoneEdit, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(isCloseCheck, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(cancelOrderCheck, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(isPrintCheck, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(isEditCheck, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(isSettingCheck, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(isDeliveryCheck, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(isPaymentCheck, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(isChangePriceCheck, dbSqlStm, offset, offset, 1);
        offset = QueryHelper.bindCheck(viewPosCheck, dbSqlStm, offset, offset, 1);
        // Type is bound at the offset returned by the last flag call without a further increment,
        // and that same offset is returned to the caller.
        dbSqlStm.bindInt(offset, typeSpinner.getIndex());

        return offset;
    }

    @Override
    public final void startSetting()
    {
        titleText2 = AppUtil.getString(R.string.card_waiters);
        // tableName is set to Hosts here, before the base setup runs in super.startSetting at the
        // end of this method.
        tableName = "Hosts";
        setupPermissions("card_waiters", false, false);

        setModuleName("Pos");

        passwordEdit = (ArbDBEditText) findViewById(R.id.editPassword);
        // The text class and password variation are combined so the typed password is masked.
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The user, pattern and branch pickers each load their choice lists with this activity as
        // context.
        usersEdit = (UsersEdit) findViewById(R.id.editUsers);
        usersEdit.infoLabel = (TextView) findViewById(R.id.textUsers);
        usersEdit.loadUsers(this);

        posPatternsEdit = (PosPatternsEdit) findViewById(R.id.editPatterns);
        posPatternsEdit.loadPosPatterns(this);

        posPatterns2Edit = (PosPatternsEdit) findViewById(R.id.editPatterns2);
        posPatterns2Edit.loadPosPatterns(this);

        branchEdit = (BranchsEdit) findViewById(R.id.editBranch);
        branchEdit.infoLabel = (TextView) findViewById(R.id.textBranch);
        branchEdit.loadBranches(this);

        phoneEdit = (ArbDBEditText) findViewById(R.id.editPhone);

        isCloseCheck = (CheckBox) findViewById(R.id.checkIsClose);
        cancelOrderCheck = (CheckBox) findViewById(R.id.checkCancelOrder);
        isPrintCheck = (CheckBox) findViewById(R.id.checkIsPrint);
        isEditCheck = (CheckBox) findViewById(R.id.checkIsEdit);
        isSettingCheck = (CheckBox) findViewById(R.id.checkIsSetting);
        isDeliveryCheck = (CheckBox) findViewById(R.id.checkIsDelivery);
        isPaymentCheck = (CheckBox) findViewById(R.id.checkIsPayment);
        isChangePriceCheck = (CheckBox) findViewById(R.id.checkIsChangePrice);
        viewPosCheck = (CheckBox) findViewById(R.id.checkViewPos);

        typeSpinner = (WaiterTypeSpinner) findViewById(R.id.spinnerType);

        try
        {
            // The spinner's items come from OptionLabels.screenSettingTabs with numbers attached;
            // a failure here is logged under Acc229 and setup carries on with the spinner as it
            // is.
            typeSpinner.setItemsWithNumbers(this, null, OptionLabels.screenSettingTabs);
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc229", e);
        }

        // isReady is raised only after every widget has been found, and before the base
        // startSetting runs.
        isReady = true;

        super.startSetting();
    }

    @Override
    public final void clearFields(boolean isKeepMaster)
    {
        // The base clear runs with true regardless of the argument; only the fields below are
        // reset by this override.
        super.clearFields(true);

        try
        {
            passwordEdit.setText("");
            phoneEdit.setText("");
            isCloseCheck.setChecked(false);
            cancelOrderCheck.setChecked(false);
            isPrintCheck.setChecked(false);
            isEditCheck.setChecked(false);
            // A new card starts with only the setting flag ticked and every other flag cleared.
            isSettingCheck.setChecked(true);
            isDeliveryCheck.setChecked(false);
            isPaymentCheck.setChecked(false);
            isChangePriceCheck.setChecked(false);
            viewPosCheck.setChecked(false);
            // The branch is cleared and the type goes back to index 0, but the user and both
            // pattern pickers are left as they are.
            branchEdit.clearValue();
            typeSpinner.setIndex(0);
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc183", e);
        }
    }

    @Override
    public final void loadExtraValues(ArbDbCursor dtCard) throws Exception
    {
        // Columns are read by the names prepareCard registers; the stored password is decrypted
        // before display, mirroring the encryption in bindOrderParam.
        passwordEdit.setText(AppUtil.decrypt(dtCard.getStr("Password")));
        usersEdit.setGUID(dtCard.getGuid("UserBillGUID"));
        posPatternsEdit.setGUID(dtCard.getGuid("PosPatternsGUID"));
        posPatterns2Edit.setGUID(dtCard.getGuid("PosPatterns2GUID"));
        branchEdit.setGUID(dtCard.getGuid("BranchGUID"));
        phoneEdit.setText(dtCard.getStr("Phone"));
        isCloseCheck.setChecked(dtCard.getBool("IsClose"));
        cancelOrderCheck.setChecked(dtCard.getBool("IsCancelOrder"));
        isPrintCheck.setChecked(dtCard.getBool("IsPrint"));
        isEditCheck.setChecked(dtCard.getBool("IsEdit"));
        isSettingCheck.setChecked(dtCard.getBool("IsSetting"));
        isDeliveryCheck.setChecked(dtCard.getBool("IsDelivery"));
        isPaymentCheck.setChecked(dtCard.getBool("IsPayment"));
        isChangePriceCheck.setChecked(dtCard.getBool("IsChangePrice"));
        viewPosCheck.setChecked(dtCard.getBool("IsViewPos"));
        // Type holds the spinner index, the same value bindOrderParam writes.
        typeSpinner.setIndex(dtCard.getInt("Type"));
    }

    @Override
    public final void setupLayout()
    {
        setContentView(R.layout.card_waiters);
        startSetting();
    }

    @Override
    public final void prepareCard()
    {
        // The column order here matches the bind order in bindOrderParam: password, user, two
        // patterns, branch, phone, nine flags, then Type.
        addField("Password");
        addField("UserBillGUID");
        addField("PosPatternsGUID");
        addField("PosPatterns2GUID");
        addField("BranchGUID");
        addField("Phone");
        addField("IsClose");
        addField("IsCancelOrder");
        addField("IsPrint");
        addField("IsEdit");
        addField("IsSetting");
        addField("IsDelivery");
        addField("IsPayment");
        addField("IsChangePrice");
        addField("IsViewPos");
        addField("Type");
    }

    /****************************************************************************
     ********************* Overridden Validation Functions **********************
     ****************************************************************************/

    @Override
    public final boolean validateInput()
    {
        try
        {
            // The delivery flag is overwritten from the spinner, ticked only when the selected
            // item's number is 2, whatever the user set; this runs before the checks below, so it
            // sticks even when validation fails.
            isDeliveryCheck.setChecked(typeSpinner.getNumber() == 2);

            // Both GUIDs are upper-cased before comparing, so the same pattern in different letter
            // case counts as a duplicate; the second is then set to the all-zero GUID rather than
            // refusing the save.
            if(posPatternsEdit.getGUID().toUpperCase().equals(posPatterns2Edit.getGUID().toUpperCase()))
            {
                posPatterns2Edit.setGUID("00000000-0000-0000-0000-000000000000");
            }

            // A linked user is required and is checked before the first pattern; the all-zero GUID
            // stops the save with a message.
            if(usersEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            {
                AppUtil.showMessage(R.string.meg_check_user);
                return false;
            }

            if(posPatternsEdit.getGUID().equals("00000000-0000-0000-0000-000000000000"))
            {
                AppUtil.showMessage(R.string.meg_check_pattern);
                return false;
            }

            // Only when both links are set does the base validation decide the result; any
            // exception is logged and treated as a failed validation.
            return super.validateInput();
        }
        catch(Exception e)
        {
            ArbGlobal.addError("Acc742", e);
            return false;
        }
    }
}
