/*
 * Turns BigQuery STRUCT and ARRAY JDBC values into ordered maps and lists. It parses the column's
 * type name with BQTypeNameParser and walks the value alongside the parsed type. fetchColumnValue
 * reads the raw object and passes it to getValueFromObject, which parses the type and then
 * converts recursively with readValue. Binding passes values to the driver unchanged.
 */
package com.renritor.db.bigquery.model.data;

import com.renritor.db.bigquery.model.BQTypeNameParser;

import java.sql.Array;
import java.sql.SQLException;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPDataKind;
import org.jkiss.dbeaver.model.exec.DBCException;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.impl.jdbc.data.handlers.JDBCAbstractValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;

/**
 * Reads STRUCT values as maps of field name to value, with the names taken from the column's parsed
 * type, and ARRAY values as lists. Nested values are read the same way; any other value passes
 * unchanged.
 */
public class BQStructValueHandler extends JDBCAbstractValueHandler {

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        // ARRAY columns report List and every other kind reports Map, including kinds this handler
        // would pass through unchanged.
        return attribute.getDataKind() == DBPDataKind.ARRAY ? List.class : Map.class;
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) throws DBCException {
        BQTypeNameParser parser = new BQTypeNameParser(type.getTypeName());
        BQTypeNameParser.SubType subType = parser.nextSubType();
        subType.parse(parser);
        try {
            return readValue(subType, object);
        } catch (SQLException e) {
            throw new DBCException("Error reading " + type.getTypeName() + " value", e);
        }
    }

    private static Object readValue(BQTypeNameParser.SubType type, Object value) throws SQLException {
        // Struct attributes are matched to field names by position, in the parsed type's order,
        // which the LinkedHashMap keeps. For STRUCT<a INT64, b STRING> with attributes [1], the
        // result is {a=1, b=null}. Attributes beyond the named fields are dropped.
        if (value instanceof Struct struct && type instanceof BQTypeNameParser.StructType) {
            Object[] attributes = struct.getAttributes();
            Map<String, Object> fields = new LinkedHashMap<>();
            int index = 0;
            for (Map.Entry<String, BQTypeNameParser.SubType> field : type.getNestedItems().entrySet()) {
                fields.put(field.getKey(), index < attributes.length ? readValue(field.getValue(), attributes[index]) : null);
                index++;
            }
            return fields;
        }
        if (value instanceof Array array && type instanceof BQTypeNameParser.ArrayType arrayType) {
            List<Object> items = new ArrayList<>();
            // Each element is converted with the array's item type, so an array of structs becomes
            // a list of maps.
            for (Object item : (Object[]) array.getArray()) {
                items.add(readValue(arrayType.getItemType(), item));
            }
            return items;
        }
        // Any value whose Java class does not match the parsed kind, and any scalar, is returned
        // untouched.
        return value;
    }

    @Override
    protected Object fetchColumnValue(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index) throws SQLException {
        try {
            return getValueFromObject(session, type, resultSet.getObject(index), false, false);
        } catch (DBCException e) {
            // fetchColumnValue may only throw SQLException, so the DBCException is rewrapped,
            // keeping its message and its original cause.
            throw new SQLException(e.getMessage(), e.getCause());
        }
    }

    @Override
    protected void bindParameter(JDBCSession session, JDBCPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws SQLException {
        // Maps and lists are not converted back; whatever value arrives is handed to setObject as
        // is.
        statement.setObject(paramIndex, value);
    }
}
