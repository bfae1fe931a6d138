/*
 * Runnable that notifies the report preview adapter that its data changed, logging any exception
 * under a fixed code.
 */
package app.main;

import arb.mhm.arbstandard.ArbGlobal;

public final class PreviewAdapterRefresher implements Runnable {

	public final ReportPreviewAdapter preview;
	
	public PreviewAdapterRefresher(ReportPreviewAdapter preview) {
		
		this.preview = preview;
	}

	@Override public final void run() {
		
		try {
			preview.notifyDataSetChanged();
		} catch (Exception e1) {
			ArbGlobal.addError("Acc345", e1);
		}
	}
}
