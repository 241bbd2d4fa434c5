/*
 * Replaces the generic column-creation step with one ALTER TABLE ... ADD COLUMN statement on the
 * new column's parent table.
 */
package com.renritor.db.bigquery.model;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.ext.generic.edit.GenericTableColumnManager;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAbstract;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public class BQTableColumnManager extends GenericTableColumnManager {
    @Override
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext, List<DBEPersistAction> actions, SQLObjectEditor.ObjectCreateCommand command, Map<String, Object> options) {
        GenericTableBase table = (GenericTableBase) command.getObject().getParentObject();
        // The table's full name in DDL form and the inherited nested declaration of the new column
        // are joined into one statement, ALTER TABLE <table> ADD COLUMN <declaration>. That
        // statement is added as a single persist action under the standard new-column label; the
        // command is cast so that the inherited declaration builder accepts it.
        String sql = "ALTER TABLE " + DBUtils.getObjectFullName(table, DBPEvaluationContext.DDL) +
            " ADD COLUMN " +
            getNestedDeclaration(monitor, table, (DBECommandAbstract<GenericTableColumn>) command, options);
        actions.add(
            new SQLDatabasePersistAction(ModelMessages.model_jdbc_create_new_table_column, sql));
    }
}
