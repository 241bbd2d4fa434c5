package com.renritor.db.bigquery.model;

import static com.renritor.db.bigquery.model.TestHost.open;
import static com.renritor.db.bigquery.model.TestHost.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renritor.db.bigquery.model.data.BQGeographyValueHandler;
import com.renritor.db.bigquery.model.data.BQStructValueHandler;

import java.nio.file.Path;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSetTrace;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceDynamic;
import org.jkiss.dbeaver.model.gis.DBGeometry;

class TraceAndValuesTest {
    /**
     * JUnit fills this with a new temporary folder for each test and deletes it afterwards.
     */
    @TempDir
    Path dir;

    @Test
    void tracesQueriesOfTheNewDriver() throws Exception {
        // The property sets the job location, so the trace shows EU instead of the US default that
        // the store falls back to.
        GenericDataSource dataSource = open(dir, "provider.Location=EU");
        String first = run(dataSource, "query", "SELECT order_id, status FROM sales.orders");
        // Billed bytes are 10,485,760 because the store bills 10 × 1024 × 1024 whenever some
        // bytes, but fewer than that, were processed. Slot ms is matched loosely because it is
        // elapsed wall time, at least 1.
        assertTrue(first.matches("(?s).*-- trace\nJob: job_\\w+\nLocation: EU\nFetched from cache: false\n"
            + "Estimated bytes processed: 26\nTotal bytes processed: 26\nTotal bytes billed: 10,485,760\n"
            + "Total modified partitions: 0\nTotal slot ms: \\d+\n"), first);
        // The same text runs again and finds a logged job, so the store reports a cache hit, with
        // zero bytes processed and billed.
        assertTrue(run(dataSource, "query", "SELECT order_id, status FROM sales.orders").contains("Fetched from cache: true\n"));

        // DML is never a cache hit, and an UPDATE that changes at least one row counts as one
        // modified partition.
        String update = run(dataSource, "query", "UPDATE sales.orders SET status = 'DONE' WHERE region = 'EU'");
        assertTrue(update.contains("Total modified partitions: 1\nTotal slot ms: "), update);
        // Only the counter for the statement's own type, UPDATE, gets the row count; the other
        // counters stay 0.
        assertTrue(update.endsWith("DML deleted: 0\nDML inserted: 0\nDML updated: 1\n"), update);
    }

    @Test
    void tracesQueriesOfTheLegacyDriver() throws Exception {
        // No location is given, so the store's default US appears; the legacy trace lists more
        // properties, in another order, than the new driver's trace.
        String trace = run(open(dir, "driver=bigquery_simba"), "query", "SELECT order_id FROM sales.orders");
        assertTrue(trace.matches("(?s).*-- trace\nJob: (job_\\w+)\nLocation: US\nProject: demo-project\nDML affected rows: none\n"
            + "Fetched from cache: false\nTotal rows: 2\nTotal bytes processed: 16\n"
            // read from the job log by job id
            + "Transaction id: none\nTotal bytes billed: 10,485,760\nTotal modified partitions: 0\nTotal slot ms: \\d+\n"
            + "Query: SELECT order_id FROM sales.orders\n"), trace);
    }

    /**
     * Keeps a result set open, changes its logged statistics and only then reads the trace, so the
     * trace must fetch them from the job log when asked.
     */
    @Test
    void showsLargeAndMissingLegacyJobStatistics() throws Exception {
        GenericDataSource dataSource = open(dir, "driver=bigquery_simba");
        try (JDBCSession session = dataSource.getDefaultContext(TestHost.MONITOR, false).openSession(TestHost.MONITOR, DBCExecutionPurpose.USER, "Test");
             JDBCPreparedStatement statement = session.prepareStatement("SELECT order_id FROM sales.orders");
             JDBCResultSet resultSet = statement.executeQuery()) {
            // With no WHERE clause this edits every logged job, since region-US maps to the
            // store's shared job table; billed bytes become larger than an int can hold, and slot
            // ms becomes NULL.
            run(dataSource, "query", "UPDATE `region-US`.INFORMATION_SCHEMA.JOBS_BY_USER SET total_bytes_billed = 3000000000, total_slot_ms = NULL");
            String trace = ((DBCTraceDynamic) ((DBCResultSetTrace) resultSet).getExecutionTrace()).getTraceProperties(TestHost.MONITOR).stream()
                .map(property -> property.getName() + ": " + property.getValue()).collect(Collectors.joining("\n"));
            // The large count is grouped with commas, and the NULL slot ms shows as empty text.
            assertTrue(trace.contains("Total bytes billed: 3,000,000,000\nTotal modified partitions: 0\nTotal slot ms: \nQuery: "), trace);
        }
    }

    @Test
    void readsGeographyAsGeometry() {
        BQGeographyValueHandler handler = BQGeographyValueHandler.INSTANCE;
        // WKT text becomes a geometry with SRID 4326, and toText writes a space after the type
        // name.
        DBGeometry point = (DBGeometry) handler.getValueFromObject(null, null, "POINT(10.75 59.91)", false, false);
        assertEquals(4326, point.getSRID());
        assertEquals("POINT (10.75 59.91)", point.getGeometry().toText());
        // Null gives an empty geometry rather than null, and text that does not parse comes back
        // unchanged.
        assertTrue(((DBGeometry) handler.getValueFromObject(null, null, null, false, false)).isEmpty());
        assertEquals("POINT(oops", handler.getValueFromObject(null, null, "POINT(oops", false, false));
    }

    @Test
    void readsValuesThroughTheRegisteredHandlers() throws Exception {
        String data = run(open(dir), "data", "sales.orders");
        // STRUCTs print as {name=value}, ARRAYs as [...] and GEOGRAPHY as WKT with an SRID prefix.
        assertTrue(data.contains("shipping={street=Karl Johans gate 1, city=Oslo}, items=[{sku=A-1, qty=2}, {sku=B-7, qty=1}], tags=[gift],"
            + " store_location=SRID=4326;POINT (10.7522 59.9139)\n"), data);
        // Another row has an empty array and no location, which prints as nothing after the equals
        // sign.
        assertTrue(data.contains("tags=[], store_location=\n"), data);
    }

    @Test
    void passesOtherValuesUnchanged() throws Exception {
        // items is an ARRAY of STRUCT column, as the data above shows, reached through catalog,
        // dataset and table.
        GenericTableColumn items = open(dir).getCatalogs(TestHost.MONITOR).get(0).getSchema(TestHost.MONITOR, "sales")
            .getTable(TestHost.MONITOR, "orders").getAttribute(TestHost.MONITOR, "items");
        // A value that is neither a struct nor an array passes through unchanged, and null stays
        // null.
        assertEquals("plain", new BQStructValueHandler().getValueFromObject(null, items, "plain", false, false));
        assertEquals(null, new BQStructValueHandler().getValueFromObject(null, items, null, false, false));
    }
}
