// Stand-in for the host's DBIcon: named tree icons.
package org.jkiss.dbeaver.model;

public class DBIcon implements DBPImage {
    public static final DBIcon TREE_TABLE = new DBIcon("tree/table");

    private final String location;

    private DBIcon(String location) {
        this.location = location;
    }

    @Override
    public String getLocation() {
        return location;
    }
}
