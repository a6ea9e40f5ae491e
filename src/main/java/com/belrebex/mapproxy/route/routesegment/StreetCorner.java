package com.belrebex.mapproxy.route.routesegment;

public class StreetCorner
{
    /**
     * This is the corner limit for the default screen size. Other sizes use 0.00625.
     */
    public static final double STREET_CORNER_OFFSET = 0.01;

    public static double getStreetCornerLimit(boolean isDefaultScreenSize)
    {
        // A smaller limit is used when the screen is not the default size
        return isDefaultScreenSize ? STREET_CORNER_OFFSET : 0.0062499999999999995;
    }
 }
