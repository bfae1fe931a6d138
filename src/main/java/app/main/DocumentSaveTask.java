package app.main;

import acc.app.accapp.PosBillScreen;
import acc.db.arbdatabase.ItemSelectionAdapter;
import acc.db.arbdatabase.RowData;
import acc.db.arbdatabase.SearchDialog;
import app.pos.tables.PosBillList;

import arb.mhm.arbstandard.ArbGlobal;

// ═══════════════════════════════════════════════════════════════
// ★ يعرض نافذة البحث بقائمة الفواتير؛ عند اختيار صف تُحمّل الفاتورة بمعرّفها ثم تُغلق النافذة.
// ★ إذا كانت القائمة فارغة تُغلق النافذة مباشرة.
// ═══════════════════════════════════════════════════════════════

public final class DocumentSaveTask implements Runnable {

	// ★ شاشة الفواتير الرئيسية
	public final PosBillScreen activity;
	
	// ★ نافذة البحث التي تعرض القائمة
	public final SearchDialog session;
	
	// ★ قائمة الفواتير المعروضة
	public final PosBillList request;
	

            public DocumentSaveTask(final PosBillScreen activity,
                                    final SearchDialog session, final PosBillList request)
            {
		this.activity = activity;
		this.session = session;
		this.request = request;
	}

	@Override
	public void run() {

		PosBillList list = request;
		SearchDialog showing = session;
		try {
			showing.showDialog(list, false);
			// The selection listener is attached after the dialog is shown and before the empty
			// check, so it is set even when the dialog closes at once.
			list.listener = new ItemSelectionAdapter.OnItemSelectedListener() {

				@Override
				public void onItemSelected(RowData row) {

					try { // ★ تحميل الفاتورة المختارة ثم إغلاق النافذة

						// The bill is loaded first. If loading throws, dismiss is skipped and the
						// dialog stays open.
						activity.itemAdapter.loadByGuid(row.guid);

						session.dismiss();
					} catch (Exception ex) {
						ArbGlobal.addError("Acc118", ex);
					}
				}
			};
			
			// An empty list closes the dialog immediately rather than leaving an empty picker
			// open.
			if (list.count == 0)
				showing.dismiss();
		} catch (Exception ex) {
			ArbGlobal.addError("Acc1216", ex);
		}
	}
}
