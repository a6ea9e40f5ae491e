/*
 * Extends the common map server status with the single LrrTile returned by the server.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import com.belrebex.mapproxy.datatypes.LrrTile;

public class LrrStatus extends MapServerStatus 
{
	public LrrTile tile; 
}
