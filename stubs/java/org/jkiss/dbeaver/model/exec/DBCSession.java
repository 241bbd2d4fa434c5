// Stand-in for the host's DBCSession.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCSession {
    DBRProgressMonitor getProgressMonitor();

    DBCExecutionContext getExecutionContext();

    DBPDataSource getDataSource();
}
