// Stand-in for the host's BQDataSource.
package org.jkiss.dbeaver.ext.bigquery.model;

import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;

/**
 * The host's BigQuery data source: knows BigQuery's type names.
 */
public class BQDataSource extends GenericDataSource {
    private final Map<String, BQDataType> dataTypes = new LinkedHashMap<>();

    public BQDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel);
        addType("INT64", Types.BIGINT, DBPDataKind.NUMERIC);
        addType("INTEGER", Types.BIGINT, DBPDataKind.NUMERIC);
        addType("FLOAT64", Types.DOUBLE, DBPDataKind.NUMERIC);
        addType("NUMERIC", Types.NUMERIC, DBPDataKind.NUMERIC);
        addType("BIGNUMERIC", Types.NUMERIC, DBPDataKind.NUMERIC);
        addType("BOOL", Types.BOOLEAN, DBPDataKind.BOOLEAN);
        addType("STRING", Types.VARCHAR, DBPDataKind.STRING);
        addType("BYTES", Types.VARBINARY, DBPDataKind.BINARY);
        addType("DATE", Types.DATE, DBPDataKind.DATETIME);
        addType("TIME", Types.TIME, DBPDataKind.DATETIME);
        addType("DATETIME", Types.TIMESTAMP, DBPDataKind.DATETIME);
        addType("TIMESTAMP", Types.TIMESTAMP_WITH_TIMEZONE, DBPDataKind.DATETIME);
        addType("INTERVAL", Types.VARCHAR, DBPDataKind.STRING);
        addType("JSON", Types.OTHER, DBPDataKind.STRING);
        addType("GEOGRAPHY", Types.OTHER, DBPDataKind.OBJECT);
        addType("STRUCT", Types.STRUCT, DBPDataKind.STRUCT);
        addType("ARRAY", Types.ARRAY, DBPDataKind.ARRAY);
    }

    private void addType(String name, int typeId, DBPDataKind dataKind) {
        dataTypes.put(name, new BQDataType(this, name, typeId, dataKind));
    }

    @Override
    public DBSDataType getLocalDataType(String typeName) {
        return typeName == null ? null : dataTypes.get(typeName.toUpperCase());
    }
}
