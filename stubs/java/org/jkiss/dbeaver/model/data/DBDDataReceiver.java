// Stand-in for the host's DBDDataReceiver.
package org.jkiss.dbeaver.model.data;

public interface DBDDataReceiver {
}
