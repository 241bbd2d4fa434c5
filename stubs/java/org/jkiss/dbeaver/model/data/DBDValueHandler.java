// Stand-in for the host's DBDValueHandler.
package org.jkiss.dbeaver.model.data;

import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Reads and binds the values of one kind of column.
 */
public interface DBDValueHandler {
    Class<?> getValueObjectType(DBSTypedObject attribute);

    /**
     * Reads the value of the column at the 1-based index.
     */
    Object fetchValueObject(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index) throws DBCException;

    void bindValueObject(DBCSession session, JDBCPreparedStatement statement, DBSTypedObject type, int index, Object value) throws DBCException;

    Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException;
}
