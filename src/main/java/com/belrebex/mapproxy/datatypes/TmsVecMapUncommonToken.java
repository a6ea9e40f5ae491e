package com.belrebex.mapproxy.datatypes;

/**
 * One uncommon key and value of a vector map feature.
 */
public class TmsVecMapUncommonToken
{
	public String key;
	public String value;

	public TmsVecMapUncommonToken(String key, String value)
	{
		this.key = key;
		this.value = value;
	}
}
