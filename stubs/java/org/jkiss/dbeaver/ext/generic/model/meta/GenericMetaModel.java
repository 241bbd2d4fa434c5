// Stand-in for the host's GenericMetaModel.
package org.jkiss.dbeaver.ext.generic.model.meta;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.Map;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericObjectContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTable;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKey;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.ext.generic.model.GenericView;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyDeferability;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyModifyRule;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;

/**
 * The generic path: object classes of the generic model, structure from the driver's JDBC metadata
 * and DDL generated from the columns.
 */
public class GenericMetaModel {

    public GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new GenericDataSource(monitor, container, this);
    }

    public GenericCatalog createCatalogImpl(GenericDataSource dataSource, String catalogName) {
        return new GenericCatalog(dataSource, catalogName);
    }

    public GenericSchema createSchemaImpl(GenericDataSource dataSource, GenericCatalog catalog, String schemaName) {
        return new GenericSchema(dataSource, catalog, schemaName);
    }

    public boolean isView(String tableType) {
        return tableType.toUpperCase().contains("VIEW");
    }

    public GenericTableBase createTableOrViewImpl(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        return tableType != null && isView(tableType) ? new GenericView(container, tableName, tableType, dbResult)
            : new GenericTable(container, tableName, tableType, dbResult);
    }

    public String getTableDDL(DBRProgressMonitor monitor, GenericTableBase sourceObject, Map<String, Object> options) throws DBException {
        // This stub writes only column names, type names and NOT NULL, with no defaults or keys;
        // the real meta model builds the DDL from the table's full structure, including its
        // constraints.
        StringBuilder ddl = new StringBuilder("CREATE TABLE ").append(sourceObject.getFullyQualifiedName(DBPEvaluationContext.DDL)).append(" (");
        String separator = "\n\t";
        for (GenericTableColumn column : sourceObject.getAttributes(monitor)) {
            ddl.append(separator).append(DBUtils.getQuotedIdentifier(column)).append(' ').append(column.getTypeName());
            if (column.isRequired()) {
                ddl.append(" NOT NULL");
            }
            separator = ",\n\t";
        }
        return ddl.append("\n);").toString();
    }

    public String getViewDDL(DBRProgressMonitor monitor, GenericView sourceObject, Map<String, Object> options) throws DBException {
        return "-- View definition not available for '" + sourceObject.getName() + "'";
    }

    public String getProcedureDDL(DBRProgressMonitor monitor, GenericProcedure sourceObject) throws DBException {
        String source = sourceObject.getSource();
        return source != null ? source : "-- Source code not available for '" + sourceObject.getName() + "'";
    }

    public void loadProcedures(DBRProgressMonitor monitor, GenericObjectContainer container) throws DBException {
        String catalog = container.getCatalog() == null ? null : container.getCatalog().getName();
        String schema = container.getSchema() == null ? null : container.getSchema().getName();
        try (JDBCSession session = DBUtils.openMetaSession(monitor, container, "Load procedures");
             JDBCResultSet resultSet = session.metaDataStatement(metaData -> metaData.getProcedures(catalog, schema, null)).executeQuery()) {
            while (resultSet.next()) {
                DBSProcedureType type = switch (resultSet.getInt("PROCEDURE_TYPE")) {
                    case DatabaseMetaData.procedureNoResult -> DBSProcedureType.PROCEDURE;
                    case DatabaseMetaData.procedureReturnsResult -> DBSProcedureType.FUNCTION;
                    default -> DBSProcedureType.UNKNOWN;
                };
                container.addProcedure(new GenericProcedure(container, resultSet.getString("PROCEDURE_NAME"),
                    resultSet.getString("REMARKS"), type, null, true));
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, container.getDataSource());
        }
    }

    public JDBCStatement prepareTableColumnLoadStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase forTable) throws SQLException {
        String catalog = owner.getCatalog() == null ? null : owner.getCatalog().getName();
        String schema = owner.getSchema() == null ? null : owner.getSchema().getName();
        String table = forTable == null ? null : forTable.getName();
        return session.metaDataStatement(metaData -> metaData.getColumns(catalog, schema, table, null));
    }

    public GenericTableColumn fetchTableColumn(JDBCSession session, GenericStructContainer owner, GenericTableBase table, JDBCResultSet dbResult) throws DBException {
        int valueType = JDBCUtils.safeGetInt(dbResult, "DATA_TYPE");
        long columnSize = JDBCUtils.safeGetInt(dbResult, "COLUMN_SIZE");
        return createTableColumnImpl(session.getProgressMonitor(), dbResult, table,
            JDBCUtils.safeGetString(dbResult, "COLUMN_NAME"), JDBCUtils.safeGetString(dbResult, "TYPE_NAME"), valueType, valueType,
            JDBCUtils.safeGetInt(dbResult, "ORDINAL_POSITION"), columnSize, columnSize, JDBCUtils.safeGetInteger(dbResult, "DECIMAL_DIGITS"),
            null, JDBCUtils.safeGetInt(dbResult, "NUM_PREC_RADIX"),
            JDBCUtils.safeGetInt(dbResult, "NULLABLE") == DatabaseMetaData.columnNoNulls, JDBCUtils.safeGetString(dbResult, "REMARKS"),
            JDBCUtils.safeGetString(dbResult, "COLUMN_DEF"), "YES".equals(JDBCUtils.safeGetString(dbResult, "IS_AUTOINCREMENT")),
            "YES".equals(JDBCUtils.safeGetString(dbResult, "IS_GENERATEDCOLUMN")));
    }

    public GenericTableColumn createTableColumnImpl(DBRProgressMonitor monitor, JDBCResultSet dbResult, GenericTableBase table, String columnName, String typeName, int valueType, int sourceType, int ordinalPos, long columnSize, long charLength, Integer scale, Integer precision, int radix, boolean notNull, String remarks, String defaultValue, boolean autoIncrement, boolean autoGenerated) {
        return new GenericTableColumn(table, columnName, typeName, valueType, sourceType, ordinalPos, columnSize, charLength, scale, precision, radix, notNull, remarks, defaultValue, autoIncrement, autoGenerated);
    }

    public GenericTableForeignKey createTableForeignKeyImpl(GenericTableBase table, String name, String remarks, DBSEntityReferrer referencedKey, DBSForeignKeyModifyRule deleteRule, DBSForeignKeyModifyRule updateRule, DBSForeignKeyDeferability deferability, boolean persisted) {
        return new GenericTableForeignKey(table, name, remarks, referencedKey, deleteRule, updateRule, deferability, persisted);
    }

    public GenericUniqueKey createConstraintImpl(GenericTableBase table, String constraintName, DBSEntityConstraintType constraintType, JDBCResultSet dbResult, boolean persisted) {
        return new GenericUniqueKey(table, constraintName, null, constraintType, persisted);
    }
}
