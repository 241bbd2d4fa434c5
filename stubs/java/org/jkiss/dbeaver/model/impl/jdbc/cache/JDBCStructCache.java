// Stand-in for the host's JDBCStructCache.
package org.jkiss.dbeaver.model.impl.jdbc.cache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.DBDatabaseException;
import org.jkiss.dbeaver.model.DBUtils;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCResultSet;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCSession;
import org.jkiss.dbeaver.model.exec.jdbc.JDBCStatement;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;
import org.jkiss.dbeaver.model.struct.cache.DBSObjectCache;

/**
 * Objects of an owner and each object's children. Children load for one object, or for all objects
 * at once with the rows grouped by the object name column.
 */
public abstract class JDBCStructCache<OWNER extends DBSObject, OBJECT extends DBSObject, CHILD extends DBSObject>
    implements DBSObjectCache<OWNER, OBJECT> {

    private final Object objectNameColumn;
    private List<OBJECT> objects;
    private final Map<OBJECT, List<CHILD>> children = new HashMap<>();

    protected JDBCStructCache(Object objectNameColumn) {
        this.objectNameColumn = objectNameColumn;
    }

    protected abstract JDBCStatement prepareObjectsStatement(JDBCSession session, OWNER owner) throws SQLException;

    protected abstract OBJECT fetchObject(JDBCSession session, OWNER owner, JDBCResultSet resultSet) throws SQLException, DBException;

    protected abstract JDBCStatement prepareChildrenStatement(JDBCSession session, OWNER owner, OBJECT forObject) throws SQLException;

    protected abstract CHILD fetchChild(JDBCSession session, OWNER owner, OBJECT parent, JDBCResultSet resultSet) throws SQLException, DBException;

    @Override
    public synchronized List<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException {
        if (objects == null) {
            List<OBJECT> loaded = new ArrayList<>();
            try (JDBCSession session = DBUtils.openMetaSession(monitor, owner, "Load objects");
                 JDBCStatement statement = prepareObjectsStatement(session, owner);
                 JDBCResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    OBJECT object = fetchObject(session, owner, resultSet);
                    if (object != null) {
                        loaded.add(object);
                    }
                }
            } catch (SQLException e) {
                throw new DBDatabaseException(e, owner.getDataSource());
            }
            objects = loaded;
        }
        return objects;
    }

    @Override
    public synchronized List<OBJECT> getCachedObjects() {
        return objects == null ? Collections.emptyList() : objects;
    }

    public OBJECT getObject(DBRProgressMonitor monitor, OWNER owner, String name) throws DBException {
        for (OBJECT object : getAllObjects(monitor, owner)) {
            if (object.getName().equals(name)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Children of one object; with a null object, loads the children of every object in one query
     * and returns them all.
     */
    public synchronized List<CHILD> getChildren(DBRProgressMonitor monitor, OWNER owner, OBJECT forObject) throws DBException {
        List<OBJECT> all = getAllObjects(monitor, owner);
        if (forObject == null ? !children.keySet().containsAll(all) : !children.containsKey(forObject)) {
            loadChildren(monitor, owner, forObject, all);
        }
        if (forObject != null) {
            return children.get(forObject);
        }
        List<CHILD> result = new ArrayList<>();
        all.forEach(object -> result.addAll(children.get(object)));
        return result;
    }

    private void loadChildren(DBRProgressMonitor monitor, OWNER owner, OBJECT forObject, List<OBJECT> all) throws DBException {
        Map<OBJECT, List<CHILD>> loaded = new HashMap<>();
        (forObject == null ? all : List.of(forObject)).forEach(object -> loaded.put(object, new ArrayList<>()));
        try (JDBCSession session = DBUtils.openMetaSession(monitor, owner, "Load children");
             JDBCStatement statement = prepareChildrenStatement(session, owner, forObject);
             JDBCResultSet resultSet = statement.executeQuery()) {
            while (resultSet.next()) {
                OBJECT parent = forObject != null ? forObject : getObject(monitor, owner, resultSet.getString(objectNameColumn.toString()));
                CHILD child = parent == null ? null : fetchChild(session, owner, parent, resultSet);
                if (child != null) {
                    loaded.get(parent).add(child);
                }
            }
        } catch (SQLException e) {
            throw new DBDatabaseException(e, owner.getDataSource());
        }
        children.putAll(loaded);
    }

    public synchronized void clearChildrenCache(OBJECT forObject) {
        children.remove(forObject);
    }

    @Override
    public synchronized void clearCache() {
        objects = null;
        children.clear();
    }
}
