/*
 * Generates the DDL that adds a constraint to a BigQuery table, replacing two cases of the
 * inherited generic primary-key manager. A check constraint becomes one ALTER TABLE ... ADD
 * CONSTRAINT name CHECK (definition) statement. A primary key becomes one ALTER TABLE statement
 * that adds the key using the inherited constraint definition and ends with NOT ENFORCED. Every
 * other constraint type is passed to the superclass unchanged.
 */
package com.renritor.db.bigquery.model;

import java.util.List;
import java.util.Map;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.ext.generic.edit.GenericPrimaryKeyManager;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.DBPEvaluationContext;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;
import org.jkiss.dbeaver.model.impl.edit.SQLDatabasePersistAction;
import org.jkiss.dbeaver.model.messages.ModelMessages;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableCheckConstraint;

public class BigQueryPrimaryConstraintManager extends GenericPrimaryKeyManager {

	@Override
	protected void addObjectCreateActions(
			@NotNull DBRProgressMonitor monitor, @NotNull DBCExecutionContext executionContext,
			@NotNull List<DBEPersistAction> actions, @NotNull ObjectCreateCommand command,
			@NotNull Map<String, Object> options
	) {
		final GenericUniqueKey constraint = command.getObject();
		// Both conditions must hold. A CHECK-typed object that is not a DBSTableCheckConstraint
		// goes to the else branch, and since it is not a primary key, the superclass handles it.
		if (constraint.getConstraintType() == DBSEntityConstraintType.CHECK
				&& constraint instanceof final DBSTableCheckConstraint checkConstraint) {
			actions.add(
					new SQLDatabasePersistAction(
							ModelMessages.model_jdbc_create_new_constraint,
							"ALTER TABLE " + constraint.getParentObject().getFullyQualifiedName(DBPEvaluationContext.DDL)
							+ " ADD CONSTRAINT " + DBUtils.getQuotedIdentifier(constraint) + " CHECK ("
							+ checkConstraint.getCheckConstraintDefinition() + ")"
					)
			);
		} else {
			if (constraint.getConstraintType() == DBSEntityConstraintType.PRIMARY_KEY) {
				// The owning table is cast to BigQueryTable. A primary key whose table is another
				// GenericTable subclass fails here with ClassCastException.
				final BigQueryTable table = (BigQueryTable) ((GenericUniqueKey) command.getObject()).getTable();
				StringBuilder scriptBuilder = new StringBuilder();
				scriptBuilder.append("ALTER TABLE ").append(table.getFullyQualifiedName(DBPEvaluationContext.DDL))
						.append(" ADD ").append(DBSEntityConstraintType.PRIMARY_KEY.getName());
				appendConstraintDefinition(scriptBuilder, command);
				// The suffix is added after the inherited definition, so the statement reads
				// "ALTER TABLE <table> ADD <primary key type name><definition> NOT ENFORCED".
				scriptBuilder.append(" NOT ENFORCED");
				actions
						.add(
								new SQLDatabasePersistAction(
										ModelMessages.model_jdbc_create_new_constraint,
										scriptBuilder.toString()
								)
						);
			} else {
				// This covers unique keys and any other non-check, non-primary constraint types.
				super.addObjectCreateActions(monitor, executionContext, actions, command, options);
			}
		}
	}
}
