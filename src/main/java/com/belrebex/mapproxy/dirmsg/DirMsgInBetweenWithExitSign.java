package com.belrebex.mapproxy.dirmsg;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

/******************************************************
 * This is an abtract class that contains variables
 * common to local to highwoay and highway to highway
 * direction classes
 *******************************************************/

public abstract class DirMsgInBetweenWithExitSign extends DirMsgInBetween
{
	/**
	 * DirMsgHighwayExitAndMerge replaces this vector with the caller's vector.
	 */
	public 	Vector m_vSignages = new Vector();

	public DirMsgInBetweenWithExitSign( 	DistanceVariableToken dist, 
											DocumentImpl doc, 
											String strTagName )
	{
		super( dist, doc, strTagName);
	}

	public DirMsgInBetweenWithExitSign( 	DistanceVariableToken dist, 
											String strCurrStreet,
											DocumentImpl doc, 
											String strTagName )
	{
		super( dist, strCurrStreet, doc, strTagName);
	}	

	public Vector getSignages()
	{
		return m_vSignages;
	}

	/**
	 * m_vSignages must be non-empty and hold Strings, because lastElement throws on an empty
	 * vector. With two or more entries, the last one wins if it contains EAST, WEST, NORTH or
	 * SOUTH in upper case; otherwise the one before it is used. For example, ["A", "B NORTH"]
	 * gives "B NORTH" and ["A", "B"] gives "A".
	 */
	public String decideWhichRampSignToUse()
	{
		String strRampSign 	 = null;
		int    iSignSize 	 = m_vSignages.size();
		
		if( iSignSize == 1 )
		{
			// only 1 signage, must use that
			strRampSign = (String) m_vSignages.elementAt(0); 
		} else
		{
			// get the last signage
			String strLastSign = (String) m_vSignages.lastElement();
			
			// does the last signage name a direction?	
			if( strLastSign.indexOf("EAST")>=0  ||
				strLastSign.indexOf("WEST")>=0  ||
				strLastSign.indexOf("NORTH")>=0 ||
				strLastSign.indexOf("SOUTH")>=0  
			 )
			{
				// use the last signage
				strRampSign = strLastSign;
			}else
			{
				// no direction, use the one before it
				strRampSign = (String) m_vSignages.elementAt(iSignSize-2);
			}

		}

		return strRampSign;
	}
}
