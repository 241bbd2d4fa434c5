// Stand-in for the host's JDBCExecutionContext.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.Connection;

import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * One JDBC connection of a data source, opened on first use.
 */
public class JDBCExecutionContext implements DBCExecutionContext {
    private final GenericDataSource dataSource;
    private final String purpose;
    private Connection connection;

    public JDBCExecutionContext(GenericDataSource dataSource, String purpose) {
        this.dataSource = dataSource;
        this.purpose = purpose;
    }

    @Override
    public GenericDataSource getDataSource() {
        return dataSource;
    }

    public synchronized Connection getConnection(DBRProgressMonitor monitor) throws DBCException {
        if (connection == null) {
            connection = dataSource.openConnection(monitor, this, purpose);
        }
        return connection;
    }

    public JDBCSession openSession(DBRProgressMonitor monitor, DBCExecutionPurpose purpose, String task) {
        // The purpose and task arguments are ignored in this stub; the host's context passes both
        // on to the session it opens.
        return new JDBCSession(this, monitor);
    }

    public synchronized void close() {
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
            // the connection is gone either way
        }
        connection = null;
    }
}
