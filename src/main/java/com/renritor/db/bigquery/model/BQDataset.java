/*
 * Represents a BigQuery dataset as a generic schema with its own caches for ML models, unique
 * constraints and foreign keys. The two constraint caches are built on this schema's table cache,
 * and refreshObject empties all three caches before the inherited refresh.
 */
package com.renritor.db.bigquery.model;

import java.util.Collection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.model.meta.Association;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class BQDataset extends GenericSchema {
    private static final Log log = Log.getLog(BQDataset.class);
    private final BQMLModelCache mlModelCache = new BQMLModelCache();
    /**
     * Both constraint caches take the schema's table cache at field initialisation, which runs
     * after the GenericSchema constructor has returned.
     */
    private final BQUniqueConstraintCache uniqueConstraintCache = new BQUniqueConstraintCache(getTableCache());
    private final BQForeignKeyCache foreignKeyCache = new BQForeignKeyCache(getTableCache());

    public BQDataset(GenericDataSource dataSource, GenericCatalog catalog, String schemaName) {
        super(dataSource, catalog, schemaName);
    }

    @Override
    public synchronized DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        // The caches are cleared before the parent refresh, so models and keys reload on next
        // access.
        mlModelCache.clearCache();
        if (uniqueConstraintCache != null) {
            uniqueConstraintCache.clearCache();
        }
        foreignKeyCache.clearCache();
        return super.refreshObject(monitor);
    }

    @Association
    public Collection<BQMLModel> getMlModels(DBRProgressMonitor monitor) throws DBException {
        // ML models are loaded through the cache on the first call and served from it until
        // refreshObject clears it.
        return mlModelCache.getAllObjects(monitor, this);
    }

    public BQUniqueConstraintCache getUniqueConstraintCache() {
        return uniqueConstraintCache;
    }

    public BQForeignKeyCache getForeignKeyCache() {
        return foreignKeyCache;
    }
}
