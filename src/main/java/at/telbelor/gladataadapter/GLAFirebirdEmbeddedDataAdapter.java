package at.telbelor.gladataadapter;

import at.telbelor.interfaces.IGDataAdapter;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;

import org.firebirdsql.jdbc.FBDriver;

/*
 *	The GLAFirebirdEmbeddedDataAdapter implements the IGDataAdapter Interface.<br>
 * 
 *	In the constructor, the JDBC Driver ( org.firebirdsql.jdbc.FBDriver ) is loaded and connection 
 * 	information 'm stored. Error Conditions on loading the Driver and getting the static Driver 
 * 	instance will be reported by a SQLException back to the caller.<br> 
 * 
 *	In the method getConnection() a Connection Object for communication with an embedded Firebird
 * 	Database is created and returned.
 * 
 * 	In the method getMetaDataInformation(connection) basic MetaData information will be collected 
 * 	from the database, as GLAFirebirdDataAdapter does: Database System Information, its Tables, Views 
 * 	and Procedures.<br>
 * 
 */
public class GLAFirebirdEmbeddedDataAdapter implements IGDataAdapter {

	// members

	/** 'org.firebirdsql.jdbc.FBDriver' static, globally available Driver Instance for JDBC-communication */
	private Driver driver = null;

	/** url in the format 
	 * jdbc:firebirdsql:embedded:dbName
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
	 * @param properties : Properties where information for database connections can be retrieved.
	 * @throws SQLException
	 */
	public GLAFirebirdEmbeddedDataAdapter(Properties properties) throws SQLException {

		// Backslashes become slashes. A missing "db" key throws NullPointerException.
		String dbName = properties.getProperty("db").replace('\\', '/');

		// The url has no host or port, e.g. "jdbc:firebirdsql:embedded:C:/data/app.fdb".
		this.url = "jdbc:firebirdsql:embedded:"+ dbName;
		
		// The caller's Properties object is used directly and loses its "db" key. The remaining
		// entries go to connect.
		this.connectionProperties = properties;
		this.connectionProperties.remove("db");
		
		// Loading FBDriver registers it. getDriver throws SQLException if no registered driver
		// accepts the url.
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
		// Every call opens a new connection, which the caller must close.
		return driver.connect(this.url, this.connectionProperties);
	}


	@Override
	public String getMetaDataInformation (Connection connection) throws SQLException {
		return GLAFirebirdDataAdapter.getFirebirdMetaDataInformation(connection);
	}

}
