// Stand-in for the host's JDBCFactoryDefault.
package org.jkiss.dbeaver.model.impl.jdbc.exec;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCFactory;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;

public class JDBCFactoryDefault implements JDBCFactory {
    @Override
    public JDBCResultSet createResultSet(JDBCSession session, JDBCStatement statement, ResultSet original, boolean disableLogging) throws SQLException {
        return new JDBCResultSetImpl(session, statement, original, disableLogging);
    }
}
