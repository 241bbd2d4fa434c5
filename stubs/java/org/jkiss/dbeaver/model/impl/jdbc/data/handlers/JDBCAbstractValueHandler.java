// Stand-in for the host's JDBCAbstractValueHandler.
package org.jkiss.dbeaver.model.impl.jdbc.data.handlers;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public abstract class JDBCAbstractValueHandler implements DBDValueHandler {

    @Override
    public Object fetchValueObject(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException {
        try {
            return fetchColumnValue(session, resultSet, type, index);
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    @Override
    public void bindValueObject(DBCSession session, JDBCPreparedStatement statement, DBSTypedObject type, int index, Object value) throws DBCException {
        try {
            bindParameter((JDBCSession) session, statement, type, index, value);
        } catch (SQLException e) {
            throw new DBCException(e.getMessage(), e);
        }
    }

    protected abstract Object fetchColumnValue(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index) throws SQLException;

    protected abstract void bindParameter(JDBCSession session, JDBCPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws SQLException;
}
