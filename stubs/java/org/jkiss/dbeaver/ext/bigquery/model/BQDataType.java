// Stand-in for the host's BQDataType.
package org.jkiss.dbeaver.ext.bigquery.model;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.impl.struct.AbstractDataType;

/**
 * A BigQuery type with its JDBC type and data kind.
 */
public class BQDataType extends AbstractDataType<BQDataSource> {
    private final String typeName;
    private final int typeId;
    private final DBPDataKind dataKind;

    public BQDataType(BQDataSource dataSource, String typeName, int typeId, DBPDataKind dataKind) {
        super(dataSource);
        this.typeName = typeName;
        this.typeId = typeId;
        this.dataKind = dataKind;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getTypeID() {
        return typeId;
    }

    @Override
    public DBPDataKind getDataKind() {
        return dataKind;
    }
}
