/*
 * Wraps a JDBC result set so that, besides the inherited result-set behaviour, it can supply an
 * execution trace built from itself.
 */
package com.renritor.db.bigquery.model;

import com.renritor.db.bigquery.model.data.BigQueryTrace;

import java.sql.ResultSet;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.exec.DBCResultSetTrace;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.exec.trace.DBCTrace;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCResultSetImpl;

public class BigQueryResultSet extends JDBCResultSetImpl implements DBCResultSetTrace {

	public BigQueryResultSet(@NotNull JDBCSession session, @NotNull JDBCStatement statement, ResultSet original,
			String description, boolean disableLogging) {
		super(session, statement, original, description, disableLogging);
	}

	@Override
	public DBCTrace getExecutionTrace() {
		// Each call builds a new trace that takes this result set as its source, and no trace is
		// cached between calls.
		return new BigQueryTrace(this);
	}

}
