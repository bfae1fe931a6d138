/*
 * Asks for a bill type through a dialog whose internal, external and delivery buttons are tagged
 * 0, 1 and 3. The constructor stores the display options for the click handler and shows the
 * dialog, which ignores touches outside it. A click passes the button's tag to
 * activity.onStateChanged, then goes on to either the total dialog or the discount step, and
 * finally dismisses the dialog.
 */
package app.main;

import acc.app.accapp.PosBillScreen;
import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.TitledDialog;

import android.view.View;
import android.widget.Button;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

public final class TypeBillDialog {
	public PosBillScreen activity;
	public TitledDialog  dialog;
	public View          anchor;
	public boolean       showExternal;
	public boolean       showDelivery;
	public boolean       showCost;
	public boolean       showTax;
	public double        amount;
	public int           mode;

	public TypeBillDialog(PosBillScreen activity, double amount, View anchor,
			boolean external, boolean showCost, boolean showTax, boolean showDelivery, int mode) {
		try {
			if (dialog != null && dialog.isShowing())
				return;

			this.mode       = mode;
			this.activity   = activity;
			this.anchor     = anchor;
			showExternal    = external;
			this.showDelivery	= showDelivery;
			this.showCost   = showCost;
			this.showTax    = showTax;
			this.amount     = amount;

			dialog  = new TitledDialog(activity, R.layout.show_typebill, R.string.type_bill);
			Button  internalButton  = dialog.findViewById(R.id.butInternal);
			// Tags are boxed Integers that the click listener casts back, so any new button needs
			// an Integer tag; any other tag type throws and is logged.
			internalButton.setTag(0);
			internalButton.setOnClickListener(new TypeBillClickListener());
			Button  externalButton  = dialog.findViewById(R.id.butExternal);
			externalButton.setTag(1);
			externalButton.setOnClickListener(new TypeBillClickListener());
			Button	deliveryButton	= dialog.findViewById(R.id.butDelivery);
			deliveryButton.setTag(3);
			deliveryButton.setOnClickListener(new TypeBillClickListener());
			dialog.setOnDismissListener(new TypeBillDismissListener());
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc545", ex);
		}
	}

	public final class TypeBillClickListener implements View.OnClickListener {
		@Override
		public final void onClick(View view) {
			try {
				int     type    = (Integer) view.getTag();

				activity.onStateChanged(type);
				// Only mode 0 with showCalculatorAfterPrinting set opens the total dialog with the
				// stored amount; every other case goes straight to onDiscountApplied.
				if (SettingsActivity.showCalculatorAfterPrinting && mode == 0)
					activity.showTotalDialog(amount, anchor, showExternal, showCost, showTax, showDelivery);
				else
					activity.onDiscountApplied(anchor, showExternal, showDelivery,showCost, showTax, true);
				dialog.dismiss();
			}
			catch (Exception ex) {
				ArbGlobal.addError("Acc639", ex);
			}
		}
	}
}
