/*
 * Runnable that prints an order for the given base and text through the shared printer, with both
 * flags false and the global print-preview setting passed through.
 */
package app.main;

import acc.app.accapp.PosTouchBase;
import acc.app.accapp.SettingsActivity;

public final class BaseActionRunner implements Runnable {
	public final SyncActivity2 base;
	public final String text;
	public final boolean flag1, flag2;

	@Override
	public final void run() {
		AppContext.printer.printOrder(base, text, null, flag1, SettingsActivity.printPreview, flag2);
	}

	public BaseActionRunner(PosTouchBase base, String text) {
        this.base = base;
        this.text = text;
        flag1 = false;
        flag2 = false;
	}
}
