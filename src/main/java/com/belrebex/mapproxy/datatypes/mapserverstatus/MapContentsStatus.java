/*
 * Extends the common map server status with a MapProxyData payload carried back to the caller.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import com.belrebex.mapproxy.datatypes.MapProxyData;

public class MapContentsStatus extends MapServerStatus
{
	public MapProxyData	mapData;
}
