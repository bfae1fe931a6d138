/*
 * A search field that supplies the work-shift card title and returns CardShifts only when the
 * database is not restricted, the account mode is not 7, and "card_work_shift" is viewable.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardShifts;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbSearchField;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.delivery.R;

public class ShiftsEdit extends DbSearchField {

	public ShiftsEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.work_shift_card);
    }

    @Override
    public final Class<?> getCardClass() {
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_work_shift")) {
            return null;
        }
        return CardShifts.class;
    }

}
