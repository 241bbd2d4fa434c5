/*
 * Caches foreign keys of BigQuery tables, read from the dataset's INFORMATION_SCHEMA views. For
 * each table, one prepared query joins TABLE_CONSTRAINTS to KEY_COLUMN_USAGE on constraint name
 * and keeps only foreign-key constraints. The composite cache groups the rows by the table_name
 * and constraint_name columns. It builds a key from a row through fetchObject, turns each row into
 * key columns through fetchObjectRow, and hands the collected columns to cacheChildren.
 */
package com.renritor.db.bigquery.model;

import java.sql.SQLException;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericStructContainer;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKeyColumnTable;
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
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyDeferability;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyModifyRule;
import org.jkiss.utils.CommonUtils;

public class BigQueryForeignKeyCache extends JDBCCompositeCache<GenericStructContainer, BigQueryTable, BigQueryForeignKey, GenericTableForeignKeyColumnTable> {
    BigQueryForeignKeyCache(TableCache tableCache) {
        // table_name and constraint_name are the result columns that tell which table and which
        // constraint each row belongs to.
        super(tableCache, BigQueryTable.class, "table_name", "constraint_name");
    }

    /**
     * Lets a caller supply its own parent cache, parent type and column names.
     */
    protected BigQueryForeignKeyCache(JDBCStructCache<GenericStructContainer, ?, ?> parentCache, Class<BigQueryTable> parentType, Object parentColumnName, Object objectColumnName) {
        super(parentCache, parentType, parentColumnName, objectColumnName);
    }

    @Override
    protected JDBCStatement prepareObjectsStatement(JDBCSession session, GenericStructContainer owner, BigQueryTable table) throws SQLException {
        // Catalog and schema appear as quoted identifiers in the view paths, as
        // catalog.schema.INFORMATION_SCHEMA.TABLE_CONSTRAINTS, because identifiers cannot be bound
        // as parameters; only the filter values are bound.
        final StringBuilder catalogQuery = new StringBuilder();
        catalogQuery.append("SELECT * FROM ");
        catalogQuery.append(DBUtils.getQuotedIdentifier(table.getCatalog()));
        catalogQuery.append(".");
        catalogQuery.append(DBUtils.getQuotedIdentifier(table.getSchema())).append(".INFORMATION_SCHEMA.TABLE_CONSTRAINTS ");
        catalogQuery.append("b JOIN ");
        catalogQuery.append(DBUtils.getQuotedIdentifier(table.getCatalog())).append(".");
        catalogQuery.append(DBUtils.getQuotedIdentifier(table.getSchema())).append(".INFORMATION_SCHEMA.KEY_COLUMN_USAGE ");
        catalogQuery.append("c ");
        // Each constraint row b is joined to the KEY_COLUMN_USAGE rows c sharing its constraint
        // name, and SELECT * returns the columns of both.
        catalogQuery.append(" ON b.CONSTRAINT_NAME = c.CONSTRAINT_NAME");

        catalogQuery.append(" WHERE b.TABLE_SCHEMA = ? AND b.TABLE_NAME = ? AND b.CONSTRAINT_TYPE = ?");

        final JDBCPreparedStatement dbStat = session.prepareStatement(
            catalogQuery.toString());
        // Binds the schema name, the table name and the FOREIGN_KEY constraint type name, in the
        // order of the three placeholders.
        dbStat.setString(1, table.getSchema().getName());
        dbStat.setString(2, table.getName());
        dbStat.setString(3, DBSEntityConstraintType.FOREIGN_KEY.getName());
        return dbStat;
    }

    @Override
    protected BigQueryForeignKey fetchObject(JDBCSession session, GenericStructContainer owner, BigQueryTable parent, String childName, JDBCResultSet dbResult) throws SQLException, DBException {
        // Only the constraint name is read from the row; the referenced key, rules and
        // deferability are fixed values, so both modify rules are always NO_ACTION.
        final String constraintName = JDBCUtils.safeGetString(dbResult, "CONSTRAINT_NAME");
        return new BigQueryForeignKey(
            parent,
            constraintName,
            "",
            null,
            DBSForeignKeyModifyRule.NO_ACTION,
            DBSForeignKeyModifyRule.NO_ACTION,
            DBSForeignKeyDeferability.UNKNOWN,
            true);
    }

    @Override
    protected GenericTableForeignKeyColumnTable[] fetchObjectRow(JDBCSession session, BigQueryTable parent, BigQueryForeignKey object, JDBCResultSet resultSet) throws SQLException, DBException {
        // Each row yields at most one key column; a row whose column name is empty, or is not
        // among the parent table's attributes, is logged at debug level and yields null.
        final String columnName = JDBCUtils.safeGetString(resultSet, "column_name");
        if (CommonUtils.isEmpty(columnName)) {
            log.debug("Can't find constraint table column name for " + object.getName());
            return null;
        }

        GenericTableColumn tableColumn = parent.getAttribute(session.getProgressMonitor(), columnName);
        if (tableColumn == null) {
            log.debug("Can't find constraint table column for " + object.getName());
            return null;
        }
        // ordinal_position gives the column's position within the key.
        final int keySeq = JDBCUtils.safeGetInt(resultSet, "ordinal_position");
        return new GenericTableForeignKeyColumnTable[] {new GenericTableForeignKeyColumnTable(object, tableColumn, keySeq, null)};
    }

    @Override
    protected void cacheChildren(DBRProgressMonitor monitor, BigQueryForeignKey object, List<GenericTableForeignKeyColumnTable> children) {
        try {
            object.setAttributeReferences(children);
        } catch (DBException e) {
            log.debug(e);
        }
    }
}
