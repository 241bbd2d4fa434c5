package com.renritor.db.bigquery.model;

import bqhost.BQExample;
import bqhost.PluginHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;

/**
 * Opens connections the way the example host does: through plugin.xml and a connection file, over the
 * example seed, each in a stand-in store of its own.
 */
final class TestHost {
    static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();
    private static final AtomicInteger STORES = new AtomicInteger();
    private static PluginHost host;

    private TestHost() {
    }

    static synchronized PluginHost host() throws Exception {
        if (host == null) {
            host = new PluginHost();
        }
        return host;
    }

    /**
     * Opens a connection with the given "key=value" settings over the defaults: the new driver, the
     * sales dataset, Standard SQL, an access token and a new store.
     */
    static GenericDataSource open(Path dir, String... settings) throws Exception {
        Properties file = new Properties();
        file.setProperty("driver", "bigquery_jdbc");
        file.setProperty("project", "demo-project");
        file.setProperty("driver.StoreDir", dir.resolve("store-" + STORES.incrementAndGet()).toString());
        file.setProperty("dataset", "sales");
        file.setProperty("dialect", "SQL");
        file.setProperty("seed", Path.of("example/seed.sql").toAbsolutePath().toString());
        file.setProperty("auth.model", "gcp");
        file.setProperty("auth.gcp.auth_type", "ACCESS_TOKEN");
        file.setProperty("auth.gcp.access_token", "test-token");
        for (String setting : settings) {
            String[] nameValue = setting.split("=", 2);
            if (nameValue[1].isEmpty()) {
                file.remove(nameValue[0]);
            } else {
                file.setProperty(nameValue[0], nameValue[1]);
            }
        }
        Path connectionFile = Files.createTempFile(dir, "connection", ".properties");
        try (Writer writer = Files.newBufferedWriter(connectionFile)) {
            file.store(writer, null);
        }
        return host().open(connectionFile);
    }

    /**
     * What an example command prints.
     */
    static String run(GenericDataSource dataSource, String command, String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BQExample(host(), dataSource, new PrintStream(out, true, StandardCharsets.UTF_8)).run(command, args);
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * A service account key file's JSON with a key generated now.
     */
    static String serviceAccountKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        String pem = "-----BEGIN PRIVATE KEY-----\\n"
            + Base64.getEncoder().encodeToString(generator.generateKeyPair().getPrivate().getEncoded())
            + "\\n-----END PRIVATE KEY-----\\n";
        return "{\"type\": \"service_account\", \"project_id\": \"test\", \"private_key_id\": \"key-1\", \"private_key\": \"" + pem
            + "\", \"client_email\": \"reader@test.iam.gserviceaccount.com\", \"client_id\": \"1\","
            + " \"token_uri\": \"https://oauth2.googleapis.com/token\"}";
    }

    /**
     * Writes a key where GOOGLE_APPLICATION_CREDENTIALS points (the build sets it), so application
     * default credentials come from that file.
     */
    static synchronized void writeDefaultCredentials() throws Exception {
        Path file = Path.of(System.getenv("GOOGLE_APPLICATION_CREDENTIALS"));
        if (!Files.exists(file)) {
            Files.createDirectories(file.getParent());
            Files.writeString(file, serviceAccountKey());
        }
    }

    static Path writeKey(Path dir) throws Exception {
        return Files.writeString(Files.createTempFile(dir, "key", ".json"), serviceAccountKey());
    }
}
