package com.belrebex.mapproxy;

import com.telenav.kernel.util.datatypes.TnContext;
import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.mapproxy.poicheck.PoiRecord;
import com.belrebex.mapproxy.util.CommParser;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.util.Global;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class encapsulates function calls regarding reverse geocoding.
 */
public class ReverseGeoCoder {

	// Maximum allowed search radius (in Km)
	public static final double MAX_RADIUS = 5;
	
	// Default radius(in Km) while no input radius is provided
	public static final double DEFAULT_RADIUS = 0.5;
	
	// Default data source while no input data source is provided
	public static final String DEFAULT_DATA_SOURCE = "Navteq";

	protected static final String DDS_REVERSE_GEOCODE = "ORGC";
	protected static final String DDS_BATCH_REVGEOCODE= "OBRG";
	
	protected static final String 
		DELIM_RECORD = "|",				
		DELIM_ELEMENT = ",",			
		DELIM_RECORD_END = "||";		
	
	// Dds request fields
	protected static final String 
		KEY_DATA_SOURCE = "%DS=",		
		KEY_NONAME = "%NONAME",			
		KEY_POINT = "%POINT=", 			
		KEY_HEADING="%HEADING=", 		
		KEY_SPEED = "%SPEED=", 	
		KEY_MAX_RADIUS = "%MAX_RADIUS=",
		KEY_REQUEST = "REQ=",
		KEY_REQUEST_NUMBER = "%RQN=",
		KEY_REQUEST_ID = "%RID=";
		
	
	/**
	 * Do reverse geocoding for a given point.
	 * It will query a rough city/state information of the point by sending out a 'PIN2'
	 * requst to DDS.
	 */
	public static ProxyAddress findCityState(LatLonPoint point)

	{
		// build data with query poi protocol
		ProxyAddress address = new ProxyAddress(point.getLat(), point.getLon());
		// Builds "PIN2|%LL=lat,lon|%RAD=R16%CITY%COUNTY%STATE||". Keys given without a value ask
		// for those fields to be returned.
		StringBuffer stb = new StringBuffer("PIN2");
		stb.append(DELIM_RECORD);        
		stb.append("%LL=");
		stb.append(address.getLatString());
		stb.append(",");
		stb.append(address.getLonString());
		stb.append(DELIM_RECORD);
		// request city, county and state
		stb.append("%RAD=R16");
		stb.append("%CITY");
		stb.append("%COUNTY");
		stb.append("%STATE");
		stb.append(DELIM_RECORD_END);		
		String request = stb.toString();
		try {
			String sendToDds = ProxySocket.convertUtfToIso(request);
			// The server set is chosen from the point's coordinates.
			ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet(point.m_dLat, point.m_dLon, true);
			ProxySocket ps = new ProxySocket(serverSet);
			String ddsResponse = ps.ddsRgcRequest(sendToDds);

			// parse dds reply			
			address = ProxyAddress.parseDDSToken(ddsResponse);

			// When no city comes back, the county name is used with " COUNTY" appended; for
			// example, a county of "KING " gives "KING COUNTY".
			if (address.getCity() == null || address.getCity().length() < 1)
			{
				address.setCity(ProxyUtility.parseToken(ddsResponse, "%COUNTY=", "%|").trim() + " COUNTY");				
				
			}
			
			// tuck in the LatLonPoint
			address.setLatLon(point);	
			
		} catch (Exception e) {
			// Any failure is only printed. The caller still gets an address: the one built from
			// the point, or the parsed one if parsing already succeeded.
			e.printStackTrace(System.err);
		}
		
		return address;
	}

	/**
	 * Fill in city & state information to a given ProxyAddress.
	 */
	public static void fillCityState(ProxyAddress address)
	{
		// Lookup happens only for a valid point; otherwise the address is left unchanged.
		if (address.getLatLon().isValid())
		{
			ProxyAddress city_org = findCityState(address.getLatLon());
			// City and state are overwritten with whatever the lookup returned, even if empty.
			address.setCity(city_org.getCity());
			address.setState(city_org.getState());
		}
	}
	
	/**
	 * Do reverse geocoding for a list of points.
	 * 
	 * @param reverseGeoCodingRequestList	A Hashtable containing reverse geocoding requests
	 * @param dataSource	Data source to be queried against
	 * @param searchRadius	Search radius around the given point
	 * 
	 * @return Hashtable	The correspondent Hashtable for showing response details, or null on failure.
	 */
	public static Hashtable BatchReverseGeocoding(Hashtable reverseGeoCodingRequestList, String dataSource, double searchRadius)
	{	
		/* 
		 * If the search radius is larger than MAX_RADIUS, clamp it to MAX_RADIUS.
		 */
		if( searchRadius > MAX_RADIUS)
		{
			Global.P("Search radius out of bound, reset to MAX_RADIUS" + MAX_RADIUS);
			searchRadius = MAX_RADIUS;
		}
				
		CommProxy proxy = null;
		
		try{
			TnContext context = new TnContext();
			context.addProperty("dataset", dataSource);
			proxy = new CommProxy(context);
			
			proxy.sendBatchRgcRequest(reverseGeoCodingRequestList,searchRadius);
			
			/*
			 * parse the response and store results in a Hashtable
			 */
			return CommParser.parseBatchRgcResponse(proxy.getResponse());
			
		}catch(Exception e)
		{
			e.printStackTrace(System.err);	
		}
		
		// Any exception during send or parse gives null rather than a partial table.
		return null;
	}
	
	// Interfaces without motion data in request		
	public static ReverseGeocodingStatus reverseGeocoding(LatLonPoint point)
	{
		return reverseGeocoding(point, false);
	}
	
	public static ReverseGeocodingStatus reverseGeocoding(LatLonPoint point, boolean skipName)
	{
		// Uses DEFAULT_DATA_SOURCE and the DEFAULT_RADIUS of 0.5 km, without motion data.
		return reverseGeocodingInternal(point, DEFAULT_DATA_SOURCE, DEFAULT_RADIUS,0,0, false, skipName);
	}

	public static ReverseGeocodingStatus reverseGeocoding(LatLonPoint point, String dataSource, double radius)
	{
		return reverseGeocoding(point, dataSource, radius, false);
	}
	
	public static ReverseGeocodingStatus reverseGeocoding(LatLonPoint point, String dataSource, double radius, boolean skipName)
	{
		return reverseGeocodingInternal(point, dataSource, radius,0,0, false, skipName);
	}

	// Interfaces with motion data in request
	public static ReverseGeocodingStatus reverseGeocoding(LatLonPoint point, String dataSource, double radius, double speed, double direction, boolean skipName)
	{
		return reverseGeocodingInternal(point, dataSource, radius, speed, direction, true, skipName);
	}
	
	public static ReverseGeocodingStatus reverseGeocoding(LatLonPoint point, String dataSource, double radius, double speed, double direction)
	{
		return reverseGeocoding(point, dataSource, radius, speed, direction, false);
	}
	
	protected static ReverseGeocodingStatus reverseGeocodingInternal(LatLonPoint point, String dataSource, double radius, double speed, double heading, boolean useMotion, boolean skipName)
	{
		ReverseGeocodingStatus status = new ReverseGeocodingStatus();
		/* 
		 * If the search radius is larger than MAX_RADIUS, return directly.
		 */
		if( radius > MAX_RADIUS)
		{
			// Status -2 means the radius was above MAX_RADIUS and nothing was sent; status 2 means
			// the request or parsing failed.
			status.setStatusCode(-2);
			Global.P("Search radius out of bound, return directly");
			return status;
		}
		
		CommProxy proxy = null;
		try{
			TnContext context = new TnContext();
			context.addProperty("dataset", dataSource);
			proxy = new CommProxy(context);
			
			if(useMotion)
				proxy.sendRgcRequest(point, radius, heading, speed);
			else
				proxy.sendRgcRequest(point, radius, -999.0, 0.0);
			CommParser.parseRgcResponse(proxy.getResponse(), status);			
		}catch(Exception e)
		{
			status.setStatusCode(2);
			e.printStackTrace(System.err);	
		}
		
		return status;
	}
	
	/**
	 * Create a request with a specfic data source and searching radius
	 */
	protected static String getDDSRequest(LatLonPoint point, String dataSource, double radius, double speed, double heading,boolean useMotion, boolean skipName)
	{		
		// Produces "ORGC|%POINT=lat,lon%MAX_RADIUS=0.5[%SPEED=s%HEADING=h]|%DS=source[%NONAME]||".
		StringBuffer stb = new StringBuffer(DDS_REVERSE_GEOCODE);
				
		// append point
		stb.append(DELIM_RECORD);
		stb.append(KEY_POINT + point.getLatString() + DELIM_ELEMENT + point.getLonString());
		stb.append(KEY_MAX_RADIUS + radius);
		
		// append motion
		if (useMotion)
		{
			stb.append(KEY_SPEED + speed);
			stb.append(KEY_HEADING + heading);
		}

		// append data source
		stb.append(DELIM_RECORD);
		stb.append(KEY_DATA_SOURCE + dataSource);
		
		// append no name flag
		if (skipName)
		{
			stb.append(KEY_NONAME);
		}
		
		stb.append(DELIM_RECORD_END);
			
		return stb.toString();
	}
	/**
	 * Create a batch request with a specfic data source and searching radius
	 */
	protected static String getDDSRequest(Hashtable reverseGeoCodingRequestList, String dataSource, double searchRadius)
	{		
		StringBuffer stb = new StringBuffer(DDS_BATCH_REVGEOCODE);
		stb.append(DELIM_RECORD);
				
		// Hashtable order is unspecified, so sub-requests go out in any order; RID is what matches
		// each answer to its request.
		Enumeration e = reverseGeoCodingRequestList.keys();
		while(e.hasMoreElements())
		{	
			StringBuffer singleRequest = new StringBuffer(); 
			Integer requestID	= (Integer)e.nextElement();
			// Keys must be Integers, and each value a non-empty Vector whose first element is a
			// PoiRecord. Any other element in the Vector is ignored.
			Vector vec 			= (Vector)reverseGeoCodingRequestList.get(requestID);
			PoiRecord poiRec 	= (PoiRecord)vec.firstElement();
			
			// Append REQ ID
			singleRequest.append(KEY_REQUEST_ID + requestID.toString());
			
			// Append POINT information
			singleRequest.append(KEY_POINT + poiRec.m_Point.getLatString() + DELIM_ELEMENT + poiRec.m_Point.getLonString());
			
			// Append search radius information
			singleRequest.append(KEY_MAX_RADIUS + searchRadius);
	
			// Append speed information
			singleRequest.append(KEY_SPEED + poiRec.m_dSpeed);
			
			// Append Heading information
			singleRequest.append(KEY_HEADING + poiRec.m_dHeading);
			
			// Append to main request, prefixed with its length
			stb.append("%" + singleRequest.length() + KEY_REQUEST + singleRequest.toString());
		}
		// append data source
		stb.append(DELIM_RECORD);		
		stb.append(KEY_DATA_SOURCE + dataSource);
				
		stb.append(DELIM_RECORD_END);
			
		return stb.toString();
	}

	
	public static void main(String args[])
	{
		// Needs latitude and longitude as the first two arguments; with fewer it exits with -1.
		if(args.length < 2)
		{
			System.out.println(" **** Usage: ReverseGeoCoder lat lon");
			System.exit(-1);
		}
		double lat = Double.parseDouble(args[0]);
		double lon = Double.parseDouble(args[1]);
		System.out.println(" --- Receiving (lat,lon)= " + lat + "," + lon);

		ReverseGeocodingStatus status = reverseGeocoding(new LatLonPoint(lat,lon));			
		
		status.print();		
	}
}
