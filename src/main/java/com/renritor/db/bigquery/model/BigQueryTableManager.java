/*
 * Lists the child object types that the BigQuery table editor manages.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.generic.edit.GenericTableManager;
import org.jkiss.dbeaver.ext.generic.model.GenericTableIndex;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.utils.CommonUtils;

public class BigQueryTableManager extends GenericTableManager {
    private static final Class<? extends DBSObject>[] CHILD_TYPES = CommonUtils.array(
        BigQueryTableColumn.class,
        BigQueryUniqueKey.class,
        BigQueryForeignKey.class,
        GenericTableIndex.class);

    @NotNull
    @Override
    public Class<? extends DBSObject>[] getChildTypes()
    {
        // Returns the one shared static array, so callers must not modify it.
        return CHILD_TYPES;
    }
}
