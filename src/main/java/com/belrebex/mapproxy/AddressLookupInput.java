package com.belrebex.mapproxy;

/**
 * One input of AddressLookup's batch look-ups.
 */
public class AddressLookupInput
{
	public String	country;
	public String	province;
	public String	city;
	public String	street;
	public String	crossStreet;
}
