// Stand-in for the GCP sign-in bundle's AuthModelGCPCredentials: the values of a GCP sign-in, as the
// connection's auth properties hold them.
package com.renritor.net.auth.gcp;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class AuthModelGCPCredentials implements DBAAuthCredentials {
    private final GCPAuthType authType;
    private final String serviceAccountConfigPath;
    private final String serviceAccountConfig;
    private final String clientId;
    private final String clientSecret;
    private final String refreshToken;
    private final String projectId;
    private final String accessToken;
    private final String loginToken;
    private String token;

    AuthModelGCPCredentials(DBPConnectionConfiguration configuration) {
        authType = CommonUtils.valueOf(GCPAuthType.class, configuration.getAuthProperty("gcp.auth_type"), GCPAuthType.DEFAULT);
        serviceAccountConfigPath = configuration.getAuthProperty("gcp.sa_config_path");
        serviceAccountConfig = configuration.getAuthProperty("gcp.sa_config");
        clientId = configuration.getAuthProperty("gcp.client_id");
        clientSecret = configuration.getAuthProperty("gcp.client_secret");
        refreshToken = configuration.getAuthProperty("gcp.refresh_token");
        projectId = configuration.getAuthProperty("gcp.project_id");
        accessToken = configuration.getAuthProperty("gcp.access_token");
        loginToken = configuration.getAuthProperty("gcp.login_token");
    }

    public GCPAuthType getAuthType() {
        return authType;
    }

    public String getServiceAccountConfigPath() {
        return serviceAccountConfigPath;
    }

    public String getServiceAccountConfig() {
        return serviceAccountConfig;
    }

    public String getClientId() {
        return clientId;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * The token of an SSO or session login; null until resolveCredentials ran.
     */
    public String getToken() {
        return token;
    }

    /**
     * Takes the token that the SSO or session login left in the connection's settings. The login
     * itself is the sign-in service's and is not run here.
     */
    public void resolveCredentials(DBRProgressMonitor monitor) throws DBException {
        token = loginToken;
    }
}
