/*
 * Builds an "exit to street" instruction as a DOM element. The superclass supplies the distance
 * token, and this class appends one street token as a child. toString joins the optional fuzzy and
 * preparation prefixes, an optional distance phrase and the exit target.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import org.apache.xerces.dom.DocumentImpl;

public class DirMsgExitTo extends DirMsgInBetween
{
	public static final long serialVersionUID = 347232327897437690L;

	StreetVariableToken m_tokStreet;

	public DirMsgExitTo(DistanceVariableToken tokDist, String strStreet, DocumentImpl proxyDoc)
	{
		this(tokDist, strStreet, proxyDoc, DIR_MSG_EXIT_TO);
	}

	public DirMsgExitTo(DistanceVariableToken tokDist, String strStreet, DocumentImpl proxyDoc, String strDirMsg)
	{
		super(tokDist, proxyDoc, strDirMsg);
		m_tokStreet =  new StreetVariableToken(strStreet, (DocumentImpl) this.getOwnerDocument());
		appendChild(m_tokStreet);
	}

	public String toString()
	{
		StringBuffer strRetval = new StringBuffer(32);

		if (isFuzzy())
		{
			strRetval.append("After the Turn,");
		}
		if(isPreparation())
		{
			strRetval.append("Prepare to ");
		}
		// A zero distance drops the "Go …," clause. For example, a prepared zero-distance message
		// reads "Prepare to Exit To montague".
		if( m_tokDist.getDistance() !=0 )
		{
			strRetval.append("Go ");
			strRetval.append(m_tokDist.toString());
			strRetval.append(", ");
		}
		strRetval.append("Exit To ");
		strRetval.append(m_tokStreet.toString());
		return strRetval.toString();
	}

	public static void main(String[] args)
	{
		DocumentImpl doc = new DocumentImpl();
		Global.P(3, new DirMsgExitTo(new DistanceVariableToken(400.0, false, doc),
			"montague", doc).toString());
	}
}
