/*
 * Loads a BigQuery table's primary key and its columns from the dataset's INFORMATION_SCHEMA
 * views. prepareObjectsStatement selects key-column rows for one table. The composite cache turns
 * those rows into BigQueryUniqueKey objects through fetchObject and into constraint columns
 * through fetchObjectRow. cacheChildren then attaches the gathered columns to their key.
 */
package com.renritor.db.bigquery.model;

import java.sql.SQLException;
import java.util.List;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericTableConstraintColumn;
import org.jkiss.dbeaver.ext.generic.model.TableCache;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.impl.jdbc.JDBCUtils;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCCompositeCache;
import org.jkiss.dbeaver.model.impl.jdbc.cache.JDBCStructCache;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.utils.CommonUtils;

public class BigQueryUniqueConstraintCache extends JDBCCompositeCache<GenericStructContainer, BigQueryTable, BigQueryUniqueKey, GenericTableConstraintColumn> {

    BigQueryUniqueConstraintCache(TableCache tableCache)
    {
        // The two names are the result columns that the composite cache reads to place each row
        // under its table and its constraint; the table cache must actually be a JDBCStructCache,
        // or the cast fails.
        super((JDBCStructCache) tableCache, BigQueryTable.class, "table_name", "constraint_name");
    }

    @Override
    protected JDBCStatement prepareObjectsStatement(@NotNull JDBCSession session, @NotNull GenericStructContainer owner, @NotNull BigQueryTable table) throws SQLException {

        // Catalog and schema are quoted identifiers spliced into the view path, while the filter
        // values are bound as parameters below. The join matches on constraint name only.
        String sql = "SELECT c.* FROM " + DBUtils.getQuotedIdentifier(table.getCatalog()) + "." + DBUtils.getQuotedIdentifier(table.getSchema()) + ".INFORMATION_SCHEMA.TABLE_CONSTRAINTS b\n" +
            "JOIN " + DBUtils.getQuotedIdentifier(table.getCatalog()) + "." + DBUtils.getQuotedIdentifier(table.getSchema()) + ".INFORMATION_SCHEMA.KEY_COLUMN_USAGE c  ON b.CONSTRAINT_NAME = c.CONSTRAINT_NAME\n" +
            "WHERE b.TABLE_SCHEMA = ? AND b.TABLE_NAME = ? AND b.CONSTRAINT_TYPE = ?";

        JDBCPreparedStatement statement = session.prepareStatement(sql);
        statement.setString(1, table.getSchema().getName());
        statement.setString(2, table.getName());
        // Restricts rows to constraints whose type equals the primary-key type's name, so every
        // key built here is a primary key.
        statement.setString(3, DBSEntityConstraintType.PRIMARY_KEY.getName());
        return statement;
    }

    @Override
    protected BigQueryUniqueKey fetchObject(@NotNull JDBCSession session, @NotNull GenericStructContainer owner, @NotNull BigQueryTable parent,
                                            @NotNull String childName, @NotNull JDBCResultSet dbResult) throws SQLException, DBException
    {
        // Project, schema, column and positions are read from the row the key is built from, so a
        // multi-column key keeps only that row's column name and positions.
        String projectName = JDBCUtils.safeGetString(dbResult, "CONSTRAINT_CATALOG");
        String schemaName = JDBCUtils.safeGetString(dbResult, "CONSTRAINT_SCHEMA");
        String constraintName = JDBCUtils.safeGetString(dbResult, "CONSTRAINT_NAME");
        String columnName = JDBCUtils.safeGetString(dbResult, "COLUMN_NAME");
        int position = JDBCUtils.safeGetInt(dbResult, "ORDINAL_POSITION");

        Integer positionInQnuque = JDBCUtils.safeGetInteger(dbResult, "POSITION_IN_UNIQUE_CONSTRAINT");
        // Remarks are empty and the key is marked persisted.
        return new BigQueryUniqueKey(projectName, schemaName, parent, columnName, constraintName,"", DBSEntityConstraintType.PRIMARY_KEY, true, position, positionInQnuque);
    }

    @Override
    protected GenericTableConstraintColumn[] fetchObjectRow(@NotNull JDBCSession session, @NotNull BigQueryTable parent, @NotNull BigQueryUniqueKey forObject, @NotNull JDBCResultSet resultSet) throws SQLException, DBException
    {
        String columnName = JDBCUtils.safeGetString(resultSet, "column_name");
        // A row with no column name is logged and yields no constraint column.
        if (CommonUtils.isEmpty(columnName)) {
            log.debug("Can't find constraint table column name for " + forObject.getName());
            return null;
        }
        // The column must already be known to the table; an unknown name is likewise logged and
        // yields no constraint column.
        GenericTableColumn tableColumn = parent.getAttribute(session.getProgressMonitor(), columnName);
        if (tableColumn == null) {
            log.debug("Can't find constraint table column for " + forObject.getName());
            return null;
        }
        // The ordinal position of the column within the key becomes the constraint column's
        // sequence number.
        int keySeq = JDBCUtils.safeGetInt(resultSet, "ordinal_position");
        return new GenericTableConstraintColumn[] {
            new GenericTableConstraintColumn(forObject, tableColumn, keySeq)
        };
    }

    @Override
    protected void cacheChildren(@NotNull DBRProgressMonitor monitor, @NotNull BigQueryUniqueKey object, @NotNull List<GenericTableConstraintColumn> children) {
        // Replaces the key's column references with the gathered list.
        object.setAttributeReferences(children);
    }
}
