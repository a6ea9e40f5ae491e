package com.belrebex.mapproxy.datatypes.mapserverstatus;

import com.belrebex.mapproxy.datatypes.RawRouteSet;

/**
 * Response from the MapServer for a route request.  RawRouteSet is a collection of details
 * about the route.
 *
 */
public class RouteStatus extends MapServerStatus
{
	/**
	 * Nothing here creates a RawRouteSet, so this stays null until the producer assigns one.
	 */
	public RawRouteSet rawRouteSet;	// contains info about each section (segment) of the route
									// as well as any alternative routes
}
