/*
 * Shows one activation register record as read-only text. onCreate checks the licence first, then
 * reads the "ID" extra, sets the title and fills the info view from loadRecord.
 */
package acc.app.acclva;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ArbBaseActivity;
import acc.db.arbdatabase.LicenseManager;

import app.main.BillingUtils;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import acc.app.accapp.MenuClickListener;

import com.taldavik.delivery.R;

/**
 * One record of the activation register (ActivationMovement, by the "ID" extra), shown read only.
 * The register is open only to a licensed install (LicenseManager.canUseRegister); without a
 * licence the screen closes at once. No key is made here.
 */
public class ActivationActivity extends ArbBaseActivity {

	public int recordId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before setContentView, so an unlicensed install closes without drawing anything.
		if (!LicenseManager.canUseRegister()) {
			finish();
			return;
		}
		setContentView(R.layout.activation);
		try {
			setLayoutColorAndLang();
			((ImageView) findViewById(R.id.imageMenu)).setOnClickListener(new MenuClickListener());
			// A missing extra gives id 0.
			recordId = getIntent().getIntExtra("ID", 0);
			((TextView) findViewById(R.id.textTitle)).setText(getLang(R.string.activation_number) + ": " + recordId);
			((TextView) findViewById(R.id.textInfo)).setText(loadRecord(recordId));
		} catch (Exception e) {
			// A failed read is logged and leaves the views as far as they were filled.
			ArbGlobal.addError("Acc1702", e);
		}
	}

	/** The record's customer, date, price and activation counts as lines of text. */
	public final String loadRecord(int id) throws Exception {
		StringBuilder text = new StringBuilder();
		// The left join keeps records without a customer, and Coalesce turns their missing name
		// into "".
		ArbDbCursor cursor = AppDatabase.getDatabase().rawQuery(" select ActivationMovement.DateTime, ActivationMovement.Price, "
				+ " ActivationMovement.PreviousActive, ActivationMovement.CurrentActive, ActivationMovement.AppID, "
				+ " Coalesce(Customers." + AppDatabase.getNameColumn() + ", '') as CustomerName from ActivationMovement "
				+ " left join Customers on Customers.GUID = ActivationMovement.CustomerGUID "
				+ " where ActivationMovement.ID = ?", String.valueOf(id));
		try {
			cursor.moveToFirst();
			if (!cursor.isAfterLast()) {
				text.append(getLang(R.string.customer)).append(": ").append(cursor.getStr("CustomerName")).append('\n');
				text.append(cursor.getDateTime("DateTime")).append('\n');
				text.append(getLang(R.string.price)).append(": ")
						.append(BillingUtils.formatAmount(cursor.getDouble("Price"), false)).append('\n');
				// The last line reads previous count -> current count, then the app id, e.g. "3 ->
				// 4  (2)".
				text.append(cursor.getInt("PreviousActive")).append(" -> ").append(cursor.getInt("CurrentActive"))
						.append("  (").append(cursor.getStr("AppID")).append(')');
			}
		} finally {
			cursor.close();
		}
		// An id with no record gives "".
		return text.toString();
	}
}
