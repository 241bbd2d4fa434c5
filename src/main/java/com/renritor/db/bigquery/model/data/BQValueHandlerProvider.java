/*
 * Chooses the value handler for BigQuery columns. Struct and array kinds get a new
 * BQStructValueHandler on each call, and columns whose type name is exactly GEOGRAPHY get the
 * shared geography handler. All other types get null from this provider.
 */
package com.renritor.db.bigquery.model.data;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class BQValueHandlerProvider implements DBDValueHandlerProvider {

    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences, DBSTypedObject typedObject) {
        DBPDataKind dataKind = typedObject.getDataKind();
        if (dataKind == DBPDataKind.STRUCT || dataKind == DBPDataKind.ARRAY) {
            // Use custom struct value handler
            return new BQStructValueHandler();
        } else if (BQGeographyValueHandler.GEOGRAPHY_TYPE.equals(typedObject.getTypeName())) {
            // Special handler for GEOGRAPHY values
            return BQGeographyValueHandler.INSTANCE;
        }
        // Returning null means this provider supplies no handler for the type.
        return null;
    }
}
