/*
 * Supplies the standard concrete objects behind IMapDataFactory, with each call returning a new
 * instance.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

public class DefaultMapDataFactory
		implements IMapDataFactory
{

	/* (non-Javadoc)
	 * @see com.belrebex.mapproxy.datatypes.IMapDataFactory#newMapProxyData()
	 */
	public MapProxyData newMapProxyData()
	{
		// Hands this factory to the new data object.
		return new MapProxyData(this);
	}

	/* (non-Javadoc)
	 * @see com.belrebex.mapproxy.datatypes.IMapDataFactory#newMapProxyEdge()
	 */
	public MapProxyEdge newMapProxyEdge()
	{
		return new MapProxyEdge();
	}

	/* (non-Javadoc)
	 * @see com.belrebex.mapproxy.datatypes.IMapDataFactory#newMapProxyNode()
	 */
	public MapProxyNode newMapProxyNode()
	{
		return new MapProxyNode();
	}

	/* (non-Javadoc)
	 * @see com.belrebex.mapproxy.datatypes.IMapDataFactory#newPoint(double, double)
	 */
	public LatLonPoint newPoint(double lat, double lon)
	{
		return new LatLonPoint(lat, lon);
	}
	
	public MapProxyFanAngle newFanAngle(String sFan)
	{
		// The declared type is MapProxyFanAngle, but FanAngleWrapper's TON parser casts the result
		// to MapProxyFanSegment, so any factory used there must return that subtype.
		return new MapProxyFanSegment(sFan);
	}
}
