// Stand-in for the host's JDBCSession.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * A unit of work over the execution context's connection. Closing it leaves the connection open.
 */
public class JDBCSession implements DBCSession, AutoCloseable {
    private final JDBCExecutionContext context;
    private final DBRProgressMonitor monitor;

    public JDBCSession(JDBCExecutionContext context, DBRProgressMonitor monitor) {
        this.context = context;
        this.monitor = monitor;
    }

    public Connection getOriginal() throws SQLException {
        try {
            return context.getConnection(monitor);
        } catch (DBCException e) {
            throw new SQLException(e.getMessage(), e);
        }
    }

    public JDBCPreparedStatement prepareStatement(String sql) throws SQLException {
        return new JDBCPreparedStatement(this, getOriginal().prepareStatement(sql));
    }

    public DatabaseMetaData getMetaData() throws SQLException {
        return getOriginal().getMetaData();
    }

    /**
     * A call of the driver's metadata.
     */
    public interface MetaDataQuery {
        ResultSet run(DatabaseMetaData metaData) throws SQLException;
    }

    /**
     * A statement whose result is that of a metadata call, wrapped by the data source's JDBC factory.
     */
    public JDBCStatement metaDataStatement(MetaDataQuery query) {
        return new JDBCStatement() {
            @Override
            public JDBCSession getSession() {
                return JDBCSession.this;
            }

            @Override
            public JDBCResultSet executeQuery() throws SQLException {
                return getDataSource().getJdbcFactory().createResultSet(JDBCSession.this, this, query.run(getMetaData()), true);
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public DBRProgressMonitor getProgressMonitor() {
        return monitor;
    }

    @Override
    public JDBCExecutionContext getExecutionContext() {
        return context;
    }

    @Override
    public GenericDataSource getDataSource() {
        return context.getDataSource();
    }

    @Override
    public void close() {
    }
}
