// Stand-in for the host's DBCExecutionPurpose.
package org.jkiss.dbeaver.model.exec;

public enum DBCExecutionPurpose {
    USER,
    META,
    UTIL
}
