// Stand-in for the host's SQLConstraintManager.
package org.jkiss.dbeaver.model.impl.sql.edit.struct;

import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAbstract;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttributeRef;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * Manager of table constraints: ALTER TABLE ... ADD CONSTRAINT and DROP CONSTRAINT.
 */
public abstract class SQLConstraintManager<OBJECT extends DBSEntityReferrer, TABLE extends DBSEntity> extends SQLObjectEditor<OBJECT, TABLE> {

    public abstract DBSObjectCache<? extends DBSObject, OBJECT> getObjectsCache(OBJECT object);

    @Override
    @SuppressWarnings("unchecked")
    protected void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectCreateCommand command, Map<String, Object> options) {
        @SuppressWarnings("unchecked")
        TABLE table = (TABLE) command.getObject().getParentObject();
        addAlterTableAction(actions, ModelMessages.model_jdbc_create_new_constraint, table,
            getNestedDeclaration(monitor, table, (DBECommandAbstract<OBJECT>) command, options));
    }

    @Override
    protected StringBuilder getNestedDeclaration(DBRProgressMonitor monitor, TABLE owner, DBECommandAbstract<OBJECT> command,
                                                 Map<String, Object> options) {
        OBJECT constraint = command.getObject();
        StringBuilder decl = new StringBuilder("CONSTRAINT ").append(DBUtils.getQuotedIdentifier(constraint)).append(' ')
            .append(constraint.getConstraintType().getName());
        appendConstraintDefinition(decl, command);
        return decl;
    }

    /**
     * Appends the constraint's column list: " (a, b)".
     */
    protected void appendConstraintDefinition(StringBuilder decl, DBECommandAbstract<OBJECT> command) {
        decl.append(" (");
        List<? extends DBSEntityAttributeRef> columns = command.getObject().getAttributeReferences(null);
        for (int i = 0; i < columns.size(); i++) {
            decl.append(i == 0 ? "" : ", ").append(DBUtils.getQuotedIdentifier(columns.get(i).getAttribute()));
        }
        decl.append(')');
    }

    @Override
    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectDeleteCommand command, Map<String, Object> options) {
        @SuppressWarnings("unchecked")
        OBJECT constraint = (OBJECT) command.getObject();
        String script = getDropConstraintPattern(constraint)
            .replace("%TABLE%", DBUtils.getObjectFullName(constraint.getParentObject(), DBPEvaluationContext.DDL))
            .replace("%CONSTRAINT%", DBUtils.getQuotedIdentifier(constraint));
        actions.add(new SQLDatabasePersistAction(ModelMessages.model_jdbc_drop_constraint, script));
    }

    /**
     * The drop statement, with %TABLE% and %CONSTRAINT% standing for the names.
     */
    protected String getDropConstraintPattern(OBJECT constraint) {
        return "ALTER TABLE %TABLE% DROP CONSTRAINT %CONSTRAINT%";
    }
}
