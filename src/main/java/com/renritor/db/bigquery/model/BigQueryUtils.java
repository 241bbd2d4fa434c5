/*
 * Chooses the SQL dialect for an object from its data source.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class BigQueryUtils {

    public static BigQueryDialect getCurrentDialect(@NotNull DBSObject sourceObject) {
        BigQueryDialect currentDialect;
        if (sourceObject.getDataSource() instanceof BigQueryDataSourcePro ds) {
            currentDialect = ds.getCurrentDialect();
        } else {
            // Any data source other than BigQueryDataSourcePro gets the SQL dialect.
            currentDialect = BigQueryDialect.SQL;
        }
        return currentDialect;
    }
}
