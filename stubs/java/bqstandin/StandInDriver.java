// Part of the BigQuery stand-in: what its two JDBC drivers share. They accept jdbc:bigquery: URLs,
// whose ;Key=Value pairs join the connection properties (ProjectId, DefaultDataset, Location and the
// stand-in's SeedFile and StoreDir), and connect to the project's store.
package bqstandin;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public abstract class StandInDriver implements Driver {

    /**
     * Makes the driver's result sets for one connection.
     */
    protected abstract StandInConnection.ResultMaker resultMaker(Properties properties);

    @Override
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        Properties properties = new Properties();
        for (String pair : url.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                properties.setProperty(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        if (info != null) {
            properties.putAll(info);
        }
        BigQueryStore store = BigQueryStore.open(properties.getProperty("ProjectId"), properties.getProperty("Location"),
            properties.getProperty("SeedFile"), properties.getProperty("StoreDir"));
        return StandInConnection.create(store, properties.getProperty("DefaultDataset"), resultMaker(properties));
    }

    @Override
    public boolean acceptsURL(String url) {
        return url != null && url.startsWith("jdbc:bigquery:");
    }

    @Override
    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    @Override
    public int getMajorVersion() {
        return 1;
    }

    @Override
    public int getMinorVersion() {
        return 0;
    }

    @Override
    public boolean jdbcCompliant() {
        return false;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
