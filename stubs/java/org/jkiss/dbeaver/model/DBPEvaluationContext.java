// Stand-in for the host's DBPEvaluationContext.
package org.jkiss.dbeaver.model;

public enum DBPEvaluationContext {
    UI,
    DDL,
    DML
}
