// Stand-in for the host's DBCTraceProperty.
package org.jkiss.dbeaver.model.exec.trace;

public interface DBCTraceProperty {
    String getName();

    String getValue();
}
