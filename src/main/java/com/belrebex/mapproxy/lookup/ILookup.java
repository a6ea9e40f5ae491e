/*
 * Declares one geocoding call that takes a proxy address and two address lines, returning an
 * address status or throwing ProxySocketException.
 */
package com.belrebex.mapproxy.lookup;

import com.belrebex.mapproxy.AddressStatus;
import com.belrebex.mapproxy.ProxySocketException;
import com.belrebex.proxycommon.ProxyAddress;

public interface ILookup {
	// Geocode version (Picked address) 
	public AddressStatus geocoding(ProxyAddress copyTmpAddr, String firstLine, String lastLine ) 
		throws ProxySocketException;
}
