/*
 * Makes every result set created through this factory a BQResultSet that wraps the driver's result
 * set with its session, statement and logging flag.
 */
package com.renritor.db.bigquery.model;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCFactoryDefault;

public class BQJdbcFactory extends JDBCFactoryDefault {
    @Override
    public BQResultSet createResultSet(JDBCSession session, JDBCStatement statement, ResultSet original, boolean disableLogging) throws SQLException {
        return new BQResultSet(session, statement, original, disableLogging);
    }
}
