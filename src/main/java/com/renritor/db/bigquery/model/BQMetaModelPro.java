/*
 * Meta model for the BigQuery driver that plugs BigQuery object classes into the generic JDBC
 * layer. When the current dialect is SQL, it also reads DDL, routines and columns from
 * INFORMATION_SCHEMA views. Each query is scoped to one project and dataset by building
 * catalog.schema.INFORMATION_SCHEMA.<view> from quoted identifiers, with object names bound as
 * parameters. If the catalog or schema is missing, or the dialect rules out the SQL path, each
 * method falls back to the inherited behaviour. prepareTableColumnLoadStatement and
 * fetchTableColumn have to choose the same branch, because the second reads the column names of
 * rows the first one produces.
 */
package com.renritor.db.bigquery.model;

import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.bigquery.model.BQMetaModel;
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

/**
 * The factory overrides below make the generic layer build catalogs, schemas, tables, columns and
 * keys as the BigQuery subclasses.
 */
public class BQMetaModelPro extends BQMetaModel {

    @Override
    public GenericDataSource createDataSourceImpl(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        return new BQDataSourcePro(monitor, container, this);
    }

    @Override
    public GenericCatalog createCatalogImpl(GenericDataSource dataSource, String catalogName) {
        return new BQProject(dataSource, catalogName);
    }

    @Override
    public GenericSchema createSchemaImpl(GenericDataSource dataSource, GenericCatalog catalog, String schemaName) {
        return new BQDataset(dataSource, catalog, schemaName);
    }

    @Override
    public GenericTableBase createTableOrViewImpl(GenericStructContainer container, String tableName, String tableType, JDBCResultSet dbResult) {
        // Any table type that isView rejects, and a null type, becomes a BQTable.
        if(tableType!=null&&isView(tableType)){
            return new GenericView(container, tableName, tableType, dbResult);
        }else{
            return new BQTable(container, tableName, tableType, dbResult);
        }
    }

    @Override
    public String getTableDDL(DBRProgressMonitor monitor, GenericTableBase sourceObject, Map<String, Object> options) throws DBException {
        GenericCatalog catalog = sourceObject.getCatalog();
        GenericSchema schema = sourceObject.getSchema();
        // Unsaved objects skip the query because they cannot have a stored ddl yet.
        if (catalog != null && schema != null && sourceObject.isPersisted() && BQUtils.getCurrentDialect(sourceObject) == BQDialect.SQL) {
            // Identifiers cannot be bound as parameters, so project and dataset are quoted into
            // the view path; only the table name is a parameter.
            try (JDBCSession session = DBUtils.openMetaSession(monitor, sourceObject, "Read BigQuery table/view source")) {
                try (JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT ddl FROM " +
                    DBUtils.getQuotedIdentifier(catalog) + "." + DBUtils.getQuotedIdentifier(schema) + ".INFORMATION_SCHEMA.TABLES" +
                    " WHERE table_name = ?")) {
                    dbStat.setString(1, sourceObject.getName());
                    try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                        // Only the first matching row is read. When no row matches, the method
                        // returns a SQL comment instead of failing.
                        if (dbResult.nextRow()) {
                            return dbResult.getString(1);
                        } else {
                            return "-- Source code not available for '" + sourceObject.getName() + "'";
                        }
                    }
                }
            } catch (SQLException e) {
                throw new DBDatabaseException(e, sourceObject.getDataSource());
            }
        }
        // Reached for unsaved objects, a missing catalog or schema, or a dialect other than SQL.
        if (sourceObject instanceof GenericView) {
            // The call goes to super.getViewDDL on purpose: the overridden getViewDDL calls back
            // into this method and would recurse without end.
            return super.getViewDDL(monitor, (GenericView) sourceObject, options);
        } else {
            return super.getTableDDL(monitor, sourceObject, options);
        }
    }

    @Override
    public String getViewDDL(DBRProgressMonitor monitor, GenericView sourceObject, Map<String, Object> options) throws DBException {
        // Views take the same path as tables: the TABLES view query, with super.getViewDDL as the
        // fallback.
        return getTableDDL(monitor, sourceObject, options);
    }

    @Override
    public String getProcedureDDL(DBRProgressMonitor monitor, GenericProcedure sourceObject) throws DBException {
        GenericCatalog catalog = sourceObject.getCatalog();
        GenericSchema schema = sourceObject.getSchema();
        // Unlike the table path there is no isPersisted check, so an unsaved routine still runs
        // the query and gets the not-available comment.
        if (catalog != null && schema != null && BQUtils.getCurrentDialect(sourceObject) == BQDialect.SQL) {
            try (JDBCSession session = DBUtils.openMetaSession(monitor, sourceObject, "Read BigQuery procedures")) {
                try (JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT ddl FROM " +
                    DBUtils.getQuotedIdentifier(catalog) + "." + DBUtils.getQuotedIdentifier(schema) + ".INFORMATION_SCHEMA.ROUTINES" +
                    " WHERE routine_name = ?")) {
                    // The filter is by name only; if several rows match, the first one wins.
                    dbStat.setString(1, sourceObject.getName());
                    try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                        if (dbResult.nextRow()) {
                            return dbResult.getString(1);
                        } else {
                            return "-- Source code not available for '" + sourceObject.getName() + "'";
                        }
                    }
                }
            } catch (SQLException e) {
                throw new DBDatabaseException(e, sourceObject.getDataSource());
            }
        }
        return super.getProcedureDDL(monitor, sourceObject);
    }

    @Override
    public void loadProcedures(DBRProgressMonitor monitor, GenericObjectContainer container) throws DBException {
        // Other dialects keep the inherited JDBC metadata loading.
        if (BQUtils.getCurrentDialect(container) == BQDialect.SQL) {
            GenericCatalog catalog = container.getCatalog();
            GenericSchema schema = container.getSchema();
            // Without both a project and a dataset there is no view to query, so nothing is loaded
            // and no error is raised.
            if (catalog == null || schema == null) {
                return;
            }
            // Routines are collected first and added only after the whole result set has been
            // read, so an error part way through adds none of them.
            List<BQRoutine> routines = new ArrayList<>();
            try (JDBCSession session = DBUtils.openMetaSession(monitor, container, "Read routines")) {
                try (JDBCPreparedStatement dbStat = session.prepareStatement(
                    "SELECT * FROM " + DBUtils.getQuotedIdentifier(catalog) + "." + DBUtils.getQuotedIdentifier(schema) + ".INFORMATION_SCHEMA.ROUTINES")) {
                    try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                        while (dbResult.next()) {
                            String routineName = JDBCUtils.safeGetString(dbResult, "routine_name");
                            String routineType = JDBCUtils.safeGetString(dbResult, "routine_type");
                            String routineSource = JDBCUtils.safeGetString(dbResult, "routine_definition");
                            String routineDDL = JDBCUtils.safeGetString(dbResult, "ddl");
                            String createdTime = JDBCUtils.safeGetString(dbResult, "created");
                            String alteredTime = JDBCUtils.safeGetString(dbResult, "last_altered");
                            String routineExtLang = JDBCUtils.safeGetString(dbResult, "external_language");


                            // notEmpty turns a null type into an empty string so the switch cannot
                            // throw. Any value other than FUNCTION or PROCEDURE, a missing one
                            // included, maps to UNKNOWN.
                            DBSProcedureType procedureType = switch(CommonUtils.notEmpty(routineType)){
                                case "FUNCTION" -> DBSProcedureType.FUNCTION;
                                case "PROCEDURE" -> DBSProcedureType.PROCEDURE;
                                default -> DBSProcedureType.UNKNOWN;
                            };
                            // The created and altered times are passed on as the raw strings read
                            // above, without parsing.
                            BQRoutine routine = new BQRoutine(catalog, schema, routineName, routineName, createdTime, alteredTime, routineDDL, routineExtLang, procedureType, routineSource, true);
                            routines.add(routine);
                        }
                    }
                } catch (Exception e) {
                    // Any error while preparing or reading is rethrown as DBException with the
                    // original message.
                    throw new DBException(e.getMessage(), e);
                }
                // Runs after the statement and result set are closed, while the session is still
                // open.
                for (BQRoutine routine : routines) {
                    container.addProcedure(routine);
                }
            }
        } else {
            super.loadProcedures(monitor, container);
        }

    }

    @Override
    public JDBCStatement prepareTableColumnLoadStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase forTable) throws SQLException {
        GenericCatalog catalog = owner.getCatalog();
        GenericSchema schema = owner.getSchema();

        // Falls back when project or dataset is missing, or when the data source is a
        // BQDataSourcePro in BIG_QUERY dialect. A data source of another class takes the
        // INFORMATION_SCHEMA path.
        if (catalog == null || schema == null ||
            (owner.getDataSource() instanceof BQDataSourcePro bqds &&
            bqds.getCurrentDialect() == BQDialect.BIG_QUERY)) {
            return super.prepareTableColumnLoadStatement(session, owner, forTable);
        }

        StringBuilder sql = new StringBuilder();
        sql.append("SELECT * FROM ").append(DBUtils.getQuotedIdentifier(catalog)).append(".")
                .append(DBUtils.getQuotedIdentifier(schema)).append(".INFORMATION_SCHEMA.COLUMNS\n")
                .append("WHERE table_catalog=? AND table_schema=?");
        // With forTable null, one query loads every column of the dataset. Ordering by table_name,
        // then ordinal_position, keeps each table's columns together and in their declared order.
        if (forTable != null) {
            sql.append(" AND table_name = ?");
        }
        sql.append("\nORDER BY table_name,ordinal_position");

        JDBCPreparedStatement dbStat = session.prepareStatement(sql.toString());
        // Parameter indexes follow the placeholders: 1 is the project, 2 the dataset, and 3 the
        // table, only when one is given.
        dbStat.setString(1, catalog.getName());
        dbStat.setString(2, schema.getName());
        if (forTable != null) {
            dbStat.setString(3, forTable.getName());
        }

        // Nothing here executes or closes the statement; it is handed to the caller open.
        return dbStat;
    }

    @Override
    public GenericTableColumn fetchTableColumn(JDBCSession session, GenericStructContainer owner, GenericTableBase table, JDBCResultSet dbResult) throws DBException {
        // Rows of the inherited column statement (see prepareTableColumnLoadStatement) are read by
        // the inherited code.
        if (owner.getCatalog() == null || owner.getSchema() == null || BQUtils.getCurrentDialect(owner) == BQDialect.BIG_QUERY) {
            return super.fetchTableColumn(session, owner, table, dbResult);
        }
        // JDBC matches column labels without regard to case, so the upper- and lower-case names
        // used below refer to the same view columns.
        String columnName = JDBCUtils.safeGetString(dbResult, "COLUMN_NAME");
        int ordinalPos = JDBCUtils.safeGetInt(dbResult, "ORDINAL_POSITION");
        // Anything other than "YES", a missing value included, counts as NOT NULL.
        boolean isNotNull = !"YES".equals(JDBCUtils.safeGetString(dbResult, "IS_NULLABLE"));
        String typeName = JDBCUtils.safeGetString(dbResult, "DATA_TYPE");
        // Anything other than "NEVER" counts as generated, so a null value also marks the column
        // as generated.
        boolean autoGenerated = !"NEVER".equals(JDBCUtils.safeGetString(dbResult, "is_generated"));
        boolean partitioningColumn = "YES".equals(JDBCUtils.safeGetString(dbResult, "is_partitioning_column"));
        int clusteringOrderPosition = JDBCUtils.safeGetInt(dbResult, "clustering_ordinal_position");
        String collation = JDBCUtils.safeGetString(dbResult, "collation_name");
        String defaultValue = JDBCUtils.safeGetString(dbResult, "column_default");

        // Defaults kept when the type is null or unknown to the data source: VARCHAR with size
        // 65535.
        int valueType = Types.VARCHAR;
        long columnSize = 65535;
        String shortTypeName = typeName;
        if (typeName != null) {
            // Strip type parameters such as ARRAY<...> or STRUCT<...>
            int divPos = shortTypeName.indexOf('<');
            // For example, "ARRAY<STRUCT<a INT64>>" becomes "ARRAY" for the type lookup, while the
            // full string is still passed on as typeName.
            if (divPos != -1) {
                shortTypeName = shortTypeName.substring(0, divPos);
            }
            DBSDataType dataType = session.getDataSource().getLocalDataType(shortTypeName);
            if (dataType != null) {
                valueType = dataType.getTypeID();
                // Sizes are fixed by type kind, not read from the view: 19 for numeric types, 10
                // for date and time types, 65535 otherwise.
                switch (dataType.getDataKind()){
                    case NUMERIC -> columnSize = 19;
                    case DATETIME -> columnSize = 10;
                    default -> columnSize = 65535;
                }
            }
        }
        return new BQTableColumn(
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
            collation
        );
    }

    /**
     * Makes columns built by the inherited loading path BQTableColumn instances as well.
     */
    @Override
    public GenericTableColumn createTableColumnImpl(DBRProgressMonitor monitor, JDBCResultSet dbResult, GenericTableBase table, String columnName, String typeName, int valueType, int sourceType, int ordinalPos, long columnSize, long charLength, Integer scale, Integer precision, int radix, boolean notNull, String remarks, String defaultValue, boolean autoIncrement, boolean autoGenerated) {
        return new BQTableColumn(monitor, dbResult, table, columnName, typeName, valueType, sourceType, ordinalPos, columnSize, charLength,scale,precision, radix,notNull, remarks, defaultValue, autoIncrement, autoGenerated);
    }

    @Override
    public GenericTableForeignKey createTableForeignKeyImpl(GenericTableBase table, String name, String remarks, DBSEntityReferrer referencedKey, DBSForeignKeyModifyRule deleteRule, DBSForeignKeyModifyRule updateRule, DBSForeignKeyDeferability deferability, boolean persisted) {
        return new BQForeignKey(table, name, remarks, referencedKey, deleteRule, updateRule, deferability, persisted);
    }

    @Override
    public GenericUniqueKey createConstraintImpl(GenericTableBase table, String constraintName, DBSEntityConstraintType constraintType, JDBCResultSet dbResult, boolean persisted) {
        // Remarks are always passed as null.
        return new BQUniqueKey(table, constraintName, null, constraintType, dbResult, persisted);
    }


}
