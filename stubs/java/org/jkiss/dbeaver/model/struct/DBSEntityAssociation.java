// Stand-in for the host's DBSEntityAssociation.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAssociation extends DBSEntityConstraint {
    DBSEntityConstraint getReferencedConstraint();
}
