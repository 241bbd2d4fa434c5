// Stand-in for the result set of Google's BigQuery JDBC driver: the rows of one job, with its job id
// and query statistics.
package com.google.cloud.bigquery.jdbc;

import bqstandin.BigQueryStore;

import com.google.api.services.bigquery.model.DmlStatistics;
import com.google.api.services.bigquery.model.JobStatistics2;
import com.google.cloud.bigquery.JobId;
import com.google.cloud.bigquery.JobStatistics;

import java.lang.reflect.Method;

import org.h2.tools.SimpleResultSet;

public class BigQueryResultSet extends SimpleResultSet {
    private final BigQueryStore.Job job;

    BigQueryResultSet(BigQueryStore.Job job) {
        this.job = job;
    }

    public JobId getJobId() {
        return JobId.newBuilder().setProject(job.projectId()).setJob(job.jobId()).setLocation(job.location()).build();
    }

    /**
     * The job's statistics as the BigQuery API reports them; the client library builds them only from
     * the API's own model, so they are converted from it.
     */
    public JobStatistics.QueryStatistics getQueryStatistics() {
        com.google.api.services.bigquery.model.JobStatistics statistics = new com.google.api.services.bigquery.model.JobStatistics()
            .setTotalBytesProcessed(job.bytesProcessed())
            .setTotalSlotMs(job.slotMs())
            .setQuery(new JobStatistics2()
                .setCacheHit(job.cacheHit())
                .setEstimatedBytesProcessed(job.bytesProcessed())
                .setTotalBytesProcessed(job.bytesProcessed())
                .setTotalBytesBilled(job.bytesBilled())
                .setTotalPartitionsProcessed(job.partitionsModified())
                .setTotalSlotMs(job.slotMs())
                .setStatementType(job.statementType())
                .setDmlStats(job.columns().isEmpty() ? new DmlStatistics()
                    .setInsertedRowCount(job.dmlCount("INSERT"))
                    .setUpdatedRowCount(job.dmlCount("UPDATE"))
                    .setDeletedRowCount(job.dmlCount("DELETE")) : null));
        try {
            Method fromPb = JobStatistics.QueryStatistics.class.getDeclaredMethod("fromPb", com.google.api.services.bigquery.model.JobStatistics.class);
            fromPb.setAccessible(true);
            return (JobStatistics.QueryStatistics) fromPb.invoke(null, statistics);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Can't build query statistics", e);
        }
    }
}
