/*
 * Writes a report preview to an .xls workbook with jxl and hands the file to ReportStorage for
 * sharing. The constructor creates the file and the first sheet. The caller then sets data, the
 * optional title texts and the headers, and calls writeRows once, since writeRows closes the
 * workbook. writeRows fills the sheet top to bottom: writeHeader, column titles, data rows, then
 * writeHeaders. It tracks the current row in row and the table width in lastColumn.
 */
package app.main;

import acc.db.arbdatabase.AppOptions;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.ReportStorage;

import android.graphics.Color;
import android.widget.TextView;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.File;
import java.util.Locale;

import jxl.Workbook;
import jxl.WorkbookSettings;
import jxl.format.Alignment;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.biff.JxlWriteException;

public final class XlsExporter {
	public WritableWorkbook workbook;
	public File             file;
	public WritableSheet    sheet;

	public String        sheetTitle;
	public String        company         = "";
	public String        companyTitle    = "";
	public String        currency        = "";
	public String        costCenter      = "";
	public String        note            = "";

	public ReportPreviewAdapter  data;
	/**
	 * Only the first headerCount entries are written, so headerCount must stay at or below 15.
	 */
	public final String[]        headers     = new String[15];
	public int                   headerCount = 0;
	public boolean               share       = false;
	/**
	 * row is the last sheet row written and starts at -1, so the first increment lands on row 0.
	 * lastColumn is the last column that has a title, and stays -1 until one is written.
	 */
	public int		      row         = -1;
	public int		      lastColumn  = -1;

	public XlsExporter(String title, boolean shareFile) {
		try {
			share		= shareFile;
			sheetTitle	= title;

			// The path is the database folder, then "files", the corrected title and ".xls",
			// resolved under the internal report directory. If any step throws, the error is
			// logged and workbook and sheet stay null.
			String		path	= DbPaths.getDbFolder()
						+ "files"
						+ File.separator;
			path    += ArbFile.correctFileTitle(title) + ".xls";
			file	= new File(ReportStorage.getInternalDir(), path);
			WorkbookSettings wbSettings = new WorkbookSettings();

			wbSettings.setLocale(new Locale("en", "EN"));
			workbook    = Workbook.createWorkbook(file, wbSettings);
			sheet       = workbook.createSheet(title, 0);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc865", ex);
		}
	}

	public final void writeRows() {
		WritableWorkbook aWorkbook = workbook;

		try {
			writeHeader();
			// The two increments leave one empty row between the title block and the column
			// titles.
			row++;
			row++;
			int	col	= -1;
			// A column gets a title only when its ratio is positive, it is enabled, and the view
			// holds a matching TextView. Names pad single digits, so column 3 looks for text03 and
			// column 12 for text12.
			for (int i = 0; i < data.cells.length; i++) {
				if (data.columns[i].ratio > 0 && data.columns[i].enabled) {
					String	colName	= "text";
					colName	+= (i <= 9 ? "0" : "") + Integer.toString(i);
					int	id	= ArbFile.getLayoutID(data.reportView, colName);

					if (id != 0) {
						col++;
						TextView tv = data.reportView.findViewById(id);
						WritableCellFormat format	= new WritableCellFormat();
						format.setVerticalAlignment(VerticalAlignment.CENTRE);
						format.setAlignment(Alignment.CENTRE);
						format.setBackground(Colour.SKY_BLUE);
						sheet.addCell(
								new Label(col, row, tv.getText().toString(), format));
						lastColumn++;
					}
				}
			}
			// Data cells use the same column filter but also skip null cells. col2 counts only
			// written cells, so later cells in a row move left past a null one.
			for (int j = 0; j < data.rowCount; j++) {
				row++;
				int col2 = -1;
				for (int i = 0; i < data.cells.length; i++) {
					if (data.columns[i].ratio > 0 && data.columns[i].enabled
							&& data.cells[i][j] != null) {
						col2++;
						writeCell(i, j, col2);
					}
				}
			}
			writeHeaders();
			// The first two rows are always merged across the table. Row 2 is merged only when
			// currency is set, and the cost center row only when cost center is set.
			mergeCells(0, lastColumn, 0);
			mergeCells(0, lastColumn, 1);
			if (!currency.equals(""))
				mergeCells(0, lastColumn, 2);
			// The cost center line follows the title, the optional company line and the optional
			// currency line. With company and currency both set it is row 3; with neither it is
			// row 1.
			if (!costCenter.equals(""))
				mergeCells(0, lastColumn,
						(!company.equals("") && !companyTitle.equals("") ? 2 : 1)
						+ (currency.equals("") ? 0 : 1));
			aWorkbook.write();
			aWorkbook.close();
			ReportStorage.shareFileWithApp(AppContext.instance, file, "xlsx", share);
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc622", ex);
		}
	}

	/**
	 * Writes the title block in column 0, one row for each non-empty text, in the order title,
	 * company, currency, cost center, note. The company line needs both company and companyTitle.
	 */
	public final void writeHeader() {
		WritableSheet aSheet = sheet;
		try {
			WritableCellFormat format = new WritableCellFormat();
			format.setVerticalAlignment(VerticalAlignment.CENTRE);
			format.setAlignment(Alignment.CENTRE);
			row++;
			aSheet.addCell(new Label(0, row, sheetTitle, format));
			if (!company.equals("") && !companyTitle.equals("")) {
				row++;
				aSheet.addCell(new Label(0, row,
							AppContext.combineNames(company, companyTitle),
							format));
			}
			if (!currency.equals("")) {
				row++;
				aSheet.addCell(new Label(0, row,
							AppDatabase.getString(R.string.currency) + ": "
							+ currency, format));
			}
			if (!costCenter.equals("")) {
				row++;
				aSheet.addCell(new Label(0, row,
							AppDatabase.getString(R.string.cost_center) + ": "
							+ costCenter, format));
			}
			if (!note.equals("")) {
				row++;
				aSheet.addCell(new Label(0, row, note, format));
			}
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc456", ex);
		}
	}

	/**
	 * Places the headers on one row after a blank row, in blocks of lastColumn / headerCount
	 * columns (at least 1), and stretches the last header to lastColumn. Example: lastColumn 5
	 * with two headers gives merge 2, so header 0 covers columns 0–1 and header 1 covers columns
	 * 2–5.
	 */
	public final void writeHeaders() {
		try {
			if (headerCount == 0)
				return;
			WritableCellFormat	format;
			int	col	= 0;
			row	+= 1;
			row	+= 1;
			int	merge	= lastColumn / headerCount;
			if (merge <= 1)
				merge	= 1;
			for (int i = 0; i < headerCount; i++) {
				format	= new WritableCellFormat();
				format.setVerticalAlignment(VerticalAlignment.CENTRE);
				format.setAlignment(Alignment.CENTRE);
				format.setBackground(Colour.LIGHT_GREEN);
				sheet.addCell(new Label(col, row, headers[i], format));
				mergeCells(col, (i == headerCount - 1 ? lastColumn : col + merge - 1), row);
				col	+= merge;
			}
		}
		catch (Exception ex) {
			ArbGlobal.addError("Acc457", ex);
		}
	}

	public final void mergeCells(int first, int last, int row) throws jxl.write.WriteException {
		sheet.mergeCells(first, row, last, row);
	}

	/**
	 * Here first picks the data column and last picks the data row, while the parameter named row
	 * is the sheet column and the field row is the sheet row. A stored colour of -1 falls back to
	 * a white background and black text.
	 */
	public final void writeCell(int first, int last, int row) throws jxl.write.WriteException {
		int	bgColor	= data.backgroundColors[last];
		if (bgColor == -1)
			bgColor	= Color.WHITE;
		int	color	= data.textColors[last];
		if (color == -1)
			color	= Color.BLACK;
		WritableCellFormat format;
		WritableFont font = new WritableFont(WritableFont.TIMES, 11);
		// Map the preview text colour to the nearest Excel colour
		Colour	clr;
		// The default branch catches every colour not listed, wherever it sits in the switch.
		switch (color) {
			case Color.WHITE:
			case 0xFFFEFFFF:
				clr	= Colour.WHITE;
			break;
			default:
				clr	= Colour.BLACK;
			break;
			case Color.RED:
			case 0xFFA80000:
				clr	= Colour.RED;
			break;
			case Color.GREEN:
			case 0xFF008000:
				clr	= Colour.GREEN;
			break;

		}
		font.setColour(clr);
		format	= new WritableCellFormat(font);
		format.setVerticalAlignment(VerticalAlignment.CENTRE);
		// Alignment is right when AppOptions.isUseRightLang is set, otherwise left.
		format.setAlignment(AppOptions.isUseRightLang ? Alignment.RIGHT : Alignment.LEFT);
		// Only these two background values carry into the sheet; any other value keeps the default
		// background.
		if (bgColor == -10559619)
			format.setBackground(Colour.GREEN);
		if (bgColor == -1579547)
			format.setBackground(Colour.LIGHT_TURQUOISE);

		Label label = new Label(row, this.row, data.cells[first][last], format);
			sheet.addCell(label);
	}
}
