/*
 * Adds to the generic unique key the project, schema, table and column names, plus the column's
 * positions as read from INFORMATION_SCHEMA, so that each instance describes a single key column.
 * These are shown as viewable properties in the order given by each annotation.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;

public class BQUniqueKey
    extends GenericUniqueKey
{

    private String projectName;
    private String schemaName;
    private String tableName;
    private String columnName;

    /**
     * The column's position as read from ORDINAL_POSITION; unlike the other fields, it is not
     * shown as a property.
     */
    private int ordinalPosition;
    private Integer positionInUniqueConstraint;

    public BQUniqueKey(String projectName, String schemaName, GenericTableBase table, String columnName, String constraintName, String remarks, DBSEntityConstraintType constraintType, boolean persisted, int ordinalPosition, Integer positionInUniqueConstraint) {
        super(table, constraintName, remarks, constraintType, persisted);
        this.projectName = projectName;
        this.schemaName = schemaName;
        // The table name is copied at construction time rather than read from the table on each
        // call.
        this.tableName = table.getName();
        this.columnName = columnName;

        this.ordinalPosition = ordinalPosition;
        this.positionInUniqueConstraint = positionInUniqueConstraint;
    }

    public BQUniqueKey(GenericTableBase table, String constraintName, String remarks, DBSEntityConstraintType constraintType, @NotNull JDBCResultSet dbResult, boolean persisted)
    {
        super(table, constraintName, remarks, constraintType, persisted);
    }

    @Property(viewable = true, order = 1)
    public String getProjectName() {
        return projectName;
    }

    @Property(viewable = true, order = 2)
    public String getSchemaName() {
        return schemaName;
    }

    @Property(viewable = true, order = 6)
    public String getTableName() {
        return tableName;
    }

    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    @Property(viewable = true, order = 3)
    public String getPositionInUniquieConstraint() {
        // An absent position is shown as the text NULL, since this property is a string rather
        // than a number.
        if (positionInUniqueConstraint == null) {
            return "NULL";
        }
        return String.valueOf(positionInUniqueConstraint);
    }

    @Property(viewable = true, order = 4)
    public String getColumnName() {
        return columnName;
    }

}
