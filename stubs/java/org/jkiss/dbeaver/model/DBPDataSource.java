// Stand-in for the host's DBPDataSource: an open connection to a database.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSource {
    DBPDataSourceContainer getContainer();

    DBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta);
}
