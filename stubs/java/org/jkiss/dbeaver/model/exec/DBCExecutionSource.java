// Stand-in for the host's DBCExecutionSource.
package org.jkiss.dbeaver.model.exec;

public interface DBCExecutionSource {
}
