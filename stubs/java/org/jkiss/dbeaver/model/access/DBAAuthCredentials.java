// Stand-in for the host's DBAAuthCredentials.
package org.jkiss.dbeaver.model.access;

public interface DBAAuthCredentials {
}
