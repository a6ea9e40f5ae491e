/*
 * Buckets a vector of Point2D.Double values into a grid so that points near a query point can be
 * found by hash lookups instead of a scan. Coordinates are multiplied by a scale factor, by
 * default 1/distance, and floored to integer cells. createHashTable files each point's index under
 * its cell and the three cells above and to the right. get, getAll and contains scale the query
 * the same way and probe the same four cells. The scale factor and table are computed on the first
 * lookup and then cached.
 */
package com.belrebex.proxycommon;

import com.belrebex.util.TeleHashtable;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class Strip implements Serializable {
    // Indexes track points into grid cells of size distance, so the points
    // near any given point can be looked up quickly.

    private static final long serialVersionUID = 4572587145685239L;

    private Vector points;

    private double distance;

    // hashTable is derived from points and the scaling factor, and is cached
    // here once built
    private TeleHashtable hashTable = null;

    /**
     * Zero means unset, and getScaleFactor then replaces it with 1/distance. A nonzero value
     * assigned before the first lookup is used instead, but one assigned after the table is built
     * changes only how queries are scaled.
     */
    public double scaleFactor = 0.0;

    // for use as a Serializable javabean
    public Strip() {
    }

    
    public Strip(Vector points, double distance) {
        this.points = points;
        this.distance = distance;
    }

    public boolean contains(Point2D.Double p2d) {
        return null != get(p2d);
    }

    /**
     * Throws ClassCastException for anything other than a Point2D.Double.
     */
    public boolean contains(Object p2d) {
        return contains((Point2D.Double)p2d);
    }

    /** Maps the four grid corners around each scaled point to that point's index. */
     protected TeleHashtable createHashTable(Vector points, double scaleFactor) {
        TeleHashtable result = new TeleHashtable();
        for (int i = 0; i < points.size(); i++) {
            Point2D.Double p2d = (Point2D.Double)points.elementAt(i);
            p2d = scale(p2d, scaleFactor);
            result.put(upperLeft(p2d), new Integer(i));
            result.put(upperRight(p2d), new Integer(i));
            result.put(lowerLeft(p2d), new Integer(i));
            result.put(lowerRight(p2d), new Integer(i));
        }
        return result;
    }
    
    // return the indices of nearby points found in the first non-empty
    // corner bucket
    public Vector get(Point2D.Double p2d) {
        // Example: with distance 0.5 the factor is 2, so (1.3, 0.2) becomes (2.6, 0.4) and the
        // probed cells are (2,1), (3,1), (2,0) and (3,0).
        p2d = scale(p2d, getScaleFactor());
        
        Object result = null;
        TeleHashtable hashTable = getHashTable();

        if (null != (result = hashTable.getVector(upperLeft(p2d))))
            return (Vector)result;

        if (null != (result = hashTable.getVector(upperRight(p2d))))
            return (Vector)result;

        if (null != (result = hashTable.getVector(lowerLeft(p2d))))
            return (Vector)result;

        // Null when none of the four cells holds an entry, which is the case contains treats as
        // not contained.
        return hashTable.getVector(lowerRight(p2d));
    }

    public double getDistance() {
        return distance;
    }

    protected TeleHashtable getHashTable() {
        // Built once from the points held at the first lookup, so later changes to the points
        // vector are not reflected.
        if (null == hashTable)
            hashTable = createHashTable(getPoints(), getScaleFactor());

        return hashTable;
    }

    public Vector getPoints() {
        return points;
    }

    protected double getScaleFactor() {
        // A zero distance gives positive infinity here under double division.
        if (scaleFactor == 0.0)
            scaleFactor = 1/getDistance();

        return scaleFactor;
    }

    private Point lowerLeft(Point2D.Double p2d) {
        // Flooring rather than truncating keeps negative coordinates in the correct cell, so -0.5
        // maps to -1, not 0.
        return new Point((int)Math.floor(p2d.getX()),
            (int)Math.floor(p2d.getY()));
    }

    private Point lowerRight(Point2D.Double p2d) {
        Point result = lowerLeft(p2d);
        result.translate(1,0);
        return result;
    }

    public static void main(String[] ignored) throws Exception {
        Vector points = new Vector();
        Vector pointsToTest = new Vector();

        double lowerBound = 70., upperBound=80.;
        double distance = 1.0;
        double delta = distance / 10.; // smaller delta ==> more points!

        // x advances by a random step below delta, averaging delta/2, so roughly 200 points are
        // placed along y = x*x over this range.
        for (double x = lowerBound + Math.random()*delta; x <= upperBound;
            x += Math.random()*delta) {

            double y = x * x;
            Point2D.Double p2d = new Point2D.Double(x, y);
            points.add(p2d);

            // Each test point lies exactly 2*distance from its curve point in a random direction,
            // and the printed value is the fraction of them reported as contained.
            double theta = Math.random() * 2. * Math.PI;
            pointsToTest.add(new Point2D.Double(x + 2.0 * distance * Math.sin(theta),
                                                y + 2.0 * distance * Math.cos(theta)));
        }

        double contained = 0.;
        Strip test = new Strip(points, distance);

        Enumeration e = pointsToTest.elements();
        while (e.hasMoreElements()) {
            if (test.contains((Point2D.Double)e.nextElement()))
                contained++;
        }

        System.out.println(contained / (double)pointsToTest.size());
    }

    public static Point2D.Double scale(Point2D.Double p2d, double scaleFactor) {
        return new Point2D.Double(p2d.getX() * scaleFactor,
            p2d.getY() * scaleFactor);
    }

    // upper corners are one cell above lowerLeft; right corners one cell to its right

    private Point upperLeft(Point2D.Double p2d) {
        Point result = lowerLeft(p2d);
        result.translate(0,1);
        return result;
    }

    private Point upperRight(Point2D.Double p2d) {
        Point result = lowerLeft(p2d);
        result.translate(1,1);
        return result;
    }
    
    /**
     * Unlike get, this collects entries from all four cells, so an index filed under more than one
     * probed cell can appear more than once.
     */
    public Vector getAll(Point2D.Double p2d) {
        p2d = scale(p2d, getScaleFactor());

        Vector result = new Vector();
        TeleHashtable hashTable = getHashTable();
        Object value = null;

        // need to be careful! correct answer might not be in all four
        // buckets!

        if (null != (value = hashTable.getVector(upperLeft(p2d))))
            result.addAll((Vector)value);

        if (null != (value = hashTable.getVector(upperRight(p2d))))
            result.addAll((Vector)value);

        if (null != (value = hashTable.getVector(lowerLeft(p2d))))
            result.addAll((Vector)value);

        if (null != (value = hashTable.getVector(lowerRight(p2d))))
            result.addAll((Vector)value);

        return result;
    }
}
