// Stand-in for the host's DBPAuthModelDescriptor: a registered auth model and its implementation.
package org.jkiss.dbeaver.model.connection;

import org.jkiss.dbeaver.model.access.DBAAuthCredentials;
import org.jkiss.dbeaver.model.access.DBAAuthModel;

public class DBPAuthModelDescriptor {
    private final String id;
    private final DBAAuthModel<? extends DBAAuthCredentials> instance;

    public DBPAuthModelDescriptor(String id, DBAAuthModel<? extends DBAAuthCredentials> instance) {
        this.id = id;
        this.instance = instance;
    }

    public String getId() {
        return id;
    }

    @SuppressWarnings("unchecked")
    public <T extends DBAAuthCredentials> DBAAuthModel<T> getInstance() {
        return (DBAAuthModel<T>) instance;
    }
}
