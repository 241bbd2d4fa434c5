// Stand-in for Google's BigQuery JDBC driver (not served by any registry): connects jdbc:bigquery:
// URLs to the BigQuery stand-in's store.
package com.google.cloud.bigquery.jdbc;

import bqstandin.StandInConnection;
import bqstandin.StandInDriver;
import bqstandin.StandInRows;

import java.util.Properties;

public class BigQueryDriver extends StandInDriver {
    @Override
    protected StandInConnection.ResultMaker resultMaker(Properties properties) {
        return job -> StandInRows.fill(new BigQueryResultSet(job), job);
    }
}
