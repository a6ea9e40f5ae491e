package com.belrebex.mapproxy.datatypes;

import com.belrebex.mapproxy.protocol.ton.TonKVP;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonValue;
import com.belrebex.mapproxy.util.CommHelper;
import com.belrebex.proxycommon.LatLonPoint;

public class NearbyCrossItem
{
	private String strStreetName;	//street name
	private String strFromXStreetName;	//from xstreet name
	private LatLonPoint	  FromLatLon;	//from link latlon
	private String strToXStreetName;	//to xstreet name
	private LatLonPoint	  ToLatLon;		//to link laton
	private boolean bTrustDirection;	//direction with this cross street
	private String strCountry;			//country portion
	private String strState;				//state portion
	private String strCity;				//city portion
	private String strZipcode;			//zip portion

	
	/**
	 * Fills fields from matching keys; unknown keys are ignored. A repeated key overwrites the
	 * earlier value. Any field whose key is absent stays null.
	 */
	public NearbyCrossItem(TonObject anItem)
	{
		// The direction is untrusted unless a DIR pair says otherwise.
		this.bTrustDirection = false;
		
		// Reset so iteration starts at the first pair even if the object was read before.
		anItem.reset();
		for(TonKVP kvp = anItem.nextKVP(); kvp != null; kvp = anItem.nextKVP())
		{
			String strKeyWord = kvp.getKey();

			//skip TMC_ID
			if(strKeyWord.equals("TMC_ID"))
				continue;
				
			TonValue aVal = kvp.getValue();
			
			if(strKeyWord.equals("STREET"))
				this.strStreetName = CommHelper.getString(aVal);
			else if(strKeyWord.equals("F_S"))
				this.strFromXStreetName = CommHelper.getString(aVal);
			else if(strKeyWord.equals("F_PT"))
				this.FromLatLon = CommHelper.getLatLonPoint(CommHelper.getString(aVal));
			else if(strKeyWord.equals("T_S"))
				this.strToXStreetName = CommHelper.getString(aVal);
			else if(strKeyWord.equals("T_PT"))
				this.ToLatLon = CommHelper.getLatLonPoint(CommHelper.getString(aVal));
			else if(strKeyWord.equals("DIR"))
				this.bTrustDirection = CommHelper.getBoolean(aVal);
			else if(strKeyWord.equals("CITY"))
				this.strCity = CommHelper.getString(aVal);
			else if(strKeyWord.equals("STATE"))
				this.strState = CommHelper.getString(aVal);
			else if(strKeyWord.equals("COUNTRY"))
				this.strCountry = CommHelper.getString(aVal);
			else if(strKeyWord.equals("ZIP"))
				this.strZipcode = CommHelper.getString(aVal);
		}
	}
	
	/*
	 * get the country name
	 */
	public String getCountry()
	{
		return strCountry;
	}
	
	/*
	 * get state code
	 */
	public String getState()
	{
		return strState;
	}

	/*
	 * get city name
	 */
	public String getCity()
	{
		return strCity;
	}

	/*
	 * get zipcode
	 */
	public String getZip()
	{
		return strZipcode;
	}

	/*
	 * check to see if to trust the direction
	 */
	public boolean TrustDirection()
	{
		return bTrustDirection;
	}
	
	/*
	 * get from/end segment cross street
	 */
	public String getFromXStreetName()
	{
		return strFromXStreetName;
	}
	public String getToXStreetName()
	{
		return strToXStreetName;
	}
	
	/*
	 * get street name from this point
	 */
	public String getStreetName()
	{
		return strStreetName;
	}
	
	/*
	 * get the two link points 
	 */
	public LatLonPoint getFromLL()
	{
		return FromLatLon;
	}
	public LatLonPoint getToLL()
	{
		return ToLatLon;
	}
}
