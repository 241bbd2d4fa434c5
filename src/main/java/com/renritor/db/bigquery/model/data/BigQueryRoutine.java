/*
 * Models a BigQuery routine that carries its own catalog, schema, creation and alteration times,
 * DDL, external language and body text, and shows them as ordered viewable properties. It also
 * hides the inherited result type and package properties. loadProcedureColumns reads the routine's
 * rows from the dataset's INFORMATION_SCHEMA.PARAMETERS view. Each row becomes a
 * BigQueryRoutineParameter whose parameter kind comes from PARAMETER_MODE, or from IS_RESULT when
 * there is no mode, and is added as a column of this routine.
 */
package com.renritor.db.bigquery.model.data;

import java.sql.SQLException;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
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
 * BigQuery extended procedure
 */
public class BigQueryRoutine extends GenericProcedure {

    /**
     * Only the second constructor sets these fields, so with the first constructor they stay null,
     * and getCatalog and getSchema then return null.
     */
    private GenericCatalog catalog;
    private GenericSchema schema;
    private String createdTime;
    private String lastAlteredTime;
    private String ddl;
    private String extLang;

    /**
     * Holds the description constructor argument and is returned by getBodyExtLang, separate from
     * the remarks passed to the superclass.
     */
    private String body;

    public BigQueryRoutine(
        @NotNull GenericStructContainer container,
        @NotNull String name,
        @NotNull String description,
        @NotNull DBSProcedureType procedureType,
        @NotNull String source,
        boolean persisted
    ) {
        super(container, name, description, procedureType, source, persisted);
    }

    public BigQueryRoutine(
        @NotNull GenericCatalog catalog,
        @NotNull GenericSchema schema,
        @NotNull String specificName,
        @Nullable String remarks,
        @NotNull String createdTime,
        @NotNull String lastAlteredTime,
        @NotNull String ddl,
        @Nullable String extLang,
        @NotNull DBSProcedureType procedureType,
        @Nullable String description,
        boolean persisted
    ) {
        // The catalog is the container handed to the superclass, the remarks become its
        // description and the DDL serves as its source text.
        super(catalog, specificName, remarks, procedureType, ddl, persisted);
        this.catalog = catalog;
        this.schema = schema;
        this.createdTime = createdTime;
        this.lastAlteredTime = lastAlteredTime;
        this.ddl = ddl;
        this.extLang = extLang;
        this.body = description;
    }

    @Property(viewable = true, order = 1)
    @Override
    public GenericCatalog getCatalog() {
        return catalog;
    }

    @Property(viewable = true, order = 2)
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
     * Appends one parameter column per matching row, in the order the query returns them, and
     * opens and closes its own metadata session.
     */
    public void loadProcedureColumns(DBRProgressMonitor monitor) throws DBException {
        try (JDBCSession session = DBUtils.openMetaSession(monitor, this, "Load procedure columns")) {
            // The view is qualified as catalog.schema.INFORMATION_SCHEMA.PARAMETERS, with both
            // identifiers quoted by DBUtils, while the routine name is bound as a parameter
            // instead of being concatenated.
            try (final JDBCPreparedStatement dbStat = session.prepareStatement("SELECT * FROM " +
                DBUtils.getQuotedIdentifier(getCatalog()) + "." +
                DBUtils.getQuotedIdentifier(getSchema()) +
                ".INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_NAME = ?")) {
                // The filter matches SPECIFIC_NAME against this routine's name, so only its own
                // parameters come back.
                dbStat.setString(1, name);
                try (final JDBCResultSet dbResult = dbStat.executeQuery()) {
                    while (dbResult.next()) {
                        String specificName = JDBCUtils.safeGetString(dbResult, "SPECIFIC_NAME");
                        String ordinalPosition = JDBCUtils.safeGetString(dbResult, "ORDINAL_POSITION");
                        String dataType = JDBCUtils.safeGetString(dbResult, "DATA_TYPE");
                        String parameterMode = JDBCUtils.safeGetString(dbResult, "PARAMETER_MODE");
                        String parameterName = JDBCUtils.safeGetString(dbResult, "PARAMETER_NAME");
                        String isResult = JDBCUtils.safeGetString(dbResult, "IS_RESULT");
                        String parameterDefault = JDBCUtils.safeGetString(dbResult, "PARAMETER_DEFAULT");
                        String isAggregate = JDBCUtils.safeGetString(dbResult, "IS_AGGREGATE");
                        // Stays UNKNOWN when PARAMETER_MODE holds a value other than IN, OUT or
                        // INOUT, or when the mode is null and IS_RESULT is neither YES nor NO.
                        DBSProcedureParameterKind parameterType = DBSProcedureParameterKind.UNKNOWN;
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
                            }
                        } else {
                            // With no mode, IS_RESULT decides the kind: for example, a row with a
                            // null mode and IS_RESULT "YES" becomes a RETURN parameter, while "NO"
                            // makes it an IN parameter.
                            switch (isResult) {
                                case "YES":
                                    parameterType = DBSProcedureParameterKind.RETURN;
                                    break;
                                case "NO":
                                    parameterType = DBSProcedureParameterKind.IN;
                                    break;
                            }
                        }
                        // The raw SPECIFIC_NAME is passed as the parameter's name, and the
                        // column's own label goes in separately as parameterName. The raw mode and
                        // result strings are kept next to the derived kind.
                        BigQueryRoutineParameter procedureParameter = new BigQueryRoutineParameter(
                            this,
                            specificName,
                            ordinalPosition,
                            dataType,
                            parameterMode,
                            parameterName,
                            isResult,
                            parameterDefault,
                            isAggregate,
                            parameterType
                        );
                        addColumn(procedureParameter);
                    }
                }
            } catch (SQLException e) {
                // Wraps the JDBC failure in a DBException tied to this routine's data source, so
                // callers deal with a single exception type.
                throw new DBException(e, getDataSource());
            }
        }
    }

}
