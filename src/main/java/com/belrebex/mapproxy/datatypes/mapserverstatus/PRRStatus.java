package com.belrebex.mapproxy.datatypes.mapserverstatus;

/**
 * 
 * Response from the MapServer for a PRR request.  Most returns are null, depending on which
 * parts of the returned blob get requested.
 *
 */
public class PRRStatus extends MapServerStatus 
{
	public byte[]	nominalRouteForMapServer	= null;
	public byte[]	nominalRouteForClient 		= null;
	public byte[] 	nominalRouteMetaData  		= null;
	/**
	 * Stays 0 unless set, so 0 alone does not show that a section was returned.
	 */
	public int		nominalRouteSectionID       = 0;
}
