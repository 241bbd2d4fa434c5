// Stand-in for the host's GenericTableConstraintColumn.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;

public class GenericTableConstraintColumn implements DBSEntityAttributeRef {
    private final GenericTableColumn column;
    private final int ordinalPosition;

    public GenericTableConstraintColumn(GenericUniqueKey constraint, GenericTableColumn column, int ordinalPosition) {
        // This stub drops the constraint argument; the real class keeps it and returns it as the
        // column's parent.
        this.column = column;
        this.ordinalPosition = ordinalPosition;
    }

    @Override
    public GenericTableColumn getAttribute() {
        return column;
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }
}
