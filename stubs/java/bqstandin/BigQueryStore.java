// Stand-in for the BigQuery service (not reachable from here): one H2 database per project, in memory
// or, with the StoreDir connection property, in that folder; filled once from the seed SQL file that
// the first connection names. Datasets are schemas; each holds its
// tables and the tables that stand for its INFORMATION_SCHEMA views and ML models. BigQuery names
// are mapped onto the store, and every statement run goes into the job log that stands for
// region-X.INFORMATION_SCHEMA.JOBS_BY_USER.
package bqstandin;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.h2.util.ScriptReader;

public final class BigQueryStore {
    private static final Map<String, String> DATABASES = new HashMap<>();
    /**
     * This 10 MiB minimum is applied once per job, while BigQuery's on-demand minimum applies to
     * each table the query references, so a join is billed more there.
     */
    private static final long MIN_BILLED_BYTES = 10L * 1024 * 1024;
    private static final Pattern LEADING_COMMENTS = Pattern.compile("^(\\s*--[^\n]*\n)*");
    private static final Pattern CREATE_SCHEMA = Pattern.compile("^\\s*CREATE\\s+SCHEMA\\s+(?:IF\\s+NOT\\s+EXISTS\\s+)?(\\S+?)\\s*;?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern CHAIN_PART = Pattern.compile("`[^`]*`|region-[A-Za-z0-9_-]+|[A-Za-z_][A-Za-z0-9_]*");
    private static final String[] DATASET_VIEWS = {
        "TABLES (table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, table_type VARCHAR, creation_time TIMESTAMP, ddl VARCHAR)",
        "COLUMNS (table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, column_name VARCHAR, ordinal_position INT, is_nullable VARCHAR, data_type VARCHAR, is_generated VARCHAR, is_partitioning_column VARCHAR, clustering_ordinal_position INT, collation_name VARCHAR, column_default VARCHAR)",
        "ROUTINES (specific_catalog VARCHAR, specific_schema VARCHAR, specific_name VARCHAR, routine_catalog VARCHAR, routine_schema VARCHAR, routine_name VARCHAR, routine_type VARCHAR, data_type VARCHAR, routine_body VARCHAR, routine_definition VARCHAR, external_language VARCHAR, created TIMESTAMP, last_altered TIMESTAMP, ddl VARCHAR)",
        "PARAMETERS (specific_catalog VARCHAR, specific_schema VARCHAR, specific_name VARCHAR, ordinal_position INT, parameter_mode VARCHAR, is_result VARCHAR, parameter_name VARCHAR, data_type VARCHAR, parameter_default VARCHAR, is_aggregate VARCHAR)",
        "TABLE_CONSTRAINTS (constraint_catalog VARCHAR, constraint_schema VARCHAR, constraint_name VARCHAR, table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, constraint_type VARCHAR, is_deferrable VARCHAR, initially_deferred VARCHAR, enforced VARCHAR)",
        "KEY_COLUMN_USAGE (constraint_catalog VARCHAR, constraint_schema VARCHAR, constraint_name VARCHAR, table_catalog VARCHAR, table_schema VARCHAR, table_name VARCHAR, column_name VARCHAR, ordinal_position INT, position_in_unique_constraint INT)",
        "MODELS (model_name VARCHAR, model_type VARCHAR, description VARCHAR, creation_time TIMESTAMP, last_modified_time TIMESTAMP, expiration_time TIMESTAMP, location VARCHAR)"
    };

    /**
     * One statement run by the service, with the statistics the service reports for it.
     */
    public record Job(String jobId, String projectId, String location, String query, String statementType, boolean cacheHit,
                      long bytesProcessed, long bytesBilled, long partitionsModified, long slotMs, long rowCount,
                      List<String[]> columns, List<Object[]> rows) {
        public long dmlCount(String type) {
            return type.equals(statementType) ? rowCount : 0;
        }
    }

    private final String projectId;
    private final String location;
    private final Connection store;

    private BigQueryStore(String projectId, String location, Connection store) {
        this.projectId = projectId;
        this.location = location;
        this.store = store;
    }

    /**
     * Connects to the project's store; the first connection to a project fills it from the seed.
     */
    public static BigQueryStore open(String projectId, String location, String seedFile, String storeDir) throws SQLException {
        if (projectId == null || projectId.isEmpty()) {
            throw new SQLException("ProjectId is required");
        }
        String database = "bq_" + projectId.replaceAll("[^A-Za-z0-9_]", "_");
        String url = (storeDir == null ? "jdbc:h2:mem:" + database : "jdbc:h2:file:" + Path.of(storeDir, database).toAbsolutePath())
            + ";DB_CLOSE_DELAY=-1;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE";
        synchronized (DATABASES) {
            DATABASES.put(projectId, url);
            BigQueryStore store = new BigQueryStore(projectId, location == null ? "US" : location, DriverManager.getConnection(url));
            if (!store.getConnection().getMetaData().getTables(null, "PUBLIC", "INFORMATION_SCHEMA.JOBS_BY_USER", null).next()) {
                store.execute("CREATE TABLE PUBLIC.\"INFORMATION_SCHEMA.JOBS_BY_USER\" (job_id VARCHAR, creation_time TIMESTAMP, location VARCHAR, query VARCHAR, statement_type VARCHAR, cache_hit BOOLEAN, total_bytes_processed BIGINT, total_bytes_billed BIGINT, total_modified_partitions BIGINT, total_slot_ms BIGINT, transaction_id VARCHAR)");
                if (seedFile != null && !seedFile.isEmpty()) {
                    store.runSeed(Path.of(seedFile));
                }
            }
            return store;
        }
    }

    /**
     * A connection to the database of a project that a connection has opened, or null.
     */
    public static Connection openExisting(String projectId) throws SQLException {
        synchronized (DATABASES) {
            String url = DATABASES.get(projectId);
            return url == null ? null : DriverManager.getConnection(url);
        }
    }

    private void runSeed(Path seedFile) throws SQLException {
        try (Reader reader = Files.newBufferedReader(seedFile)) {
            ScriptReader script = new ScriptReader(reader);
            for (String sql = script.readStatement(); sql != null; sql = script.readStatement()) {
                if (!sql.isBlank()) {
                    execute(sql);
                }
            }
        } catch (IOException e) {
            throw new SQLException("Can't read seed file " + seedFile + ": " + e.getMessage(), e);
        }
    }

    public String getProjectId() {
        return projectId;
    }

    public Connection getConnection() {
        return store;
    }

    private void execute(String sql) throws SQLException {
        try (Statement statement = store.createStatement()) {
            statement.execute(toStoreSql(sql));
        }
        createDatasetViews(sql);
    }

    /**
     * A dataset created by the statement gets the tables that stand for its INFORMATION_SCHEMA views.
     */
    private void createDatasetViews(String sql) throws SQLException {
        Matcher schema = CREATE_SCHEMA.matcher(LEADING_COMMENTS.matcher(sql).replaceFirst(""));
        if (schema.matches()) {
            String dataset = schema.group(1).replace("`", "");
            for (String view : DATASET_VIEWS) {
                try (Statement statement = store.createStatement()) {
                    statement.execute("CREATE TABLE \"" + dataset + "\".\"INFORMATION_SCHEMA." + view.replaceFirst(" ", "\" "));
                }
            }
        }
    }

    /**
     * Maps BigQuery names onto the store: `p`.`d`.t and d.t become "d"."t",
     * [p.]d.INFORMATION_SCHEMA.V becomes "d"."INFORMATION_SCHEMA.V", region-X.INFORMATION_SCHEMA.V
     * becomes the project's PUBLIC."INFORMATION_SCHEMA.V", and other backticked names are quoted.
     * String literals are left as they are.
     */
    public String toStoreSql(String sql) {
        StringBuilder result = new StringBuilder();
        int i = 0;
        while (i < sql.length()) {
            char c = sql.charAt(i);
            if (c == '\'' || c == '"') {
                int end = i + 1;
                while (end < sql.length() && (sql.charAt(end) != c || sql.charAt(end - 1) == '\\')) {
                    end++;
                }
                result.append(sql, i, Math.min(end + 1, sql.length()));
                i = end + 1;
                continue;
            }
            Matcher part = CHAIN_PART.matcher(sql).region(i, sql.length());
            boolean wordStart = i == 0 || !Character.isLetterOrDigit(sql.charAt(i - 1)) && sql.charAt(i - 1) != '_';
            if (!wordStart || !part.lookingAt()) {
                result.append(c);
                i++;
                continue;
            }
            List<String> parts = new ArrayList<>();
            List<Boolean> quoted = new ArrayList<>();
            int end = i;
            while (true) {
                String token = part.group();
                boolean isQuoted = token.startsWith("`");
                for (String name : (isQuoted ? token.substring(1, token.length() - 1) : token).split("\\.")) {
                    parts.add(name);
                    quoted.add(isQuoted);
                }
                end = part.end();
                if (end + 1 < sql.length() && sql.charAt(end) == '.' && part.region(end + 1, sql.length()).lookingAt()) {
                    continue;
                }
                break;
            }
            result.append(mapChain(parts, quoted));
            i = end;
        }
        return result.toString();
    }

    private String mapChain(List<String> parts, List<Boolean> quoted) {
        int views = -1;
        for (int k = 0; k < parts.size() - 1; k++) {
            if (parts.get(k).equalsIgnoreCase("INFORMATION_SCHEMA")) {
                views = k;
            }
        }
        if (views >= 0) {
            String owner = views == 0 ? "PUBLIC" : parts.get(views - 1);
            String schema = owner.toLowerCase(Locale.ROOT).startsWith("region-") ? "PUBLIC" : owner;
            return "\"" + schema + "\".\"INFORMATION_SCHEMA." + parts.get(views + 1).toUpperCase(Locale.ROOT) + "\"";
        }
        int first = parts.size() >= 3 && parts.get(0).equalsIgnoreCase(projectId) ? 1 : 0;
        StringBuilder name = new StringBuilder();
        for (int k = first; k < parts.size(); k++) {
            name.append(k > first ? "." : "").append(quoted.get(k) ? "\"" + parts.get(k) + "\"" : parts.get(k));
        }
        return name.toString();
    }

    /**
     * Runs a statement given in BigQuery names, with its parameters, and logs it as a job. A query
     * gives its rows; DML gives its count of changed rows.
     */
    public Job run(String sql, List<Object> parameters) throws SQLException {
        String type = LEADING_COMMENTS.matcher(sql).replaceFirst("").trim().split("\\s+", 2)[0].toUpperCase(Locale.ROOT);
        boolean dml = Set.of("INSERT", "UPDATE", "DELETE", "MERGE").contains(type);
        long started = System.nanoTime();
        List<String[]> columns = new ArrayList<>();
        List<Object[]> rows = new ArrayList<>();
        long rowCount;
        long bytes = 0;
        try (PreparedStatement statement = store.prepareStatement(toStoreSql(sql))) {
            for (int i = 0; i < parameters.size(); i++) {
                statement.setObject(i + 1, parameters.get(i));
            }
            if (dml || !statement.execute()) {
                rowCount = dml ? statement.executeUpdate() : statement.getUpdateCount();
                createDatasetViews(sql);
            } else {
                try (ResultSet resultSet = statement.getResultSet()) {
                    ResultSetMetaData metaData = resultSet.getMetaData();
                    for (int i = 1; i <= metaData.getColumnCount(); i++) {
                        columns.add(new String[]{metaData.getColumnLabel(i), String.valueOf(metaData.getColumnType(i)), metaData.getColumnTypeName(i)});
                    }
                    while (resultSet.next()) {
                        Object[] row = new Object[columns.size()];
                        for (int i = 0; i < row.length; i++) {
                            row[i] = toClientValue(resultSet.getObject(i + 1));
                            // Bytes processed are summed over the values returned, so a filter or
                            // LIMIT lowers them here. BigQuery counts the bytes of the columns it
                            // reads, whatever rows come back.
                            bytes += sizeOf(row[i]);
                        }
                        rows.add(row);
                    }
                }
                rowCount = rows.size();
            }
        }
        // These are the wall-clock milliseconds of the local run, at least 1, not slot time summed
        // over BigQuery's workers.
        long slotMs = Math.max(1, (System.nanoTime() - started) / 1_000_000);
        // Any earlier job with identical text makes a cache hit, even after the tables it reads
        // have changed. BigQuery does not use cached results once a referenced table has changed.
        boolean cacheHit = !dml && ranBefore(sql);
        // DML jobs always log 0 bytes processed and billed here, since only returned rows are
        // counted, whereas BigQuery bills DML for the bytes it scans.
        long processed = cacheHit ? 0 : bytes;
        long billed = processed == 0 ? 0 : Math.max(MIN_BILLED_BYTES, processed);
        // Any DML that changes rows counts one modified partition, however the table is
        // partitioned.
        long partitions = dml && rowCount > 0 ? 1 : 0;
        Job job = new Job("job_" + UUID.randomUUID().toString().replace("-", ""), projectId, location, sql, type, cacheHit, processed, billed,
            partitions, slotMs, rowCount, columns, rows);
        // transaction_id is always logged as NULL, even for a statement run inside a transaction.
        try (PreparedStatement log = store.prepareStatement("INSERT INTO PUBLIC.\"INFORMATION_SCHEMA.JOBS_BY_USER\" VALUES (?, CURRENT_TIMESTAMP, ?, ?, ?, ?, ?, ?, ?, ?, NULL)")) {
            Object[] values = {job.jobId(), location, sql, type, cacheHit, processed, billed, partitions, slotMs};
            for (int i = 0; i < values.length; i++) {
                log.setObject(i + 1, values[i]);
            }
            log.executeUpdate();
        }
        return job;
    }

    private boolean ranBefore(String sql) throws SQLException {
        // A match here never expires, whereas BigQuery keeps cached results for about a day.
        try (PreparedStatement statement = store.prepareStatement("SELECT COUNT(*) FROM PUBLIC.\"INFORMATION_SCHEMA.JOBS_BY_USER\" WHERE query = ?")) {
            statement.setString(1, sql);
            try (ResultSet resultSet = statement.executeQuery()) {
                return resultSet.next() && resultSet.getLong(1) > 0;
            }
        }
    }

    private static long sizeOf(Object value) throws SQLException {
        if (value == null) {
            return 0;
        } else if (value instanceof Number || value instanceof java.util.Date || value instanceof java.time.temporal.Temporal) {
            return 8;
        } else if (value instanceof Boolean) {
            return 1;
        } else if (value instanceof Struct struct) {
            long size = 0;
            for (Object item : struct.getAttributes()) {
                size += sizeOf(item);
            }
            return size;
        } else if (value instanceof Array array) {
            long size = 0;
            for (Object item : (Object[]) array.getArray()) {
                size += sizeOf(item);
            }
            return size;
        }
        return value.toString().getBytes(java.nio.charset.StandardCharsets.UTF_8).length;
    }

    /**
     * The store's ROW values become java.sql.Struct and its arrays java.sql.Array, as BigQuery's
     * drivers give STRUCT and ARRAY values.
     */
    private static Object toClientValue(Object value) throws SQLException {
        if (value instanceof ResultSet row) {
            row.next();
            Object[] attributes = new Object[row.getMetaData().getColumnCount()];
            for (int i = 0; i < attributes.length; i++) {
                attributes[i] = toClientValue(row.getObject(i + 1));
            }
            return StandInValues.struct(attributes);
        } else if (value instanceof Array array) {
            Object[] items = (Object[]) array.getArray();
            Object[] converted = new Object[items.length];
            for (int i = 0; i < items.length; i++) {
                converted[i] = toClientValue(items[i]);
            }
            return StandInValues.array(converted);
        }
        return value;
    }
}
