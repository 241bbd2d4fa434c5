// Stand-in for the host's DBSEntityAttributeRef.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttributeRef {
    DBSEntityAttribute getAttribute();
}
