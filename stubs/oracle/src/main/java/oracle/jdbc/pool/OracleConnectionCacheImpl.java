// Stand-in for Oracle's connection cache (see README, Stand-ins).
package oracle.jdbc.pool;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;

/**
 * Stand-in for Oracle's OracleConnectionCacheImpl, which no registry serves. It keeps the settings
 * it is given, hands out connections of the stand-in OracleDriver, and takes them back on close().
 * At the max limit, cache scheme 3 answers null. Once the cache is closed, its connections close
 * for real: the cached ones at once, the handed-out ones when they are closed.
 */
public class OracleConnectionCacheImpl {

	private String url = null;
	private String user = null;
	private String password = null;
	private int cacheScheme = 1;
	private int maxLimit = 1;
	private int cacheTimeToLiveTimeout = 0;
	private int cacheInactivityTimeout = 0;
	private int threadWakeUpInterval = 0;
	private int stmtCacheSize = 0;
	private boolean clearMetaData = false;
	private boolean implicitCachingEnabled = false;
	private int maxStatements = 0;
	private int loginTimeout = 0;

	/** connections closed back into the cache */
	private final Deque<Connection> cached = new ArrayDeque<Connection>();
	/** connections handed out and not closed */
	private int active = 0;
	private boolean closed = false;

	public synchronized Connection getConnection() throws SQLException {
		Connection connection = cached.poll();
		if (connection == null) {
			if (active >= maxLimit && cacheScheme == 3) {
				return null;
			}
			Properties login = new Properties();
			login.setProperty("user", user);
			login.setProperty("password", password);
			connection = open(new OracleDriver().connect(url, login));
		}
		active++;
		return connection;
	}

	private Connection open(final Connection physical) {
		return (Connection) Proxy.newProxyInstance(OracleConnection.class.getClassLoader(),
				new Class<?>[] {OracleConnection.class}, (proxy, method, args) -> {
					if (method.getName().equals("close") && method.getParameterCount() == 0) {
						synchronized (this) {
							if (closed) {
								physical.close();
								return null;
							}
							active--;
							cached.push((Connection) proxy);
						}
						return null;
					}
					try {
						return method.invoke(physical, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					}
				});
	}

	public synchronized void close() throws SQLException {
		closed = true;
		for (Connection connection : cached) {
			connection.close();
		}
		cached.clear();
	}

	public synchronized int getActiveSize() {
		return active;
	}

	public void setURL(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setCacheScheme(int cacheScheme) {
		this.cacheScheme = cacheScheme;
	}

	public void setMaxLimit(int maxLimit) {
		this.maxLimit = maxLimit;
	}

	public void setCacheTimeToLiveTimeout(int cacheTimeToLiveTimeout) {
		this.cacheTimeToLiveTimeout = cacheTimeToLiveTimeout;
	}

	public void setCacheInactivityTimeout(int cacheInactivityTimeout) {
		this.cacheInactivityTimeout = cacheInactivityTimeout;
	}

	public void setThreadWakeUpInterval(int threadWakeUpInterval) {
		this.threadWakeUpInterval = threadWakeUpInterval;
	}

	public void setStmtCacheSize(int stmtCacheSize, boolean clearMetaData) {
		this.stmtCacheSize = stmtCacheSize;
		this.clearMetaData = clearMetaData;
	}

	public void setImplicitCachingEnabled(boolean implicitCachingEnabled) {
		this.implicitCachingEnabled = implicitCachingEnabled;
	}

	public void setMaxStatements(int maxStatements) {
		this.maxStatements = maxStatements;
	}

	public void setLoginTimeout(int loginTimeout) {
		this.loginTimeout = loginTimeout;
	}
}
