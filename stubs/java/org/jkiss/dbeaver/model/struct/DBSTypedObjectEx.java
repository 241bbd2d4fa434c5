// Stand-in for the host's DBSTypedObjectEx.
package org.jkiss.dbeaver.model.struct;

public interface DBSTypedObjectEx extends DBSTypedObject {
    DBSDataType getDataType();
}
