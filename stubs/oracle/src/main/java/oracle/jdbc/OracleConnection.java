// Stand-in for Oracle's JDBC driver (see README, Stand-ins).
package oracle.jdbc;

import java.sql.Connection;

/**
 * Stand-in for Oracle's OracleConnection: the connections of the stand-in OracleDriver implement it.
 */
public interface OracleConnection extends Connection {
}
