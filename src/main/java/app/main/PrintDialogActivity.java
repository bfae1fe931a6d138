/*
 * Screen that loads an order's print items in the background. loadPrintItems shows a wait dialog
 * and, when the connection check passes, builds an OrderItemsAdapter for the GUID off the UI
 * thread. It then attaches the adapter to listView2 on the UI thread. loadOrder and showDetails
 * both delegate to it, and PrintClickListener starts a PosPrintCountUpdater after showing the same
 * wait dialog.
 */
package app.main;

import android.view.View;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

import acc.db.arbdatabase.AppDatabase;

import com.taldavik.delivery.R;

public class PrintDialogActivity extends BaseScreen {

	public ListView listView2;
	public OrderItemsAdapter printAdapter;
	
	public void onPrintStateChanged(boolean printState) {
	}

	public final class PrintClickListener implements View.OnClickListener {
		@Override public final void onClick(View v) {
			
			try {
				showDialogWait(R.string.print_please_wait);
				PosPrintCountUpdater thread = new PosPrintCountUpdater(PrintDialogActivity.this);
				thread.start();
			} catch (Exception e) {
				ArbGlobal.addError("Acc298", e);
			}
		};
	}
	
	public final void loadPrintItems(final String Guid) {
		final PrintDialogActivity form = this;
		
		showDialogWait(R.string.print_please_wait);

		Thread thread = new Thread() {
			public final void run() {

				try {
					
					// On success the thread returns early here, and the finally block still closes
					// the wait dialog.
					if (AppDatabase.checkConnection(form)) {
						
						printAdapter = new OrderItemsAdapter(form, Guid, listView2);
				
						runOnUiThread(new Runnable() {
							public void run() {

								try {
									listView2.setAdapter(printAdapter);
								} catch (Exception e) {
									ArbGlobal.addError("Acc270", e);
								}
							}
						});
						return;
					
					} else {
						
						// A failed connection shows a message, closes the dialog and removes the
						// list's adapter on the UI thread.
						showMes(R.string.meg_error_connecting_database);
					}
					
					closeDialogWait(null);
					
					runOnUiThread(new Runnable() {
						public void run() {

							try {
								listView2.setAdapter(null);
							} catch (Exception e) {
								ArbGlobal.addError("Acc270", e);
							}
						}
					});

				} catch (Exception e) {
					ArbGlobal.addError("Acc1221", e);
				} finally {
					closeDialogWait(null);
				}
			}

		};

		thread.start();
	}

	/** Shows the items of the order (GUID) in the details list; the empty GUID clears it. */
	public void loadOrder(String guid) {
		loadPrintItems(guid);
	}

	/** The order picked in the list: its items go to the details list. */
	public void showDetails(String guid) {
		loadPrintItems(guid);
	}

}
