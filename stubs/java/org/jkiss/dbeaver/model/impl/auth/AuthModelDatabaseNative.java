// Stand-in for the host's default auth model: the driver authenticates with the connection's own
// properties, so there is nothing to load.
package org.jkiss.dbeaver.model.impl.auth;

import java.util.Properties;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class AuthModelDatabaseNative implements DBAAuthModel<DBAAuthCredentials> {
    public static final String ID = "native";

    @Override
    public DBAAuthCredentials loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        return new DBAAuthCredentials() {
        };
    }

    /**
     * This stub adds nothing to connectProps, unlike the host, which passes on the saved user and
     * password.
     */
    @Override
    public Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, DBAAuthCredentials credentials,
                                     DBPConnectionConfiguration configuration, Properties connectProps) {
        return null;
    }
}
