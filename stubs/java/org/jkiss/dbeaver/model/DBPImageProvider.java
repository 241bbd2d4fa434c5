// Stand-in for the host's DBPImageProvider.
package org.jkiss.dbeaver.model;

public interface DBPImageProvider {
    DBPImage getObjectImage();
}
