/*
 * Collects execution trace properties for a BigQuery result set. The constructor follows private
 * fields of the driver result set by reflection down to its query response. From there it records
 * job identifiers, DML counts, cache use and totals as name/value pairs, and it keeps the job
 * location and id. The first getTraceProperties call uses those two values to query JOBS_BY_USER
 * and append billing and slot statistics to the same list. Each failure is logged and skipped, so
 * the list can be partial or empty.
 */
package com.renritor.db.bigquery.model;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceDynamic;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceProperty;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.utils.BeanUtils;

public class BigQueryTrace implements DBCTraceDynamic {

    private static final Log log = Log.getLog(BigQueryTrace.class);

    /**
     * Uses the default-locale decimal pattern, so grouping separators in formatted totals depend
     * on the locale.
     */
    private final NumberFormat numberFormat = new DecimalFormat();

    private final JDBCExecutionContext executionContext;
    /**
     * Set at the end of the constructor. It stays null if reflection failed earlier, which
     * disables the statistics query.
     */
    private String location;
    private String jobId;

    /**
     * Returned directly by getTraceProperties, and it grows when the statistics are appended.
     */
    private final List<DBCTraceProperty> traceProperties = new ArrayList<>();
    private boolean hasExtraProperties;

    public BigQueryTrace(@NotNull BigQueryResultSet resultSet) {
        // Taken before any reflection, so that a later statistics query can still open a session.
        this.executionContext = resultSet.getSession().getExecutionContext();
        try {
            // Fill basic properties
            {
                // Each step reads an inherited private field. A missing field throws, the outer
                // catch logs it, and no properties are added.
                Object mResultSet = BeanUtils.getInheritedFieldValue(resultSet.getOriginal(), "m_resultSet");
                Object mDataHandler = BeanUtils.getInheritedFieldValue(mResultSet, "m_dataHandler");
                Object mBqResults = BeanUtils.getInheritedFieldValue(mDataHandler, "m_bqResults");
                Object mQueryResponse = BeanUtils.getInheritedFieldValue(mBqResults, "m_queryResponse");
                Object jobReference = BeanUtils.invokeObjectMethod(mQueryResponse, "getJobReference");
                // Without a job reference, the job, location and project properties are skipped.
                if (jobReference != null) {
                    addProperty(jobReference, "getJobId", "Job");
                    addProperty(jobReference, "getLocation", "Location");
                    addProperty(jobReference, "getProjectId", "Project");
                }
                addProperty(mQueryResponse, "getNumDmlAffectedRows", "DML affected rows");
                Object dmlStats = BeanUtils.invokeObjectMethod(mQueryResponse, "getDmlStats");
                if (dmlStats != null) {
                    addProperty(dmlStats, "getDeletedRowCount", "DML deleted");
                    addProperty(dmlStats, "getInsertedRowCount", "DML inserted");
                    addProperty(dmlStats, "getUpdatedRowCount", "DML updated");
                }
                addProperty(mQueryResponse, "getCacheHit", "Fetched from cache");
                // NumberFormat.format throws for a null or non-numeric value. The overload catches
                // this, so the property is left out instead of shown as none.
                addProperty(mQueryResponse, "getTotalRows", "Total rows", numberFormat);
                addProperty(mQueryResponse, "getTotalBytesProcessed", "Total bytes processed", numberFormat);

                // The casts expect String results; a ClassCastException ends the constructor
                // through the outer catch.
                location = (String) BeanUtils.invokeObjectMethod(jobReference, "getLocation");
                jobId = (String) BeanUtils.invokeObjectMethod(jobReference, "getJobId");
            }
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    /**
     * Despite the parameter name, the target can be any object with the named getter. A null
     * result is recorded as none.
     */
    private void addProperty(Object jobReference, String methodName, String propName) {
        try {
            Object objectValue = BeanUtils.invokeObjectMethod(jobReference, methodName);
            String value = "none";
            if (objectValue != null) {
                value = String.valueOf(objectValue);
            }
            DBCTraceProperty prop = new BigQueryTraceProperty(propName, value == null ? "none" : String.valueOf(value));
            traceProperties.add(prop);
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    private void addProperty(Object jobReference, String methodName, String propName, NumberFormat numberFormat) {
        try {
            Object value = BeanUtils.invokeObjectMethod(jobReference, methodName);
            DBCTraceProperty prop = new BigQueryTraceProperty(propName, numberFormat.format(value));
            traceProperties.add(prop);
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    private void addProperty(String propName, NumberFormat numberFormat, Object value) {
        try {
            DBCTraceProperty prop = new BigQueryTraceProperty(propName, numberFormat.format(value));
            traceProperties.add(prop);
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    /**
     * Used for query columns; a null column value is shown as none.
     */
    private void addProperty(String propName, Object value) {
        try {
            DBCTraceProperty prop = new BigQueryTraceProperty(propName, value == null ? "none" : String.valueOf(value));
            traceProperties.add(prop);
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    @Override
    public boolean hasDynamicProperties() {
        // Always true. The list returned by getTraceProperties can grow after its first call.
        return true;
    }

    @Override
    public List<DBCTraceProperty> getTraceProperties(DBRProgressMonitor monitor) {
        // Fill statistics
        if (!hasExtraProperties) {
            readExtraProperties();
        }
        return traceProperties;
    }

    /**
     * The query runs at most once per trace, and only when both location and job id were found.
     */
    private void readExtraProperties() {
        if (location == null || jobId == null) {
            return;
        }
        // The flag is set before the query, so a failing query is not retried on later calls.
        hasExtraProperties = true;

        // The location becomes part of the region qualifier, for example location US gives
        // region-US, while the job id is bound as a parameter.
        String sql = "SELECT * FROM region-" + location + ".INFORMATION_SCHEMA.JOBS_BY_USER " +
                "WHERE job_id = ?";

        // Opens a session on the result set's own execution context, with no progress reporting.
        try (JDBCSession session = executionContext.openSession(new VoidProgressMonitor(), DBCExecutionPurpose.USER, "Read BigQuery statistics")) {
            try (JDBCPreparedStatement statement = session.prepareStatement(sql)) {
                statement.setString(1, jobId);
                try (JDBCResultSet dbResult = statement.executeQuery()) {
                    // Only the first matching job row is used.
                    if (dbResult.next()) {
                        addProperty("Transaction id", dbResult.getString("transaction_id"));
                        // JDBC getLong and getInt return 0 for SQL NULL, so a missing statistic
                        // shows as a formatted 0.
                        addProperty("Total bytes billed", numberFormat, dbResult.getLong("total_bytes_billed"));
                        addProperty("Total modified partitions", numberFormat, dbResult.getInt("total_modified_partitions"));
                        addProperty("Total slot ms", numberFormat, dbResult.getLong("total_slot_ms"));
                        addProperty("Query", dbResult.getString("query"));
                    }
                }
            }
        } catch (Exception e) {
            // Logged at error level. Properties added before the failure stay in the list.
            log.error(e);
        }


    }
}
