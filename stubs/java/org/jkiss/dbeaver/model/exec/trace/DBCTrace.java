// Stand-in for the host's DBCTrace.
package org.jkiss.dbeaver.model.exec.trace;

public interface DBCTrace {
}
