// Stand-in for the host's GenericTableColumnManager.
package org.jkiss.dbeaver.ext.generic.edit;

import java.sql.Types;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAbstract;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

/**
 * Manager of table columns: new columns come from the meta model, and are added with ALTER TABLE.
 */
public class GenericTableColumnManager extends SQLObjectEditor<GenericTableColumn, GenericTableBase> {

    @Override
    protected GenericTableColumn createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container,
                                                      Object copyFrom, Map<String, Object> options) throws DBException {
        GenericTableBase table = (GenericTableBase) container;
        int position = table.getAttributes(monitor).size() + 1;
        return table.getDataSource().getMetaModel().createTableColumnImpl(monitor, null, table, "Column" + position, "VARCHAR",
            Types.VARCHAR, Types.VARCHAR, position, 0, 0, null, null, 10, false, null, null, false, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        GenericTableBase table = (GenericTableBase) command.getObject().getParentObject();
        addAlterTableAction(actions, ModelMessages.model_jdbc_create_new_table_column, table,
            getNestedDeclaration(monitor, table, (DBECommandAbstract<GenericTableColumn>) command, options));
    }

    /**
     * "name TYPE [NOT NULL] [DEFAULT value]".
     */
    @Override
    protected StringBuilder getNestedDeclaration(DBRProgressMonitor monitor, GenericTableBase owner,
                                                 DBECommandAbstract<GenericTableColumn> command, Map<String, Object> options) {
        GenericTableColumn column = command.getObject();
        StringBuilder decl = new StringBuilder(DBUtils.getQuotedIdentifier(column)).append(' ').append(column.getTypeName());
        if (column.isRequired()) {
            decl.append(" NOT NULL");
        }
        if (column.getDefaultValue() != null) {
            decl.append(" DEFAULT ").append(column.getDefaultValue());
        }
        return decl;
    }
}
