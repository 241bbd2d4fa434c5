// Stand-in for the host's GenericDataSourceProvider.
package org.jkiss.dbeaver.ext.generic;

import java.util.HashMap;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.meta.GenericMetaModel;
import org.jkiss.dbeaver.model.DBPDataSource;
import org.jkiss.dbeaver.model.DBPDataSourceContainer;
import org.jkiss.dbeaver.model.connection.DBPAuthModelDescriptor;
import org.jkiss.dbeaver.model.connection.DBPConnectionConfiguration;
import org.jkiss.dbeaver.model.connection.DBPDataSourceProvider;
import org.jkiss.dbeaver.model.connection.DBPDriver;
import org.jkiss.dbeaver.model.impl.auth.AuthModelDatabaseNative;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Opens a data source through the meta model registered for the driver's class, and finds the
 * connection's auth model among the registered ones.
 */
public abstract class GenericDataSourceProvider implements DBPDataSourceProvider {
    private static final DBPAuthModelDescriptor NATIVE_AUTH = new DBPAuthModelDescriptor(AuthModelDatabaseNative.ID, new AuthModelDatabaseNative());

    private final Map<String, GenericMetaModel> metaModels = new HashMap<>();
    private final Map<String, DBPAuthModelDescriptor> authModels = new HashMap<>();

    public void registerMetaModel(String driverClass, GenericMetaModel metaModel) {
        metaModels.put(driverClass, metaModel);
    }

    public void registerAuthModel(DBPAuthModelDescriptor authModel) {
        authModels.put(authModel.getId(), authModel);
    }

    @Override
    public DBPDataSource openDataSource(DBRProgressMonitor monitor, DBPDataSourceContainer container) throws DBException {
        GenericMetaModel metaModel = metaModels.get(container.getDriver().getDriverClassName());
        return (metaModel != null ? metaModel : new GenericMetaModel()).createDataSourceImpl(monitor, container);
    }

    @Override
    public boolean providesDriverClasses(DBPDriver driver) {
        return false;
    }

    @Override
    public DBPAuthModelDescriptor detectConnectionAuthModel(DBPDriver driver, DBPConnectionConfiguration configuration) {
        return authModels.getOrDefault(configuration.getAuthModelId(), NATIVE_AUTH);
    }
}
