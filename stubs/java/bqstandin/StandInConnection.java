// Part of the BigQuery stand-in: the JDBC connection its drivers give. Statements run on the
// project's store through BigQueryStore.run (names mapped, jobs logged); the result sets are made by
// the driver; the metadata answers from the datasets' INFORMATION_SCHEMA tables.
package bqstandin;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

public final class StandInConnection {

    /**
     * Makes the driver's result set of a job.
     */
    public interface ResultMaker {
        ResultSet make(BigQueryStore.Job job) throws SQLException;
    }

    private static final String TYPE_ID = "CASE WHEN v.data_type LIKE 'STRUCT%' THEN 2002 WHEN v.data_type LIKE 'ARRAY%' THEN 2003"
        + " WHEN v.data_type IN ('INT64', 'INTEGER') THEN -5 WHEN v.data_type = 'FLOAT64' THEN 8 WHEN v.data_type LIKE '%NUMERIC%' THEN 2"
        + " WHEN v.data_type = 'BOOL' THEN 16 WHEN v.data_type = 'DATE' THEN 91 WHEN v.data_type = 'TIME' THEN 92"
        + " WHEN v.data_type = 'DATETIME' THEN 93 WHEN v.data_type = 'TIMESTAMP' THEN 2014 WHEN v.data_type = 'BYTES' THEN -3"
        + " WHEN v.data_type LIKE 'STRING%' THEN 12 ELSE 1111 END";

    private StandInConnection() {
    }

    public static Connection create(BigQueryStore store, String defaultDataset, ResultMaker maker) {
        Connection connection = store.getConnection();
        return proxy(Connection.class, (proxy, method, args) -> switch (method.getName()) {
            case "prepareStatement" -> statement(PreparedStatement.class, store, (String) args[0], maker);
            case "createStatement" -> statement(Statement.class, store, null, maker);
            case "getMetaData" -> metaData(store, connection.getMetaData());
            // Always the DefaultDataset property, even after setSchema has gone to the store
            // connection; a JDBC connection reports its current schema.
            case "getSchema" -> defaultDataset;
            case "getCatalog" -> store.getProjectId();
            default -> delegate(connection, method, args);
        });
    }

    private static <T extends Statement> T statement(Class<T> type, BigQueryStore store, String preparedSql, ResultMaker maker) {
        List<Object> parameters = new ArrayList<>();
        BigQueryStore.Job[] last = new BigQueryStore.Job[1];
        return proxy(type, (proxy, method, args) -> {
            String name = method.getName();
            String sql = args != null && args.length > 0 && args[0] instanceof String text ? text : preparedSql;
            if (name.startsWith("set") && args != null && args.length >= 2 && args[0] instanceof Integer index) {
                while (parameters.size() < index) {
                    parameters.add(null);
                }
                parameters.set(index - 1, name.equals("setNull") ? null : args[1]);
                return null;
            }
            switch (name) {
                case "executeQuery":
                    return maker.make(store.run(sql, parameters));
                case "executeUpdate":
                    return (int) store.run(sql, parameters).rowCount();
                case "execute":
                    last[0] = store.run(sql, parameters);
                    return !last[0].columns().isEmpty();
                case "getResultSet":
                    return last[0] == null || last[0].columns().isEmpty() ? null : maker.make(last[0]);
                case "getUpdateCount":
                    return last[0] == null || !last[0].columns().isEmpty() ? -1 : (int) last[0].rowCount();
                case "clearParameters":
                    parameters.clear();
                    return null;
                case "close":
                    // Closing does nothing, and isClosed always answers false, while a JDBC
                    // statement reports true once it is closed.
                    return null;
                case "isClosed":
                    return false;
                default:
                    // Every other method fails, including one-argument setters such as setMaxRows
                    // or setFetchSize, since only setters with an index and a value are taken as
                    // parameters.
                    throw new SQLException(name + " is not supported by the BigQuery stand-in");
            }
        });
    }

    private static DatabaseMetaData metaData(BigQueryStore store, DatabaseMetaData storeMetaData) {
        return proxy(DatabaseMetaData.class, (proxy, method, args) -> switch (method.getName()) {
            case "getDatabaseProductName" -> "Google BigQuery";
            case "getIdentifierQuoteString" -> "`";
            case "getCatalogs" -> query(store, "SELECT CAST(? AS VARCHAR) TABLE_CAT", store.getProjectId());
            // The catalog argument is ignored; only the schema pattern filters.
            case "getSchemas" -> query(store, "SELECT SCHEMA_NAME TABLE_SCHEM, CAST(? AS VARCHAR) TABLE_CATALOG"
                + " FROM INFORMATION_SCHEMA.SCHEMATA WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', 'PUBLIC')"
                + " AND SCHEMA_NAME LIKE ? ORDER BY SCHEMA_NAME", store.getProjectId(), pattern(args, 1));
            // The catalog argument and the table types filter (args[3]) are ignored.
            case "getTables" -> overDatasets(store, args, "SELECT table_catalog TABLE_CAT, table_schema TABLE_SCHEM, table_name TABLE_NAME,"
                + " CASE table_type WHEN 'BASE TABLE' THEN 'TABLE' ELSE table_type END TABLE_TYPE, CAST(NULL AS VARCHAR) REMARKS"
                + " FROM %s.\"INFORMATION_SCHEMA.TABLES\" WHERE table_name LIKE ?", "TABLE_NAME");
            // The column name pattern (args[3]) is ignored, so every column of each matching table
            // comes back.
            case "getColumns" -> overDatasets(store, args, "SELECT table_catalog TABLE_CAT, table_schema TABLE_SCHEM, table_name TABLE_NAME,"
                + " column_name COLUMN_NAME, " + TYPE_ID + " DATA_TYPE, v.data_type TYPE_NAME, 65535 COLUMN_SIZE,"
                + " CASE is_nullable WHEN 'YES' THEN 1 ELSE 0 END NULLABLE, CAST(NULL AS VARCHAR) REMARKS, column_default COLUMN_DEF,"
                + " ordinal_position ORDINAL_POSITION, is_nullable IS_NULLABLE, 'NO' IS_AUTOINCREMENT,"
                + " CASE is_generated WHEN 'NEVER' THEN 'NO' ELSE 'YES' END IS_GENERATEDCOLUMN"
                + " FROM %s.\"INFORMATION_SCHEMA.COLUMNS\" v WHERE table_name LIKE ?", "TABLE_NAME, ORDINAL_POSITION");
            case "getProcedures" -> overDatasets(store, args, "SELECT routine_catalog PROCEDURE_CAT, routine_schema PROCEDURE_SCHEM,"
                + " routine_name PROCEDURE_NAME, CAST(NULL AS VARCHAR) REMARKS,"
                + " CASE routine_type WHEN 'FUNCTION' THEN 2 WHEN 'PROCEDURE' THEN 1 ELSE 0 END PROCEDURE_TYPE, specific_name SPECIFIC_NAME"
                + " FROM %s.\"INFORMATION_SCHEMA.ROUTINES\" WHERE routine_name LIKE ?", "PROCEDURE_NAME");
            case "getProcedureColumns" -> overDatasets(store, args, "SELECT specific_catalog PROCEDURE_CAT, specific_schema PROCEDURE_SCHEM,"
                + " specific_name PROCEDURE_NAME, parameter_name COLUMN_NAME, CASE parameter_mode WHEN 'IN' THEN 1 WHEN 'INOUT' THEN 2"
                + " WHEN 'OUT' THEN 4 ELSE CASE is_result WHEN 'YES' THEN 5 ELSE 0 END END COLUMN_TYPE, " + TYPE_ID + " DATA_TYPE,"
                + " v.data_type TYPE_NAME, ordinal_position ORDINAL_POSITION"
                + " FROM %s.\"INFORMATION_SCHEMA.PARAMETERS\" v WHERE specific_name LIKE ?", "PROCEDURE_NAME, ORDINAL_POSITION");
            default -> delegate(storeMetaData, method, args);
        });
    }

    private static String pattern(Object[] args, int index) {
        return args == null || args.length <= index || args[index] == null ? "%" : (String) args[index];
    }

    /**
     * The select run over every dataset matching the schema pattern (args[1]), filtered by the name
     * pattern (args[2]).
     */
    private static ResultSet overDatasets(BigQueryStore store, Object[] args, String select, String orderBy) throws SQLException {
        List<String> datasets = new ArrayList<>();
        try (ResultSet schemas = query(store, "SELECT SCHEMA_NAME FROM INFORMATION_SCHEMA.SCHEMATA"
            + " WHERE SCHEMA_NAME NOT IN ('INFORMATION_SCHEMA', 'PUBLIC') AND SCHEMA_NAME LIKE ?", pattern(args, 1))) {
            while (schemas.next()) {
                datasets.add(schemas.getString(1));
            }
        }
        if (datasets.isEmpty()) {
            throw new SQLException("Not found: Dataset " + store.getProjectId() + ":" + pattern(args, 1));
        }
        StringJoiner union = new StringJoiner(" UNION ALL ", "SELECT * FROM (", ") ORDER BY " + orderBy);
        Object[] parameters = new Object[datasets.size()];
        for (int i = 0; i < datasets.size(); i++) {
            union.add(select.replace("%s", "\"" + datasets.get(i).replace("\"", "\"\"") + "\""));
            parameters[i] = pattern(args, 2);
        }
        return query(store, union.toString(), parameters);
    }

    private static ResultSet query(BigQueryStore store, String sql, Object... parameters) throws SQLException {
        PreparedStatement statement = store.getConnection().prepareStatement(sql);
        for (int i = 0; i < parameters.length; i++) {
            statement.setObject(i + 1, parameters[i]);
        }
        statement.closeOnCompletion();
        return statement.executeQuery();
    }

    private static Object delegate(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
