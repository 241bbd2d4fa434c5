/*
 * Collects trace properties for queries run through the older Google JDBC driver, whose result set
 * keeps job details in private fields. The constructor walks those fields by reflection to add
 * job, DML and cache rows, and records the job id and location. readExtraProperties, run lazily by
 * the base class, then uses that id and location to query the INFORMATION_SCHEMA jobs view for
 * billing and slot figures, but only in SQL-dialect sessions.
 */
package com.renritor.db.bigquery.model.data;

import com.renritor.db.bigquery.model.BQDialect;
import com.renritor.db.bigquery.model.BQResultSet;
import com.renritor.db.bigquery.model.BQUtils;

import java.text.NumberFormat;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceProperty;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.utils.BeanUtils;

public class BQQueryTraceLegacy extends BQQueryTraceBase {

    private static final Log log = Log.getLog(BQQueryTraceLegacy.class);

    public BQQueryTraceLegacy(BQResultSet resultSet) {
        super(resultSet);
        try {
            // Any reflection failure is logged at debug level, and properties already added before
            // the failure are kept.
            readLegacyQueryStatistics(resultSet);
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    @Override
    protected void readExtraProperties() {
        // Both values come from the constructor's reflection pass; without them the lookup query
        // cannot be built.
        if (this.location == null || this.jobId == null) {
            return;
        }
        if (BQUtils.getCurrentDialect(executionContext.getDataSource()) != BQDialect.SQL) {
            return;
        }

        // The location is spliced into the region-qualified view name, while the job id is bound
        // as a parameter. For example, location US gives
        // region-US.INFORMATION_SCHEMA.JOBS_BY_USER.
        String sql = "SELECT * FROM region-" + this.location + ".INFORMATION_SCHEMA.JOBS_BY_USER WHERE job_id = ?";
        // A separate session is opened on the stored execution context with a void monitor. The
        // lookup therefore runs outside the original query's session, and any failure is only
        // logged.
        try (JDBCSession session = executionContext.openSession(new VoidProgressMonitor(), DBCExecutionPurpose.USER, "Read BigQuery statistics")) {
            try (JDBCPreparedStatement statement = session.prepareStatement(sql)) {
                statement.setString(1, jobId);
                try (JDBCResultSet dbResult = statement.executeQuery()) {
                    // Only the first matching row is read; if the job is not found, no extra rows
                    // are added.
                    if (dbResult.next()) {
                        addProperty("Transaction id", dbResult.getString("transaction_id"));
                        addProperty("Total bytes billed", BQ_NUMBER_FORMAT,dbResult.getObject("total_bytes_billed"));
                        addProperty("Total modified partitions", BQ_NUMBER_FORMAT,dbResult.getObject("total_modified_partitions"));
                        addProperty("Total slot ms", BQ_NUMBER_FORMAT,dbResult.getObject("total_slot_ms"));
                        addProperty("Query", dbResult.getString("query"));
                    }
                }
            }
        } catch (Exception e) {
            log.error(e);
        }
    }

    private boolean readLegacyQueryStatistics(BQResultSet resultSet) throws Throwable {
        // The old Google driver doesn't expose all returned info via JDBC, so it is read via reflection
        Object mResultSet = BeanUtils.getInheritedFieldValue(resultSet.getOriginal(), "m_resultSet");
        if (mResultSet == null) {
            // A missing inner object ends the field chain without adding any properties.
            return true;
        }
        Object mDataHandler = BeanUtils.getInheritedFieldValue(mResultSet, "m_dataHandler");
        Object mBqResults = mDataHandler == null ? null : BeanUtils.getInheritedFieldValue(mDataHandler, "m_bqResults");
        Object mQueryResponse = mBqResults == null ? null : BeanUtils.getInheritedFieldValue(mBqResults, "m_queryResponse");

        Object jobReference = mQueryResponse == null ? null : BeanUtils.invokeObjectMethod(mQueryResponse, "getJobReference");
        if (jobReference != null) {
            addProperty(jobReference, "getJobId", "Job");
            addProperty(jobReference, "getLocation", "Location");
            addProperty(jobReference, "getProjectId", "Project");
        }

        if (mQueryResponse != null) {
            addProperty(mQueryResponse, "getNumDmlAffectedRows", "DML affected rows");
        }
        Object dmlStats = mQueryResponse == null ? null : BeanUtils.invokeObjectMethod(mQueryResponse, "getDmlStats");
        if (dmlStats != null) {
            addProperty(dmlStats, "getDeletedRowCount", "DML deleted");
            addProperty(dmlStats, "getInsertedRowCount", "DML inserted");
            addProperty(dmlStats, "getUpdatedRowCount", "DML updated");
        }

        if (mQueryResponse != null) {
            addProperty(mQueryResponse, "getCacheHit", "Fetched from cache");
            addProperty(mQueryResponse, "getTotalRows", "Total rows", BQ_NUMBER_FORMAT);
            addProperty(mQueryResponse, "getTotalBytesProcessed", "Total bytes processed", BQ_NUMBER_FORMAT);
        }

        // Job id and location are read again here, after the properties, so that
        // readExtraProperties can run the INFORMATION_SCHEMA lookup.
        if (jobReference != null) {
            this.location = (String) BeanUtils.invokeObjectMethod(jobReference, "getLocation");
            this.jobId = (String) BeanUtils.invokeObjectMethod(jobReference, "getJobId");
        }
        return false;
    }

    protected void addProperty(Object object, String methodName, String propName) {
        try {
            Object objectValue = BeanUtils.invokeObjectMethod(object, methodName);
            // A null result is shown as "none"; if the call fails, it is logged and no row is
            // added.
            String value = "none";
            if (objectValue != null) {
                value = String.valueOf(objectValue);
            }
            DBCTraceProperty prop = new BQQueryTraceProperty(propName, value);
            traceProperties.add(prop);
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    protected void addProperty(Object object, String methodName, String propName, NumberFormat numberFormat) {
        try {
            Object value = BeanUtils.invokeObjectMethod(object, methodName);
            // A null value makes NumberFormat.format throw; the catch logs it, so that row is
            // skipped.
            DBCTraceProperty prop = new BQQueryTraceProperty(propName, numberFormat.format(value));
            traceProperties.add(prop);
        } catch (Throwable e) {
            log.debug(e);
        }
    }

}
