// Stand-in for the host's DBGeometry.
package org.jkiss.dbeaver.model.gis;

import org.locationtech.jts.geom.Geometry;

/**
 * A geometry value with its spatial reference id; empty when it holds no geometry.
 */
public class DBGeometry {
    private final Geometry geometry;
    private final int srid;

    public DBGeometry() {
        this(null, 0);
    }

    public DBGeometry(Geometry geometry, int srid) {
        this.geometry = geometry;
        this.srid = srid;
    }

    public Geometry getGeometry() {
        return geometry;
    }

    public int getSRID() {
        return srid;
    }

    public boolean isEmpty() {
        return geometry == null;
    }

    @Override
    public String toString() {
        return geometry == null ? "" : "SRID=" + srid + ";" + geometry.toText();
    }
}
