// Stand-in for the host's VoidProgressMonitor.
package org.jkiss.dbeaver.model.runtime;

public class VoidProgressMonitor implements DBRProgressMonitor {
    @Override
    public boolean isForceCacheUsage() {
        return false;
    }
}
