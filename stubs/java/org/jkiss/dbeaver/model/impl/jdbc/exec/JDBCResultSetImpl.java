// Stand-in for the host's JDBCResultSetImpl.
package org.jkiss.dbeaver.model.impl.jdbc.exec;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;

/**
 * The host's wrapper around a driver's result set.
 */
public class JDBCResultSetImpl implements JDBCResultSet {
    private final JDBCSession session;
    private final ResultSet original;

    /**
     * The statement and disableLogging arguments are dropped in this stub, unlike the host's
     * result set, which keeps its source statement and uses the flag to leave the query out of its
     * logging.
     */
    public JDBCResultSetImpl(JDBCSession session, JDBCStatement statement, ResultSet original, boolean disableLogging) {
        this.session = session;
        this.original = original;
    }

    @Override
    public JDBCSession getSession() {
        return session;
    }

    @Override
    public ResultSet getOriginal() {
        return original;
    }

    @Override
    public boolean next() throws SQLException {
        return original.next();
    }

    @Override
    public boolean nextRow() throws SQLException {
        return original.next();
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        return original.getMetaData();
    }

    @Override
    public Object getObject(int index) throws SQLException {
        return original.getObject(index);
    }

    @Override
    public Object getObject(String columnLabel) throws SQLException {
        return original.getObject(columnLabel);
    }

    @Override
    public String getString(int index) throws SQLException {
        return original.getString(index);
    }

    @Override
    public String getString(String columnLabel) throws SQLException {
        return original.getString(columnLabel);
    }

    @Override
    public int getInt(String columnLabel) throws SQLException {
        return original.getInt(columnLabel);
    }

    @Override
    public void close() throws SQLException {
        original.close();
    }
}
