// Stand-in for the host's GenericCatalog.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A catalog; its schemas come from the driver's metadata through the meta model.
 */
public class GenericCatalog extends GenericObjectContainer {

    /**
     * Labels the catalog property with the driver's own term for catalogs.
     */
    public static class CatalogNameTermProvider {
    }

    private final String name;
    private List<GenericSchema> schemas;

    public GenericCatalog(GenericDataSource dataSource, String catalogName) {
        super(dataSource);
        this.name = catalogName;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public DBSObject getParentObject() {
        return getDataSource();
    }

    @Override
    public GenericCatalog getCatalog() {
        return this;
    }

    @Override
    public GenericSchema getSchema() {
        return null;
    }

    public synchronized List<GenericSchema> getSchemas(DBRProgressMonitor monitor) throws DBException {
        if (schemas == null) {
            List<GenericSchema> loaded = new ArrayList<>();
            try (JDBCSession session = DBUtils.openMetaSession(monitor, this, "Load schemas");
                 JDBCResultSet resultSet = session.metaDataStatement(metaData -> metaData.getSchemas(name, null)).executeQuery()) {
                while (resultSet.next()) {
                    loaded.add(getDataSource().getMetaModel().createSchemaImpl(getDataSource(), this, resultSet.getString("TABLE_SCHEM")));
                }
            } catch (SQLException e) {
                throw new DBDatabaseException(e, getDataSource());
            }
            schemas = loaded;
        }
        return schemas;
    }

    public GenericSchema getSchema(DBRProgressMonitor monitor, String schemaName) throws DBException {
        for (GenericSchema schema : getSchemas(monitor)) {
            if (schema.getName().equals(schemaName)) {
                return schema;
            }
        }
        return null;
    }
}
