/*
 * Plugs BigQuery-specific classes into the generic metadata layer: factory methods build the
 * extended data source, schema, table, column, foreign key and unique key objects. Table, view and
 * routine DDL is read from the INFORMATION_SCHEMA views of the object's catalog and schema when
 * both names are known. Otherwise it falls back to the inherited generators. getViewDDL routes
 * into getTableDDL, so both object kinds share one lookup path. Procedure loading copies routines
 * that a BigQuerySchema already lists into the container.
 */
package com.renritor.db.bigquery.model;

import java.sql.SQLException;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.bigquery.model.BigQueryMetaModel;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericObjectContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKey;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.ext.generic.model.GenericView;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyDeferability;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyModifyRule;

public class BigQueryMetaModelExt extends BigQueryMetaModel {

    @Override
    public GenericDataSource createDataSourceImpl(
            DBRProgressMonitor monitor,
            DBPDataSourceContainer container
    ) throws DBException {
        return new BigQueryDataSourceExt(monitor, container, this);
    }

    @Override
    public GenericSchema createSchemaImpl(@NotNull GenericDataSource dataSource, @Nullable GenericCatalog catalog, @NotNull String schemaName) {
        return new BigQuerySchema(dataSource, catalog, schemaName);
    }

    @Override
    public GenericTableBase createTableOrViewImpl(
            @NotNull GenericStructContainer container,
            @Nullable String tableName,
            @Nullable String tableType,
            @Nullable JDBCResultSet dbResult
    ) {
        // A null table type never counts as a view, so such objects become BigQueryTable
        // instances.
        if (tableType != null && isView(tableType))
            return new GenericView(container, tableName, tableType, dbResult);
        else {
            return new BigQueryTable(container, tableName, tableType, dbResult);
        }
    }

    @Override
    public String getTableDDL(
            @NotNull DBRProgressMonitor monitor,
            @NotNull GenericTableBase sourceObject,
            @NotNull Map<String, Object> options
    ) throws DBException {
        var catalog = sourceObject.getCatalog();
        var schema = sourceObject.getSchema();

        // Both names are needed to build the INFORMATION_SCHEMA path, and only a persisted object
        // has DDL on the server. Any other case uses the inherited generation.
        if (catalog != null && schema != null && sourceObject.isPersisted()) {
            // The cast gives access to prepareStatement and to the JDBC result set's nextRow used
            // below.
            try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, sourceObject, "Read BigQuery table/view source")) {
                // Catalog and schema are quoted and concatenated into the path, while the table
                // name is bound as a parameter. For example, catalog p and schema d query the
                // quoted p, then the quoted d, then INFORMATION_SCHEMA.TABLES.
                try (var dbStat = session.prepareStatement(
                        "SELECT ddl FROM " +
                                DBUtils.getQuotedIdentifier(catalog) + "." +
                                DBUtils.getQuotedIdentifier(schema) + ".INFORMATION_SCHEMA.TABLES" +
                                " WHERE table_name = ?")) {
                    dbStat.setString(1, sourceObject.getName());
                    try (var dbResult = dbStat.executeQuery()) {
                        // Only the first matching row is read; any further rows are ignored.
                        if (dbResult.nextRow()) {
                            var ddl = dbResult.getString(1);
                            return ddl;
                        }
                    }
                }
                // Reached when no row matches, so the caller gets an SQL comment rather than null.
                return "-- Source code not available for '" + sourceObject.getName() + "'";
            } catch (SQLException e) {
                // Only SQLException is wrapped here; a DBException from opening the session
                // propagates unchanged.
                throw new DBException(e, sourceObject.getDataSource());
            }
        } else {
            // This calls the superclass getViewDDL directly, because this class's getViewDDL calls
            // back into getTableDDL and would loop forever for an unsaved view.
            if (sourceObject instanceof GenericView)
                return super.getViewDDL(monitor, (GenericView) sourceObject, options);
            else {
                return super.getTableDDL(monitor, sourceObject, options);
            }
        }
    }

    @Override
    public String getViewDDL(
            @NotNull DBRProgressMonitor monitor,
            @NotNull GenericView sourceObject,
            @NotNull Map<String, Object> options
    ) throws DBException {
        // Views are looked up through the same TABLES query, because GenericView is a
        // GenericTableBase.
        return getTableDDL(monitor, sourceObject, options);
    }

    @Override
    public String getProcedureDDL(@NotNull DBRProgressMonitor monitor, @NotNull GenericProcedure sourceObject) throws DBException {
        var catalog = sourceObject.getCatalog();
        var schema = sourceObject.getSchema();
        // Unlike the table path, there is no persisted check here; only the two names are
        // required.
        if (catalog != null && schema != null) {
            try (JDBCSession session = (JDBCSession) DBUtils.openMetaSession(monitor, sourceObject, "Read BigQuery procedures")) {
                try (var dbStat = session.prepareStatement(
                        "SELECT ddl FROM " +
                                DBUtils.getQuotedIdentifier(catalog) + "." +
                                DBUtils.getQuotedIdentifier(schema) + ".INFORMATION_SCHEMA.ROUTINES" +
                                " WHERE routine_name = ?")) {
                    dbStat.setString(1, sourceObject.getName());
                    try (var dbResult = dbStat.executeQuery()) {
                        if (dbResult.nextRow()) {
                            var ddl = dbResult.getString(1);
                            return ddl;
                        }
                    }
                }
                // Returned when no routine has this name, instead of null.
                return "-- Source code not available for '" + sourceObject.getName() + "'";
            } catch (SQLException e) {
                throw new DBException(e, sourceObject.getDataSource());
            }
        } else {
            return super.getProcedureDDL(monitor, sourceObject);
        }
    }

    @Override
    public void loadProcedures(@NotNull DBRProgressMonitor monitor, @NotNull GenericObjectContainer container) throws DBException {
        // Containers other than BigQuerySchema get no procedures from this method.
        if (container instanceof BigQuerySchema) {
            var schema = (BigQuerySchema) container;
            // Each routine is added to the container in the order the schema returns it.
            for (GenericProcedure routine : schema.getProcedures(monitor)) {
                container.addProcedure(routine);
            }
        }
    }

    /**
     * Column, foreign key and unique key factories forward their arguments so that metadata reads
     * create the BigQuery-specific subclasses.
     */
    @Override
    public GenericTableColumn createTableColumnImpl(
            @NotNull DBRProgressMonitor monitor,
            @NotNull JDBCResultSet dbResult,
            @NotNull GenericTableBase table,
            String columnName,
            String typeName,
            int valueType,
            int sourceType,
            int ordinalPos,
            long columnSize,
            long charLength,
            Integer scale,
            Integer precision,
            int radix,
            boolean notNull,
            String remarks,
            String defaultValue,
            boolean autoIncrement,
            boolean autoGenerated
    ) throws DBException {
        return new BigQueryTableColumn(
                monitor, dbResult, table, columnName, typeName, valueType, sourceType, ordinalPos, columnSize, charLength,
                scale, precision, radix, notNull, remarks, defaultValue,
                autoIncrement, autoGenerated
        );
    }


    @Override
    public GenericTableForeignKey createTableForeignKeyImpl(
            @NotNull GenericTableBase table,
            String name,
            String remarks,
            DBSEntityReferrer referencedKey,
            DBSForeignKeyModifyRule deleteRule,
            DBSForeignKeyModifyRule updateRule,
            DBSForeignKeyDeferability deferability,
            boolean persisted
    ) {
        return new BigQueryForeignKey(table, name, remarks, referencedKey, deleteRule, updateRule, deferability, persisted);
    }

    @Override
    public GenericUniqueKey createConstraintImpl(
            GenericTableBase table,
            String constraintName,
            DBSEntityConstraintType constraintType,
            JDBCResultSet dbResult,
            boolean persisted
    ) {
        // The third argument is always null here; every other value comes from the caller.
        return new BigQueryUniqueKey(table, constraintName, null, constraintType, dbResult, persisted);
    }
}
