/*
 * Subclasses the BigQuery data source provider and adds or overrides nothing.
 */
package com.renritor.db.bigquery.model.data;

import org.jkiss.dbeaver.ext.bigquery.BigQueryDataSourceProvider;

public class BigQueryDataSourceProviderPro extends BigQueryDataSourceProvider { }
