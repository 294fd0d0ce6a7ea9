/*
 * Calls database stored procedures and functions over a Connection handed in by the caller, by
 * building JDBC escape call strings. Procedures get their arguments at positions 1 onward. Each
 * function method first registers the return value as out parameter 1, then binds the inputs from
 * position 2 through setFunctionParams, which turns date values into Timestamps. Every call
 * prepares, executes and closes its own statement, and the shared connection is not closed here.
 */
package at.telbelor.dbcommunication;

import at.telbelor.gladate.GLADate;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DBCFirebird {

	// members
	private Connection connection = null;

	// constructor
	public DBCFirebird(Connection connection) {
		this.connection = connection;
	}

	// class methods
	public static final String formatTimeStampParam(Date date) {
		String dateStr = null;
		// A new formatter is built on every call and uses the JVM default time zone; the quoted
		// literal is for embedding in SQL text and is not used by the call methods below.
		DateFormat currentDateFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");

		// '1971-01-01 00:00:00'
		dateStr = new StringBuffer().append("'").append(currentDateFormat.format(date)).append("'").toString();
		return dateStr;
	}

	// public instance method
	public void callDBProcedure (String modulName,
								 Object[] params,
								 String schemaName) throws SQLException {

		CallableStatement statement = null;
		StringBuffer procParamList = new StringBuffer("");
		// schemaName is prepended with no separator, so the caller must include any dot, e.g.
		// "LIB." plus "PROC" gives "{call LIB.PROC"; a null schema becomes the text "null".
		String procCall = "{call "+schemaName+modulName;
		String procCallWithParamList;

		if ((params != null) && (params.length > 0)) {
			for (int i=0; i<params.length; i++) {
				procParamList.append("?, ");
			}

			String procParamStr = null;
			if (procParamList.length() > 0) {
				// Trims the trailing ", " after the last marker; with two params "?, ?, " becomes
				// "?, ?", giving "{call LIB.PROC (?, ?)}".
				procParamStr = procParamList.substring(0, procParamList.length()-2);
			}
			procCallWithParamList = procCall + " ("+procParamStr+")}";
		}
		else {
			// A null or empty params array produces a call with no parentheses, e.g. "{call
			// LIB.PROC}".
			procCallWithParamList = procCall + "}";
		}

		try {
			statement = connection.prepareCall(procCallWithParamList);
			if (params != null) {
				for (int i=0; i<params.length; i++) {
					// JDBC positions are 1-based; unlike the function path, procedure arguments
					// are bound as given, without date conversion.
					statement.setObject((i+1), params[i]);
				}
			}
	        statement.execute();
	    }
		catch (SQLException sqle) {
			throw sqle;
		}
		finally {
			// A failing close is swallowed so it cannot replace the result or the exception
			// already thrown.
			try { if (statement != null) statement.close(); } catch (SQLException sqle) {}
		}
	}


	public int callDBINTEGERFunction (String modulName,
									  Object[] params,
									  String schemaName,
									  int defaultValue) throws SQLException {

		int returnValue = defaultValue;
		CallableStatement statement = null;

		String callStatement = buildFunctionCall(modulName,params,schemaName);
		
		try{
			statement = connection.prepareCall(callStatement);
			// The "?" before "= call" is position 1, so it must be registered as the out parameter
			// before execute.
			statement.registerOutParameter(1, Types.INTEGER);
			setFunctionParams(statement, params);
			statement.execute();

			// getInt gives 0 when the function returns SQL NULL, so defaultValue is returned then.
			returnValue = statement.getInt(1);
			if (statement.wasNull()) {
				returnValue = defaultValue;
			}
		}
		catch (SQLException sqle) {
			throw sqle;
		}
		finally {
			try { if (statement != null) statement.close(); } catch (SQLException sqle) {}
		}
		return returnValue;
	}


	public Date callDBTIMESTAMPFunction (String modulName,
			                             Object[] params,
			                             String schemaName,
			                             Date defaultValue) throws SQLException {

		Date returnValue = defaultValue;
		CallableStatement statement = null;

		String callStatement = buildFunctionCall(modulName,params,schemaName);

		try {
			statement = connection.prepareCall(callStatement);
			statement.registerOutParameter(1, Types.TIMESTAMP);
			setFunctionParams(statement, params);
			statement.execute();

			// A SQL NULL result comes back as null here, since this method has no wasNull check.
			returnValue = statement.getTimestamp(1);
		}
		catch (SQLException sqle) {
			throw sqle;
		}
		finally {
			try { if (statement != null) statement.close(); } catch (SQLException sqle) {}
		}
		return returnValue;
	}


	public String callDBVARCHARFunction(String modulName,
										Object[] params,
										String schemaName,
										String defaultValue) throws SQLException {

		String returnValue = defaultValue;
		CallableStatement statement = null;
 
		String callStatement = buildFunctionCall(modulName,params,schemaName);

		try{
			statement = connection.prepareCall(callStatement);
			statement.registerOutParameter(1, Types.VARCHAR);
			setFunctionParams(statement, params);
			statement.execute();

			returnValue = statement.getString(1);
		}
		catch (SQLException sqle) {
			throw sqle;
		} 
		finally {
			try { if (statement != null) statement.close(); } catch (SQLException sqle) {}
		}
		return returnValue;
	}


	public BigDecimal callDBNUMERICFunction (String modulName,
			                                 Object[] params,
			                                 String schemaName,
			                                 BigDecimal defaultValue) throws SQLException {

		BigDecimal returnValue = defaultValue;
		CallableStatement statement = null;

		String callStatement = buildFunctionCall(modulName,params,schemaName);

		try {
			statement = connection.prepareCall(callStatement);
			statement.registerOutParameter(1, Types.NUMERIC);
			setFunctionParams(statement, params);
			statement.execute();

			returnValue = statement.getBigDecimal(1);
		}
		catch (SQLException sqle) {
			throw sqle;
		}
		finally {
			try { if (statement != null) statement.close(); } catch (SQLException sqle) {}
		}
		return returnValue;

	}


	// private class methods
	private static void setFunctionParams(CallableStatement statement, Object[] params) throws SQLException {
		if (params == null) return;
		for (int i=0; i<params.length; i++) {
			Object param = params[i];
			// java.sql.Date is a subclass of java.util.Date, so it must be tested first or the
			// next branch would catch it.
			if (param instanceof java.sql.Date) {
				param = new Timestamp(GLADate.castSQL2UtilDate((java.sql.Date)param).getTime());
			}
			else if (param instanceof Date) {
				param = new Timestamp(((Date)param).getTime());
			}
			// Inputs start at position 2 because position 1 is the function's return placeholder;
			// for example params[0] binds to 2.
			statement.setObject((i+2), param);
		}
	}

	private static String buildFunctionCall(String modulName, Object[] params, String schemaName) {

		StringBuffer procParamList = new StringBuffer("");
		String procCall = "{? = call "+schemaName+modulName;
		String procCallWithParamList;

		if ((params != null) && (params.length > 0)) {
			procParamList.append(procCall).append(" (");
			for (int i=0; i<params.length; i++) {
				procParamList.append("?, ");
			}

			String procParamStr = null;
			// With two params the buffer "{? = call LIB.F (?, ?, " loses its last two characters,
			// and appending ")}" gives "{? = call LIB.F (?, ?)}".
			procParamStr = procParamList.substring(0, procParamList.length()-2);
			procCallWithParamList = procParamStr + ")}";
		}
		else {
			// With no params the result is "{? = call LIB.F}", so only the return placeholder is
			// bound.
			procCallWithParamList = procCall + "}";
		}
        return procCallWithParamList;
	}

}
