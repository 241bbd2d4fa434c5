// Stand-in for the host's DBPDataKind.
package org.jkiss.dbeaver.model;

public enum DBPDataKind {
    BOOLEAN,
    NUMERIC,
    STRING,
    DATETIME,
    BINARY,
    STRUCT,
    ARRAY,
    OBJECT,
    UNKNOWN
}
