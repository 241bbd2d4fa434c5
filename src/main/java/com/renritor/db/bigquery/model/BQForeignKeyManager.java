/*
 * Turns a new foreign key into a single persist action whose DDL wraps the inherited nested
 * declaration in an ALTER TABLE statement on the key's own table.
 */
package com.renritor.db.bigquery.model;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.edit.GenericForeignKeyManager;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKey;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Creates foreign keys as NOT ENFORCED constraints via ALTER TABLE.
 */
public class BQForeignKeyManager extends GenericForeignKeyManager {

    @Override
    protected void addObjectCreateActions(
        DBRProgressMonitor monitor, DBCExecutionContext executionContext,
        List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options)
        throws DBException {
        // The command's object must be a GenericTableForeignKey on a BQTable; any other type fails
        // here with a ClassCastException.
        BQTable table = (BQTable) ((GenericTableForeignKey) command.getObject()).getTable();

        StringBuilder ddl = new StringBuilder();
        ddl.append("ALTER TABLE ");
        ddl.append(table.getFullyQualifiedName(DBPEvaluationContext.DDL));
        ddl.append(" ADD ");
        // For a table t the statement reads ALTER TABLE, then t's DDL-qualified name, then ADD,
        // the nested declaration and NOT ENFORCED.
        ddl.append(getNestedDeclaration(monitor, table, command, options));
        ddl.append(" NOT ENFORCED");

        actions.add(
            new SQLDatabasePersistAction(
                ModelMessages.model_jdbc_create_new_foreign_key, ddl.toString()));
    }
}
