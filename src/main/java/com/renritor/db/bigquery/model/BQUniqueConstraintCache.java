/*
 * Loads a table's primary keys from the dataset's INFORMATION_SCHEMA and groups them into
 * BQUniqueKey objects together with their columns. The composite base cache runs
 * prepareObjectsStatement first. For each result row it then calls fetchObject for the key and
 * fetchObjectRow for the column that row covers. Finally it hands each key's collected columns to
 * cacheChildren, so each query row describes one column of one constraint.
 */
package com.renritor.db.bigquery.model;

import java.sql.SQLException;
import java.util.List;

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
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.utils.CommonUtils;

public class BQUniqueConstraintCache
    extends JDBCCompositeCache<GenericStructContainer, BQTable ,  BQUniqueKey , GenericTableConstraintColumn>
{
    public BQUniqueConstraintCache(TableCache tableCache)
    {
        // The table cache resolves parent tables, and the two names are the result columns the
        // base cache reads to find each row's table and constraint.
        super(tableCache, BQTable.class, "table_name", "constraint_name");
    }

    @Override
    protected JDBCStatement prepareObjectsStatement(JDBCSession session, GenericStructContainer owner, BQTable forParent)
        throws SQLException
    {
        // Constraints are joined to their key columns by constraint name, with both views
        // qualified by the table's catalog and schema. Only this table's primary key constraints
        // are selected, with schema, table and constraint type bound as parameters in that order.
        String query = "SELECT c.*" +
            " FROM " + DBUtils.getQuotedIdentifier(forParent.getCatalog()) + "." + DBUtils.getQuotedIdentifier(forParent.getSchema()) + ".INFORMATION_SCHEMA.TABLE_CONSTRAINTS b\n" +
            "JOIN " + DBUtils.getQuotedIdentifier(forParent.getCatalog()) + "." + DBUtils.getQuotedIdentifier(forParent.getSchema()) + ".INFORMATION_SCHEMA.KEY_COLUMN_USAGE c " + " ON b.CONSTRAINT_NAME = c.CONSTRAINT_NAME" +
            "\nWHERE b.TABLE_SCHEMA=? AND b.TABLE_NAME=? AND b.CONSTRAINT_TYPE=?";
        JDBCPreparedStatement dbStat = session.prepareStatement(
            query
        );
        dbStat.setString(1, forParent.getSchema().getName());
        dbStat.setString(2, forParent.getName());
        dbStat.setString(3, DBSEntityConstraintType.PRIMARY_KEY.getName());
        return dbStat;
    }

    @Override
    protected BQUniqueKey fetchObject(JDBCSession session, GenericStructContainer owner, BQTable parent, String childName, JDBCResultSet dbResult)
    {
        String projectName = JDBCUtils.safeGetString(dbResult, "CONSTRAINT_CATALOG");
        String schemaName = JDBCUtils.safeGetString(dbResult, "CONSTRAINT_SCHEMA");
        String constraintName = JDBCUtils.safeGetString(dbResult, "CONSTRAINT_NAME");
        String columnName = JDBCUtils.safeGetString(dbResult, "COLUMN_NAME");
        int position = JDBCUtils.safeGetInt(dbResult, "ORDINAL_POSITION");
        Integer positionInUniqueConstraint = JDBCUtils.safeGetInteger(dbResult, "POSITION_IN_UNIQUE_CONSTRAINT");

        // Each key is built from the row that creates it, as a persisted primary key;
        // POSITION_IN_UNIQUE_CONSTRAINT is read as an Integer, so a SQL NULL stays null.
        return new BQUniqueKey(
            projectName, schemaName, parent, columnName, constraintName, "" , DBSEntityConstraintType.PRIMARY_KEY, true, position, positionInUniqueConstraint
        );
    }

    @Override
    protected GenericTableConstraintColumn[] fetchObjectRow(JDBCSession session, BQTable parent, BQUniqueKey object, JDBCResultSet resultSet)
        throws DBException
    {
        // A row with no column name, or naming a column the table lacks, is logged at debug level
        // and adds no column; otherwise ORDINAL_POSITION becomes the key sequence.
        String columnName = JDBCUtils.safeGetString(resultSet, "COLUMN_NAME");
        if (CommonUtils.isEmpty(columnName)) {
            log.debug("Can't find constraint table column name for " + object.getName());
            return null;
        }
        GenericTableColumn tableColumn = parent.getAttribute(session.getProgressMonitor(), columnName);
        if (tableColumn == null) {
            log.debug("Can't find constraint table column for " + object.getName());
            return null;
        }
        int keySeq = JDBCUtils.safeGetInt(resultSet, "ORDINAL_POSITION");
        return new GenericTableConstraintColumn[]{
            new GenericTableConstraintColumn(object, tableColumn, keySeq)
        };
    }

    @Override
    protected void cacheChildren(DBRProgressMonitor monitor, BQUniqueKey parent, List<GenericTableConstraintColumn> children) {
        // The columns collected for this key become its attribute references.
        parent.setAttributeReferences(children);
    }
}
