/*
 * Checks ShapePts.createStrip: a point beside the middle shape point is inside the strip and
 * reported under index 1 only, and a point well past the last one gets null.
 */
package com.belrebex.proxycommon;

import java.awt.geom.Point2D;

import org.junit.Test;

import static org.junit.Assert.*;

public class StripTest
{
  @Test
  public void findsTheShapePointsNearAPointAndNoneFarFromIt()
  {
    ShapePts shape = new ShapePts();
    shape.append(new Point2D.Double(37.780, -122.410));
    shape.append(new Point2D.Double(37.785, -122.405));
    shape.append(new Point2D.Double(37.790, -122.400));
    Strip strip = shape.createStrip(0.002);

    Point2D.Double near = new Point2D.Double(37.7851, -122.4049);
    assertTrue(strip.contains(near));
    // near is 0.0001 degrees from point 1 on each axis and 0.0051 from point 0.
    assertTrue(strip.getAll(near).contains(new Integer(1)));
    assertFalse(strip.getAll(near).contains(new Integer(0)));
    assertNull(strip.get(new Point2D.Double(37.800, -122.380)));
  }
}
