/*
 * Models one routine parameter as read by BigQueryRoutine.loadProcedureColumns. It stores the raw
 * PARAMETERS view columns and shows ordinal position, parameter name and result flag as ordered
 * viewable properties. Mode, default, aggregate flag and the inherited name are hidden.
 */
package com.renritor.db.bigquery.model.data;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedureParameter;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureParameterKind;

public class BigQueryRoutineParameter extends GenericProcedureParameter {

    private String parameterName;
    private String parameterMode;
    private String isResult;
    private String parameterDefault;
    private String isAggregate;


    BigQueryRoutineParameter(
        @NotNull GenericProcedure procedure,
        @NotNull String name,
        @NotNull String ordinalPosition,
        @Nullable String dataTypeName,
        @Nullable String parameterMode,
        @Nullable String parameterName,
        @Nullable String isResult,
        @Nullable String parameterDefault,
        @Nullable String isAggregate,
        @NotNull DBSProcedureParameterKind parameterType
    ) {
        // The ordinal position arrives as text and is parsed with Integer.valueOf, so "2" becomes
        // position 2. The other numeric attributes are zero, and the not-required flag and null
        // default go to the superclass.
        super(procedure, name, dataTypeName, 0, Integer.valueOf(ordinalPosition), 0, 0, 0, false, null, parameterType);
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
        return this.parameterName;
    }

    @Property(viewable = true, order = 3)
    public String getIsResult() {
        return this.isResult;
    }

    @Property(hidden = true)
    public String getParameterMode() {
        return this.parameterMode;
    }

    @Property(hidden = true)
    public String getParameterDefault() {
        return this.parameterDefault;
    }

    @Property(hidden = true)
    public String getIsAggregate() {
        return this.isAggregate;
    }

    /**
     * Hidden because name holds the routine's SPECIFIC_NAME, which would repeat on every
     * parameter. The label each parameter has is shown through getParameterName.
     */
    @Property(hidden = true)
    @Override
    public String getName() {
        return super.getName();
    }

}
