// Stand-in for the host's JDBCCompositeCache.
package org.jkiss.dbeaver.model.impl.jdbc.cache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.Log;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * Objects that belong to parent objects (keys of tables) and are read one row per object part (key
 * column). Rows of one parent are grouped by object name: the first row of a group makes the object,
 * every row gives its parts, and the parts are handed to the object at the end.
 */
public abstract class JDBCCompositeCache<OWNER extends DBSObject, PARENT extends DBSObject, OBJECT extends DBSObject, ROW_REF>
    implements DBSObjectCache<OWNER, OBJECT> {

    protected static final Log log = Log.getLog(JDBCCompositeCache.class);

    private final JDBCStructCache<OWNER, ?, ?> parentCache;
    private final Class<PARENT> parentType;
    private final Object parentColumnName;
    private final Object objectColumnName;
    private final Map<PARENT, List<OBJECT>> objects = new HashMap<>();

    protected JDBCCompositeCache(JDBCStructCache<OWNER, ?, ?> parentCache, Class<PARENT> parentType, Object parentColumnName, Object objectColumnName) {
        this.parentCache = parentCache;
        this.parentType = parentType;
        this.parentColumnName = parentColumnName;
        this.objectColumnName = objectColumnName;
    }

    protected abstract JDBCStatement prepareObjectsStatement(JDBCSession session, OWNER owner, PARENT forParent) throws SQLException;

    protected abstract OBJECT fetchObject(JDBCSession session, OWNER owner, PARENT parent, String childName, JDBCResultSet resultSet) throws SQLException, DBException;

    protected abstract ROW_REF[] fetchObjectRow(JDBCSession session, PARENT parent, OBJECT object, JDBCResultSet resultSet) throws SQLException, DBException;

    protected abstract void cacheChildren(DBRProgressMonitor monitor, OBJECT object, List<ROW_REF> children);

    /**
     * This stub loads only the named parent and matches rows to it by the parent column's value,
     * so a null parent fails here; the host's composite cache takes a null parent to mean every
     * parent and then loads the objects of all of them in one query.
     */
    public synchronized List<OBJECT> getObjects(DBRProgressMonitor monitor, OWNER owner, PARENT forParent) throws DBException {
        List<OBJECT> cached = objects.get(forParent);
        if (cached != null) {
            return cached;
        }
        Map<String, OBJECT> byName = new LinkedHashMap<>();
        Map<OBJECT, List<ROW_REF>> rows = new HashMap<>();
        try (JDBCSession session = DBUtils.openMetaSession(monitor, forParent, "Load composite objects");
             JDBCStatement statement = prepareObjectsStatement(session, owner, forParent);
             JDBCResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                if (!forParent.getName().equals(resultSet.getString(parentColumnName.toString()))) {
                    continue;
                }
                String objectName = resultSet.getString(objectColumnName.toString());
                OBJECT object = byName.get(objectName);
                if (object == null) {
                    object = fetchObject(session, owner, forParent, objectName, resultSet);
                    if (object == null) {
                        continue;
                    }
                    byName.put(objectName, object);
                    rows.put(object, new ArrayList<>());
                }
                ROW_REF[] refs = fetchObjectRow(session, forParent, object, resultSet);
                if (refs != null) {
                    rows.get(object).addAll(List.of(refs));
                }
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, forParent.getDataSource());
        }
        for (OBJECT object : byName.values()) {
            cacheChildren(monitor, object, rows.get(object));
        }
        List<OBJECT> loaded = new ArrayList<>(byName.values());
        objects.put(forParent, loaded);
        return loaded;
    }

    public <TYPE extends OBJECT> List<TYPE> getTypedObjects(DBRProgressMonitor monitor, OWNER owner, PARENT forParent, Class<TYPE> type) throws DBException {
        List<TYPE> result = new ArrayList<>();
        for (OBJECT object : getObjects(monitor, owner, forParent)) {
            if (type.isInstance(object)) {
                result.add(type.cast(object));
            }
        }
        return result;
    }

    /**
     * Objects of every parent of the owner that is of the parent type.
     */
    @Override
    public List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException {
        List<OBJECT> result = new ArrayList<>();
        // Here each parent of the parent type costs its own query through getObjects, whereas the
        // host's cache loads the objects of all parents in one pass.
        for (Object parent : parentCache.getAllObjects(monitor, owner)) {
            if (parentType.isInstance(parent)) {
                result.addAll(getObjects(monitor, owner, parentType.cast(parent)));
            }
        }
        return result;
    }

    @Override
    public synchronized List<OBJECT> getCachedObjects() {
        List<OBJECT> result = new ArrayList<>();
        objects.values().forEach(result::addAll);
        return result;
    }

    public synchronized void clearObjectCache(PARENT forParent) {
        objects.remove(forParent);
    }

    @Override
    public synchronized void clearCache() {
        objects.clear();
    }
}
