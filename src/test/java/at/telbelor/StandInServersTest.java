/*
 * Starts two H2 TCP servers on free ports, one used through the Oracle adapter and one through the
 * SQL Server adapter. It builds a LIB schema with a table, a view and Java-backed aliases on the
 * first, and an ORDERS table in the shop database of the second. The public static methods below
 * are the code those aliases run. Both servers are shared by all tests and stopped once after
 * them.
 */
package at.telbelor;

import static org.junit.jupiter.api.Assertions.*;

import at.telbelor.dbcommunication.DBCOracle;
import at.telbelor.gladataadapter.GLAMSSQLDataAdapter;
import at.telbelor.gladataadapter.GLAOracleDataAdapter;

import java.math.BigDecimal;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Properties;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Oracle and SQL Server adapters and DBCOracle on H2 TCP servers that stand in for those servers. */
public class StandInServersTest {

	static Server oracleServer;
	static Server sqlServer;
	static String oraclePort;
	static String sqlServerPort;

	@BeforeAll
	static void startServers() throws Exception {
		oracleServer = startServer();
		oraclePort = "" + oracleServer.getPort();
		sqlServer = startServer();
		sqlServerPort = "" + sqlServer.getPort();
		try (Connection con = oracle(false).getConnection(); Statement st = con.createStatement()) {
			st.execute("CREATE SCHEMA LIB");
			st.execute("CREATE TABLE LIB.ITEMS (ID INT, NAME VARCHAR(20))");
			st.execute("CREATE VIEW LIB.ITEM_NAMES AS SELECT NAME FROM LIB.ITEMS");
			String functions = StandInServersTest.class.getName();
			// CREATE ALIAS binds each SQL name to a public static method of this class by its full
			// name, so these methods must stay public and static with these signatures.
			st.execute("CREATE ALIAS LIB.ADD_ITEM FOR '" + functions + ".addItem'");
			st.execute("CREATE ALIAS LIB.DAYS_BETWEEN FOR '" + functions + ".daysBetween'");
			st.execute("CREATE ALIAS LIB.GREET FOR '" + functions + ".greet'");
			st.execute("CREATE ALIAS LIB.ADD_DAYS FOR '" + functions + ".addDays'");
		}
		try (Connection con = new GLAMSSQLDataAdapter("localhost", sqlServerPort, "shop", "sa", "secret", null, null)
				.getConnection(); Statement st = con.createStatement()) {
			st.execute("CREATE TABLE ORDERS (ID INT)");
		}
	}

	private static Server startServer() throws Exception {
		int port;
		// Binding port 0 lets the operating system pick a free port, which H2 then binds after the
		// socket is closed.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// -ifNotExists lets the first remote connection create its database in a fresh temporary
		// base folder. That first login also sets the database's user and password.
		return Server.createTcpServer("-tcpPort", "" + port, "-ifNotExists",
				"-baseDir", Files.createTempDirectory("h2").toString()).start();
	}

	@AfterAll
	static void stopServers() {
		oracleServer.stop();
		sqlServer.stop();
	}

	/**
	 * H2 passes the calling connection when a Java alias declares it as first parameter, so SQL
	 * callers pass only id and name.
	 */
	public static void addItem(Connection con, int id, String name) throws SQLException {
		try (PreparedStatement st = con.prepareStatement("INSERT INTO LIB.ITEMS VALUES (?, ?)")) {
			st.setInt(1, id);
			st.setString(2, name);
			st.execute();
		}
	}

	/**
	 * Integer division of milliseconds: noon to noon ten days later is 864000000 / 86400000 = 10;
	 * a partial day is dropped.
	 */
	public static BigDecimal daysBetween(Timestamp a, Timestamp b) {
		return BigDecimal.valueOf((b.getTime() - a.getTime()) / 86400000L);
	}

	public static String greet(String name) {
		return "Hello " + name;
	}

	public static Timestamp addDays(Timestamp d, int n) {
		// The long literal makes n * 86400000L long arithmetic, so large n does not overflow int;
		// n = 2 adds 172800000 ms.
		return new Timestamp(d.getTime() + n * 86400000L);
	}

	private static GLAOracleDataAdapter oracle(boolean pooled) throws SQLException {
		return new GLAOracleDataAdapter("localhost", oraclePort, "ORCL", "scott", "tiger", "2", "", "", "", "", pooled);
	}

	/**
	 * After first is closed, second is the same cached connection, and third holds another pooled
	 * one. Then getPooledConnection answers null, yet getConnection still serves a separate
	 * connection whose close really closes it. Closing second returns it for the next call.
	 */
	@Test
	void pooledOracleConnectionsAreReusedAndTheDriverServesBeyondTheLimit() throws Exception {
		GLAOracleDataAdapter adapter = oracle(true);
		Connection first = adapter.getConnection();
		first.close();
		Connection second = adapter.getConnection();
		assertSame(first, second);
		Connection third = adapter.getConnection();
		assertNull(adapter.getPooledConnection());
		Connection beyondLimit = adapter.getConnection();
		assertNotSame(second, beyondLimit);
		assertNotSame(third, beyondLimit);
		assertTrue(beyondLimit.isValid(5));
		beyondLimit.close();
		assertTrue(beyondLimit.isClosed());
		second.close();
		assertSame(second, adapter.getConnection());
	}

	@Test
	void unpooledOracleConnectionsComeFromTheDriver() throws Exception {
		try (Connection con = oracle(false).getConnection()) {
			assertTrue(con.isValid(5));
		}
		try (Connection con = oracle(false).getNotPooledConnection()) {
			assertTrue(con.isValid(5));
		}
	}

	@Test
	void oraclePropertiesConstructorConnectsThenSwitchesToTheCache() throws Exception {
		GLAOracleDataAdapter adapter = new GLAOracleDataAdapter(TestSettings.properties(
				"server", "localhost", "dbbort", oraclePort, "database", "ORCL", "user", "scott", "password", "tiger"));
		Connection direct = adapter.getConnection();
		direct.close();
		assertTrue(direct.isClosed());
		// With MaxPooledConnections 1, the second connection is served outside the cache, so only
		// first comes back from it. The non-numeric LoginTimeout value does not make the switch
		// fail.
		adapter.usePooledConnections(TestSettings.properties("MaxPooledConnections", "1", "LoginTimeout", "soon"));
		Connection first = adapter.getConnection();
		Connection second = adapter.getConnection();
		second.close();
		first.close();
		assertFalse(first.isClosed());
		assertSame(first, adapter.getConnection());
		first.close();
		// Switching again closes the earlier cache, which closes the connection lying in it for
		// real.
		adapter.usePooledConnections(new Properties());
		assertTrue(first.isClosed());
	}

	@Test
	void oracleReportListsSchemasAndTheObjectsOfTheSetSchema() throws Exception {
		GLAOracleDataAdapter adapter = oracle(false);
		adapter.setSchema("LIB");
		try (Connection con = adapter.getConnection()) {
			String report = adapter.getMetaDataInformation(con);
			assertTrue(report.contains("Schema: INFORMATION_SCHEMA\n"), report);
			assertTrue(report.contains("Schema: LIB\n        Table: ITEMS\n        View: ITEM_NAMES\n"), report);
			assertTrue(report.contains("        Procedure: ADD_ITEM\n"), report);
		}
	}

	@Test
	void msSqlAdapterConnectsThroughBothConstructorsAndReportsItsTables() throws Exception {
		try (Connection con = new GLAMSSQLDataAdapter(TestSettings.properties("serverName", "localhost",
				"portNumber", sqlServerPort, "database", "shop", "user", "sa", "password", "secret")).getConnection()) {
			assertTrue(con.isValid(5));
		}
		GLAMSSQLDataAdapter adapter = new GLAMSSQLDataAdapter("localhost", sqlServerPort, "shop", "sa", "secret",
				"telbelor", "SQLEXPRESS");
		try (Connection con = adapter.getConnection()) {
			String report = adapter.getMetaDataInformation(con);
			// H2 reports names in upper case, so shop appears as SHOP with the default schema
			// PUBLIC. Table lines join catalog, schema and name with two spaces.
			assertTrue(report.contains("Catalog: SHOP\n"), report);
			assertTrue(report.contains("Schema: PUBLIC\n"), report);
			assertTrue(report.contains("Table: SHOP  PUBLIC  ORDERS\n"), report);
		}
	}

	@Test
	void dbcOracleCallsProceduresAndFunctions() throws Exception {
		try (Connection con = oracle(false).getConnection()) {
			DBCOracle dbc = new DBCOracle(con);
			dbc.callDBProcedure("ADD_ITEM", new Object[] {7, "seven"}, "LIB.");
			try (Statement st = con.createStatement();
					ResultSet rs = st.executeQuery("SELECT NAME FROM LIB.ITEMS WHERE ID = 7")) {
				assertTrue(rs.next());
				assertEquals("seven", rs.getString(1));
			}
			Date start = new Date(Timestamp.valueOf("2006-07-04 12:00:00").getTime());
			// compareTo ignores scale, unlike equals, so 10 matches whatever scale the result
			// carries.
			assertEquals(0, new BigDecimal(10).compareTo(dbc.callDBNUMBERFunction("DAYS_BETWEEN",
					new Object[] {start, new java.sql.Date(Timestamp.valueOf("2006-07-14 12:00:00").getTime())}, "LIB.", null)));
			assertEquals("Hello Oracle", dbc.callDBVARCHAR2unction("GREET", new Object[] {"Oracle"}, "LIB.", null));
			assertEquals(Timestamp.valueOf("2006-07-06 12:00:00"),
					dbc.callDBDATEFunction("ADD_DAYS", new Object[] {start, 2}, "LIB.", null));
			assertEquals("to_date('04-07-2006 12:00', 'dd-mm-yyyy hh24:mi')", DBCOracle.formatSQLDDateParam(start));
		}
	}

	@Test
	void wrongPasswordOnGetConnectionThrowsSQLException() throws Exception {
		// Each H2 database keeps the password of its first login, so a different password is
		// refused.
		assertThrows(SQLException.class, () -> new GLAOracleDataAdapter("localhost", oraclePort, "ORCL", "scott",
				"wrong", "2", "", "", "", "", true).getConnection());
		assertThrows(SQLException.class, () -> new GLAMSSQLDataAdapter("localhost", sqlServerPort, "shop", "sa",
				"wrong", null, null).getConnection());
	}
}
