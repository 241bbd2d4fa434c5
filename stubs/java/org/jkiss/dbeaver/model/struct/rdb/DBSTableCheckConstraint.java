// Stand-in for the host's DBSTableCheckConstraint.
package org.jkiss.dbeaver.model.struct.rdb;

import org.jkiss.dbeaver.model.struct.DBSEntityConstraint;

public interface DBSTableCheckConstraint extends DBSEntityConstraint {
    String getCheckConstraintDefinition();
}
