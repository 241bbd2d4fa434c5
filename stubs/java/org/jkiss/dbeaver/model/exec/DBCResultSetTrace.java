// Stand-in for the host's DBCResultSetTrace.
package org.jkiss.dbeaver.model.exec;

import org.jkiss.dbeaver.model.exec.trace.DBCTrace;

public interface DBCResultSetTrace {
    DBCTrace getExecutionTrace();
}
