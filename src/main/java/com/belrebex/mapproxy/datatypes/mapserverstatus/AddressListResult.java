/*
 * Holds an address query's city, state, street and country alongside the list of matching results.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import com.belrebex.mapproxy.datatypes.Country;

import java.util.Vector;

public class AddressListResult extends MapServerStatus
{
	public String 	city;
	public String 	state;
	public String 	street;
	public Country	country;

	public Vector   resultList;
}
