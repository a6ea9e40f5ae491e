/*
 * Extends the common map server status with the raw bytes of a returned image.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

public class ImageStatus extends MapServerStatus
{	
	public byte[] imageData;
}
