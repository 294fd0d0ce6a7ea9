package at.telbelor.interfaces;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Connect to a database<br>
 * <p><strong>Example</strong></p>
 * <p><code>public class GDataAdapter implements IGDataAdapter{ ...
 * GDataAdapter adapter = new GDataAdapter(systems);</code></p>
 */

public interface IGDataAdapter {
   /**
    * Get the Connection to the database<br>
    * <p><strong>Example</strong></p>
    * <p><code>public void openConnection() throws SQLException {
    * &nbsp;&nbsp;&nbsp;&nbsp;DriverManager.registerDriver(new com.mysql.jdbc.Driver());
    * &nbsp;&nbsp;&nbsp;&nbsp;conn = DriverManager.getConnection("jdbc:mysql://127.0.0.1/albumBase", "username", "password");
    * }<br>&nbsp;&nbsp;}</code></p>
    * @return the Connection
    * @throws java.sql.SQLException
    */
   Connection getConnection() throws SQLException;
   
   /**
    * Get information about database<br>
    * <p><strong>Example</strong></p>
    * <p><code>public void getInformationAboutDatabase(Connection con) throws SQLException {
    * &nbsp;&nbsp;&nbsp;&nbsp;String elements[] = {"TABLE"};
    * &nbsp;&nbsp;&nbsp;&nbsp;DatabaseMetaData meta = con.getMetaData();
    * &nbsp;&nbsp;&nbsp;&nbsp;DefaultMutableTreeNode root1 = new DefaultMutableTreeNode(con.getCatalog());
    * &nbsp;&nbsp;&nbsp;&nbsp;ResultSet list = meta.getCatalogs();
    * &nbsp;&nbsp;&nbsp;&nbsp;while (list.next()) {
    * &nbsp;&nbsp;&nbsp;&nbsp;list.getString(1);
    * &nbsp;&nbsp;&nbsp;&nbsp;rs = meta.getTables(list.getString(1), null, null, elements);
    * &nbsp;&nbsp;&nbsp;&nbsp;tableInformation.append(rs.getString(3));
    * &nbsp;&nbsp;&nbsp;&nbsp;}
    * &nbsp;&nbsp;&nbsp;&nbsp;rs = meta.getColumns(con.getCatalog(), null, pTableName, null);
    * &nbsp;&nbsp;&nbsp;&nbsp;while (rs.next()){ ...
    * }<br>&nbsp;&nbsp;&nbsp;&nbsp;return tableInformation.toString();<br>&nbsp;&nbsp;}</code></p>    
    * @param con the current Connection
    * @return a String with the information of the database
    * @throws java.sql.SQLException
    */
   String getMetaDataInformation(Connection con) throws SQLException;
}
