// Stand-in for the host's DBCTraceDynamic.
package org.jkiss.dbeaver.model.exec.trace;

import java.util.List;

import org.jkiss.dbeaver.model.runtime.DBRProgressMonitor;

public interface DBCTraceDynamic extends DBCTrace {
    boolean hasDynamicProperties();

    List<DBCTraceProperty> getTraceProperties(DBRProgressMonitor monitor);
}
