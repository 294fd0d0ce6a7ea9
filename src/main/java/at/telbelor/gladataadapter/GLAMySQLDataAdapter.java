/*
 * Connects to a MySQL database through JDBC and renders a text report of its metadata. Either
 * constructor builds a jdbc:mysql URL from host, port, database and URL-encoded credentials. It
 * then loads the MySQL driver class and keeps the driver that DriverManager picks for that URL.
 * getConnection hands the URL and the stored Properties to that driver. getMetaDataInformation
 * works on whatever open connection is passed in and uses none of the adapter's own state.
 */
package at.telbelor.gladataadapter;

import at.telbelor.interfaces.IGDataAdapter;

import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

public class GLAMySQLDataAdapter implements IGDataAdapter {
    private Driver driver = null;
    private String url = "";
    private Properties properties = null;

    public GLAMySQLDataAdapter(Properties properties) throws SQLException, Exception {
        // A null user or password becomes the text "null" through string concatenation before
        // encoding. URLEncoder turns a space into "+" and "&" into "%26", so a password "a&b"
        // cannot split the query string.
        this.url = "jdbc:mysql://" +
                properties.getProperty("server") +
                ":" +
                properties.getProperty("port") +
                "/" +
                properties.getProperty("database") +
                "?user=" +
                URLEncoder.encode("" + properties.getProperty("user"), "UTF-8") +
                "&password=" +
                URLEncoder.encode("" + properties.getProperty("password"), "UTF-8");
        // The caller's Properties object is kept and changed in place. The three address keys are
        // removed, while user, password and any other keys stay and are passed to the driver on
        // every connect.
        this.properties = properties;
        this.properties.remove("server");
        this.properties.remove("port");
        this.properties.remove("database");

        try {
            // Loading the class lets the driver register itself with DriverManager, which the
            // getDriver lookup below relies on. The instance made just below is then replaced by
            // whatever driver DriverManager returns for the URL.
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (Exception e) {
            throw (e);
        }
        this.driver = new com.mysql.jdbc.Driver();
        this.driver = DriverManager.getDriver(this.url);

    }

    public GLAMySQLDataAdapter(String host, int port, String database, String user, String password) throws SQLException, Exception {
        this.url = "jdbc:mysql://" + host + ":" + port + "/" + database + "?user=" + URLEncoder.encode(user, "UTF-8") + "&password=" + URLEncoder.encode(password, "UTF-8");
        this.properties = new Properties();
        this.properties.put("user", user);
        this.properties.put("password", password);
        try {
            Class.forName("com.mysql.jdbc.Driver").newInstance();
        } catch (Exception e) {
            throw (e);
        }
        driver = new com.mysql.jdbc.Driver();
        driver = DriverManager.getDriver(this.url);
    }

    public Connection getConnection() throws SQLException {
        return driver.connect(url, properties);
    }

    public String getMetaDataInformation(Connection connection) throws SQLException {
        String str = "";

        if (connection == null) {
            return (null);
        }

        DatabaseMetaData dma = null;
        ResultSet rs = null;
        ResultSet tables = null;

        dma = connection.getMetaData();
        str = "Driver's name:              " + dma.getDriverName() + "\n";
        str = str + "Driver's version:           " + dma.getDriverVersion() + "\n";
        str = str + "Driver's major version:     " + dma.getDriverMajorVersion() + "\n";
        str = str + "Driver's minor version:     " + dma.getDriverMinorVersion() + "\n";
        str = str + "Database's product name:    " + dma.getDatabaseProductName() + "\n";
        str = str + "Database's product version: " + dma.getDatabaseProductVersion() + "\n";
        str = str + "\n";

        rs = dma.getCatalogs();
        while (rs.next()) {
            String catalog = rs.getString(1);
            str = str + "Catalog: " + catalog + "\n";
        }
        str = str + "\n";

        tables = dma.getTables(null, null, null, null);
        while (tables.next()) {
            // Column 1 is the table's catalog and column 3 its name, so each line reads as catalog
            // and table separated by two spaces.
            String tableName = tables.getString(1) + "  " + tables.getString(3);
            str = str + "Table: " + tableName + "\n";
        }

        if (tables != null) { try { tables.close(); } catch (Throwable ignore) { } }

        if (rs != null) { try { rs.close(); } catch (Throwable ignore) { } }

        return (str);
    }
}
