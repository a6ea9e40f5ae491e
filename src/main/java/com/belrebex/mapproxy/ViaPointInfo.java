package com.belrebex.mapproxy;

import com.belrebex.proxycommon.LatLonPoint;

import java.io.Serializable;

/**
 * Serializable holder for one route point. The fields are public and the accessors add no checks,
 * so either can be used. Heading starts at -999, outside any angle range, until it is set.
 */
public class ViaPointInfo implements Serializable{
	private static final long serialVersionUID = -8826522576937346925L;	

	public LatLonPoint m_ptLL					=null;//all via point should give LL
	public int m_nInputWay						=0;//default is 0 means input address. 1 mean via on map
	
	// Street Info
	public String m_strStreet					=null;
	public String m_strXStreet					=null;
	public int m_nReliable						=0;   // repersent the level of street precision is exact or not 0,1
	public String m_strStreetType				=null;//(avenue,drive,wright,pass).	

	//all the flowing information can't be known for input address. So need calculate it through server.	
	public double m_dHeading					=-999;// the heading angle of via point. (set by map view),
	public LatLonPoint m_ptLLOnRoad				=null;//the matched route location. (set by navigtor).
	public int m_nType							=1;//default is 1 means via point. 0 mean start or end point
	
	//set value function
	public void setLL(LatLonPoint ptLL)
	{
		m_ptLL=ptLL;
	}
	public LatLonPoint getLL()
	{
		return m_ptLL;
	}
	
	public void setInputWay(int nInputWay)
	{
		m_nInputWay=nInputWay;
	}
	public int getInputWay()
	{
		return m_nInputWay;
	}	
	
	public void setStreet(String strStreet)
	{
		m_strStreet=strStreet;
	}
	public String getStreet()
	{
		return m_strStreet;
	}
	
	public void setXStreet(String strXStreet)
	{
		m_strXStreet=strXStreet;
	}
	public String getXStreet()
	{
		return m_strXStreet;
	}	
	
	/**
	 * No range check is made; any int is stored, though the field is meant to hold 0 or 1.
	 */
	public void setReliable(int nReliable)
	{
		m_nReliable=nReliable;
	}
	public int getReliable()
	{
		return m_nReliable;
	}

	
	public void setStreetType(String strStreetType)
	{
		m_strStreetType=strStreetType;
	}
	public String getStreetType()
	{
		return m_strStreetType;
	}	
	
	public void setHeading(double dHeading)
	{
		m_dHeading=dHeading;
	}
	public double getHeading()
	{
		return m_dHeading;
	}
	
	public void setLLOnRoad(LatLonPoint ptLL)
	{
		m_ptLLOnRoad=ptLL;
	}
	public LatLonPoint getLLOnRoad()
	{
		return m_ptLLOnRoad;
	}

	public void setType(int nType)
	{
		m_nType=nType;
	}
	public int getType()
	{
		return m_nType;
	}		
}
