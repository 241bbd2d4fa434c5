/*
 * Represents a BigQuery table whose unique and foreign keys come from caches held on its parent
 * dataset, and whose data editing depends on the active SQL dialect. Under the BIG_QUERY dialect,
 * which the error messages call Legacy mode, only count, filter and search are advertised. In that
 * dialect insert, update and delete throw DBCException before reaching the generic implementation.
 * refreshObject clears this table's entries in both dataset caches before the generic refresh, so
 * the next key lookup reloads them. Columns are typed as BQTableColumn so their clustering
 * positions can be read.
 */
package com.renritor.db.bigquery.model;

import java.util.ArrayList;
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
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

/**
 * BigQuery table
 */
public class BQTable extends GenericTable implements DBPImageProvider {

    private static final Log log = Log.getLog(BQTable.class);

    public BQTable(GenericStructContainer container, String name, String tableType, JDBCResultSet dbResult) {
        super(container, name, tableType, dbResult);
    }



    /**
     * Returns false without loading anything when no monitor is given, true at the first column
     * with a non-zero clustering order position, and false when none has one. A failure to load
     * columns is logged and also reported as false, so callers cannot tell an error from an
     * unclustered table.
     */
    @Property(viewable = true, order = 5)
    public boolean isClustered(DBRProgressMonitor monitor) {
        if (monitor == null) {
            return false;
        }
        try {
            Collection<BQTableColumn> attributes = getAttributes(monitor);
            for (BQTableColumn column : CommonUtils.safeCollection(attributes)) {
                if (column.getClusteringOrderPosition() != 0) {
                    return true;
                }
            }
            return false;
        } catch (DBException e) {
            log.error("Error reading BigQuery table columns", e);
            return false;
        }
    }

    @Override
    public String[] getSupportedFeatures() {
        // A fresh array is returned on each call; the editing features are added only outside the
        // BIG_QUERY dialect.
        if (BQUtils.getCurrentDialect(this) == BQDialect.BIG_QUERY) {
            return new String[]{"data.count", "data.filter", "data.search"};
        }
        return new String[]{"data.count", "data.filter", "data.search",
            "data.insert", "data.update", "data.delete"};
    }

    /**
     * Assumes the table's container is a BQDataset; any other container makes the cast throw
     * ClassCastException.
     */
    @Override
    public BQDataset getSchema() {
        return (BQDataset) super.getSchema();
    }

    @Override
    public DBPImage getObjectImage() {
        return DBIcon.TREE_TABLE;
    }

    /**
     * Unchecked cast: callers use the elements as BQTableColumn, so every column the superclass
     * loaded must be one.
     */
    @Override
    public List<BQTableColumn> getAttributes(DBRProgressMonitor monitor) throws DBException {
        return (List<BQTableColumn>) super.getAttributes(monitor);
    }

    /**
     * Asks the dataset's unique-constraint cache for this table's entries, keeping only
     * BQUniqueKey instances.
     */
    @Association
    public Collection<BQUniqueKey> getUniqueKeys(DBRProgressMonitor monitor) throws DBException {
        return getSchema().getUniqueConstraintCache().getTypedObjects(monitor, getSchema(), this, BQUniqueKey.class);
    }

    @Override
    public DBSObject refreshObject(@NotNull DBRProgressMonitor monitor) throws DBException {
        // Clearing both caches before the superclass refresh means the next getUniqueKeys or
        // getAssociations call reloads keys from the database instead of the cache.
        getSchema().getUniqueConstraintCache().clearObjectCache(this);
        getSchema().getForeignKeyCache().clearObjectCache(this);
        return super.refreshObject(monitor);
    }

    @Override
    public List<GenericUniqueKey> getConstraints(DBRProgressMonitor monitor) throws DBException {
        // Copies into a new list on each call, so callers can change the result without altering
        // the collection it was built from.
        return new ArrayList<>(getUniqueKeys(monitor));
    }

    @Override
    public Collection<? extends GenericTableForeignKey> getAssociations(DBRProgressMonitor monitor) throws DBException {
        // Foreign keys live in a dataset-level cache, like the unique keys.
        return getSchema().getForeignKeyCache().getObjects(monitor, getSchema(), this);
    }

    @Override
    public DBSDataManipulator.ExecuteBatch insertData(@NotNull DBCSession session,
                                                      @NotNull DBSAttributeBase[] attributes,
                                                      @Nullable DBDDataReceiver keysReceiver,
                                                      @NotNull DBCExecutionSource source,
                                                      @Nullable Map<String, Object> options) throws DBCException {
        // The dialect is checked on each call; under BIG_QUERY the exception is thrown before any
        // batch is prepared.
        if (BQUtils.getCurrentDialect(this) == BQDialect.BIG_QUERY) {
            throw new DBCException("Data INSERT is not supported in Legacy mode");
        }
        return super.insertData(session, attributes, keysReceiver, source, options);
    }

    @Override
    public DBSDataManipulator.ExecuteBatch updateData(@NotNull DBCSession session,
                                                      @NotNull DBSAttributeBase[] updateAttributes,
                                                      @NotNull DBSAttributeBase[] keyAttributes,
                                                      @Nullable DBDDataReceiver keysReceiver,
                                                      @NotNull DBCExecutionSource source) throws DBCException {
        // Same dialect guard as for inserts, applied before the superclass builds the update
        // batch.
        if (BQUtils.getCurrentDialect(this) == BQDialect.BIG_QUERY) {
            throw new DBCException("Data UPDATE is not supported in Legacy mode");
        }
        return super.updateData(session, updateAttributes, keyAttributes, keysReceiver, source);
    }

    @Override
    public DBSDataManipulator.ExecuteBatch deleteData(@NotNull DBCSession session,
                                                      @NotNull DBSAttributeBase[] keyAttributes,
                                                      @NotNull DBCExecutionSource source) throws DBCException {
        // Same dialect guard for deletes; other dialects use the generic delete unchanged.
        if (BQUtils.getCurrentDialect(this) == BQDialect.BIG_QUERY) {
            throw new DBCException("Data DELETE is not supported in Legacy mode");
        }
        return super.deleteData(session, keyAttributes, source);
    }

}
