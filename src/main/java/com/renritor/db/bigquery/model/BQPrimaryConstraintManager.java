/*
 * Editor support for BigQuery primary keys and check constraints. It builds new primary key
 * objects for a BQTable and writes the ALTER TABLE statements that add or drop them. It also
 * supplies the clause used when a key is declared inside the table's own definition. Both the
 * inline clause and the ALTER TABLE form end with NOT ENFORCED, and constraint types this class
 * does not handle go to the inherited SQLConstraintManager.
 */
package com.renritor.db.bigquery.model;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAbstract;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.struct.SQLConstraintManager;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableCheckConstraint;

public class BQPrimaryConstraintManager extends SQLConstraintManager<BQUniqueKey, BQTable> {
    @Override
    public DBSObjectCache<? extends DBSObject, BQUniqueKey> getObjectsCache(BQUniqueKey object) {
        // Keys are cached per dataset and reached through the owning table's schema; the cast
        // requires the parent to be a BQTable.
        return ((BQTable) object.getParentObject()).getSchema().getUniqueConstraintCache();
    }

    @Override
    protected BQUniqueKey createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom, Map<String, Object> options) {
        BQTable table = (BQTable) container;
        // The first two arguments are the project name (the schema's parent) and the container
        // name. The key name is PK_ plus the table name, so table orders gives PK_orders.
        return new BQUniqueKey(
            table.getSchema().getParentObject().getName(),
            table.getContainer().getName(),
            table,
            null,
            "PK_" + table.getName(),
            null,
            DBSEntityConstraintType.PRIMARY_KEY,
            false
        , 0, null);
    }

    @Override
    public StringBuilder getNestedDeclaration(DBRProgressMonitor monitor, BQTable owner, DBECommandAbstract<BQUniqueKey> command, Map<String, Object> options) {
        StringBuilder scriptBuilder = new StringBuilder();
        // The result is the primary key type name, then the definition appended by the base class,
        // then NOT ENFORCED.
        scriptBuilder.append(DBSEntityConstraintType.PRIMARY_KEY.getName());
        appendConstraintDefinition(scriptBuilder, command);
        scriptBuilder.append(" NOT ENFORCED");
        return scriptBuilder;
    }

    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        GenericUniqueKey key = (GenericUniqueKey) command.getObject();
        // A check constraint is only handled here if it implements DBSTableCheckConstraint, which
        // supplies its expression. One that does not falls through to the inherited branch,
        // because its type is not PRIMARY_KEY.
        if (key.getConstraintType() == DBSEntityConstraintType.CHECK && key instanceof DBSTableCheckConstraint check) {
            actions.add(
                new SQLDatabasePersistAction(ModelMessages.model_jdbc_create_new_constraint, "ALTER TABLE " + key.getParentObject().getFullyQualifiedName(DBPEvaluationContext.DDL) + " ADD CONSTRAINT " + DBUtils.getQuotedIdentifier(key) + " CHECK (" + check.getCheckConstraintDefinition() + ")")
            );
        } else if (key.getConstraintType() == DBSEntityConstraintType.PRIMARY_KEY) {
            // Builds the same clause as getNestedDeclaration, prefixed with ALTER TABLE <table>
            // ADD, for a table that already exists.
            BQTable table = (BQTable) ((BQUniqueKey) command.getObject()).getTable();
            StringBuilder scriptBuilder = new StringBuilder();
            scriptBuilder.append("ALTER TABLE ")
                .append(table.getFullyQualifiedName(DBPEvaluationContext.DDL)).append(" ADD ")
                .append(DBSEntityConstraintType.PRIMARY_KEY.getName());
            appendConstraintDefinition(scriptBuilder, command);
            scriptBuilder.append(" NOT ENFORCED");
            actions.add(new SQLDatabasePersistAction(ModelMessages.model_jdbc_create_new_constraint, scriptBuilder.toString()));

        } else {
            super.addObjectCreateActions(monitor, executionContext, actions, command, options);
        }
    }

    @Override
    protected String getDropConstraintPattern(BQUniqueKey constraint) {
        GenericTableBase table = constraint.getTable();
        // The constraint's name is not used; the statement removes whatever primary key the table
        // has.
        return "ALTER TABLE " + table.getFullyQualifiedName(DBPEvaluationContext.DDL) + " DROP PRIMARY KEY";
    }


}
