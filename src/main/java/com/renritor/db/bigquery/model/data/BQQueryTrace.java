/*
 * Builds trace properties for a query run through the newer BigQuery JDBC driver. The constructor
 * keeps the native BigQueryResultSet and copies its job id and location. readExtraProperties,
 * which the base class calls lazily, turns the job reference and the query statistics into named
 * trace rows.
 */
package com.renritor.db.bigquery.model.data;

import com.renritor.db.bigquery.model.BQResultSet;
import com.google.cloud.bigquery.DmlStats;
import com.google.cloud.bigquery.JobId;
import com.google.cloud.bigquery.JobStatistics;
import com.google.cloud.bigquery.jdbc.BigQueryResultSet;

import org.jkiss.dbeaver.Log;

public class BQQueryTrace extends BQQueryTraceBase {

    private static final Log log = Log.getLog(BQQueryTrace.class);

    private BigQueryResultSet nativeRS;

    public BQQueryTrace(BQResultSet result) {
        super(result);
        try {
            // For any other result set type nativeRS stays null, and readExtraProperties then adds
            // nothing. Errors here are only logged at debug level, so a failure to read the job
            // does not stop the trace from being built.
            if (!(result.getOriginal() instanceof BigQueryResultSet bqRS)) {
                return;
            }
            this.nativeRS = bqRS;
            JobId bqJob = bqRS.getJobId();
            if (bqJob != null) {
                this.jobId = bqJob.getJob();
                this.location = bqJob.getLocation();
            }
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    @Override
    protected void readExtraProperties() {
        if (nativeRS == null) {
            return;
        }
        if (this.jobId != null) {
            addProperty("Job", this.jobId);
        }
        if (this.location != null) {
            addProperty("Location", this.location);
        }

        // When there are no query statistics, only the Job and Location rows are added.
        JobStatistics.QueryStatistics queryStatistics = nativeRS.getQueryStatistics();
        if (queryStatistics == null) {
            return;
        }

        addProperty("Fetched from cache", queryStatistics.getCacheHit());
        // Numeric statistics go through the shared DecimalFormat, so 1048576 bytes shows with
        // grouping, for example as 1,048,576 in an English locale. Null values become empty
        // strings.
        addProperty("Estimated bytes processed", BQ_NUMBER_FORMAT, queryStatistics.getEstimatedBytesProcessed());
        addProperty("Total bytes processed", BQ_NUMBER_FORMAT, queryStatistics.getTotalBytesProcessed());
        addProperty("Total bytes billed", BQ_NUMBER_FORMAT, queryStatistics.getTotalBytesBilled());
        addProperty("Total modified partitions", BQ_NUMBER_FORMAT, queryStatistics.getTotalPartitionsProcessed());
        addProperty("Total slot ms", BQ_NUMBER_FORMAT, queryStatistics.getTotalSlotMs());

        JobStatistics.TransactionInfo transactionInfo = queryStatistics.getTransactionInfo();
        if (transactionInfo != null) {
            addProperty("Transaction id", transactionInfo.getTransactionId());
        }

        DmlStats dmlStats = queryStatistics.getDmlStats();
        if (dmlStats != null) {
            addProperty("DML deleted", dmlStats.getDeletedRowCount());
            addProperty("DML inserted", dmlStats.getInsertedRowCount());
            addProperty("DML updated", dmlStats.getUpdatedRowCount());
        }
    }

}
