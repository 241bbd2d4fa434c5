// Stand-in for the host's DBSProcedureParameterKind.
package org.jkiss.dbeaver.model.struct.rdb;

public enum DBSProcedureParameterKind {
    IN, INOUT, OUT, RETURN, RESULTSET, UNKNOWN
}
