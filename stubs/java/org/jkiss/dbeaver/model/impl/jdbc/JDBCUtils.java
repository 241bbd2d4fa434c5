// Stand-in for the host's JDBCUtils.
package org.jkiss.dbeaver.model.impl.jdbc;

import java.sql.SQLException;

import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;

/**
 * Column reads that give null (or 0) for a missing column instead of failing.
 */
public class JDBCUtils {

    public static String safeGetString(JDBCResultSet resultSet, String columnName) {
        try {
            return resultSet.getOriginal().getString(columnName);
        } catch (SQLException e) {
            return null;
        }
    }

    public static int safeGetInt(JDBCResultSet resultSet, String columnName) {
        try {
            return resultSet.getOriginal().getInt(columnName);
        } catch (SQLException e) {
            return 0;
        }
    }

    public static Integer safeGetInteger(JDBCResultSet resultSet, String columnName) {
        try {
            int value = resultSet.getOriginal().getInt(columnName);
            return resultSet.getOriginal().wasNull() ? null : value;
        } catch (SQLException e) {
            return null;
        }
    }
}
