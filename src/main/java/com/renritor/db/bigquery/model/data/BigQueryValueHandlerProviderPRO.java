/*
 * Sends values whose type name is GEOGRAPHY to the shared BigQueryGeographyValueHandler instance
 * and leaves every other type to the inherited BigQuery value handler provider.
 */
package com.renritor.db.bigquery.model.data;

import org.jkiss.dbeaver.ext.bigquery.model.data.BigQueryValueHandlerProvider;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.data.DBDFormatSettings;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

public class BigQueryValueHandlerProviderPRO extends BigQueryValueHandlerProvider {
  
    @Override
    public DBDValueHandler getValueHandler(DBPDataSource dataSource, DBDFormatSettings preferences,
            DBSTypedObject typedObject) {
        // The match is exact and case-sensitive, so a type name such as "geography" falls through
        // to the superclass.
        if (typedObject.getTypeName().equals("GEOGRAPHY")) {
            return BigQueryGeographyValueHandler.INSTANCE;
        } else {
            return super.getValueHandler(dataSource, preferences, typedObject);
        }
    }
}
