// Stand-in for the host's BasicObjectCache.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * Holds a list of objects; it is fully cached once a whole list was set.
 */
public class BasicObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> implements DBSObjectCache<OWNER, OBJECT> {
    private final List<OBJECT> objects = new ArrayList<>();
    private boolean fullyCached;

    @Override
    public Collection<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException {
        return getCachedObjects();
    }

    @Override
    public synchronized List<OBJECT> getCachedObjects() {
        return new ArrayList<>(objects);
    }

    public synchronized boolean isFullyCached() {
        return fullyCached;
    }

    public synchronized void setCache(List<OBJECT> objects) {
        this.objects.clear();
        this.objects.addAll(objects);
        fullyCached = true;
    }

    @Override
    public synchronized void clearCache() {
        objects.clear();
        fullyCached = false;
    }
}
