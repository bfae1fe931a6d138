/*
 * Runs one shared script of operations, exercise, through ArbDbSQL over each connection type, so
 * every backend must give the same results for inserts, bound values, cursors, transactions and
 * GO-batch scripts. connection fills in the local server address and credentials, and open turns
 * on IsTransaction before exercise checks rollback and commit. The server-backed tests start their
 * own server on a free port and close it in finally. The MariaDB tests first create a fresh
 * database through the arbtest connection.
 */
package arb.mhm.arbsqlserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import arb.mhm.arbsqlserver.ArbSQLClass.ClientSQL;
import arb.mhm.arbsqlserver.ArbSQLClass.ConvertFile;
import arb.mhm.arbsqlserver.ArbSQLClass.FieldTable;
import arb.mhm.arbsqlserver.ArbSQLClass.TConnection;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeField;
import arb.mhm.arbsqlserver.ArbSQLClass.TypeSQL;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import arbsqlurl.ArbSQLUrlService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * ArbDbSQL over each kind of connection: SQLite, MariaDB (127.0.0.1:3306, arb/arb, see
 * .ci/mariadb-start), another device's ArbSQLServer on loopback, and the web service stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ArbDbSQLTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Every test starts from this connection to the local server; the password field holds the
	 * encrypted form.
	 */
	private static TConnection connection(TypeSQL type, String database) {
		TConnection con = new TConnection(0);
		con.type = type;
		con.database = database;
		con.server = "127.0.0.1";
		con.port = 3306;
		con.username = "arb";
		con.password = ArbSQLGlobal.encrypt("arb");
		return con;
	}

	private ArbDbSQL open(TConnection con) {
		ArbDbSQL db = new ArbDbSQL(context, con, true);
		assertTrue("open " + con.type + ": " + ArbGlobal.messageError, db.open());
		// Set after opening; the rollback check in exercise only passes if transactions are
		// honoured.
		db.IsTransaction = true;
		return db;
	}

	/** A fresh MariaDB database for this run. */
	private void newMariaDatabase(String name) throws Exception {
		ArbDbSQL admin = open(connection(TypeSQL.MySQL, "arbtest"));
		// Dropping and creating the database gives each run an empty one, so the counts in
		// exercise start from zero.
		admin.execSQL("drop database if exists " + name);
		admin.execSQL("create database " + name + " CHARACTER SET utf8mb4");
		admin.close();
	}

	/**
	 * Create, insert (plain and with bound values), select through ArbDbCursor, a select with
	 * bound values, a rolled-back and a committed transaction, a script of GO batches.
	 */
	private void exercise(ArbDbSQL db) throws Exception {
		// Items may remain from an earlier run in the same file or server, so it is dropped first.
		db.execSQL("drop table if exists Items");
		db.execSQL("create table Items (GUID varchar(36), Name varchar(250), Qty int, Price float(53))");
		db.execSQL("insert into Items (GUID, Name, Qty, Price) values ('" + ArbSQLGlobal.newGuid() + "', 'Tea', 3, 1.5)");

		ArbDbStatement statement = db.compileStatement("insert into Items (GUID, Name, Qty, Price) values (?, ?, ?, ?)");
		String guid = ArbSQLGlobal.newGuid();
		statement.bindGuid(1, guid);
		// The name holds both kinds of quote, to prove that bound values are never pasted into the
		// SQL text.
		statement.bindStr(2, "O'Brien \"coffee\"");
		statement.bindInt(3, 7);
		statement.bindDouble(4, 2.25);
		statement.executeInsert();
		statement.close();

		// Ordering by Qty puts Tea (3) before the bound row (7).
		ArbDbCursor cursor = db.rawQuery("select GUID, Name, Qty, Price from Items order by Qty");
		assertEquals(2, cursor.getCountRow());
		cursor.moveToFirst();
		assertEquals("Tea", cursor.getStr("Name"));
		cursor.moveToNext();
		assertEquals(guid, cursor.getGuid("GUID"));
		assertEquals("O'Brien \"coffee\"", cursor.getStr("Name"));
		assertEquals(7, cursor.getInt("Qty"));
		assertEquals(2.25, cursor.getDouble("Price"), 1e-9);
		cursor.moveToNext();
		assertTrue(cursor.isAfterLast());
		cursor.close();

		// The extra argument is bound to the ?, so the quotes need no escaping.
		ArbDbCursor found = db.rawQuery("select Qty from Items where Name = ?", "O'Brien \"coffee\"");
		assertEquals(1, found.getCountRow());
		// The value is read without moveToFirst, so the cursor already stands on its first row.
		assertEquals(7, found.getInt("Qty"));
		found.close();

		assertTrue(db.transactionBegin());
		db.execSQL("insert into Items (GUID, Name, Qty, Price) values ('" + ArbSQLGlobal.newGuid() + "', 'Lost', 1, 1)");
		// After the rollback the count is still the two rows inserted above.
		db.transactionRollback();
		assertEquals(2, db.getCount("Items"));

		assertTrue(db.transactionBegin());
		db.execSQL("update Items set Qty = 4 where Name = 'Tea'");
		db.transactionSuccess();
		assertEquals(4, db.getValueInt("Items", "Qty", "Name = 'Tea'", 0));
		// After the committed update the sum is 4 + 7 = 11.
		assertEquals(11, db.getIntSQL("select Sum(Qty) as Num from Items", "Num", 0));

		// A script given as text: batches end at GO lines, the last one may lack it.
		assertTrue(db.executeFileStr("drop table if exists Notes\nGO\ncreate table Notes (Number int)\nGO\n"
				+ "insert into Notes (Number) values (1)\nGO\ninsert into Notes (Number) values (2)\n"));
		// The script has four batches and the last one has no GO: 1 + 2 = 3, and the drop at the
		// start keeps the sum exact on reruns.
		assertEquals(3, db.getIntSQL("select Sum(Number) as Num from Notes", "Num", 0));
	}

	/** The app's schema script, converted, creates its tables with their column types. */
	private void createSchema(ArbDbSQL db, ConvertFile convert) throws Exception {
		assertTrue(db.executeFile(R.raw.tables_mssql, convert));
		assertTrue(db.checkTableExists("Users", "users"));
		assertTrue(db.isFieldFound("Users", "ModifiedDate"));
		TypeField guidType = null;
		for (FieldTable field : db.getFieldTable("Users")) {
			if (field.Name.equals("GUID")) {
				guidType = field.Type;
			}
		}
		// SQLite keeps the type uniqueidentifier; on MySQL it becomes varchar(36). Both read back as GUID.
		assertEquals(TypeField.GUID, guidType);
		// A count with a where clause that matches no row gives 0.
		assertEquals(0, db.getCount("Users", "Name = 'nobody'"));
	}

	@Test
	public void sqlite() throws Exception {
		ArbDbSQL db = open(connection(TypeSQL.SQLite2, "arb_sqlite_test"));
		exercise(db);
		createSchema(db, ConvertFile.MssqlToSqlite);
		db.close();
	}

	@Test
	public void mariaDb() throws Exception {
		newMariaDatabase("arbmhm_mysql");
		ArbDbSQL db = open(connection(TypeSQL.MySQL, "arbmhm_mysql"));
		exercise(db);
		createSchema(db, ConvertFile.MssqlToMySQL);
		db.close();
	}

	@Test
	public void mssqlWithoutServerDoesNotOpen() {
		// jTDS is loaded and tries the address; no SQL Server listens on port 1 here.
		ArbGlobal.clearMes();
		TConnection con = connection(TypeSQL.MSSQL, "arbtest");
		// Port 1 with a short timeout makes the open fail quickly, and the error text must carry
		// the network-error prefix.
		con.port = 1;
		con.timeout = 2;
		assertFalse(new ArbDbSQL(context, con, true).open());
		assertTrue(ArbGlobal.messageError, ArbGlobal.messageError.startsWith("ArbMSSQL001: Network error"));
	}

	@Test
	public void clientAgainstServerOnLoopback() throws Exception {
		ArbDbSQL local = open(connection(TypeSQL.SQLite2, "arb_server_test"));
		// The server uses local's connection, so the client's writes land in local's SQLite file;
		// port 0 lets it take a free port, which is read back from server.port.
		ArbSQLServer server = new ArbSQLServer(context, local.connection, 0);
		server.setOnGetOperation(new ArbSQLServer.OnGetOperation() {
			public String onGetOperation(ClientSQL client, String operation, String parameter) {
				return operation.equals("pos_number") ? "n:" + parameter + "@" + client.ip : "err@r";
			}
		});
		assertTrue(server.open());
		try {
			TConnection con = connection(TypeSQL.ClientSQL, "arb_server_test");
			con.port = server.port;
			ArbDbSQL db = open(con);
			exercise(db);
			assertEquals("n:5@127.0.0.1", db.sendOperation("pos_number", "5"));
			// One client, this db, is connected.
			assertEquals(1, countClients(server));
			// The rows stand in the server's own database.
			assertEquals(2, local.getCount("Items"));
			db.close();
		} finally {
			server.close();
		}
	}

	/**
	 * The server's client array has empty slots; only the non-null entries are counted.
	 */
	private static int countClients(ArbSQLServer server) {
		int count = 0;
		for (ClientSQL client : server.client) {
			if (client != null) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void webServiceStandIn() throws Exception {
		newMariaDatabase("arbmhm_web");
		File images = Files.createTempDirectory("arbsqlurl").toFile();
		// The service forwards to the MariaDB server at the given JDBC URL and keeps images in a
		// temporary directory; start(0) binds a free port and returns it.
		ArbSQLUrlService service = new ArbSQLUrlService("jdbc:mysql://127.0.0.1:3306/", images);
		int port = service.start(0);
		try {
			TConnection con = connection(TypeSQL.Web, "arbmhm_web");
			con.port = port;
			con.fileName = "arbsql";
			ArbDbSQL db = open(con);
			exercise(db);
			assertEquals("127.0.0.1", db.getIP());
			// 19 characters is the length of "yyyy-MM-dd HH:mm:ss".
			assertEquals(19, db.getDateTime().length());
			db.close();

			// The same connection with a wrong password must be refused.
			con.password = ArbSQLGlobal.encrypt("wrong");
			assertFalse(new ArbDbSQL(context, con, true).open());
		} finally {
			service.stop();
		}
	}
}
