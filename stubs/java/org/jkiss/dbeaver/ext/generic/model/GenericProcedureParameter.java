// Stand-in for the host's GenericProcedureParameter.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureParameterKind;

public class GenericProcedureParameter implements DBSObject {
    private final GenericProcedure procedure;
    private final String name;
    private final String typeName;
    private final int ordinalPosition;
    private final DBSProcedureParameterKind parameterKind;

    public GenericProcedureParameter(GenericProcedure procedure, String columnName, String typeName, int valueType,
                                     int ordinalPosition, long columnSize, Integer scale, Integer precision,
                                     boolean notNull, String remarks, DBSProcedureParameterKind parameterKind) {
        // valueType, columnSize, scale, precision, notNull and remarks are ignored in this stub,
        // whereas DBeaver's parameter keeps them as its type and size properties.
        this.procedure = procedure;
        this.name = columnName;
        this.typeName = typeName;
        this.ordinalPosition = ordinalPosition;
        this.parameterKind = parameterKind;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public DBSProcedureParameterKind getParameterKind() {
        return parameterKind;
    }

    @Override
    public GenericProcedure getParentObject() {
        return procedure;
    }

    @Override
    public GenericDataSource getDataSource() {
        return procedure.getDataSource();
    }

    @Override
    public boolean isPersisted() {
        return true;
    }
}
