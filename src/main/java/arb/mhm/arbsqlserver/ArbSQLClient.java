/*
 * Sends each call as one frame over a TCP socket and waits for the answer frame, using
 * ArbSQLServer's writeFrame and readFrame. open connects and sends OPEN; execSQL, rawQuery,
 * compiled statements and the transaction calls map to EXEC, QUERY, BEGIN, COMMIT and ROLLBACK.
 * request is synchronized, so threads sharing one client never interleave their frames. A broken
 * link closes the socket and fires OnClientClose, while an ERR answer only throws.
 */
package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbstandard.ArbConvert;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Works on another device's database through its ArbSQLServer (see there for the protocol).
 */
public class ArbSQLClient extends ArbSQLLink {

	/** Set during a full sync, whose answers take long: reads then wait much longer. */
	public static boolean isBigSync = false;

	public interface OnGetOperation {
		String onGetOperation(String pAccessKey, String pDatabase);
	}

	public interface OnClientClose {
		void onClientClose();
	}

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;
	private boolean isTransactionSuccessful = false;
	private OnGetOperation mOnGetOperation;
	private OnClientClose mOnClientClose;

	public ArbSQLClient(Context pActivity, String pServer, String pDatabase, String pUsername, String pPassword, int pPort, int pTimeout) {
		super(pServer, pDatabase, pUsername, pPassword, pPort, pTimeout);
	}

	public void setOnGetOperation(OnGetOperation pOnGetOperation) {
		mOnGetOperation = pOnGetOperation;
	}

	public void setOnClientClose(OnClientClose pOnClientClose) {
		mOnClientClose = pOnClientClose;
	}

	/**
	 * Sends one request and returns the answer after its "OK"; an "ERR" answer throws with the
	 * server's message, a broken link closes the client.
	 */
	private synchronized String[] request(String... pTexts) throws Exception {
		if (socket == null) {
			throw new Exception("Connection closed");
		}
		try {
			// The read timeout is set before every request: with timeout 10 it is 30 seconds, or
			// 300 seconds while isBigSync is set.
			socket.setSoTimeout(timeout * 1000 * (isBigSync ? 30 : 3));
			ArbSQLServer.writeFrame(out, pTexts);
			String[] answer = ArbSQLServer.readFrame(in);
			if (answer.length > 0 && answer[0].equals("OK")) {
				return answer;
			}
			// An ERR answer throws but leaves the link open, since the server keeps serving after
			// a failed request.
			throw new Exception(answer.length > 1 ? answer[1] : "Error server");
		} catch (IOException e) {
			// Only I/O failures close the client, which also sets isContact to false and tells the
			// OnClientClose listener.
			closeClient();
			throw new Exception("Connection closed: " + e.getMessage());
		}
	}

	public boolean open() {
		try {
			socket = new Socket();
			// The connect wait is timeout seconds, given in milliseconds.
			socket.connect(new InetSocketAddress(server, port), timeout * 1000);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			// The server answers ERR when database is neither empty nor its own; that throw lands
			// in the catch, so open returns false.
			request("OPEN", database, username, password);
			isContact = true;
			return true;
		} catch (Exception e) {
			if (isMesError) {
				ArbGlobal.addError("ArbSQLClient001", e);
			}
			// closeSocket rather than closeClient: no CLOSE is sent and OnClientClose is not fired
			// for a link that never opened.
			closeSocket();
			return false;
		}
	}

	private void closeSocket() {
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			ArbGlobal.addMes("ArbSQLClient002: " + e.getMessage());
		}
		socket = null;
		isContact = false;
	}

	/** Ends the link and tells the listener. */
	public void closeClient() {
		// Taken before closeSocket sets socket to null, so the listener fires once per open link
		// even if closeClient is called again.
		boolean wasOpen = socket != null;
		if (wasOpen) {
			try {
				// CLOSE is sent with a short 1 second timeout and its answer is not read; a
				// failure here is only logged and the socket is closed anyway.
				socket.setSoTimeout(1000);
				ArbSQLServer.writeFrame(out, "CLOSE");
			} catch (Exception e) {
				ArbGlobal.addMes("ArbSQLClient003: " + e.getMessage());
			}
		}
		closeSocket();
		if (wasOpen && mOnClientClose != null) {
			mOnClientClose.onClientClose();
		}
	}

	public boolean isClosed() {
		return socket == null || socket.isClosed();
	}

	public boolean reconnect() {
		// Drops the socket without sending CLOSE or calling the listener, then opens a new link.
		closeSocket();
		return open();
	}

	public void execSQL(String pSQL) throws Exception {
		request("EXEC", pSQL);
	}

	private void execute(String pSQL, Object[] pValues) throws Exception {
		String[] texts = new String[pValues.length + 2];
		texts[0] = "EXEC";
		texts[1] = pSQL;
		for (int i = 0; i < pValues.length; i++) {
			// Each value gets its type letter: 12 becomes "L12", 1.5 becomes "D1.5", and null
			// stays null, which the server leaves unbound.
			texts[i + 2] = ArbSQLServer.encodeValue(pValues[i]);
		}
		// With no values the request is the same two texts, so it goes through execSQL.
		if (pValues.length == 0) {
			execSQL(pSQL);
			return;
		}
		request(texts);
	}

	public ArbCursor rawQuery(String pSQL) throws Exception {
		return rawQuery(pSQL, new String[0]);
	}

	/** A select run by the server, its ? placeholders taking pArgs as text. */
	public ArbCursor rawQuery(String pSQL, String[] pArgs) throws Exception {
		String[] texts = new String[pArgs.length + 2];
		texts[0] = "QUERY";
		texts[1] = pSQL;
		for (int i = 0; i < pArgs.length; i++) {
			texts[i + 2] = pArgs[i];
		}
		String[] answer = request(texts);
		// The answer is "OK", the column count, the names, then the cells row by row; for 2
		// columns and 3 rows the 10 texts give names at 2 and 3 and rows starting at 4, 6 and 8.
		int cols = ArbConvert.StrToInt(answer[1]);
		String[] columns = new String[cols];
		System.arraycopy(answer, 2, columns, 0, cols);
		List<String[]> rows = new ArrayList<String[]>();
		// cols > 0 keeps the loop from stepping by zero; an answer with no columns gives no rows.
		for (int index = 2 + cols; cols > 0 && index + cols <= answer.length; index += cols) {
			String[] row = new String[cols];
			System.arraycopy(answer, index, row, 0, cols);
			rows.add(row);
		}
		return new ArbCursor(columns, rows);
	}

	public ArbStatement compileStatement(String pSQL) {
		return new ArbStatement(new ArbStatement.Executor() {
			public void execute(String pSQL, Object[] pValues) throws Exception {
				ArbSQLClient.this.execute(pSQL, pValues);
			}
		}, pSQL);
	}

	public void beginTransaction() throws Exception {
		// Reset so a success marked in an earlier transaction does not commit this one.
		isTransactionSuccessful = false;
		request("BEGIN");
	}

	public void setTransactionSuccessful() {
		isTransactionSuccessful = true;
	}

	/** Commits when setTransactionSuccessful was called since the begin, else rolls back. */
	public void endTransaction() throws java.sql.SQLException {
		try {
			request(isTransactionSuccessful ? "COMMIT" : "ROLLBACK");
		} catch (Exception e) {
			throw new java.sql.SQLException(e.getMessage());
		} finally {
			// Reset even when the request fails, so the next transaction starts unmarked.
			isTransactionSuccessful = false;
		}
	}

	/** Runs one of the server's own operations (ArbSQLServer.OnGetOperation) and returns its answer. */
	public String sendOperation(String pOperation, String pParameter) throws Exception {
		// answer[1] is the text returned by the server's OnGetOperation handler, or "err@r" when
		// it has none.
		return request("OP", pOperation, pParameter)[1];
	}

	/** An image of the server, as Base64 text ("err@r" when it has none). */
	public String getImage(String pImageName) throws Exception {
		return request("IMAGE", pImageName)[1];
	}
}
