// Stand-in for the host's GenericForeignKeyManager.
package org.jkiss.dbeaver.ext.generic.edit;

import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKey;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKeyColumnTable;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAbstract;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyDeferability;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyModifyRule;

/**
 * Manager of foreign keys: new keys come from the meta model, and are added with ALTER TABLE.
 */
public class GenericForeignKeyManager extends SQLObjectEditor<GenericTableForeignKey, GenericTableBase> {

    @Override
    protected GenericTableForeignKey createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container,
                                                          Object copyFrom, Map<String, Object> options) {
        GenericTableBase table = (GenericTableBase) container;
        return table.getDataSource().getMetaModel().createTableForeignKeyImpl(table, table.getName() + "_FK", null, null,
            DBSForeignKeyModifyRule.NO_ACTION, DBSForeignKeyModifyRule.NO_ACTION, DBSForeignKeyDeferability.NOT_DEFERRABLE, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) throws DBException {
        GenericTableBase table = ((GenericTableForeignKey) command.getObject()).getTable();
        addAlterTableAction(actions, ModelMessages.model_jdbc_create_new_foreign_key, table,
            getNestedDeclaration(monitor, table, (DBECommandAbstract<GenericTableForeignKey>) command, options));
    }

    /**
     * "CONSTRAINT name FOREIGN KEY (columns) REFERENCES table (referenced columns)".
     */
    @Override
    protected StringBuilder getNestedDeclaration(DBRProgressMonitor monitor, GenericTableBase owner,
                                                 DBECommandAbstract<GenericTableForeignKey> command, Map<String, Object> options) {
        GenericTableForeignKey foreignKey = command.getObject();
        StringJoiner columns = new StringJoiner(", ", "(", ")");
        StringJoiner referencedColumns = new StringJoiner(", ", "(", ")");
        for (GenericTableForeignKeyColumnTable column : foreignKey.getAttributeReferences(monitor)) {
            columns.add(DBUtils.getQuotedIdentifier(column.getAttribute()));
            referencedColumns.add(DBUtils.getQuotedIdentifier(column.getReferencedColumn()));
        }
        return new StringBuilder("CONSTRAINT ").append(DBUtils.getQuotedIdentifier(foreignKey)).append(" FOREIGN KEY ")
            .append(columns).append(" REFERENCES ")
            .append(DBUtils.getObjectFullName(foreignKey.getReferencedConstraint().getParentObject(), DBPEvaluationContext.DDL))
            .append(' ').append(referencedColumns);
    }
}
