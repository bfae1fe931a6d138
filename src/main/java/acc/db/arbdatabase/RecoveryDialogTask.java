/*
 * Builds and shows the database recovery dialog on whatever thread runs it. It preselects radio
 * buttons from host.version, wires OK to an UpdateDatabaseClickListener and Cancel to a dismiss
 * listener, and disables OK for an MSSQL database or for any accountMode outside a fixed set. Any
 * exception while the dialog is built is logged under DB331, and the dialog is not shown.
 */
package acc.db.arbdatabase;


import app.main.AppContext;
import android.widget.Button;
import android.widget.RadioButton;

import app.main.BillingUtils;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class RecoveryDialogTask implements Runnable {
    public final DbUpgrader host;
    public final ArbBaseActivity activity;

    public RecoveryDialogTask(DbUpgrader host, AppContext activity) {
        this.host = host;
        this.activity = activity;
    }

    @Override
    public void run() {
        ArbBaseActivity activity = this.activity;
        DbUpgrader host = this.host;

        try {
            final TitledDialog recoveryDialog = new TitledDialog(activity, R.layout.arb_db_recovery_database, arb.mhm.arbstandard.R.string.arb_recovery_database);

            final RadioButton rad2017 = (RadioButton) recoveryDialog.findViewById(R.id.radio2017);
            final RadioButton rad2018 = (RadioButton) recoveryDialog.findViewById(R.id.radio2018);
            final RadioButton rad2019 = (RadioButton) recoveryDialog.findViewById(R.id.radio2019);
            final RadioButton rad2020 = (RadioButton) recoveryDialog.findViewById(R.id.radio2020);
            final RadioButton rad2021 = (RadioButton) recoveryDialog.findViewById(R.id.radio2021);
            final RadioButton rad2022 = (RadioButton) recoveryDialog.findViewById(R.id.radio2022);
            final RadioButton rad2023 = (RadioButton) recoveryDialog.findViewById(R.id.radio2023);
            final RadioButton rad2024 = (RadioButton) recoveryDialog.findViewById(R.id.radio2024);

            // rad2017 is always set; each later button is set only when host.version exceeds its
            // threshold. For example, version 215000 sets 2017 through 2021 to true and 2022
            // through 2024 to false.
            rad2017.setChecked(true);
            rad2018.setChecked(host.version > 180000);
            rad2019.setChecked(host.version > 190000);
            rad2020.setChecked(host.version > 200000);
            rad2021.setChecked(host.version > 210000);
            rad2022.setChecked(host.version > 220000);
            rad2023.setChecked(host.version > 230000);
            rad2024.setChecked(host.version > 240000);

            final Button butOk = (Button) recoveryDialog.findViewById(R.id.buttonOK);
            // The OK listener gets the host, the activity and the dialog, so the recovery work can
            // use the upgrader's state and close the dialog.
            butOk.setOnClickListener(new UpdateDatabaseClickListener(host, activity, recoveryDialog));

            Button butCancel = (Button) recoveryDialog.findViewById(R.id.buttonCancel);
            butCancel.setOnClickListener(new DismissClickListener3(recoveryDialog));

            // OK is disabled on an MSSQL connection, while Cancel stays available.
            if (AppDatabase.getDatabase().typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                butOk.setEnabled(false);
            }

            // OK stays enabled only for accountMode 1, 11, 12, 14 or 15; this check runs after the
            // MSSQL one, so either condition alone disables the button.
            if (BillingUtils.accountMode != 1
                    && BillingUtils.accountMode != 15
                    && BillingUtils.accountMode != 12
                    && BillingUtils.accountMode != 11
                    && BillingUtils.accountMode != 14) {
                butOk.setEnabled(false);
            }

            recoveryDialog.show();
        } catch (Exception e) {
            ArbGlobal.addError("DB331", e);
        }
    }
}
