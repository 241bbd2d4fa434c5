// Stand-in for the host's DBECommandContext.
package org.jkiss.dbeaver.model.edit;

public interface DBECommandContext {
}
