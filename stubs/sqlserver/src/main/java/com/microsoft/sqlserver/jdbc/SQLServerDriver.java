// Stand-in for Microsoft's SQL Server JDBC driver, handing on to H2 (see README, Stand-ins).
package com.microsoft.sqlserver.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * Stand-in for Microsoft's SQL Server JDBC driver. No SQL Server runs here: it accepts
 * jdbc:sqlserver://serverName[:port][;key=value]... and hands connect on to an H2 TCP server at
 * serverName:port (1433 when none is given), the database named by database= (master when none
 * is given), in MSSQLServer mode, with the user and password from the url or the properties.
 */
public class SQLServerDriver implements Driver {

	private static final String PREFIX = "jdbc:sqlserver://";

	static {
		try {
			DriverManager.registerDriver(new SQLServerDriver());
		} catch (SQLException e) {
			throw new ExceptionInInitializerError(e);
		}
	}

	public boolean acceptsURL(String url) {
		return url != null && url.startsWith(PREFIX);
	}

	public Connection connect(String url, Properties info) throws SQLException {
		if (!acceptsURL(url)) {
			return null;
		}
		String[] parts = url.substring(PREFIX.length()).split(";");
		String server = parts[0].indexOf(':') < 0 ? parts[0] + ":1433" : parts[0];
		String database = "master";
		Properties login = new Properties();
		if (info != null) {
			if (info.getProperty("user") != null) login.setProperty("user", info.getProperty("user"));
			if (info.getProperty("password") != null) login.setProperty("password", info.getProperty("password"));
		}
		for (int i = 1; i < parts.length; i++) {
			int eq = parts[i].indexOf('=');
			String key = eq < 0 ? parts[i] : parts[i].substring(0, eq);
			String value = eq < 0 ? "" : parts[i].substring(eq + 1);
			if (key.equalsIgnoreCase("database")) {
				database = value;
			} else if (key.equalsIgnoreCase("user") || key.equalsIgnoreCase("password")) {
				login.setProperty(key.toLowerCase(), value);
			}
		}
		return new org.h2.Driver().connect("jdbc:h2:tcp://" + server + "/" + database + ";MODE=MSSQLServer", login);
	}

	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
		return new DriverPropertyInfo[0];
	}

	public int getMajorVersion() {
		return 1;
	}

	public int getMinorVersion() {
		return 0;
	}

	public boolean jdbcCompliant() {
		return false;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException {
		throw new SQLFeatureNotSupportedException();
	}
}
