// Stand-in for the host's DBSProcedureType.
package org.jkiss.dbeaver.model.struct.rdb;

public enum DBSProcedureType {
    PROCEDURE, FUNCTION, UNKNOWN
}
