// Stand-in for the host's DBSEntityConstraintType.
package org.jkiss.dbeaver.model.struct;

/**
 * Constraint kinds. Their names are the SQL words, as BigQuery's CONSTRAINT_TYPE column and DDL write them.
 */
public class DBSEntityConstraintType {
    public static final DBSEntityConstraintType PRIMARY_KEY = new DBSEntityConstraintType("PRIMARY KEY");
    public static final DBSEntityConstraintType UNIQUE_KEY = new DBSEntityConstraintType("UNIQUE");
    public static final DBSEntityConstraintType FOREIGN_KEY = new DBSEntityConstraintType("FOREIGN KEY");
    public static final DBSEntityConstraintType CHECK = new DBSEntityConstraintType("CHECK");

    private final String name;

    private DBSEntityConstraintType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
