/*
 * Extends the BigQuery meta model so the generic DBeaver framework builds BigQuery-specific
 * objects: data source, project catalogs, dataset schemas, tables, columns, keys and routines.
 * When the current dialect is SQL, it reads table and view DDL, routine DDL, routine lists and
 * column lists from the dataset's INFORMATION_SCHEMA views. The dialect is checked again on every
 * call, and in any other case the inherited logic runs. Each loader opens a meta session, builds a
 * query from the quoted catalog and schema identifiers, binds names as parameters and maps the
 * result rows into model objects. The factory methods are called back by the framework and only
 * pick the concrete class to build.
 */
package com.renritor.db.bigquery.model;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBDatabaseException;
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
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyDeferability;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyModifyRule;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;
import org.jkiss.utils.CommonUtils;

public class BigQueryMetaModelPro extends BigQueryMetaModel {

    @NotNull
    @Override
    public GenericDataSource createDataSourceImpl(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container) throws DBException {
        // Hands this model instance, together with the monitor and container, to the new data
        // source.
        return new BigQueryDataSourcePro(monitor, container, this);
    }

    @Override
    public GenericCatalog createCatalogImpl(@NotNull GenericDataSource dataSource, @NotNull String catalogName) {
        return new BigQueryProject(dataSource, catalogName);
    }

    @Override
    public GenericSchema createSchemaImpl(@NotNull GenericDataSource dataSource, @Nullable GenericCatalog catalog, @NotNull String schemaName) {
        return new BigQueryDataset(dataSource, catalog, schemaName);
    }

    @Override
    public GenericTableBase createTableOrViewImpl(@NotNull GenericStructContainer container, @Nullable String tableName, @Nullable String tableType, @Nullable JDBCResultSet dbResult) {
        // A null table type skips the view check, so such rows always become BigQueryTable
        // objects.
        if (tableType != null && isView(tableType)) {
            return new GenericView(container, tableName, tableType, dbResult);
        } else {
            return new BigQueryTable(container, tableName, tableType, dbResult);
        }
    }

    @Override
    public String getTableDDL(@NotNull DBRProgressMonitor monitor, @NotNull GenericTableBase sourceObject, @NotNull Map<String, Object> options) throws DBException {
        GenericCatalog catalog = sourceObject.getCatalog();
        GenericSchema schema = sourceObject.getSchema();
        // INFORMATION_SCHEMA is used only when the object has both a project and a dataset, is
        // persisted (it exists on the server) and the dialect is SQL. Views that fail this test
        // call super.getViewDDL directly, not this class's getViewDDL. That override calls
        // straight back into getTableDDL, so routing through it would recurse without end.
        if (catalog != null && schema != null && sourceObject.isPersisted() && BigQueryUtils.getCurrentDialect(sourceObject) == BigQueryDialect.SQL) {

            try (JDBCSession session = DBUtils.openMetaSession(monitor, sourceObject, "Read BigQuery table/view source")) {
                // For project p and dataset d, the FROM clause is quoted p, a dot, quoted d, then
                // .INFORMATION_SCHEMA.TABLES. The table name is bound as a parameter rather than
                // spliced into the SQL.
                try (JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT ddl FROM " + DBUtils.getQuotedIdentifier(catalog) + "." + DBUtils.getQuotedIdentifier(schema) + ".INFORMATION_SCHEMA.TABLES WHERE table_name = ?"))
                {
                    dbStat.setString(1, sourceObject.getName());
                    try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                        // Only the first matching row is used. When no row matches, a SQL comment
                        // line is returned instead of null, so callers always get displayable
                        // text.
                        if (dbResult.nextRow()) {
                            return dbResult.getString(1);
                        } else {
                            return "-- Source code not available for '" + sourceObject.getName() + "'";
                        }
                    }
                } catch (SQLException e) {
                    // The SQLException is wrapped with the data source. The surrounding try still
                    // closes the session.
                    throw new DBDatabaseException(e, sourceObject.getDataSource());
                }
            }
        } else if (sourceObject instanceof GenericView) {
            return super.getViewDDL(monitor, (GenericView) sourceObject, options);
        } else {
            return super.getTableDDL(monitor, sourceObject, options);
        }
    }

    /**
     * Sends views to getTableDDL, which handles views on both the INFORMATION_SCHEMA path and the
     * fallback path.
     */
    @Override
    public String getViewDDL(@NotNull DBRProgressMonitor monitor, @NotNull GenericView sourceObject, @NotNull Map<String, Object> options) throws DBException {
        // Views are read with the same query as tables
        return getTableDDL(monitor, sourceObject, options);
    }

    @Override
    public String getProcedureDDL(@NotNull DBRProgressMonitor monitor, @NotNull GenericProcedure sourceObject) throws DBException {
        GenericCatalog catalog = sourceObject.getCatalog();
        GenericSchema schema = sourceObject.getSchema();
        // Unlike the table case, there is no persisted check here, so the query runs for any
        // routine that has a project and dataset.
        if (catalog != null && schema != null && BigQueryUtils.getCurrentDialect(sourceObject) == BigQueryDialect.SQL) {
            try (JDBCSession session = DBUtils.openMetaSession(monitor, sourceObject, "Read BigQuery procedures")) {
                try (JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT ddl FROM " + DBUtils.getQuotedIdentifier(catalog) + "." + DBUtils.getQuotedIdentifier(schema) + ".INFORMATION_SCHEMA.ROUTINES WHERE routine_name = ?"))
                {
                    dbStat.setString(1, sourceObject.getName());
                    try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                        if (dbResult.nextRow()) {
                            return dbResult.getString(1);
                        } else {
                            return "-- Source code not available for '" + sourceObject.getName() + "'";
                        }
                    }
                } catch (SQLException e) {
                    throw new DBDatabaseException(e, sourceObject.getDataSource());
                }
            }
        } else {
            return super.getProcedureDDL(monitor, sourceObject);
        }
    }

    @Override
    public void loadProcedures(@NotNull DBRProgressMonitor monitor, @NotNull GenericObjectContainer container) throws DBException {
        if (BigQueryUtils.getCurrentDialect(container) == BigQueryDialect.SQL) {
            // Rows are collected first and added to the container only after the whole result set
            // has been read. If an exception occurs mid-read, the container gets none of the
            // routines.
            List<BigQueryRoutine> routines = new ArrayList<>();

            try (JDBCSession session = DBUtils.openMetaSession(monitor, container, "Read routines")) {
                try (JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT * FROM " + DBUtils.getQuotedIdentifier(container.getCatalog()) + "." + DBUtils.getQuotedIdentifier(container.getSchema()) + ".INFORMATION_SCHEMA.ROUTINES")) {
                    try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                        while (dbResult.next()) {
                            String routineName = JDBCUtils.safeGetString(dbResult, "routine_name");
                            String routineType = JDBCUtils.safeGetString(dbResult, "routine_type");
                            String routineSource = JDBCUtils.safeGetString(dbResult, "routine_definition");
                            String routineDDL = JDBCUtils.safeGetString(dbResult, "ddl");
                            String createdTime = JDBCUtils.safeGetString(dbResult, "created");
                            String alteredTime = JDBCUtils.safeGetString(dbResult, "last_altered");
                            String routineExtLang = JDBCUtils.safeGetString(dbResult, "external_language");
                            // notEmpty keeps a null routine_type out of the switch, which would
                            // throw on null. Missing or unrecognised types map to UNKNOWN.
                            DBSProcedureType dsType = switch (CommonUtils.notEmpty(routineType)) {
                                case "FUNCTION" -> DBSProcedureType.FUNCTION;
                                case "PROCEDURE" -> DBSProcedureType.PROCEDURE;
                                default -> DBSProcedureType.UNKNOWN;
                            };

                            // The routine name is passed for both name arguments. The DDL, source
                            // text, timestamps and external language come straight from the row.
                            BigQueryRoutine routine = new BigQueryRoutine(
                                container.getCatalog(), container.getSchema(), routineName, routineName, createdTime, alteredTime,
                                routineDDL, routineExtLang, dsType, routineSource, true);
                            routines.add(routine);
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including a SQLException, becomes a DBException that carries
                    // the original message and cause.
                    throw new DBException(e.getMessage(), e);
                }

                for (BigQueryRoutine routine : routines) {
                    container.addProcedure(routine);
                }
            }
        } else {
            super.loadProcedures(monitor, container);
        }
    }

    @Override
    public JDBCStatement prepareTableColumnLoadStatement(@NotNull JDBCSession session, @NotNull GenericStructContainer owner, @Nullable GenericTableBase forTable) throws SQLException {
        GenericCatalog catalog = owner.getCatalog();
        GenericSchema schema = owner.getSchema();
        GenericDataSource dataSource;
        // The default statement is used when the project or dataset is missing, or when the data
        // source is a BigQueryDataSourcePro in BIG_QUERY dialect. A data source of any other class
        // falls through to the INFORMATION_SCHEMA query below. The dataSource assignment happens
        // only once both catalog and schema are non-null.
        if (catalog == null || schema == null ||
            ((dataSource = owner.getDataSource()) instanceof BigQueryDataSourcePro bqds && bqds.getCurrentDialect() == BigQueryDialect.BIG_QUERY))
        {
            // Use the default statement for the BIG_QUERY dialect
            return super.prepareTableColumnLoadStatement(session, owner, forTable);
        }

        // For table t, the result is SELECT * FROM quoted project, dot, quoted dataset,
        // .INFORMATION_SCHEMA.COLUMNS, with WHERE table_catalog=? AND table_schema=? AND
        // table_name = ?. Without a table, the third condition is left out. Ordering by table_name
        // and then ordinal_position keeps each table's columns together and in declared order.
        StringBuilder ddl = new StringBuilder();
        ddl.append("SELECT * FROM ")
            .append(DBUtils.getQuotedIdentifier(catalog)).append(".").append(DBUtils.getQuotedIdentifier(schema)).append(".INFORMATION_SCHEMA.COLUMNS")
            .append("\nWHERE table_catalog=? AND table_schema=?");
        if (forTable != null) {
            ddl.append(" AND table_name = ?");
        }
        ddl.append("\nORDER BY table_name,ordinal_position");

        // Placeholder indices must match the appended clauses: 1 is the catalog, 2 the schema, and
        // 3 the table, which exists only when forTable is set. The statement is returned open, so
        // the caller must execute and close it.
        final JDBCPreparedStatement dbStat = session.prepareStatement(ddl.toString());
        dbStat.setString(1, catalog.getName());
        dbStat.setString(2, schema.getName());
        if (forTable != null) {
            dbStat.setString(3, forTable.getName());
        }
        return dbStat;
    }

    @Override
    public GenericTableColumn fetchTableColumn(@NotNull JDBCSession session, @NotNull GenericStructContainer owner, @NotNull GenericTableBase table, @NotNull JDBCResultSet dbResult) throws DBException {
        String columnName = JDBCUtils.safeGetString(dbResult, "COLUMN_NAME");
        int ordinalPos = JDBCUtils.safeGetInt(dbResult, "ORDINAL_POSITION");
        // Any IS_NULLABLE value other than YES, including a missing value, marks the column NOT
        // NULL.
        boolean isNotNull = !"YES".equals(JDBCUtils.safeGetString(dbResult, "IS_NULLABLE"));
        String typeName = JDBCUtils.safeGetString(dbResult, "DATA_TYPE");
        // Any is_generated value other than NEVER, including a missing value, flags the column as
        // generated.
        boolean autoGenerated = !"NEVER".equals(JDBCUtils.safeGetString(dbResult, "is_generated"));
        boolean partitioningColumn = "YES".equals(JDBCUtils.safeGetString(dbResult, "is_partitioning_column"));
        int clusteringOrderPosition = JDBCUtils.safeGetInt(dbResult, "clustering_ordinal_position");
        String collation = JDBCUtils.safeGetString(dbResult, "collation_name");
        String defaultValue = JDBCUtils.safeGetString(dbResult, "column_default");

        // These defaults stay in place when DATA_TYPE is null or its base name is not a known
        // local data type.
        int valueType = Types.VARCHAR;
        long columnSize = 65535;
        String shortTypeName = typeName;
        if (typeName != null) {
            // Parameterised types are cut at the first '<' to find the base type. For example,
            // ARRAY<STRING> gives ARRAY and STRUCT<a INT64> gives STRUCT, while the full text
            // stays in typeName.
            int divPos = shortTypeName.indexOf('<');
            if (divPos != -1) {
                shortTypeName = shortTypeName.substring(0, divPos);
            }
            DBSDataType dataType = session.getDataSource().getLocalDataType(shortTypeName);
            if (dataType != null) {
                valueType = dataType.getTypeID();
                // The size comes from the data kind alone. Numeric types get a precision of 19,
                // date/time types get 10, and strings and every other kind get 65535.
                columnSize = switch (dataType.getDataKind()) {
                    case NUMERIC -> 19; // Precision
                    case STRING -> 65535;
                    case DATETIME -> 10;
                    default -> 65535;
                };
            }
        }

        // Both the short base name and the full declared type name are passed. The generated,
        // partitioning, clustering and collation details travel with the column.
        return new BigQueryTableColumn(
            session.getProgressMonitor(),
            dbResult,
            table,
            columnName,
            shortTypeName,
            typeName,
            valueType,
            ordinalPos,
            columnSize,
            isNotNull,
            defaultValue,
            autoGenerated,
            partitioningColumn,
            clusteringOrderPosition,
            collation);
    }

    @Override
    public GenericTableColumn createTableColumnImpl(
        @NotNull DBRProgressMonitor monitor,
        JDBCResultSet dbResult,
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
        boolean autoGenerated)
    {
        // Forwards every argument unchanged, so columns built through the inherited loader are
        // also BigQueryTableColumn objects.
        return new BigQueryTableColumn(
            monitor,
            dbResult,
            table, columnName, typeName, valueType, sourceType,
            ordinalPos, columnSize, charLength,
            scale, precision, radix,
            notNull, remarks,
            defaultValue, autoIncrement, autoGenerated);
    }

    @NotNull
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
        // Every foreign key becomes a BigQueryForeignKey built from exactly the arguments
        // received.
        return new BigQueryForeignKey(
            table, name, remarks, referencedKey, deleteRule, updateRule, deferability, persisted);
    }

    @NotNull
    @Override
    public GenericUniqueKey createConstraintImpl(@NotNull GenericTableBase table, String constraintName, DBSEntityConstraintType constraintType, JDBCResultSet dbResult, boolean persisted) {
        // The third constructor argument is always null here. The result row and persisted flag
        // are passed through as given.
        return new BigQueryUniqueKey(table, constraintName, null, constraintType, dbResult, persisted);
    }
}
