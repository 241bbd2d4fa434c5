// Stand-in for the host's GenericDataSource.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCFactory;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCExecutionContext;
import org.jkiss.dbeaver.model.impl.jdbc.exec.JDBCFactoryDefault;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A data source over a JDBC driver. Its connection opens on first use with the provider's URL, the
 * connection's driver properties and getInternalConnectionProperties; catalogs come from the
 * driver's metadata through the meta model.
 */
public class GenericDataSource implements DBPDataSource, DBSObject {
    private final DBPDataSourceContainer container;
    private final GenericMetaModel metaModel;
    private final JDBCExecutionContext executionContext;
    private List<GenericCatalog> catalogs;

    public GenericDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container, GenericMetaModel metaModel) throws DBException {
        this.container = container;
        this.metaModel = metaModel;
        this.executionContext = new JDBCExecutionContext(this, "Main");
    }

    public Connection openConnection(DBRProgressMonitor monitor, JDBCExecutionContext context, String purpose) throws DBCException {
        DBPDriver driver = container.getDriver();
        DBPDataSourceProvider provider = driver.getDataSourceProvider();
        DBPConnectionConfiguration configuration = container.getActualConnectionConfiguration();
        Properties connectProps = new Properties();
        connectProps.putAll(configuration.getProperties());
        connectProps.putAll(getInternalConnectionProperties(monitor, driver, context, purpose, configuration));
        // Classes of a driver the provider doesn't provide come from the driver's own libraries.
        ClassLoader loader = provider.providesDriverClasses(driver) ? provider.getClass().getClassLoader() : Thread.currentThread().getContextClassLoader();
        try {
            Driver jdbcDriver = (Driver) Class.forName(driver.getDriverClassName(), true, loader).getDeclaredConstructor().newInstance();
            Connection connection = jdbcDriver.connect(provider.getConnectionURL(driver, configuration), connectProps);
            if (connection == null) {
                throw new DBCException("Driver " + driver.getDriverClassName() + " does not accept the connection URL");
            }
            return connection;
        } catch (DBCException e) {
            throw e;
        } catch (Exception e) {
            throw new DBCException("Can't connect: " + e.getMessage(), e);
        }
    }

    /**
     * Connection properties the data source itself sets; the host adds none.
     */
    protected Map<String, String> getInternalConnectionProperties(DBRProgressMonitor monitor, DBPDriver driver, JDBCExecutionContext context, String purpose, DBPConnectionConfiguration connectionInfo) throws DBCException {
        return new LinkedHashMap<>();
    }

    public JDBCFactory getJdbcFactory() {
        return new JDBCFactoryDefault();
    }

    @Override
    public DBPDataSourceContainer getContainer() {
        return container;
    }

    public GenericMetaModel getMetaModel() {
        return metaModel;
    }

    @Override
    public JDBCExecutionContext getDefaultContext(DBRProgressMonitor monitor, boolean meta) {
        return executionContext;
    }

    @Override
    public String getName() {
        return container.getName();
    }

    @Override
    public DBSObject getParentObject() {
        return null;
    }

    @Override
    public GenericDataSource getDataSource() {
        return this;
    }

    @Override
    public boolean isPersisted() {
        return true;
    }

    public synchronized List<GenericCatalog> getCatalogs(DBRProgressMonitor monitor) throws DBException {
        if (catalogs == null) {
            List<GenericCatalog> loaded = new ArrayList<>();
            try (JDBCSession session = DBUtils.openMetaSession(monitor, this, "Load catalogs");
                 JDBCResultSet resultSet = session.metaDataStatement(metaData -> metaData.getCatalogs()).executeQuery()) {
                while (resultSet.next()) {
                    loaded.add(metaModel.createCatalogImpl(this, resultSet.getString("TABLE_CAT")));
                }
            } catch (SQLException e) {
                throw new DBDatabaseException(e, this);
            }
            catalogs = loaded;
        }
        return catalogs;
    }

    public GenericCatalog getCatalog(DBRProgressMonitor monitor, String name) throws DBException {
        for (GenericCatalog catalog : getCatalogs(monitor)) {
            if (catalog.getName().equals(name)) {
                return catalog;
            }
        }
        return null;
    }

    /**
     * The connection's default schema, or null when it has none.
     */
    public GenericSchema getSchema() {
        DBRProgressMonitor monitor = new VoidProgressMonitor();
        try {
            Connection connection = executionContext.getConnection(monitor);
            String schemaName = connection.getSchema();
            GenericCatalog catalog = getCatalog(monitor, connection.getCatalog());
            return schemaName == null || catalog == null ? null : catalog.getSchema(monitor, schemaName);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Procedures that belong to the data source itself, outside any catalog or schema: none here.
     */
    public Collection<? extends GenericProcedure> getProcedures(DBRProgressMonitor monitor) throws DBException {
        return Collections.emptyList();
    }

    /**
     * The data type of this name that the database knows, or null.
     */
    public DBSDataType getLocalDataType(String typeName) {
        // Always null in this stub, whereas DBeaver's data source looks the name up among the data
        // types it loaded from the driver.
        return null;
    }

    public void close() {
        executionContext.close();
    }

    @Override
    public String toString() {
        return getName();
    }
}
