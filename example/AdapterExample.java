/*
 * Reads a properties file named by the second argument and picks an adapter class by the first
 * argument. It then opens one connection and prints the adapter's metadata report for it. A
 * SQLException raised anywhere in the try block is handed to GLAException.print. Other failures,
 * such as a missing argument or an unknown kind, leave main as exceptions.
 */
import at.telbelor.gladataadapter.GLAFirebirdDataAdapter;
import at.telbelor.gladataadapter.GLAFirebirdEmbeddedDataAdapter;
import at.telbelor.gladataadapter.GLAMSSQLDataAdapter;
import at.telbelor.gladataadapter.GLAMySQLDataAdapter;
import at.telbelor.gladataadapter.GLAOracleDataAdapter;
import at.telbelor.gladataadapter.glaexception.GLAException;
import at.telbelor.interfaces.IGDataAdapter;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Builds the adapter of the given kind (firebird, firebird-embedded, mysql, mssql, oracle) from a
 * .properties file and prints the information of its database, or the SQLException.
 */
public class AdapterExample {

	public static void main(String[] args) throws Exception {
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(args[1])) {
			properties.load(in);
		}
		try {
			IGDataAdapter adapter;
			switch (args[0]) {
				case "firebird": adapter = new GLAFirebirdDataAdapter(properties); break;
				case "firebird-embedded": adapter = new GLAFirebirdEmbeddedDataAdapter(properties); break;
				case "mysql": adapter = new GLAMySQLDataAdapter(properties); break;
				case "mssql": adapter = new GLAMSSQLDataAdapter(properties); break;
				case "oracle": adapter = new GLAOracleDataAdapter(properties); break;
				// IllegalArgumentException is not a SQLException, so it escapes the catch below
				// and ends main with a stack trace.
				default: throw new IllegalArgumentException("unknown adapter kind: " + args[0]);
			}
			// The connection is closed after printing, also when building the report throws.
			try (Connection connection = adapter.getConnection()) {
				System.out.println(adapter.getMetaDataInformation(connection));
			}
		}
		catch (SQLException sqle) {
			GLAException.print(sqle);
		}
	}
}
