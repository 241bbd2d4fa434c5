// Stand-in for the host's SQLObjectEditor.
package org.jkiss.dbeaver.model.impl.sql.edit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBECommandContext;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAbstract;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Object manager: creates objects of one class and turns create and delete commands into SQL.
 */
public abstract class SQLObjectEditor<OBJECT extends DBSObject, CONTAINER extends DBSObject> {

    /**
     * Creation of an object; managers of any object class take it.
     */
    @SuppressWarnings("rawtypes")
    public static class ObjectCreateCommand extends DBECommandAbstract {
        @SuppressWarnings("unchecked")
        public ObjectCreateCommand(DBSObject object) {
            super(object);
        }
    }

    /**
     * Deletion of an object.
     */
    @SuppressWarnings("rawtypes")
    public static class ObjectDeleteCommand extends DBECommandAbstract {
        @SuppressWarnings("unchecked")
        public ObjectDeleteCommand(DBSObject object) {
            super(object);
        }
    }

    public OBJECT createNewObject(DBRProgressMonitor monitor, DBECommandContext context, Object container, Object copyFrom,
                                  Map<String, Object> options) throws DBException {
        // This stub only builds the object; the host's editor also records a create command for
        // the new object in the command context.
        return createDatabaseObject(monitor, context, container, copyFrom, options);
    }

    protected abstract OBJECT createDatabaseObject(DBRProgressMonitor monitor, DBECommandContext context, Object container,
                                                   Object copyFrom, Map<String, Object> options) throws DBException;

    public List<DBEPersistAction> getPersistActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                    DBECommandAbstract<OBJECT> command, Map<String, Object> options) throws DBException {
        List<DBEPersistAction> actions = new ArrayList<>();
        // This stub knows only create and delete commands and casts every other command to a
        // create command, while the host's editor also turns change and rename commands into
        // actions.
        if (command instanceof ObjectDeleteCommand delete) {
            addObjectDeleteActions(monitor, executionContext, actions, delete, options);
        } else {
            addObjectCreateActions(monitor, executionContext, actions, (ObjectCreateCommand) command, options);
        }
        return actions;
    }

    protected abstract void addObjectCreateActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                                   List<DBEPersistAction> actions, ObjectCreateCommand command,
                                                   Map<String, Object> options) throws DBException;

    protected void addObjectDeleteActions(DBRProgressMonitor monitor, DBCExecutionContext executionContext,
                                          List<DBEPersistAction> actions, ObjectDeleteCommand command,
                                          Map<String, Object> options) throws DBException {
        throw new DBException("Objects of this type can't be dropped");
    }

    /**
     * Adds "ALTER TABLE table ADD declaration": how an object that belongs to a table is created.
     */
    protected void addAlterTableAction(List<DBEPersistAction> actions, String title, DBSObject table, StringBuilder declaration) {
        actions.add(new SQLDatabasePersistAction(title, "ALTER TABLE " + DBUtils.getObjectFullName(table, DBPEvaluationContext.DDL) + " ADD " + declaration));
    }

    /**
     * The object's declaration as it stands inside its container's DDL.
     */
    protected abstract StringBuilder getNestedDeclaration(DBRProgressMonitor monitor, CONTAINER owner,
                                                          DBECommandAbstract<OBJECT> command, Map<String, Object> options);
}
