// The host's part of the example: reads the plug-in's descriptor (plugin.xml), registers what it
// names, and opens connections described by properties files through the registered provider.
package bqhost;

import com.renritor.net.auth.gcp.AuthModelGCP;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.GenericDataSourceProvider;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.data.DBDValueHandlerProvider;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads /plugin.xml from the classpath once, in the constructor. From it, reflection creates the
 * data source provider, one meta model shared by all drivers, the object managers and the
 * value-handler providers. open and the getters only read what was registered then.
 */
public class PluginHost {
    private final GenericDataSourceProvider provider;
    /**
     * Maps each driver id from the descriptor to its JDBC driver class name. open uses it to
     * reject ids the plug-in does not list.
     */
    private final Map<String, String> driverClasses = new HashMap<>();
    /**
     * Keyed by the objectType class named in the descriptor. A later entry for the same class
     * replaces an earlier one.
     */
    private final Map<Class<?>, Object> managers = new HashMap<>();
    private final List<DBDValueHandlerProvider> valueHandlerProviders = new ArrayList<>();

    public PluginHost() throws Exception {
        Element plugin;
        // If /plugin.xml is not on the classpath, the stream is null and parse throws
        // IllegalArgumentException.
        try (InputStream descriptor = PluginHost.class.getResourceAsStream("/plugin.xml")) {
            plugin = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(descriptor).getDocumentElement();
        }
        // Only the first datasource element is used. getElementsByTagName searches all
        // descendants, not just direct children.
        Element datasource = (Element) plugin.getElementsByTagName("datasource").item(0);
        provider = (GenericDataSourceProvider) create(datasource.getAttribute("class"));
        GenericMetaModel metaModel = (GenericMetaModel) create(((Element) datasource.getElementsByTagName("meta").item(0)).getAttribute("class"));
        for (Element driver : elements(datasource, "driver")) {
            driverClasses.put(driver.getAttribute("id"), driver.getAttribute("class"));
            // The same meta model instance is registered under each driver's class name, not under
            // its id.
            provider.registerMetaModel(driver.getAttribute("class"), metaModel);
        }
        // the sign-in bundle registers its auth model with the host
        provider.registerAuthModel(new DBPAuthModelDescriptor(AuthModelGCP.ID, new AuthModelGCP()));
        for (Element manager : elements(plugin, "manager")) {
            managers.put(Class.forName(manager.getAttribute("objectType")), create(manager.getAttribute("class")));
        }
        for (Element handlers : elements(plugin, "valueHandlerProvider")) {
            valueHandlerProviders.add((DBDValueHandlerProvider) create(handlers.getAttribute("class")));
        }
    }

    private static Object create(String className) throws ReflectiveOperationException {
        // Each class named in the descriptor needs a no-argument constructor that reflection can
        // call. Otherwise a ReflectiveOperationException escapes the constructor.
        return Class.forName(className).getDeclaredConstructor().newInstance();
    }

    /**
     * Returns matching elements at any depth below parent, in document order.
     */
    private static List<Element> elements(Element parent, String tag) {
        List<Element> result = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            result.add((Element) nodes.item(i));
        }
        return result;
    }

    /**
     * Opens the connection a properties file describes: driver (id), project, dataset, dialect, seed
     * (relative to the file), auth.model, auth.* (auth properties), provider.* and driver.*.
     */
    public GenericDataSource open(Path connectionFile) throws IOException, DBException {
        Properties file = new Properties();
        try (Reader reader = Files.newBufferedReader(connectionFile)) {
            file.load(reader);
        }
        DBPConnectionConfiguration configuration = new DBPConnectionConfiguration();
        configuration.setDatabaseName(file.getProperty("project"));
        configuration.setAuthModelId(file.getProperty("auth.model"));
        setIfPresent(configuration, "DefaultDataset", file.getProperty("dataset"));
        setIfPresent(configuration, "QueryDialect", file.getProperty("dialect"));
        // seed is resolved against the connection file's directory: seed=data/seed.sql next to
        // /work/conn.properties gives /work/data/seed.sql. An absolute seed path is kept as is.
        if (file.getProperty("seed") != null) {
            Path base = connectionFile.toAbsolutePath().getParent();
            configuration.setProperty("SeedFile", base.resolve(file.getProperty("seed")).toString());
        }
        // This loop runs after the named properties are set, so a driver.* entry with the same
        // name, such as driver.DefaultDataset, replaces the value taken from dataset. Prefixes are
        // stripped: provider.timeout becomes timeout.
        for (String name : file.stringPropertyNames()) {
            String value = file.getProperty(name);
            if (name.startsWith("auth.") && !name.equals("auth.model")) {
                configuration.setAuthProperty(name.substring(5), value);
            } else if (name.startsWith("provider.")) {
                configuration.setProviderProperty(name.substring(9), value);
            } else if (name.startsWith("driver.")) {
                configuration.setProperty(name.substring(7), value);
            }
        }
        // The id defaults to "bigquery_jdbc" when the file has no driver property.
        String driverId = file.getProperty("driver", "bigquery_jdbc");
        String driverClass = driverClasses.get(driverId);
        if (driverClass == null) {
            throw new DBException("Driver '" + driverId + "' is not registered by the plug-in");
        }
        DBPDriver driver = new Driver(driverId, driverClass, provider);
        // The container is named after the file name alone, without its directory.
        DBPDataSourceContainer container = new Container(connectionFile.getFileName().toString(), driver, configuration);
        return (GenericDataSource) provider.openDataSource(new VoidProgressMonitor(), container);
    }

    private static void setIfPresent(DBPConnectionConfiguration configuration, String name, String value) {
        if (value != null) {
            configuration.setProperty(name, value);
        }
    }

    /**
     * The manager registered for the class of object, or for its nearest superclass.
     */
    @SuppressWarnings("unchecked")
    public <T extends SQLObjectEditor<?, ?>> T getManager(Class<?> objectType) {
        // Walks the superclass chain only and ignores interfaces. The unchecked cast means a
        // manager of the wrong type fails only where the caller uses it.
        for (Class<?> type = objectType; type != null; type = type.getSuperclass()) {
            if (managers.containsKey(type)) {
                return (T) managers.get(type);
            }
        }
        return null;
    }

    /**
     * The handler the registered providers give for the value type, or null for the host's default.
     */
    public DBDValueHandler getValueHandler(GenericDataSource dataSource, DBSTypedObject type) {
        // Providers are asked in descriptor order, each with a null preference, and the first
        // non-null handler wins.
        for (DBDValueHandlerProvider handlerProvider : valueHandlerProviders) {
            DBDValueHandler handler = handlerProvider.getValueHandler(dataSource, null, type);
            if (handler != null) {
                return handler;
            }
        }
        return null;
    }

    /**
     * Gives the provider the driver id, the JDBC class name and the provider itself, taken from
     * the descriptor entry chosen in open.
     */
    private record Driver(String id, String driverClassName, DBPDataSourceProvider provider) implements DBPDriver {
        @Override
        public String getId() {
            return id;
        }

        @Override
        public String getDriverClassName() {
            return driverClassName;
        }

        @Override
        public DBPDataSourceProvider getDataSourceProvider() {
            return provider;
        }
    }

    /**
     * Both configuration getters return the same object, so a change made through either one is
     * seen through both.
     */
    private record Container(String name, DBPDriver driver, DBPConnectionConfiguration configuration) implements DBPDataSourceContainer {
        @Override
        public String getName() {
            return name;
        }

        @Override
        public DBPDriver getDriver() {
            return driver;
        }

        @Override
        public DBPConnectionConfiguration getConnectionConfiguration() {
            return configuration;
        }

        @Override
        public DBPConnectionConfiguration getActualConnectionConfiguration() {
            return configuration;
        }
    }
}
