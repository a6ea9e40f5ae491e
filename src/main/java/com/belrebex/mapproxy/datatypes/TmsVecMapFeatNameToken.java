package com.belrebex.mapproxy.datatypes;

/**
 * One name of a vector map feature: its tag, raw text and language.
 */
public class TmsVecMapFeatNameToken
{
	public String tag;
	public String raw;
	public String lang;

	public void setTag(String tag)
	{
		this.tag = tag;
	}

	public void setRaw(String raw)
	{
		this.raw = raw;
	}

	public void setLang(String lang)
	{
		this.lang = lang;
	}
}
