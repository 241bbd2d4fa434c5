/*
 * Holds one row of the routine parameter view. The specific name, type and ordinal position go to
 * the generic parameter, and the remaining columns are kept as strings for display.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedureParameter;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureParameterKind;

public class BQRoutineParameter extends GenericProcedureParameter {

    private String parameterName;
    private String parameterMode;
    private String isResult;
    private String parameterDefault;
    private String isAggregate;

    BQRoutineParameter(GenericProcedure procedure, String specificName, String position, String dataType, String parameterMode, String parameterName, String isResult, String parameterDefault, String isAggregate, DBSProcedureParameterKind parameterKind) {
        // Integer.valueOf parses the position text, so "2" becomes position 2, while a null or
        // non-numeric ORDINAL_POSITION throws NumberFormatException. The remaining numeric
        // arguments are fixed at 0, and the boolean at false.
        super(procedure, specificName, dataType, 0, Integer.valueOf(position), 0, 0, 0, false, null, parameterKind);
        this.parameterMode = parameterMode;
        this.parameterName = parameterName;
        this.isResult = isResult;
        this.parameterDefault = parameterDefault;
        this.isAggregate = isAggregate;
    }


    @Property(viewable = true, order = 1)
    @Override
    public int getOrdinalPosition() {
        return super.getOrdinalPosition();
    }

    @Property(viewable = true, order = 2)
    public String getParameterName() {
        return parameterName;
    }


    @Property(viewable = true, order = 3)
    public String getIsResult() {
        return isResult;
    }

    @Property(hidden = true)
    public String getParameterMode() {
        return parameterMode;
    }

    @Property(hidden = true)
    public String getParameterDefault() {
        return parameterDefault;
    }

    @Property(hidden = true)
    public String getIsAggregate() {
        return isAggregate;
    }

    /**
     * Reports PARAMETER_NAME rather than the specific name handed to the superclass, which for
     * these rows is the routine's name.
     */
    @Property(hidden = true)
    public String getName() {
        return getParameterName();
    }
}
