package com.renritor.db.bigquery.model;

import static com.renritor.db.bigquery.model.TestHost.open;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.auth.oauth2.UserCredentials;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDriver;

class ConnectTest {
    @TempDir
    Path dir;

    /**
     * Default credentials are written once before any test, so the fallback paths below can find
     * them.
     */
    @BeforeAll
    static void defaultCredentials() throws Exception {
        TestHost.writeDefaultCredentials();
    }

    /**
     * The service must be built before the credentials are read, and the cast assumes they are
     * GoogleCredentials.
     */
    private static GoogleCredentials credentials(BQDataSourcePro dataSource) throws Exception {
        assertNotNull(dataSource.getBigQueryService());
        return (GoogleCredentials) dataSource.getCredentialsProvider().getCredentials();
    }

    private BQDataSourcePro connect(String... settings) throws Exception {
        return (BQDataSourcePro) open(dir, settings);
    }

    @Test
    void connectsThroughTheRegisteredProvider() throws Exception {
        BQDataSourcePro dataSource = connect();
        // Merging with an empty fixed header provider exposes the user-agent header the client
        // will send.
        String userAgent = dataSource.getBigQueryService().getOptions().getMergedHeaderProvider(com.google.api.gax.rpc.FixedHeaderProvider.create()).getHeaders().get("user-agent");
        assertTrue(userAgent.startsWith("BigQuery_Example_Host/1.0.0 (GPN:"), userAgent);
        String output = TestHost.run(dataSource, "connect");
        assertTrue(output.contains("Credentials: GoogleCredentials"), output);
        assertTrue(output.contains("BigQuery API client: built"), output);
        assertTrue(output.contains("Datasets: marketing, sales"), output);
    }

    @Test
    void buildsCredentialsForEachAuthType() throws Exception {
        Path keyFile = TestHost.writeKey(dir);
        String key = Files.readString(keyFile);
        // The same key is given three ways: as a file path, as raw JSON and as Base64 of the JSON.
        // Each must yield service-account credentials.
        String key64 = Base64.getEncoder().encodeToString(key.getBytes(StandardCharsets.UTF_8));

        assertTrue(credentials(connect("auth.gcp.auth_type=SERVICE_ACCOUNT", "auth.gcp.sa_config_path=" + keyFile)) instanceof ServiceAccountCredentials);
        assertTrue(credentials(connect("auth.gcp.auth_type=SERVICE_ACCOUNT", "auth.gcp.sa_config=" + key)) instanceof ServiceAccountCredentials);
        assertTrue(credentials(connect("auth.gcp.auth_type=SERVICE_ACCOUNT", "auth.gcp.sa_config=" + key64)) instanceof ServiceAccountCredentials);

        UserCredentials oauth = (UserCredentials) credentials(connect("auth.gcp.auth_type=PREGENERATED_OAUTH", "auth.gcp.client_id=client",
            "auth.gcp.client_secret=secret", "auth.gcp.refresh_token=refresh", "auth.gcp.project_id=billing-project"));
        // The project_id setting becomes the quota project of the OAuth credentials.
        assertEquals("billing-project", oauth.getQuotaProjectId());

        assertEquals("sso-token", credentials(connect("auth.gcp.auth_type=SSO_OVER_CLI", "auth.gcp.login_token=sso-token")).getAccessToken().getTokenValue());
        assertEquals("session-token", credentials(connect("auth.gcp.auth_type=SESSION_CREDENTIALS", "auth.gcp.login_token=session-token")).getAccessToken().getTokenValue());
        // a login that left no token falls back to the default credentials
        assertTrue(credentials(connect("auth.gcp.auth_type=SSO_OVER_CLI")) instanceof ServiceAccountCredentials);
        // With no settings the credentials carry test-token, while an explicit DEFAULT yields
        // service-account credentials.
        assertEquals("test-token", credentials(connect()).getAccessToken().getTokenValue());
        assertTrue(credentials(connect("auth.gcp.auth_type=DEFAULT")) instanceof ServiceAccountCredentials);

        // without a GCP auth model: provider properties, then the OAuthPvtKeyPath driver property
        assertTrue(credentials(connect("auth.model=", "provider.gcp.sa_config=" + key64)) instanceof ServiceAccountCredentials);
        assertTrue(credentials(connect("auth.model=", "driver.OAuthPvtKeyPath=" + keyFile)) instanceof ServiceAccountCredentials);
        assertTrue(credentials(connect("auth.model=", "provider.useDefaultCredentials=true")) instanceof ServiceAccountCredentials);
        // With no auth model and no credential properties, neither a credentials provider nor a
        // service is built.
        BQDataSourcePro plain = connect("auth.model=");
        assertNull(plain.getCredentialsProvider());
        assertNull(plain.getBigQueryService());
    }

    @Test
    void reportsMissingCredentials() {
        DBException noKey = assertThrows(DBException.class, () -> connect("auth.gcp.auth_type=SERVICE_ACCOUNT"));
        // A missing key is reported by the exception itself. The OAuth and access-token failures
        // carry their message in the cause.
        assertEquals("Error reading GCP credentials", noKey.getMessage());

        DBException noOAuth = assertThrows(DBException.class, () -> connect("auth.gcp.auth_type=PREGENERATED_OAUTH", "auth.gcp.client_id=client"));
        assertEquals("Client ID, client secret and refresh token must be provided for pre-generated OAuth", noOAuth.getCause().getMessage());

        DBException noToken = assertThrows(DBException.class, () -> connect("auth.gcp.access_token="));
        assertEquals("Access token must be provided for auth", noToken.getCause().getMessage());

        // on the path without a GCP auth model an inline key must be Base64
        assertThrows(DBException.class, () -> connect("auth.model=", "provider.gcp.sa_config={\"type\": \"service_account\"}"));
    }

    @Test
    void setsDriverProperties() throws Exception {
        BQDataSourcePro dataSource = connect("dialect=BIG_QUERY", "driver.EnableSession=1", "provider.Location=EU",
            "provider.ReadQueryStatistics=true");
        DBPConnectionConfiguration configuration = dataSource.getContainer().getConnectionConfiguration();
        // ReadQueryStatistics=true adds JobCreationMode=1, and the Location provider property is
        // passed on as a driver property.
        assertEquals(Map.of("QueryDialect", "BIG_QUERY", "EnableSession", "1", "Location", "EU", "JobCreationMode", "1"),
            dataSource.getInternalConnectionProperties(TestHost.MONITOR, null, null, null, configuration));

        // The driver property is cleared first, so the session mode below is read from the
        // provider property alone.
        configuration.setProperty("EnableSession", null);
        configuration.setProviderProperty("EnableSession", "true");
        assertTrue(dataSource.isSessionModeEnabled());
        configuration.setProviderProperty("EnableSession", "false");
        assertFalse(dataSource.isSessionModeEnabled());
        configuration.setProviderProperty("ReadQueryStatistics", "false");
        configuration.setProperty("QueryDialect", "unknown");
        // An unknown dialect becomes SQL. JobCreationMode and EnableSession drop out once their
        // settings are false or cleared.
        assertEquals(Map.of("QueryDialect", "SQL", "Location", "EU"),
            dataSource.getInternalConnectionProperties(TestHost.MONITOR, null, null, null, configuration));
    }

    @Test
    void providesOnlyTheNewDriversClasses() {
        BQDataSourceProviderPro provider = new BQDataSourceProviderPro();
        assertTrue(provider.providesDriverClasses(driver("bigquery_jdbc")));
        assertFalse(provider.providesDriverClasses(driver("bigquery_simba")));
    }

    /**
     * This stub driver answers only its id, which is all the provider's check reads here.
     */
    private static DBPDriver driver(String id) {
        return new DBPDriver() {
            @Override
            public String getId() {
                return id;
            }

            @Override
            public String getDriverClassName() {
                return null;
            }

            @Override
            public org.jkiss.dbeaver.model.connection.DBPDataSourceProvider getDataSourceProvider() {
                return null;
            }
        };
    }
}
