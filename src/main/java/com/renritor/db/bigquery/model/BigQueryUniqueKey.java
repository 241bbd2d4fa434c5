/*
 * Extends the generic unique key with BigQuery key details (project, schema, table, column and
 * positions) and exposes most of them as viewable properties. The order values place project,
 * schema, position, column and table in the property view.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.meta.Property;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;

public class BigQueryUniqueKey extends GenericUniqueKey {

    private String projectName;
    private String schemaName;
    private String tableName;
    private String columnName;
    private int ordinalPosition;
    private Integer positionInUniqueConstraint;

    public BigQueryUniqueKey(String projectName, String schemaName, GenericTableBase table, String columnName, String constraintName, String remarks, DBSEntityConstraintType constraintType, boolean persisted, int ordinalPosition, @Nullable Integer positionInUniqueConstraint) {
        super(table, constraintName, remarks, constraintType, persisted);
        this.projectName = projectName;
        this.schemaName = schemaName;
        // The table name is copied when the key is built and does not follow later renames.
        this.tableName = table.getName();
        this.columnName = columnName;
        this.ordinalPosition = ordinalPosition;
        this.positionInUniqueConstraint = positionInUniqueConstraint;
    }

    /**
     * This constructor ignores dbResult and leaves the BigQuery fields at their defaults: the
     * strings are null, the ordinal is 0 and the position is null.
     */
    public BigQueryUniqueKey(GenericTableBase table, String constraintName, @Nullable String remarks, DBSEntityConstraintType constraintType, JDBCResultSet dbResult, boolean persisted) {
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
        // A missing position is shown as the text "NULL" instead of an empty value.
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
