/*
 * Keeps via points in insertion order with a style number, dropping null points on add and
 * answering out-of-range lookups with null.
 */
package com.belrebex.mapproxy;

import java.io.Serializable;
import java.util.Vector;

public class ViaPointSet implements Serializable{
	private static final long serialVersionUID = -4869667726902866209L;
	
	public Vector m_vViaPoints=new Vector();		
	public int m_nVPStyle					=1;//default is 1.so far only have 1
	
	public void addViaPoint(ViaPointInfo viaPointInfo)
	{
		if(viaPointInfo!=null)
			m_vViaPoints.add(viaPointInfo);
	}
	
	public int getViaPointsCount()
	{
		return m_vViaPoints.size();
	}	
	public int getViaPointsStyle()
	{
		return m_nVPStyle;
	}	
	public void setViaPointsStyle(int nViaStyle)
	{
		m_nVPStyle=nViaStyle;
	}		
	
	public ViaPointInfo getViaPoint(int nIndex)//get value by index
	{
		// Valid indexes run from 0 to count minus one, so with three points, index 3 or -1 returns
		// null instead of throwing.
		if (nIndex<0 || nIndex>=m_vViaPoints.size())
			return null;
		
		return (ViaPointInfo) m_vViaPoints.get(nIndex);
	}
}
