// Stand-in for the host's DBEPersistAction.
package org.jkiss.dbeaver.model.edit;

public interface DBEPersistAction {
    String getTitle();

    String getScript();
}
