/*
 * Models a BigQuery routine with its catalog, dataset, timestamps, DDL and body, and loads its
 * parameters from the dataset's INFORMATION_SCHEMA.PARAMETERS view. The full constructor stores
 * the catalog and schema in its own fields. The overridden getCatalog and getSchema return those
 * fields, and loadProcedureColumns uses them to qualify the view. Each result row becomes a
 * BQRoutineParameter whose kind comes from PARAMETER_MODE, or from IS_RESULT when the mode is
 * null. Each parameter is then passed to addColumn.
 */
package com.renritor.db.bigquery.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericFunctionResultType;
import org.jkiss.dbeaver.ext.generic.model.GenericPackage;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureParameterKind;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;

/**
 * BQ Routine
 */
public class BQRoutine extends GenericProcedure {
    /**
     * Returned by the overridden getCatalog and getSchema; only the full constructor sets these
     * fields, so they stay null for routines made by the other constructor.
     */
    private GenericCatalog catalog;
    private GenericSchema schema;
    private String createdTime;
    private String lastAlteredTime;
    private String ddl;
    private String extLang;
    private String body;

    /**
     * Sets none of this class's own fields, so catalog, schema, timestamps, DDL, language and body
     * all stay null, and loadProcedureColumns has no catalog or schema to qualify its query with.
     */
    public BQRoutine(GenericStructContainer container, String name, String description, DBSProcedureType procedureType, String source, boolean persisted) {
        super(container, name, description, procedureType, source, persisted);
    }


    public BQRoutine(GenericCatalog catalog, GenericSchema schema, String name, String description, String createdTime,
        String lastAlteredTime, String ddl, String extLang, DBSProcedureType type, String source, boolean persisted) {
        // The superclass receives the ddl argument as its source, while the source argument is
        // kept separately in body and shown through getBodyExtLang.
        super(catalog, name, description, type, ddl, persisted);
        this.catalog = catalog;
        this.schema = schema;
        this.createdTime = createdTime;
        this.lastAlteredTime = lastAlteredTime;
        this.ddl = ddl;
        this.extLang = extLang;
        this.body = source;

    }

    @Property(viewable = true, order = 1, labelProvider = GenericCatalog.CatalogNameTermProvider.class)
    @Override
    public GenericCatalog getCatalog() {
        return catalog;
    }

    @Property(viewable = true, order = 2, labelProvider = GenericSchema.SchemaNameTermProvider.class)
    @Override
    public GenericSchema getSchema() {
        return schema;
    }

    @Property(viewable = true, order = 3)
    public String getCreatedTime() {
        return createdTime;
    }

    @Property(viewable = true, order = 4)
    public String getLastAlteredTime() {
        return lastAlteredTime;
    }

    /**
     * Overridden only to hide these inherited values from the property view; the result is the
     * superclass's.
     */
    @Property(hidden = true)
    @Override
    public GenericFunctionResultType getFunctionResultType() {
        return super.getFunctionResultType();
    }

    @Property(hidden = true)
    @Override
    public GenericPackage getPackage() {
        return super.getPackage();
    }

    public String getDDL() {
        return ddl;
    }
    public String getExtLang() {
        return extLang;
    }
    @Property(viewable = true, order = 6)
    public String getBodyExtLang() {
        return body;
    }

    /**
     * Runs one query per call over a metadata session and calls addColumn once per returned row,
     * in the order the view returns them.
     */
    public void loadProcedureColumns(DBRProgressMonitor monitor)
        throws DBException
    {
        try (JDBCSession session = DBUtils.openMetaSession(monitor, this, "Load procedure columns")) {
            // Identifiers are quoted and joined as catalog.schema.INFORMATION_SCHEMA.PARAMETERS;
            // the routine name is bound as a statement parameter, not spliced into the SQL.
            try (JDBCPreparedStatement dbStat = session.prepareStatement(
                "SELECT * FROM "+ DBUtils.getQuotedIdentifier(getCatalog())+"."+DBUtils.getQuotedIdentifier(getSchema())+".INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_NAME = ?"))
            {
                dbStat.setString(1, name);
                try (JDBCResultSet dbResult = dbStat.executeQuery()) {
                    while (dbResult.next()) {
                        // Because of the filter this equals the routine name; it becomes the
                        // parameter's specific name.
                        String specificName         = JDBCUtils.safeGetString(dbResult, "SPECIFIC_NAME");
                        // Every column is read as a string; ORDINAL_POSITION is turned into a
                        // number later, in the BQRoutineParameter constructor.
                        String position             = JDBCUtils.safeGetString(dbResult, "ORDINAL_POSITION");
                        String dataType             = JDBCUtils.safeGetString(dbResult, "DATA_TYPE");
                        String parameterMode        = JDBCUtils.safeGetString(dbResult, "PARAMETER_MODE");
                        String parameterName        = JDBCUtils.safeGetString(dbResult, "PARAMETER_NAME");
                        String isResult             = JDBCUtils.safeGetString(dbResult, "IS_RESULT");
                        String parameterDefault     = JDBCUtils.safeGetString(dbResult, "PARAMETER_DEFAULT");
                        String isAggregate          = JDBCUtils.safeGetString(dbResult, "IS_AGGREGATE");

                        DBSProcedureParameterKind parameterType;
                        // A non-null mode maps IN, OUT and INOUT directly; the literal text NULL
                        // and any other value both give UNKNOWN.
                        if (parameterMode != null) {
                            switch (parameterMode) {
                                case "IN":
                                    parameterType = DBSProcedureParameterKind.IN;
                                    break;
                                case "OUT":
                                    parameterType = DBSProcedureParameterKind.OUT;
                                    break;
                                case "INOUT":
                                    parameterType = DBSProcedureParameterKind.INOUT;
                                    break;
                                case "NULL":
                                    parameterType = DBSProcedureParameterKind.UNKNOWN;
                                    break;
                                default:
                                    parameterType = DBSProcedureParameterKind.UNKNOWN;
                                    break;
                            }
                        }
                        else {
                            // With no mode, IS_RESULT decides: YES marks the return value, NO is
                            // treated as an input, anything else is UNKNOWN. Switching on a null
                            // String throws NullPointerException, so each row needs either a mode
                            // or an IS_RESULT value.
                            switch (isResult) {
                                case "YES":
                                    parameterType = DBSProcedureParameterKind.RETURN;
                                    break;
                                case "NO":
                                    parameterType = DBSProcedureParameterKind.IN;
                                    break;
                                default:
                                    parameterType = DBSProcedureParameterKind.UNKNOWN;
                                    break;
                            }
                        }

                        // The raw mode and IS_RESULT strings are kept on the parameter next to the
                        // derived kind.
                        BQRoutineParameter parameter = new BQRoutineParameter(this, specificName, position, dataType, parameterMode, parameterName, isResult, parameterDefault, isAggregate, parameterType);
                        addColumn(parameter);
                    }
                }
            } catch (SQLException e) {
                // Failures from preparing, binding or reading are rethrown as DBDatabaseException
                // tied to this data source; the session is still closed by the outer try.
                throw new DBDatabaseException(e, getDataSource());
            }
        }
    }



}
