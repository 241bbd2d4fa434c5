/*
 * Adapts a generic table to BigQuery. It adds a clustered flag derived from its columns and
 * restricts data editing by SQL dialect. When the current dialect is BIG_QUERY, which the error
 * messages call Legacy mode, the advertised features omit insert, update and delete, and those
 * three operations throw instead of delegating. Several overrides only narrow return types, such
 * as the schema to BigQueryDataset and the attributes to BigQueryTableColumn, so callers need no
 * casts.
 */
package com.renritor.db.bigquery.model;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTable;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKey;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.DBIcon;
import org.jkiss.dbeaver.model.DBPImage;
import org.jkiss.dbeaver.model.DBPImageProvider;
import org.jkiss.dbeaver.model.data.DBDDataReceiver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCExecutionSource;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class BigQueryTable extends GenericTable implements DBPImageProvider {

	private static final Log log = Log.getLog(BigQueryTable.class);

	public BigQueryTable(@NotNull GenericStructContainer container, @Nullable String tableName,
			@Nullable String tableType, @Nullable JDBCResultSet dbResult) {
		super(container, tableName, tableType, dbResult);
	}

	/**
	 * The table is clustered if any column has a non-zero clustering position. For positions 0, 0
	 * and 2, the third column returns true. A null attribute list counts as empty, and a load
	 * failure is logged and reported as false.
	 */
	@Property(viewable = true, order = 5)
	public boolean isClustered(DBRProgressMonitor monitor) {
		try {
			for (BigQueryTableColumn column : CommonUtils.safeCollection(getAttributes(monitor))) {
				if (column.getClusteringOrderPosition() != 0) {
					return true;
				}
			}
		} catch (DBException e) {
			log.error("Error reading BigQuery table columns", e);
		}
		return false;
	}

	@Override
	public String[] getSupportedFeatures() {
		// The dialect is checked on every call, so a change of dialect is reflected in the feature
		// list.
		if (BigQueryUtils.getCurrentDialect(this) == BigQueryDialect.BIG_QUERY) {
			return new String[] { "data.count", "data.filter", "data.search" };
		}

		return new String[] { "data.count", "data.filter", "data.search", "data.insert", "data.update", "data.delete" };
	}

	@Override
	public BigQueryDataset getSchema() {
		// The schema is cast to BigQueryDataset, so a schema of another type fails here with
		// ClassCastException.
		return (BigQueryDataset) super.getSchema();
	}

	/**
	 * Every table returns the same tree-table icon, whatever its table type.
	 */
	public @Nullable DBPImage getObjectImage() {
		return DBIcon.TREE_TABLE;
	}

	@Override
	public @Nullable List<BigQueryTableColumn> getAttributes(@NotNull DBRProgressMonitor monitor) throws DBException {
		return super.getAttributes(monitor);
	}

	@Override
	public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
		return super.refreshObject(monitor);
	}

	@Override
	public @Nullable List<GenericUniqueKey> getConstraints(@NotNull DBRProgressMonitor monitor) throws DBException {
		return super.getConstraints(monitor);
	}

	public Collection<? extends GenericTableForeignKey> getAssociations(@NotNull DBRProgressMonitor monitor)
			throws DBException {
		return super.getAssociations(monitor);
	}

	@Override
	public @NotNull ExecuteBatch insertData(@NotNull DBCSession session, @NotNull DBSAttributeBase[] attributes,
			@Nullable DBDDataReceiver keysReceiver, @NotNull DBCExecutionSource source, @NotNull Map<String, Object> options)
			throws DBCException {
		// The dialect is checked before anything is delegated, so in this mode no insert batch is
		// created. Update and delete follow the same rule.
		if (BigQueryUtils.getCurrentDialect(this) == BigQueryDialect.BIG_QUERY) {
			throw new DBCException("Data INSERT is not supported in Legacy mode");
		}

		return super.insertData(session, attributes, keysReceiver, source, options);
	}

	@Override
	public @NotNull ExecuteBatch updateData(@NotNull DBCSession session, @NotNull DBSAttributeBase[] updateAttributes,
			@NotNull DBSAttributeBase[] keyAttributes, @Nullable DBDDataReceiver keysReceiver,
			@NotNull DBCExecutionSource source) throws DBCException {
		if (BigQueryUtils.getCurrentDialect(this) == BigQueryDialect.BIG_QUERY) {
			throw new DBCException("Data UPDATE is not supported in Legacy mode");
		}

		return super.updateData(session, updateAttributes, keyAttributes, keysReceiver, source);
	}

	@Override
	public @NotNull ExecuteBatch deleteData(@NotNull DBCSession session, @NotNull DBSAttributeBase[] keyAttributes,
			@NotNull DBCExecutionSource source) throws DBCException {
		if (BigQueryUtils.getCurrentDialect(this) == BigQueryDialect.BIG_QUERY) {
			throw new DBCException("Data DELETE is not supported in Legacy mode");
		}

		return super.deleteData(session, keyAttributes, source);
	}
}
