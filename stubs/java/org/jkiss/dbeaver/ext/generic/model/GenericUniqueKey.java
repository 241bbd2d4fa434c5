// Stand-in for the host's GenericUniqueKey.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;

/**
 * A primary, unique or check key of a table with its columns.
 */
public class GenericUniqueKey implements DBSEntityReferrer {
    private final GenericTableBase table;
    private final String name;
    private final DBSEntityConstraintType constraintType;
    private final boolean persisted;
    private List<GenericTableConstraintColumn> columns = new ArrayList<>();

    public GenericUniqueKey(GenericTableBase table, String name, String remarks, DBSEntityConstraintType constraintType, boolean persisted) {
        // This stub drops the remarks; the real key keeps them as its description.
        this.table = table;
        this.name = name;
        this.constraintType = constraintType;
        this.persisted = persisted;
    }

    public GenericTableBase getTable() {
        return table;
    }

    @Override
    public GenericTableBase getParentObject() {
        return table;
    }

    @Override
    public GenericDataSource getDataSource() {
        return table.getDataSource();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBSEntityConstraintType getConstraintType() {
        return constraintType;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public List<GenericTableConstraintColumn> getAttributeReferences(DBRProgressMonitor monitor) {
        return columns;
    }

    public void setAttributeReferences(List<GenericTableConstraintColumn> columns) {
        this.columns = new ArrayList<>(columns);
    }

    @Override
    public String toString() {
        return name;
    }
}
