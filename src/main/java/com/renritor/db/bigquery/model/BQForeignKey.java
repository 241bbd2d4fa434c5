/*
 * Represents a BigQuery foreign key as a generic table foreign key, passing every constructor
 * argument unchanged to the superclass and adding no state or behaviour.
 */
package com.renritor.db.bigquery.model;

import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKey;
import org.jkiss.dbeaver.model.struct.DBSEntityReferrer;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyDeferability;
import org.jkiss.dbeaver.model.struct.rdb.DBSForeignKeyModifyRule;

/**
 * BigQuery foreign key, read from the dataset's INFORMATION_SCHEMA views by BQForeignKeyCache.
 */
public class BQForeignKey extends GenericTableForeignKey {

    /**
     * The delete rule, update rule and deferability are kept by the superclass exactly as given.
     */
    public BQForeignKey(GenericTableBase table, String name, String remarks, DBSEntityReferrer referencedKey,
                        DBSForeignKeyModifyRule deleteRule, DBSForeignKeyModifyRule updateRule,
                        DBSForeignKeyDeferability deferability, boolean persisted) {
        super(table, name, remarks, referencedKey, deleteRule, updateRule, deferability, persisted);
    }
}
