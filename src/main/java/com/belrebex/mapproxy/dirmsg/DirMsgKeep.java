/*
 * Builds a "Keep LEFT" or "Keep RIGHT" message, with an optional "And Follow the <sign> Sign",
 * choosing the side from the signed difference between the headings a1 and a2. The side is written
 * once as the display_keep_dir attribute at construction. toString computes it again from the same
 * stored difference.
 */
package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

public class DirMsgKeep extends DirMsgInBetween
{
	public static final long serialVersionUID=34723234327045546l;
	
	// Attribute
	double  m_dAngleDiff;
	String  m_strSign = null;
	StreetVariableToken m_tokSign = null;
		
	public  DirMsgKeep( DistanceVariableToken dis, DocumentImpl doc, double a1, double a2 )
	{
		this(dis, null, doc, a1, a2, "DirMsgKeep");			
	}

	public  DirMsgKeep( DistanceVariableToken dis, String strSign, DocumentImpl doc, double a1, double a2 )
	{
		this(dis, strSign, doc, a1, a2, "DirMsgKeep");			
	}


	public  DirMsgKeep( DistanceVariableToken dis, String strSign, DocumentImpl doc, double a1, double a2, String strTagName)
	{		
		super( dis, doc, strTagName);
		this.appendChild( dis );
		
		m_strSign = strSign;
		// A null sign leaves m_tokSign null, so getSignToken can return null and toString leaves
		// out the follow clause.
		if ( m_strSign != null)
		{
			m_tokSign = new StreetVariableToken(strSign,(DocumentImpl)this.getOwnerDocument());
			this.appendChild(m_tokSign);	
		}
		// The difference wraps around north. a1 = 90, a2 = 60 gives -30 (LEFT), a1 = 350, a2 = 10 gives 20
		// (RIGHT), and zero gives RIGHT. This must be set before the attribute below, which
		// reads it.
		m_dAngleDiff = (a2 - a1) % 360;
		if ( m_dAngleDiff > 180 )
			m_dAngleDiff -= 360;
		else if ( m_dAngleDiff < -180 )
			m_dAngleDiff += 360;
		this.setAttribute("display_keep_dir", getDisplayDir());	
	}	
	
	/**
	 * Uses the same rule as toString: only a strictly negative difference gives LEFT.
	 */
	public String getDisplayDir()
	{
		String display_dir;
		if( m_dAngleDiff < 0 )
			display_dir = "LEFT";
		else
			display_dir = "RIGHT";
		return display_dir;
	}
	
	public boolean isBoundedVariable()
	{	
		return false;
	}

	public StreetVariableToken getSignToken()
	{
		return this.m_tokSign;
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		if( m_dAngleDiff < 0 )
		{
			sb.append("Keep LEFT ");
		}
		else
		{
			sb.append("Keep RIGHT ");
		}
		
		if ( m_strSign != null)
		{
			sb.append("And Follow the ").append(m_strSign).append(" Sign");
		}
		
		return sb.toString();
	}

	public static void main( String args[])
	{
	}
}
