// Stand-in for the host's GenericObjectContainer.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Container of tables (loaded through its table cache) and procedures (loaded once through the meta
 * model's loadProcedures).
 */
public abstract class GenericObjectContainer implements GenericStructContainer, DBPRefreshableObject {
    private final GenericDataSource dataSource;
    private final TableCache tableCache;
    private List<GenericProcedure> procedures;

    protected GenericObjectContainer(GenericDataSource dataSource) {
        this.dataSource = dataSource;
        this.tableCache = new TableCache(dataSource);
    }

    @Override
    public GenericDataSource getDataSource() {
        return dataSource;
    }

    @Override
    public TableCache getTableCache() {
        return tableCache;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    public List<GenericTableBase> getTables(DBRProgressMonitor monitor) throws DBException {
        return tableCache.getAllObjects(monitor, this);
    }

    public GenericTableBase getTable(DBRProgressMonitor monitor, String name) throws DBException {
        return tableCache.getObject(monitor, this, name);
    }

    public synchronized List<GenericProcedure> getProcedures(DBRProgressMonitor monitor) throws DBException {
        if (procedures == null) {
            procedures = new ArrayList<>();
            dataSource.getMetaModel().loadProcedures(monitor, this);
        }
        return procedures;
    }

    public GenericProcedure getProcedure(DBRProgressMonitor monitor, String name) throws DBException {
        for (GenericProcedure procedure : getProcedures(monitor)) {
            if (procedure.getName().equals(name)) {
                return procedure;
            }
        }
        return null;
    }

    public synchronized void addProcedure(GenericProcedure procedure) {
        procedures.add(procedure);
    }

    @Override
    public synchronized DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        tableCache.clearCache();
        procedures = null;
        return this;
    }

    @Override
    public String toString() {
        return getName();
    }
}
