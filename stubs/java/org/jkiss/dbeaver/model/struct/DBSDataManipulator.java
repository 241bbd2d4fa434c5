// Stand-in for the host's DBSDataManipulator.
package org.jkiss.dbeaver.model.struct;

import java.util.Map;

import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;

public interface DBSDataManipulator extends DBSEntity {

    /**
     * One statement run once for every set of values added.
     */
    interface ExecuteBatch extends AutoCloseable {
        void add(Object[] attributeValues);

        /**
         * Returns the number of rows the statements changed.
         */
        long execute(DBCSession session) throws DBCException;

        @Override
        void close();
    }

    String[] getSupportedFeatures();

    ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver,
                            DBCExecutionSource source, Map<String, Object> options) throws DBCException;

    ExecuteBatch updateData(DBCSession session, DBSAttributeBase[] updateAttributes, DBSAttributeBase[] keyAttributes,
                            DBDDataReceiver keysReceiver, DBCExecutionSource source) throws DBCException;

    ExecuteBatch deleteData(DBCSession session, DBSAttributeBase[] keyAttributes, DBCExecutionSource source) throws DBCException;
}
