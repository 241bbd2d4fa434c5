/*
 * Builds a BigQuery data source that resolves its Google credentials once, in the constructor, and
 * keeps them as a fixed credentials provider. The constructor reads the connection's auth model
 * and turns its GCP credentials, or the useDefaultCredentials property, into two flags. It may
 * also store a token or write service-account provider properties. It then passes the flags to
 * setupCredentials, which picks the credential source. Connection properties add the query
 * dialect, session mode and location to the inherited ones.
 */
package com.renritor.db.bigquery.model;

import com.renritor.db.bigquery.BigQueryConstantsPro;
import com.renritor.net.auth.gcp.AuthModelGCPCredentials;
import com.renritor.net.auth.gcp.GCPAuthType;
import com.google.api.gax.core.CredentialsProvider;
import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.auth.oauth2.AccessToken;
import com.google.auth.oauth2.GoogleCredentials;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.bigquery.model.BigQueryDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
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

/**
 * BigQuery data source
 */
public class BigQueryDataSourcePro extends BigQueryDataSource {

    /**
     * Returned by getJdbcFactory in place of the inherited factory.
     */
    private final JDBCFactory bqFactory = new BigQueryFactory();
    private final CredentialsProvider credentialsProvider;

    /**
     * Set only for the SSO_OVER_CLI and SESSION_CREDENTIALS auth types; setupCredentials reads
     * this field, so it must be assigned before that call.
     */
    private String token;

    public BigQueryDataSourcePro(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        super(monitor, container, metaModel);
        final DBPConnectionConfiguration configuration = container.getActualConnectionConfiguration();
        // The auth model is detected against the actual connection configuration, which is also
        // the object that receives the provider properties written below.
        final DBPAuthModelDescriptor authModelDescriptor = container.getDriver().getDataSourceProvider().detectConnectionAuthModel(container.getDriver(), configuration);

        final DBAAuthModel<DBAAuthCredentials> authModel = authModelDescriptor.getInstance();
        final DBAAuthCredentials credentials = authModel.loadCredentials(container, configuration);
        // The result is kept because it is checked below as a second place to find GCP
        // credentials.
        final Object authentication = authModel.initAuthentication(monitor, this, credentials, configuration, new Properties());
        boolean useDefaultCreds = false;
        boolean usedSSO = false;
        if (credentials instanceof AuthModelGCPCredentials || authentication instanceof AuthModelGCPCredentials) {
            // When both are GCP credentials, the loaded credentials are used rather than the
            // authentication result.
            AuthModelGCPCredentials gcpCredentials = credentials instanceof AuthModelGCPCredentials ?
                (AuthModelGCPCredentials) credentials :
                (AuthModelGCPCredentials) authentication;
            if (gcpCredentials.getAuthType() == GCPAuthType.SERVICE_ACCOUNT) {
                // Service-account settings are copied into provider properties so that the last
                // branch of setupCredentials reads them back; both flags stay false.
                configuration.setProviderProperty("gcp.sa_config_path", gcpCredentials.getServiceAccountConfigPath());
                configuration.setProviderProperty("gcp.sa_config", gcpCredentials.getServiceAccountConfig());
            } else if (gcpCredentials.getAuthType() == GCPAuthType.SSO_OVER_CLI) {
                // Credentials are resolved before the token is read; usedSSO then sends
                // setupCredentials to the token branch if the token is not empty.
                gcpCredentials.resolveCredentials(monitor);
                token = gcpCredentials.getToken();
                usedSSO = true;
            } else if (gcpCredentials.getAuthType() == GCPAuthType.SESSION_CREDENTIALS) {
                gcpCredentials.resolveCredentials(monitor);
                token = gcpCredentials.getToken();
                usedSSO = true;
            } else if (gcpCredentials.getAuthType() == GCPAuthType.DEFAULT) {
                useDefaultCreds = true;
            }
        } else {
            // Without GCP credentials, only the useDefaultCredentials provider property decides,
            // and usedSSO stays false.
            useDefaultCreds = CommonUtils.toBoolean(configuration.getProviderProperty("useDefaultCredentials"));
        }
        // Runs last because it depends on the token field and the provider properties set above; a
        // failure aborts construction with a DBException.
        this.credentialsProvider = setupCredentials(configuration, useDefaultCreds, usedSSO);
    }

    /**
     * Tries sources in order: application default credentials, then a non-empty SSO token, then a
     * service-account file path, then Base64 service-account data. Every exception is caught and
     * rethrown wrapped as a new DBException, including the one raised when neither property is
     * set.
     */
    private CredentialsProvider setupCredentials(@NotNull DBPConnectionConfiguration cfg, boolean useDefaultCreds, boolean usedSSO) throws DBException {
        try {
            final GoogleCredentials credentials;
            if (useDefaultCreds) {
                credentials = GoogleCredentials.getApplicationDefault();
            } else if (usedSSO && CommonUtils.isNotEmpty(token)) {
                    // The access token is created with no expiration time.
                    credentials = GoogleCredentials.create(new AccessToken(token, null));
            } else {
                final String credFileName = CommonUtils.toString(cfg.getProviderProperty("gcp.sa_config_path"));
                final String credEncodedData = CommonUtils.toString(cfg.getProviderProperty("gcp.sa_config"));
                // A file path is used in preference to encoded data when both are present.
                if (CommonUtils.isNotEmpty(credFileName)) {
                    try (InputStream cfgFileStream = new FileInputStream(credFileName)) {
                        credentials = GoogleCredentials.fromStream(cfgFileStream);
                    }
                } else if (CommonUtils.isNotEmpty(credEncodedData)) {
                    // Malformed Base64 makes the decoder throw IllegalArgumentException, which the
                    // outer catch wraps.
                    try (InputStream cfgFileStream = new ByteArrayInputStream(Base64.getDecoder().decode(credEncodedData))) {
                        credentials = GoogleCredentials.fromStream(cfgFileStream);
                    }
                } else {
                    throw new DBException("Error reading Google credentials file. Please provide path to credentials file or use another authentication type.");
                }
            }
            return FixedCredentialsProvider.create(credentials);
        } catch (Exception e) {
            throw new DBException("Error reading Google credentials", e);
        }
    }

    @NotNull
    @Override
    public JDBCFactory getJdbcFactory() {
        return bqFactory;
    }

    public BigQueryDialect getCurrentDialect() {
        // Reads QueryDialect from the stored, not the actual, connection configuration and maps it
        // to an enum constant, with DEFAULT_DIALECT as the fallback.
        return  CommonUtils.valueOf(BigQueryDialect.class, getContainer().getConnectionConfiguration().getProperty("QueryDialect"), BigQueryConstantsPro.DEFAULT_DIALECT);
    }

    @NotNull
    @Override
    protected Map<String, String> getInternalConnectionProperties(
        @NotNull DBRProgressMonitor monitor,
        @NotNull DBPDriver driver,
        @NotNull JDBCExecutionContext context,
        @NotNull String purpose,
        @NotNull DBPConnectionConfiguration connectionInfo) throws DBCException {
        // Insertion order matters: QueryDialect goes in first, so a QueryDialect from the
        // inherited properties replaces it, while EnableSession and Location, added last, replace
        // inherited values.
        Map<String, String> props = new LinkedHashMap<>();
        props.put("QueryDialect", getCurrentDialect().name());
        props.putAll(super.getInternalConnectionProperties(monitor, driver, context, purpose, connectionInfo));
        String isSessionModeEnable = connectionInfo.getProviderProperty("EnableSession");
        // Session mode is sent as "1" only when the provider property is true; otherwise this
        // method adds no EnableSession entry.
        if (CommonUtils.toBoolean(isSessionModeEnable, false))
            props.put("EnableSession", "1");
        final String location = connectionInfo.getProviderProperty("Location");
        if (CommonUtils.isNotEmpty(location)) {
            props.put("Location", location);
        }
        return props;
    }

    @Override
    public Collection<? extends GenericProcedure> getProcedures(DBRProgressMonitor monitor) throws DBException {
        GenericSchema schema;
        GenericDataSource dataSource = getDataSource();
        // Procedures come from the data source's current schema when it is a BigQueryDataset; any
        // other schema falls back to the inherited lookup.
        if ((schema = dataSource.getSchema()) instanceof BigQueryDataset) {
            BigQueryDataset bqSchema = (BigQueryDataset) schema;
            return bqSchema.getProcedures(monitor);
        }
        return super.getProcedures(monitor);
    }

    public CredentialsProvider getCredentialsProvider() {
        return credentialsProvider;
    }

}
