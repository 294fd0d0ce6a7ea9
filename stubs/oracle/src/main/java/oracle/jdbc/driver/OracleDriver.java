// Stand-in for Oracle's JDBC driver, handing on to H2 (see README, Stand-ins).
package oracle.jdbc.driver;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.jdbc.OracleConnection;

/**
 * Stand-in for Oracle's thin JDBC driver. No Oracle server runs here: it accepts
 * jdbc:oracle:thin:@host:port:sid and hands connect on to an H2 TCP server at host:port,
 * the database named by the sid, in Oracle mode.
 */
public class OracleDriver implements Driver {

	private static final String PREFIX = "jdbc:oracle:thin:@";

	static {
		try {
			DriverManager.registerDriver(new OracleDriver());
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
		String[] hostPortSid = url.substring(PREFIX.length()).split(":");
		if (hostPortSid.length != 3) {
			throw new SQLException("invalid url, expected jdbc:oracle:thin:@host:port:sid: " + url);
		}
		Properties login = new Properties();
		if (info != null) {
			if (info.getProperty("user") != null) login.setProperty("user", info.getProperty("user"));
			if (info.getProperty("password") != null) login.setProperty("password", info.getProperty("password"));
		}
		final Connection h2 = new org.h2.Driver().connect(
				"jdbc:h2:tcp://" + hostPortSid[0] + ":" + hostPortSid[1] + "/" + hostPortSid[2] + ";MODE=Oracle", login);
		return (Connection) Proxy.newProxyInstance(OracleConnection.class.getClassLoader(),
				new Class<?>[] {OracleConnection.class}, (proxy, method, args) -> {
					try {
						return method.invoke(h2, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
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
