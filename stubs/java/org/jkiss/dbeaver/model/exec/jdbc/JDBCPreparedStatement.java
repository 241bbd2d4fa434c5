// Stand-in for the host's JDBCPreparedStatement.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * A driver's prepared statement; its result sets are made by the data source's JDBC factory.
 */
public class JDBCPreparedStatement implements JDBCStatement {
    private final JDBCSession session;
    private final PreparedStatement original;

    public JDBCPreparedStatement(JDBCSession session, PreparedStatement original) {
        this.session = session;
        this.original = original;
    }

    @Override
    public JDBCSession getSession() {
        return session;
    }

    public void setString(int index, String value) throws SQLException {
        original.setString(index, value);
    }

    public void setObject(int index, Object value) throws SQLException {
        original.setObject(index, value);
    }

    @Override
    public JDBCResultSet executeQuery() throws SQLException {
        return session.getDataSource().getJdbcFactory().createResultSet(session, this, original.executeQuery(), false);
    }

    public int executeUpdate() throws SQLException {
        return original.executeUpdate();
    }

    @Override
    public void close() throws SQLException {
        original.close();
    }
}
