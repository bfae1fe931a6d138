/*
 * Screen that edits six clinic text details held in static SettingsActivity fields. onCreate binds
 * the six text fields and then calls loadSettings to fill them; onSettingsSaved reads each field
 * with getStr and stores it back. Fields are paired one to one with static values in both methods,
 * so adding a detail means changing the declarations, the bindings, loadSettings and
 * onSettingsSaved together.
 */
package acc.app.accapp;

import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.ArbDBEditText;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public class SettingClinic extends SettingsActivity {

    public ArbDBEditText emailField;
    public ArbDBEditText mobileField;
    public ArbDBEditText phoneField;
    public ArbDBEditText specializationField;
    public ArbDBEditText addressField;
    public ArbDBEditText doctorNameField;

    @Override
    public final void onSettingsSaved() {
        // Values are copied in order. An exception stops the copy, leaving earlier values saved
        // and later ones untouched, and it is only logged.
        try {
            SettingsActivity.clinicEmail = emailField.getStr();
            SettingsActivity.clinicMobile = mobileField.getStr();
            SettingsActivity.clinicPhone = phoneField.getStr();
            SettingsActivity.specialization = specializationField.getStr();
            SettingsActivity.clinicAddress = addressField.getStr();
            SettingsActivity.doctorName = doctorNameField.getStr();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
        }
    }

    /**
     * Must run after the six bindings in onCreate, because a null field makes setText throw.
     */
    public final void loadSettings() {
        emailField.setText(SettingsActivity.clinicEmail);
        mobileField.setText(SettingsActivity.clinicMobile);
        phoneField.setText(SettingsActivity.clinicPhone);
        specializationField.setText(SettingsActivity.specialization);
        addressField.setText(SettingsActivity.clinicAddress);
        doctorNameField.setText(SettingsActivity.doctorName);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.setting_clinic);
        try {
            ImageView imageView = (ImageView) this.findViewById(R.id.imageMenu);
            imageView.setOnClickListener(new SettingsActivity.MenuClickListener());
            TextView txtTitle = (TextView) this.findViewById(R.id.textTitle);
            txtTitle.setText(R.string.clinic_setting);
            txtTitle.setOnClickListener(new ArbBaseActivity.ProcessorClickListener());
            txtTitle.setOnLongClickListener(new ArbBaseActivity.ProcessorLongClickListener());
            setLayoutColorAndLang();

            emailField = (ArbDBEditText) this.findViewById(R.id.editClinicEmail);
            mobileField = (ArbDBEditText) this.findViewById(R.id.editClinicMobile);
            phoneField = (ArbDBEditText) this.findViewById(R.id.editClinicPhone);
            specializationField = (ArbDBEditText) this.findViewById(R.id.editSpecialization);
            addressField = (ArbDBEditText) this.findViewById(R.id.editClinicAddress);
            doctorNameField = (ArbDBEditText) this.findViewById(R.id.editDoctorName);

            // Any failure in binding or loading reaches the catch, which logs it and closes the
            // screen through errorSettingClose.
            loadSettings();
        } catch (Exception e) {
            ArbGlobal.addError("Acc330", e);
            this.errorSettingClose();
        }
    }
}
