package at.telbelor.gladataadapter;

import at.telbelor.interfaces.IGDataAdapter;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.firebirdsql.jdbc.FBDriver;

/*
 *	The GLAFirebirdDataAdapter implements the IGDataAdapter Interface.<br>
 * 
 *	In the constructor, the JDBC Driver ( org.firebirdsql.jdbc.FBDriver ) is loaded and connection 
 * 	information 'm stored. Error Conditions on loading the Driver and getting the static Driver 
 * 	instance will be reported by a SQLException back to the caller.<br> 
 * 
 *	In the method getConnection() a Connection Object for communication with a Firebird
 * 	Database is created and returned.
 * 
 * 	In the method getMetaDataInformation(connection) basic MetaData information will be collected 
 * 	from the database: Database System Information, its Tables, Views and Procedures.<br>
 * 
 */
public class GLAFirebirdDataAdapter implements IGDataAdapter {

	// members

	/** 'org.firebirdsql.jdbc.FBDriver' static, globally available Driver Instance for JDBC-communication */
	private Driver driver = null;

	/** url in the format 
	 * jdbc:firebirdsql:host/port:dbName
	 */
	private String url = "";

	/** 
	 * user -  the name of the user to be used for creating the connection<br><b>OR</b><br>
	 * connectionProperties  - a list of arbitrary string tag/value pairs as connection arguments.
	 *						   Normally at least a "user" and "password" property will be
	 *						   included, <i> e.g. "user", "SYSDBA", "password", "masterkey"</i>
	 */
	private Properties connectionProperties = null;


	// constructors
	/**
	 * Constructor, which uses a Properties File to store all needed information for the database connection.
	 *
	 * host = host pc connected to Firebird Database
	 * port = listener port of host
	 * db = Firebird Database File to connect to
	 * user = DB user name
	 * password = Password to Firebird Database
	 *
	 * @param properties : Properties where information for database connections can be retrieved.
	 * @throws SQLException
	 */
	public GLAFirebirdDataAdapter(Properties properties) throws SQLException {

		// Backslashes become slashes, e.g. "C:\data\app.fdb" becomes "C:/data/app.fdb". A missing
		// "db" key throws NullPointerException.
		String dbName = properties.getProperty("db").replace('\\', '/');

		// For example, host "dbhost", port "3050" and the path above give
		// "jdbc:firebirdsql:dbhost/3050:C:/data/app.fdb".
		this.url = "jdbc:firebirdsql:"+properties.getProperty("host")+"/"+properties.getProperty("port")+":"+dbName;
		
		// The caller's Properties object is kept by reference and loses its "db", "host" and
		// "port" keys. Everything left in it, such as user and password, is passed to connect.
		this.connectionProperties = properties;
		this.connectionProperties.remove("db");
		this.connectionProperties.remove("host");
		this.connectionProperties.remove("port");
		
		// Creating the driver loads FBDriver so it is registered with DriverManager. getDriver
		// then returns the registered driver that accepts the url, or throws SQLException if none
		// does.
		driver = new FBDriver();
		driver = DriverManager.getDriver(this.url);
	}

	
	/**
	 * Constructor, which uses host, port and database file for the Firebird database connection.<br>
	 *
	 * @param host     : host computer connected to Firebird Database
	 * @param port     : listener port of host
	 * @param dbName   : Firebird database name
	 * @param user     : Firebird user name
	 * @param password : password of Firebird user
	 * @throws SQLException
	 */
	public GLAFirebirdDataAdapter(String host, int port, String dbName, String user, String password) throws SQLException {
		this(host, port, dbName, user, password, null, null);
	}

	
	/**
	 * Constructor, which uses host, port and database file for the Firebird database connection.<br>
	 *
	 * @param host     : host computer connected to Firebird Database
	 * @param port     : listener port of host
	 * @param dbName   : Firebird database name
	 * @param user     : Firebird user name
	 * @param password : password of Firebird user
	 * @param sqlDialect  : SQL dialect, optional
	 * @param encoding    : connection encoding, optional
	 * @throws SQLException
	 */
	public GLAFirebirdDataAdapter(String host, 
								  int port, 
								  String dbName, 
								  String user, 
								  String password,
								  String sqlDialect,
								  String encoding) throws SQLException {

		dbName = dbName.replace('\\', '/');

		// For example, host "dbhost", port 3050 and "C:\data\app.fdb" give
		// "jdbc:firebirdsql:dbhost/3050:C:/data/app.fdb".
		this.url = "jdbc:firebirdsql:"+host+"/"+port+":"+dbName;

		this.connectionProperties = new Properties();
		// Properties is a Hashtable, so a null user or password throws NullPointerException here.
		this.connectionProperties.put("user", user);
		this.connectionProperties.put("password", password);

		// The optional keys are only added when given, since put rejects null values.
		if (sqlDialect != null) {
			this.connectionProperties.put("sqlDialect", sqlDialect);
		}
		
		if (encoding != null) {
			this.connectionProperties.put("encoding", encoding);
		}

		driver = new FBDriver();
		driver = DriverManager.getDriver(this.url);
	}


	// public instance methods

	/**
	 * Opens a connection to the database through the driver, using the url and the
	 * connection properties.
	 *
	 * @return Connection to Database
	 * @throws SQLException.
	 **/
	public Connection getConnection() throws SQLException {
		// Each call opens a new connection, and the caller must close it.
		return driver.connect(this.url, this.connectionProperties);
	}


	@Override
	public String getMetaDataInformation (Connection connection) throws SQLException {
		return getFirebirdMetaDataInformation(connection);
	}


	/** The report of getMetaDataInformation, for any Firebird connection, server or embedded. */
	static String getFirebirdMetaDataInformation (Connection connection) throws SQLException {
		String line = "";

		// A null connection gives null rather than an empty report.
		if (connection == null) return null;
		DatabaseMetaData dbMetaData = connection.getMetaData();

		// variables
		ResultSet resultSet = null;
		String tableName = null;
		String viewName = null;


		// try to read and log MetaData Information
		line = line + "Driver's name:              "+dbMetaData.getDriverName()            +"\n";	
		line = line + "Driver's version:           "+dbMetaData.getDriverVersion()         +"\n";
		line = line + "Driver's major version:     "+dbMetaData.getDriverMajorVersion()    +"\n";
		line = line + "Driver's minor version:     "+dbMetaData.getDriverMinorVersion()    +"\n";
		line = line + "Database's product name:    "+dbMetaData.getDatabaseProductName()   +"\n";
		line = line + "Database's product version: "+dbMetaData.getDatabaseProductVersion()+"\n";

		line = line + "Date- and Time Functions:   "+dbMetaData.getTimeDateFunctions()  +"\n";
		line = line + "Numeric Functions:          "+dbMetaData.getNumericFunctions()   +"\n";
		line = line + "String Functions:           "+dbMetaData.getStringFunctions()    +"\n";
		line = line + "System Functions:           "+dbMetaData.getSystemFunctions()    +"\n";
		line = line + "Max table-name length:      "+dbMetaData.getMaxTableNameLength() +"\n";
		line = line + "Max column-name length:     "+dbMetaData.getMaxColumnNameLength()+"\n";
		line = line + "Max procedure-name length:  "+dbMetaData.getMaxProcedureNameLength()+"\n" ;
		line = line + "Max user-name length:       "+dbMetaData.getMaxUserNameLength()  +"\n";

		line = line + "\n";

		// system tables
		resultSet = dbMetaData.getTables(null, null, null, new String[] {"SYSTEM TABLE"});
		// Column 3 of a getTables row is TABLE_NAME.
		while(resultSet.next()) {
			tableName = resultSet.getString(3);
			line = line + "System-Table: " + tableName + "\n";
		}
		line = line + "\n";
		// Each result set is closed before the next query reuses the variable.
		if (resultSet != null) try {resultSet.close();} catch (Throwable ignore) {}


		// tables
		resultSet = dbMetaData.getTables(null, null, null, new String[] {"TABLE"});
		while(resultSet.next()) {
			tableName = resultSet.getString(3);
			line = line + "Table: " + tableName + "\n";
		}
		line = line + "\n";
		if (resultSet != null) try {resultSet.close();} catch (Throwable ignore) {}


		// views
		resultSet = dbMetaData.getTables(null, null, null, new String[] {"VIEW"});
		while(resultSet.next()) {
			viewName = resultSet.getString(3);
			line = line + "VIEW: " + viewName + "\n";
		}
		line = line + "\n";
		if (resultSet != null) try {resultSet.close();} catch (Throwable ignore) {}


		// procedures
		resultSet = dbMetaData.getProcedures(null, null, null);
		// Column 3 of a getProcedures row is PROCEDURE_NAME.
		while(resultSet.next()) {
			String procedureName = resultSet.getString(3);
			line = line + "Procedure: " + procedureName + "\n";
		}
		line = line + "\n";
		if (resultSet != null) try {resultSet.close();} catch (Throwable ignore) {}

		return line;
	}

}
