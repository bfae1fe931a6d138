/*
 * Applies the preview's column settings to its views. For each enabled column with a nonzero
 * ratio, it looks up views named layoutNN and textNN, shows the layout, sets its weight when the
 * ratio is not 1, and styles the text. When view is null, the views come from the preview activity
 * and the text is filled with localized strings. Otherwise they come from the given view and keep
 * their text.
 */
package app.main;

import acc.app.accapp.ReportPreview;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ConfigValues;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

public final class LayoutUpdater implements Runnable {

	public final ReportPreviewAdapter preview;
	public final View view;

	public LayoutUpdater(ReportPreviewAdapter preview, View view) {

		this.preview = preview;
		this.view = view;
	}

	@Override public final void run() {

		ConfigValues[] MyData = preview.columns;
		ReportPreview preview = this.preview.reportView;
		
		try {
			for (int i = 0; i < MyData.length; i++) {
				
				if (!MyData[i].enabled || (MyData[i].ratio == 0.0))
					continue;
				
				String idName = "layout";
				// Indices 0 to 9 get a leading zero, so index 3 gives layout03 and index 12 gives
				// layout12.
				if (i <= 9) idName += "0";
				idName += Integer.toString(i);

				int viewLayout = ArbFile.getLayoutID(preview, idName);

				if ((viewLayout != 0)) {
					LinearLayout layout;
					if (view == null)
						layout = (LinearLayout) preview.findViewById(viewLayout);
					else
						layout = (LinearLayout) view.findViewById(viewLayout);
						
					layout.setVisibility(View.VISIBLE);
					// A ratio of 1 keeps the existing params. Any other ratio gives zero width
					// with that ratio as the weight, so 0.5 becomes weight 0.5 with a 1-pixel left
					// margin.
					if (MyData[i].ratio != 1.0) {
						
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								0, LinearLayout.LayoutParams.MATCH_PARENT);
							
						params.weight = (float) MyData[i].ratio;
						params.leftMargin = 1;
							
						layout.setLayoutParams(params);
					}
				}

				idName = "text";
				if (i <= 9) idName += "0";
				idName += Integer.toString(i);

				viewLayout = ArbFile.getLayoutID(preview, idName);
				if ((viewLayout != 0)) {
					TextView txtView;
					if (view == null)
						txtView = (TextView) preview.findViewById(viewLayout);
					else
						txtView = (TextView) view.findViewById(viewLayout);

					if (view == null)
						txtView.setText(preview.getLocalizedString(MyData[i].count));
					
					AppDatabase.styleTextView(txtView);
				}
			}
		} catch (Exception e) {
			ArbGlobal.addError("Acc770", e);
		}
		
	}

}
