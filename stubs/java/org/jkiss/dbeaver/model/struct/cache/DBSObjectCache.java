// Stand-in for the host's DBSObjectCache.
package org.jkiss.dbeaver.model.struct.cache;

import java.util.Collection;
import java.util.List;

import org.jkiss.dbeaver.DBException;
import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;
import org.jkiss.dbeaver.model.struct.DBSObject;

public interface DBSObjectCache<OWNER extends DBSObject, OBJECT extends DBSObject> {
    Collection<OBJECT> getAllObjects(DBRProgressMonitor monitor, OWNER owner) throws DBException;

    List<OBJECT> getCachedObjects();

    void clearCache();
}
