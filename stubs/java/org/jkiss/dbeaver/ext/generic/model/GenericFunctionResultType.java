// Stand-in for the host's GenericFunctionResultType.
package org.jkiss.dbeaver.ext.generic.model;

public enum GenericFunctionResultType {
    NO_TABLE,
    TABLE,
    UNKNOWN
}
