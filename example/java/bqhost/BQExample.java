// The example's start: opens a connection file through the plug-in and runs one command, as the
// host would for a user.
//   connect | tree | ddl DATASET.NAME | query SQL | data DATASET.TABLE
//   insert|update|delete DATASET.TABLE col=value ...  (update and delete: the first pair is the key)
//   add-column DATASET.TABLE NAME TYPE | add-pk DATASET.TABLE COL[,COL...] | drop-pk DATASET.TABLE
//   add-fk DATASET.TABLE COL REFTABLE REFCOL
package bqhost;

import com.renritor.db.bigquery.model.BQDataSourcePro;
import com.renritor.db.bigquery.model.BQDataset;
import com.renritor.db.bigquery.model.BQForeignKey;
import com.renritor.db.bigquery.model.BQMLModel;
import com.renritor.db.bigquery.model.BQRoutine;
import com.renritor.db.bigquery.model.BQRoutineParameter;
import com.renritor.db.bigquery.model.BQTable;
import com.renritor.db.bigquery.model.BQTableColumn;
import com.renritor.db.bigquery.model.BQUniqueKey;

import java.io.PrintStream;
import java.nio.file.Path;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.ext.generic.model.GenericCatalog;
import org.jkiss.dbeaver.ext.generic.model.GenericDataSource;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedure;
import org.jkiss.dbeaver.ext.generic.model.GenericProcedureParameter;
import org.jkiss.dbeaver.ext.generic.model.GenericSchema;
import org.jkiss.dbeaver.ext.generic.model.GenericTableBase;
import org.jkiss.dbeaver.ext.generic.model.GenericTableColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericTableConstraintColumn;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKey;
import org.jkiss.dbeaver.ext.generic.model.GenericTableForeignKeyColumnTable;
import org.jkiss.dbeaver.ext.generic.model.GenericUniqueKey;
import org.jkiss.dbeaver.model.data.DBDValueHandler;
import org.jkiss.dbeaver.model.edit.DBEPersistAction;
import org.jkiss.dbeaver.model.exec.DBCExecutionPurpose;
import org.jkiss.dbeaver.model.exec.DBCResultSetTrace;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceDynamic;
import org.jkiss.dbeaver.model.exec.trace.DBCTraceProperty;
import org.jkiss.dbeaver.model.impl.edit.DBECommandAbstract;
import org.jkiss.dbeaver.model.impl.sql.edit.SQLObjectEditor;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.runtime.VoidProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSAttributeBase;
import org.jkiss.dbeaver.model.struct.DBSDataManipulator;
import org.jkiss.dbeaver.model.struct.DBSDataType;
import org.jkiss.dbeaver.model.struct.DBSEntity;
import org.jkiss.dbeaver.model.struct.DBSEntityAttribute;
import org.jkiss.dbeaver.model.struct.DBSTypedObjectEx;

/**
 * Runs one named command against an already opened data source and writes every result to out.
 * Each metadata and session call passes the shared MONITOR, a VoidProgressMonitor that reports
 * nothing. The host supplies the object managers and value handlers that the plug-in's descriptor
 * registered.
 */
public class BQExample {
    private static final DBRProgressMonitor MONITOR = new VoidProgressMonitor();

    /**
     * Used only by data (value handlers) and the DDL commands (managers); the other commands work
     * from dataSource alone.
     */
    private final PluginHost host;
    private final GenericDataSource dataSource;
    private final PrintStream out;

    public BQExample(PluginHost host, GenericDataSource dataSource, PrintStream out) {
        this.host = host;
        this.dataSource = dataSource;
        this.out = out;
    }

    /**
     * A usage error exits with status 2 and any failure with status 1. The failure message goes to
     * standard output as "Error: " plus the exception message.
     */
    public static void main(String[] args) {
        if (args.length < 2) {
            System.err.println("usage: BQExample CONNECTION_FILE COMMAND [ARGS...]");
            System.exit(2);
        }
        try {
            PluginHost host = new PluginHost();
            GenericDataSource dataSource = host.open(Path.of(args[0]));
            try {
                // Everything after the command word becomes args, so with only two arguments args
                // is empty. A command that reads args[0] then throws an index exception, which the
                // catch below prints.
                new BQExample(host, dataSource, System.out).run(args[1], Arrays.copyOfRange(args, 2, args.length));
            } finally {
                // The data source is closed whether the command succeeds or throws, and before
                // main's catch prints the error.
                dataSource.close();
            }
        } catch (Exception e) {
            System.out.println("Error: " + e.getMessage());
            System.exit(1);
        }
    }

    /**
     * Every branch except connect and tree reads fixed positions of args, and add-fk needs four of
     * them. An unknown command is reported as a DBException.
     */
    public void run(String command, String[] args) throws Exception {
        switch (command) {
            case "connect" -> connect();
            case "tree" -> tree();
            case "ddl" -> out.println(ddl(args[0]));
            // The SQL is rebuilt from the words by joining them with single spaces. For example,
            // the words ["SELECT", "1", "AS", "x"] become "SELECT 1 AS x", so any runs of spaces
            // in the original text are lost.
            case "query" -> query(String.join(" ", args));
            case "data" -> data(table(args[0]));
            case "insert", "update", "delete" -> editData(command, table(args[0]), Arrays.copyOfRange(args, 1, args.length));
            case "add-column" -> addColumn(table(args[0]), args[1], args[2]);
            // The column list is split on commas only: "id,region" gives ["id", "region"], while
            // "id, region" keeps the leading space in the second name.
            case "add-pk" -> addPrimaryKey(table(args[0]), args[1].split(","));
            case "drop-pk" -> dropPrimaryKey(table(args[0]));
            case "add-fk" -> addForeignKey(table(args[0]), args[1], args[2], args[3]);
            default -> throw new DBException("Unknown command " + command);
        }
    }

    /**
     * The cast means this command only works when the provider returned a BQDataSourcePro. If the
     * credentials cannot be read, the error text is printed in their place and the remaining lines
     * are still printed.
     */
    private void connect() throws DBException {
        BQDataSourcePro bq = (BQDataSourcePro) dataSource;
        String credentials = "none";
        if (bq.getCredentialsProvider() != null) {
            try {
                credentials = bq.getCredentialsProvider().getCredentials().getClass().getSimpleName();
            } catch (Exception e) {
                credentials = "unreadable: " + e.getMessage();
            }
        }
        out.println("Credentials: " + credentials);
        out.println("BigQuery API client: " + (bq.getBigQueryService() != null ? "built" : "not built"));
        out.println("Dialect: " + bq.getCurrentDialect().getDisplayName());
        // Prints each catalog as a project with its schemas, the datasets, joined by ", " on one
        // line.
        for (GenericCatalog project : dataSource.getCatalogs(MONITOR)) {
            out.println("Project: " + project.getName());
            out.println("Datasets: " + project.getSchemas(MONITOR).stream().map(GenericSchema::getName).collect(Collectors.joining(", ")));
        }
    }

    /**
     * Walks project, then dataset, then the dataset's tables (views included), routines and, for
     * BQDataset only, ML models, printing each level indented two spaces deeper than its parent.
     */
    private void tree() throws DBException {
        for (GenericCatalog project : dataSource.getCatalogs(MONITOR)) {
            out.println("project " + project.getName());
            for (GenericSchema dataset : project.getSchemas(MONITOR)) {
                out.println("  dataset " + dataset.getName());
                // the host reads the columns of a whole dataset at once
                dataset.getTableCache().getChildren(MONITOR, dataset, null);
                for (GenericTableBase table : dataset.getTables(MONITOR)) {
                    printTable(table);
                }
                for (GenericProcedure procedure : dataset.getProcedures(MONITOR)) {
                    printRoutine(procedure);
                }
                if (dataset instanceof BQDataset bqDataset) {
                    for (BQMLModel model : bqDataset.getMlModels(MONITOR)) {
                        out.println("    model " + model.getName() + " type=" + model.getModelType() + " created=" + model.getCreationTime()
                            + " modified=" + model.getLastModifiedTime() + " expires=" + model.getExpirationTime()
                            + " location=" + model.getDataLocation() + " description=" + model.getDescription());
                    }
                }
            }
        }
    }

    /**
     * Prints a header, each column with its nested type fields, then unique constraints and
     * foreign keys. The BigQuery-only details appear only when the object is a BQ class and the
     * value is set.
     */
    private void printTable(GenericTableBase table) throws DBException {
        String clustered = table instanceof BQTable bqTable && bqTable.isClustered(MONITOR) ? " clustered" : "";
        out.println("    " + (table.isView() ? "view " : "table ") + table.getName() + clustered);
        for (GenericTableColumn column : table.getAttributes(MONITOR)) {
            StringBuilder line = new StringBuilder("      column " + column.getName() + " " + column.getTypeName()
                + (column.isRequired() ? " NOT NULL" : " NULL"));
            if (column instanceof BQTableColumn bq) {
                line.append(bq.isPartitioningColumn() ? " partitioning" : "");
                // A clustering position of 0 is treated as "not a clustering column" and prints
                // nothing; position 2 prints " clustering=2".
                line.append(bq.getClusteringOrderPosition() != 0 ? " clustering=" + bq.getClusteringOrderPosition() : "");
                line.append(bq.getCollation() != null ? " collation=" + bq.getCollation() : "");
            }
            line.append(column.getDefaultValue() != null ? " default=" + column.getDefaultValue() : "");
            out.println(line);
            // Only columns whose data type is itself an entity, such as a struct type with fields,
            // expand into the lines below, indented eight spaces.
            if (column instanceof DBSTypedObjectEx typed && typed.getDataType() instanceof DBSEntity type) {
                printType(type, "        ");
            }
        }
        for (GenericUniqueKey key : table.getConstraints(MONITOR)) {
            out.println("      " + key.getConstraintType().getName().toLowerCase() + " " + key.getName() + " ("
                + key.getAttributeReferences(MONITOR).stream().map(c -> c.getAttribute().getName()).collect(Collectors.joining(", ")) + ")");
        }
        // Each key column is printed with its ordinal position, for example "customer_id #1", so
        // the order of a composite key can be seen.
        for (GenericTableForeignKey key : table.getAssociations(MONITOR)) {
            out.println("      foreign key " + key.getName() + " ("
                + key.getAttributeReferences(MONITOR).stream().map(c -> c.getAttribute().getName() + " #" + c.getOrdinalPosition())
                .collect(Collectors.joining(", ")) + ")");
        }
    }

    /**
     * Recurses through struct fields and array elements, adding two spaces of indent per level. It
     * stops when no field or element type is an entity, and a null attribute list skips straight
     * to the element check.
     */
    private void printType(DBSEntity type, String indent) throws DBException {
        List<? extends DBSEntityAttribute> fields = type.getAttributes(MONITOR);
        if (fields != null) {
            for (DBSEntityAttribute field : fields) {
                out.println(indent + "field " + field.getName() + " " + field.getTypeName());
                if (field instanceof DBSTypedObjectEx typed && typed.getDataType() instanceof DBSEntity nested) {
                    printType(nested, indent + "  ");
                }
            }
        }
        // The cast requires every entity passed in to also be a DBSDataType, or it throws
        // ClassCastException.
        DBSDataType element = ((DBSDataType) type).getComponentType(MONITOR);
        if (element != null) {
            out.println(indent + "element " + element.getTypeName());
            if (element instanceof DBSEntity nested) {
                printType(nested, indent + "  ");
            }
        }
    }

    /**
     * Prints the routine header and then one line per parameter. The result flag appears only for
     * BQRoutineParameter, and the created, altered and language details only for BQRoutine.
     */
    private void printRoutine(GenericProcedure procedure) throws DBException {
        StringBuilder line = new StringBuilder("    routine " + procedure.getName() + " " + procedure.getProcedureType());
        if (procedure instanceof BQRoutine routine) {
            line.append(" created=").append(routine.getCreatedTime()).append(" altered=").append(routine.getLastAlteredTime())
                .append(" language=").append(routine.getExtLang()).append(" body=").append(routine.getBodyExtLang());
        }
        out.println(line);
        for (GenericProcedureParameter parameter : procedure.getParameters(MONITOR)) {
            out.println("      parameter " + parameter.getName() + " " + parameter.getTypeName() + " position=" + parameter.getOrdinalPosition()
                + " kind=" + parameter.getParameterKind()
                + (parameter instanceof BQRoutineParameter bq ? " result=" + bq.getIsResult() : ""));
        }
    }

    /**
     * The name is split at the first dot only: "sales.orders.v2" gives dataset "sales" and object
     * "orders.v2". A name with no dot leaves path with one element, and path[1] throws. Tables and
     * views are tried before routines, so a table wins over a routine of the same name.
     */
    public String ddl(String name) throws DBException {
        String[] path = name.split("\\.", 2);
        GenericSchema dataset = dataset(path[0]);
        GenericTableBase table = dataset.getTable(MONITOR, path[1]);
        if (table != null) {
            return table.getObjectDefinitionText(MONITOR, Map.of());
        }
        GenericProcedure procedure = dataset.getProcedure(MONITOR, path[1]);
        if (procedure == null) {
            throw new DBException("No table, view or routine " + name);
        }
        return procedure.getObjectDefinitionText(MONITOR, Map.of());
    }

    private GenericSchema dataset(String name) throws DBException {
        // Datasets are always looked up in the first catalog, so only the first project's datasets
        // can be named. An empty catalog list throws here.
        GenericCatalog project = dataSource.getCatalogs(MONITOR).get(0);
        GenericSchema dataset = project.getSchema(MONITOR, name);
        if (dataset == null) {
            throw new DBException("No dataset " + name);
        }
        return dataset;
    }

    private GenericTableBase table(String name) throws DBException {
        String[] path = name.split("\\.", 2);
        GenericTableBase table = dataset(path[0]).getTable(MONITOR, path[1]);
        if (table == null) {
            throw new DBException("No table " + name);
        }
        return table;
    }

    private JDBCSession openSession() {
        // Each call opens a new session with purpose USER. Callers close it through
        // try-with-resources.
        return dataSource.getDefaultContext(MONITOR, false).openSession(MONITOR, DBCExecutionPurpose.USER, "Example");
    }

    /**
     * Column labels come from JDBC metadata, 1-based. Every value is printed through
     * String.valueOf of the raw getObject, so SQL NULL prints as "null" and no value handler is
     * used.
     */
    private void query(String sql) throws Exception {
        try (JDBCSession session = openSession();
             JDBCPreparedStatement statement = session.prepareStatement(sql);
             JDBCResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            List<String> names = new ArrayList<>();
            for (int i = 1; i <= metaData.getColumnCount(); i++) {
                names.add(metaData.getColumnLabel(i));
            }
            out.println(String.join(" | ", names));
            while (resultSet.next()) {
                List<String> values = new ArrayList<>();
                for (int i = 1; i <= names.size(); i++) {
                    values.add(String.valueOf(resultSet.getObject(i)));
                }
                out.println(String.join(" | ", values));
            }
            // The trace is read only after all rows have been consumed, and only when the result
            // set offers a DBCTraceDynamic trace.
            if (resultSet instanceof DBCResultSetTrace traced && traced.getExecutionTrace() instanceof DBCTraceDynamic trace) {
                out.println("-- trace");
                for (DBCTraceProperty property : trace.getTraceProperties(MONITOR)) {
                    out.println(property.getName() + ": " + property.getValue());
                }
            }
        }
    }

    /**
     * Unlike query, each value goes through the plug-in's value handler for its column when one
     * exists, so a registered STRUCT handler prints a map instead of the raw JDBC object.
     */
    private void data(GenericTableBase table) throws Exception {
        List<? extends GenericTableColumn> columns = table.getAttributes(MONITOR);
        try (JDBCSession session = openSession();
             JDBCPreparedStatement statement = session.prepareStatement("SELECT * FROM " + table.getFullyQualifiedName(null));
             JDBCResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                List<String> values = new ArrayList<>();
                for (GenericTableColumn column : columns) {
                    // Columns are located by name in the underlying JDBC result set, so the order
                    // of the table's attributes need not match the order of SELECT *. findColumn
                    // throws SQLException for a name the result lacks.
                    int index = resultSet.getOriginal().findColumn(column.getName());
                    DBDValueHandler handler = host.getValueHandler(dataSource, column);
                    Object value = handler != null ? handler.fetchValueObject(session, resultSet, column, index) : resultSet.getObject(index);
                    values.add(column.getName() + "=" + value);
                }
                out.println(String.join(", ", values));
            }
        }
    }

    /**
     * Every value is bound as the String given on the command line, with no conversion to the
     * column type. A pair is split at the first '=' only, so "note=a=b" sets note to "a=b". A pair
     * with no '=' throws on nameValue[1].
     */
    private void editData(String command, GenericTableBase table, String[] pairs) throws DBException {
        DBSDataManipulator manipulator = (DBSDataManipulator) table;
        List<DBSAttributeBase> attributes = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (String pair : pairs) {
            String[] nameValue = pair.split("=", 2);
            GenericTableColumn column = table.getAttribute(MONITOR, nameValue[0]);
            if (column == null) {
                throw new DBException("No column " + nameValue[0]);
            }
            attributes.add(column);
            values.add(nameValue[1]);
        }
        // The first pair is always the key and the rest are the changed columns. "update
        // sales.orders id=7 status=shipped qty=3" gives keys [id], changed [status, qty] and
        // values ["7", "shipped", "3"]. With no pairs, subList(0, 1) throws.
        DBSAttributeBase[] keys = attributes.subList(0, 1).toArray(new DBSAttributeBase[0]);
        DBSAttributeBase[] changed = attributes.subList(1, attributes.size()).toArray(new DBSAttributeBase[0]);
        try (JDBCSession session = openSession()) {
            DBSDataManipulator.ExecuteBatch batch = switch (command) {
                case "insert" -> manipulator.insertData(session, attributes.toArray(new DBSAttributeBase[0]), null, null, Map.of());
                case "update" -> manipulator.updateData(session, changed, keys, null, null);
                default -> manipulator.deleteData(session, keys, null);
            };
            // an update binds the new values first, then the key
            if (command.equals("update")) {
                // Moving the key value to the end gives ["shipped", "3", "7"] for the example
                // above, matching changed columns followed by key.
                values.add(values.remove(0));
            }
            // The batch receives exactly one row and is closed after executing. The printed count
            // is what execute returns.
            try (batch) {
                batch.add(values.toArray());
                // "insert" becomes "inserted", while "update" and "delete" only gain a "d".
                out.println(batch.execute(session) + " row(s) " + command + (command.endsWith("e") ? "d" : "ed"));
            }
        }
    }

    /**
     * The raw cast lets any manager and command pair reach getPersistActions without matching
     * generic types. Each action is printed as an SQL comment title followed by its script and
     * ';'. The scripts are only printed, not run, here.
     */
    private void printScript(SQLObjectEditor<?, ?> manager, DBECommandAbstract<?> command) throws DBException {
        @SuppressWarnings({"unchecked", "rawtypes"})
        List<DBEPersistAction> actions = ((SQLObjectEditor) manager).getPersistActions(MONITOR, dataSource.getDefaultContext(MONITOR, false), command, Map.of());
        for (DBEPersistAction action : actions) {
            out.println("-- " + action.getTitle());
            out.println(action.getScript() + ";");
        }
    }

    private void addColumn(GenericTableBase table, String name, String type) throws DBException {
        // getManager also accepts a manager registered for a superclass. If none matches it
        // returns null, and the next line then throws NullPointerException.
        SQLObjectEditor<GenericTableColumn, ?> manager = host.getManager(BQTableColumn.class);
        GenericTableColumn column = manager.createNewObject(MONITOR, null, table, null, Map.of());
        // Name and type are set after creation but before printScript, so the generated script
        // uses them.
        column.setName(name);
        column.setTypeName(type);
        printScript(manager, new SQLObjectEditor.ObjectCreateCommand(column));
    }

    private void addPrimaryKey(GenericTableBase table, String[] columnNames) throws DBException {
        SQLObjectEditor<BQUniqueKey, ?> manager = host.getManager(BQUniqueKey.class);
        BQUniqueKey key = manager.createNewObject(MONITOR, null, table, null, Map.of());
        List<GenericTableConstraintColumn> columns = new ArrayList<>();
        for (String columnName : columnNames) {
            // Key columns are numbered from 1 in the order given: "id,region" makes id position 1
            // and region position 2. An unknown name throws before any script is printed.
            columns.add(new GenericTableConstraintColumn(key, column(table, columnName), columns.size() + 1));
        }
        key.setAttributeReferences(columns);
        printScript(manager, new SQLObjectEditor.ObjectCreateCommand(key));
    }

    private void dropPrimaryKey(GenericTableBase table) throws DBException {
        SQLObjectEditor<BQUniqueKey, ?> manager = host.getManager(BQUniqueKey.class);
        // The first constraint the table reports is dropped. The list is copied only to read it by
        // index.
        List<? extends GenericUniqueKey> keys = new ArrayList<>(table.getConstraints(MONITOR));
        if (keys.isEmpty()) {
            throw new DBException("Table " + table.getName() + " has no primary key");
        }
        printScript(manager, new SQLObjectEditor.ObjectDeleteCommand(keys.get(0)));
    }

    private void addForeignKey(GenericTableBase table, String columnName, String refTableName, String refColumnName) throws DBException {
        // A bare reference table name is looked up in the table's own dataset: "customers" on a
        // table in "sales" becomes "sales.customers". A dotted name is used as given.
        GenericTableBase refTable = table(refTableName.contains(".") ? refTableName : table.getSchema().getName() + "." + refTableName);
        List<? extends GenericUniqueKey> refKeys = new ArrayList<>(refTable.getConstraints(MONITOR));
        if (refKeys.isEmpty()) {
            throw new DBException("Table " + refTable.getName() + " has no primary key to reference");
        }
        SQLObjectEditor<BQForeignKey, ?> manager = host.getManager(BQForeignKey.class);
        BQForeignKey foreignKey = manager.createNewObject(MONITOR, null, table, null, Map.of());
        // The referenced constraint is always the first one the referenced table reports. The key
        // always has exactly one column pair, at position 1.
        foreignKey.setReferencedConstraint(refKeys.get(0));
        foreignKey.setAttributeReferences(List.of(new GenericTableForeignKeyColumnTable(foreignKey, column(table, columnName), 1, column(refTable, refColumnName))));
        printScript(manager, new SQLObjectEditor.ObjectCreateCommand(foreignKey));
    }

    /**
     * Like table(), this turns a missing column into a DBException that names the table, instead
     * of returning null.
     */
    private static GenericTableColumn column(GenericTableBase table, String name) throws DBException {
        GenericTableColumn column = table.getAttribute(MONITOR, name);
        if (column == null) {
            throw new DBException("No column " + name + " in " + table.getName());
        }
        return column;
    }
}
