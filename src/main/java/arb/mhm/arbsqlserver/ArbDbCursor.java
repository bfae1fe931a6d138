/*
 * Copies every row of an ArbDbCursorBase into memory, column by column, then serves values through
 * a movable row pointer, so reads never touch the source cursor again. The constructor first reads
 * each column's name and type, then fills one list per column with ControlRow cells, and closes
 * the source cursor whether or not reading succeeds. Getters by name resolve the column with
 * getIndexCol, which tries an exact match and then a case-insensitive one, and pass the index to
 * the index form, which reads the cell at indexRow. Callers position the pointer with moveToFirst,
 * moveToNext or moveToIndex and test isAfterLast; close empties the lists and decrements the
 * global cursor counter that the copying constructor increments.
 */
package arb.mhm.arbsqlserver;

import app.main.StringUtil;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.util.ArrayList;
import java.util.List;

public class ArbDbCursor implements AutoCloseable {
	/**
	 * Column-major storage: dataTable.get(col).get(row), with one list per column and one cell per
	 * row in each list.
	 */
	private List<List<ArbSQLClass.ControlRow>> dataTable;
	private List<ArbSQLClass.FieldTable> fieldInfo;
	/**
	 * Current row for every getter and SetValue; moveToNext does not bound it, so reads rely on
	 * isAfterLast or on the check in getValue.
	 */
	private int indexRow = 0;
	private int rowCount = 0;
	private int colCount = 0;

	/**
	 * The by-name getters from here through getTime share one pattern: resolve the column, throw
	 * "Error Not Field" when getIndexCol gives -1, then delegate to the index overload.
	 */
	public Bitmap getBitmap(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getBitmap(colIndex);
	}

	public byte[] getBlob(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: ", fieldName));
		}
		return getBlob(colIndex);
	}

	public boolean getBool(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getBool(colIndex);
	}

	public String getDate(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getDate(colIndex);
	}

	public String getDate(String fieldName, boolean useTime) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getDate(colIndex, useTime);
	}

	public String getDateTime(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getDateTime(colIndex);
	}

	public double getDouble(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getDouble(colIndex);
	}

	public int getInt(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getInt(colIndex);
	}

	public String getStr(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getStr(colIndex);
	}

	public String getTime(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return getTime(colIndex);
	}

	/**
	 * Takes characters 11 to 19 of the stored text, so "yyyy-MM-dd HH:mm:ss" yields "HH:mm:ss".
	 */
	public String getTimeS(String fieldName) throws Exception
	{
		final int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		String Time = getDateTime(colIndex);
		if(Time==null)Time="00:00";
		// Text shorter than 19 characters comes back unchanged, including the "2000-01-01" default
		// from getDateTime.
		if(Time.trim().equals("")||Time.length()<19)return Time;
		return Time.substring(11,19);
	}


	/**
	 * Starts with no columns and with rowCount preset, so that AddColumns can create that many
	 * blank cells per column; the open-cursor counter is not incremented here.
	 */
	public ArbDbCursor(int countRow) {
		dataTable = new ArrayList<List<ArbSQLClass.ControlRow>>();
		fieldInfo = new ArrayList<ArbSQLClass.FieldTable>();
		ArbGlobal.addMes("countRowMemory: " + countRow);
		rowCount = countRow;
	}


	public ArbDbCursor(ArbDbCursorBase cursor, String sql) throws Exception {

			dataTable = new ArrayList<List<ArbSQLClass.ControlRow>>();
			fieldInfo = new ArrayList<ArbSQLClass.FieldTable>();
		try {
			ArbGlobal.indexOpenCloseCursor++;

			if (cursor == null) {
				throw new Exception("Error Cursor: Null");
			}

			// The source cursor is rewound before its counts are read and before the row loop
			// begins.
			cursor.moveToFirst();
			colCount = cursor.getColumnCount();
			rowCount = cursor.getCountRow();


			if (colCount == 0) {
				throw new Exception("Error ColCount: 0\n" + sql);
			}


			for (int index = 0; index < colCount; ++index) {
				ArbSQLClass.FieldTable fTable = new ArbSQLClass.FieldTable();
				fTable.Name = cursor.getFieldName(index);
				// The source resolves each type from the column name and the reported row count.
				fTable.Type = cursor.getFieldType(index, fTable.Name, rowCount);
				fieldInfo.add(fTable);
			}

			// One empty list per column exists before the row loop, so each cell can be appended
			// by its column index.
			for (int index = 0; index < colCount; ++index) {
				List<ArbSQLClass.ControlRow> new_name = new ArrayList<ArbSQLClass.ControlRow>();
				dataTable.add(new_name);
			}

			// The row count is rebuilt from the rows actually walked and replaces the value from
			// getCountRow.
			rowCount = 0;
			while (!cursor.isAfterLast()) {
				rowCount++;
				for (int index = 0; index < colCount; ++index) {
					ArbSQLClass.ControlRow controlRow = new ArbSQLClass.ControlRow();

					// Double columns keep both the number in amount and the text in data, so
					// getDouble can return amount without parsing.
					if (fieldInfo.get(index).Type == ArbSQLClass.TypeField.Double) {
						controlRow.amount=cursor.getDouble(index);
						String tStr=cursor.getStr(index);
						controlRow.data = tStr;
					}


					else if (fieldInfo.get(index).Type == ArbSQLClass.TypeField.Image) {
						// Image cells hold the raw bytes, which getBlob casts back to byte[].
						controlRow.data = cursor.getByte(index);
					}
					else {
						String tStr=cursor.getStr(index);
						controlRow.data = tStr;
					}

					dataTable.get(index).add(controlRow);

				}


				cursor.moveToNext();
			}


		} finally {

			// Runs on success and on failure, for example when there are zero columns, so the
			// source cursor is closed either way.
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Appends the field's metadata, and only when rowCount is above zero a column of blank
	 * ControlRow cells, one per row; it returns true in every case.
	 */
	public boolean AddColumns(ArbSQLClass.TypeField typeField,String newField) {
		//not add columns in table !

		ArbSQLClass.FieldTable TempTable=new ArbSQLClass.FieldTable();
		TempTable.Name=newField;
		TempTable.Type=typeField;

		fieldInfo.add(TempTable);

		if(rowCount>0)
		{
			List<ArbSQLClass.ControlRow> new_name = new ArrayList<ArbSQLClass.ControlRow>();
			for(int i=0;i<rowCount;i++)
				new_name.add(new ArbSQLClass.ControlRow());
			dataTable.add(new_name);
		}

		colCount = fieldInfo.size();

		return true;
	}

	/**
	 * Writes to the first column with exactly this name at indexRow, with no case-insensitive
	 * fallback; an unknown name changes nothing. amount is set to -1 so that getDouble parses the
	 * new text.
	 */
	public void SetValue(String fieldName,String data){

		for(int i=0;i<fieldInfo.size();i++){
			if(fieldInfo.get(i).Name.equals(fieldName)){
				dataTable.get(i).get(indexRow).data=data;
				dataTable.get(i).get(indexRow).amount=-1;
				return;
			}
		}
	}

	public void SetValue(String fieldName,int data){
		SetValue(fieldName,Integer.toString(data));
	}

	/**
	 * Booleans are stored as the text "1" or "0" through the int overload.
	 */
	public void SetValue(String fieldName,boolean data){
		SetValue(fieldName,data?1:0);
	}

	/**
	 * Stores both forms, so getDouble returns the number directly, e.g. 2.5 is kept as amount 2.5
	 * and text "2.5".
	 */
	public void SetValue(String fieldName,double data){
		for(int i=0;i<fieldInfo.size();i++){
			if(fieldInfo.get(i).Name.equals(fieldName)){
				dataTable.get(i).get(indexRow).amount = data ;
				dataTable.get(i).get(indexRow).data = Double.toString(data) ;
				return;
			}
		}
	}


	public void close() {
		if (dataTable != null) {
			dataTable.clear();
			dataTable = null;
		}
		if (fieldInfo != null) {
			fieldInfo.clear();
			fieldInfo = null;
		}
		// The global counter is decremented on every call, even when the lists are already null.
		ArbGlobal.indexOpenCloseCursor--;
	}

	public Bitmap getBitmap(int index) {
		byte[] byteArr = getBlob(index);
		// A null cell gives a null bitmap; otherwise BitmapFactory decodes the whole array.
		if (byteArr == null) {
			return null;
		}
		return BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length);
	}

	public byte[] getBlob(int index) {
		byte[] value;
		// The cell must hold a byte[]; a text cell makes this cast throw ClassCastException.
		value = (byte[]) dataTable.get(index).get(indexRow).data;
		return value;
	}

	public boolean getBool(int index) throws Exception {
		return ArbConvert.StrToBool(getStr(index));
	}

	public int getColor(int index) throws Exception {
		return getInt(index);
	}

	public int getColor(String fieldName) throws Exception {
		return getInt(fieldName);
	}

	public int getColumnCount() {
		return colCount;
	}

	public String getColumnName(int index) {
		final String[] FieldQuery = new String[1];
		FieldQuery[0] = fieldInfo.get(index).Name;
		return FieldQuery[0];
	}

	public int getCountRow() {
		return rowCount;
	}

	public String getDate(int index) throws Exception {
		return getDate(index, true);
	}

	public String getDate(int index, boolean useTime) throws Exception {
		String DateStr = getDateTime(index);
		// With useTime false, only the first 10 characters are kept, e.g. "2000-01-01 08:30:00"
		// becomes "2000-01-01".
		if (!useTime && !DateStr.trim().equals("") && DateStr.length() > 10) {
			DateStr = DateStr.substring(0, 10);
		}
		return (DateStr);
	}

	public String getDateTime(int index) throws Exception {
		String DateStr = getStr(index);
		// getStr returns "" for a null cell, so both null and empty cells map to the default date.
		if (DateStr == null || DateStr.equals("")) {
			return "2000-01-01";
		}
		return DateStr;
	}

	public double getDouble(int index) throws Exception {

		if(isNull(index))//从Int到Double时，必须記住isNull, 因为amount==0，会出错。
			return 0;

		double amount=dataTable.get(index).get(indexRow).amount;

		ArbSQLClass.ControlRow cRow = dataTable.get(index).get(indexRow);
		// -1 means no numeric value was stored, so parse the text instead
		if(amount!=-1)
		{
			return dataTable.get(index).get(indexRow).amount;
		}
		else
		{
		// Reached after SetValue(String), e.g. the text "12.5" is parsed to 12.5 by
		// ArbConvert.StrToDouble.
		String data= cRow.data.toString();
		return ArbConvert.StrToDouble(data);
		}
	}

	public String getFieldName(int index) {
		return fieldInfo.get(index).Name;
	}

	/**
	 * Exact match first, then case-insensitive; an unknown name yields String instead of failing.
	 */
	public ArbSQLClass.TypeField getFieldType(String name) {
		for (int i = 0; i < fieldInfo.size(); i++) {
			if (fieldInfo.get(i).Name.equals(name)) {
				return fieldInfo.get(i).Type;
			}
		}
		for (int i = 0; i < fieldInfo.size(); i++) {
			if (fieldInfo.get(i).Name.toLowerCase().equals(name.toLowerCase())) {
				return fieldInfo.get(i).Type;
			}
		}
		return ArbSQLClass.TypeField.String;
	}

	/**
	 * Builds new FieldTable objects on each call; types are looked up by name, so two columns with
	 * the same name both get the first one's type.
	 */
	public ArbSQLClass.FieldTable[] getFields() {
		ArbSQLClass.FieldTable[] fieldNames = new ArbSQLClass.FieldTable[getColumnCount()];
		for (int i = 0; i < getColumnCount(); i++) {
			fieldNames[i] = new ArbSQLClass.FieldTable();
			fieldNames[i].Name = getFieldName(i);
			fieldNames[i].Type = getFieldType(fieldNames[i].Name);
		}
		return fieldNames;
	}

	public String getGuid(int index) throws Exception {
		return getStr(index);
	}

	public String getGuid(String fieldName) throws Exception {
		return getStr(fieldName);
	}

	/**
	 * Exact matches win over case-insensitive ones; a miss is logged and gives -1, which the
	 * callers turn into an exception.
	 */
	public int getIndexCol(String fieldName) {
		for (int i = 0; i < fieldInfo.size(); i++) {
			if (fieldInfo.get(i).Name.equals(fieldName)) {
				return i;
			}
		}
		for (int i = 0; i < fieldInfo.size(); i++) {
			if (fieldInfo.get(i).Name.toLowerCase().equals(fieldName.toLowerCase())) {
				return i;
			}
		}
		ArbGlobal.addMes("ColumnIndex: " + fieldName + "_" + "-1");
		return -1;
	}

	public int getIndexRow() {
		return indexRow;
	}

	public int getInt(int index) throws Exception {
		return ArbConvert.StrToInt(getStr(index));
	}

	public String getStr(int index) throws Exception {
		final String s = getValue(index);
		return s;
	}

	/**
	 * Characters 11 to 16 give "HH:mm"; text of 16 characters or fewer, such as the "2000-01-01"
	 * default, comes back unchanged.
	 */
	public String getTime(int index) throws Exception {

		String TimeStr = getDateTime(index);
		if(TimeStr==null)TimeStr="00:00";
		if(TimeStr.trim().equals("")||TimeStr.length()<=16)return TimeStr;
		return TimeStr.substring(11,16);
	}

	public int getToIndex() {
		return indexRow;
	}

	/**
	 * Checks in order: an invalid index throws, a null cell gives "", and a row at or past
	 * rowCount throws; otherwise the cell's data is returned through toString.
	 */
	public String getValue(int index) throws Exception {
		String value;
		if (index == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: ", Integer.toString(index)));
		} else if (isNull(index)) {
			return "";
		}
		if (indexRow >= rowCount) {
			throw new Exception("Error indexRow: " + indexRow + ", rowCount: " + rowCount);
		}
		final String s = dataTable.get(index).get(indexRow).data.toString();
		value = s;
		return value;
	}

	public boolean isAfterLast() {
		if (indexRow >= rowCount) {
			return true;
		}
		return false;
	}

	public boolean isFieldFound(String fieldName) {
		// A missing field gives false through the -1 result; any exception is logged and also
		// gives false.
		try {
			int colIndex = getIndexCol(fieldName);
			if (colIndex != -1) {
				return true;
			}
		} catch (Exception e) {
			ArbGlobal.addMes(e.getMessage());
			ArbGlobal.addMes("isFieldFoundError: " + fieldName);
		}
		return false;
	}

	/**
	 * A cell counts as null when the ControlRow itself is null or when its data is null.
	 */
	public boolean isNull(int index) throws Exception {
		if (index == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: ", Integer.toString(index)));
		} else if (dataTable.get(index).get(indexRow) == null) {
			return true;
		}
		return dataTable.get(index).get(indexRow).data == null;
	}

	public boolean isNull(String fieldName) throws Exception {
		int colIndex = getIndexCol(fieldName);
		if (colIndex == -1) {
			throw new Exception(StringUtil.concat("Error Not Field: " , fieldName));
		}
		return isNull(colIndex);
	}

	public void moveToFirst() {
		indexRow = 0;
	}

	/**
	 * An index outside 0 to rowCount-1 is ignored, and the current row stays where it was.
	 */
	public void moveToIndex(int index) {
		if (index >= 0 && index < rowCount) {
			indexRow = index;
		}
	}

	public void moveToLast() {
		// With zero rows this sets indexRow to -1.
		indexRow = rowCount - 1;
	}

	public void moveToNext() {
		// Has no upper bound; loops are expected to stop when isAfterLast returns true.
		indexRow++;
	}
}
