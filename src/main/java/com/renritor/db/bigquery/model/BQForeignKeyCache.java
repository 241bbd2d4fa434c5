/*
 * Loads BigQuery foreign keys per table from the dataset's INFORMATION_SCHEMA views.
 * prepareObjectsStatement builds one query per table, and each result row names one constraint and
 * one key column. fetchObject creates the key, fetchObjectRow turns the row into a key column, and
 * cacheChildren attaches the collected columns to their key. The composite base class groups the
 * rows by table name and constraint name.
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

public class BQForeignKeyCache
    extends JDBCCompositeCache<GenericStructContainer, BQTable,
    BQForeignKey, GenericTableForeignKeyColumnTable> {

    /**
     * Rows are grouped into tables by the table_name column and into keys by constraint_name, so
     * all rows of one constraint become columns of one key.
     */
    BQForeignKeyCache(TableCache tableCache) {
        super(tableCache, BQTable.class, "table_name", "constraint_name");
    }

    protected BQForeignKeyCache(JDBCStructCache<GenericStructContainer, ?, ?> parentCache, Class<BQTable> parentType, Object parentColumnName, Object objectColumnName) {
        super(parentCache, parentType, parentColumnName, objectColumnName);
    }

    @Override
    protected JDBCStatement prepareObjectsStatement(JDBCSession session, GenericStructContainer owner, BQTable forParent) throws SQLException {

        // Catalog and dataset are quoted and joined into project.dataset.INFORMATION_SCHEMA view
        // paths; bound parameters then limit the rows to one dataset, one table and the FOREIGN
        // KEY constraint type name.
        String sql = "SELECT * FROM " + DBUtils.getQuotedIdentifier(forParent.getCatalog())
            + "." + DBUtils.getQuotedIdentifier(forParent.getSchema())
            + "." + "INFORMATION_SCHEMA.TABLE_CONSTRAINTS b JOIN " +
            DBUtils.getQuotedIdentifier(forParent.getCatalog())
            + "." + DBUtils.getQuotedIdentifier(forParent.getSchema())
            + "." + "INFORMATION_SCHEMA.KEY_COLUMN_USAGE c " +
            " ON b.CONSTRAINT_NAME = c.CONSTRAINT_NAME " +
            "WHERE b.TABLE_SCHEMA = ? AND b.TABLE_NAME = ? AND b.CONSTRAINT_TYPE = ?";

        JDBCPreparedStatement statement = session.prepareStatement(sql);
        statement.setString(1, forParent.getSchema().getName());
        statement.setString(2, forParent.getName());
        statement.setString(3, DBSEntityConstraintType.FOREIGN_KEY.getName());
        return statement;
    }

    @Override
    protected BQForeignKey fetchObject(JDBCSession session, GenericStructContainer owner, BQTable parent, String childName, JDBCResultSet dbResult) throws SQLException, DBException {
        String constraintName = JDBCUtils.safeGetString(dbResult, "CONSTRAINT_NAME");

        // Only the constraint name is read from the row; the key gets NO_ACTION for both modify
        // rules and unknown deferability.
        return new BQForeignKey(parent, constraintName, "", null, DBSForeignKeyModifyRule.NO_ACTION, DBSForeignKeyModifyRule.NO_ACTION, DBSForeignKeyDeferability.UNKNOWN, true);
    }

    @Override
    protected GenericTableForeignKeyColumnTable[] fetchObjectRow(JDBCSession session, BQTable parent, BQForeignKey object, JDBCResultSet resultSet) throws SQLException, DBException {
        String columnName = JDBCUtils.safeGetString(resultSet, "column_name");
        // A row without a column name, or whose column the table does not have, yields null
        // instead of a key column.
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
        int keySeq = JDBCUtils.safeGetInt(resultSet, "ordinal_position");

        // Each row becomes exactly one column of this key.
        return new GenericTableForeignKeyColumnTable[]{
            new GenericTableForeignKeyColumnTable(object, tableColumn, keySeq, null)
        };
    }

    @Override
    protected void cacheChildren(DBRProgressMonitor monitor, BQForeignKey object, List<GenericTableForeignKeyColumnTable> children) {

        try {
            // A failure to set the column references is logged at debug level, and the key is left
            // without them.
            object.setAttributeReferences(children);
        } catch (DBException e) {
            log.debug(e);
        }
    }

}
