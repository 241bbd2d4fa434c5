/*
 * Makes a type node usable as a data type: its name is the node's bare name, such as STRUCT, ARRAY
 * or INT64, while its type id and data kind come from the BQDataType the data source registers
 * under that name, looked up once in the constructor.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.dbeaver.ext.bigquery.model.BQDataType;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.struct.DBSDataType;

public class BQTableColumnDataTypeNested extends BQTableColumnDataTypeAbstract implements DBSDataType {

    private final BQDataType baseDataType;

    public BQTableColumnDataTypeNested(BQTableColumn tableColumn, BQTypeNameParser.SubType subType) {
        super(tableColumn, subType);
        baseDataType = (BQDataType) tableColumn.getDataSource().getLocalDataType(subType.getName());
    }

    @Override
    public String getTypeName() {
        return subType.getName();
    }

    @Override
    public int getTypeID() {
        return baseDataType.getTypeID();
    }

    @Override
    public DBPDataKind getDataKind() {
        return baseDataType.getDataKind();
    }
}
