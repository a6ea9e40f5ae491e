/*
 * Extends the common map server status with an untyped Vector of addresses.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import java.util.Vector;

public class RGCStatus extends MapServerStatus
{	
	public Vector addresses;
}
