/*
 * Edits an account card in one of two modes chosen by parentCheck. When it is checked, saving
 * inserts a new account under the account picked in parentEdit. When it is unchecked, saving
 * rewrites the name, latin name and balance type of the existing account picked in accountEdit.
 * loadExtraValues and clearFields set the mode, and updateEnabledState keeps only the picker of
 * the current mode enabled. startSetting has to run first, because the methods that touch the
 * views dereference the fields it binds.
 */
package app.main;

import acc.app.acclib.AccountsEdit;
import acc.db.arbdatabase.AccountQueries;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.DbSearchField;
import acc.db.arbdatabase.GeneralCardActivity;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SqlText;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

@SuppressWarnings({"unused", "ConstantConditions", "UnnecessaryLocalVariable"})
public class AccountEdit extends GeneralCardActivity {
    public CheckBox parentCheck;
    public TextView parentLabel;
    public TextView accountLabel;
    public AccountsEdit parentEdit;
    public AccountsEdit accountEdit;

    // Returns the GUID of the account that was inserted or updated, and stores balanceType as
    // given. Database failures from either branch reach the caller.
    public final String saveAccount(int balanceType) throws Exception {
        if (parentCheck.isChecked()) {
            boolean isMyParentBalance = true;
            String pAccount = parentEdit.getGUID();
            String name = nameEdit.getStr().trim();
            String latinName = latinNameEdit.getStr().trim();
            // A fresh GUID is passed to the insert, but the method works with the value
            // insertAccount returns. The cost-centre update and the caller both use that returned
            // value.
            String newAccountGuid = ArbSQLGlobal.newGuid();
            String guid = AccountQueries.insertAccount(balanceType,
                    pAccount, name, latinName, newAccountGuid, isMyParentBalance);

            boolean needPoint = AppOptions.isPrinterDetected;
            if (needPoint) {
                String defaultCost = defaultCostGuid();
                // The cost-centre update runs only when printer detection is on and both the
                // returned GUID and defaultCostGuid() differ from the zero GUID. defaultCostGuid
                // and defaultParentGuid are public and non-final, so subclasses can supply other
                // values.
                if (!guid.equals("00000000-0000-0000-0000-000000000000")
                        && !defaultCost.equals("00000000-0000-0000-0000-000000000000")) {
                    String BS = "update Accounts set  IsForceCostCenter = "
                            + SqlText.booleanToSql(true) +
                            " , CostGUID = " + '\'' + defaultCost + '\'';
                    BS = BS + " where GUID = " + '\'' + guid + '\'';
                    AppDatabase.getDb().execSQL(BS);
                }
            }
            return guid;
        } else {

            String Acountguid2 = accountEdit.getGUID();
            String myName = nameEdit.getStr().trim();
            String myLatinName = latinNameEdit.getStr().trim();
            // Only the update branch falls back to the name when the latin name is blank. For
            // example, name Cash with an empty latin name stores Cash in both columns.
            if (myLatinName.equals(""))
                myLatinName = myName;
            try {
                // Single quotes in the names are doubled so they stay inside the SQL literal; a
                // value like A'B is written as A''B.
                String BSll = " update Accounts set " +
                        " Name = " + '\'' + myName.replace("'", "''") + '\'' +
                        ", LatinName = " + '\'' + myLatinName.replace("'", "''") + '\'' +
                        ", TypeBalance = " + Integer.toString(balanceType);
                BSll = BSll + " where GUID = " + '\'' + Acountguid2 + '\'';
                AppDatabase.getDb().execSQL(BSll);
            } catch (Exception er) {
                // The error is logged under its code and then rethrown, so the save still fails
                // for the caller.
                ArbGlobal.addError("Acc349", er);
                throw er;
            }
            return Acountguid2;
        }
    }

    public String defaultParentGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    public String defaultCostGuid() {
        return "00000000-0000-0000-0000-000000000000";
    }

    @Override
    public void clearFields(boolean clearCode) {
        // Resets the base fields, then puts the card into new-account mode: the parent comes from
        // defaultParentGuid(), no account is set and the checkbox is checked. Errors here are
        // logged and not rethrown.
        super.clearFields(true);
        try {
            parentEdit.setGUID(defaultParentGuid());
            accountEdit.setGUID("00000000-0000-0000-0000-000000000000");
            parentCheck.setChecked(true);
            updateEnabledState();
        } catch (Exception e) {
            ArbGlobal.addError("Acc176", e);
        }

    }

    public void onAccountSet(String newGuid) {
    }

    @Override
    public void loadExtraValues(ArbDbCursor cursor)
            throws Exception {
        // A zero AccountGUID opens the card in insert-under-parent mode. Any other value switches
        // to edit mode with the parent picker emptied.
        String guid = cursor.getGuid("AccountGUID");
        accountEdit.setGUID(guid);
        if (guid.equals("00000000-0000-0000-0000-000000000000")) {
            parentEdit.setGUID(defaultParentGuid());
            parentCheck.setChecked(true);
        } else {
            parentEdit.setText("");
            parentCheck.setChecked(false);
        }
        updateEnabledState();
    }

    // Exactly one picker and its label is enabled at a time, following the checkbox.
    public final void updateEnabledState() {
        parentEdit.setEnabled(parentCheck.isChecked());
        accountEdit.setEnabled(!parentCheck.isChecked());
        parentLabel.setEnabled(parentCheck.isChecked());
        accountLabel.setEnabled(!parentCheck.isChecked());
    }

    @Override
    public void startSetting() {
        // The views are bound before super.startSetting(); clearFields, loadExtraValues and
        // updateEnabledState all dereference these fields.
        this.parentCheck = (CheckBox) this.findViewById(R.id.checkIsParent);
        this.parentLabel = (TextView) this.findViewById(R.id.textParent);
        this.accountLabel = (TextView) this.findViewById(R.id.textAccount);
        this.parentEdit = (AccountsEdit) this.findViewById(R.id.editParent);
        this.parentEdit.infoLabel = (TextView) this.findViewById(R.id.textParent);
        // The parent picker lists accounts matching the filter IsView = 1, while the account
        // picker below lists leaf accounts only.
        this.parentEdit.loadAccounts(this, "(IsView = 1)");

        this.accountEdit = (AccountsEdit) this.findViewById(R.id.editAccount);
        this.accountEdit.infoLabel = (TextView) this.findViewById(R.id.textAccount);
        this.accountEdit.loadLeafAccounts(this);
        super.startSetting();
        this.parentCheck.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                updateEnabledState();
            }
        });
        // Picking a parent forwards the row GUID to onAccountSet, which is empty here and open for
        // overriding.
        parentEdit.setOnSetGuid(new DbSearchField.OnGuidSetListener() {
            @Override
            public void onGuidChanged(RowData r, String guid) {
                onAccountSet(r.guid);
            }
        });
    }

    @Override
    public boolean validateInput() {
        try {
            // At least one of parent or account must be non-zero, and edit mode needs a non-zero
            // account, before the base checks run.
            boolean hasParent = !parentEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");
            boolean hasLeaf = !accountEdit.getGUID().equals("00000000-0000-0000-0000-000000000000");
            // Input passes when an account is picked, or when a parent is picked with the checkbox
            // checked. For example, checkbox checked with a zero parent and no account shows the
            // branch message and returns false.
            if (!hasLeaf && (!hasParent || !parentCheck.isChecked())) {
                showMesDialog(R.string.meg_check_branch_account);
                return false;
            }
            return super.validateInput();
        } catch (Exception err) {
            // Any exception is logged and treated as invalid input.
            ArbGlobal.addError("Acc349", err);
            return false;
        }
    }

    @Override
    public boolean validateBeforeSave() throws Exception {
        return super.validateBeforeSave();
    }
}
