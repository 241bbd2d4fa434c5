// Stand-in for the host's AbstractDataType.
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;

public abstract class AbstractDataType<DS extends DBPDataSource> implements DBSDataType {
    private final DS dataSource;

    protected AbstractDataType(DS dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    public DS getDataSource() {
        return dataSource;
    }

    @Override
    public String getName() {
        return getTypeName();
    }

    @Override
    public DBSObject getParentObject() {
        return dataSource instanceof DBSObject parent ? parent : null;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    /**
     * Only array types have a component type.
     */
    @Override
    public DBSDataType getComponentType(DBRProgressMonitor monitor) throws DBException {
        return null;
    }

    @Override
    public String toString() {
        return getTypeName();
    }
}
