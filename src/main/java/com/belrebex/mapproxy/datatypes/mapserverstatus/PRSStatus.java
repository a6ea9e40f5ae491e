/*
 * Extends the common map server status with a ServerSectionMapData payload.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import com.belrebex.mapproxy.datatypes.ServerSectionMapData;

public class PRSStatus extends MapServerStatus
{
	public ServerSectionMapData serverSectionData;
	
}
