// Stand-in for the host's DBPQualifiedObject.
package org.jkiss.dbeaver.model;

public interface DBPQualifiedObject {
    String getFullyQualifiedName(DBPEvaluationContext context);
}
