/*
 * Wraps one database connection behind a single API and runs each call against whichever of the
 * ArbSQLite, ArbSQLClient, ArbSQLUrl, ArbMySQL or ArbMSSQL backends typeSQL names, checking that
 * type again on every call. A constructor hands a TConnection to excute, which builds the matching
 * backend object. open() then zeroes the counters and opens that backend, after which rawQuery,
 * execSQL and compileStatement serve queries and statements, and the transaction methods bracket
 * them. Script runners feed MSSQL-style scripts through curructLine and execSQL, and updateFile
 * applies only the blocks newer than a given version. Queries, executions and transaction steps
 * bump shared counters and can be traced to the global log or to the local mesSQL buffer.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.graphics.Bitmap;

import arb.mhm.arbsqlserver.ArbSQLClass.ConvertFile;
import arb.mhm.arbsqlserver.ArbSQLClass.FieldTable;
import arb.mhm.arbsqlserver.ArbSQLClass.TConnection;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;
import arb.mhm.arbstandard.ArbConst;
import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbDeveloper;
import arb.mhm.arbstandard.ArbGlobal;
import arb.mhm.arbstandard.ArbText;
import arb.mhm.arbstandard.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.SQLException;

public class ArbDbSQL {

	/**
	 * excute assigns only the field that matches typeSQL and leaves the other four null, which is
	 * why each method below tests typeSQL before touching a connection.
	 */
	private ArbSQLite conLite;
	private ArbMySQL conMy;
	private ArbMSSQL conSQL;
	private ArbSQLClient conClient;
	private ArbSQLUrl conWeb;
	/**
	 * Codes handed to addError so that a logged failure points back to the method that raised it;
	 * for example Error012 tags a failed batch inside executeFile.
	 */
	private final String Error000 = "ArbDbSQL000";
	private final String Error001 = "ArbDbSQL001";
	private final String Error002 = "ArbDbSQL002";
	private final String Error003 = "ArbDbSQL003";
	private final String Error004 = "ArbDbSQL004";
	private final String Error005 = "ArbDbSQL005";
	private final String Error006 = "ArbDbSQL006";
	private final String Error007 = "ArbDbSQL007";
	private final String Error008 = "ArbDbSQL008";
	private final String Error010 = "ArbDbSQL010";
	private final String Error011 = "ArbDbSQL011";
	private final String Error012 = "ArbDbSQL012";
	private final String Error013 = "ArbDbSQL013";
	private final String Error014 = "ArbDbSQL014";
	private final String Error015 = "ArbDbSQL015";
	private final String Error016 = "ArbDbSQL016";
	private final String Error017 = "ArbDbSQL017";
	private final String Error018 = "ArbDbSQL018";
	private final String Error019 = "ArbDbSQL019";
	private final String Error020 = "ArbDbSQL020";
	/**
	 * Usage counters bumped by queries, executions, statement steps and transaction calls. open()
	 * zeroes all of them, and indexProcessorTotal also counts the transaction steps that
	 * getTotalProcessor leaves out.
	 */
	public int indexProcessorTotal = 0,
			indexProcessorSelect = 0,
			indexProcessorExecute = 0,
			indexProcessorStatement = 0,
			indexProcessorQuery = 0,
			indexTransactionBegin = 0,
			indexTransactionRollback = 0,
			indexTransactionSuccessful = 0;

	public TypeSQL typeSQL;
	/**
	 * The transaction methods do nothing while this is false. excute sets it to true only for
	 * MySQL and MSSQL, so the other backends skip transactions unless a caller sets the flag
	 * itself.
	 */
	public boolean IsTransaction = false;
	public TConnection connection;
	public OnGetOperation mOnGetOperation;
	public OnClientClose mOnClientClose;
	private Context activity;
	/**
	 * When true, trace text goes to ArbGlobal.addSQL; when false, it builds up in mesSQL instead.
	 */
	private boolean isMesGeneral = true;
	public boolean isCheckThread = false,
			isMesCPU = false,
			isMesError = true;
	/**
	 * isClosed counts the rows of this table as a live-connection probe; a failing count query
	 * makes the probe report the link as closed.
	 */
	public String tableCheck = "Users";
	private String databaseName = "";
	/**
	 * Local trace buffer used when isMesGeneral is false; addMesSQL empties it once it grows past
	 * ArbConst.maxMesSQL.
	 */
	public String mesSQL = "";
	/**
	 * Statements queued by addHistorySql, each followed by a semicolon, and sent as one text by
	 * executeHistorySql, which only the Web backend acts on.
	 */
	private String historySQL = "";
	/**
	 * Wraps a bare database name in a new TConnection, copying the name to both database and text,
	 * then hands it to excute. The backend type is whatever that TConnection carries.
	 */
	public ArbDbSQL(Context pActivity, String pDatabase, boolean pIsMesGeneral) {
		TConnection connectSQL = new TConnection(0);
		connectSQL.database = pDatabase;
		connectSQL.text = pDatabase;
		databaseName = pDatabase;
		excute(pActivity, connectSQL, pIsMesGeneral);
	}
	/**
	 * Uses a TConnection the caller has filled in; its type field picks the backend.
	 */
	public ArbDbSQL(Context pActivity, TConnection connectSQL, boolean pIsMesGeneral) {
		excute(pActivity, connectSQL, pIsMesGeneral);
	}
	/**
	 * Forwards to the global error log only while isMesError is true, so clearing that flag
	 * silences every addError call in this class.
	 */
	private void addError(String pNumber, Exception e, String pExecute) {
		if(isMesError){
			ArbGlobal.addError(pNumber, e, pExecute);
		}
	}
	/**
	 * Rewrites one line of an MSSQL script for SQLite or MySQL, and any other ConvertFile value
	 * returns the line unchanged. Both branches swap dialect text, cut inline foreign keys and
	 * blank out lines the target cannot run.
	 */
	private String curructLine(String pSql, ConvertFile pConvertFile) {
		String result = pSql;
		if(pConvertFile == ConvertFile.MssqlToSqlite){
			// Each replace is a plain, case-sensitive text match, so it also hits matching text
			// inside names or string literals.
			result = pSql.replace("COLLATE ARABIC_CI_AI",  " ");
			result = result.replace("GETDATE()", " '2000-01-01 00:00:00' ");
			result = result.replace("nvarchar", "varchar");
			result = result.replace("Data image NULL", "Data BLOB NULL");
			result = result.replace("Logo image NULL", "Logo BLOB NULL");
			result = result.replace("Data varbinary(Max) NULL", "Data BLOB NULL");
			// Turns the literal 0x0 into the GUID-shaped default text, the same substitution
			// repairSQL makes at run time.
			result = result.replace("0x0", "00000000-0000-0000-0000-000000000000");

			// The column definition is cut just before its inline reference and closed with a
			// comma, so 'Id int FOREIGN KEY REFERENCES T(Id),' becomes 'Id int  ,'. A match at
			// position 0 is left as it is.
			int pos = result.indexOf("FOREIGN KEY REFERENCES");
			if (pos > 0) {
				result = result.substring(0, pos) + " ,";
			}
			// Separate ALTER TABLE foreign-key lines and conditional count checks are emptied, so
			// they add nothing to the statement the caller is building.
			if(result.contains("ALTER TABLE") && result.contains("ADD FOREIGN KEY")){
				result = "";
			}
			if(result.contains("if ((select count(*) from")) {
				result = "";
			}
		}else if(pConvertFile == ConvertFile.MssqlToMySQL){
			result = pSql.replace("COLLATE ARABIC_CI_AI",  " ");
			result = result.replace("GETDATE()", " '2000-01-01 00:00:00' ");
			result = result.replace("nvarchar", "varchar");
            // Unlike the SQLite branch, this one also rewrites uniqueidentifier as a 36-character
            // varchar and strips ROWGUIDCOL.
            result = result.replace("uniqueidentifier", "varchar(36)");
			result = result.replace("ROWGUIDCOL", " ");
			result = result.replace("Data image NULL", "Data BLOB NULL");
			result = result.replace("Logo image NULL", "Logo BLOB NULL");
			result = result.replace("Data varbinary(Max) NULL", "Data BLOB NULL");
            result = result.replace("0x0", "00000000-0000-0000-0000-000000000000");

			int pos = result.indexOf("FOREIGN KEY REFERENCES");
			if (pos > 0) {
				result = result.substring(0, pos) + " ,";
			}
			if(result.contains("ALTER TABLE") && result.contains("ADD FOREIGN KEY")){
				result = "";
			}
            if(result.contains("if ((select count(*) from")) {
                result = "";
            }
		}

		return result;
	}
	/**
	 * Dispatches one statement to the backend that typeSQL names, with no logging or counting; an
	 * unknown type does nothing. Callers go through execSQL, which handles splitting and the
	 * counters.
	 */
	private void exeuteSQL(String pSql) throws Exception {
		if(typeSQL == TypeSQL.SQLite2){
			conLite.execSQL(pSql);
		}else if(typeSQL == TypeSQL.ClientSQL){
			conClient.execSQL(pSql);
		}else if(typeSQL == TypeSQL.Web){
			conWeb.execSQL(pSql);
		}else if(typeSQL == TypeSQL.MySQL){
			conMy.execSQL(pSql);
		}else if(typeSQL == TypeSQL.MSSQL){
			conSQL.execSQL(pSql);
		}
	}
	/**
	 * Reports closed when the backend says so. Otherwise it runs a count on tableCheck, and a
	 * missing row (default -1) or any exception also counts as closed. The probe goes through
	 * rawQuery, so it bumps the query counters.
	 */
	private boolean isClosed(){
		try {
			boolean closed;
			if (typeSQL == TypeSQL.SQLite2) {
				closed = conLite.isClosed();
			} else if (typeSQL == TypeSQL.ClientSQL) {
				closed = conClient.isClosed();
			} else if (typeSQL == TypeSQL.Web) {
				closed = conWeb.isClosed();
			} else if (typeSQL == TypeSQL.MySQL) {
				closed = conMy.isClosed();
			} else if (typeSQL == TypeSQL.MSSQL) {
				closed = conSQL.isClosed();
			} else {
				closed = true;
			}
			// A closed flag skips the probe query entirely.
			if (closed) {
				return true;
			}
			//check connect
			int countUsers = ArbConvert.StrToInt(getValueSQL("select Count(*) as Num from " + tableCheck, "Num", "-1"), -1);
			return countUsers < 0;
		}catch (Exception e){
			addError(Error010, e, "");
		}
		return true;
	}
	/**
	 * Asks the active backend to reconnect; an unknown type returns false.
	 */
	private boolean reconnect(){
		if (typeSQL == TypeSQL.SQLite2) {
			return conLite.reconnect();
		}else if (typeSQL == TypeSQL.ClientSQL) {
			return conClient.reconnect();
		}else if (typeSQL == TypeSQL.Web) {
			return conWeb.reconnect();
		}else if (typeSQL == TypeSQL.MySQL) {
			return conMy.reconnect();
		}else if (typeSQL == TypeSQL.MSSQL) {
			return conSQL.reconnect();
		}
		return false;
	}
	/**
	 * For every backend except MSSQL, replaces each literal 0x0 with the GUID-shaped default. The
	 * replacement text holds no 0x0, so applying it twice changes nothing.
	 */
	private String repairSQL(String pSQL){
		if (typeSQL != TypeSQL.MSSQL) {
			pSQL = pSQL.replace("0x0", "00000000-0000-0000-0000-000000000000");
		}
		return pSQL;
	}

	/**
	 * Wraps the field in CONVERT(varchar, ...) for MSSQL only; other backends get the name back
	 * unchanged.
	 */
	public String convertToStr(String pFieldName){
		if (typeSQL == TypeSQL.MSSQL) {
			return "CONVERT(varchar, " + pFieldName + ")";
		}
		return pFieldName;
	}
	/**
	 * Builds 'select Count(*) as Num from T where C' and reads Num as an int, 0 when no row comes
	 * back. An empty pCondition drops the where clause, and pCondition must not be null because
	 * equals is called on it.
	 */
	public int getCount(String pTableName, String pCondition) throws Exception {
		String sql = " select Count(*) as Num from " + pTableName;
		if(!pCondition.equals("")){
			sql = sql + " where " + pCondition;
		}
		return getIntSQL(sql, "Num", 0);
	}
	public int getCount(String pTableName) throws Exception {
		return getCount(pTableName, "");
	}
	public String getDatabaseName(){
		return databaseName;
	}
	/**
	 * Passes the default as text so that a missing row converts back to pDefault through
	 * StrToBool.
	 */
	public boolean getBoolSQL(String pSQL, String pField, boolean pDefault) throws Exception {
		String result = getValueSQL(pSQL, pField, Boolean.toString(pDefault));
		return ArbConvert.StrToBool(result, pDefault);
	}
	public int getIntSQL(String pSQL, String pField, int pDefault) throws Exception {
		String result = getValueSQL(pSQL, pField, Integer.toString(pDefault));
		return ArbConvert.StrToInt(result, pDefault);
	}
	/**
	 * Reads the first row's field as a double and keeps pDefault when the result is empty. The
	 * finally block closes the cursor even if the read throws.
	 */
	public double getDoubleSQL(String pSQL, String pField, double pDefault) throws Exception {
		double result = pDefault;
		ArbDbCursor cd = null;
		try{
			cd = rawQuery(pSQL);
			cd.moveToFirst();
			if (!cd.isAfterLast()) {
				result = cd.getDouble(pField);
			}
		}finally {
			if(cd!=null){
				cd.close();
			}
		}
		return result;
	}
	public String getValueGuid(String pTableName, String pFieldName, String pCondition) throws Exception {
		return getValue(pTableName, pFieldName, pCondition, "00000000-0000-0000-0000-000000000000");
	}
	/**
	 * Base reader for most single-value getters: it runs the query unchecked, reads pField from
	 * the first row as text, and returns pDefault only when there is no row. The cursor is closed
	 * in finally on every path.
	 */
	public String getValueSQL(String pSQL, String pField, String pDefault) throws Exception {
		String result = pDefault;
		ArbDbCursor cd = null;
		try{
			cd = rawQuery(pSQL);
			cd.moveToFirst();
			if (!cd.isAfterLast()) {
				result = cd.getStr(pField);
			}
		}finally {
			if(cd!=null){
				cd.close();
			}
		}
		return result;
	}
	/**
	 * Puts a one-row limit where each dialect wants it: 'select Top 1 F from T where C' on MSSQL
	 * and 'select F from T where C limit 1' elsewhere. pFieldName is also the column read back, so
	 * it must match the column name in the result.
	 */
	public String getValue(String pTableName, String pFieldName, String pCondition, String pDefault) throws Exception {
		String sql;
		if (typeSQL == TypeSQL.MSSQL) {
			sql = " select  Top 1 " + pFieldName + " from " + pTableName;
		}else{
			sql = " select " + pFieldName + " from " + pTableName;
		}
		if(!pCondition.equals("")){
			sql = sql + " where " + pCondition;
		}
		if (typeSQL != TypeSQL.MSSQL) {
			sql = sql + " limit 1 ";
		}
		return getValueSQL(sql, pFieldName, pDefault);
	}
	/**
	 * Uses an empty default so that both a missing row and an empty value fall back to pDefault
	 * instead of being converted.
	 */
	public int getValueInt(String pTableName, String pFieldName, String pCondition, int pDefault) throws Exception {
		String result = getValue(pTableName, pFieldName, pCondition, "");
		int myResult = pDefault;
		if(!result.equals("")){
			myResult = ArbConvert.StrToInt(result, pDefault);
		}
		return myResult;
	}
	public boolean getValueBool(String pTableName, String pFieldName, String pCondition, boolean pDefault) throws Exception {
		String result = getValue(pTableName, pFieldName, pCondition, "");
		boolean myResult = pDefault;
		if(!result.equals("")){
			myResult = ArbConvert.StrToBool(result, pDefault);
		}
		return myResult;
	}
	public String getValueStr(String pTableName, String pFieldName, String pCondition, String pDefault) throws Exception {
		return getValue(pTableName, pFieldName, pCondition, pDefault);
	}
	/**
	 * Builds the same one-row query as getValue but reads it through getDoubleSQL, so the value
	 * skips the text round trip.
	 */
	public double getValueDouble(String pTableName, String pFieldName, String pCondition, double pDefault) throws Exception {
		String sql;
		if (typeSQL == TypeSQL.MSSQL) {
			sql = " select  Top 1 " + pFieldName + " from " + pTableName;
		}else{
			sql = " select " + pFieldName + " from " + pTableName;
		}
		if(!pCondition.equals("")){
			sql = sql + " where " + pCondition;
		}
		if (typeSQL != TypeSQL.MSSQL) {
			sql = sql + " limit 1 ";
		}
		return getDoubleSQL(sql, pFieldName, pDefault);
	}
	/**
	 * Reads Max(F) under the alias Num; a missing row gives 0 through the "0" default.
	 */
	public int getValueMax(String pTableName, String pFieldName, String pCondition) throws Exception {
		String sql = " select Max(" + pFieldName + ") as Num from " + pTableName;
		if(!pCondition.equals("")){
			sql = sql + " where " + pCondition;
		}
		return ArbConvert.StrToInt(getValueSQL(sql, "Num", "0"), 0);
	}
	/**
	 * Sums only the four processor counters; transaction steps, counted only in
	 * indexProcessorTotal, are left out.
	 */
	public int getTotalProcessor(){
		return indexProcessorSelect + indexProcessorExecute +
				indexProcessorStatement + indexProcessorQuery;
	}
	/**
	 * Bumps both the total and the statement counters and, when isMesCPU is set, logs the label
	 * with the running total.
	 */
	public void IncMesProcessor(String pMes) {
		indexProcessorTotal++;
		indexProcessorStatement++;
		if(isMesCPU){
			addMesSQLStart("------------" + pMes + ": " + Integer.toString(indexProcessorTotal));
			addMesSQL("------------------------------------");
		}
	}
	/**
	 * Appends the statement and a semicolon, so calls with 'A' and then 'B' leave 'A;B;'.
	 */
	public void addHistorySql(String pSQL){
		historySQL += pSQL;
		historySQL += ";";
	}
	public void clearHistorySql(){
		historySQL = "";
	}
	public void addMessage(String pMessage) {
		ArbGlobal.addMes(pMessage);
	}
	/**
	 * Routes trace text to the global SQL log or to mesSQL. Once the local buffer's length passes
	 * ArbConst.maxMesSQL it is cleared outright, not trimmed, and then the new line is added.
	 */
	public void addMesSQL(String pMessage){
		if(isMesGeneral){
			ArbGlobal.addSQL(pMessage);
		}else{
			if(mesSQL.length()>ArbConst.maxMesSQL){
				mesSQL = "";
			}
			mesSQL = mesSQL + pMessage + "\n";
		}
	}
	/**
	 * When isCheckThread is set and ArbGlobal.isRunThread() returns false, the message is tagged
	 * and followed by an extra marker line.
	 */
	public void addMesSQLStart(String pMessage){
		if(isCheckThread && !ArbGlobal.isRunThread()){
			addMesSQL(pMessage + "**********Not Thread");
			addMesSQL(" *");
		}else{
			addMesSQL(pMessage);
		}
	}
	/**
	 * Dumps the counters to the general message log; any exception is logged under Error008
	 * instead of thrown.
	 */
	public void addInfoToMes() {
		try{
			ArbGlobal.addMes("ProcessorTotal: " + Integer.toString(getTotalProcessor()));
			ArbGlobal.addMes("ProcessorEdit: " + Integer.toString(indexProcessorSelect));
			ArbGlobal.addMes("ProcessorExecute: " + Integer.toString(indexProcessorExecute));
			ArbGlobal.addMes("ProcessorQuery: " + Integer.toString(indexProcessorQuery));
			ArbGlobal.addMes("ProcessorSelect: " + Integer.toString(indexProcessorSelect));
			ArbGlobal.addMes("ProcessorStatement: " + Integer.toString(indexProcessorStatement));
			ArbGlobal.addMes("TransactionBegin: " + Integer.toString(indexTransactionBegin));
			ArbGlobal.addMes("TransactionSuccessful: " + Integer.toString(indexTransactionSuccessful));
			ArbGlobal.addMes("TransactionRollback: " + Integer.toString(indexTransactionRollback));
		}catch (Exception e){
			addError(Error008, e, "");
		}
	}
	/**
	 * Closes the active backend and swallows any exception, so the caller gets no signal when a
	 * close fails. SQLite, MySQL and MSSQL close their con object, ClientSQL calls closeClient and
	 * Web calls close.
	 */
	public void close(){
		try {
			if (typeSQL == TypeSQL.SQLite2) {
				conLite.con.close();
			}else if (typeSQL == TypeSQL.ClientSQL) {
				conClient.closeClient();
			}else if (typeSQL == TypeSQL.Web) {
				conWeb.close();
			}else if (typeSQL == TypeSQL.MySQL) {
				conMy.con.close();
			}else if (typeSQL == TypeSQL.MSSQL) {
				conSQL.con.close();
			}
		}catch (Exception e){
		}
	}
	/**
	 * Returns concatenation text for the dialect: 'A || B' for SQLite and ClientSQL, ' CONCAT(A,
	 * B) ' for MySQL and Web, ' A + B ' for MSSQL, and an empty string for an unknown type.
	 */
	public String sumFieldString(String pField1,  String pField2){
		String result = "";
		if (typeSQL == TypeSQL.SQLite2) {
			result = pField1 + " || " + pField2;
		}else if (typeSQL == TypeSQL.ClientSQL) {
			result = pField1 + " || " + pField2;
		}else if (typeSQL == TypeSQL.MySQL) {
			result = " CONCAT(" + pField1 + ", " + pField2 + ") ";
		}else if (typeSQL == TypeSQL.MSSQL) {
			result = " " + pField1 + " + " + pField2 + " ";
		}else if (typeSQL == TypeSQL.Web) {
			result = " CONCAT(" + pField1 + ", " + pField2 + ") ";
		}
		return result;
	}
	/**
	 * Three-operand form of the same mapping; for example ' CONCAT(A, B, C) ' on MySQL.
	 */
	public String sumFieldString(String pField1,  String pField2, String pField3){
		String result = "";
		if (typeSQL == TypeSQL.SQLite2) {
			result = pField1 + " || " + pField2 + " || " + pField3;
		}else if (typeSQL == TypeSQL.ClientSQL) {
			result = pField1 + " || " + pField2 + " || " + pField3;
		}else if (typeSQL == TypeSQL.MySQL) {
			result = " CONCAT(" + pField1 + ", " + pField2 + ", " + pField3 + ") ";
		}else if (typeSQL == TypeSQL.MSSQL) {
			result = " " + pField1 + " + " + pField2 + " + " + pField3 + " ";
		}else if (typeSQL == TypeSQL.Web) {
			result = " CONCAT(" + pField1 + ", " + pField2 + ", " + pField3 + ") ";
		}
		return result;
	}
	/**
	 * Returns true without doing anything while IsTransaction is false. Failures are logged
	 * through addMessage and reported as false instead of being thrown.
	 */
	public boolean transactionBegin(){
		if(!IsTransaction){
			return true;
		}

		try {
			if (typeSQL == TypeSQL.SQLite2) {
				conLite.con.beginTransaction();
				indexTransactionBegin++;
			}else if (typeSQL == TypeSQL.ClientSQL) {
				conClient.beginTransaction();
				indexTransactionBegin++;
			}else if (typeSQL == TypeSQL.Web) {
				conWeb.beginTransaction();
				indexTransactionBegin++;
			}else if (typeSQL == TypeSQL.MySQL) {
				// JDBC has no begin call; turning autocommit off makes the following statements
				// one transaction until commit or rollback.
				conMy.con.setAutoCommit(false);
				indexTransactionBegin++;
			}else if (typeSQL == TypeSQL.MSSQL) {
				conSQL.con.setAutoCommit(false);
				indexTransactionBegin++;
			}
	        indexProcessorTotal++;
	        if(isMesCPU){
				addMesSQLStart("------------TransactionBegin: " + Integer.toString(indexProcessorTotal));
				addMesSQL("indexTransactionBegin: " + indexTransactionBegin);
	        	addMesSQL("------------------------------------");
	        }
			return true;
		}catch (Exception e){
			addMessage("Error transactionBegin : " + e.getMessage());
			return false;
		}
	}
	/**
	 * Call only after a successful transactionBegin. SQLite, ClientSQL and Web mark the
	 * transaction successful and end it, while MySQL and MSSQL commit and switch autocommit back
	 * on. A failing commit throws SQLException to the caller before the counter moves.
	 */
	public void transactionSuccess() throws SQLException {
		if(!IsTransaction){
			return;
		}

		if (typeSQL == TypeSQL.SQLite2) {
			conLite.con.setTransactionSuccessful();
        	conLite.con.endTransaction();
			indexTransactionSuccessful++;
		}else if (typeSQL == TypeSQL.ClientSQL) {
			conClient.setTransactionSuccessful();
        	conClient.endTransaction();
			indexTransactionSuccessful++;
		}else if (typeSQL == TypeSQL.Web) {
			conWeb.setTransactionSuccessful();
        	conWeb.endTransaction();
			indexTransactionSuccessful++;
		}else if (typeSQL == TypeSQL.MySQL) {
			conMy.con.commit();
	        conMy.con.setAutoCommit(true);
			indexTransactionSuccessful++;
		}else if (typeSQL == TypeSQL.MSSQL) {
			conSQL.con.commit();
			conSQL.con.setAutoCommit(true);
			indexTransactionSuccessful++;
		}
        indexProcessorTotal++;
        if(isMesCPU){
			addMesSQLStart("------------TransactionSuccess: " + Integer.toString(indexProcessorTotal));
			addMesSQL("indexTransactionSuccessful: " + indexTransactionSuccessful);
        	addMesSQL("------------------------------------");
        }
	}
	/**
	 * On SQLite, ClientSQL and Web this ends the transaction without first marking it successful,
	 * unlike transactionSuccess. MySQL and MSSQL roll back instead. No exception leaves this
	 * method; errors are only logged.
	 */
	public void transactionRollback(){
		if(!IsTransaction){
			return;
		}

		try {
			if(isMesCPU){
				addMesSQL("*****Rollback:" + indexTransactionBegin);
			}
			if (typeSQL == TypeSQL.SQLite2) {
				indexTransactionRollback++;
				conLite.con.endTransaction();
			}else if (typeSQL == TypeSQL.ClientSQL) {
				indexTransactionRollback++;
				conClient.endTransaction();
			}else if (typeSQL == TypeSQL.Web) {
				indexTransactionRollback++;
				conWeb.endTransaction();
			}else if (typeSQL == TypeSQL.MySQL) {
				indexTransactionRollback++;
				try{
					conMy.con.rollback();
				}catch (Exception e){
					addMessage("Error transactionRollback : " + e.getMessage());
				}
				// Runs even when the rollback threw, so the connection leaves transaction mode
				// either way.
				conMy.con.setAutoCommit(true);
			}else if (typeSQL == TypeSQL.MSSQL) {
				indexTransactionRollback++;
				try{
					conSQL.con.rollback();
				}catch (Exception e){
					addMessage("Error transactionRollback : " + e.getMessage());
				}
				conSQL.con.setAutoCommit(true);
			}
	        indexProcessorTotal++;
	        if(isMesCPU){
				addMesSQLStart("------------TransactionRollback: " + Integer.toString(indexProcessorTotal));
				addMesSQL("indexTransactionRollback: " + indexTransactionRollback);
	        	addMesSQL("------------------------------------");
	        }
		}catch (Exception e){
			addMessage("Error transactionRollback : " + e.getMessage());
		}
	}
	/**
	 * Runs a raw resource script in batches split by lines that are exactly GO. Every other line
	 * goes through curructLine and is joined with a newline, and text after the final GO is never
	 * run. A failing batch is logged under Error012 and the loop moves on to the next one.
	 */
	public boolean executeFile(int pRawFile, ConvertFile pConvertFile){
		try {
		    String strLine, subSql = "";
		 	InputStream inputStream = activity.getResources().openRawResource(pRawFile);
		 	BufferedReader buff = new BufferedReader(new InputStreamReader(inputStream));

		    while ((strLine = buff.readLine()) != null) {
		    	if(strLine.equals("GO")){
					// contains is case sensitive, so only a batch holding lowercase 'create table'
					// gets the InnoDB and utf8 table options.
					if(pConvertFile == ConvertFile.MssqlToMySQL && subSql.contains("create table")){
						subSql = subSql + " ENGINE=InnoDB DEFAULT CHARSET=utf8; ";
					}

		    		try {
						execSQL(ArbConvert.trimAll(subSql));
					}catch(Exception e){
						addError(Error012, e, subSql);
					}

		    		subSql = "";
		    	}else{
		    		subSql = subSql + "\n" + curructLine(strLine, pConvertFile);
		    	}
		    }
		    inputStream.close();
		    buff.close();
			return true;
		}catch (Exception e) {
			addMessage("ArbDbSQL004: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * Runs script text held in memory, joining lines with no separator, so a statement split
	 * across lines needs spaces at the line ends. The loop stops when the next newline sits at
	 * position 0, such as an empty line. Whatever remains is trimmed and run as one statement
	 * unless it is empty or GO. For example, 'A\nGO\nB' runs A at the GO and then B as the
	 * remainder.
	 */
	public boolean executeFileStr(String pScript){
		try {
			String subSql = "";
			while(pScript.indexOf("\n") > 0){
				int index = pScript.indexOf("\n");
				String line = pScript.substring(0, index);
				pScript = pScript.substring(index + 1, pScript.length());

				if(line.equals("GO")){
					try {
						execSQL(subSql);
					}catch(Exception e){
						addError(Error013, e, subSql);
					}
					subSql = "";
				}else{
					subSql = subSql + line;
				}
			}

			// Text gathered since the last GO runs before the remainder, which keeps the script's
			// order.
			if(!subSql.equals("")) {
				try {
					execSQL(subSql);
				} catch (Exception e) {
					addError(Error014, e, subSql);
				}
			}

			pScript = pScript.trim();
			if(!pScript.equals("") && !pScript.equals("GO")) {
				try {
					execSQL(pScript);
				}catch(Exception e){
					addError(Error015, e, pScript);
				}
			}
			return true;
		}catch (Exception e) {
			addMessage("ArbDbSQL005: " + e.getMessage());
			return false;
		}
	}
	/**
	 * Applies only the script blocks newer than pLastVersion. With pLastVersion 3, a '//3' line
	 * leaves isStart false and the statements after it never run; '//4' then turns execution on
	 * for the rest of the file, and each later GO runs the batch collected since.
	 */
	public boolean updateFile(int pRawFile, int pLastVersion, ConvertFile pConvertFile, boolean pSync){
		try {
			addMessage("updateFile: " + Integer.toString(pLastVersion));
			boolean isStart = false;
			String subSql = "";
			InputStream inputStream = activity.getResources().openRawResource(pRawFile);
		 	BufferedReader buff = new BufferedReader(new InputStreamReader(inputStream));
			String strLine;
			// isServer marks a block between --MSSQL_Begin and --MSSQL_End that runs only on
			// MSSQL. isNotSync marks a --NotSync block that is skipped only on SQLite when pSync
			// is true. Marker lines are never added to the statement.
			boolean isServer = false, isNotSync = false;
		    while ((strLine = buff.readLine()) != null) {
				// Lines are trimmed first, so markers, GO and version lines still match when they
				// carry surrounding spaces.
				strLine = strLine.trim();
				if(strLine.equals("--MSSQL_Begin")){
					isServer = true;
				}else if(strLine.equals("--MSSQL_End")){
					isServer = false;
				}else if(strLine.equals("--NotSync_Begin")){
					isNotSync = true;
				}else if(strLine.equals("--NotSync_End")){
					isNotSync = false;
				}else if(strLine.equals("GO")){
				   // Before the first newer version, GO leaves subSql in place, so earlier blocks
				   // keep building up until a version line.
				   if(isStart) {
					   if (pConvertFile == ConvertFile.MssqlToMySQL && subSql.contains("create table")) {
						   subSql = subSql + " ENGINE=InnoDB DEFAULT CHARSET=utf8; ";
					   }

					   if (typeSQL == TypeSQL.MSSQL || !isServer) {
						   if(typeSQL != TypeSQL.SQLite2 || !pSync || !isNotSync){
							   addMessage("------Execute:Start");
							   addMessage(subSql);
							   addMessage("------Execute:End");

							   try {
								   execSQL(subSql);
							   } catch (Exception e) {
								   addError(Error016, e, subSql);
							   }
						   }else{
							   addMessage("------No NotSync:Start");
							   addMessage(subSql);
							   addMessage("------No NotSync:End");
						   }
					   } else {
						   addMessage("------No MSSQL:Start");
						   addMessage(subSql);
						   addMessage("------No MSSQL:End");
					   }
					   subSql = "";
				   }
				}else if(!strLine.equals("")){
		    		// A version line starts with // after trimming, and the number is the rest of
		    		// the line. The version comparison runs only until isStart turns true.
		    		if(strLine.trim().indexOf("//")==0){
		    			if(!isStart){
		    				int version = ArbConvert.StrToInt(strLine.substring(2, strLine.length()));
		    				isStart = version > pLastVersion;
		    				if(isStart) {
		    					addMessage("start v: " + Integer.toString(version));
		    				}
		    			}
		    			// a version line discards the collected statement text
		    			subSql = "";
		    		}else{
		    			// Each statement line is padded with a space on both sides so that joined
		    			// lines stay separated.
		    			subSql = subSql + " " + curructLine(strLine, pConvertFile) + " ";
					}
		    	}
		    }
			inputStream.close();
		    buff.close();
			return true;
		}catch (IOException e) {
			addMessage("ArbDbSQL006: " + e.getMessage());
			return false;
		}
	}
	/**
	 * Repairs, counts and optionally logs the query, then opens a cursor over it. With pIsCheck,
	 * an error whose message mentions Connection or closed triggers checkConnect, and a restored
	 * link retries once through the unchecked overload, so a second failure propagates instead of
	 * looping.
	 */
	public ArbDbCursor rawQuery(String pSQL, boolean pIsCheck) throws Exception {
		pSQL = repairSQL(pSQL);
		indexProcessorTotal++;
		indexProcessorQuery++;
		if(isMesCPU){
			addMesSQLStart((pIsCheck?"------------rawQuery_Check: ":"------------rawQuery: ") + Integer.toString(indexProcessorTotal));
			addMesSQL(pSQL);
			addMesSQL("------------------------------------");
		}
		if(!pIsCheck) {
			return new ArbDbCursor(new ArbDbCursorBase(typeSQL, conLite, conMy, conSQL, conClient, conWeb, pSQL), pSQL);
		}else{
			try {
				return new ArbDbCursor(new ArbDbCursorBase(typeSQL, conLite, conMy, conSQL, conClient, conWeb, pSQL), pSQL);
			}catch (Exception e){
				String error = e.getMessage();
				if(error != null && (error.contains("Connection") || error.contains("closed"))){
					if (checkConnect()){
						ArbGlobal.showMesC(activity, R.string.arb_connect_again);
						// The retry is counted as a second query.
						return rawQuery(pSQL);
					}
				}
				// Only the message is carried over, so the caller loses the original exception
				// type and stack trace.
				throw new Exception(error);
			}
		}
	}
	/**
	 * Unchecked form, with no reconnect attempt on failure.
	 */
	public ArbDbCursor rawQuery(String pSQL) throws Exception {
		return rawQuery(pSQL, false);
	}
	/**
	 * A select whose ? placeholders take pArgs, bound in order as text on every backend.
	 */
	public ArbDbCursor rawQuery(String pSQL, String... pArgs) throws Exception {
		// Repairs, counts and logs the query exactly like the one-argument form, then passes the
		// arguments to ArbDbCursorBase; there is no reconnect retry on this path.
		pSQL = repairSQL(pSQL);
		indexProcessorTotal++;
		indexProcessorQuery++;
		if(isMesCPU){
			addMesSQLStart("------------rawQuery: " + Integer.toString(indexProcessorTotal));
			addMesSQL(pSQL);
			addMesSQL("------------------------------------");
		}
		return new ArbDbCursor(new ArbDbCursorBase(typeSQL, conLite, conMy, conSQL, conClient, conWeb, pSQL, pArgs), pSQL);
	}
	/**
	 * Logs the SQL before repairSQL runs, so the trace shows the unrepaired text, and bumps no
	 * counter itself. The statement receives this object along with every connection field.
	 */
	public ArbDbStatement compileStatement(String pSQL) throws SQLException {
		if(isMesCPU){
			addMesSQLStart("------------compileStatement");
			addMesSQL(pSQL);
			addMesSQL("------------------------------------");
		}
		pSQL = repairSQL(pSQL);
		return new ArbDbStatement(this, typeSQL, conLite, conMy, conSQL, conClient, conWeb, pSQL);
	}
	/**
	 * Blank or whitespace-only SQL returns before anything is counted. For non-MSSQL backends, a
	 * batch joined by ArbSQLConst.NewLineSQL is split and each non-blank piece runs in order,
	 * while MSSQL gets the whole text in one call. A failing piece throws and stops the pieces
	 * after it.
	 */
	public void execSQL(String pSQL) throws Exception {
		if(pSQL.trim().equals("")){
			return;
		}
		pSQL = repairSQL(pSQL);
		indexProcessorExecute++;
		indexProcessorTotal++;
		if(isMesCPU){
			addMesSQLStart("------------execSQL: " + Integer.toString(indexProcessorTotal));
			addMesSQL(pSQL);
			addMesSQL("------------------------------------");
		}
		if(pSQL.contains(ArbSQLConst.NewLineSQL) && typeSQL != TypeSQL.MSSQL) {
			String[] subSql = ArbText.getArray(pSQL, ArbSQLConst.NewLineSQL);
			if(subSql == null){
				throw new Exception("Error SQL List: Null");
			}else{
				for (int i = 0; i < subSql.length; i++) {
					if(!subSql[i].trim().equals("")) {
						pSQL = subSql[i];
						exeuteSQL(pSQL);
					}
				}
			}
		}else{
			exeuteSQL(pSQL);
		}
	}
	public FieldTable[] getFieldTable(String pTable){
		String sql = "";
		String field = "";
		String type = "";
		ArbDbCursor cd = null;
		try {
			if(typeSQL == TypeSQL.SQLite2){
				sql = "pragma table_info(" + pTable + ")";
				field = "name";
				type = "type";
			}else if(typeSQL == TypeSQL.ClientSQL){
				sql = "pragma table_info(" + pTable + ")";
				field = "name";
				type = "type";
			}else if(typeSQL == TypeSQL.Web){
				sql = "show columns from " + pTable;
				field = "Field";
				type = "Type";
			}else if(typeSQL == TypeSQL.MySQL){
				sql = "show columns from " + pTable;
				field = "Field";
				type = "Type";
			}else if(typeSQL == TypeSQL.MSSQL){
				sql = "SELECT COLUMN_NAME, DATA_TYPE FROM information_schema.columns WHERE table_name = '" + pTable + "'";
				field = "COLUMN_NAME";
				type = "DATA_TYPE";
			}
			FieldTable[] tables = null;
			cd = rawQuery(sql);
			// The array is sized from getCountRow before the loop, and each row fills the next
			// slot.
			tables = new FieldTable[cd.getCountRow()];
			int i = -1;
			cd.moveToFirst();
			while (!cd.isAfterLast()) {
				// The type text is lowercased and matched exactly, so 'int(11)' maps to Integer
				// while 'int(10)' or 'bigint' fall through to String, and a varchar of length 36
				// or 38 counts as a GUID. Any unmatched type that is not a varchar stays String
				// and is logged as Not Found.
				String stype = cd.getStr(type).toLowerCase();
				i++;
				FieldTable t = new FieldTable();
				tables[i] = t;
				t.Name = cd.getStr(field);
				t.Type = TypeField.String;
				if (stype.equals("int") || stype.equals("int(11)")) {
					t.Type = TypeField.Integer;
				} else if (stype.equals("datetime")) {
					t.Type = TypeField.DateTime;
				} else if (stype.contains("uniqueidentifier") || stype.equals("varchar(36)") || stype.equals("varchar(38)")) {
					t.Type = TypeField.GUID;
				} else if (stype.equals("float")) {
					t.Type = TypeField.Double;
				} else if (stype.equals("bit") || stype.equals("bit(1)")) {
					t.Type = TypeField.Boolean;
				} else if (!stype.contains("varchar")) {
                    ArbGlobal.addMes("Not Found: " + stype);
                }
				cd.moveToNext();
			}
			return tables;
		}catch (Exception e){
			addError(Error007, e, sql);
			return null;
		}finally{
			if(cd!=null){
				cd.close();
			}
		}
	}
	/**
	 * Matches the name exactly, with case. A null array from getFieldTable fails on tables.length,
	 * and the catch turns that into false.
	 */
	public boolean isFieldFound(String pTable, String pField) {
		try {
	        FieldTable[] tables = getFieldTable(pTable);
	        for (int i = 0; i < tables.length; i++) {
	        	FieldTable vField = tables[i];
	        	if(vField != null){
	        		if(vField.Name.equals(pField)){
	        			return true;
	        		}
	        	}
			}
	        return false;
		}catch (Exception e){
			addMessage("ArbDbSQL000: " + e.getMessage());
			return false;
		}
	}
	/**
	 * True when a table named either pTable or pTableToAlt exists, which lets callers probe two
	 * spellings of one name at once.
	 */
	public boolean checkTableExists(String pTable, String pTableToAlt) throws Exception {
		String vTable = pTable;
		String sql = "";
		if(typeSQL == TypeSQL.SQLite2) {
			sql = "SELECT name as Name FROM sqlite_master WHERE type='table' and (name='" + vTable + "' or name='" + pTableToAlt + "')";
		}else if(typeSQL == TypeSQL.ClientSQL) {
			sql = "SELECT name as Name FROM sqlite_master WHERE type='table' and (name='" + vTable + "' or name='" + pTableToAlt + "')";
		}else if(typeSQL == TypeSQL.Web) {
			sql = "SELECT table_name as Name FROM information_schema.tables where (table_name='" + vTable + "' or table_name='" + pTableToAlt + "')";
		}else if(typeSQL == TypeSQL.MySQL) {
			sql = "SELECT table_name as Name FROM information_schema.tables where (table_name='" + vTable + "' or table_name='" + pTableToAlt + "')";
		}else if(typeSQL == TypeSQL.MSSQL) {
			sql = "SELECT TABLE_NAME as Name FROM INFORMATION_SCHEMA.TABLES WHERE (TABLE_NAME = '" + vTable + "' or TABLE_NAME = '" + pTableToAlt + "')";
		}
		// The Name in the first row decides the result; the empty default means no match was
		// found.
		vTable = getValueSQL(sql, "Name", "");
		if(!vTable.equals("")){
			ArbGlobal.addMes(vTable + ":Found");
			return true;
		}
		ArbGlobal.addMes(pTable + ":Not Found");
		return false;
	}
	/**
	 * Builds a cursor from a row count alone; no SQL runs and no counter moves.
	 */
	public ArbDbCursor memoryQuery(int pRowCount){
		return new ArbDbCursor(pRowCount);
	}

	/**
	 * Stores the connection settings, reads the trace switch from ArbDeveloper.isSql and creates
	 * the single backend object that connectSQL.type names; it opens nothing, so open() must
	 * follow. Remote backends receive the password after ArbSQLGlobal.decrypt, and the two
	 * ClientSQL callbacks are wired to setGetOperation and setClientClose so the listeners set on
	 * this object receive them.
	 */
	public void excute(Context pActivity, TConnection connectSQL, boolean pIsMesGeneral) {
		addMessage("ArbDbSQL: Start");
		connection = connectSQL;
		isMesCPU = ArbDeveloper.isSql;
		databaseName = connectSQL.database;
		isMesGeneral = pIsMesGeneral;
		activity = pActivity;
		typeSQL = connectSQL.type;
		if(typeSQL == TypeSQL.SQLite2){
			addMessage("ArbDbSQL: SQLite");
			conLite = new ArbSQLite(pActivity, connectSQL.database);
		}else if(typeSQL == TypeSQL.ClientSQL){
			addMessage("ArbDbSQL: ClientSQL");
			conClient = new ArbSQLClient(pActivity, connectSQL.server, connectSQL.database, connectSQL.username, 
					ArbSQLGlobal.decrypt(connectSQL.password),
					connectSQL.port, connectSQL.timeout);
			conClient.setOnGetOperation(new ArbSQLClient.OnGetOperation(){
				@Override
				public String onGetOperation(String pAccessKey, String pDatabase) {
					return setGetOperation(pAccessKey, pDatabase);
				}
			});
			conClient.setOnClientClose(new ArbSQLClient.OnClientClose() {
				@Override
				public void onClientClose() {
					setClientClose();
				}
			});
		}else if(typeSQL == TypeSQL.Web){
			addMessage("ArbDbSQL: WebSQL");
			conWeb = new ArbSQLUrl(pActivity, connectSQL.server, connectSQL.database, connectSQL.username,
					ArbSQLGlobal.decrypt(connectSQL.password),
					connectSQL.port, connectSQL.timeout, connectSQL.isStartSSL, connectSQL.fileName, connectSQL.postAdd);
		}else if(typeSQL == TypeSQL.MySQL){
			addMessage("ArbDbSQL: Mysql");
			conMy = new ArbMySQL(pActivity, connectSQL.server, connectSQL.database, connectSQL.username,
					ArbSQLGlobal.decrypt(connectSQL.password),
					connectSQL.port, connectSQL.timeout);
			// Transactions are switched on here and in the MSSQL branch only.
			IsTransaction = true;
		}else if(typeSQL == TypeSQL.MSSQL){
			addMessage("ArbDbSQL: MSSQL");
			conSQL = new ArbMSSQL(pActivity, connectSQL.server, connectSQL.database, connectSQL.username,
					ArbSQLGlobal.decrypt(connectSQL.password),
					connectSQL.port, connectSQL.timeout);
			IsTransaction = true;
		}
	}
	/**
	 * Zeroes every counter and copies isMesError to the backend so that errors are reported the
	 * same way there, then opens it; set isMesError before calling. An unknown type returns false.
	 */
	public boolean open(){
	    indexProcessorTotal = 0;
	    indexProcessorSelect = 0;
	    indexProcessorExecute = 0;
	    indexProcessorStatement = 0;
	    indexProcessorQuery = 0;
	    indexTransactionBegin = 0;
	    indexTransactionRollback = 0;
	    indexTransactionSuccessful = 0;

	    if(typeSQL == TypeSQL.SQLite2){
	    	conLite.isMesError = isMesError;
			return conLite.open();
	    }else if(typeSQL == TypeSQL.ClientSQL){
	    	conClient.isMesError = isMesError;
			return conClient.open();
		}else if(typeSQL == TypeSQL.Web){
			conWeb.isMesError = isMesError;
			return conWeb.open();
	    }else if(typeSQL == TypeSQL.MySQL){
	    	conMy.isMesError = isMesError;
	    	return conMy.open();
	    }else if(typeSQL == TypeSQL.MSSQL){
	    	conSQL.isMesError = isMesError;
	    	return conSQL.open();
	    }
	    return false;
	}
    public void setClientClose(){
      	if(mOnClientClose != null){
      		mOnClientClose.onClientClose();
      	}
    }
    /**
     * Returns the registered listener's answer, or the fixed text "err@r" when no listener is set
     * or it throws; a throw is also logged under Error003.
     */
    public String setGetOperation(String pAccessKey, String pDatabase){
    	String vResult;
    	try{
			if(mOnGetOperation != null){
	    		vResult = mOnGetOperation.onGetOperation(pAccessKey, pDatabase);
	    	}else{
	    		vResult = "err@r";
	    	}
		}catch (Exception e){
			addError(Error003, e, "");
			vResult = "err@r";
		}
    	return vResult;
    }
    public void setOnClientClose(OnClientClose pOnClientClose){
    	mOnClientClose = pOnClientClose;
    }
    public void setOnGetOperation(OnGetOperation pOnGetOperation){
    	mOnGetOperation = pOnGetOperation;
    }
    /**
     * SQLite returns true without any check. For other backends, when isClosed reports a dead
     * link, the backend is closed, ArbGlobal.sleepThread pauses 1000 ms, reconnect runs, another
     * 1000 ms passes, and isClosed is asked again. A successful reconnect therefore still needs
     * the tableCheck probe to pass.
     */
    public boolean checkConnect(){
    	if(typeSQL == TypeSQL.SQLite2){
    		return true;
    	}

    	try {
			if(isClosed()){
				ArbGlobal.showMesC(activity, R.string.arb_connect_again);
				addMessage("Connect again SQL Client");

				if (typeSQL == TypeSQL.ClientSQL) {
					conClient.closeClient();
				} else if (typeSQL == TypeSQL.Web) {
					conWeb.closeClient();
				} else if (typeSQL == TypeSQL.MySQL) {
					conMy.closeClient();
				} else if (typeSQL == TypeSQL.MSSQL) {
					conSQL.closeClient();
				}

				addMessage("Reconnect02");
				ArbGlobal.sleepThread(1000, "reconnect");
				addMessage("Reconnect03");
				boolean vResult = reconnect();
				addMessage("Reconnect04");
				ArbGlobal.sleepThread(1000, "reconnect");
				addMessage("Reconnect05");
				if(vResult){
					return !isClosed();
				}else{
					return false;
				}
	    	}else{
	    		return true;
	    	}
		} catch (Exception e) {
			addError(Error011, e, "");
			return false;
		}
    }
    /**
     * Delegates to the SQLite backend only; every other type returns false.
     */
    public boolean backupDB(File pPath, String pFileName, boolean pOverwrite){
    	if(typeSQL == TypeSQL.SQLite2){
    		return conLite.backupDB(pPath, pFileName, pOverwrite);
    	}else if(typeSQL == TypeSQL.ClientSQL){
			return false;
    	}else if(typeSQL == TypeSQL.Web){
    		return false;
    	}else if(typeSQL == TypeSQL.MySQL){
    		return false;
    	}else if(typeSQL == TypeSQL.MSSQL){
			return false;
    	}
		return false;
    }
    /**
     * Restores through the SQLite backend only; every other type returns false.
     */
    public boolean restoreDB(File pPath, String pFileName){
    	if(typeSQL == TypeSQL.SQLite2){
    		return conLite.restoreFile(pPath, pFileName);
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return false;
    	}else if(typeSQL == TypeSQL.Web){
    		return false;
    	}else if(typeSQL == TypeSQL.MySQL){
    		return false;
    	}else if(typeSQL == TypeSQL.MSSQL){
			return false;
    	}
		return false;
    }
    /**
     * Sends historySQL through the Web backend only. It does not clear the history, so
     * clearHistorySql must run afterwards or the same statements go out again.
     */
    public boolean executeHistorySql() throws Exception {
		if(typeSQL == TypeSQL.SQLite2){
    		return false;
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return false;
    	}else if(typeSQL == TypeSQL.Web){
    		return conWeb.executeHistorySql(historySQL);
    	}else if(typeSQL == TypeSQL.MySQL){
    		return false;
    	}else if(typeSQL == TypeSQL.MSSQL){
    		return false;
    	}
		return false;
    }
	/**
	 * Reads the active backend's isContact flag; an unknown type gives false.
	 */
	public boolean isContact(){
		if(typeSQL == TypeSQL.SQLite2){
			return conLite.isContact;
		}else if(typeSQL == TypeSQL.ClientSQL){
			return conClient.isContact;
		}else if(typeSQL == TypeSQL.Web){
			return conWeb.isContact;
		}else if(typeSQL == TypeSQL.MySQL){
			return conMy.isContact;
		}else if(typeSQL == TypeSQL.MSSQL){
			return conSQL.isContact;
		}
		return false;
	}
	/**
	 * Only the Web backend supplies a date-time; every other type returns an empty string.
	 */
	public String getDateTime(){
		if(typeSQL == TypeSQL.SQLite2){
    		return "";
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return "";
    	}else if(typeSQL == TypeSQL.Web){
    		return conWeb.getDateTime();
    	}else if(typeSQL == TypeSQL.MySQL){
    		return "";
    	}else if(typeSQL == TypeSQL.MSSQL){
    		return "";
    	}
		return "";
	}
	/**
	 * Accepts either capitalization of the Options table name.
	 */
	public boolean checkOptionsExists() throws Exception {
		return checkTableExists("Options", "options");
	}
	/**
	 * Only the Web backend reports an address; every other type returns an empty string.
	 */
	public String getIP(){
		if(typeSQL == TypeSQL.SQLite2){
    		return "";
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return "";
    	}else if(typeSQL == TypeSQL.Web){
    		return conWeb.getIP();
    	}else if(typeSQL == TypeSQL.MySQL){
    		return "";
    	}else if(typeSQL == TypeSQL.MSSQL){
    		return "";
    	}
		return "";
	}
	/**
	 * Only the Web backend reports a version; every other type returns 0.
	 */
	public int getVersion(){
		if(typeSQL == TypeSQL.SQLite2){
    		return 0;
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return 0;
    	}else if(typeSQL == TypeSQL.Web){
    		return conWeb.getVersion();
    	}else if(typeSQL == TypeSQL.MySQL){
    		return 0;
    	}else if(typeSQL == TypeSQL.MSSQL){
    		return 0;
    	}
		return 0;
	}
	/**
	 * A missing row yields the GUID-shaped default, which then passes through ArbConvert.StrToGUID
	 * like any value that was read.
	 */
	public String getGuidSQL(String pSQL, String pField) throws Exception {
		String result = ArbConvert.StrToGUID(getValueSQL(pSQL, pField, "00000000-0000-0000-0000-000000000000"));
		return result;
	}
	/**
	 * Only ClientSQL fetches an image here; every other type returns null.
	 */
	public String getImage(String pImageName) throws Exception {
		if(typeSQL == TypeSQL.SQLite2){
    		return null;
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return conClient.getImage(pImageName);
    	}else if(typeSQL == TypeSQL.Web){
    		return null;
    	}else if(typeSQL == TypeSQL.MySQL){
    		return null;
    	}else if(typeSQL == TypeSQL.MSSQL){
    		return null;
    	}
		return null;
	}
	/**
	 * Only ClientSQL forwards the operation; every other type returns an empty string.
	 */
	public String sendOperation(String pAccessKey, String pDatabase) throws Exception {
		if(typeSQL == TypeSQL.SQLite2){
    		return "";
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return conClient.sendOperation(pAccessKey, pDatabase);
    	}else if(typeSQL == TypeSQL.Web){
    		return "";
    	}else if(typeSQL == TypeSQL.MySQL){
    		return "";
    	}else if(typeSQL == TypeSQL.MSSQL){
    		return "";
    	}
		return "";
	}
	/**
	 * Downloads through the Web backend only; every other type returns null.
	 */
	public Bitmap downloadImage(String pPath, String pFileName, boolean pOverwrite){
		if(typeSQL == TypeSQL.SQLite2){
    		return null;
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return null;
    	}else if(typeSQL == TypeSQL.Web){
    		return conWeb.downloadImage(pPath, pFileName, pOverwrite);
    	}else if(typeSQL == TypeSQL.MySQL){
    		return null;
    	}else if(typeSQL == TypeSQL.MSSQL){
    		;return null;
    	}
		return null;
    }
	/**
	 * Updates images through the Web backend only; every other type returns false.
	 */
	public boolean updateImages(String pPath, boolean pOverwrite){
		if(typeSQL == TypeSQL.SQLite2){
    		return false;
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return false;
    	}else if(typeSQL == TypeSQL.Web){
    		return conWeb.updateImages(pPath, pOverwrite);
    	}else if(typeSQL == TypeSQL.MySQL){
    		return false;
    	}else if(typeSQL == TypeSQL.MSSQL){
    		;return false;
    	}
		return false;
    }
	/**
	 * Delegates to conLite.exampleDB for SQLite only; every other type returns false.
	 */
	public boolean exampleDB(int pTableID){
		if(typeSQL == TypeSQL.SQLite2){
    		return conLite.exampleDB(pTableID);
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return false;
    	}else if(typeSQL == TypeSQL.Web){
    		return false;
    	}else if(typeSQL == TypeSQL.MySQL){
    		return false;
    	}else if(typeSQL == TypeSQL.MSSQL){
    		;return false;
    	}
		return false;
    }
	/**
	 * Uploads through the Web backend only; every other type returns false.
	 */
	public boolean uploadFile(String pFileName){
		if(typeSQL == TypeSQL.SQLite2){
    		return false;
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return false;
    	}else if(typeSQL == TypeSQL.Web){
    		return conWeb.uploadFile(pFileName);
    	}else if(typeSQL == TypeSQL.MySQL){
    		return false;
    	}else if(typeSQL == TypeSQL.MSSQL){
    		;return false;
    	}
		return false;
    }
	/**
	 * Uploads the bitmap through the Web backend only; every other type returns false.
	 */
	public boolean uploadBmp(Bitmap myBitmap, String pFileName){
		if(typeSQL == TypeSQL.SQLite2){
    		return false;
    	}else if(typeSQL == TypeSQL.ClientSQL){
    		return false;
    	}else if(typeSQL == TypeSQL.Web){
    		return conWeb.uploadBmp(myBitmap, pFileName);
    	}else if(typeSQL == TypeSQL.MySQL){
    		return false;
    	}else if(typeSQL == TypeSQL.MSSQL){
    		;return false;
    	}
		return false;
    }

	/**
	 * Answers an operation request raised by the ClientSQL backend; setGetOperation passes its
	 * return value back to that backend.
	 */
	public interface OnGetOperation {
		public String onGetOperation(String pAccessKey, String pDatabase);
	}
	/**
	 * Receives the close notice that the ClientSQL backend relays through setClientClose.
	 */
	public interface OnClientClose {
		public void onClientClose();
	}
}
