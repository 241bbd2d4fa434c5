/*
 * Describes a column's complex data type by parsing its full type name into a first subtype and
 * pairing it with a data kind supplied by the caller.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.dbeaver.model.DBPDataKind;

/**
 * Complex column data type
 */
public class BQTableColumnDataType extends BQTableColumnDataTypeAbstract {

    private DBPDataKind dataKind;

    public BQTableColumnDataType(BQTableColumn tableColumn, DBPDataKind dataKind) {
        super(tableColumn, parseSubType(tableColumn));
        this.dataKind = dataKind;
    }

    /**
     * Static because it runs inside the super call; the parser returns the first subtype, which
     * then parses the rest of the name itself.
     */
    private static BQTypeNameParser.SubType parseSubType(BQTableColumn tableColumn) {
        String fullTypeName = tableColumn.getFullTypeName();
        BQTypeNameParser parser = new BQTypeNameParser(fullTypeName);
        BQTypeNameParser.SubType subType = parser.nextSubType();
        subType.parse(parser);
        return subType;
    }

    @Override
    public String getTypeName() {
        // Return full type name
        return tableColumn.getFullTypeName();
    }

    @Override
    public int getTypeID() {
        return tableColumn.getTypeID();
    }

    @Override
    public DBPDataKind getDataKind() {
        return dataKind;
    }

}
