// Stand-in for the host's DBUtils: sessions, identifier quoting and qualified names (BigQuery quotes with backticks).
package org.jkiss.dbeaver.model;

import java.util.regex.Pattern;

import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public class DBUtils {
    private static final Pattern PLAIN_IDENTIFIER = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");

    public static JDBCSession openMetaSession(DBRProgressMonitor monitor, DBSObject object, String task) {
        JDBCExecutionContext context = (JDBCExecutionContext) object.getDataSource().getDefaultContext(monitor, true);
        return context.openSession(monitor, DBCExecutionPurpose.META, task);
    }

    public static String getQuotedIdentifier(DBSObject object) {
        return getQuotedIdentifier(object.getName());
    }

    public static String getQuotedIdentifier(String name) {
        // Backticks any name not matching the plain pattern and escapes backticks with a
        // backslash, whatever the connection; the real method follows the data source's SQL
        // dialect and also quotes reserved words.
        return PLAIN_IDENTIFIER.matcher(name).matches() ? name : "`" + name.replace("`", "\\`") + "`";
    }

    public static String getFullQualifiedName(DBPDataSource dataSource, DBPNamedObject... path) {
        StringBuilder name = new StringBuilder();
        for (DBPNamedObject item : path) {
            if (item == null) {
                continue;
            }
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(getQuotedIdentifier(item.getName()));
        }
        return name.toString();
    }

    public static String getObjectFullName(DBSObject object, DBPEvaluationContext context) {
        return object instanceof DBPQualifiedObject qualified ? qualified.getFullyQualifiedName(context) : getQuotedIdentifier(object);
    }
}
