// Stand-in for the host's BQDataSourceProvider.
package org.jkiss.dbeaver.ext.bigquery;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.bigquery.model.BQDataSource;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * The host's BigQuery provider: BigQuery JDBC URLs for the connection's project, and data sources of
 * the given class.
 */
public class BQDataSourceProvider extends GenericDataSourceProvider {
    private final Class<? extends BQDataSource> dataSourceClass;

    public BQDataSourceProvider(Class<? extends BQDataSource> dataSourceClass) {
        this.dataSourceClass = dataSourceClass;
    }

    @Override
    public DBPDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        DBPDataSource dataSource = super.openDataSource(monitor, container);
        if (!dataSourceClass.isInstance(dataSource)) {
            throw new DBException("The meta model of driver " + container.getDriver().getId() + " does not make " + dataSourceClass.getSimpleName());
        }
        return dataSource;
    }

    @Override
    public String getConnectionURL(DBPDriver driver, DBPConnectionConfiguration configuration) {
        return "jdbc:bigquery://localhost;ProjectId=" + configuration.getDatabaseName() + ";";
    }
}
