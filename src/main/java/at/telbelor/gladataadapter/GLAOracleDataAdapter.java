/*
 * Provides JDBC connections to an Oracle database over the thin driver, either from an Oracle
 * connection cache or directly from a driver, and renders a metadata report. The string
 * constructors parse pool settings with fixed fallbacks, build the cache through configureCache
 * and turn pooling on by default. The Properties constructor sets up only a plain driver;
 * usePooledConnections can switch pooling on later by reading the same settings and rebuilding the
 * cache. getConnection tries the cache first when pooling is on and falls back to a direct driver
 * connect.
 */
package at.telbelor.gladataadapter;

import at.telbelor.interfaces.IGDataAdapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import oracle.jdbc.OracleConnection;
import oracle.jdbc.driver.OracleDriver;
import oracle.jdbc.pool.OracleConnectionCacheImpl;

public class GLAOracleDataAdapter implements IGDataAdapter {
    private String host = null;
    private String port = null;
    private String sid = null;
    private String user = null;
    private String password = null;
    private String url = null;
    private String driverClassName = null;

    /**
     * Set only through setSchema. getMetaDataInformation expands tables, views and procedures for
     * this schema alone, and when it is null no schema is expanded.
     */
    private String schema = null;
    private boolean pooled = false;
    private OracleConnectionCacheImpl connectionCache = null;
    /**
     * The pool settings start at these values, and the parsing code falls back to the same
     * numbers, so an absent or bad setting yields the same result as never setting it.
     */
    private int maxPooledConnections = 100;
    private int cacheTimeToLiveTimeout = 20;
    private int cacheInactivityTimeout = 30;
    private int threadWakeUpInterval = 10;
    private int loginTimeout = 3;

    private Driver driver = null;
    private Properties properties = null;

    public GLAOracleDataAdapter(String host, String port, String sid,  String user,  String password, String maxPooledConnections,  String cacheTimeToLiveTimeout,  String cacheInactivityTimeout,  String threadWakeUpInterval,  String loginTimeout, boolean pooled) throws SQLException {
        this.host = host;
        this.port = port;
        this.sid = sid;
        this.user = user;
        this.password = password;

        // For example, host db, port 1521 and sid ORCL give jdbc:oracle:thin:@db:1521:ORCL.
        url = "jdbc:oracle:thin:@" +
                this.host +
                ":" +
                this.port +
                ":" +
                this.sid;

        try {
            // A null or non-numeric string makes the Integer constructor throw
            // NumberFormatException, so "abc" or null leaves 100 here. Zero or negative numbers
            // are accepted as given.
            this.maxPooledConnections = new Integer(maxPooledConnections).intValue();
        } catch (Exception ex) {
            this.maxPooledConnections = 100;
        }
        try {
            this.cacheTimeToLiveTimeout = new Integer(cacheTimeToLiveTimeout).intValue();
        } catch (Exception ex) {
            this.cacheTimeToLiveTimeout = 20;
        }
        try {
            this.cacheInactivityTimeout = new Integer(cacheInactivityTimeout).intValue();
        } catch (Exception ex) {
            this.cacheInactivityTimeout = 30;
        }
        try {
            this.threadWakeUpInterval = new Integer(threadWakeUpInterval).intValue();
        } catch (Exception ex) {
            this.threadWakeUpInterval = 10;
        }
        try {
            this.loginTimeout = new Integer(loginTimeout).intValue();
        } catch (Exception ex) {
            this.loginTimeout = 3;
        }
        this.pooled = pooled;
        // The cache is built even when pooled is false. configureCache also registers the Oracle
        // driver, which the DriverManager.getDriver lookup below needs in order to find a driver
        // for the thin URL.
        configureCache();
        this.properties = new Properties();
        this.properties.put("user", user);
        this.properties.put("password", password);
        this.driver = DriverManager.getDriver(this.url);


    }

    public GLAOracleDataAdapter(String host,  String port,  String sid,  String user,  String password, String maxPooledConnections,  String cacheTimeToLiveTimeout,  String cacheInactivityTimeout,  String threadWakeUpInterval,  String loginTimeout) throws SQLException {
        this(host, port, sid, user, password, maxPooledConnections, cacheTimeToLiveTimeout, cacheInactivityTimeout, threadWakeUpInterval, loginTimeout, true);
    }

    /**
     * Each call closes the previous cache and creates a fresh one in its place. The statement cache
     * size and the max statements count both follow maxPooledConnections.
     */
    private void configureCache() throws SQLException {
        if (connectionCache != null) {
            connectionCache.close();
        }
        connectionCache = new OracleConnectionCacheImpl();
        connectionCache.setURL(url);
        connectionCache.setUser(user);
        connectionCache.setPassword(password);
        connectionCache.setCacheScheme(3);
        connectionCache.setMaxLimit(maxPooledConnections);
        connectionCache.setCacheTimeToLiveTimeout(cacheTimeToLiveTimeout);
        connectionCache.setCacheInactivityTimeout(cacheInactivityTimeout);
        connectionCache.setThreadWakeUpInterval(threadWakeUpInterval);
        connectionCache.setStmtCacheSize(maxPooledConnections, true);
        connectionCache.setImplicitCachingEnabled(true);
        connectionCache.setMaxStatements(maxPooledConnections);
        connectionCache.setLoginTimeout(loginTimeout);

        // The driver name is a string literal, so the same String object arrives on every rebuild
        // and loadDriver registers the driver only on the first call.
        loadDriver("oracle.jdbc.driver.OracleDriver");
    }

    /**
     * Returns null on failure instead of throwing, and the error goes to stdout. A full cache
     * returns null; if the cache returns null below its limit, it is rebuilt once and asked again.
     */
    public Connection getPooledConnection() {
        OracleConnection connection = null;
        try {
            // Requires a cache built by configureCache. After the Properties constructor alone,
            // connectionCache is null, and the resulting NullPointerException is not caught here.
            connection = (OracleConnection)connectionCache.getConnection();
            if (connection == null && connectionCache.getActiveSize() < maxPooledConnections) {
                configureCache();
                connection = (OracleConnection)connectionCache.getConnection();
            }
        } catch (SQLException e) {
            System.out.println("unable to get pooled connection from database...");
            e.printStackTrace();
            connection = null;
        }

        return connection;
    }

    /**
     * Goes through DriverManager with the stored user and password rather than the stored driver
     * and Properties, and works whether or not pooling is on. Failures are printed and yield null.
     */
    public Connection getNotPooledConnection() {
        Connection connection = null;
        try {
            connection = DriverManager.getConnection(url, this.user, this.password);
        } catch (SQLException e) {
            System.out.println("unable to get unpooled connection from database...");
            e.printStackTrace();
            connection = null;
        }
        return connection;
    }

    private void loadDriver(String driverClassName) {
        // Loading is skipped only when the argument is the same String object as the stored name.
        // An equal string in a different object still passes the first test, and so does a name
        // compared against the initial null.
        if (this.driverClassName != driverClassName || (this.driverClassName != null && !this.driverClassName.equals(driverClassName))) {
            try {
                // Each failure is printed and swallowed, so a missing driver class shows up later,
                // for example when DriverManager finds no driver for the URL.
                Class.forName(driverClassName);
            } catch (Exception e) {
                System.out.println("could not find driver manager (" + driverClassName + ") ...");
                e.printStackTrace();
            }
            try {
                DriverManager.registerDriver((Driver) Class.forName(driverClassName).newInstance());
            } catch (Exception e) {
                System.out.println("could not register driver manager (" + driverClassName + ") ...");
                e.printStackTrace();
            }
        }
        this.driverClassName = driverClassName;
    }

    /**
     * Builds a direct-connection adapter: pooled stays false and no cache exists until
     * usePooledConnections is called. The port is read from the key "dbbort".
     */
    public GLAOracleDataAdapter(Properties properties) throws Exception {
        this.user = properties.getProperty("user");
        this.password = properties.getProperty("password");
        this.url = "jdbc:oracle:thin:@" +
                properties.getProperty("server") +
                ":" +
                properties.getProperty("dbbort") +
                ":" +
                properties.getProperty("database");
        // The caller's Properties object is changed in place. The three address keys are removed,
        // and the rest, including user and password, go to the driver on each connect.
        this.properties = properties;
        this.properties.remove("dbbort");
        this.properties.remove("database");
        this.properties.remove("server");

        try {
            Class.forName("oracle.jdbc.driver.OracleDriver").newInstance();
        } catch (Exception e) {
            throw (e);
        }
        // The new OracleDriver instance is replaced straight away by the driver DriverManager
        // returns for this URL, a lookup that relies on the class loading above.
        this.driver = new OracleDriver();
        this.driver = DriverManager.getDriver(this.url);

    }

    public Connection getConnection() throws SQLException {
        if (pooled) {
            Connection connection = getPooledConnection();
            if (connection == null) {
                // A null from the cache, whether it is full or failing, falls back to a direct
                // connection, so callers get an unpooled connection instead of the cache's null.
                return driver.connect(url, properties);
            }
            return connection;
        }
        return driver.connect(url, properties);
    }

    public void usePooledConnections(Properties configuration) throws SQLException {
        pooled = true;
        try {
            // A missing key gives getProperty null, and new Integer(null) throws
            // NumberFormatException, so absent settings fall back to the same defaults as the
            // constructors. The Integer is then unboxed into the int field.
            maxPooledConnections = new Integer(configuration.getProperty("MaxPooledConnections"));
        } catch (Exception ex) {
            maxPooledConnections = 100;
        }
        try {
            cacheTimeToLiveTimeout = new Integer(configuration.getProperty("CacheTimeToLiveTimeout"));
        } catch (Exception ex) {
            cacheTimeToLiveTimeout = 20;
        }
        try {
            cacheInactivityTimeout = new Integer(configuration.getProperty("CacheInactivityTimeout"));
        } catch (Exception ex) {
            cacheInactivityTimeout = 30;
        }
        try {
            threadWakeUpInterval = new Integer(configuration.getProperty("ThreadWakeUpInterval"));
        } catch (Exception ex) {
            threadWakeUpInterval = 10;
        }
        try {
            loginTimeout = new Integer(configuration.getProperty("LoginTimeout"));
        } catch (Exception ex) {
            loginTimeout = 3;
        }
        // Rebuilding closes any existing cache first, so the new settings apply to connections
        // handed out afterwards.
        configureCache();

    }

    public void setSchema(String schema) {
        this.schema = schema;
    }

    public String getMetaDataInformation(Connection connection) throws SQLException {
        String str = "";

        if (connection == null) {
            return (null);
        }

        DatabaseMetaData dma = null;
        ResultSet rs = null;
        ResultSet procedures = null;

        dma = connection.getMetaData();
        str = "Driver's name:              " + dma.getDriverName() + "\n";
        str = str + "Driver's version:           " + dma.getDriverVersion() + "\n";
        str = str + "Driver's major version:     " + dma.getDriverMajorVersion() + "\n";
        str = str + "Driver's minor version:     " + dma.getDriverMinorVersion() + "\n";
        str = str + "Database's product name:    " + dma.getDatabaseProductName() + "\n";
        str = str + "Database's product version: " + dma.getDatabaseProductVersion() + "\n";

        str = str + "Date- and Time Functions:   " + dma.getTimeDateFunctions();
        str = str + "\n";
        str = str + "Numeric Functions:          " + dma.getNumericFunctions();
        str = str + "\n";
        str = str + "String Functions:           " + dma.getStringFunctions();
        str = str + "\n";
        str = str + "System Functions:           " + dma.getSystemFunctions();
        str = str + "\n";
        str = str + "Max table-name length:      " + dma.getMaxTableNameLength();
        str = str + "\n";
        str = str + "Max column-name length:     " + dma.getMaxColumnNameLength();
        str = str + "\n";
        str = str + "Max procedure-name length:  " + dma.getMaxProcedureNameLength();
        str = str + "\n";
        str = str + "Max user-name length:       " + dma.getMaxUserNameLength();
        str = str + "\n";
        str = str + "\n";

        // Column 1 of getSchemas is the schema name. Every schema is printed, but only the one
        // equal to the configured schema is expanded below.
        rs = dma.getSchemas();
        while (rs.next()) {
            String schema = rs.getString(1);
            str = str + "Schema: " + schema + "\n";
            if (!schema.equals(this.schema)) {
                continue;
            }
            // Column 3 of getTables and getProcedures is the object's name. Tables and views are
            // fetched in two calls with type filters, so each list is printed under its own label.
            ResultSet tables = dma.getTables(null, this.schema, null, new String[]{"TABLE"});
            while (tables.next()) {
                String tableName = tables.getString(3);
                str = str + "        Table: " + tableName + "\n";
            }
            if (tables != null) { try { tables.close(); } catch (Throwable ignore) { } }
            tables = dma.getTables(null, this.schema, null, new String[]{"VIEW"});
            while (tables.next()) {
                String tableName = tables.getString(3);
                str = str + "        View: " + tableName + "\n";
            }
            if (tables != null) { try { tables.close(); } catch (Throwable ignore) { } }
            procedures = dma.getProcedures(null, this.schema, null);
            while (procedures.next()) {
                String procName = procedures.getString(3);
                str = str + "        Procedure: " + procName + "\n";
            }
        }
        str = str + "\n";

        // procedures holds the last result set opened inside the loop, and stays null when no
        // schema matched.
        if (procedures != null) { try { procedures.close(); } catch (Throwable ignore) { } }

        if (rs != null) { try { rs.close(); } catch (Throwable ignore) { } }

        return (str);
    }
}
