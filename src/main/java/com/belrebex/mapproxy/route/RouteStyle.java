package com.belrebex.mapproxy.route;

import java.io.Serializable;

/**
 * RouteStyle encapsulates various route styles e.g. fastest route, shortest distance.
 *
 */

public class RouteStyle implements Serializable
{
    private static final long serialVersionUID = 5678891065972457L;

    /**
     * These are plain int codes 1 to 7, and neither the constructor nor set checks the value.
     */
    public static final int FASTEST = 1;                // Fastest route
    public static final int SHORTEST = 2;               // Shortest route
    public static final int AVOID_HWY = 3;              // Avoid highways
    public static final int NO_HWY = 4;                 // No highways
    public static final int PREFER_HWY = 5;             // Prefer highways
    public static final int EASIEST = 6;                // Easy to follow route
    public static final int PEDESTRIAN = 7;             // Suitable for pedestrian

    private int nRouteStyle;

    public RouteStyle()
    {
        // The default is FASTEST.
        nRouteStyle = FASTEST;
    }

    public RouteStyle(int nRouteStyle)
    {
        this.nRouteStyle = nRouteStyle;
    }

    /**
     * Get route style
     * @return route style
     */
    public int get()
    {
        return this.nRouteStyle;
    }

    /**
     * Set route style
     * @param nRouteStyle route style
     * @return Corresponding {@link RouteStyle} object
     */
    public RouteStyle set(int nRouteStyle)
    {
        // Returns this so calls can be chained.
        this.nRouteStyle = nRouteStyle;
        return this;
    }

}
