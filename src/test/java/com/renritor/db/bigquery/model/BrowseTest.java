package com.renritor.db.bigquery.model;

import static com.renritor.db.bigquery.model.TestHost.MONITOR;
import static com.renritor.db.bigquery.model.TestHost.open;
import static com.renritor.db.bigquery.model.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.model.struct.rdb.DBSProcedureType;

class BrowseTest {
    @TempDir
    Path dir;

    /**
     * Tests use the sales schema of the first catalog.
     */
    private static GenericSchema sales(GenericDataSource dataSource) throws Exception {
        return dataSource.getCatalogs(MONITOR).get(0).getSchema(MONITOR, "sales");
    }

    @Test
    void browsesTablesColumnsAndNestedTypes() throws Exception {
        // The closing delimiter sets the text block margin, so each expected line keeps its
        // leading spaces. Array items appear as an element node with their struct fields below it.
        String tree = run(open(dir), "tree");
        assertTrue(tree.contains("""
                table orders clustered
                  column order_id INT64 NOT NULL
                  column customer_id INT64 NULL
                  column order_date DATE NULL partitioning
                  column region STRING NOT NULL clustering=1
                  column status STRING NULL clustering=2
                  column shipping STRUCT<street STRING, city STRING> NULL
                    field street STRING
                    field city STRING
                  column items ARRAY<STRUCT<sku STRING, qty INT64>> NULL
                    element STRUCT
                      field sku STRING
                      field qty INT64
            """), tree);
        // The trailing newline pins the whole line, so no other attributes may follow the
        // collation or the default.
        assertTrue(tree.contains("column email STRING NULL collation=und:ci\n"), tree);
        assertTrue(tree.contains("column region STRING NULL default='EU'\n"), tree);
        assertTrue(tree.contains("    table customers\n"), tree);
        assertTrue(tree.contains("    view recent_orders\n"), tree);
    }

    @Test
    void readsKeysWithTheirColumns() throws Exception {
        String tree = run(open(dir), "tree");
        assertTrue(tree.contains("primary key customers.pk$ (id)\n"), tree);
        // A composite key lists its columns in key order.
        assertTrue(tree.contains("primary key orders.pk$ (order_id, region)\n"), tree);
        assertTrue(tree.contains("foreign key orders.fk_customer (customer_id #1)\n"), tree);
    }

    @Test
    void readsDdlOfTablesViewsAndRoutines() throws Exception {
        GenericDataSource dataSource = open(dir);
        assertTrue(run(dataSource, "ddl", "sales.orders").startsWith("CREATE TABLE `demo-project.sales.orders`"));
        assertTrue(run(dataSource, "ddl", "sales.recent_orders").startsWith("CREATE VIEW `demo-project.sales.recent_orders`"));
        assertTrue(run(dataSource, "ddl", "sales.order_total").startsWith("CREATE FUNCTION `demo-project.sales.order_total`"));

        // with no row for the object the server has no source, and says so
        run(dataSource, "query", "DELETE FROM sales.INFORMATION_SCHEMA.TABLES WHERE table_name = 'orders'");
        run(dataSource, "query", "DELETE FROM sales.INFORMATION_SCHEMA.ROUTINES WHERE routine_name = 'order_total'");
        assertEquals("-- Source code not available for 'orders'\n", run(dataSource, "ddl", "sales.orders"));
        assertEquals("-- Source code not available for 'order_total'\n", run(dataSource, "ddl", "sales.order_total"));
    }

    @Test
    void takesTheGenericPathInLegacyMode() throws Exception {
        // With dialect=BIG_QUERY, DDL is built from the columns by the generic path. Routines stay
        // plain GenericProcedure objects, so they have no source.
        GenericDataSource dataSource = open(dir, "dialect=BIG_QUERY");
        assertEquals("""
            CREATE TABLE `demo-project`.sales.customers (
            \tid INT64 NOT NULL,
            \tname STRING,
            \temail STRING,
            \tregion STRING
            );
            """, run(dataSource, "ddl", "sales.customers"));
        GenericProcedure function = sales(dataSource).getProcedure(MONITOR, "order_total");
        assertEquals(GenericProcedure.class, function.getClass());
        assertEquals("-- Source code not available for 'order_total'\n", run(dataSource, "ddl", "sales.order_total"));
    }

    @Test
    void readsRoutinesWithTheirParameters() throws Exception {
        GenericDataSource dataSource = open(dir);
        // The lowercase routine type 'function' maps to UNKNOWN, so the type is matched by exact
        // case.
        run(dataSource, "query", "INSERT INTO sales.INFORMATION_SCHEMA.ROUTINES (routine_catalog, routine_schema, routine_name, routine_type)"
            + " VALUES ('p', 'sales', 'lowercase_type', 'function')");
        run(dataSource, "query", "INSERT INTO sales.INFORMATION_SCHEMA.PARAMETERS (specific_name, ordinal_position, parameter_mode, is_result, parameter_name)"
            + " VALUES ('lowercase_type', 1, 'INOUT', 'NO', 'a'), ('lowercase_type', 2, NULL, 'NO', 'b'), ('lowercase_type', 3, 'NULL', 'NO', 'c')");
        Map<String, BQRoutine> routines = sales(dataSource).getProcedures(MONITOR).stream()
            .collect(Collectors.toMap(GenericProcedure::getName, BQRoutine.class::cast));
        assertEquals(DBSProcedureType.FUNCTION, routines.get("order_total").getProcedureType());
        assertEquals(DBSProcedureType.PROCEDURE, routines.get("archive_orders").getProcedureType());
        assertEquals(DBSProcedureType.UNKNOWN, routines.get("lowercase_type").getProcedureType());
        // Only the prefix is checked, so nothing after the seconds in the formatted time is
        // pinned.
        assertTrue(routines.get("order_total").getCreatedTime().startsWith("2026-10-03 08:00:00"));
        assertEquals("qty * price", routines.get("order_total").getBodyExtLang());

        // The return value appears as a parameter at position 0 with a null name and kind RETURN.
        assertEquals(List.of("null:0:RETURN", "qty:1:IN", "price:2:IN"), parameters(routines.get("order_total")));
        assertEquals(List.of("before_date:1:IN", "archived:2:OUT"), parameters(routines.get("archive_orders")));
        assertEquals(List.of("a:1:INOUT", "b:2:IN", "c:3:UNKNOWN"), parameters(routines.get("lowercase_type")));
    }

    private static List<String> parameters(GenericProcedure procedure) throws Exception {
        return procedure.getParameters(MONITOR).stream()
            .map(p -> p.getName() + ":" + p.getOrdinalPosition() + ":" + p.getParameterKind()).toList();
    }

    @Test
    void takesTheDataSourcesRoutinesFromItsDefaultDataset() throws Exception {
        // Routines come from the default dataset in the order they are listed; marketing has none.
        assertEquals(List.of("order_total", "archive_orders"),
            open(dir).getProcedures(MONITOR).stream().map(GenericProcedure::getName).toList());
        assertEquals(List.of(), open(dir, "dataset=marketing").getProcedures(MONITOR));
    }

    @Test
    void sizesColumnsByDataKind() throws Exception {
        GenericDataSource dataSource = open(dir);
        // This adds a RANGE<DATE> column to customers, which is reported as VARCHAR sized 65535.
        run(dataSource, "query", "INSERT INTO sales.INFORMATION_SCHEMA.COLUMNS (table_catalog, table_schema, table_name, column_name, ordinal_position, is_nullable, data_type, is_generated)"
            + " VALUES ('demo-project', 'sales', 'customers', 'period', 5, 'YES', 'RANGE<DATE>', 'NEVER')");
        Map<String, Long> sizes = sales(dataSource).getTable(MONITOR, "orders").getAttributes(MONITOR).stream()
            .collect(Collectors.toMap(GenericTableColumn::getName, GenericTableColumn::getMaxLength));
        // INT64 is sized 19, the digit count of 9223372036854775807. DATE is 10, as in 2026-10-03.
        // STRING and ARRAY are 65535.
        assertEquals(19L, sizes.get("order_id"));
        assertEquals(10L, sizes.get("order_date"));
        assertEquals(65535L, sizes.get("region"));
        assertEquals(65535L, sizes.get("items"));
        GenericTableColumn range = sales(dataSource).getTable(MONITOR, "customers").getAttribute(MONITOR, "period");
        assertEquals(65535, range.getMaxLength());
        assertEquals(java.sql.Types.VARCHAR, range.getTypeID());
    }

    @Test
    void parserMainsPrintTheTree() {
        String expected = "STRUCT<ID ARRAY<STRING>, Name ARRAY<STRING>, Alias ARRAY<STRING>, Parent ARRAY<STRING>, Target ARRAY<STRING>,"
            + " Gap ARRAY<STRING>, Derives_from ARRAY<STRING>, Note ARRAY<STRING>, Dbxref ARRAY<STRING>, Ontology_term ARRAY<BOOL>,"
            + " vendor ARRAY<STRUCT<key STRING, value ARRAY<STRING>>>>" + System.lineSeparator();
        // System.out is replaced while each main runs and restored in finally, so a failed
        // assertion leaves the console as it was for later tests.
        PrintStream console = System.out;
        try {
            for (Runnable main : List.<Runnable>of(() -> BQTableColumnDataTypeAbstract.main(new String[0]),
                () -> BigQueryTableColumnDataTypeAbstract.main(new String[0]))) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                System.setOut(new PrintStream(out, true));
                main.run();
                assertEquals(expected, out.toString());
            }
        } finally {
            System.setOut(console);
        }
    }
}
