/*
 * Turns a ReportPreviewAdapter's cell grid into an in-memory cursor and hands it to SmartPrinter
 * to render page bitmaps. Callers set the public fields (reportType, dates, reportData,
 * columnTitles, totalColumnCount) before calling renderPages. That method adds report-level
 * columns, then one "Field<i>" column per enabled column with a positive ratio, fills the rows,
 * and then adds "FieldTotal<i>" columns split from columnTitles. getKey builds a name from
 * reportType and searchText, depending on a settings flag.
 */
package app.main;

import android.graphics.Bitmap;
import android.widget.TextView;

import acc.app.accapp.SettingsActivity;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.ConfigValues;
import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;
import report.ExportMode;
import report.FormatSettings;
import report.SmartPrinter;

import com.taldavik.delivery.R;

public final class ReportRenderer extends BillPrinter
{
	public final int width, height;
	public final boolean compact;

	/**
	 * compact is always false here; arabicMode is a field inherited from BillPrinter.
	 */
	public ReportRenderer(int Width, int Height, boolean ArabicMode)
	{
		arabicMode = ArabicMode;
		width = Width;
		height = Height;
		compact = false;
	}

	public String reportType = "", dateFrom = "", dateTo = "", searchText = "", currencyName = "", costCenterName = "", filterName = "";
	public ReportPreviewAdapter reportData = null;

	@Override
	public Bitmap[] renderPages(ExportMode ExportType)
	{
		// With no data nothing touches the database, and null is returned, the same value returned
		// when rendering fails.
		if (reportData == null || reportData.rowCount == 0)
			return null;
		ArbDbCursor TempCursor = null;
		// Each stage appends a marker, so a logged failure shows the last stage reached: with
		// reportType "R", a failure while building headers logs "R-00-01-02".
		String ErrorPosition = reportType;
		try
		{
			Bitmap[] result;
			try
			{
				ErrorPosition += "-00";
				TempCursor = AppDatabase.getDatabase().memoryQuery(reportData.rowCount);
				TempCursor.moveToFirst();
				// Empty fields are overwritten with defaults, so later calls keep the localized
				// filter text and the current currency name.
				if (filterName.equals(""))
					filterName = getAlternateText(R.string.filtering);
				if (currencyName.equals(""))
					currencyName = AppDatabase.currency.name;
				TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "TypeReport");
				TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.DateTime, "DateFrom");
				TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.DateTime, "DateTo");
				TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "CurrencyNameReport");
				TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "CostCenterNameReport");
				TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "SearchReport");
				TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "FilterNameReport");
				TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, "NotesReport");
				// These report-level values are set while the cursor sits on the first row.
				TempCursor.SetValue("TypeReport", reportType);
				TempCursor.SetValue("DateFrom", dateFrom);
				TempCursor.SetValue("DateTo", dateTo);
				TempCursor.SetValue("CurrencyNameReport", currencyName);
				TempCursor.SetValue("CostCenterNameReport", costCenterName);
				TempCursor.SetValue("SearchReport", searchText);
				TempCursor.SetValue("FilterNameReport", filterName);
				TempCursor.SetValue("NotesReport", "");
				ErrorPosition += "-01";
				int usedColumns = 0;
				// The count uses cells.length as the bound but indexes columns, so columns needs
				// at least as many entries as cells.
				for (int i = 0; i < reportData.cells.length; i++)
				{
					final ConfigValues col = reportData.columns[i];
					if (col.ratio > 0 && col.enabled)
						usedColumns++;
				}
				// Sized by the enabled-column count; a slot is filled only when a matching label
				// is found, so a slot can stay null.
				final FormatSettings[] ReportHeaders = new FormatSettings[usedColumns];
				ErrorPosition += "-02";
				int columnIndex = -1;
				final int rows = reportData.rowCount;
				for (int i = 0; i < reportData.cells.length; i++)
				{
					final ConfigValues col = reportData.columns[i];
					if (!(col.ratio > 0) || !col.enabled)
						continue;
					String fieldName = "Field" + i;
					TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, fieldName);
					// Indices up to 9 get a leading zero: i = 3 gives "text03", and i = 12 gives
					// "text12".
					String textLabelId = "text";
					if (i <= 9)
						textLabelId += "0";
					textLabelId += Integer.toString(i);
					// An id of 0 means no such label. The column is still added to the cursor and
					// filled, but it gets no header.
					final int labelIdentifier = ArbFile.getLayoutID(reportData.reportView, textLabelId);
					if (labelIdentifier != 0)
					{
						final TextView label = reportData.reportView.findViewById(labelIdentifier);
						String headerText = label.getText().toString();
						// columnIndex starts at -1, so the first label found fills slot 0.
						columnIndex++;
						FormatSettings settings = new FormatSettings();
						ReportHeaders[columnIndex] = settings;
						// prefix holds the cursor field name and suffix the visible header text.
						settings.prefix = fieldName;
						settings.suffix = headerText;
						settings.enabled = true;
						settings.ratio = reportData.columns[i].ratio;
					}
				}
				ErrorPosition += "-03";
				TempCursor.moveToFirst();
				// cells is indexed column first, so cells[j][i] is column j of row i; null cells
				// are written as empty strings.
				for (int i = 0; i < rows; i++)
				{
					for (int j = 0; j < reportData.cells.length; j++)
					{
						final ConfigValues col = reportData.columns[j];
						if (!(col.ratio > 0) || !col.enabled)
							continue;
						String fieldName = "Field" + j;
						String value = reportData.cells[j][i];
						if (value == null)
							value = "";
						TempCursor.SetValue(fieldName, value);
					}
					TempCursor.moveToNext();
				}
				ErrorPosition += "-04";
				TempCursor.moveToFirst();
				// Only the first totalColumnCount titles are read; a count above the 15 slots of
				// columnTitles throws.
				int totalRows = totalColumnCount;
				// It stays null when there are no totals, and the printer then gets null footer
				// rows.
				FormatSettings[] TotalRows = null;
				if (totalRows > 0)
				{
					TotalRows = new FormatSettings[totalRows];
					for (int i = 0; i < totalColumnCount; i++)
					{
						String fieldName = "FieldTotal" + i;
						String headerText = columnTitles[i];
						String leftText = "";
						String rightText = "";
						// Splits at the first colon: "Total:120" gives "Total" and "120". With no
						// colon, or a colon at position 0, both parts stay empty.
						int indexOfSplit = headerText.indexOf(":");
						if (indexOfSplit > 0)
						{
							leftText = headerText.substring(0, indexOfSplit);
							rightText = headerText.substring(indexOfSplit + 1);
						}
						FormatSettings tempHeaderFormat = new FormatSettings();
						TotalRows[i] = tempHeaderFormat;
						tempHeaderFormat.prefix = fieldName;
						tempHeaderFormat.suffix = leftText;
						tempHeaderFormat.enabled = true;
						tempHeaderFormat.ratio = 1;
						// The cursor was moved to the first row, so each total value lands on that
						// row.
						TempCursor.AddColumns(arb.mhm.arbsqlserver.ArbSQLClass.TypeField.String, fieldName);
						TempCursor.SetValue(fieldName, rightText);
					}
				}
				ErrorPosition += "-05";
				TempCursor.moveToFirst();
				SmartPrinter Printer = new SmartPrinter(TempCursor, "ReportGeneral", arabicMode, width, height, compact);
				Printer.headerRows = ReportHeaders;
				Printer.footerRows = TotalRows;
				// The page rendering itself is done by printDocument, inherited from BillPrinter.
				result = printDocument(Printer, ExportType, TempCursor);
			}
			catch (Throwable e)
			{
				// the cursor is closed once before the failure is reported or passed on
				if (TempCursor != null)
					TempCursor.close();
				// A rethrown Exception reaches the outer catch and is logged; an Error escapes the
				// method.
				throw e;
			}
			// On success the cursor is closed here, after printing has finished with it.
			TempCursor.close();
			return result;
		}
		catch (Exception e)
		{
			// The failure is logged with its code and the stage marker, and the method then
			// returns null.
			ArbGlobal.addError("Acc1142", e, ErrorPosition);
		}
		return null;
	}

	public final String getKey()
	{
		try
		{
			String key = "";
			// With the flag set, the key is reportType with "=" and the search text added when a
			// search exists, e.g. "R=abc". Otherwise it is the search text alone, or reportType
			// when there is no search.
			if (SettingsActivity.showNameReportSend)
			{
				key = reportType;
				if (!searchText.equals(""))
					key += "=" + searchText;
			}
			else
			{
				if (!searchText.equals(""))
					key = searchText;
				else
					key = reportType;
			}
			return key;
		} catch (Exception e)
		{
			// Any failure is logged and an empty key returned.
			ArbGlobal.addError("Acc1138", e, reportType);
		}
		return "";
	}

	/**
	 * Fixed at 15 entries; totalColumnCount must not exceed this.
	 */
	public final String[] columnTitles = new String[15];
	public int totalColumnCount = 0;
}
