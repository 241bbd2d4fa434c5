/*
 * Emits the DDL for a new BigQuery column as a single ALTER TABLE ... ADD COLUMN statement,
 * instead of the inherited create action. The table is the new column's parent, named by its full
 * DDL name, and the column text comes from the inherited nested declaration.
 */
package com.renritor.db.bigquery.model;

import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.generic.edit.GenericTableColumnManager;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class BigQueryTableColumnManager extends GenericTableColumnManager {
    @Override
    protected void addObjectCreateActions(@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionContext executionContext, @NotNull List<DBEPersistAction> actions, @NotNull SQLObjectEditor.ObjectCreateCommand command, @NotNull Map<String, Object> options) {
        // Assumes the created object is a GenericTableColumn; any other type fails with
        // ClassCastException.
        GenericTableBase table = ((GenericTableColumn) command.getObject()).getParentObject();
        // If the declaration is "c INT64" and the table's full name is p.d.t, the statement is
        // ALTER TABLE p.d.t ADD COLUMN c INT64.
        String sql = "ALTER TABLE " + DBUtils.getObjectFullName(table, DBPEvaluationContext.DDL) + " ADD COLUMN " + getNestedDeclaration(monitor, table, command, options);
        actions.add(new SQLDatabasePersistAction(ModelMessages.model_jdbc_create_new_table_column, sql));
    }
}
