// Stand-in for the host's DBPDataSourceProvider: opens data sources for its drivers.
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBPDataSourceProvider {
    DBPDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException;

    String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration configuration);

    boolean providesDriverClasses(DBPDriver driver);

    DBPAuthModelDescriptor detectConnectionAuthModel(DBPDriver driver, DBPConnectionConfiguration configuration);
}
