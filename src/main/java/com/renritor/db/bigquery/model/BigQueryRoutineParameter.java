/*
 * Holds one row of BigQuery's INFORMATION_SCHEMA.PARAMETERS view as a parameter of a generic
 * procedure. The base class receives the routine's specific name as the name, along with the data
 * type, the parsed ordinal position and the kind, plus zero sizes and no extra flags. The mode,
 * parameter name, result flag, default and aggregate flag are kept as the raw strings read from
 * the view. The ordinal position, parameter name and result flag are viewable properties, and the
 * rest are hidden.
 */
package com.renritor.db.bigquery.model;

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

	BigQueryRoutineParameter(@NotNull GenericProcedure parent, @NotNull String specificName, @NotNull String ordinalPosition,
			@Nullable String paramDataType, @Nullable String parameterMode, @Nullable String parameterName,
			@Nullable String isResult, @Nullable String parameterDefault, @Nullable String isAggregate,
			@NotNull DBSProcedureParameterKind kind) {
		// Integer.valueOf requires a decimal ordinal: "2" gives 2, while null or non-numeric text
		// throws NumberFormatException before any field is set.
		super(parent, specificName, paramDataType, 0, Integer.valueOf(ordinalPosition), 0, 0, 0, false, null, kind);
		
		this.parameterMode = parameterMode;
		this.parameterName = parameterName;
		this.isResult = isResult;
		this.parameterDefault = parameterDefault;
		this.isAggregate = isAggregate;
	}

	/**
	 * The base value is re-exposed only so that it is shown first among the viewable properties.
	 */
	@Property(viewable = true, order = 1)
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
	 * The name comes from the parameter name, not the specific name given to the base class, so
	 * every parameter of one routine shows its own name.
	 */
	@Property(hidden = true)
	public String getName() {
		return getParameterName();
	}
}
