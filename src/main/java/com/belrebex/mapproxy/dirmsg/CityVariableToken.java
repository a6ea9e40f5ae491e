package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

public class CityVariableToken extends AbstractMessageToken
{
	public static final long serialVersionUID = 34723234092374880L;

	private String m_strCity = null;

	/**
	 * The tag defaults to CITY_VARIABLE_TOKEN; the three-argument form lets a caller choose
	 * another tag.
	 */
	public CityVariableToken(String strCity, DocumentImpl proxyDoc)
	{
		this(strCity, proxyDoc, CITY_VARIABLE_TOKEN);
	}

	public CityVariableToken(String strCity, DocumentImpl proxyDoc, String strDirMsg)
	{
		super(proxyDoc, strDirMsg);
		m_strCity = strCity;
		// The city is kept in the field for toString and in the "city" attribute for the XML.
		this.setAttribute(CITY_ATTR, m_strCity);
	}

	/**
	 * is this really a bounded variable that you have to attach something
	 * in front of me
	 */
	public boolean isBoundedVariable() { return false; }

	public String toString() { return m_strCity; }

	public static void main(String[] args)
	{
		
	}
}
