package com.renritor.db.bigquery.model;

import static com.renritor.db.bigquery.model.TestHost.MONITOR;
import static com.renritor.db.bigquery.model.TestHost.open;
import static com.renritor.db.bigquery.model.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.struct.DBSEntityConstraintType;
import org.jkiss.dbeaver.model.struct.rdb.DBSTableCheckConstraint;

class EditingTest {
    @TempDir
    Path dir;

    @Test
    void scriptsSchemaChanges() throws Exception {
        GenericDataSource dataSource = open(dir);
        // In generated names only the project part is quoted. Keys are added as NOT ENFORCED.
        assertEquals("-- Create new table column\nALTER TABLE `demo-project`.sales.orders ADD COLUMN note STRING;\n",
            run(dataSource, "add-column", "sales.orders", "note", "STRING"));
        assertEquals("-- Create new constraint\nALTER TABLE `demo-project`.marketing.campaigns ADD PRIMARY KEY (id, name) NOT ENFORCED;\n",
            run(dataSource, "add-pk", "marketing.campaigns", "id,name"));
        assertEquals("-- Create new foreign key\nALTER TABLE `demo-project`.sales.orders ADD CONSTRAINT orders_FK FOREIGN KEY (customer_id)"
            + " REFERENCES `demo-project`.sales.customers (id) NOT ENFORCED;\n", run(dataSource, "add-fk", "sales.orders", "customer_id", "customers", "id"));
        assertEquals("-- Drop constraint\nALTER TABLE `demo-project`.sales.orders DROP PRIMARY KEY;\n", run(dataSource, "drop-pk", "sales.orders"));
    }

    @Test
    void namesNewPrimaryKeysAfterTheirTable() throws Exception {
        BQTable orders = (BQTable) table(open(dir), "orders");
        BQPrimaryConstraintManager manager = TestHost.host().getManager(BQUniqueKey.class);
        // A new primary key is named PK_ followed by the table name.
        BQUniqueKey key = manager.createNewObject(MONITOR, null, orders, null, Map.of());
        assertEquals("PK_orders", key.getName());
        assertEquals(DBSEntityConstraintType.PRIMARY_KEY, key.getConstraintType());
        // The declaration lists only the columns set by command, here order_id at position 1.
        assertEquals("PRIMARY KEY (order_id) NOT ENFORCED", manager.getNestedDeclaration(MONITOR, orders, command(key, orders), Map.of()).toString());
    }

    @Test
    void scriptsCheckConstraints() throws Exception {
        BQTable orders = (BQTable) table(open(dir), "orders");
        // This local subclass gives a CHECK constraint with a fixed definition, so the manager
        // scripts it through ADD CONSTRAINT.
        class CheckKey extends BQUniqueKey implements DBSTableCheckConstraint {
            CheckKey() {
                super(null, null, orders, null, "positive_id", null, DBSEntityConstraintType.CHECK, false, 0, null);
            }

            @Override
            public String getCheckConstraintDefinition() {
                return "order_id > 0";
            }
        }
        BQPrimaryConstraintManager manager = TestHost.host().getManager(BQUniqueKey.class);
        List<DBEPersistAction> actions = manager.getPersistActions(MONITOR, null, new SQLObjectEditor.ObjectCreateCommand(new CheckKey()), Map.of());
        assertEquals("ALTER TABLE `demo-project`.sales.orders ADD CONSTRAINT positive_id CHECK (order_id > 0)", actions.get(0).getScript());
    }

    private static SQLObjectEditor.ObjectCreateCommand command(BQUniqueKey key, BQTable table) throws Exception {
        key.setAttributeReferences(List.of(new org.jkiss.dbeaver.ext.generic.model.GenericTableConstraintColumn(key,
            table.getAttribute(MONITOR, "order_id"), 1)));
        return new SQLObjectEditor.ObjectCreateCommand(key);
    }

    private static GenericTableBase table(GenericDataSource dataSource, String name) throws Exception {
        return dataSource.getCatalogs(MONITOR).get(0).getSchema(MONITOR, "sales").getTable(MONITOR, name);
    }

    @Test
    void editsDataInStandardSql() throws Exception {
        GenericDataSource dataSource = open(dir);
        // Standard SQL mode offers six features; legacy mode offers only the three data reading
        // features.
        assertEquals(6, ((BQTable) table(dataSource, "customers")).getSupportedFeatures().length);
        assertEquals("1 row(s) inserted\n", run(dataSource, "insert", "sales.customers", "id=3", "name=Grace"));
        assertEquals("1 row(s) updated\n", run(dataSource, "update", "sales.customers", "id=3", "name=Hopper"));
        // Email stays null because it was never set, and region is EU although the insert never
        // set it.
        assertTrue(run(dataSource, "data", "sales.customers").contains("id=3, name=Hopper, email=null, region=EU\n"));
        assertEquals("1 row(s) deleted\n", run(dataSource, "delete", "sales.customers", "id=3"));
        assertTrue(!run(dataSource, "data", "sales.customers").contains("id=3"));
    }

    @Test
    void refusesDataEditingInLegacyMode() throws Exception {
        GenericDataSource dataSource = open(dir, "dialect=BIG_QUERY");
        BQTable customers = (BQTable) table(dataSource, "customers");
        // In legacy mode, insert, update and delete each fail with their own message instead of
        // running.
        assertArrayEquals(new String[]{"data.count", "data.filter", "data.search"}, customers.getSupportedFeatures());
        assertEquals("Data INSERT is not supported in Legacy mode",
            assertThrows(DBCException.class, () -> run(dataSource, "insert", "sales.customers", "id=3")).getMessage());
        assertEquals("Data UPDATE is not supported in Legacy mode",
            assertThrows(DBCException.class, () -> run(dataSource, "update", "sales.customers", "id=1", "name=X")).getMessage());
        assertEquals("Data DELETE is not supported in Legacy mode",
            assertThrows(DBCException.class, () -> run(dataSource, "delete", "sales.customers", "id=1")).getMessage());
    }
}
