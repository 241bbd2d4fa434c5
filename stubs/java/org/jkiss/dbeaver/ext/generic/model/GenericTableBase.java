// Stand-in for the host's GenericTableBase.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBPQualifiedObject;
import org.jkiss.dbeaver.model.DBPRefreshableObject;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityType;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A table or view; its columns come from the container's table cache.
 */
public abstract class GenericTableBase implements DBSEntity, DBPQualifiedObject, DBPRefreshableObject {
    private final GenericStructContainer container;
    private final String name;
    private final String tableType;
    private final boolean persisted;

    protected GenericTableBase(GenericStructContainer container, String name, String tableType, JDBCResultSet dbResult) {
        this.container = container;
        this.name = name;
        this.tableType = tableType;
        this.persisted = dbResult != null;
    }

    public abstract boolean isView();

    public GenericStructContainer getContainer() {
        return container;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getTableType() {
        return tableType;
    }

    public GenericCatalog getCatalog() {
        return container.getCatalog();
    }

    public GenericSchema getSchema() {
        return container.getSchema();
    }

    @Override
    public GenericDataSource getDataSource() {
        return container.getDataSource();
    }

    @Override
    public DBSObject getParentObject() {
        return container;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public DBSEntityType getEntityType() {
        return isView() ? DBSEntityType.VIEW : DBSEntityType.TABLE;
    }

    @Override
    public String getFullyQualifiedName(DBPEvaluationContext context) {
        return DBUtils.getFullQualifiedName(getDataSource(), getCatalog(), getSchema(), this);
    }

    @Override
    public List<? extends GenericTableColumn> getAttributes(DBRProgressMonitor monitor) throws DBException {
        return container.getTableCache().getChildren(monitor, container, this);
    }

    @Override
    public GenericTableColumn getAttribute(DBRProgressMonitor monitor, String attributeName) throws DBException {
        for (GenericTableColumn column : getAttributes(monitor)) {
            if (column.getName().equals(attributeName)) {
                return column;
            }
        }
        return null;
    }

    /**
     * Keys the host reads for any table: none without the database's own key support.
     */
    @Override
    public Collection<? extends GenericUniqueKey> getConstraints(DBRProgressMonitor monitor) throws DBException {
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends GenericTableForeignKey> getAssociations(DBRProgressMonitor monitor) throws DBException {
        // Foreign keys and references are always empty in this stub, whereas DBeaver's table loads
        // them from the driver's metadata.
        return Collections.emptyList();
    }

    @Override
    public Collection<? extends DBSEntityAssociation> getReferences(DBRProgressMonitor monitor) throws DBException {
        return Collections.emptyList();
    }

    public String getObjectDefinitionText(DBRProgressMonitor monitor, Map<String, Object> options) throws DBException {
        return getDataSource().getMetaModel().getTableDDL(monitor, this, options);
    }

    @Override
    public DBSObject refreshObject(DBRProgressMonitor monitor) throws DBException {
        container.getTableCache().clearChildrenCache(this);
        return this;
    }

    @Override
    public String toString() {
        return getFullyQualifiedName(DBPEvaluationContext.UI);
    }
}
