/*
 * Holds the result of one reverse-geocoding reply and builds it from the server's record text.
 * parseDdsString feeds the reply through DDSBinParser one record at a time. A STATUS record sets
 * nStatus. Every later record that neither ends the parse nor carries an N key becomes a
 * ProxyAddress, plus one entry each in the cross-street, signage, weight and distance lists at the
 * same index. Callers test the status with isValid, isArea and the similar methods, then walk the
 * addresses by index with getAddressAt and the matching getters. The static parseDdsString
 * overload instead groups records that carry RID into PoiRecord lists keyed by that id.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.poicheck.PoiRecord;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.ProxyUtility;

import java.util.Hashtable;
import java.util.Vector;

public class ReverseGeocodingStatus
{

	// Basic Variable
	private int  nStatus;         
	/**
	 * Set from RET_AREA_NAME while parsing and starts as an empty string; parseDdsString does not
	 * clear it, so a later parse without an area keeps the earlier name.
	 */
	private String strAreaName;
	private Vector vAddresses; // use ProxyAddress;
	/**
	 * Null until parseDdsString or setXStreetVector assigns it, so getXStreet can return null on a
	 * fresh object; entry i holds the cross street or connecting road for address i.
	 */
	private Vector vstrXStreets;
	/**
	 * Entry i holds the RET_EXIT text for address i, or an empty string when that record had none;
	 * also null until a parse or setter fills it.
	 */
	private Vector vstrSignage;
	/**
	 * Unlike the other lists these are also created here, so they are never null; parseDdsString
	 * replaces them with fresh lists.
	 */
	private Vector vWeight = new Vector();
	private Vector vDistance = new Vector();

	// Status code
	public static final int STATUS_OUT_BOUND = -2; // This is set by RevGeocodingProxy as a flag...These are with returned values.
	public static final int STATUS_NOT_INITIALIZED = -1;
	public static final int STATUS_NOT_FOUND = 0;
	public static final int STATUS_OK = 1;	
	/**
	 * parseDdsString sets only STATUS_NOT_FOUND, STATUS_OK and STATUS_INTERNAL_ERROR; this code
	 * and the three after it reach the object only through setStatusCode.
	 */
	public static final int STATUS_SERVER_ERROR = 2;
	public static final int STATUS_AREA_AVAILABLE = 3;
	public static final int STATUS_SINGLE_STREET = 4;
	public static final int STATUS_MULTI_STREETS = 5;
	public static final int STATUS_INTERNAL_ERROR = 10;


	// Constants
	protected static final String DELIM_RECORD      = "|"; 
	protected static final String DELIM_KV_PAIR     = "%";
	protected static final String DELIM_ELEMENT     = "," ;
	protected static final String DELIM_RECORD_END  = "||";

	/**
	 * Its value is read as text: "NOT FOUND" and "OK" are recognised, and anything else becomes
	 * STATUS_INTERNAL_ERROR.
	 */
	protected static final String KEY_STATUS             = "STATUS"; 
	/**
	 * A record with this key is not turned into an address, although a STATUS in the same record
	 * is still read first.
	 */
	protected static final String KEY_NUM_RECORDS        = "N";     // Number of records returned

	// Response record keys	
	protected static final String KEY_RET_ADDR_TYPE      = "RET_ADDR_TYPE"; 
	protected static final String KEY_RET_AREA  	     = "RET_AREA_NAME"; 
	protected static final String KEY_RET_STREET      = "RET_STREET"; 
	protected static final String KEY_RET_CITY      = "RET_CITY"; 
	protected static final String KEY_RET_COUNTY      = "RET_COUNTY"; 
	protected static final String KEY_RET_STATE      = "RET_STATE"; 
	protected static final String KEY_RET_COUNTRY      = "RET_COUNTRY"; 
	protected static final String KEY_RET_ZIP      = "RET_ZIP"; 
	protected static final String KEY_RET_POINT      = "RET_POINT"; 
	protected static final String KEY_RET_DISTANCE      = "RET_DISTANCE"; 
	protected static final String KEY_RET_WEIGHT      = "RET_WEIGHT"; 
	protected static final String KEY_RET_XSTREET      = "RET_XSTREET"; 
    protected static final String KEY_RET_NUMBER      = "RET_NUMBER"; 
    protected static final String KEY_RET_EXIT      = "RET_EXIT"; 
    protected static final String KEY_RET_CON_ROAD  = "RET_CON_ROAD"; 
    

	/**
	 * The cross-street and signage lists stay null here, and their getters return empty strings
	 * until a parse or setter fills them.
	 */
	public ReverseGeocodingStatus()
	{
		nStatus = STATUS_NOT_INITIALIZED;
		strAreaName = "";
		vAddresses = new Vector();
	}


	/*************************************************************************
	* Getter methods:
	**************************************************************************/
	
	public int getStatusCode()
	{
		return nStatus;
	}	
	
	/**
	 * Accepts any int without checking it against the STATUS_ constants.
	 */
	public void setStatusCode( int nCode )
	{
		nStatus = nCode;
	}
	
	
	public String getAreaName()
	{
		return strAreaName;
	}

	public int getNumAddresses()
	{
		return vAddresses.size();
	}
	

	/**
	 * A null list, an index outside 0..size-1, or an element that is not a ProxyAddress (the
	 * ClassCastException is caught) yields a new blank ProxyAddress rather than null, so callers
	 * can read fields without a null check; for example, index 3 with two stored addresses returns
	 * a blank one.
	 */
	public ProxyAddress getAddressAt( int nIndex )
	{
		ProxyAddress pa = null;
		try
		{
			if( null == vAddresses || 
				nIndex < 0 ||
				nIndex > vAddresses.size()-1 )
			{	
				pa = new ProxyAddress("","","","");
			}
			else
			{
				pa = (ProxyAddress)vAddresses.elementAt(nIndex);
			}
		}
		catch( Exception e )
		{
			pa = new ProxyAddress("","","","");	
		}

		return pa;
	}

	

	/**
	 * Returns an empty string for a null list, an index out of range or an element that is not a
	 * String, matching the blank fallback of getAddressAt.
	 */
	public String getXStreetAt( int nIndex )
	{
		String strXstreet = "";
		try
		{
			if( null == vstrXStreets || 
				nIndex < 0 ||
				nIndex > vstrXStreets.size()-1 )
			{    
			}
			else 
			{
				strXstreet = (String)vstrXStreets.elementAt(nIndex);
			}
		}
		catch( Exception e )
		{
		}

		return strXstreet;
	}	

	/**
	 * Returns the field itself, so changes made by the caller show up in getXStreetAt; null before
	 * any parse or setter.
	 */
	public Vector getXStreet()
	{
		return vstrXStreets;
	}	
	
	/**
	 * Same empty-string fallback as getXStreetAt, applied to the signage list.
	 */
	public String getSignAt( int nIndex )
	{
		String strSign = "";
		try
		{
			if( null == vstrSignage || 
				nIndex < 0 ||
				nIndex > vstrSignage.size()-1 )
			{    
			}
			else 
			{
				strSign = (String)vstrSignage.elementAt(nIndex);
			}
		}
		catch( Exception e )
		{
		}

		return strSign;
	}		
	

	/**
	 * Returns 0 for a null list, an index out of range or an element that is not a Double, so a
	 * stored distance of 0 cannot be told apart from a missing one.
	 */
	public double getDistanceAt(int nIndex)
	{
		double dd = 0;
		
		try
		{
			if( null == vDistance || 
				nIndex < 0 ||
				nIndex > vDistance.size()-1 )
			{
			}
			else 
			{
				dd = ((Double)vDistance.elementAt(nIndex)).doubleValue();
			}
		}
		catch( Exception e )
		{
		}
		
		return dd;
	}


	/**
	 * Same fallback to 0 as getDistanceAt. Records built by parseDdsString store the reply's weight,
	 * or 0 when the record carries none.
	 */
	public double getWeightAt(int nIndex)
	{
		double dw = 0;

		try
		{
			if( null == vWeight || 
				nIndex < 0 ||
				nIndex > vWeight.size()-1 )
			{
			}
			else 
			{
				dw = ((Double)vWeight.elementAt(nIndex)).doubleValue();
			}
		}
		catch( Exception e )
		{
		}
		
		return dw;
	}


	/*************************************************************************
	* Misc methods:
	**************************************************************************/

	public boolean isValid()
	{
		// Only not-found, not-initialised and out-of-bound count as invalid; every other code,
		// including STATUS_SERVER_ERROR and STATUS_INTERNAL_ERROR, returns true.
		if( ReverseGeocodingStatus.STATUS_NOT_FOUND       == nStatus ||
			ReverseGeocodingStatus.STATUS_NOT_INITIALIZED == nStatus ||
			ReverseGeocodingStatus.STATUS_OUT_BOUND       == nStatus  )
		{
			return false;
		}
		else 
		{
			return true;
		}
	}
	
	public boolean isArea()
	{
		if( ReverseGeocodingStatus.STATUS_AREA_AVAILABLE == nStatus )
		{
			return true;
		}
		else 
		{
			return false;
		}
	}	
	
	public boolean isSingleStreet()
	{
		if( ReverseGeocodingStatus.STATUS_SINGLE_STREET == nStatus )
		{
			return true;
		}
		else 
		{
			return false;
		}
	}


	public boolean isMultiStreet()
	{
		if( ReverseGeocodingStatus.STATUS_MULTI_STREETS == nStatus )
		{
			return true;
		}
		else 
		{
			return false;
		}
	}
	
	/*************************************************************************
	* Setter methods:
	**************************************************************************/

	public void addWeight(Double dWeight)
	{
		// Appends without touching the other lists, so the caller has to add to the addresses,
		// distances and the rest in step to keep index i describing one address.
		vWeight.add(dWeight);
	}	

	public void addDistance(Double dDistance)
	{
		vDistance.add(dDistance);
	}	

	/**
	 * Replaces the list reference; the weight and distance lists are not resized to match.
	 */
	public void setAddressVector(Vector v)
	{
		vAddresses = v;
	}
	
	public void setXStreetVector(Vector v)
	{
		vstrXStreets = v;
	}
	
	public void setSignageVector(Vector v)
	{
		vstrSignage = v;
	}	
	
	
	/*************************************************************************
	* Parse methods: Convert a DDSServer response string into this object
	**************************************************************************/

	public boolean parseDdsString( String ddsResponse )
	{
		// Tags every parsed address with the source name "Unknown DataSource".
		return parseDdsString( ddsResponse, "Unknown DataSource" );
	}


    /**
     * Returns true on every path, and the outcome is reported in nStatus instead; a malformed
     * distance or point number throws NumberFormatException out of the method and leaves the lists
     * partly filled.
     */
    public boolean parseDdsString( String ddsResponse, String strDataSource )
    {
        // Fresh lists on every call drop addresses, cross streets, signage, weights and distances
        // from an earlier parse.
        vAddresses = new Vector();
        vstrXStreets = new Vector();
        vstrSignage = new Vector();
        vWeight = new Vector();
        vDistance = new Vector();
        // getBytes() encodes with the platform default charset, so how non-ASCII text in the reply
        // comes through depends on that setting.
        DDSBinParser dds = new DDSBinParser( ddsResponse.getBytes() );
        Hashtable ht;
        
        String strKey,strFound;
        String strStreetName,strCity,strCounty,strState,strZip,strNumber,
        	strXstreet,strSign;
        double dbDistance,dbWeight;
        LatLonPoint pt;

        // nextRecord yields one Hashtable per record, mapping each key to a Vector of values; only
        // the first value of each key is used below.
        while( ( ht = dds.nextRecord() ) != null )
        {  
            if( ht.containsKey(KEY_STATUS) )
            {
            	strKey = KEY_STATUS;
                strFound = (String)( ((Vector)ht.get(strKey)).firstElement() );    		
            	// A NOT FOUND or unrecognised status returns at once, so later records are never
            	// read, while addresses from records before it stay in the lists.
            	if( strFound.equals("NOT FOUND") )
            	{
            		nStatus = ReverseGeocodingStatus.STATUS_NOT_FOUND;
            		return true;    			
            	}
            	else if( !strFound.equals("OK") )
            	{
            		nStatus = ReverseGeocodingStatus.STATUS_INTERNAL_ERROR;  // an unknown error
            		return true;
            	}
            	else
            	{
            		nStatus = ReverseGeocodingStatus.STATUS_OK;
            	}
               // assert: string has value of 'OK'
        	}
        	// Count records carry no address data and are skipped; a STATUS record with OK but no
        	// N falls through and is parsed as an address with whatever fields it has.
        	if(ht.containsKey("N"))
			{
				continue;
        	}
							   //create a proxyAddress to hold returning data
				  strStreetName = null;
				  strCity = null;
				  strCounty = null;
				  strState = null;
				  strZip = null;
				  strNumber = null;
				  // Defaults are reset for each record: cross street and sign become empty strings
				  // and weight and distance become 0, so every address record still appends one
				  // entry to each list.
				  strXstreet = "";
                  String skey;
				  dbDistance = 0;
				  dbWeight = 0;
				  strSign = "";
                  Country country;
				  pt = null;
             
				  ProxyAddress pa = new ProxyAddress();
             	  pa.setErrorCodeAutoMsg( 0 );
             
				  // Only keys present in the record are copied onto the address; a missing key
				  // leaves that ProxyAddress field as the no-argument constructor set it.
				  if(ht.containsKey(KEY_RET_STREET))
				  {
				  	strKey = KEY_RET_STREET;
					 strStreetName = (String)( ((Vector)ht.get(strKey)).firstElement() );                                         
                     pa.setStreetName( strStreetName );
				  }
             
				  if(ht.containsKey(KEY_RET_CITY))
				  {
				  	 strKey = KEY_RET_CITY;
					 strCity = (String)( ((Vector)ht.get(strKey)).firstElement() );                                         
                     pa.setCity( strCity );
				  }             

                  if(ht.containsKey(KEY_RET_COUNTY))
                  {
                   skey = KEY_RET_COUNTY;
                       strCounty = (String)( ((Vector)ht.get(skey)).firstElement() );
                    pa.setCounty( strCounty );
                  }                

				  if(ht.containsKey(KEY_RET_STATE))
				  {
				  	 strKey = KEY_RET_STATE;
					 strState = (String)( ((Vector)ht.get(strKey)).firstElement() );                                         
                     pa.setState( strState );
				  }

                  if(ht.containsKey(KEY_RET_COUNTRY))
                  {
                   skey = KEY_RET_COUNTRY;
                   String s = (String)( ((Vector)ht.get(skey)).firstElement() );
                         country = Country.valueOf(s);
                     pa.setCountry( country );
                  }
                     
				  if(ht.containsKey(KEY_RET_ZIP))
				  {
				  	 strKey = KEY_RET_ZIP;
					 strZip = (String)( ((Vector)ht.get(strKey)).firstElement() );                                         
                     pa.setZip( strZip );
				  }
             
				  if(ht.containsKey(KEY_RET_NUMBER))
				  {
				  	 strKey = KEY_RET_NUMBER;
					 strNumber = (String)( ((Vector)ht.get(strKey)).firstElement() );                                         
                     pa.setStreetNumber( strNumber );
				  }
             
				  if(ht.containsKey(KEY_RET_XSTREET))
				  {
				  	 strKey = KEY_RET_XSTREET;
					 strXstreet = (String)( ((Vector)ht.get(strKey)).firstElement() );                                         
				  }
				  
                  if(ht.containsKey(KEY_RET_CON_ROAD))
                  {
                          // a connecting road replaces the cross street
                       strKey = KEY_RET_CON_ROAD;
                       strXstreet = (String)( ((Vector)ht.get(strKey)).firstElement() );
                  }
                  
                  // The exit text goes only to the signage list, not onto the ProxyAddress.
                  if(ht.containsKey(KEY_RET_EXIT))
                  {
                     strKey = KEY_RET_EXIT;
                   strSign = (String)( ((Vector)ht.get(strKey)).firstElement() );
                  }
             
				  if(ht.containsKey(KEY_RET_AREA))
				  {
				  	 strKey = KEY_RET_AREA;
					 // The area name belongs to the whole object, so each record carrying
					 // RET_AREA_NAME overwrites it and the last such record wins.
					 strAreaName = (String)( ((Vector)ht.get(strKey)).firstElement() );                                         
				  }
				  
				  if(ht.containsKey(KEY_RET_DISTANCE))
				  {
				  	 strKey = KEY_RET_DISTANCE;
					 strFound = (String)( ((Vector)ht.get(strKey)).firstElement() );                     
					 // The distance is parsed from text, so "12.5" gives 12.5, and a non-numeric
					 // value throws out of the whole parse.
					 dbDistance = Double.parseDouble(strFound);
				  }  
             
				  if(ht.containsKey(KEY_RET_WEIGHT))
				  {
				  	 strKey = KEY_RET_WEIGHT;
					 strFound = (String)( ((Vector)ht.get(strKey)).firstElement() );                     
					 // A non-numeric weight throws NumberFormatException out of the whole parse.
					 dbWeight = Double.parseDouble(strFound);
				  }
             
				  if(ht.containsKey(KEY_RET_POINT))
				  {
				  	 strKey = KEY_RET_POINT;
					 strFound = (String)( ((Vector)ht.get(strKey)).firstElement() );                                         

					 // RET_POINT holds "lat,lon" with no scaling, so "37.5,-122.25" becomes
					 // LatLonPoint(37.5, -122.25).
					 String[] array = ProxyUtility.split( strFound,  ',' );  
					 pt = new LatLonPoint( Double.parseDouble( array[0] ),
										   Double.parseDouble( array[1] ) );
                     pa.setLatLon( pt );                                         
				  }	      	 
             
				 // add this address and its corresponding xstreet to this ver
                 pa.setXstreetName(strXstreet);
				  // These four appends run once per address record, and vAddresses is appended
				  // just after, so all five lists stay the same length and one index reaches every
				  // list.
				  vstrXStreets.add(strXstreet);
				  vstrSignage.add(strSign);
				  vWeight.add( new Double( dbWeight ) );
				  vDistance.add( new Double( dbDistance ) );

                 pa.setGeocodingSource( strDataSource  );

                 // add proxyAddress into current vector
                  vAddresses.add( pa );             
    	}          

        return true;
    }


	/**
	 * Maps each integer RID to the PoiRecords read for it, in reply order; for example, two
	 * records with RID=7 and one with RID=9 give {7: [p1, p2], 9: [p3]}. A field absent from a
	 * record is left unset on its PoiRecord.
	 */
	public static Hashtable parseDdsString( 
		String       ddsResponse, 
		Hashtable    htPrepoiRecords )
	{
		Hashtable htRet = new Hashtable();

		DDSBinParser dds = new DDSBinParser( ddsResponse.getBytes() );
		Hashtable ht;

		String strFound;
		String strRid;
		LatLonPoint pt;

		PoiRecord prPoi; 

		// Only records with RID and no S become PoiRecords; the S-and-N status record without RID,
		// and every other key combination, are ignored.
		while( ( ht = dds.nextRecord() ) != null )
		{
			// 1. put this entry into dictionary

			if( ! ht.containsKey("RID") &&
				ht.containsKey("S") && ht.containsKey("N") )  // the record number
			{
				// 当为status信息时, 我们不处理. 具体是 S=OK%N=2
				// nothing to do here
			}
			else if( ht.containsKey("RID") && !ht.containsKey("S") )  // the record number
			{
				prPoi = new PoiRecord();

				// get the record id field
				strRid = (String)( ((Vector)ht.get("RID")).firstElement() );
				// A non-numeric RID throws NumberFormatException out of the method; the Integer is
				// the grouping key, so "007" and "7" fall into the same list.
				Integer IOriRid = new Integer( strRid );

				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_STATE) )
				{
					prPoi.m_sState = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_STATE)).firstElement() ) ;
				}
				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_CITY) )
				{
					prPoi.m_sCity  = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_CITY)).firstElement() ) ;
				}
				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_COUNTY) )
				{
					prPoi.m_sCounty  = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_COUNTY)).firstElement() ) ;
				}
				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_ZIP) )
				{
					prPoi.m_sZip  = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_ZIP)).firstElement() ) ;
				}
				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_NUMBER) )
				{
					prPoi.m_sNumber  = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_NUMBER)).firstElement() ) ;
				}
				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_STREET) )
				{
					prPoi.m_sStreet  = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_STREET)).firstElement() ) ;
				}
				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_XSTREET) )
				{
					prPoi.m_sXStreet  = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_XSTREET)).firstElement() ) ;
				}
				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_POINT) )
				{
					strFound = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_POINT)).firstElement() );
					String[] array = ProxyUtility.split( strFound,  ',' );
					pt = new LatLonPoint( Double.parseDouble( array[0] ),
								   Double.parseDouble( array[1] ) );
					prPoi.m_Point = pt;
				}
				if( ht.containsKey(ReverseGeocodingStatus.KEY_RET_COUNTRY) )
				{
					String s  = (String)( ((Vector)ht.get(ReverseGeocodingStatus.KEY_RET_COUNTRY)).firstElement() ) ;
                 	Country country = Country.valueOf(s);
                    prPoi.m_Country  = country;
                 }

				// group the records by their record id
				if( htRet.containsKey( IOriRid ) )
				{
					// Records sharing a RID keep their reply order within the list.
					Vector v = (Vector)htRet.get( IOriRid );
					v.add( prPoi );
				}
				else
				{
					Vector v = new Vector();
					v.add( prPoi );
					htRet.put( IOriRid, v );
				}

			}
			else
			{   
				// do nothing,ignore here since there is no "RID" and "S" and "N".
			} 	
		}

		// Returns an empty map, not null, when the reply holds no RID records.
		return htRet;
	}
	
	
	/*************************************************************************
	* Debug methods
	**************************************************************************/	

	public void print()
	{
		// Reads the cross-street, weight and distance lists directly by index, so it requires them
		// to be non-null and at least as long as the address list, as parseDdsString leaves them.
		String strTemp = null;  
		
		System.out.println("--------- ReverseGeocodingStatus::print() ---------" );
		
		System.out.println("Status = "+getStatusCode() );
		System.out.println("Area  = " + getAreaName() );
		int ncount = getNumAddresses();
		ProxyAddress pa;
		for( int i=0; i<ncount; i++ )
		{
		    pa = getAddressAt( i );
			strTemp = ">>>addr" +i+"= "+ pa.getStreetNumber()+","+pa.getStreetName()+","
										+pa.getCity()+","+pa.getState()+","; 					   
	  
			System.out.println(strTemp);
			strTemp=">>>cross street::"+(String)vstrXStreets.elementAt(i);
		
			System.out.println(strTemp);
			strTemp=">>>w= "+((Double)vWeight.elementAt(i)).doubleValue();
		
			System.out.println(strTemp);
			strTemp=">>>d= "+((Double)vDistance.elementAt(i)).doubleValue();
		
			System.out.println(strTemp);       
		}
	}
	
}
