// Stand-in for the host's DBSAttributeBase.
package org.jkiss.dbeaver.model.struct;

import org.jkiss.dbeaver.model.DBPNamedObject;

public interface DBSAttributeBase extends DBSTypedObject, DBPNamedObject {
    int getOrdinalPosition();
}
