/*
 * Tells the generic table editor which child types a table holds: columns, unique keys, foreign
 * keys and indexes, with the first three using this package's own classes.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.dbeaver.ext.generic.edit.GenericTableManager;
import org.jkiss.dbeaver.ext.generic.model.GenericTableIndex;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class BQTableManager
    extends GenericTableManager
{
    private static final Class<? extends DBSObject>[] CHILD_TYPES = CommonUtils.array(
        BQTableColumn.class,
        BQUniqueKey.class,
        BQForeignKey.class,
        GenericTableIndex.class);

    @Override
    public Class<? extends DBSObject>[] getChildTypes() {
        return CHILD_TYPES;
    }

}
