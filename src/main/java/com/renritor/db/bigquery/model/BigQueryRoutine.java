/*
 * Models a BigQuery routine with its catalog, schema, creation and alteration times, DDL, external
 * language and body, and several of these appear as viewable properties. The second constructor is
 * the one that fills these fields. It passes the DDL to the superclass as the source text and
 * keeps the separate source argument as the body. Parameters are loaded on request from the
 * dataset's INFORMATION_SCHEMA.PARAMETERS view, filtered by this routine's name. For each row, the
 * parameter mode, or when it is absent the result flag, decides the parameter kind. Each row then
 * becomes a BigQueryRoutineParameter added as a column.
 */
package com.renritor.db.bigquery.model;

import java.sql.SQLException;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog.CatalogNameTermProvider;
import org.jkiss.dbeaver.ext.generic.model.GenericFunctionResultType;
import org.jkiss.dbeaver.ext.generic.model.GenericPackage;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema.SchemaNameTermProvider;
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

@SuppressWarnings("nls")
public class BigQueryRoutine extends GenericProcedure {

	/**
	 * The catalog and schema fields are assigned only by the second constructor. After the first
	 * constructor, getCatalog and getSchema return null.
	 */
	private GenericCatalog catalog;
	private GenericSchema schema;

	private String createdTime;
	private String lastAlteredTime;

	private String ddl;
	private String extLang;
	private String body;

	public BigQueryRoutine(@NotNull GenericStructContainer container, @NotNull String procName,
			@NotNull String description, @NotNull DBSProcedureType procedureType, @NotNull String source,
			boolean persisted) {
		super(container, procName, description, procedureType, source, persisted);
	}

	public BigQueryRoutine(@NotNull GenericCatalog catalog, @NotNull GenericSchema schema, @NotNull String specificName,
			@Nullable String description, @NotNull String createdTime, @NotNull String lastAlteredTime,
			@NotNull String ddl, @Nullable String extLang, @NotNull DBSProcedureType type, @Nullable String source,
			boolean persisted) {
		// The catalog serves as the container, and the DDL, not the source argument, becomes the
		// superclass's source text.
		super(catalog, specificName, description, type, ddl, persisted);
		this.catalog = catalog;
		this.schema = schema;
		this.createdTime = createdTime;
		this.lastAlteredTime = lastAlteredTime;
		this.ddl = ddl;
		this.extLang = extLang;
		// The body holds the source argument, which may be null, and is what getBodyExtLang shows.
		this.body = source;
	}

	@Override
	@Property(viewable = true, order = 1, labelProvider = CatalogNameTermProvider.class)
	public GenericCatalog getCatalog() {
		return catalog;
	}

	@Override
	@Property(viewable = true, order = 2, labelProvider = SchemaNameTermProvider.class)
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
	 * This override and the getPackage one only change the property annotation to hidden. The
	 * value still comes from the superclass.
	 */
	@Override
	@Property(hidden = true)
	public GenericFunctionResultType getFunctionResultType() {
		return super.getFunctionResultType();
	}

	@Override
	@Property(hidden = true)
	public GenericPackage getPackage() {
		return super.getPackage();
	}

	public String getDDL() {
		return ddl;
	}

	public String getExtLang() {
		return extLang;
	}

	/**
	 * This returns the routine body, not the external language string held in extLang.
	 */
	@Property(viewable = true, order = 6)
	public String getBodyExtLang() {
		return body;
	}

	/**
	 * The view path is built from getCatalog and getSchema, so the routine must have been made
	 * with the second constructor. Each result row appends one parameter through addColumn.
	 */
	public void loadProcedureColumns(DBRProgressMonitor monitor) throws DBException {
		try (JDBCSession session = DBUtils.openMetaSession(monitor, this, "Load procedure columns")) {

			// The catalog and schema are quoted as DBUtils requires, while the
			// INFORMATION_SCHEMA.PARAMETERS part is written literally. For catalog p and dataset d
			// this yields p.d.INFORMATION_SCHEMA.PARAMETERS.
			try (JDBCPreparedStatement dbStat = session.prepareStatement("SELECT * FROM "
					+ DBUtils.getQuotedIdentifier(this.getCatalog()) + "." + DBUtils.getQuotedIdentifier(getSchema())
					+ ".INFORMATION_SCHEMA.PARAMETERS WHERE SPECIFIC_NAME = ?")) {

				// Binding the routine name as the only parameter limits the rows to this routine's
				// parameters.
				dbStat.setString(1, name);
				try (JDBCResultSet dbResult = dbStat.executeQuery()) {
					while (dbResult.next()) {
						final String specificName = JDBCUtils.safeGetString(dbResult, "SPECIFIC_NAME");
						final String ordinalPosition = JDBCUtils.safeGetString(dbResult, "ORDINAL_POSITION");
						final String paramDataType = JDBCUtils.safeGetString(dbResult, "DATA_TYPE");
						final String paramMode = JDBCUtils.safeGetString(dbResult, "PARAMETER_MODE");
						final String paramName = JDBCUtils.safeGetString(dbResult, "PARAMETER_NAME");
						final String isResult = JDBCUtils.safeGetString(dbResult, "IS_RESULT");
						final String parameterDefault = JDBCUtils.safeGetString(dbResult, "PARAMETER_DEFAULT");
						final String isAggregate = JDBCUtils.safeGetString(dbResult, "IS_AGGREGATE");

						// UNKNOWN is the fallback whenever neither the mode nor the result flag
						// gives a known kind.
						DBSProcedureParameterKind parameterKind = DBSProcedureParameterKind.UNKNOWN;
						if (paramMode != null) {
							// Modes are matched exactly and case-sensitively. The literal string
							// "NULL" and any unrecognised mode both give UNKNOWN.
							parameterKind = switch (paramMode) {
							case "IN" -> DBSProcedureParameterKind.IN;
							case "OUT" -> DBSProcedureParameterKind.OUT;
							case "INOUT" -> DBSProcedureParameterKind.INOUT;
							case "NULL" -> DBSProcedureParameterKind.UNKNOWN;
							default -> DBSProcedureParameterKind.UNKNOWN;
							};
						} else {
							// Without a mode, the result flag tells a return value from an input
							parameterKind = switch (isResult) {
							// "NO" marks an input and "YES" a return value, for example a
							// function's result row. Any other flag leaves the kind UNKNOWN.
							case "NO" -> DBSProcedureParameterKind.IN;
							case "YES" -> DBSProcedureParameterKind.RETURN;
							default -> DBSProcedureParameterKind.UNKNOWN;
							};
						}

						// The ordinal position is passed as text and parsed to an int in the
						// parameter constructor.
						final BigQueryRoutineParameter procedureParam = new BigQueryRoutineParameter(this, specificName,
								ordinalPosition, paramDataType, paramMode, paramName, isResult, parameterDefault, isAggregate,
								parameterKind);

						this.addColumn(procedureParam);
					}
				}
			}

		} catch (SQLException ex) {
			// SQL failures from preparing, executing or reading are rethrown as a database
			// exception tied to this data source.
			throw new DBDatabaseException(ex, getDataSource());
		}
	}
}
