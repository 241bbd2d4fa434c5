// Stand-in for the host's DBPImage.
package org.jkiss.dbeaver.model;

public interface DBPImage {
    String getLocation();
}
