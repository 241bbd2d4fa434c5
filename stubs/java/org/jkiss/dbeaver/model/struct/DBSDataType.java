// Stand-in for the host's DBSDataType.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBSDataType extends DBSObject, DBSTypedObject {
    DBSDataType getComponentType(DBRProgressMonitor monitor) throws DBException;
}
