// Stand-in for the host's DBPDataSourceContainer: a saved connection with its driver and settings.
package org.jkiss.dbeaver.model;

import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

public interface DBPDataSourceContainer extends DBPNamedObject {
    DBPDriver getDriver();

    DBPConnectionConfiguration getConnectionConfiguration();

    DBPConnectionConfiguration getActualConnectionConfiguration();
}
