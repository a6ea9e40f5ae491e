/*
 * Street token tagged CrossStreetToken by default; it keeps its own copy of the street name,
 * writes it as the street attribute, and returns that name as its text.
 */
package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

public class CrossStreetToken extends StreetVariableToken
{
	public static final long serialVersionUID = 3472213523432723450L;

	private String m_strStreet = null;

	public CrossStreetToken(String strStreet, DocumentImpl proxyDoc)
	{
		this(strStreet, proxyDoc, CROSS_STREET_TOKEN);
	}

	public CrossStreetToken(String strStreet, DocumentImpl proxyDoc, String strDirMsg)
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
