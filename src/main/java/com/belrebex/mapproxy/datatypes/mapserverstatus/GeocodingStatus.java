/*
 * Extends the common map server status with an AddressStatus holding the geocoding outcome.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import com.belrebex.mapproxy.AddressStatus;

public class GeocodingStatus extends MapServerStatus
{	
	public AddressStatus addresses;
}
