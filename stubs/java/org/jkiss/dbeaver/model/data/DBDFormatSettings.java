// Stand-in for the host's DBDFormatSettings.
package org.jkiss.dbeaver.model.data;

public interface DBDFormatSettings {
}
