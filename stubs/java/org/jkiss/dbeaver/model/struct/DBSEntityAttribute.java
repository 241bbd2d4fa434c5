// Stand-in for the host's DBSEntityAttribute.
package org.jkiss.dbeaver.model.struct;

public interface DBSEntityAttribute extends DBSAttributeBase, DBSObject {
    String getDefaultValue();
}
