// Stand-in for the host's DBRProgressMonitor.
package org.jkiss.dbeaver.model.runtime;

public interface DBRProgressMonitor {
    /**
     * True when callers must answer from their caches and read nothing new.
     */
    boolean isForceCacheUsage();
}
