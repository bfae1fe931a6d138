package arb.mhm.arbsqlserver;

import android.content.Context;

import arb.mhm.arbsqlserver.ArbSQLClass.ClientSQL;
import arb.mhm.arbsqlserver.ArbSQLClass.TConnection;
import arb.mhm.arbstandard.ArbGlobal;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Serves this device's database to other devices (their ArbSQLClient) over TCP. Each connected
 * device gets its own ArbDbSQL on the served database, and its requests run there.
 *
 * Protocol: every message is a frame of texts: an int count, then per text an int length (-1 for
 * null) and its UTF-8 bytes. A request's first text names it:
 * OPEN database user password; EXEC sql value...; QUERY sql text...; BEGIN; COMMIT; ROLLBACK;
 * OP operation parameter; IMAGE name; CLOSE. Values are a type letter and the value: "L12",
 * "D1.5", "Stext", or null. The answer is "OK" with its results (QUERY: column count, the column
 * names, then the cells row by row; OP and IMAGE: the text) or "ERR" and the message.
 */
public class ArbSQLServer {

	public static final int MAX_CLIENT = 50;

	public interface OnGetOperation {
		String onGetOperation(ClientSQL client, String operation, String parameter);
	}

	public interface OnGetImage {
		String onGetImage(String fileName);
	}

	/** The devices connected now; free slots are null. */
	public ClientSQL[] client = new ClientSQL[MAX_CLIENT];
	public int port;
	private final Context activity;
	private final TConnection connection;
	private ServerSocket serverSocket;
	private OnGetOperation mOnGetOperation;
	private OnGetImage mOnGetImage;

	public ArbSQLServer(Context pActivity, TConnection pConnection, int pPort) {
		activity = pActivity;
		connection = pConnection;
		port = pPort;
	}

	public void setOnGetOperation(OnGetOperation pOnGetOperation) {
		mOnGetOperation = pOnGetOperation;
	}

	public void setOnGetImage(OnGetImage pOnGetImage) {
		mOnGetImage = pOnGetImage;
	}

	public static void writeFrame(DataOutputStream pOut, String... pTexts) throws IOException {
		pOut.writeInt(pTexts.length);
		for (String text : pTexts) {
			if (text == null) {
				pOut.writeInt(-1);
			} else {
				byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
				pOut.writeInt(bytes.length);
				pOut.write(bytes);
			}
		}
		pOut.flush();
	}

	public static String[] readFrame(DataInputStream pIn) throws IOException {
		int count = pIn.readInt();
		if (count < 0 || count > 50000000) {
			throw new IOException("Bad frame: " + count);
		}
		String[] texts = new String[count];
		for (int i = 0; i < count; i++) {
			int len = pIn.readInt();
			if (len >= 0) {
				byte[] bytes = new byte[len];
				pIn.readFully(bytes);
				texts[i] = new String(bytes, StandardCharsets.UTF_8);
			}
		}
		return texts;
	}

	/** A value as sent: a type letter and the text. */
	public static String encodeValue(Object pValue) {
		if (pValue == null) {
			return null;
		} else if (pValue instanceof Long || pValue instanceof Integer) {
			return "L" + pValue;
		} else if (pValue instanceof Double) {
			return "D" + pValue;
		}
		return "S" + pValue;
	}

	/**
	 * Starts listening on port (any free port when it is 0); false when the port cannot be taken.
	 */
	public boolean open() {
		try {
			serverSocket = new ServerSocket();
			serverSocket.setReuseAddress(true);
			serverSocket.bind(new InetSocketAddress(port));
			port = serverSocket.getLocalPort();
			Thread accept = new Thread(new Runnable() {
				public void run() {
					acceptLoop();
				}
			}, "ArbSQLServer");
			accept.setDaemon(true);
			accept.start();
			ArbGlobal.addMes("ArbSQLServer: port " + port);
			return true;
		} catch (Exception e) {
			ArbGlobal.addError("ArbSQLServer001", e);
			return false;
		}
	}

	private void acceptLoop() {
		while (serverSocket != null && !serverSocket.isClosed()) {
			try {
				final Socket socket = serverSocket.accept();
				Thread thread = new Thread(new Runnable() {
					public void run() {
						serve(socket);
					}
				}, "ArbSQLServer client");
				thread.setDaemon(true);
				thread.start();
			} catch (Exception e) {
				if (serverSocket != null && !serverSocket.isClosed()) {
					ArbGlobal.addError("ArbSQLServer002", e);
				}
			}
		}
	}

	private synchronized int addClient(ClientSQL pClient) {
		for (int i = 0; i < client.length; i++) {
			if (client[i] == null) {
				client[i] = pClient;
				return i;
			}
		}
		return -1;
	}

	private synchronized void removeClient(ClientSQL pClient) {
		for (int i = 0; i < client.length; i++) {
			if (client[i] == pClient) {
				client[i] = null;
			}
		}
	}

	/** Runs one device's requests, on this thread, until it closes or the link breaks. */
	private void serve(Socket pSocket) {
		ClientSQL clientSQL = new ClientSQL();
		clientSQL.ip = pSocket.getInetAddress().getHostAddress();
		clientSQL.port = pSocket.getPort();
		clientSQL.timeConnect = System.currentTimeMillis();
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(pSocket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new BufferedOutputStream(pSocket.getOutputStream()));
			while (true) {
				String[] request = readFrame(in);
				if (request.length == 0) {
					writeFrame(out, "ERR", "Empty request");
					continue;
				}
				String kind = request[0];
				if (kind.equals("CLOSE")) {
					writeFrame(out, "OK");
					break;
				}
				try {
					if (kind.equals("OPEN")) {
						writeFrame(out, openClient(clientSQL, request));
					} else if (clientSQL.con == null) {
						writeFrame(out, "ERR", "Not open");
					} else {
						writeFrame(out, run(clientSQL, request));
					}
				} catch (Exception e) {
					writeFrame(out, "ERR", String.valueOf(e.getMessage()));
				}
			}
		} catch (Exception e) {
			ArbGlobal.addMes("ArbSQLServer: client " + clientSQL.ip + " closed: " + e.getMessage());
		} finally {
			if (clientSQL.con != null) {
				clientSQL.con.close();
			}
			removeClient(clientSQL);
			try {
				pSocket.close();
			} catch (IOException e) {
				ArbGlobal.addMes("ArbSQLServer003: " + e.getMessage());
			}
		}
	}

	private String[] openClient(ClientSQL pClient, String[] pRequest) {
		String database = pRequest.length > 1 && pRequest[1] != null ? pRequest[1] : "";
		if (!database.equals("") && !database.equalsIgnoreCase(connection.database)) {
			return new String[]{"ERR", "Database not found: " + database};
		}
		// The user and password must be those of the served connection.
		String username = pRequest.length > 2 && pRequest[2] != null ? pRequest[2] : "";
		String password = pRequest.length > 3 && pRequest[3] != null ? pRequest[3] : "";
		if (!username.equals(connection.username) || !password.equals(ArbSQLGlobal.decrypt(connection.password))) {
			return new String[]{"ERR", "Login failed"};
		}
		if (pClient.con == null) {
			ArbDbSQL con = new ArbDbSQL(activity, connection, true);
			if (!con.open()) {
				return new String[]{"ERR", "Database can not open"};
			}
			con.IsTransaction = true;
			pClient.con = con;
			pClient.database = connection.database;
			if (addClient(pClient) < 0) {
				con.close();
				pClient.con = null;
				return new String[]{"ERR", "Too many clients"};
			}
		}
		return new String[]{"OK"};
	}

	private String[] run(ClientSQL pClient, String[] pRequest) throws Exception {
		String kind = pRequest[0];
		ArbDbSQL con = pClient.con;
		if (kind.equals("EXEC")) {
			if (pRequest.length == 2) {
				con.execSQL(pRequest[1]);
			} else {
				ArbDbStatement statement = con.compileStatement(pRequest[1]);
				try {
					for (int i = 2; i < pRequest.length; i++) {
						String value = pRequest[i];
						if (value == null) {
							continue;
						}
						char type = value.charAt(0);
						String text = value.substring(1);
						if (type == 'L') {
							long number = Long.parseLong(text);
							if (number == (int) number) {
								statement.bindInt(i - 1, (int) number);
							} else {
								statement.bindDouble(i - 1, number);
							}
						} else if (type == 'D') {
							statement.bindDouble(i - 1, Double.parseDouble(text));
						} else {
							statement.bindStr(i - 1, text);
						}
					}
					statement.executeUpdate();
				} finally {
					statement.close();
				}
			}
			return new String[]{"OK"};
		} else if (kind.equals("QUERY")) {
			String[] args = new String[pRequest.length - 2];
			System.arraycopy(pRequest, 2, args, 0, args.length);
			ArbDbCursor cursor = args.length == 0 ? con.rawQuery(pRequest[1]) : con.rawQuery(pRequest[1], args);
			try {
				int cols = cursor.getColumnCount();
				int rows = cursor.getCountRow();
				String[] answer = new String[2 + cols + rows * cols];
				answer[0] = "OK";
				answer[1] = Integer.toString(cols);
				for (int c = 0; c < cols; c++) {
					answer[2 + c] = cursor.getColumnName(c);
				}
				int index = 2 + cols;
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					for (int c = 0; c < cols; c++) {
						answer[index++] = cursor.isNull(c) ? null : cursor.getStr(c);
					}
					cursor.moveToNext();
				}
				return answer;
			} finally {
				cursor.close();
			}
		} else if (kind.equals("BEGIN")) {
			con.transactionBegin();
			return new String[]{"OK"};
		} else if (kind.equals("COMMIT")) {
			con.transactionSuccess();
			return new String[]{"OK"};
		} else if (kind.equals("ROLLBACK")) {
			con.transactionRollback();
			return new String[]{"OK"};
		} else if (kind.equals("OP")) {
			String result = mOnGetOperation == null ? "err@r" : mOnGetOperation.onGetOperation(pClient, pRequest[1], pRequest[2]);
			return new String[]{"OK", result};
		} else if (kind.equals("IMAGE")) {
			String result = mOnGetImage == null ? "err@r" : mOnGetImage.onGetImage(pRequest[1]);
			return new String[]{"OK", result};
		}
		return new String[]{"ERR", "Unknown request: " + kind};
	}

	/** Stops listening; the devices connected now are let go as their links close. */
	public void close() {
		try {
			if (serverSocket != null) {
				serverSocket.close();
			}
		} catch (Exception e) {
			ArbGlobal.addError("ArbSQLServer004", e);
		}
		serverSocket = null;
	}
}
