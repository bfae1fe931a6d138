/*
 * Copies table rows between the database and comma- or tab-separated text files under the storage
 * directory, and imports attendance records for employees. For export, getColumns lists a table's
 * fields except Number. exportTable writes a header line and then one line per row, and
 * exportHeader writes only the header line. For import, importTable builds one ColumnSpec per
 * field and hands them to importRows. importRows reads the whole file into memory, rejoins records
 * split across lines, maps header names onto fields, and inserts each data line through one
 * compiled statement. The folder, showMessages and clearBeforeImport fields are shared settings
 * that every call reads.
 */
package app.main;

import acc.app.accapp.EmployeePermanence;
import acc.db.arbdatabase.AppGlobal;
import acc.db.arbdatabase.FileUtil;
import acc.db.arbdatabase.StorageUtil;
import acc.db.arbdatabase.UiThreadPoster;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbDbStatement;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

/**
 * Holds the database handle and the settings used by every export and import call. ColumnSpec
 * objects are created per call, and importRows fills in their columnIndex as it parses a header.
 */
public final class TableCsv {

    /**
     * Every query, update and compiled insert in this class runs against this handle, except the
     * Permanences and Employees lookups in importPermanences, which go through AppGlobal.getDb().
     */
    public final ArbDbSQL db;

    // متغيرات
    public String folder = "";
    /**
     * showMessage checks this flag on every call. importRows and importPermanences copy it into
     * showMsg when they start, and that copy also gates the messages they show directly through
     * AppGlobal.showMessage.
     */
    public boolean showMessages = true;
    /**
     * When true, importRows deletes every row of the target table just before it builds the insert
     * statement, which happens on the first line after the header and only if the header matched
     * at least one field.
     */
    public boolean clearBeforeImport = false;

    // ==============================================================

    public final class ColumnSpec {

        /**
         * Field name as getFieldTable returns it. Header matching compares it in upper case.
         */
        public String columnName = "";
        /**
         * Zero-based position of this field among the non-empty header names of the file, or -1
         * while no header name has matched it. Header parsing only assigns columns that are still
         * -1 and nothing resets them, so an array of specs can serve only one import.
         */
        public int columnIndex = -1;

        /**
         * Only the name is set here. columnIndex stays -1 until importRows parses a header line.
         */
        public ColumnSpec(String columnName) {
            this.columnName = columnName;
        }
    }

    // ==============================================================
    public TableCsv(ArbDbSQL db, String folder) {
        // folder is joined to the table name by plain string concatenation, so it must end with
        // its own separator. For example, "Backup/" plus "Items" gives "Backup/Items.csv", while
        // "Backup" would give "BackupItems.csv".
        this.db = db;
        this.folder = folder;
        showMessages = true;
    }

    /**
     * Chooses the separator from a single line: a comma if the line has any comma, otherwise a tab
     * if it has any tab, otherwise a comma. An empty line skips both loops and gets ",". For
     * example, "Name\tCode" gives a tab, while "Name,Code\tX" gives a comma because commas are
     * checked first.
     */
    public static String detectSeparator(String tempString) {
        // check the Commas count
        int countComma = 0;
        // The loop stops one character early, so a separator that is the last character of the
        // line is not counted. The counting loops in the import methods use the same bound, which
        // keeps their counts comparable with each other.
        for (int i = 0; i < tempString.length() - 1; i++) {
            if (tempString.substring(i, i + 1).equals(",")) {
                countComma++;
            }
        }

        if (countComma != 0) {
            return ",";
        } else {
            // check the tab count
            int countTab = 0;
            for (int i = 0; i < tempString.length() - 1; i++) {
                if (tempString.substring(i, i + 1).equals("\t")) {
                    countTab++;
                }
            }
            if (countTab != 0) {
                return "\t";
            } else {
                return ",";
            }
        }
    }

    /**
     * Runs one UPDATE per field of the table and replaces NULL with a default that depends on the
     * field type. Integer, Double and Boolean fields get 0, DateTime fields get the current time,
     * GUID fields get the empty GUID, and any other type gets an empty string. An exception is
     * logged and stops the remaining fields.
     */
    public final void fillNullColumns(String tableName) {
        ArbDbSQL db = this.db;
        try {
            ArbGlobal.addMes("correctTable: " + tableName);
            ArbSQLClass.FieldTable[] fields = db.getFieldTable(tableName);
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].Name;
                String defaultValue = "''";
                ArbSQLClass.TypeField type = fields[i].Type;
                if (
                    type == ArbSQLClass.TypeField.Integer ||
                    type == ArbSQLClass.TypeField.Double ||
                    type == ArbSQLClass.TypeField.Boolean
                ) {
                    defaultValue = "0";
                } else if (type == ArbSQLClass.TypeField.DateTime) {
                    defaultValue = "'" + AppGlobal.getDateTimeNow() + "'";
                } else if (type == ArbSQLClass.TypeField.GUID) {
                    defaultValue = "'" + ArbSQLGlobal.GUID_EMPTY + "'";
                }
                // For a Double field named Price in table Items, this builds " update Items set
                // Price = 0 where Price IS NULL ".
                String sqlStr =
                    " update " +
                    tableName +
                    " set " +
                    fieldName +
                    " = " +
                    defaultValue +
                    " where " +
                    fieldName +
                    " IS NULL ";
                db.execSQL(sqlStr);
            }
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }

    /**
     * Returns the table's field names in the order getFieldTable gives them, leaving out any field
     * named Number in any letter case. importRows always supplies Number itself, and exports never
     * write it.
     */
    public final String[] getColumns(String mTableName) {
        try {
            // The names go into a fixed buffer of 150 slots and are then copied into an array of
            // exact length. If there are more names than that, the overflow exception is caught
            // below and the method returns null.
            String[] m_fields = new String[150];
            ArbSQLClass.FieldTable[] fields = db.getFieldTable(mTableName);
            int countField = -1;
            for (int i = 0; i < fields.length; i++) {
                String fieldName = fields[i].Name;
                if (!fieldName.toUpperCase().equals("NUMBER")) {
                    countField++;
                    m_fields[countField] = fieldName;
                }
            }
            // countField is the index of the last name kept, so the result has countField + 1
            // entries. A table whose only field is Number gives countField -1 and an empty array.
            // Fields Number, Name and Code give {Name, Code}.
            String[] fields_Ret = new String[countField + 1];
            for (int k = 0; k <= countField; k++) {
                fields_Ret[k] = m_fields[k];
            }
            return fields_Ret;
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
        return null;
    }

    // ==============================================================

    public final void exportTable(String mTableName) {
        // getColumns returns null after any database error, and the length read below then throws
        // before the try block.
        String[] m_fields = getColumns(mTableName);

        // Array Columns
        //--------------------------
        ColumnSpec[] columns = new ColumnSpec[m_fields.length];
        try {
            for (int i = 0; i < m_fields.length; i++) {
                columns[i] = new ColumnSpec(m_fields[i]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }

        try {
            // The path is folder + table + ".csv", resolved relative to
            // StorageUtil.getStorageDir(). The local File named folder below hides the field, so
            // this.folder is used to mean the string setting.
            String fullName = folder + mTableName + ".csv";
            if (StorageUtil.hasStoragePermission()) {
                File folder = StorageUtil.getStorageDir();
                FileUtil.createFolder(this.folder);
                File fileTmp = new File(folder, fullName);
                // An existing file is never overwritten. The export stops here and shows a message
                // asking the user to finish the earlier process.
                if (fileTmp.exists()) {
                    showMessage(R.string.meg_file_already_exists_complete_process);
                    return;
                } else {
                    folder = StorageUtil.getStorageDir();
                    File file = new File(folder, fullName);
                    FileOutputStream stream = new FileOutputStream(file);
                    stream.write(new byte[] {});
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream, Charset.forName("UTF-8").newEncoder());

                    // Every header name is written with a comma after it, so a table with Name and
                    // Code gets the header "Name,Code,". At the same time tabs builds the select
                    // list "Name, Code".
                    String tabs = "";
                    for (int i = 0; i < m_fields.length; i++) {
                        if (!tabs.equals("")) {
                            tabs += ", ";
                        }
                        tabs += columns[i].columnName;
                        outputStreamWriter.append(columns[i].columnName);
                        outputStreamWriter.append(",");
                    }
                    // Example: " SELECT Name, Code from Items". Selecting by name keeps the value
                    // order the same as the header order.
                    String sqlStr = " SELECT " + tabs + " from " + mTableName;
                    ArbDbCursor cursor = null;
                    try {
                        cursor = db.rawQuery(sqlStr);
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            // The newline comes before each row, so the header ends the first line
                            // and every row after it has its own line. The final newline is added
                            // after the loop.
                            outputStreamWriter.append("\n");
                            for (int i = 0; i < m_fields.length; i++) {
                                if (!tabs.equals("")) {
                                    tabs += ", ";
                                }
                                tabs += columns[i].columnName;
                                // Each value goes through ArbSQLGlobal.currectString and is
                                // followed by a comma, which gives a trailing separator just like
                                // the header. The import path passes text values through
                                // ArbSQLGlobal.restoreCurrect.
                                outputStreamWriter.append(ArbSQLGlobal.currectString(cursor.getStr(columns[i].columnName)));
                                outputStreamWriter.append(",");
                            }
                            cursor.moveToNext();
                        }
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    outputStreamWriter.append("\n");
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                    showMessage(R.string.meg_export_file_been_successfully);
                    return;
                }
            } else {
                showMessage(R.string.meg_have_permission_create_file);
                return;
            }
        } catch (Exception e) {
            ArbGlobal.addError("", e);
            showMessage(R.string.meg_error_occurred_export_process);
        }
    }

    /**
     * Writes only the header line of column names, each followed by a comma, so the file can be
     * filled in by hand and then read back through importRows.
     */
    public final void exportHeader(String mTableName) {
        String[] m_fields = getColumns(mTableName);

        // Array Columns
        //--------------------------
        ColumnSpec[] columns = new ColumnSpec[m_fields.length];
        try {
            for (int i = 0; i < m_fields.length; i++) {
                columns[i] = new ColumnSpec(m_fields[i]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }

        // Holds the id of the one message shown at the end. Each of the three outcomes (file
        // exists, file created, no permission) sets it exactly once.
        int meg = 0;

        String fullName = folder + mTableName + ".csv";
        try {
            if (StorageUtil.hasStoragePermission()) {
                File folder = StorageUtil.getStorageDir();
                FileUtil.createFolder(this.folder);
                File fileTmp = new File(folder, fullName);
                // As in exportTable, an existing file is left untouched and only the message id is
                // set.
                if (fileTmp.exists()) {
                    meg = R.string.meg_file_already_exists_complete_process;
                } else {
                    folder = StorageUtil.getStorageDir();
                    File file = new File(folder, fullName);
                    FileOutputStream stream = new FileOutputStream(file);
                    stream.write(new byte[] {});
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(stream, Charset.forName("UTF-8").newEncoder());

                    for (int i = 0; i < m_fields.length; i++) {
                        outputStreamWriter.append(columns[i].columnName);
                        outputStreamWriter.append(",");
                    }
                    outputStreamWriter.append("\n");
                    outputStreamWriter.flush();
                    outputStreamWriter.close();
                    meg = R.string.meg_create_file_been_successfully;
                }
            } else {
                meg = R.string.meg_have_permission_create_file;
            }
            // Any exception thrown before this line skips the message, and the empty catch below
            // swallows that exception without logging it.
            showMessage(meg);
        } catch (Exception e) {}
    }

    // =======================================================

    public final void importTableDefault(String mTableName, boolean isAssets) {
        // An empty full name makes importRows build the path from folder and the table name.
        importTable(mTableName, "", isAssets);
    }

    /**
     * @param mFullName if equals "" import from default file
     */
    public final void importTable(String mTableName, String mFullName, boolean isAssets) {
        // Fresh ColumnSpec objects are needed for each import, because importRows marks them with
        // header positions and nothing clears those marks.
        String[] m_fields = getColumns(mTableName);
        try {
            ColumnSpec[] columns = new ColumnSpec[m_fields.length];
            for (int i = 0; i < m_fields.length; i++) {
                columns[i] = new ColumnSpec(m_fields[i]);
            }

            importRows(isAssets, mTableName, columns, mFullName);
        } catch (Exception e) {
            ArbGlobal.addError("", e);
        }
    }

    /**
     * Returns true once every line has been processed, including when the header matched no field
     * and nothing was inserted. It returns false on missing permission, a missing file, a
     * malformed file, a failed row, or any other exception. A failed row can leave the rows
     * already inserted before it in the table.
     */
    public final boolean importRows(boolean isAssets, String mTableName, ColumnSpec[] columns, String mFullName) {
        boolean showMsg = showMessages;
        String mPath = folder;
        // These tables get no generated Code or IsView value. Most of them, but not UserPower, are
        // also left out of the LatinName update further down.
        boolean isAccount = mTableName.equals("Bills") ||
        mTableName.equals("BillItems") ||
        mTableName.equals("EntryBonds") ||
        mTableName.equals("EntryBondsItems") ||
        mTableName.equals("Bonds") ||
        mTableName.equals("Pos") ||
        mTableName.equals("PosItems") ||
        mTableName.equals("UserPower");

        String keyIndex = "";
        try {
            // Reading from the assets does not need storage permission. Reading a file does.
            if (!StorageUtil.hasStoragePermission() && !isAssets) {
                showMessage(R.string.mes_permission_create_file);
                ArbGlobal.addMes("importTable: 05");
                return false;
            }

            File folder = StorageUtil.getStorageDir();
            File fileTmp = null;
            // An empty mFullName means storage directory + folder + table + ".csv". Any other
            // value is used as the file path exactly as given.
            if (mFullName.equals("")) {
                FileUtil.createFolder(mPath);
                String fullName = mPath + mTableName + ".csv";
                fileTmp = new File(folder, fullName);
            } else {
                fileTmp = new File(mFullName);
            }

            // For assets, fileTmp is never opened, so its existence is not checked here.
            if (!fileTmp.exists() && !isAssets) {
                keyIndex = "File not found :" + mTableName;
                if (showMsg) {
                    AppGlobal.showMessage(keyIndex);
                }
                ArbGlobal.addMes("importTable: 05");
                return false;
            }
            InputStream stream = null;
            BufferedReader bufferedReader = null;
            InputStreamReader inputStreamReader = null;

            if (isAssets) {
                ArbGlobal.addMes("importTable: tables" + "/" + mTableName + ".csv");
                // Assets always come from "tables/<table>.csv", whatever mFullName is.
                inputStreamReader = new InputStreamReader(AppContext2.context.getAssets().open("tables" + "/" + mTableName + ".csv"));
            } else {
                stream = new FileInputStream(fileTmp);
                // InputStreamReader is built without a charset, so it decodes with the platform
                // default charset, while the exports write UTF-8.
                inputStreamReader = new InputStreamReader(stream);
            }

            bufferedReader = new BufferedReader(inputStreamReader);

            try {
                String tempString = null;
                // The whole file is held in memory before any parsing. If a file has more than
                // 200000 lines, the array overflows, the inner catch closes the readers and
                // rethrows, and the outer catch reports "There is an error in the file" and
                // returns false.
                String[] m_lines = new String[200000];
                int countLine = -1;
                while ((tempString = bufferedReader.readLine()) != null) {
                    countLine++;
                    m_lines[countLine] = tempString;
                }

                // check the separator
                String tabIndex = ",";
                // countErr counts consecutive joins done since the last well-formed line.
                // oldLength is the separator count of the header line, and every later line is
                // compared against it.
                int countErr = 0;
                int oldLength = 0;
                for (int i = 0; i <= countLine; i++) {
                    tempString = m_lines[i];
                    if (i == 0) {
                        tabIndex = detectSeparator(tempString);
                        for (int k = 0; k < tempString.length() - 1; k++) {
                            if (tempString.substring(k, k + 1).equals(tabIndex + "")) {
                                oldLength++;
                            }
                        }
                    } else {
                        int countComma = 0;
                        for (int k = 0; k < tempString.length() - 1; k++) {
                            if (tempString.substring(k, k + 1).equals(tabIndex + "")) {
                                countComma++;
                            }
                        }
                        // A line with fewer separators than the header is treated as one record
                        // split by a line break. The next line is appended to it with no break
                        // between them, every later line shifts up one slot, and i is stepped back
                        // so the joined line is checked again. For example, with the header
                        // "Name,Code," (counted 1), the lines "Te" (0) and "a,5," (1) become
                        // "Tea,5," (1).
                        if (countComma < oldLength) {
                            // the text has the end of line sign
                            ArbGlobal.addMes("" + Integer.toString(i));
                            ArbGlobal.addMes("" + "countComma: " + Integer.toString(oldLength));
                            ArbGlobal.addMes("" + Integer.toString(countComma));
                            ArbGlobal.addMes("" + tempString);

                            // Read the next line
                            m_lines[i] = m_lines[i] + m_lines[i + 1];
                            for (int k = i + 1; k < countLine; k++) {
                                m_lines[k] = m_lines[k + 1];
                            }
                            countErr++;
                            countLine--;
                            i--;
                            // More than 50 joins without a well-formed line in between abandons
                            // the file with an error message.
                            if (countErr > 50) {
                                showMessage(R.string.meg_there_error_file);
                                if (!isAssets) {
                                    stream.close();
                                }
                                bufferedReader.close();
                                return false;
                            }
                        } else if (countComma > oldLength) {
                            // error in file
                            ArbGlobal.addMes("" + Integer.toString(i));
                            ArbGlobal.addMes("" + Integer.toString(countComma));
                            ArbGlobal.addMes("" + tempString);
                            showMessage(R.string.meg_there_error_file);
                            if (!isAssets) {
                                stream.close();
                            }
                            bufferedReader.close();
                            return false;
                        } else {
                            countErr = 0;
                        }
                    }
                }

                // Get the Fields
                //--------------------------------------------------
                int m_LineNo = -1;
                // tabs is the list of matched field names and values is a matching list of "?"
                // placeholders, both in header order. The insert statement is built from them.
                String tabs = "";
                String values = "";
                // On the first data line this is set to the table's current maximum Number. Each
                // inserted row then increments it and uses it for both Code and Number.
                int countInsert = 0;
                int countRows = 0;
                // These flags start true and are cleared for GUID, Code or IsView when the file
                // supplies that column, so the insert only generates values the file lacks.
                boolean addIsView = true;
                boolean addGuid = true;
                boolean addCode = true;

                int countCols = 0;
                ArbDbStatement sta = null;

                for (int i = 0; i <= countLine; i++) {
                    tempString = m_lines[i];
                    m_LineNo++;
                    // The first line is the header. Its fields are upper-cased and trimmed, and
                    // empty fields (from separators with nothing between them) are dropped without
                    // taking a position, so positions count only non-empty names.
                    if (m_LineNo == 0) {
                        countCols = -1;
                        int cur = 0;
                        while (tempString.indexOf(tabIndex) >= 0 || !tempString.equals("")) {
                            String tmp = "";
                            if (tempString.indexOf(tabIndex) >= 0) {
                                if (tempString.indexOf(tabIndex) == 0) {
                                    cur = tempString.length();
                                    tmp = "";
                                    tempString = tempString.substring(1, cur);
                                } else {
                                    cur = tempString.indexOf(tabIndex);
                                    tmp = tempString.substring(0, cur).trim().toUpperCase();
                                    tempString = tempString.substring(cur + 1, tempString.length());
                                }
                            } else {
                                tmp = tempString.trim().toUpperCase();
                                tempString = "";
                            }

                            if (!tmp.equals("")) {
                                countCols++;

                                String colName = "";
                                // A header name claims the first still-unmatched field whose name
                                // equals it in any case, or whose caption from
                                // AppGlobal.getCaption equals it. For the first header field only,
                                // the name or caption may also start at index 1, after one leading
                                // character. Header names that match nothing are ignored, and
                                // their data fields are never bound.
                                for (int n = 0; n < columns.length; n++) {
                                    if (columns[n].columnIndex == -1) {
                                        if (
                                            tmp.toUpperCase().equals(columns[n].columnName.toUpperCase()) ||
                                            (countCols == 0 && tmp.toUpperCase().indexOf(columns[n].columnName.toUpperCase()) == 1) ||
                                            (tmp.equals(AppGlobal.getCaption(columns[n].columnName))) ||
                                            (countCols == 0 && tmp.indexOf(AppGlobal.getCaption(columns[n].columnName)) == 1)
                                        ) {
                                            columns[n].columnIndex = countCols;
                                            colName = columns[n].columnName;
                                        }
                                    }
                                }

                                if (!colName.equals("")) {
                                    if (!tabs.equals("")) {
                                        tabs += ", ";
                                        values += ", ";
                                    }

                                    tabs += colName;
                                    values += "?";
                                }
                            }
                        }

                        // Columns present in the file are not generated
                        for (int n = 0; n < columns.length; n++) {
                            // A GUID, Code or IsView column present in the file is imported from
                            // the file and not generated.
                            if (columns[n].columnName.toUpperCase().equals("GUID") && columns[n].columnIndex != -1) {
                                addGuid = false;
                            }
                            if (columns[n].columnName.toUpperCase().equals("CODE") && columns[n].columnIndex != -1) {
                                addCode = false;
                            }
                            if (columns[n].columnName.toUpperCase().equals("ISVIEW") && columns[n].columnIndex != -1) {
                                addIsView = false;
                            }
                        }
                    } else {
                        // If the header matched no field, every data line is skipped and nothing
                        // is inserted.
                        if (tabs.equals("")) {
                            continue;
                        }
                        // The insert is compiled once, on the first line after the header, and
                        // reused for every row after that.
                        if (m_LineNo == 1) {
                            if (clearBeforeImport) {
                                db.execSQL(" delete from " + mTableName);
                            }
                            // Read after the optional delete, so numbering starts from whatever
                            // the table holds at this point.
                            countInsert = AppGlobal.getMaxNumber(mTableName);

                            // Placeholders follow the column order: file columns, then GUID, Code
                            // and IsView if they are generated, then Number. For example, a header
                            // "Name,Code" for table Items gives columns Name, Code, GUID, IsView,
                            // Number with five "?".
                            String mSQL = " insert into " + mTableName;
                            mSQL += " (" + tabs;
                            if (addGuid) {
                                mSQL += ", GUID";
                            }

                            if (addCode && !isAccount) {
                                mSQL += ", Code";
                            }

                            if (addIsView && !isAccount) {
                                mSQL += ", IsView";
                            }

                            mSQL += ", Number) ";
                            mSQL += " values ";
                            mSQL += " (" + values;

                            if (addGuid) {
                                mSQL += ", ? ";
                            }

                            if (addCode && !isAccount) {
                                mSQL += ", ? ";
                            }

                            if (addIsView && !isAccount) {
                                mSQL += ", ? ";
                            }

                            mSQL += ", ?) ";
                            sta = db.compileStatement(mSQL);
                        }

                        if (sta == null) {
                            continue;
                        }
                        // fieldIndex is the position of a data field, and unlike header positions
                        // it also counts empty fields. indexField is the 1-based bind position,
                        // and it advances only for fields that belong to a matched column, in file
                        // order, which matches the order of tabs.
                        int fieldIndex = -1;
                        int indexField = 0;
                        int cur = 0;
                        try {
                            while (tempString.indexOf(tabIndex) >= 0 || !tempString.equals("")) {
                                String tmp = "";
                                if (tempString.indexOf(tabIndex) >= 0) {
                                    if (tempString.indexOf(tabIndex) == 0) {
                                        cur = tempString.length();
                                        tmp = "";
                                        tempString = tempString.substring(1, cur);
                                    } else {
                                        cur = tempString.indexOf(tabIndex);
                                        tmp = tempString.substring(0, cur).trim();
                                        tempString = tempString.substring(cur + 1, tempString.length());
                                    }
                                } else {
                                    // The last field of a line is taken as it is, without the trim
                                    // applied to the other fields.
                                    tmp = tempString;
                                    tempString = "";
                                }

                                fieldIndex++;

                                // Array columns for import table
                                //--------------------------------------------------
                                for (int n = 0; n < columns.length; n++) {
                                    if (columns[n].columnIndex == fieldIndex) {
                                        // When the file supplies the GUID, any existing row with
                                        // that GUID is deleted first, so the insert below replaces
                                        // it.
                                        if (columns[n].columnName.toUpperCase().equals("GUID")) {
                                            String sqlDel = " delete from " + mTableName + " where GUID = '" + tmp.replace("'", "''") + "'";
                                            db.execSQL(sqlDel);
                                        }

                                        indexField++;

                                        // A value is bound as an integer when StrToInt parses it
                                        // to something other than -1 and the column is not a code,
                                        // password or barcode column. Those columns keep the text
                                        // exactly as read. A value of "-1" therefore falls through
                                        // to the other branches and is bound as text unless the
                                        // column is ModifiedDate.
                                        if (
                                            ArbConvert.StrToInt(tmp, -1) != -1 &&
                                            (
                                            !columns[n].columnName.toUpperCase().equals("CODE") &&
                                            !columns[n].columnName.toUpperCase().equals("PASSWORD") &&
                                            !columns[n].columnName.toUpperCase().equals("BARCODE") &&
                                            !columns[n].columnName.toUpperCase().equals("BARCODE2") &&
                                            !columns[n].columnName.toUpperCase().equals("BARCODE3") &&
                                            !columns[n].columnName.toUpperCase().equals("BARCODE4") &&
                                            !columns[n].columnName.toUpperCase().equals("BARCODE5"))
                                        ) {
                                            int out = ArbConvert.StrToInt(tmp, 1);
                                            sta.bindInt(indexField, out);
                                        } else if (columns[n].columnName.toUpperCase().equals("MODIFIEDDATE")) {
                                            sta.bindDateTime(indexField, AppGlobal.getDateTimeNow());
                                        } else {
                                            String out = ArbSQLGlobal.restoreCurrect(tmp);
                                            sta.bindStr(indexField, out);
                                        }
                                    }
                                }
                            }

                            // A line that yields no matched field, such as an empty line, inserts
                            // nothing and does not use up a number.
                            if (indexField != 0) {
                                // The counter is raised before binding. If the maximum Number was
                                // 40, the first row gets Code 41 and Number 41, the second gets
                                // 42, and so on.
                                countInsert++;
                                if (addGuid) {
                                    indexField++;
                                    sta.bindGuid(indexField, ArbSQLGlobal.newGuid());
                                }

                                if (addCode && !isAccount) {
                                    indexField++;
                                    sta.bindInt(indexField, countInsert);
                                }
                                if (addIsView && !isAccount) {
                                    indexField++;
                                    sta.bindInt(indexField, 1);
                                }
                                // Number always takes the last placeholder, one position after
                                // whatever was bound last.
                                sta.bindInt(indexField + 1, countInsert);

                                countRows++;
                                sta.executeInsert();
                            }
                        } catch (Exception ex) {
                            showMessage(R.string.error_occurred_download);
                            ArbGlobal.addError("", ex);
                            if (!isAssets) {
                                stream.close();
                            }
                            bufferedReader.close();
                            return false;
                        }
                    }
                }

                // ---------------------------------------------------------------------------------------
                // ---------------------------------------------------------------------------------------
                // Correct the table
                //--------------------------

                if (
                    !mTableName.toUpperCase().equals("BILLS") &&
                    !mTableName.toUpperCase().equals("BILLITEMS") &&
                    !mTableName.toUpperCase().equals("ENTRYBONDS") &&
                    !mTableName.toUpperCase().equals("ENTRYBONDSITEMS") &&
                    !mTableName.toUpperCase().equals("BONDS") &&
                    !mTableName.toUpperCase().equals("POS") &&
                    !mTableName.toUpperCase().equals("POSITEMS")
                ) {
                    // Fills an empty or NULL LatinName with Name. The table check is
                    // case-insensitive and, unlike isAccount, leaves UserPower in.
                    String sqlStr = " Update " + mTableName + " set  LatinName = Name  where COALESCE(LatinName, '') = '' ";
                    db.execSQL(sqlStr);
                }

                // The success message names the table by its caption and gives the number of rows
                // actually inserted.
                if (countRows != 0) {
                    String strTmp = AppGlobal.getString(R.string.synchronization_process_successfully) + " " + AppGlobal.getCaption(mTableName) + ": " + Integer.toString(countRows);
                    if (showMsg) {
                        AppGlobal.showMessage(strTmp);
                    }
                }

                // ---------------------------------------------------------------------------------------
                // ---------------------------------------------------------------------------------------
                // Fill Null Columns (MSSQL only)
                //----------------------------------------------------------
                if (db.typeSQL == ArbSQLClass.TypeSQL.MSSQL) {
                    // Only MSSQL databases get their NULL columns replaced with defaults after the
                    // import.
                    fillNullColumns(mTableName);
                }

                if (!isAssets) {
                    stream.close();
                }

                bufferedReader.close();
                return true;
            } catch (Exception ex) {
                if (!isAssets) {
                    stream.close();
                }
                bufferedReader.close();
                throw ex;
            }
        } catch (Exception ex) {
            if (showMsg) {
                AppGlobal.showMessage("There is an error in the file");
            }
            ArbGlobal.addError("", ex);
            return false;
        }
    }

    // ========================================================================

    public final void importPermanences(EmployeePermanence activity, String mFullName) {
        // Treats each line, including the first one, as an employee code followed by a date and
        // time. It inserts one Permanences row per line whose employee exists and whose time is
        // not yet stored for that employee, and collects the unknown codes to report at the end.
        boolean showMsg = this.showMessages;

        // A list of unknown employee codes, one per line with each followed by "\n", with no
        // duplicates.
        String codeNotFound = "";
        // An empty name returns at once without any message. So does a path that does not exist,
        // further down.
        if (mFullName.equals("")) {
            return;
        }

        try {
            InputStream stream = null;
            BufferedReader bufferedReader = null;
            InputStreamReader inputStreamReader = null;
            // Number, Code, Name and LatinName of new rows continue from this maximum, one value
            // per inserted row.
            int number = AppGlobal.getDb().getValueMax("Permanences", "Number", "");
            if (!StorageUtil.hasStoragePermission()) {
                showMessage(R.string.mes_permission_create_file);
                return;
            }

            StorageUtil.getStorageDir();
            // mFullName is used as the file path exactly as given. The storage directory from the
            // call above is not used.
            File fileTmp = new File(mFullName);

            if (!fileTmp.exists()) {
                return;
            }
            stream = new FileInputStream(fileTmp);
            inputStreamReader = new InputStreamReader(stream);

            bufferedReader = new BufferedReader(inputStreamReader);

            try {
                String tempString = null;
                String[] m_lines = new String[200000];
                int countLine = -1;
                while ((tempString = bufferedReader.readLine()) != null) {
                    countLine++;
                    m_lines[countLine] = tempString;
                }

                // check the separator
                String tabIndex = ",";
                int countErr = 0;
                int oldLength = 0;
                // The same splitting check as in importRows: the first line sets the separator and
                // its count, shorter lines are joined with the next one, and longer lines stop the
                // import.
                for (int i = 0; i <= countLine; i++) {
                    tempString = m_lines[i];
                    if (i == 0) {
                        tabIndex = detectSeparator(tempString);
                        for (int k = 0; k < tempString.length() - 1; k++) {
                            if (tempString.substring(k, k + 1).equals(tabIndex + "")) {
                                oldLength++;
                            }
                        }

                        ArbGlobal.addMes("comma: %" + tabIndex + "%");
                        ArbGlobal.addMes("CountComma: " + Integer.toString(oldLength));
                    } else {
                        int countComma = 0;
                        for (int k = 0; k < tempString.length() - 1; k++) {
                            if (tempString.substring(k, k + 1).equals(tabIndex + "")) {
                                countComma++;
                            }
                        }
                        if (countComma < oldLength) {
                            // the text has the end of line sign
                            ArbGlobal.addMes("" + Integer.toString(i));
                            ArbGlobal.addMes("" + "countComma: " + Integer.toString(oldLength));
                            ArbGlobal.addMes("" + Integer.toString(countComma));
                            ArbGlobal.addMes("" + tempString);

                            // Read the next line
                            m_lines[i] = m_lines[i] + m_lines[i + 1];
                            for (int k = i + 1; k < countLine; k++) {
                                m_lines[k] = m_lines[k + 1];
                            }
                            countErr++;
                            countLine--;
                            i--;
                            if (countErr > 50) {
                                showMessage(R.string.meg_there_error_file);
                                stream.close();
                                bufferedReader.close();
                                return;
                            }
                        } else if (countComma > oldLength) {
                            // error in file
                            ArbGlobal.addMes("" + Integer.toString(i));
                            ArbGlobal.addMes("" + Integer.toString(countComma));
                            ArbGlobal.addMes("" + tempString);
                            showMessage(R.string.meg_there_error_file);
                            stream.close();
                            bufferedReader.close();
                            return;
                        } else {
                            countErr = 0;
                        }
                    }
                }

                // Get the Fields
                //--------------------------------------------------

                int m_LineNo = -1;
                int countInsert = 0;
                ArbDbStatement sta = null;

                String employeeCode = "";
                String employeeGuid = "";
                String dateTime = "";
                for (int i = 0; i <= countLine; i++) {
                    tempString = m_lines[i];
                    m_LineNo++;
                    // The statement is compiled while handling the first line, but that line is
                    // not skipped. It is parsed as data like every other line.
                    if (m_LineNo == 0) {
                        sta = db.compileStatement(
                            " insert into Permanences " +
                            " (Number, Code, Name, LatinName, GUID, Date, DateTime, EmployeeGUID, Notes, IsView, ModifiedDate, UserGUID) " +
                            " values " +
                            " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?) "
                        );
                    }

                    int fieldIndex = -1;
                    try {
                        // Only the first field (employee code) and the second field (date and
                        // time) are kept. Any later fields are read and ignored.
                        while (tempString.indexOf(tabIndex) >= 0 || !tempString.equals("")) {
                            String tmp = "";
                            if (tempString.indexOf(tabIndex) >= 0) {
                                if (tempString.indexOf(tabIndex) == 0) {
                                    tmp = "";
                                    tempString = tempString.substring(1, tempString.length());
                                } else {
                                    int cur = tempString.indexOf(tabIndex);
                                    tmp = tempString.substring(0, cur).trim();
                                    tempString = tempString.substring(cur + 1, tempString.length());
                                }
                            } else {
                                tmp = tempString;
                                tempString = "";
                            }

                            fieldIndex++;
                            if (fieldIndex == 0) {
                                employeeCode = tmp;
                            }

                            if (fieldIndex == 1) {
                                dateTime = tmp;
                            }
                        }

                        // The employee is looked up by Code, with quotes doubled inside the
                        // literal. An empty GUID means no employee has this code.
                        employeeGuid = AppGlobal.getDb().getValueGuid("Employees", "GUID", "Code = '" + employeeCode.replace("'", "''") + "'");
                        if (!employeeGuid.equals("")) {
                            // A row with the same employee and the same DateTime text already in
                            // Permanences makes this line a duplicate, so it is skipped.
                            String where = "EmployeeGUID = '" + employeeGuid + "' and DateTime = '" + dateTime.replace("'", "''") + "'";
                            int countDateTime = AppGlobal.getDb().getCount("Permanences", where);
                            if (countDateTime == 0) {
                                countInsert++;
                                // If the maximum was 10, the first new row gets Number 11 and the
                                // text "11" for Code, Name and LatinName.
                                number++;
                                sta.bindInt(1, number);
                                sta.bindStr(2, Integer.toString(number));
                                sta.bindStr(3, Integer.toString(number));
                                sta.bindStr(4, Integer.toString(number));
                                sta.bindGuid(5, ArbSQLGlobal.newGuid());
                                // Date takes the value from BillingUtils.normalizeDateTime, while
                                // DateTime stores the text as read.
                                sta.bindDate(6, BillingUtils.normalizeDateTime(dateTime));
                                sta.bindDateTime(7, dateTime);
                                sta.bindGuid(8, employeeGuid);
                                sta.bindStr(9, "");
                                sta.bindBool(10, true);
                                sta.bindDateTime(11, AppGlobal.getDateTimeNow());
                                sta.bindGuid(12, AppGlobal.userGuid);
                                sta.executeInsert();
                            }
                        } else {
                            // Wrapping both sides in newlines matches whole codes only. With
                            // codeNotFound "112\n", the search text "\n112\n" does not contain
                            // "\n12\n", so code 12 is still added.
                            if (("\n" + codeNotFound).indexOf("\n" + employeeCode + "\n") < 0) {
                                codeNotFound += employeeCode + "\n";
                            }
                        }
                    } catch (Exception ex) {
                        showMessage(R.string.error_occurred_download);
                        ArbGlobal.addError("", ex);
                        stream.close();
                        bufferedReader.close();
                        if (!codeNotFound.equals("")) {
                            new UiThreadPoster(
                                activity, AppGlobal.getString(R.string.meg_following_codes_not_found), codeNotFound, true
                            );
                        }
                        return;
                    }
                }

                if (countInsert != 0) {
                    ArbGlobal.addMes("countInsert: " + Integer.toString(countInsert));
                    String strTmp =
                    AppGlobal.getString(R.string.synchronization_process_successfully) +
                    " " + AppGlobal.getString(R.string.record) +
                    ": " + Integer.toString(countInsert);
                    if (showMsg) {
                        AppGlobal.showMessage(strTmp);
                    }
                }

                stream.close();
                bufferedReader.close();
            } catch (Exception ex) {
                stream.close();
                bufferedReader.close();
                throw ex;
            }
        } catch (Exception ex) {
            if (showMsg) {
                AppGlobal.showMessage("There is an error in the file");
            }
            ArbGlobal.addError("", ex);
        }

        if (!codeNotFound.equals("")) {
            new UiThreadPoster(
                activity, AppGlobal.getString(R.string.meg_following_codes_not_found), codeNotFound, true
            );
        }
    }

    /**
     * Every message from a message id goes through here and is suppressed when showMessages is
     * false.
     */
    public final void showMessage(int resMessage) {
        if (showMessages) {

            AppGlobal.showMessageRes(resMessage);
        }
    }
}
