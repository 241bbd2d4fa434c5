/*
 * Registers BQDataSourcePro as the data source class and provides driver classes itself for any
 * driver BQUtils does not judge legacy.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.dbeaver.ext.bigquery.BQDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public class BQDataSourceProviderPro extends BQDataSourceProvider {
    public BQDataSourceProviderPro() {
        super(BQDataSourcePro.class);
    }

    @Override
    public boolean providesDriverClasses(DBPDriver driver) {
        return !BQUtils.isLegacyDriver(driver);
    }
}
