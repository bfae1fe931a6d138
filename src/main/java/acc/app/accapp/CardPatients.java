/*
 * Edit card for the Patients table that adds contact details, a birthday, a gender and a blood
 * code to the base card columns. bindOrderParam binds the six columns registered in prepareCard in
 * the same order, and loadExtraValues reads them back. Gender is stored as an integer taken from
 * two radio buttons. clearFields empties the text and date fields and selects male.
 */
package acc.app.accapp;

import app.main.QueryHelper;

import acc.app.acclib.CalendarEdit;
import acc.db.arbdatabase.ArbDBEditText;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.GeneralCardActivity;

import android.widget.RadioButton;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.sql.SQLException;

public class CardPatients extends GeneralCardActivity {

    public ArbDBEditText phone;
    public ArbDBEditText mobile;
    public ArbDBEditText address;
    public ArbDBEditText bloodCode;
    public CalendarEdit birthday;
    public RadioButton radioMale;
    public RadioButton radioFemale;


    @Override
    public final void setupLayout() {
        setContentView(R.layout.card_patients);
        startSetting();
    }

    @Override
    public final void prepareCard() {
        addExtraField("Phone");
        addExtraField("Mobile");
        addExtraField("Address");
        addExtraField("Birthday");
        addExtraField("Gender");
        addExtraField("BloodCode");
    }

    @Override
    public final void startSetting() {
        TextView titleTextView = (TextView) findViewById(R.id.textTitle);
        titleTextView.setText(AppDatabase.getLangText(R.string.card_patients));

        tableName = "Patients";
        setupPermissions("card_patients", false, false);
        hasCard = true;
        hasColor = true;
        useNameAsLatinName = true;
        hasOrder = true;

        phone = (ArbDBEditText) findViewById(R.id.editPhone);
        mobile = (ArbDBEditText) findViewById(R.id.editMobile);
        address = (ArbDBEditText) findViewById(R.id.editAddress);
        bloodCode = (ArbDBEditText) findViewById(R.id.editBloodCode);
        birthday = (CalendarEdit) findViewById(R.id.editBirthday);
        birthday.setDataSource(this);
        radioMale = (RadioButton) findViewById(R.id.radioMale);
        radioFemale = (RadioButton) findViewById(R.id.radioFemale);

        super.startSetting();
    }

    @Override
    public final int bindOrderParam(ArbDbStatement command, int parameterIndex) throws SQLException {
        // Phone, mobile and address go through QueryHelper.bindString, and each return value
        // becomes the next position. The birthday is then bound as the string from
        // CalendarEdit.getDate, followed by the gender. BloodCode goes at the final position,
        // which is returned as the last index bound.
        int index = parameterIndex + 1;
        index = QueryHelper.bindString(phone, command, index, index, 1);
        index = QueryHelper.bindString(mobile, command, index, index, 1);
        index = QueryHelper.bindString(address, command, index, index, 1);
        command.bindStr(index, birthday.getDate());
        index++;

        // Gender is 0 when radioMale is checked and 1 otherwise, so a card with neither button
        // checked is saved as 1.
        if (radioMale.isChecked()) {
            command.bindInt(index, 0);
        } else {
            command.bindInt(index, 1);
        }
        index++;

        command.bindStr(index, bloodCode.getStr());
        return index;
    }

    @Override
    public final void clearFields(boolean skipInsert) {
        super.clearFields(true);
        try {
            phone.setText("");
            mobile.setText("");
            address.setText("");
            bloodCode.setText("");
            birthday.clearValue();
            // Both buttons are set explicitly, so the pair always starts with male selected.
            radioMale.setChecked(true);
            radioFemale.setChecked(false);
        } catch (Exception exception) {
            ArbGlobal.addError("Acc183", exception);
        }
    }

    @Override
    public final void loadExtraValues(ArbDbCursor cursor) throws Exception {
        phone.setText(cursor.getStr("Phone"));
        mobile.setText(cursor.getStr("Mobile"));
        address.setText(cursor.getStr("Address"));
        bloodCode.setText(cursor.getStr("BloodCode"));
        birthday.setDate(cursor.getStr("Birthday"));
        // Each button is set from its own comparison. A stored Gender of 1 checks only
        // radioFemale, and any value other than 0 or 1 leaves both buttons unchecked.
        radioMale.setChecked(cursor.getInt("Gender") == 0);
        radioFemale.setChecked(cursor.getInt("Gender") == 1);
    }
}
