// Stand-in for the host's GenericTableForeignKeyColumnTable.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;

/**
 * One column of a foreign key and the column it references.
 */
public class GenericTableForeignKeyColumnTable implements DBSEntityAttributeRef {
    private final GenericTableColumn column;
    private final int ordinalPosition;
    private final GenericTableColumn referencedColumn;

    public GenericTableForeignKeyColumnTable(GenericTableForeignKey foreignKey, GenericTableColumn column, int ordinalPosition, GenericTableColumn referencedColumn) {
        // This stub drops the foreign key argument; the real class keeps it as the column's
        // parent.
        this.column = column;
        this.ordinalPosition = ordinalPosition;
        this.referencedColumn = referencedColumn;
    }

    @Override
    public GenericTableColumn getAttribute() {
        return column;
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public GenericTableColumn getReferencedColumn() {
        return referencedColumn;
    }
}
