/*
 * A search field that supplies the appointment-types title and returns CardTypeAppointments only
 * when the database is not restricted, the account mode is not 7, and "card_type_appointments" is
 * viewable.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardTypeAppointments;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbSearchField;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.delivery.R;

public class TypeAppointmentsEdit extends DbSearchField {
	
	public TypeAppointmentsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.types_appointments);
    }

    @Override
    public final Class<?> getCardClass() {
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_type_appointments")) {
            return null;
        }
        return CardTypeAppointments.class;
    }

}
