/*
 * Maps BigQuery GEOGRAPHY column values to DBGeometry objects. Fetching reads the raw column
 * object and hands it to getValueFromObject, which parses WKT strings into geometries. Binding
 * passes the value to the driver unchanged.
 */
package com.renritor.db.bigquery.model.data;

import java.sql.SQLException;

import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.exec.DBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCPreparedStatement;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.gis.DBGeometry;
import org.jkiss.dbeaver.model.impl.jdbc.data.handlers.JDBCAbstractValueHandler;
import org.jkiss.dbeaver.model.struct.DBSTypedObject;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKTReader;

public class BQGeographyValueHandler extends JDBCAbstractValueHandler {

    /**
     * Shared instance that BQValueHandlerProvider returns for GEOGRAPHY columns; the handler keeps
     * no per-column state.
     */
    public static final BQGeographyValueHandler INSTANCE = new BQGeographyValueHandler();

    public static final String GEOGRAPHY_TYPE = "GEOGRAPHY";

    private static final Log log = Log.getLog(BQGeographyValueHandler.class);

    @Override
    public Class<?> getValueObjectType(DBSTypedObject attribute) {
        return DBGeometry.class;
    }

    @Override
    public Object getValueFromObject(DBCSession session, DBSTypedObject type, Object object, boolean copy, boolean validateValue) {
        // A null column still yields a DBGeometry, built with no geometry, so callers get the type
        // that getValueObjectType declares.
        if (object == null) {
            return new DBGeometry();
        }
        if (object instanceof String) {
            try {
                // A new reader is created on each call, and the parsed geometry is wrapped with
                // the fixed value 4326. For example, the text "POINT(1 2)" becomes a point
                // geometry.
                Geometry geometry = new WKTReader().read((String) object);
                return new DBGeometry(geometry, 4326);
            } catch (ParseException e) {
                log.error("Error reading WKT from geography value", e);
                // Unparseable text is logged and the original string is returned, so the value is
                // kept rather than lost.
                return object;
            }
        }
        return object;
    }

    @Override
    protected Object fetchColumnValue(DBCSession session, JDBCResultSet resultSet, DBSTypedObject type, int index) throws SQLException {
        Object object = resultSet.getObject(index);
        return getValueFromObject(session, type, object, false, false);
    }

    @Override
    protected void bindParameter(JDBCSession session, JDBCPreparedStatement statement, DBSTypedObject paramType, int paramIndex, Object value) throws SQLException {
        statement.setObject(paramIndex, value);
    }
}
