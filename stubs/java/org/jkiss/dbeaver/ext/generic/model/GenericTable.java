// Stand-in for the host's GenericTable.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;

/**
 * A table whose rows are inserted, updated and deleted with parameterized statements.
 */
public class GenericTable extends GenericTableBase implements DBSDataManipulator {

    public GenericTable(GenericStructContainer container, String name, String tableType, JDBCResultSet dbResult) {
        super(container, name, tableType, dbResult);
    }

    @Override
    public boolean isView() {
        return false;
    }

    @Override
    public String[] getSupportedFeatures() {
        return new String[]{"data.count", "data.filter", "data.search", "data.insert", "data.update", "data.delete"};
    }

    /**
     * keysReceiver and options are ignored here, so generated keys are never reported back, unlike
     * DBeaver's JDBC tables, which read them into the receiver.
     */
    @Override
    public ExecuteBatch insertData(DBCSession session, DBSAttributeBase[] attributes, DBDDataReceiver keysReceiver,
                                   DBCExecutionSource source, Map<String, Object> options) throws DBCException {
        StringJoiner columns = new StringJoiner(", ", " (", ")");
        StringJoiner values = new StringJoiner(", ", " VALUES (", ")");
        for (DBSAttributeBase attribute : attributes) {
            columns.add(DBUtils.getQuotedIdentifier(attribute.getName()));
            values.add("?");
        }
        return new Batch("INSERT INTO " + getFullyQualifiedName(DBPEvaluationContext.DML) + columns + values);
    }

    @Override
    public ExecuteBatch updateData(DBCSession session, DBSAttributeBase[] updateAttributes, DBSAttributeBase[] keyAttributes,
                                   DBDDataReceiver keysReceiver, DBCExecutionSource source) throws DBCException {
        StringJoiner set = new StringJoiner(", ", " SET ", "");
        for (DBSAttributeBase attribute : updateAttributes) {
            set.add(DBUtils.getQuotedIdentifier(attribute.getName()) + " = ?");
        }
        return new Batch("UPDATE " + getFullyQualifiedName(DBPEvaluationContext.DML) + set + where(keyAttributes));
    }

    @Override
    public ExecuteBatch deleteData(DBCSession session, DBSAttributeBase[] keyAttributes, DBCExecutionSource source) throws DBCException {
        return new Batch("DELETE FROM " + getFullyQualifiedName(DBPEvaluationContext.DML) + where(keyAttributes));
    }

    private static String where(DBSAttributeBase[] keyAttributes) {
        StringJoiner where = new StringJoiner(" AND ", " WHERE ", "");
        for (DBSAttributeBase attribute : keyAttributes) {
            where.add(DBUtils.getQuotedIdentifier(attribute.getName()) + " = ?");
        }
        return where.toString();
    }

    private static class Batch implements ExecuteBatch {
        private final String sql;
        private final List<Object[]> rows = new ArrayList<>();

        Batch(String sql) {
            this.sql = sql;
        }

        @Override
        public void add(Object[] attributeValues) {
            rows.add(attributeValues);
        }

        @Override
        public long execute(DBCSession session) throws DBCException {
            long count = 0;
            try (JDBCPreparedStatement statement = ((JDBCSession) session).prepareStatement(sql)) {
                for (Object[] row : rows) {
                    for (int i = 0; i < row.length; i++) {
                        statement.setObject(i + 1, row[i]);
                    }
                    count += statement.executeUpdate();
                }
            } catch (SQLException e) {
                throw new DBCException(e.getMessage(), e);
            }
            return count;
        }

        @Override
        public void close() {
            rows.clear();
        }
    }
}
