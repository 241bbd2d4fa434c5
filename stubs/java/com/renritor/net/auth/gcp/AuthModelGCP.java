// Stand-in for the GCP sign-in bundle's auth model: fills AuthModelGCPCredentials from the
// connection's auth properties.
package com.renritor.net.auth.gcp;

import java.util.Properties;

import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class AuthModelGCP implements DBAAuthModel<AuthModelGCPCredentials> {
    public static final String ID = "gcp";

    @Override
    public AuthModelGCPCredentials loadCredentials(DBPDataSourceContainer dataSource, DBPConnectionConfiguration configuration) {
        return new AuthModelGCPCredentials(configuration);
    }

    @Override
    public Object initAuthentication(DBRProgressMonitor monitor, DBPDataSource dataSource, AuthModelGCPCredentials credentials,
                                     DBPConnectionConfiguration configuration, Properties connectProps) {
        return credentials;
    }
}
