/*
 * Builds a BigQuery data source whose constructor resolves Google credentials and, when it finds
 * some, a BigQuery client. The constructor detects the connection's auth model and then acts by
 * GCP auth type: for a service account it copies the account settings into provider properties,
 * and for CLI or session auth it resolves a token. setupCredentials then reads those same settings
 * back from the connection configuration to build a fixed credentials provider.
 * initializeBigQueryClient needs that provider, so it runs only after the provider is set and only
 * when it is non-null. At connect time getInternalConnectionProperties adds dialect, session,
 * location and statistics driver properties on top of the inherited ones.
 */
package com.renritor.db.bigquery.model;

import com.renritor.db.bigquery.BQConstantsPro;
import com.renritor.db.bigquery.BQMessages;
import com.renritor.net.auth.gcp.AuthModelGCPCredentials;
import com.renritor.net.auth.gcp.GCPAuthType;
import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.api.gax.rpc.HeaderProvider;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.UserCredentials;
import com.google.cloud.bigquery.BigQuery;
import com.google.cloud.bigquery.BigQueryOptions;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.ext.bigquery.model.BQDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;
import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCFactory;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.utils.CommonUtils;

public class BQDataSourcePro extends BQDataSource {
    private static final Log log = Log.getLog(BQDataSourcePro.class);
    /**
     * One factory per data source; it makes the JDBC layer wrap result sets as BQResultSet.
     */
    private final JDBCFactory bqFactory = new BQJdbcFactory();
    /**
     * Null when setupCredentials finds no credential source in its last branch; no BigQuery client
     * is built in that case.
     */
    private final CredentialsProvider credentialsProvider;
    /**
     * Set only in the constructor, from a resolved SSO-over-CLI or session-credentials auth model.
     */
    private String token;
    /**
     * Stays null when there is no credentials provider or when building the client failed.
     */
    private BigQuery bigQueryService;

    public BQDataSourcePro(@NotNull DBRProgressMonitor monitor, @NotNull DBPDataSourceContainer container,
                           GenericMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel);

        // The constructor writes provider properties to this configuration object and then passes
        // it to setupCredentials, which reads those properties back.
        final DBPConnectionConfiguration configuration = container.getActualConnectionConfiguration();

        // auth model
        final DBPAuthModelDescriptor authModelDescriptor = container.getDriver().getDataSourceProvider()
            .detectConnectionAuthModel(container.getDriver(), configuration);

        DBAAuthModel<DBAAuthCredentials> authModel = authModelDescriptor.getInstance();
        DBAAuthCredentials credentials = authModel.loadCredentials(container, configuration);
        // The auth model is initialised with an empty Properties object; its returned object may
        // itself be the GCP credentials, which is why both it and the loaded credentials are
        // checked.
        Object authentication = authModel.initAuthentication(monitor, this, credentials, configuration, new Properties());

        boolean useDefaultCreds = false;
        boolean usedSSO = false;
        if (credentials instanceof AuthModelGCPCredentials || authentication instanceof AuthModelGCPCredentials) {
            // When the loaded credentials are GCP credentials they take precedence over the object
            // returned by initAuthentication.
            AuthModelGCPCredentials gcpCredentials = (credentials instanceof AuthModelGCPCredentials ? (AuthModelGCPCredentials) credentials : (AuthModelGCPCredentials) authentication);

            if (gcpCredentials.getAuthType() == GCPAuthType.SERVICE_ACCOUNT) {
                // The service-account path and content are stored as provider properties so that
                // setupCredentials reads them the same way it does for connections without a GCP
                // auth model.
                configuration.setProviderProperty("gcp.sa_config_path", gcpCredentials.getServiceAccountConfigPath());
                configuration.setProviderProperty("gcp.sa_config", gcpCredentials.getServiceAccountConfig());
            } else if (gcpCredentials.getAuthType() == GCPAuthType.SSO_OVER_CLI
                    || gcpCredentials.getAuthType() == GCPAuthType.SESSION_CREDENTIALS) {
                // Resolution must happen before getToken, because the token is read from the
                // resolved credentials.
                gcpCredentials.resolveCredentials(monitor);
                token = gcpCredentials.getToken();
                usedSSO = true;
            } else if (gcpCredentials.getAuthType() == GCPAuthType.DEFAULT) {
                useDefaultCreds = true;
            }
        } else {
            // Without a GCP auth model, application default credentials are used only when the
            // useDefaultCredentials provider property is true.
            useDefaultCreds = CommonUtils.toBoolean(configuration.getProviderProperty("useDefaultCredentials"));
        }

        AuthModelGCPCredentials gcpCredentialsObj = null;
        // Same precedence as above: loaded credentials first, then the initAuthentication result;
        // the value is null when neither is a GCP credentials object.
        if (credentials instanceof AuthModelGCPCredentials gcpCredentials) {
            gcpCredentialsObj = gcpCredentials;
        } else if (authentication instanceof AuthModelGCPCredentials gcpCredentials) {
            gcpCredentialsObj = gcpCredentials;
        }
        credentialsProvider = setupCredentials(configuration, gcpCredentialsObj, useDefaultCreds, usedSSO);

        // Initialize BigQuery service if credentials are available
        if (credentialsProvider != null) {
            // A client failure is logged at debug level only, so the data source is still created
            // and getBigQueryService then returns null.
            try {
                initializeBigQueryClient(configuration.getDatabaseName());
            } catch (Throwable e) {
                log.debug("Error initializing BQ client", e);
            }
        }
    }

    /**
     * Chooses a credential source by the GCP auth type when one is given, and otherwise by the
     * default-credentials flag, then a stored SSO token, then service-account settings in the
     * connection; it returns null only when none of these supplies anything.
     */
    private CredentialsProvider setupCredentials(@NotNull DBPConnectionConfiguration cfg,
                                                 @Nullable AuthModelGCPCredentials gcpCreds,
                                                 boolean useDefaultCreds, boolean usedSSO) throws DBException {
        try {
            GoogleCredentials credentials;
            if (gcpCreds != null) {
                switch (gcpCreds.getAuthType()) {
                    case SERVICE_ACCOUNT: {
                        String credFileName = CommonUtils.toString(cfg.getProviderProperty("gcp.sa_config_path"));
                        String credEncodedB64 = CommonUtils.toString(cfg.getProviderProperty("gcp.sa_config"));
                        // A non-empty file path wins over inline content.
                        if (CommonUtils.isNotEmpty(credFileName)) {
                            try (InputStream is = new FileInputStream(credFileName)) {
                                credentials = GoogleCredentials.fromStream(is);
                            }
                        } else if (CommonUtils.isNotEmpty(credEncodedB64)) {
                            try {
                                // Inline content may be Base64 or raw JSON: a value starting with
                                // "{" is not valid Base64, so decoding throws and the text is
                                // parsed as given.
                                credEncodedB64 = new String(Base64.getDecoder().decode(credEncodedB64), StandardCharsets.UTF_8);
                            } catch (Exception e) {
                                // this is b64 decoding exception (data is not encoded), use source string
                            }
                            try (InputStream is = new ByteArrayInputStream(credEncodedB64.getBytes(StandardCharsets.UTF_8))) {
                                credentials = GoogleCredentials.fromStream(is);
                            }
                        } else {
                            throw new DBException(BQMessages.bigquery_auth_credentials_reading_error);
                        }
                        break;
                    }
                    case PREGENERATED_OAUTH: {
                        String clientId = gcpCreds.getClientId();
                        String clientSecret = gcpCreds.getClientSecret();
                        String refreshToken = gcpCreds.getRefreshToken();
                        // All three values are needed to refresh user credentials; if any is empty
                        // the method throws the specific message, which the catch below wraps as
                        // the cause.
                        if (CommonUtils.isEmpty(clientId) || CommonUtils.isEmpty(clientSecret) || CommonUtils.isEmpty(refreshToken)) {
                            throw new DBException(BQMessages.bigquery_auth_pregenerated_empty_properties_error);
                        }
                        GoogleCredentials c = UserCredentials.newBuilder()
                                .setClientId(clientId)
                                .setClientSecret(clientSecret)
                                .setRefreshToken(refreshToken)
                                .build();
                        String projectId = gcpCreds.getProjectId();
                        // A non-empty project id becomes the quota project of the user
                        // credentials.
                        credentials = CommonUtils.isNotEmpty(projectId) ? c.createWithQuotaProject(projectId) : c;
                        break;
                    }
                    case SSO_OVER_CLI:
                    case SESSION_CREDENTIALS: {
                        String gcpCredsToken = gcpCreds.getToken();
                        // A token is wrapped with no expiry time; with no token, application
                        // default credentials are used instead.
                        credentials = CommonUtils.isNotEmpty(gcpCredsToken) ? GoogleCredentials.create(new AccessToken(gcpCredsToken, null))
                                : GoogleCredentials.getApplicationDefault();
                        break;
                    }
                    case ACCESS_TOKEN: {
                        String accessToken = gcpCreds.getAccessToken();
                        if (CommonUtils.isEmpty(accessToken)) {
                            throw new DBException("Access token must be provided for auth");
                        }
                        credentials = GoogleCredentials
                                .create(new AccessToken(accessToken, null));
                        break;
                    }
                    // DEFAULT and any other auth type fall back to application default
                    // credentials.
                    default: // case DEFAULT:
                        credentials = GoogleCredentials.getApplicationDefault();
                        break;
                }
            } else if (useDefaultCreds) {
                credentials = GoogleCredentials.getApplicationDefault();
            } else if (usedSSO && CommonUtils.isNotEmpty(token)) {
                credentials = GoogleCredentials.create(new AccessToken(token, null));
            } else {
                // No GCP auth model credentials: read the service account config from connection properties
                String credFileName = CommonUtils.toString(cfg.getProviderProperty("gcp.sa_config_path"));
                // Without a gcp.sa_config_path provider property, the OAuthPvtKeyPath connection
                // property is used as the key file path.
                if (CommonUtils.isEmpty(credFileName)) {
                    credFileName = cfg.getProperty("OAuthPvtKeyPath");
                }
                String credEncodedB64 = CommonUtils.toString(cfg.getProviderProperty("gcp.sa_config"));
                if (CommonUtils.isNotEmpty(credFileName)) {
                    try (InputStream is = new FileInputStream(credFileName)) {
                        credentials = GoogleCredentials.fromStream(is);
                    }
                } else if (CommonUtils.isNotEmpty(credEncodedB64)) {
                    // In this branch the inline content must be valid Base64; a decoding error
                    // reaches the outer catch.
                    try (InputStream is = new ByteArrayInputStream(Base64.getDecoder().decode(credEncodedB64))) {
                        credentials = GoogleCredentials.fromStream(is);
                    }
                } else {
                    // A null result means no credentials provider, so the constructor skips
                    // building the BigQuery client.
                    return null;
                }
            }
            return FixedCredentialsProvider.create(credentials);
        } catch (Exception e) {
            // Every failure in this method, including the DBExceptions thrown above, is rethrown
            // as a credentials-reading DBException with the original as its cause.
            throw new DBException(BQMessages.bigquery_auth_credentials_reading_error, e);
        }
    }

    @Override
    public JDBCFactory getJdbcFactory() {
        return bqFactory;
    }

    /**
     * Takes the enum constant named by the QueryDialect connection property, with
     * BQConstantsPro.DEFAULT_DIALECT given as the fallback.
     */
    public BQDialect getCurrentDialect() {
        return CommonUtils.valueOf(BQDialect.class,
                getContainer().getConnectionConfiguration().getProperty("QueryDialect"),
                BQConstantsPro.DEFAULT_DIALECT);
    }

    @Override
    protected Map<String, String> getInternalConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, JDBCExecutionContext context, String purpose, DBPConnectionConfiguration connectionInfo) throws DBCException {
        // The map keeps insertion order and later puts overwrite earlier ones, so the order of the
        // steps below decides which value wins.
        Map<String, String> props = new LinkedHashMap<>();

        // This is put first, so a QueryDialect value among the inherited properties replaces it.
        props.put("QueryDialect", getCurrentDialect().name());

        props.putAll(super.getInternalConnectionProperties(monitor, driver, context, purpose, connectionInfo));

        // Session, location and statistics values are put after the inherited properties and so
        // override them.
        if (isSessionModeEnabled()) {
            props.put("EnableSession", "1");
        }

        String location = connectionInfo.getProviderProperty("Location");
        if (CommonUtils.isNotEmpty(location)) {
            props.put("Location", location);
        }
        // JobCreationMode 1 is sent only when the ReadQueryStatistics provider property is true;
        // otherwise this method sets no value for it.
        if (CommonUtils.toBoolean(connectionInfo.getProviderProperty("ReadQueryStatistics"))) {
            props.put("JobCreationMode", "1");
        }

        return props;
    }

    @NotNull
    @Override
    public Collection<? extends GenericProcedure> getProcedures(@NotNull DBRProgressMonitor monitor) throws DBException {
        GenericDataSource dataSource = getDataSource();
        // Procedures come from the schema returned by getSchema() when it is a BQDataset;
        // otherwise the inherited lookup is used.
        if (dataSource.getSchema() instanceof BQDataset bqSchema) {
            return bqSchema.getProcedures(monitor);
        } else {
            return super.getProcedures(monitor);
        }
    }

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

    protected boolean isSessionModeEnabled() {
        DBPConnectionConfiguration connectionConfiguration = getContainer().getConnectionConfiguration();
        String propertyValue = connectionConfiguration.getProperty("EnableSession");
        String providerPropertyValue = connectionConfiguration.getProviderProperty("EnableSession");
        // Sessions are enabled by either the connection property or the provider property; the
        // exact string "1" in either one is checked first.
        boolean matchesEnableValue = Objects.equals(propertyValue, "1") || Objects.equals(providerPropertyValue, "1");
        if (matchesEnableValue) {
            return true;
        }
        // Otherwise each value is read with CommonUtils.toBoolean and a default of false, so
        // "true" in either property also enables sessions.
        return CommonUtils.toBoolean(propertyValue, false) || CommonUtils.toBoolean(providerPropertyValue, false);
    }

    public BigQuery getBigQueryService() {
        return bigQueryService;
    }

    /**
     * Precondition: credentialsProvider is non-null; the constructor calls this only after
     * checking it.
     */
    private void initializeBigQueryClient(String projectId) throws DBException {
        try {
            HeaderProvider headerProvider = BQUtils.createBigQueryHeaderProvider();
            // The connection's database name is used as the project id, and the client gets the
            // provider's credentials and headers from BQUtils.
            this.bigQueryService = BigQueryOptions.newBuilder()
                    .setProjectId(projectId)
                    .setCredentials(credentialsProvider.getCredentials())
                    .setHeaderProvider(headerProvider)
                    .build()
                    .getService();
        } catch (Throwable e) {
            throw new DBException("Failed to initialize BigQuery client", e);
        }
    }
}
