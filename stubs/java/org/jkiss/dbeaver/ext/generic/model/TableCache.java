// Stand-in for the host's TableCache.
package org.jkiss.dbeaver.ext.generic.model;

import java.sql.SQLException;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCStructCache;

/**
 * Tables and views of a container from the driver's metadata, and their columns through the meta
 * model; columns of a whole container are grouped by table_name.
 */
public class TableCache extends JDBCStructCache<GenericStructContainer, GenericTableBase, GenericTableColumn> {
    private final GenericDataSource dataSource;

    public TableCache(GenericDataSource dataSource) {
        super("table_name");
        this.dataSource = dataSource;
    }

    @Override
    protected JDBCStatement prepareObjectsStatement(JDBCSession session, GenericStructContainer owner) {
        String catalog = owner.getCatalog() == null ? null : owner.getCatalog().getName();
        String schema = owner.getSchema() == null ? null : owner.getSchema().getName();
        return session.metaDataStatement(metaData -> metaData.getTables(catalog, schema, null, null));
    }

    @Override
    protected GenericTableBase fetchObject(JDBCSession session, GenericStructContainer owner, JDBCResultSet resultSet) throws SQLException {
        return dataSource.getMetaModel().createTableOrViewImpl(owner, resultSet.getString("TABLE_NAME"), resultSet.getString("TABLE_TYPE"), resultSet);
    }

    @Override
    protected JDBCStatement prepareChildrenStatement(JDBCSession session, GenericStructContainer owner, GenericTableBase forTable) throws SQLException {
        return dataSource.getMetaModel().prepareTableColumnLoadStatement(session, owner, forTable);
    }

    @Override
    protected GenericTableColumn fetchChild(JDBCSession session, GenericStructContainer owner, GenericTableBase table, JDBCResultSet resultSet) throws DBException {
        return dataSource.getMetaModel().fetchTableColumn(session, owner, table, resultSet);
    }
}
