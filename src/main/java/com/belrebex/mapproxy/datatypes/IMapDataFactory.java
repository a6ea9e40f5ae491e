/*
 * Creates the map proxy data objects and points, letting callers such as FanAngleWrapper choose
 * concrete types through one supplied factory.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

public interface IMapDataFactory
{
	public abstract MapProxyData newMapProxyData();
	public abstract MapProxyEdge newMapProxyEdge();
	public abstract MapProxyNode newMapProxyNode();
	public abstract LatLonPoint newPoint(double lat, double lon);
	public abstract MapProxyFanAngle newFanAngle(String sFan);
}
