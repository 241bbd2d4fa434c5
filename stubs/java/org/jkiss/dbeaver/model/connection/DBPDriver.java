// Stand-in for the host's DBPDriver: a driver's settings.
package org.jkiss.dbeaver.model.connection;

public interface DBPDriver {
    String getId();

    String getDriverClassName();

    DBPDataSourceProvider getDataSourceProvider();
}
