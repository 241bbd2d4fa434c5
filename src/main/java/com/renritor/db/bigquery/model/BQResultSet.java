/*
 * Wraps a JDBC result set so it can report an execution trace, choosing the trace class by which
 * driver the session's connection uses.
 */
package com.renritor.db.bigquery.model;

import com.renritor.db.bigquery.model.data.BQQueryTrace;
import com.renritor.db.bigquery.model.data.BQQueryTraceLegacy;

import java.sql.ResultSet;

import org.jkiss.dbeaver.model.exec.DBCResultSetTrace;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.exec.trace.DBCTrace;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCResultSetImpl;

public class BQResultSet extends JDBCResultSetImpl implements DBCResultSetTrace {
    public BQResultSet(JDBCSession session, JDBCStatement statement, ResultSet original, boolean disableLogging) {
        super(session, statement, original, disableLogging);
    }

    @Override
    public DBCTrace getExecutionTrace() {
        // A new trace object is built on each call; the legacy trace class is used when BQUtils
        // flags the connection's driver as legacy.
        if (BQUtils.isLegacyDriver(getSession().getDataSource().getContainer().getDriver())) {
            return new BQQueryTraceLegacy(this);
        } else {
            return new BQQueryTrace(this);
        }
    }
}
