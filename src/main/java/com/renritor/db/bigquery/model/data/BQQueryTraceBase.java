/*
 * Shared base for BigQuery query traces. Subclasses add DBCTraceProperty rows through the
 * addProperty helpers, and getTraceProperties returns them after running the subclass's
 * readExtraProperties once. Properties added in a subclass constructor come first in the list,
 * followed by those added lazily.
 */
package com.renritor.db.bigquery.model.data;

import com.renritor.db.bigquery.model.BQResultSet;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceDynamic;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceProperty;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public abstract class BQQueryTraceBase implements DBCTraceDynamic {

    private static final Log log = Log.getLog(BQQueryTraceBase.class);

    /**
     * A single number format in the default locale, shared by every trace for byte counts and slot
     * times.
     */
    static final NumberFormat BQ_NUMBER_FORMAT = new DecimalFormat();

    protected final JDBCExecutionContext executionContext;
    protected String location;
    protected String jobId;
    protected final List<DBCTraceProperty> traceProperties = new ArrayList<>();
    private boolean hasExtraProperties;

    public BQQueryTraceBase(BQResultSet result) {
        // Only the execution context is kept from the result set, so that later reads can open
        // their own session.
        this.executionContext = result.getSession().getExecutionContext();
    }

    protected void addProperty(String propName, NumberFormat numberFormat, Object value) {
        try {
            String strValue;
            // A null number becomes an empty string, unlike the other overload, which writes
            // "none". A formatting error is logged at debug level and the property is dropped.
            if (value == null) {
                strValue = "";
            } else {
                strValue = numberFormat.format(value);
            }
            DBCTraceProperty prop = new BQQueryTraceProperty(propName, strValue);
            traceProperties.add(prop);
        } catch (Throwable e) {
            log.debug(e);
        }
    }

    protected void addProperty(String propName, Object value) {
        try {
            DBCTraceProperty prop = new BQQueryTraceProperty(propName, value == null ? "none" : String.valueOf(value));
            traceProperties.add(prop);
        } catch (Throwable e) {
            log.debug(e);
        }
    }


    @Override
    public boolean hasDynamicProperties() {
        return true;
    }

    @Override
    public List<DBCTraceProperty> getTraceProperties(DBRProgressMonitor monitor) {
        // The flag is set after reading, so extra properties are fetched on the first call only.
        // Later calls return the same list.
        if (!hasExtraProperties) {
            readExtraProperties();
            hasExtraProperties = true;
        }
        return traceProperties;
    }

    protected abstract void readExtraProperties();

}
