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

/**
 * Runs stored procedures and functions through the JDBC call escape syntax on the connection it is
 * given. Statements are closed here, but the connection is owned by the caller.
 */
public class DBCOracle {

		// members
		private Connection connection = null;

		// constructor
		public DBCOracle(Connection connection) {
			this.connection = connection;
		}

		// class methods
		public static final String formatSQLDDateParam(Date date) {
			String dateStr = null;
			// The pattern has minutes as its smallest unit, so seconds are lost. For example, 5
			// March 1971 14:07:59 becomes to_date('05-03-1971 14:07', 'dd-mm-yyyy hh24:mi'). A new
			// formatter per call is used because SimpleDateFormat is not thread-safe.
			DateFormat currentDateFormat = new SimpleDateFormat ("dd-MM-yyyy HH:mm");

			// to_date('01-01-1971 00:00', 'dd-mm-yyyy hh24:mi')
			dateStr = new StringBuffer().append("to_date('").append(currentDateFormat.format(date)).append("', 'dd-mm-yyyy hh24:mi')").toString();
			return dateStr;
		}

		/**
		 * Diese Methode führt einen Prozedur-Aufruf auf der Datenbank durch.
		 * 
		 * @param modulName	:	Name der Prozedur, die auf der Datenbank aufgerufen werden soll 
		 * @param params	:	Parameter, die benoetigt werden, um DB-Prozedur auszufuehren
		 * @param schemaName:	Name des Library-Schemas der DB-Prozedur
		 */
		public void callDBProcedure (String modulName,
									 Object[] params,
									 String schemaName) throws SQLException {

			CallableStatement statement = null;
			StringBuffer procParamList = new StringBuffer("");
			// schemaName is joined to modulName directly, so it must end with its own separator,
			// e.g. "LIB.". A null schemaName becomes the text "null".
			String procCall = "{call "+schemaName+modulName;
			String procCallWithParamList;
			
			// For example, two params give "{call LIB.PROC (?, ?)}", and a null or empty array
			// gives "{call LIB.PROC}".
			if ((params != null) && (params.length > 0)) {
				for (int i=0; i<params.length; i++) {
					procParamList.append("?, ");
				}

				String procParamStr = null;
				if (procParamList.length() > 0) {
					procParamStr = procParamList.substring(0, procParamList.length()-2);
				}
				procCallWithParamList = procCall + " ("+procParamStr+")}";
			}
			else {
				procCallWithParamList = procCall + "}";
			}

			try {
				statement = connection.prepareCall(procCallWithParamList);
				if (params != null) {
					for (int i=0; i<params.length; i++) {
						// These indexes start at 1 because a procedure call has no return slot.
						// Dates are bound unconverted here, unlike in setFunctionParams.
						statement.setObject((i+1), params[i]);
					}
				}
		        statement.execute();
		    }
			catch (SQLException sqle) {
				throw sqle;
			}
			finally {
				// A close failure is ignored so it cannot hide an exception thrown by execute.
				try { if (statement != null) statement.close(); } catch (SQLException sqle) {}
			}
		}


		/**
		 * Mit dieser Methode kann eine DB-Funktion aufgerufen werden, die als Resultat eine Zahl liefert.<br>
		 * Parameter dieser Methode sind:
		 * -modulName = Funktions-Name
		 * -params = Parameter für die Funktion
		 * -schemaName = LIBRARY Name des Schemas
		 * -defaultValue = Default Wert
		 */
		public BigDecimal callDBNUMBERFunction (String modulName,
												Object[] params,
												String schemaName,
												BigDecimal defaultValue) throws SQLException {

			BigDecimal returnValue = defaultValue;
			CallableStatement statement = null;

			String callStatement = buildFunctionCall(modulName,params,schemaName);

			try {
				statement = connection.prepareCall(callStatement);
				// Index 1 is the "? =" return slot of buildFunctionCall and must be registered
				// before execute. SQL NULL comes back as null.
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


		/**
		 * Mit dieser Methode kann eine DB-Funktion aufgerufen werden, die als Resultat ein VARCHAR2-
		 * Feld liefert.<br>
		 * Parameter dieser Methode sind:
		 * -modulName = Funktions-Name
		 * -params = Parameter für die Funktion
		 * -schemaName = LIBRARY Name des Schemas
		 * -defaultValue = Default Wert
		 */
		public String callDBVARCHAR2unction(String modulName,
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


		
		/**
		 * Mit dieser Methode kann eine DB-Funktion aufgerufen werden, die als Resultat ein DATE-
		 * Feld liefert.<br>
		 * Parameter dieser Methode sind:
		 * -modulName = Funktions-Name
		 * -params = Parameter für die Funktion
		 * -schemaName = LIBRARY Name des Schemas
		 * -defaultValue = Default Wert
		 */
		public Date callDBDATEFunction (String modulName,
				                        Object[] params,
				                        String schemaName,
				                        Date defaultValue) throws SQLException {

			Date returnValue = defaultValue;
			CallableStatement statement = null;

			String callStatement = buildFunctionCall(modulName,params,schemaName);

			try {
				statement = connection.prepareCall(callStatement);
				// The result is read as TIMESTAMP, so the time of day is kept in the returned
				// Date.
				statement.registerOutParameter(1, Types.TIMESTAMP);
				setFunctionParams(statement, params);
				statement.execute();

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


		// private class methods

		private static void setFunctionParams(CallableStatement statement, Object[] params) throws SQLException {
			if (params == null) return;
			for (int i=0; i<params.length; i++) {
				Object param = params[i];
				// The java.sql.Date test must come before the java.util.Date test, since the
				// former is a subclass of the latter.
				if (param instanceof java.sql.Date) {
					param = new Timestamp(GLADate.castSQL2UtilDate((java.sql.Date)param).getTime());
				}
				else if (param instanceof Date) {
					param = new Timestamp(((Date)param).getTime());
				}
				// The offset is i+2 because index 1 holds the registered return value.
				statement.setObject((i+2), param);
			}
		}

		/**
		 * Hilfsmethode, welche den Namen des Modules und die uebergebenen Parameter in einen SQL
		 * Funktions-Call verwandelt.
		 * 
		 * @param modulName : Name der Funktion, welche via Call angesprochen werden soll.
		 * @param params 	: Parameter, die fuer den Aufruf der Funktion benoetigt werden.
		 * @param schemaName: Name des Library-Schemas auf der Datenbank, wo die Prozedur im
		 * 					  Zugriff steht
		 * @return SQL Funktions-Call
		 */		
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
				// This trims only the trailing ", ". For example, "{? = call LIB.FN (?, ?, "
				// becomes "{? = call LIB.FN (?, ?".
				procParamStr = procParamList.substring(0, procParamList.length()-2);
				procCallWithParamList = procParamStr + ")}";
			}
			else {
				procCallWithParamList = procCall + "}";
			}
	        return procCallWithParamList;
		}

}
