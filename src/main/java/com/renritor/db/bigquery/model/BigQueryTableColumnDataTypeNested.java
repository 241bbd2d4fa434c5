package com.renritor.db.bigquery.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.bigquery.model.BQDataType;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * Nested level of a column type whose id and kind are borrowed from the local data type with the
 * same name.
 */
public class BigQueryTableColumnDataTypeNested extends BigQueryTableColumnDataTypeAbstract implements DBSDataType {

    private final BQDataType baseDataType;

    public BigQueryTableColumnDataTypeNested(BQTableColumn tableColumn, BigQueryTypeNameParser.SubType subType) {
        super(tableColumn, subType);
        // Fails with ClassCastException if the local type is not a BQDataType; a missing
        // type is stored as null and only fails later in getTypeID or getDataKind.
        baseDataType = (BQDataType) tableColumn.getDataSource().getLocalDataType(subType.getName());
    }

    @NotNull
    @Override
    public String getTypeName() {
        return subType.getName();
    }

    @Override
    public int getTypeID() {
        return baseDataType.getTypeID();
    }

    @NotNull
    @Override
    public DBPDataKind getDataKind() {
        return baseDataType.getDataKind();
    }
}
