// Stand-in for the host's DBSEntityConstraint.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityConstraint extends DBSObject {
    DBSEntityConstraintType getConstraintType();
}
