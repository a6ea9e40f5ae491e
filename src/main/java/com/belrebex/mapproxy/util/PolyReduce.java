/*
 * Simplifies a polyline of LatLonPoint values in two passes. reducePolyline first drops points
 * that lie within the tolerance of the last kept point, then hands the rest to a Douglas–Peucker
 * pass. reduceLineDP owns one boolean keep-flag per point, reduceDP recursively marks the furthest
 * outliers in that array, and the flagged points are copied out in their original order.
 */
package com.belrebex.mapproxy.util;

import com.belrebex.proxycommon.LatLonPoint;

import java.awt.geom.Point2D;
import java.util.Iterator;
import java.util.Vector;

/**
 * Polyline reduction utilities.
 */
public class PolyReduce
{
    /**
     * A float literal widened to double, so the stored value is about 0.0500000007 rather than
     * exactly 0.05.
     */
    public static final double REDUCTION_TOLERANCE = 0.05f;
    
    /**
     * Reduce the polyline described by the input vector accoring to the
     * tolerance specified
     *
     * @param reduceTol is the tolerance distance
     * @param inPList vector of LatLonPoint objects to reduce
     * @return vector of reduced 'inPList'
     */
    public static Vector reducePolyline(double reduceTol, Vector inPList)
    {
        // Inputs of two or fewer points come back as the very same Vector, not a copy.
        if (inPList.size() < 3)
        {
            // no reduction available for simple lines
            return inPList;
        }

        // Drop points closer than the tolerance to the last kept point
        Vector trimmed = new Vector();
        trimmed.add(inPList.firstElement());
        Iterator iter = inPList.iterator();

        // Consumes the first point, which is already in trimmed, so the loop starts at the second.
        LatLonPoint prevPoint = (LatLonPoint) iter.next();

        while(iter.hasNext())
        {
            LatLonPoint curPoint = (LatLonPoint) iter.next();
            // Distance is measured from the last kept point, not the immediate predecessor: on a
            // straight line of points 0.02 apart with tolerance 0.05, the 2nd and 3rd are dropped
            // and the 4th, 0.06 away, is kept.
            double distPrevToCurrent = LatLonPoint.earthDistance(prevPoint, curPoint);
            if(distPrevToCurrent < reduceTol)
                continue;

            trimmed.add(curPoint);
            prevPoint = curPoint;
        }

        // Re-adds the original last point if trimming dropped it, so the polyline keeps its end;
        // the second test stops it being added twice.
        if (!(prevPoint.equals((LatLonPoint)inPList.lastElement())) &&
            !(inPList.lastElement().equals(trimmed.lastElement())))
        {
            trimmed.add(inPList.lastElement());
        }

        // With two or fewer points left there is nothing for Douglas–Peucker to remove.
        if (trimmed.size() <= 2)
        {
            return trimmed;
        }
        else
            return reduceLineDP(reduceTol, trimmed);
    }
 
    /**
     * The endpoints are flagged before recursion so they are always kept; the tolerance is squared
     * because reduceDP compares squared distances.
     */
    private static Vector reduceLineDP(double reduceTol, Vector inPList)
    {
        if (inPList.size() <= 1)
        {
            return inPList;
        }

        Vector reducedPList = new Vector();
        boolean [] keeperList = new boolean[inPList.size()];
        
        keeperList[0] = true;
        keeperList[inPList.size()-1] = true;


        reduceDP(reduceTol*reduceTol, inPList, 0, inPList.size()-1, keeperList);

        for (int i=0; i<inPList.size(); i++)
        {
            if (keeperList[i])
            {
                reducedPList.addElement(inPList.elementAt(i));
            }
        }

        return reducedPList;
    }

    private static void reduceDP(double tolerance, Vector pList, int firstIndex, int lastIndex, boolean[] flags)
    {
        // Stops when the span has no interior points.
        if ( (firstIndex >= (lastIndex-1)))
        {
            return;
        }
        LatLonPoint start = (LatLonPoint) pList.elementAt( firstIndex);
        LatLonPoint end = (LatLonPoint) pList.elementAt( lastIndex);
        Point2D.Double R = new Point2D.Double( end.m_dLon - start.m_dLon, end.m_dLat - start.m_dLat);
        // R·R is the squared segment length in degrees. For a zero-length segment it is 0 and
        // every c is then 0 too, so the first branch below handles each point and the division is
        // never reached.
        double deltaSquared = crossProduct( R, R);

        int furthestIndex = firstIndex + 1;
        double dist2Furthest = 0;
        Point2D.Double SR = new Point2D.Double();
        LatLonPoint projected = new LatLonPoint();
        
        for ( int i=firstIndex+1; i<lastIndex; ++i)
        {
            LatLonPoint thisPoint = (LatLonPoint) pList.elementAt(i);
            SR.setLocation( thisPoint.m_dLon - start.m_dLon, thisPoint.m_dLat - start.m_dLat);

            // The dot product of SR with R shows where the point projects: at or before start when
            // c ≤ 0, at or past end when c ≥ R·R, otherwise at fraction b = c / R·R along the
            // segment.
            double c = crossProduct( SR, R);
            double d2Line = 0;

            if ( c <= 0.0)
            {
                d2Line = Math.pow( LatLonPoint.earthDistance(thisPoint, start), 2);
            }
            else if (c >= deltaSquared)
            {
                d2Line = Math.pow( LatLonPoint.earthDistance(thisPoint, end), 2);
            }
            else
            {
                double b = c / deltaSquared;
                // The projection is computed in plain degree space, while the distance to it is
                // measured with LatLonPoint.earthDistance.
                Point2D.Double Pb = new Point2D.Double( start.m_dLon + (b * R.x), start.m_dLat + (b * R.y));

                projected.setLatLon( Pb.y, Pb.x);
                
                d2Line = Math.pow( LatLonPoint.earthDistance(thisPoint, projected), 2);
            }

            // Ties keep the earlier index.
            if (d2Line <= dist2Furthest)
            {
                continue;
            }
            else
            {
                furthestIndex = i;
                dist2Furthest = d2Line;
            }
        }
        // The furthest point is kept only when its squared distance exceeds the squared tolerance;
        // it then becomes the boundary shared by both recursive halves.
        if (dist2Furthest > tolerance)
        {
            flags[furthestIndex] = true;
            reduceDP(tolerance, pList, firstIndex, furthestIndex, flags);
            reduceDP(tolerance, pList, furthestIndex, lastIndex, flags);
        }
    }

    /**
     * Returns the dot product of the two vectors.
     */
    private static double crossProduct(Point2D.Double a, Point2D.Double b)
    {
        return (a.x*b.x)+(a.y*b.y);
    }

}
