// Stand-in for the host's DBSEntityType.
package org.jkiss.dbeaver.model.struct;

public enum DBSEntityType {
    TABLE,
    VIEW,
    TYPE
}
