// Stand-in for the host's GenericStructContainer.
package org.jkiss.dbeaver.ext.generic.model;

import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A catalog or schema: holds tables and procedures.
 */
public interface GenericStructContainer extends DBSObject {
    @Override
    GenericDataSource getDataSource();

    GenericCatalog getCatalog();

    GenericSchema getSchema();

    TableCache getTableCache();
}
