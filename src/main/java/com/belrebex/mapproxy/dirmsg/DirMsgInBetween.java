/*
 * Base for the in-between direction messages. It holds the distance token, an optional
 * current-street token and an optional cross-street token, plus the fuzzy, preparation and
 * need-cross-street flags that subclasses read in toString. The cross-street token is kept out of
 * the tree until toXMLString, which attaches or detaches it according to the flag just before
 * serializing.
 */
package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/***************************************************************************
 *
 * This is a generic direction message class generating "go <distance>" message
 *
 * The available public members are:
 * -m_tokDist
 * -m_tokCurrentStreet
 * -m_tokCrossStreet
 *
 ***************************************************************************/

public abstract class DirMsgInBetween extends AbstractDirectionMessage
{
	public DistanceVariableToken 	m_tokDist	  = null;
	public CurrentStreetToken 		m_tokCurrentStreet = null;
	public CrossStreetToken         m_tokCrossStreet   = null;
	
	boolean bIsFuzzy = false;		//default is false
	boolean bIsPreparation = false; // default is false
	boolean bNeedCrossStreet = true;

	public DirMsgInBetween( DistanceVariableToken dist, DocumentImpl doc, String strTagName )
	{
		super( doc, strTagName);
		m_tokDist = dist;
		this.appendChild( m_tokDist );
	}

	/**
	 * strCurrStreet must not be null, since it is upper-cased. Names containing "STREET
	 * INTERSECTION" or "RAMP" in any letter case get no current-street token, so subclass text
	 * falls back to a bare comma. For example, "Main Ramp" is dropped and "Main St" is kept.
	 */
	public DirMsgInBetween( DistanceVariableToken dist, String strCurrStreet,DocumentImpl doc, String strTagName)
	{
		super( doc, strTagName);
		m_tokDist = dist;

		this.appendChild( m_tokDist );

		// Add current street, unless it is an intersection or a ramp.
		if ((strCurrStreet.toUpperCase().indexOf("STREET INTERSECTION") >= 0) || 
		    (strCurrStreet.toUpperCase().indexOf("RAMP") >= 0)) { 
			m_tokCurrentStreet = null;
		}
		else
		{
			m_tokCurrentStreet = new CurrentStreetToken( strCurrStreet, doc );
			this.appendChild( m_tokCurrentStreet );
		}
	}
	
	public DistanceVariableToken getDistanceToken()
	{
		return m_tokDist;
	}

	public CurrentStreetToken getCurrentStreetToken()
	{
		return m_tokCurrentStreet;
	}

	public CrossStreetToken getCrossStreetToken()
	{
		return m_tokCrossStreet;
	}

	/**
	 * Removes the old token only if it is still a child of this node. A null or empty name clears
	 * the token; otherwise a new token is built but not appended here.
	 */
	public void setCrossStreetName(String strStreet)
	{
		if (m_tokCrossStreet != null && m_tokCrossStreet.getParentNode() == this)
			this.removeChild( m_tokCrossStreet );
		if (strStreet == null || strStreet.length() < 1)
		{
			m_tokCrossStreet = null;
		}
		else
		{
			m_tokCrossStreet = 
				new CrossStreetToken(strStreet,(DocumentImpl)this.getOwnerDocument());
		}
	}

	public void setNeedCrossStreet(boolean bNeedCrossStreet)
	{
		this.bNeedCrossStreet = bNeedCrossStreet;
	}

	public boolean needCrossStreet()
	{
		return this.bNeedCrossStreet;
	}
	
	public void changeDistance( double dDist)
	{
		m_tokDist.setDistance( dDist );
	}

	public void setPreparation( boolean bIsPreparation)
	{
		this.bIsPreparation = bIsPreparation;
	}
	
	public boolean isPreparation()
	{
		return this.bIsPreparation;
	}
	
	public void setFuzzy( boolean bIsFuzzy)
	{
		this.bIsFuzzy = bIsFuzzy;
	}

	public boolean isFuzzy()
	{
		return this.bIsFuzzy;
	}
	
	/**
	 * The attributes are rewritten on each call, so they hold the flags at serialization time as
	 * "true" or "false". When the flag is off, removeChild throws if the token was never attached,
	 * and the empty catch absorbs that.
	 */
	public String toXMLString()
	{
		this.setAttribute("isFuzzy", new Boolean(isFuzzy()).toString());
	    this.setAttribute("isPreparation", new Boolean(isPreparation()).toString());
	
		if( m_tokCrossStreet!=null )
			if( bNeedCrossStreet )
				this.appendChild( m_tokCrossStreet );
			else {
				try {
					this.removeChild( m_tokCrossStreet );
				}catch(Exception e){}
			}

		return super.toXMLString();
	}
	
}
