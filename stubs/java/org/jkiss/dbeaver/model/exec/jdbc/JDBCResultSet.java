// Stand-in for the host's JDBCResultSet.
package org.jkiss.dbeaver.model.exec.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface JDBCResultSet extends AutoCloseable {
    JDBCSession getSession();

    ResultSet getOriginal();

    boolean next() throws SQLException;

    boolean nextRow() throws SQLException;

    ResultSetMetaData getMetaData() throws SQLException;

    Object getObject(int index) throws SQLException;

    Object getObject(String columnLabel) throws SQLException;

    String getString(int index) throws SQLException;

    String getString(String columnLabel) throws SQLException;

    int getInt(String columnLabel) throws SQLException;

    @Override
    void close() throws SQLException;
}
