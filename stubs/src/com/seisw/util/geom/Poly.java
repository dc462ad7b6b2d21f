// Stand-in for GPCJ, the General Polygon Clipper port (com.seisw.util.geom), which no registry serves.
// Only the members the app calls; PolyDefault does the clipping with JTS.
package com.seisw.util.geom;

/** An area made of polygons, which may have holes. */
public interface Poly {
    void add(double x, double y);

    /** Points of the outline of the first polygon. */
    int getNumPoints();

    double getX(int index);

    double getY(int index);

    Poly intersection(Poly p);

    Poly difference(Poly p);

    boolean isEmpty();

    /** Inner rings (holes) of all the polygons. */
    int getNumInnerPoly();
}
