/*
 * Writes a report table to a UTF-8 CSV file and shares it. The constructor opens the file and its
 * writer, and the caller sets the public header fields. writeData then emits the header block, a
 * label row read from the report view, one line per table row and an optional row of columnNames.
 * It finally closes the writer and passes the file to ReportStorage.shareFileWithApp. Because
 * writeData closes the writer, each instance writes once.
 */
package app.main;

import android.widget.TextView;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbPaths;
import acc.db.arbdatabase.ReportStorage;

import arb.mhm.arbstandard.ArbFile;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

public final class CsvExporter {
    /**
     * Holds footer column names; columnCount says how many are written and must not exceed 15, or
     * the footer write throws and is logged under Acc457.
     */
    public final String[] columnNames = new String[15];
    public String title = "";
    public String subtitle = "";
    public String currency = "";
    public String costCenter = "";
    public String fileTitle;
    public String note = "";
    public int columnCount = 0;
    public boolean hasHeader = false;
    public ReportPreviewAdapter table;
    public File file;
    public OutputStreamWriter writer;

    public void writeData() {
        try {
            writeHeader();
            for (int i = 0; i < table.cells.length; i++) {
                // Columns with a non-positive ratio or a disabled flag are skipped here and in the
                // data rows by the same test.
                if (table.columns[i].ratio <= 0.0D || !table.columns[i].enabled)
                    continue;
                String cell = "text";
                // Labels are looked up by id name: column 5 gives text05 and column 12 gives
                // text12. A column whose label id resolves to 0 writes no header cell.
                if (i <= 9)
                    cell += "0";
                cell += Integer.toString(i);
                int labelId = ArbFile.getLayoutID(table.reportView, cell);
                if (labelId != 0) {
                    TextView label = table.reportView.findViewById(labelId);
                    String text = label.getText().toString();
                    writeCell(text);
                }
            }

            OutputStreamWriter out = writer;
            out.append("\n");

            for (int row = 0; row < table.rowCount; row++) {
                // cells is indexed by column then row, so cells.length is the column count and
                // rowCount bounds the inner index.
                for (int col = 0; col < table.cells.length; col++) {
                    if (table.columns[col].ratio <= 0.0D || !table.columns[col].enabled)
                        continue;
                    // Null cells are written as empty fields so later values keep their column.
                    String cellText = table.cells[col][row];
                    if (cellText == null)
                        cellText = "";
                    out.append(escapeCsv(cellText));
                    // Values are quoted when needed, each followed by a comma, so every line
                    // ends with a trailing comma.
                    out.append(",");
                }
                out.append("\n");
            }

            try {
                // A zero columnCount leaves out the footer row entirely.
                if (columnCount != 0) {
                    out.append("\n");
                    for (int col = 0; col < columnCount; col++)
                        writeCell(columnNames[col]);
                    out.append("\n");
                }
            } catch (Exception ex) {
                ArbGlobal.addError("Acc457", ex);
            }

            out.append("\n");
            out.flush();
            // The writer is flushed and closed before sharing, so the written content is in the
            // file when it is handed on.
            out.close();
            ReportStorage.shareFileWithApp(AppContext2.currentActivity, file, "csv", hasHeader);
        } catch (Exception ex) {
            ArbGlobal.addError("Acc619", ex);
        }
    }

    public CsvExporter(String fileTitle, boolean headerEnabled) {
        try {
            hasHeader = headerEnabled;
            this.fileTitle = fileTitle;

            // The relative name is the database folder, a files subfolder and the corrected title
            // plus .csv, resolved against the internal directory. An open failure leaves writer
            // null and is logged under Acc618.
            String fileName = DbPaths.getDbFolder() + "files" + File.separator;
            String baseName = ArbFile.correctFileTitle(fileTitle);
            fileName += baseName + ".csv";

            File directory = ReportStorage.getInternalDir();
            file = new File(directory, fileName);
            FileOutputStream stream = new FileOutputStream(file);
            writer = new OutputStreamWriter(stream, "UTF-8");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc618", ex);
        }
    }

    public void writeHeader() {
        try {
            writeCell(fileTitle);
            Writer out = writer;

            out.append("\n");
            // The range line is written only when both title and subtitle are non-empty.
            if (!title.equals("") && !subtitle.equals("")) {
                writeCell(AppContext2.formatRange(title, subtitle));
                out.append("\n");
            }

            if (!currency.equals("")) {
                writeCell(AppDatabase.getString(R.string.currency) + ": " + currency);
                out.append("\n");
            }

            if (!costCenter.equals("")) {
                writeCell(AppDatabase.getString(R.string.cost_center) + ": " + costCenter);
                out.append("\n");
            }

            if (!note.equals("")) {
                writeCell(note);
                out.append("\n");
            }

            out.append("\n");
        } catch (Exception ex) {
            ArbGlobal.addError("Acc456", ex);
        }
    }

    /**
     * Quotes a value only if it holds a comma, quote, CR or LF, and doubles inner quotes: a,"b"
     * becomes "a,""b""".
     */
    private static String escapeCsv(String value) {
        if (value.indexOf(',') < 0 && value.indexOf('"') < 0 && value.indexOf('\n') < 0
                && value.indexOf('\r') < 0)
            return value;
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }

    /**
     * Appends the value and a comma with no quoting; header, label and footer cells go through
     * here.
     */
    public void writeCell(String value) throws IOException {
        Writer out = writer;
        out.append(value);
        out.append(",");
    }
}
