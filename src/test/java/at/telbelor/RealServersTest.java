/*
 * Runs the Firebird server and embedded adapters, the MySQL adapter, DBCFirebird and GLAException
 * against live servers configured through TestSettings. createDatabases runs once before all
 * tests. It recreates both Firebird databases, fills the server one with a table, a view and
 * procedures that later tests report or call, and recreates the MySQL table. Each test closes its
 * own connections; the DBCFirebird test inserts ID 7 into ITEMS, so it relies on that fresh
 * database.
 */
package at.telbelor;

import static org.junit.jupiter.api.Assertions.*;

import at.telbelor.dbcommunication.DBCFirebird;
import at.telbelor.gladataadapter.GLAFirebirdDataAdapter;
import at.telbelor.gladataadapter.GLAFirebirdEmbeddedDataAdapter;
import at.telbelor.gladataadapter.GLAMySQLDataAdapter;
import at.telbelor.gladataadapter.glaexception.GLAException;
import at.telbelor.interfaces.IGDataAdapter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;

import org.firebirdsql.management.FBManager;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Firebird (server and embedded) and MySQL adapters, DBCFirebird and GLAException on real servers. */
class RealServersTest {

	static final String FB_HOST = TestSettings.get("fb.host", "localhost");
	static final int FB_PORT = Integer.parseInt(TestSettings.get("fb.port", "3050"));
	static final String FB_USER = TestSettings.get("fb.user", "SYSDBA");
	static final String FB_PASSWORD = TestSettings.get("fb.password", "masterkey");
	/**
	 * FB_EMBEDDED_DB defaults to a file in this JVM's java.io.tmpdir.
	 */
	static final String FB_DB = TestSettings.get("fb.db", "/var/lib/firebird/3.0/data/telbelor_test.fdb");
	static final String FB_EMBEDDED_DB = TestSettings.get("fb.embedded.db",
			new File(System.getProperty("java.io.tmpdir"), "telbelor_embedded.fdb").getPath());
	static final String MY_HOST = TestSettings.get("mysql.host", "localhost");
	static final int MY_PORT = Integer.parseInt(TestSettings.get("mysql.port", "3306"));
	static final String MY_DB = TestSettings.get("mysql.database", "telbelor");
	static final String MY_USER = TestSettings.get("mysql.user", "telbelor");
	static final String MY_PASSWORD = TestSettings.get("mysql.password", "telbelor%");

	@BeforeAll
	static void createDatabases() throws Exception {
		// setForceCreate in createFirebirdDatabase drops an existing database first, so the CREATE
		// statements below never meet objects from an earlier run.
		createFirebirdDatabase("PURE_JAVA", FB_DB);
		createFirebirdDatabase("EMBEDDED", FB_EMBEDDED_DB);
		try (Connection con = new GLAFirebirdDataAdapter(FB_HOST, FB_PORT, FB_DB, FB_USER, FB_PASSWORD).getConnection();
				Statement st = con.createStatement()) {
			st.execute("CREATE TABLE ITEMS (ID INTEGER, NAME VARCHAR(20))");
			st.execute("CREATE VIEW ITEM_NAMES AS SELECT NAME FROM ITEMS");
			st.execute("CREATE PROCEDURE ADD_ITEM (ID INTEGER, NAME VARCHAR(20)) AS BEGIN "
					+ "INSERT INTO ITEMS VALUES (:ID, :NAME); END");
			st.execute("CREATE PROCEDURE DAYS_BETWEEN (A TIMESTAMP, B TIMESTAMP) RETURNS (R INTEGER) AS BEGIN "
					+ "R = DATEDIFF(DAY FROM A TO B); END");
			st.execute("CREATE PROCEDURE ADD_DAYS (D TIMESTAMP, N INTEGER) RETURNS (R TIMESTAMP) AS BEGIN "
					+ "R = DATEADD(N DAY TO D); END");
			st.execute("CREATE PROCEDURE GREET (NAME VARCHAR(20)) RETURNS (R VARCHAR(40)) AS BEGIN "
					+ "R = 'Hello ' || NAME; END");
			st.execute("CREATE PROCEDURE TIMES (A NUMERIC(10,2), B NUMERIC(10,2)) RETURNS (R NUMERIC(18,4)) AS BEGIN "
					+ "R = A * B; END");
			st.execute("CREATE PROCEDURE ANSWER RETURNS (R INTEGER) AS BEGIN R = 42; END");
		}
		try (Connection con = new GLAMySQLDataAdapter(MY_HOST, MY_PORT, MY_DB, MY_USER, MY_PASSWORD).getConnection();
				Statement st = con.createStatement()) {
			// The MySQL database itself is kept between runs, so the table is dropped before it is
			// created again.
			st.execute("DROP TABLE IF EXISTS MY_ITEMS");
			st.execute("CREATE TABLE MY_ITEMS (ID INTEGER)");
		}
	}

	/**
	 * type selects the Jaybird connection kind, PURE_JAVA or EMBEDDED. The manager is started
	 * before createDatabase and closed by try-with-resources afterwards.
	 */
	private static void createFirebirdDatabase(String type, String path) throws Exception {
		try (FBManager manager = new FBManager(type)) {
			manager.setServer(FB_HOST);
			manager.setPort(FB_PORT);
			manager.start();
			manager.setForceCreate(true);
			manager.createDatabase(path, FB_USER, FB_PASSWORD);
		}
	}

	/**
	 * isValid(5) waits up to five seconds; the connection is closed even when the assertion fails.
	 */
	private static void assertConnects(IGDataAdapter adapter) throws SQLException {
		try (Connection con = adapter.getConnection()) {
			assertTrue(con.isValid(5));
		}
	}

	@Test
	void firebirdAdapterConnectsThroughEachConstructorAndReportsItsObjects() throws Exception {
		assertConnects(new GLAFirebirdDataAdapter(TestSettings.properties("db", FB_DB, "host", FB_HOST,
				"port", "" + FB_PORT, "user", FB_USER, "password", FB_PASSWORD)));
		assertConnects(new GLAFirebirdDataAdapter(FB_HOST, FB_PORT, FB_DB, FB_USER, FB_PASSWORD, "3", "UTF8"));
		GLAFirebirdDataAdapter adapter = new GLAFirebirdDataAdapter(FB_HOST, FB_PORT, FB_DB, FB_USER, FB_PASSWORD);
		try (Connection con = adapter.getConnection()) {
			String report = adapter.getMetaDataInformation(con);
			// These checks depend on the report's exact label padding. The \n endings make sure
			// the full object name matched, not just a longer name starting with it.
			assertTrue(report.contains("Driver's name:              Jaybird"), report);
			assertTrue(report.contains("Database's product name:    Firebird"), report);
			assertTrue(report.contains("System-Table: RDB$DATABASE\n"), report);
			assertTrue(report.contains("Table: ITEMS\n"), report);
			assertTrue(report.contains("VIEW: ITEM_NAMES\n"), report);
			assertTrue(report.contains("Procedure: ADD_ITEM\n"), report);
		}
	}

	@Test
	void embeddedAdapterConnectsAndReportsLikeTheServerAdapter() throws Exception {
		GLAFirebirdEmbeddedDataAdapter adapter = new GLAFirebirdEmbeddedDataAdapter(
				TestSettings.properties("db", FB_EMBEDDED_DB, "user", FB_USER, "password", FB_PASSWORD));
		try (Connection con = adapter.getConnection(); Statement st = con.createStatement()) {
			// createDatabases recreates the embedded file each run, so this CREATE TABLE does not
			// fail on a leftover table.
			st.execute("CREATE TABLE EMBEDDED_ITEMS (ID INTEGER)");
			String report = adapter.getMetaDataInformation(con);
			assertTrue(report.contains("Table: EMBEDDED_ITEMS\n"), report);
			assertTrue(report.contains("Max user-name length:"), report);
		}
	}

	@Test
	void mySqlAdapterConnectsThroughBothConstructorsAndReportsItsTables() throws Exception {
		assertConnects(new GLAMySQLDataAdapter(TestSettings.properties("server", MY_HOST, "port", "" + MY_PORT,
				"database", MY_DB, "user", MY_USER, "password", MY_PASSWORD)));
		GLAMySQLDataAdapter adapter = new GLAMySQLDataAdapter(MY_HOST, MY_PORT, MY_DB, MY_USER, MY_PASSWORD);
		try (Connection con = adapter.getConnection()) {
			String report = adapter.getMetaDataInformation(con);
			assertTrue(report.contains("Catalog: " + MY_DB + "\n"), report);
			// Lowercasing ignores the case in which the server reports names; database and table
			// name are separated by two spaces in the report.
			assertTrue(report.toLowerCase().contains("table: " + MY_DB + "  my_items\n"), report);
		}
	}

	@Test
	void dbcFirebirdCallsProceduresAndFunctions() throws Exception {
		try (Connection con = new GLAFirebirdDataAdapter(FB_HOST, FB_PORT, FB_DB, FB_USER, FB_PASSWORD).getConnection()) {
			DBCFirebird dbc = new DBCFirebird(con);
			// The third argument is empty here, while the Oracle test passes a schema with a dot,
			// LIB., in that place.
			dbc.callDBProcedure("ADD_ITEM", new Object[] {7, "seven"}, "");
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("SELECT NAME FROM ITEMS WHERE ID = 7")) {
				assertTrue(rs.next());
				assertEquals("seven", rs.getString(1));
			}
			// The arguments mix a java.util.Date at noon and a java.sql.Date at midnight ten days
			// later; the expected 10 is the day count between them.
			Date start = new Date(java.sql.Timestamp.valueOf("2006-07-04 12:00:00").getTime());
			assertEquals(10, dbc.callDBINTEGERFunction("DAYS_BETWEEN",
					new Object[] {start, java.sql.Date.valueOf("2006-07-14")}, "", -1));
			assertEquals(java.sql.Timestamp.valueOf("2006-07-06 12:00:00"),
					dbc.callDBTIMESTAMPFunction("ADD_DAYS", new Object[] {start, 2}, "", null));
			assertEquals("Hello Firebird", dbc.callDBVARCHARFunction("GREET", new Object[] {"Firebird"}, "", null));
			// R is NUMERIC(18,4), so 1.50 × 2.50 comes back as 3.7500. BigDecimal.equals compares
			// scale too, so 3.75 would not match.
			assertEquals(new BigDecimal("3.7500"), dbc.callDBNUMERICFunction("TIMES",
					new Object[] {new BigDecimal("1.50"), new BigDecimal("2.50")}, "", null));
			assertEquals(42, dbc.callDBINTEGERFunction("ANSWER", null, "", -1));
			assertEquals("'2006-07-04 12:00:00'", DBCFirebird.formatTimeStampParam(start));
		}
	}

	@Test
	void wrongPasswordOnGetConnectionThrowsSQLException() throws Exception {
		assertThrows(SQLException.class,
				() -> new GLAFirebirdDataAdapter(FB_HOST, FB_PORT, FB_DB, FB_USER, "wrong").getConnection());
		assertThrows(SQLException.class,
				() -> new GLAMySQLDataAdapter(MY_HOST, MY_PORT, MY_DB, MY_USER, "wrong").getConnection());
	}

	@Test
	void glaExceptionPrintsTheChainToTheGivenOrTheSetStream() throws Exception {
		SQLException failure = assertThrows(SQLException.class,
				() -> new GLAFirebirdDataAdapter(FB_HOST, FB_PORT, FB_DB, FB_USER, "wrong").getConnection());
		// The chained second exception lets the test check that print follows getNextException.
		// For each link it writes message, error code and SQL state on separate lines.
		failure.setNextException(new SQLException("second", "08001", 17));
		ByteArrayOutputStream given = new ByteArrayOutputStream();
		GLAException.print(failure, new PrintStream(given, true));
		assertTrue(given.toString().startsWith(failure.getMessage() + System.lineSeparator()
				+ "Error Code: " + failure.getErrorCode() + System.lineSeparator()
				+ "SQL State: " + failure.getSQLState()), given.toString());
		assertTrue(given.toString().endsWith("second" + System.lineSeparator() + "Error Code: 17"
				+ System.lineSeparator() + "SQL State: 08001" + System.lineSeparator()), given.toString());
		ByteArrayOutputStream set = new ByteArrayOutputStream();
		// setOutput changes a static stream shared by all callers, so finally restores System.out
		// even if print throws.
		GLAException.setOutput(new PrintStream(set, true));
		try {
			GLAException.print(failure);
		} finally {
			GLAException.setOutput(System.out);
		}
		// Both outputs must match, so print without a stream writes the same text to the set
		// output.
		assertEquals(given.toString(), set.toString());
	}
}
