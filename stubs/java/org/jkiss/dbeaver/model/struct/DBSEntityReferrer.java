// Stand-in for the host's DBSEntityReferrer.
package org.jkiss.dbeaver.model.struct;

import java.util.List;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSEntityReferrer extends DBSEntityConstraint {
    List<? extends DBSEntityAttributeRef> getAttributeReferences(DBRProgressMonitor monitor);
}
