/*
 * Talks to the service over HTTP with no lasting connection: every call builds a form body in
 * post, sends it and reads the JSON answer. open only checks that the service accepts an "open"
 * op, and isOpen is just a flag. Statements go through execute, which sends each one at once as an
 * exec op or, inside a transaction, keeps it in pendingSQL and pendingValues. rawQuery and
 * endTransaction are the points where kept statements go out. Images and files travel as Base64
 * text inside form fields.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on a database behind a web service. Each call is one HTTP form post to the service's
 * address with db, user, pass, op and the op's fields; the service answers JSON with "ok" and,
 * on failure, "error". Ops: open; exec (n statements sqlI with values pI_J, run in one
 * transaction); query (sql0, p0_J; answers "columns" and "rows"); datetime, ip, version (answer
 * "value"); upload (name, data in Base64); download (name; "value" is Base64); images ("value"
 * is the image names, one a line). Values are a type letter and the value ("L12", "D1.5",
 * "Stext") or "N" for null.
 *
 * A transaction keeps its statements here and sends them together when it ends successfully
 * or before a select, so the service runs them in one transaction; ending without success drops
 * those not yet sent.
 */
public class ArbSQLUrl {

	public boolean isMesError = true;
	public boolean isContact = false;
	private final String server, database, username, password, fileName, postAdd;
	private final int port, timeout;
	private final boolean isStartSSL;
	private boolean isOpen = false;
	private boolean inTransaction = false;
	private boolean isTransactionSuccessful = false;
	private final List<String> pendingSQL = new ArrayList<String>();
	private final List<Object[]> pendingValues = new ArrayList<Object[]>();

	public ArbSQLUrl(Context pActivity, String pServer, String pDatabase, String pUsername, String pPassword, int pPort,
			int pTimeout, boolean pIsStartSSL, String pFileName, String pPostAdd) {
		// The server is trimmed and null texts become "", so getUrl and post never meet null.
		server = pServer == null ? "" : pServer.trim();
		database = pDatabase == null ? "" : pDatabase;
		username = pUsername == null ? "" : pUsername;
		password = pPassword == null ? "" : pPassword;
		port = pPort;
		timeout = pTimeout <= 0 ? 10 : pTimeout;
		isStartSSL = pIsStartSSL;
		fileName = pFileName == null ? "" : pFileName;
		postAdd = pPostAdd == null ? "" : pPostAdd;
	}

	/** The service's address: server itself when it is a full address, else built from its parts. */
	public String getUrl() {
		String url;
		if (server.startsWith("http://") || server.startsWith("https://")) {
			url = server;
		} else {
			// A bare server gets http or https from isStartSSL, and ":" and the port only when
			// port > 0.
			url = (isStartSSL ? "https://" : "http://") + server + (port > 0 ? ":" + port : "");
		}
		// fileName is added after a single '/' unless the address already ends with it, so a full
		// address given with the script is not extended twice.
		if (!fileName.equals("") && !url.endsWith(fileName)) {
			url = url + (url.endsWith("/") ? "" : "/") + fileName;
		}
		return url;
	}

	private static String encode(String pText) throws Exception {
		return URLEncoder.encode(pText, "UTF-8");
	}

	private static String encodeValue(Object pValue) {
		String value = ArbSQLServer.encodeValue(pValue);
		// "N" stands for null because a form field cannot carry one.
		return value == null ? "N" : value;
	}

	/**
	 * Posts one op with its fields (name, value pairs) and returns the service's answer; a
	 * failed op throws with the service's message.
	 */
	private JSONObject post(String pOp, String... pFields) throws Exception {
		StringBuilder body = new StringBuilder();
		// db, user and pass are sent with every op, so the service checks them on each call.
		body.append("op=").append(encode(pOp)).append("&db=").append(encode(database)).append("&user=")
				.append(encode(username)).append("&pass=").append(encode(password));
		// Fields come in name and value pairs; an odd last name has no value and is dropped.
		for (int i = 0; i + 1 < pFields.length; i += 2) {
			body.append('&').append(encode(pFields[i])).append('=').append(encode(pFields[i + 1]));
		}
		if (!postAdd.equals("")) {
			// postAdd is appended as it is, not encoded, with a '&' in front unless it already has
			// one.
			body.append(postAdd.startsWith("&") ? "" : "&").append(postAdd);
		}
		HttpURLConnection con = (HttpURLConnection) new URL(getUrl()).openConnection();
		try {
			con.setConnectTimeout(timeout * 1000);
			// The read timeout is 3 times timeout, or 30 times while ArbSQLClient.isBigSync is
			// set: timeout 10 gives 30 or 300 seconds.
			con.setReadTimeout(timeout * 1000 * (ArbSQLClient.isBigSync ? 30 : 3));
			con.setDoOutput(true);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = con.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			int code = con.getResponseCode();
			// From 400 up the body comes from the error stream, so a JSON error from the service
			// still gives its message.
			InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			// The stream may be null when no body came; the text is then empty, the JSON parse
			// fails and the status code is reported.
			while (in != null && (len = in.read(buffer)) > 0) {
				data.write(buffer, 0, len);
			}
			if (in != null) {
				in.close();
			}
			String text = data.toString("UTF-8");
			JSONObject answer;
			try {
				answer = new JSONObject(text);
			} catch (Exception e) {
				// A body that is not JSON throws with the status code and the text received.
				throw new Exception("Error server " + code + ": " + text);
			}
			// A missing "ok" counts as false.
			if (!answer.optBoolean("ok", false)) {
				throw new Exception(answer.optString("error", "Error server " + code));
			}
			return answer;
		} finally {
			// disconnect runs on failure too.
			con.disconnect();
		}
	}

	/**
	 * Statements "A" with values 12 and "x", and "B" with none, give n=2, sql0=A, p0_0=L12,
	 * p0_1=Sx and sql1=B.
	 */
	private void send(List<String> pSQL, List<Object[]> pValues) throws Exception {
		List<String> fields = new ArrayList<String>();
		fields.add("n");
		fields.add(Integer.toString(pSQL.size()));
		for (int i = 0; i < pSQL.size(); i++) {
			fields.add("sql" + i);
			fields.add(pSQL.get(i));
			Object[] values = pValues.get(i);
			for (int j = 0; j < values.length; j++) {
				fields.add("p" + i + "_" + j);
				fields.add(encodeValue(values[j]));
			}
		}
		post("exec", fields.toArray(new String[0]));
	}

	private void execute(String pSQL, Object[] pValues) throws Exception {
		// Inside a transaction nothing is posted now, so errors in a kept statement only appear
		// when it is sent.
		if (inTransaction) {
			pendingSQL.add(pSQL);
			pendingValues.add(pValues);
			return;
		}
		List<String> sql = new ArrayList<String>();
		sql.add(pSQL);
		List<Object[]> values = new ArrayList<Object[]>();
		values.add(pValues);
		// Outside a transaction each statement is its own exec post.
		send(sql, values);
	}

	public boolean open() {
		try {
			post("open");
			isOpen = true;
			isContact = true;
			return true;
		} catch (Exception e) {
			if (isMesError) {
				ArbGlobal.addError("ArbSQLUrl001", e);
			}
			isOpen = false;
			isContact = false;
			return false;
		}
	}

	/**
	 * Drops a transaction in progress and its unsent statements; nothing is sent to the service.
	 */
	public void close() {
		isOpen = false;
		isContact = false;
		inTransaction = false;
		pendingSQL.clear();
		pendingValues.clear();
	}

	public void closeClient() {
		close();
	}

	public boolean isClosed() {
		return !isOpen;
	}

	public boolean reconnect() {
		close();
		return open();
	}

	public void execSQL(String pSQL) throws Exception {
		execute(pSQL, new Object[0]);
	}

	public ArbCursor rawQuery(String pSQL) throws Exception {
		return rawQuery(pSQL, new String[0]);
	}

	/**
	 * A select run by the service, its ? placeholders taking pArgs as text. Inside a transaction
	 * the statements kept so far are sent first, so the select reads what the transaction wrote,
	 * as on the other servers.
	 */
	public ArbCursor rawQuery(String pSQL, String[] pArgs) throws Exception {
		// Kept statements are sent and cleared so the select sees them and endTransaction does not
		// send them again.
		if (inTransaction && !pendingSQL.isEmpty()) {
			send(pendingSQL, pendingValues);
			pendingSQL.clear();
			pendingValues.clear();
		}
		String[] fields = new String[2 + pArgs.length * 2];
		fields[0] = "sql0";
		fields[1] = pSQL;
		for (int i = 0; i < pArgs.length; i++) {
			fields[2 + i * 2] = "p0_" + i;
			// Args go as "S" and their text, a null one as "N".
			fields[3 + i * 2] = encodeValue(pArgs[i]);
		}
		JSONObject answer = post("query", fields);
		JSONArray columns = answer.getJSONArray("columns");
		String[] names = new String[columns.length()];
		for (int i = 0; i < names.length; i++) {
			names[i] = columns.getString(i);
		}
		JSONArray rows = answer.getJSONArray("rows");
		List<String[]> list = new ArrayList<String[]>();
		for (int r = 0; r < rows.length(); r++) {
			JSONArray row = rows.getJSONArray(r);
			String[] cells = new String[names.length];
			for (int c = 0; c < names.length; c++) {
				// JSON nulls become null cells; other values become their text.
				cells[c] = row.isNull(c) ? null : row.getString(c);
			}
			list.add(cells);
		}
		return new ArbCursor(names, list);
	}

	public ArbStatement compileStatement(String pSQL) {
		return new ArbStatement(new ArbStatement.Executor() {
			public void execute(String pSQL, Object[] pValues) throws Exception {
				ArbSQLUrl.this.execute(pSQL, pValues);
			}
		}, pSQL);
	}

	public void beginTransaction() {
		inTransaction = true;
		isTransactionSuccessful = false;
		// Leftovers are cleared so only this transaction's statements are sent.
		pendingSQL.clear();
		pendingValues.clear();
	}

	public void setTransactionSuccessful() {
		isTransactionSuccessful = true;
	}

	/** Sends the statements kept since the begin when it succeeded, else drops them. */
	public void endTransaction() throws java.sql.SQLException {
		try {
			// Cleared before sending, so even a failed send leaves the object out of transaction
			// mode.
			inTransaction = false;
			if (isTransactionSuccessful && !pendingSQL.isEmpty()) {
				send(pendingSQL, pendingValues);
			}
		} catch (Exception e) {
			throw new java.sql.SQLException(e.getMessage());
		} finally {
			// Kept statements are cleared even when the send throws, so a failed end loses them.
			isTransactionSuccessful = false;
			pendingSQL.clear();
			pendingValues.clear();
		}
	}

	/** Runs the statements collected by ArbDbSQL.addHistorySql in one go. */
	public boolean executeHistorySql(String pSQL) throws Exception {
		// A blank text returns false without any post.
		if (pSQL.trim().equals("")) {
			return false;
		}
		List<String> sql = new ArrayList<String>();
		sql.add(pSQL);
		List<Object[]> values = new ArrayList<Object[]>();
		values.add(new Object[0]);
		send(sql, values);
		return true;
	}

	private String getValue(String pOp) {
		try {
			// Any failure is logged as a message and gives "".
			return post(pOp).optString("value", "");
		} catch (Exception e) {
			ArbGlobal.addMes("ArbSQLUrl " + pOp + ": " + e.getMessage());
			return "";
		}
	}

	/** The service's date and time, "" when it can not be asked. */
	public String getDateTime() {
		return getValue("datetime");
	}

	/** This device's address as the service sees it. */
	public String getIP() {
		return getValue("ip");
	}

	public int getVersion() {
		// The "value" answer, or "" when it cannot be asked, is parsed with ArbConvert.StrToInt
		// and default 0.
		return ArbConvert.StrToInt(getValue("version"), 0);
	}

	/**
	 * An image of the service, kept in pPath: a file already there is used unless pOverwrite.
	 */
	public Bitmap downloadImage(String pPath, String pFileName, boolean pOverwrite) {
		try {
			File file = new File(pPath, pFileName);
			// A file already there is kept unless pOverwrite; either way the bitmap is decoded
			// from the file on disk.
			if (!file.exists() || pOverwrite) {
				String data = post("download", "name", pFileName).getString("value");
				byte[] bytes = Base64.decode(data, Base64.DEFAULT);
				File parent = file.getParentFile();
				// Missing folders of pPath are created before the file is written.
				if (parent != null) {
					parent.mkdirs();
				}
				OutputStream out = new FileOutputStream(file);
				try {
					out.write(bytes);
				} finally {
					out.close();
				}
			}
			return BitmapFactory.decodeFile(file.getPath());
		} catch (Exception e) {
			if (isMesError) {
				ArbGlobal.addError("ArbSQLUrl002", e);
			}
			return null;
		}
	}

	/** Fetches every image of the service into pPath. */
	public boolean updateImages(String pPath, boolean pOverwrite) {
		try {
			String names = post("images").optString("value", "");
			// The names come one a line; they are trimmed and blank lines skipped.
			for (String name : names.split("\n")) {
				if (!name.trim().equals("")) {
					File file = new File(pPath, name.trim());
					if (!file.exists() || pOverwrite) {
						// true is passed because the check on this line already decided the file
						// should be fetched.
						downloadImage(pPath, name.trim(), true);
					}
				}
			}
			return true;
		} catch (Exception e) {
			if (isMesError) {
				ArbGlobal.addError("ArbSQLUrl003", e);
			}
			return false;
		}
	}

	private boolean upload(String pName, byte[] pData) {
		try {
			// NO_WRAP keeps line breaks out of the Base64 text sent as a form field.
			post("upload", "name", pName, "data", Base64.encodeToString(pData, Base64.NO_WRAP));
			return true;
		} catch (Exception e) {
			if (isMesError) {
				ArbGlobal.addError("ArbSQLUrl004", e);
			}
			return false;
		}
	}

	/** Sends a file to the service, kept there under its name. */
	public boolean uploadFile(String pFileName) {
		try {
			File file = new File(pFileName);
			// The array is sized from the file length, and the loop fills it because one read may
			// return fewer bytes; an early end of file stops it.
			byte[] data = new byte[(int) file.length()];
			InputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < data.length) {
					int len = in.read(data, read, data.length - read);
					if (len < 0) {
						break;
					}
					read += len;
				}
			} finally {
				in.close();
			}
			return upload(file.getName(), data);
		} catch (Exception e) {
			if (isMesError) {
				ArbGlobal.addError("ArbSQLUrl005", e);
			}
			return false;
		}
	}

	public boolean uploadBmp(Bitmap pBitmap, String pFileName) {
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		// The bitmap is compressed to PNG in memory and uploaded under pFileName.
		pBitmap.compress(Bitmap.CompressFormat.PNG, 100, data);
		return upload(pFileName, data.toByteArray());
	}
}
