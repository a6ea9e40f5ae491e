/*
 * Street token tagged CurrentStreetToken by default; it keeps its own copy of the street name,
 * writes it as the street attribute, and returns that name as its text.
 */
package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

public class CurrentStreetToken extends StreetVariableToken
{
	public static final long serialVersionUID = 347236586873943080L;

	private String m_strStreet = null;

	public CurrentStreetToken(String strStreet, DocumentImpl proxyDoc)
	{
		this(strStreet, proxyDoc, CURRENT_STREET_TOKEN);
	}

	public CurrentStreetToken(String strStreet, DocumentImpl proxyDoc, String strDirMsg)
	{
		super(strStreet, proxyDoc, strDirMsg);
		m_strStreet = strStreet;
		this.setAttribute(STREET_ATTR, m_strStreet);
	}
	
	public String toString() { return m_strStreet; }

	public static void main(String[] args)
	{
	}
}
