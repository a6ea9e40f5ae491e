/*
 * Holds one address as two free-text lines and a country, in public mutable fields that are never
 * validated.
 */
package com.belrebex.mapproxy.lookup;

import com.belrebex.mapproxy.datatypes.Country;

public class AddressInput {
	public String	firstLine;
	public String	lastLine;
	public Country	country;
	
	public AddressInput() {
	
	}
		
	public AddressInput(String firstLine, String lastLine, Country country) {
		this.firstLine	= firstLine;
		this.lastLine	= lastLine;
		this.country	= country;
	}
}
