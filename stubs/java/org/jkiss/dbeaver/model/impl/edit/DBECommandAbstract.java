// Stand-in for the host's DBECommandAbstract.
package org.jkiss.dbeaver.model.impl.edit;

import org.jkiss.dbeaver.model.struct.DBSObject;

/**
 * A change to one object.
 */
public class DBECommandAbstract<OBJECT extends DBSObject> {
    private final OBJECT object;

    public DBECommandAbstract(OBJECT object) {
        this.object = object;
    }

    public OBJECT getObject() {
        return object;
    }
}
