// Stand-in for the host's JDBCStatement.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.SQLException;

public interface JDBCStatement extends AutoCloseable {
    JDBCSession getSession();

    JDBCResultSet executeQuery() throws SQLException;

    @Override
    void close() throws SQLException;
}
