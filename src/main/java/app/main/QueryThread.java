/*
 * Runs a bill query off the UI thread and hands the resulting cursor, with the totals and text
 * values given at construction, to the bill screen's addItemFromCursor on the UI thread.
 */
package app.main;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;

public final class QueryThread extends Thread {
	public final BillScreen activity;
	public final String query;
	public final double cash, bank;
	public final int type;
	public final String group_name;
	public final double futures, credit_card, gift_card, paypal, tax, net, gross, disc;
	public final String ext_temp, ext_vat, ext_total, ext_voucher, ext_price;
	
	/**
	 * Every argument is stored unchanged for the posted UI task; the thread itself uses only owner
	 * and sql.
	 */
	public QueryThread(BillScreen owner, String sql, double cash, double bank,
			int type, String group_name, double futures, double credit_card,
			double gift_card, double paypal, double tax, double net,
			double gross, double disc, String ext_temp, String ext_vat,
			String ext_total, String ext_voucher, String ext_price) {
		super();
		this.activity = owner;
		this.query = sql;
		this.cash = cash;
		this.bank = bank;
		this.type = type;
		this.group_name = group_name;
		this.futures = futures;
		this.credit_card = credit_card;
		this.gift_card = gift_card;
		this.paypal = paypal;
		this.tax = tax;
		this.net = net;
		this.gross = gross;
		this.disc = disc;
		this.ext_temp = ext_temp;
		this.ext_vat = ext_vat;
		this.ext_total = ext_total;
		this.ext_voucher = ext_voucher;
		this.ext_price = ext_price;
	}

	@Override
	public final void run() {
		final BillScreen bill = activity;
		try {
			final ArbDbCursor cursor = AppDatabase.billDb().rawQuery(query);
			// The cursor is not closed here; it is passed to addItemFromCursor, which runs later
			// on the UI thread.
			bill.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					bill.addItemFromCursor(
							cursor,
							cash,
							bank,
							type,
							group_name,
							futures,
							credit_card,
							gift_card,
							paypal,
							tax,
							net,
							gross,
							disc,
							ext_temp, ext_vat, ext_total, ext_voucher, ext_price);
				}
			});
		} catch (Exception ex) {
			ArbGlobal.addError("Acc128",ex);
		} finally {
			// closeDialogWait is called on this worker thread right after the task is posted, or
			// after a failed query, so it may run before addItemFromCursor has finished.
			bill.closeDialogWait(null);
		}
	}
}
