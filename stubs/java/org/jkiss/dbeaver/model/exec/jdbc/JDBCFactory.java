// Stand-in for the host's JDBCFactory.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Makes the host's wrappers around the driver's result sets.
 */
public interface JDBCFactory {
    JDBCResultSet createResultSet(JDBCSession session, JDBCStatement statement, ResultSet original, boolean disableLogging) throws SQLException;
}
