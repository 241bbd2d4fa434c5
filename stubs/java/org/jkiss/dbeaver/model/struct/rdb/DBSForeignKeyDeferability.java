// Stand-in for the host's DBSForeignKeyDeferability.
package org.jkiss.dbeaver.model.struct.rdb;

public enum DBSForeignKeyDeferability {
    INITIALLY_DEFERRED, INITIALLY_IMMEDIATE, NOT_DEFERRABLE, UNKNOWN
}
