// Stand-in for the host's GenericTableManager.
package org.jkiss.dbeaver.ext.generic.edit;

import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKey;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

/**
 * Manager of tables; the host edits the child types it names together with their table.
 */
public class GenericTableManager {
    @SuppressWarnings("unchecked")
    private static final Class<? extends DBSObject>[] CHILD_TYPES = CommonUtils.array(
        GenericTableColumn.class, GenericUniqueKey.class, GenericTableForeignKey.class);

    public Class<? extends DBSObject>[] getChildTypes() {
        return CHILD_TYPES;
    }
}
