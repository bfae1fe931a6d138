/*
 * On a worker thread, builds the report adapter from the preview screen's SQL source, copied rows
 * and query. It then posts UI work that shows the preview box and attaches the adapter. When the
 * report has no rows, that UI work also disables the print, export and search buttons. The
 * progress dialog is cancelled in finally, so it closes whether building succeeds or fails.
 */
package app.main;

import acc.app.accapp.ReportPreview;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.LinearLayout;
import android.widget.ListView;

import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

// ==================== خيط تحميل التقرير ===============

public final class ReportLoadThread extends Thread
{

	// شاشة معاينة التقرير
	public final ReportPreview preview;
	// نافذة التقدم التي تُغلق بعد الانتهاء
	public final ProgressDialog progress;

	// ★ نأخذ الشاشة + نافذة التقدم
	public ReportLoadThread(final ReportPreview preview, ProgressDialog dialog)
	{
		this.preview = preview;
		this.progress = dialog;
	}

	@Override
	public void run()
	{

		Dialog dialog = this.progress;
		ReportPreview viewActivity = this.preview;

		try
{
			viewActivity.listView = (ListView) viewActivity.findViewById(R.id.listReport);
viewActivity.adapter = new ReportPreviewAdapter(viewActivity, viewActivity.listView, viewActivity.getDbSql(), viewActivity.rowsCopy, viewActivity.sql);

// Views may only be changed on the main thread, so these steps are posted there rather than run
// here.
viewActivity.runOnUiThread(new Runnable() {
	@Override
	public void run()
	{
		try
{
			viewActivity.findViewById(R.id.layoutBoxPreview).setVisibility(LinearLayout.VISIBLE);
viewActivity.listView.setAdapter(viewActivity.adapter);
			if (viewActivity.adapter.rowCount == 0)
{
				viewActivity.findViewById(R.id.imagePrint).setEnabled(false);
viewActivity.findViewById(R.id.imageExcel).setEnabled(false);
				viewActivity.findViewById(R.id.imagePDF).setEnabled(false);
viewActivity.findViewById(R.id.imageCSV).setEnabled(false);
				viewActivity.findViewById(R.id.imageSearch).setEnabled(false);
			}
		}
catch (Exception ex)
		{
			ArbGlobal.addError("Acc351", ex);
		}
	}
});

		}
catch (Exception ex)
		{
			ArbGlobal.addError("Acc351", ex);
		}
finally
		{
			// The UI runnable is only queued, so this can close the dialog before the preview
			// actually appears.
			dialog.cancel();
		}
	}

}
