// Stand-in for the host's GenericTableForeignKey.
package org.jkiss.dbeaver.ext.generic.model;

import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityAssociation;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyDeferability;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyModifyRule;

/**
 * A foreign key of a table: its columns and the key it references.
 */
public class GenericTableForeignKey implements DBSEntityAssociation, DBSEntityReferrer {
    private final GenericTableBase table;
    private final String name;
    private DBSEntityReferrer referencedKey;
    private final boolean persisted;
    private List<GenericTableForeignKeyColumnTable> columns = new ArrayList<>();

    public GenericTableForeignKey(GenericTableBase table, String name, String remarks, DBSEntityReferrer referencedKey,
                                  DBSForeignKeyModifyRule deleteRule, DBSForeignKeyModifyRule updateRule,
                                  DBSForeignKeyDeferability deferability, boolean persisted) {
        // The remarks, delete and update rules and deferability are ignored in this stub, so none
        // can be read back; the real foreign key keeps them and reports them through its own
        // getters.
        this.table = table;
        this.name = name;
        this.referencedKey = referencedKey;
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
        return DBSEntityConstraintType.FOREIGN_KEY;
    }

    @Override
    public DBSEntityReferrer getReferencedConstraint() {
        return referencedKey;
    }

    public void setReferencedConstraint(DBSEntityReferrer referencedKey) {
        this.referencedKey = referencedKey;
    }

    @Override
    public boolean isPersisted() {
        return persisted;
    }

    @Override
    public List<GenericTableForeignKeyColumnTable> getAttributeReferences(DBRProgressMonitor monitor) {
        return columns;
    }

    public void setAttributeReferences(List<GenericTableForeignKeyColumnTable> columns) throws DBException {
        this.columns = new ArrayList<>(columns);
    }

    @Override
    public String toString() {
        return name;
    }
}
