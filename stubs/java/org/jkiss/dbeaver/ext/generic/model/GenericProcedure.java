// Stand-in for the host's GenericProcedure.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureParameterKind;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;

/**
 * A procedure or function; its parameters load once through loadProcedureColumns.
 */
public class GenericProcedure implements DBSObject {
    private final GenericStructContainer container;
    protected String name;
    private final DBSProcedureType procedureType;
    private final String source;
    private final boolean persisted;
    private List<GenericProcedureParameter> columns;

    /**
     * The description argument is dropped in this stub, while DBeaver's procedure keeps it and
     * returns it as its description.
     */
    public GenericProcedure(GenericStructContainer container, String procedureName, String description,
                            DBSProcedureType procedureType, String source, boolean persisted) {
        this.container = container;
        this.name = procedureName;
        this.procedureType = procedureType;
        this.source = source;
        this.persisted = persisted;
    }

    @Override
    public String getName() {
        return name;
    }

    public DBSProcedureType getProcedureType() {
        return procedureType;
    }

    public String getSource() {
        return source;
    }

    public GenericStructContainer getContainer() {
        return container;
    }

    public GenericCatalog getCatalog() {
        return container.getCatalog();
    }

    public GenericSchema getSchema() {
        return container.getSchema();
    }

    public GenericPackage getPackage() {
        return null;
    }

    public GenericFunctionResultType getFunctionResultType() {
        // Always null in this stub, whereas DBeaver's procedure returns the function result type
        // it was created with.
        return null;
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @Override
    public GenericDataSource getDataSource() {
        return container.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    public synchronized List<GenericProcedureParameter> getParameters(DBRProgressMonitor monitor) throws DBException {
        if (columns == null) {
            columns = new ArrayList<>();
            loadProcedureColumns(monitor);
        }
        return columns;
    }

    protected synchronized void addColumn(GenericProcedureParameter column) {
        if (columns == null) {
            columns = new ArrayList<>();
        }
        columns.add(column);
    }

    /**
     * Reads the parameters from the driver's metadata.
     */
    public void loadProcedureColumns(DBRProgressMonitor monitor) throws DBException {
        String catalog = getCatalog() == null ? null : getCatalog().getName();
        String schema = getSchema() == null ? null : getSchema().getName();
        try (JDBCSession session = DBUtils.openMetaSession(monitor, this, "Load procedure columns");
             JDBCResultSet resultSet = session.metaDataStatement(metaData -> metaData.getProcedureColumns(catalog, schema, name, null)).executeQuery()) {
            while (resultSet.next()) {
                DBSProcedureParameterKind kind = switch (resultSet.getInt("COLUMN_TYPE")) {
                    case 1 -> DBSProcedureParameterKind.IN;
                    case 2 -> DBSProcedureParameterKind.INOUT;
                    case 4 -> DBSProcedureParameterKind.OUT;
                    case 5 -> DBSProcedureParameterKind.RETURN;
                    default -> DBSProcedureParameterKind.UNKNOWN;
                };
                // Size, scale, precision, nullability and remarks are passed as fixed 0, null or
                // false here, where DBeaver's loader reads them from the metadata row.
                addColumn(new GenericProcedureParameter(this, resultSet.getString("COLUMN_NAME"), resultSet.getString("TYPE_NAME"),
                    resultSet.getInt("DATA_TYPE"), resultSet.getInt("ORDINAL_POSITION"), 0, null, null, false, null, kind));
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, getDataSource());
        }
    }

    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        return getDataSource().getMetaModel().getProcedureDDL(monitor, this);
    }

    @Override
    public String toString() {
        return name;
    }
}
