// Stand-in for GPCJ, the General Polygon Clipper port (com.seisw.util.geom), which no registry serves.
// Clips with JTS (org.locationtech.jts, on the class path through vtm-jts).
package com.seisw.util.geom;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.Polygon;

public class PolyDefault implements Poly {
    private static final GeometryFactory FACTORY = new GeometryFactory();

    /** The outline being built by add(); closed when the area is made. */
    private final List<Coordinate> outline = new ArrayList<>();
    private List<Polygon> polygons;

    public PolyDefault() {
    }

    private PolyDefault(Geometry area) {
        polygons = new ArrayList<>();
        // Only areas count: polygons that merely touch give lines or points, which are left out.
        for (int i = 0; i < area.getNumGeometries(); i++) {
            Geometry part = area.getGeometryN(i);
            if (part instanceof Polygon && !part.isEmpty()) {
                polygons.add((Polygon) part);
            }
        }
    }

    @Override
    public void add(double x, double y) {
        outline.add(new Coordinate(x, y));
        polygons = null;
    }

    private List<Polygon> polygons() {
        if (polygons == null) {
            polygons = new ArrayList<>();
            List<Coordinate> ring = new ArrayList<>(outline);
            if (!ring.isEmpty() && !ring.get(0).equals2D(ring.get(ring.size() - 1))) {
                ring.add(ring.get(0));
            }
            // A ring needs three distinct points.
            if (ring.size() >= 4) {
                polygons.add(FACTORY.createPolygon(ring.toArray(new Coordinate[0])));
            }
        }
        return polygons;
    }

    private Geometry area() {
        return FACTORY.buildGeometry(polygons());
    }

    private Coordinate point(int index) {
        return polygons().get(0).getExteriorRing().getCoordinateN(index);
    }

    @Override
    public int getNumPoints() {
        return polygons().isEmpty() ? 0 : polygons().get(0).getExteriorRing().getNumPoints();
    }

    @Override
    public double getX(int index) {
        return point(index).x;
    }

    @Override
    public double getY(int index) {
        return point(index).y;
    }

    @Override
    public Poly intersection(Poly p) {
        return new PolyDefault(area().intersection(((PolyDefault) p).area()));
    }

    @Override
    public Poly difference(Poly p) {
        return new PolyDefault(area().difference(((PolyDefault) p).area()));
    }

    @Override
    public boolean isEmpty() {
        return polygons().isEmpty();
    }

    @Override
    public int getNumInnerPoly() {
        int holes = 0;
        for (Polygon polygon : polygons()) {
            holes += polygon.getNumInteriorRing();
        }
        return holes;
    }
}
