/*
 * Reuses the inherited BigQuery data source provider but reports that it does not supply driver
 * classes.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.dbeaver.ext.bigquery.BigQueryDataSourceProvider;

public class BigQueryDataSourceProviderPro extends BigQueryDataSourceProvider {

    @Override
    public boolean providesDriverClasses() {
        return false;
    }
}
