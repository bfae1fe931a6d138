/*
 * A search field whose only additions are the salary-system card title and a check on opening that
 * card. It returns null when the database is restricted, the account mode is 7, or
 * "card_salary_system" is not viewable, and CardSalarySystem otherwise.
 */
package acc.app.acclib;

import app.main.BillingUtils;

import acc.app.accapp.CardSalarySystem;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbSearchField;

import android.content.Context;
import android.util.AttributeSet;

import com.taldavik.delivery.R;

public class SalarySystemEdit extends DbSearchField {

	public SalarySystemEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    @Override
    public String getCardText() {
        return AppDatabase.translate(R.string.calculating_salary_system);
    }

    @Override
    public final Class<?> getCardClass() {
        if (AppDatabase.isRestricted() || BillingUtils.accountMode == 7) {
            return null;
        }
        if (!BillingUtils.canView("card_salary_system")) {
            return null;
        }
        return CardSalarySystem.class;
    }

}
