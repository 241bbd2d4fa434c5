// Stand-in for the legacy BigQuery JDBC driver (not served by any registry): connects jdbc:bigquery:
// URLs to the BigQuery stand-in's store. Its result sets keep the API's QueryResponse of the job
// inside nested fields, where that driver keeps it, rather than behind JDBC methods.
package com.simba.googlebigquery.jdbc42;

import bqstandin.BigQueryStore;
import bqstandin.StandInConnection;
import bqstandin.StandInDriver;
import bqstandin.StandInRows;

import com.google.api.services.bigquery.model.DmlStatistics;
import com.google.api.services.bigquery.model.JobReference;
import com.google.api.services.bigquery.model.QueryResponse;

import java.math.BigInteger;
import java.util.Properties;

import org.h2.tools.SimpleResultSet;

public class Driver extends StandInDriver {
    @Override
    protected StandInConnection.ResultMaker resultMaker(Properties properties) {
        return job -> StandInRows.fill(new LegacyResultSet(job), job);
    }

    static class LegacyResultSet extends SimpleResultSet {
        private final ResultSetData m_resultSet;

        LegacyResultSet(BigQueryStore.Job job) {
            boolean dml = job.columns().isEmpty();
            QueryResponse response = new QueryResponse()
                .setJobReference(new JobReference().setJobId(job.jobId()).setLocation(job.location()).setProjectId(job.projectId()))
                .setCacheHit(job.cacheHit())
                .setTotalRows(BigInteger.valueOf(dml ? 0 : job.rowCount()))
                .setTotalBytesProcessed(job.bytesProcessed());
            if (dml) {
                response.setNumDmlAffectedRows(job.rowCount()).setDmlStats(new DmlStatistics()
                    .setInsertedRowCount(job.dmlCount("INSERT"))
                    .setUpdatedRowCount(job.dmlCount("UPDATE"))
                    .setDeletedRowCount(job.dmlCount("DELETE")));
            }
            m_resultSet = new ResultSetData(new DataHandler(new QueryResults(response)));
        }
    }

    static class ResultSetData {
        private final DataHandler m_dataHandler;

        ResultSetData(DataHandler dataHandler) {
            m_dataHandler = dataHandler;
        }
    }

    static class DataHandler {
        private final QueryResults m_bqResults;

        DataHandler(QueryResults results) {
            m_bqResults = results;
        }
    }

    static class QueryResults {
        private final QueryResponse m_queryResponse;

        QueryResults(QueryResponse response) {
            m_queryResponse = response;
        }
    }
}
