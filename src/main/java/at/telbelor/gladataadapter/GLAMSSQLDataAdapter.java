package at.telbelor.gladataadapter;

import at.telbelor.interfaces.IGDataAdapter;

import com.microsoft.sqlserver.jdbc.SQLServerDriver;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

/*
 *	The GLAMSSQLDataAdapter implements the IGDataAdapter Interface.<br>
 * 
 *	In the constructor, the JDBC Driver ( com.microsoft.sqlserver.jdbc.SQLServerDriver ) 
 * 	is loaded and connection information 'm stored. Error Conditions on loading the Driver 
 * 	and getting the static Driver instance will be reported by an Exception back to the 
 * 	caller.<br> 
 * 
 *	In the method getConnection() a Connection Object for communication with a 
 * 	MS-SQL server Database is created and returned.
 * 
 * 	In the method getMetaDataInformation(connection) BasicMetaData information will be 
 * 	collected from the database.<br>
 * 
 */
public class GLAMSSQLDataAdapter implements IGDataAdapter {

	// members

	/** 'com.microsoft.sqlserver.jdbc.SQLServerDriver' static, globally available Driver 
	    Instance for JDBC-communication */
	private Driver driver = null;

	/** 
	 * url in the format 
	 * jdbc:sqlserver://serverName[:port][;database=...];user=...;password=...
	 */
	private String url = "";

	/** 
	 * user -  the name of the user to be used for creating the connection<br><b>OR</b><br>
	 * connectionProperties  - a list of arbitrary string tag/value pairs as connection arguments.
	 *						   Normally at least a "user" and "password" property will be
	 *						   included, <i> e.g. "user", "Administrator", "password", "masterkey"</i>
	 */
	private Properties connectionProperties = null;


	// constructors
	/**
	 * Constructor, which uses a Properties File to store all needed information for the database connection.
	 * url sample: "jdbc:sqlserver://localhost:1433;database=databaseName;user=userName;password=password"
	 *
	 * @param properties  : serverName, portNumber, database, user, password, applicationName, instanceName
	 * @throws SQLException
	 */
	public GLAMSSQLDataAdapter(Properties properties) throws SQLException,
															 Exception {

		// The Properties object is kept by reference and passed unchanged to connect, so its keys
		// go to the driver as well as into the url.
		this.connectionProperties = properties;
		String serverName = this.connectionProperties.getProperty("serverName");
		String port = null;
		String database = null;
		String applicationName = null;
		String instanceName = null;

		this.url = "jdbc:sqlserver://"+serverName;
		
		if ((port =  this.connectionProperties.getProperty("portNumber")) != null) {
			this.url = this.url+":"+port;
		}

		if ((database =  this.connectionProperties.getProperty("database")) != null) {
			this.url = this.url+";database="+database;
		}

		// user and password are always appended. A missing key appears as the text "null".
		this.url = this.url+";user="+this.connectionProperties.getProperty("user")+
								";password="+this.connectionProperties.getProperty("password");

		if ((applicationName =  this.connectionProperties.getProperty("applicationName")) != null) {
			this.url = this.url+";applicationName="+applicationName;
		}

		if ((instanceName =  this.connectionProperties.getProperty("instanceName")) != null) {
			this.url = this.url+";instanceName="+instanceName;
		}

		try {
			// Loading the class registers the SQL Server driver with DriverManager before
			// getDriver looks it up. Any failure is rethrown unchanged.
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
		}
		catch (Exception e) {
			throw e;
		}
		
		driver = new SQLServerDriver();
		// getDriver throws SQLException when no registered driver accepts the url.
		driver = DriverManager.getDriver(this.url);
	}

	
	/**
	 * Constructor, which uses a MS-SQL server for database connection.<br>
	 * Wire:
	 *  1) port must be configured on sql server<br>
	 *  2) start remote-services on the host<br>
	 *  3) use 'sqlcmd -S hostName\instanceName username= password=' to test if the network 
	 *     connection is working<br>
	 *
	 * @param serverName     : host computer running the MS-SQL server
	 * @param port   	     : listener port of host
	 * @param database 	     : database name
	 * @param user       	 : database user name
	 * @param password     	 : password of database user
	 * @param applicationName: application name
	 * @param instanceName   : instance name
	 * @throws SQLException
	 */
	public GLAMSSQLDataAdapter(String serverName, 
								  String port, 
								  String database, 
								  String user, 
								  String password,
								  String applicationName,
								  String instanceName) throws SQLException,
															  Exception {

		// Properties is a Hashtable, so a null serverName, user or password throws
		// NullPointerException on put.
		this.connectionProperties = new Properties();
		this.connectionProperties.put("serverName", serverName);

		this.url = "jdbc:sqlserver://"+serverName;

		// Optional parts are added in a fixed order: port, database, credentials, applicationName,
		// instanceName. Each one is added only when non-null.
		if (port != null) {
			this.url = this.url+":"+port;
			this.connectionProperties.put("portNumber", port);
		}

		if (database != null) {
			this.url = this.url+";database="+database;
			this.connectionProperties.put("database", database);
		}

		this.url = this.url+";user="+user+";password="+password;
		this.connectionProperties.put("user", user);
		this.connectionProperties.put("password", password);

		if (applicationName != null) {
			this.url = this.url+";applicationName="+applicationName;
			this.connectionProperties.put("applicationName", applicationName);
		}

		if (instanceName != null) {
			this.url = this.url+";instanceName="+instanceName;
			this.connectionProperties.put("instanceName", instanceName);
		}

		try {
			Class.forName("com.microsoft.sqlserver.jdbc.SQLServerDriver").newInstance();
		}
		catch (Exception e) {
			throw e;
		}
		
		driver = new SQLServerDriver();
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
		// Each call opens a new connection, and closing it is the caller's job.
		return driver.connect(this.url, this.connectionProperties);
	}


	@Override
	public String getMetaDataInformation (Connection connection) throws SQLException {
		String line = "";

		// A null connection yields null.
		if (connection == null) return null;
		DatabaseMetaData dbMetaData = connection.getMetaData();

		// variables
		ResultSet catalogSet = null;
		ResultSet schemaSet = null;
		ResultSet dataSet = null;
		String dataString = null;
		String dataLine = null;


		// try to read and log MetaData Information
		line = line + "Driver's name:              "+dbMetaData.getDriverName()            +"\n";	
		line = line + "Driver's version:           "+dbMetaData.getDriverVersion()         +"\n";
		line = line + "Driver's major version:     "+dbMetaData.getDriverMajorVersion()    +"\n";
		line = line + "Driver's minor version:     "+dbMetaData.getDriverMinorVersion()    +"\n";
		line = line + "Database's product name:    "+dbMetaData.getDatabaseProductName()   +"\n";
		line = line + "Database's product version: "+dbMetaData.getDatabaseProductVersion()+"\n";

		line = line + "\n";

		// catalogs
		catalogSet = dbMetaData.getCatalogs();
		while(catalogSet.next()) {
			// Column 1 of getCatalogs is TABLE_CAT, and column 1 of getSchemas is TABLE_SCHEM.
			dataString = catalogSet.getString(1);
			line = line + "Catalog: " + dataString + "\n";
		}
		line = line + "\n";

		// schemas
		schemaSet = dbMetaData.getSchemas();
		while(schemaSet.next()) {
			dataString = schemaSet.getString(1);
			line = line + "Schema: " + dataString + "\n";
		}
		line = line + "\n";

		// tables
		dataSet = dbMetaData.getTables(null, null, null, null);
		while(dataSet.next()) {
			dataLine = dataSet.getString(1)+"  "+dataSet.getString(2)+"  "+dataSet.getString(3);
			line = line + "Table: " + dataLine + "\n";
		}


		// All three result sets stay open until this point and are closed together.
		if (dataSet != null) try {dataSet.close();} catch (Throwable ignore) {}
		if (catalogSet != null) try {catalogSet.close();} catch (Throwable ignore) {}
		if (schemaSet != null) try {schemaSet.close();} catch (Throwable ignore) {}

		return line;
	}

}
