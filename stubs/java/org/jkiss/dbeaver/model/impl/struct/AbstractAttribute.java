// Stand-in for the host's AbstractAttribute.
package org.jkiss.dbeaver.model.impl.struct;

import org.jkiss.dbeaver.model.struct.DBSAttributeBase;

public abstract class AbstractAttribute implements DBSAttributeBase {
    protected String name;
    protected String typeName;
    protected int valueType;
    protected int ordinalPosition;

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getTypeName() {
        return typeName;
    }

    @Override
    public int getTypeID() {
        return valueType;
    }

    @Override
    public int getOrdinalPosition() {
        return ordinalPosition;
    }

    public boolean isPersisted() {
        return true;
    }
}
