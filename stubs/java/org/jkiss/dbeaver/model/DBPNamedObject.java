// Stand-in for the host's DBPNamedObject.
package org.jkiss.dbeaver.model;

public interface DBPNamedObject {
    String getName();
}
