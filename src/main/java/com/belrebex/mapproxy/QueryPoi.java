package com.belrebex.mapproxy;

import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.util.Global;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class QueryPoi
{
	/**
	 * Every request built here starts with this command, and the parser skips it as the first
	 * token of the response.
	 */
	public static final String COMMAND_STR = "QNB0";
	
	/**
	 * Record cap used by the findPoiWithName overloads that take no maxRecords.
	 */
	public static final int MAX_COUNT 		= 200; 
	
	public static final String 
			LATLON   		= "LL", 
			RADIUS   		= "RAD", 
			
			POINAME 		= "NAME", 
			POIID 			= "POIID", 
			DISTANCE 		= "DIST",
			
			MAX_OUTPUT 		= "M", 
			TOTAL_NUM 		= "TN", 
			
			POSTALCODE 		= "PC", 
			COUNTRY 		= "COUNTRY", 
			STATE 			= "STATE", 
			CITY 			= "CITY", 
			COUNTY 			= "COUNTY", 
			
			DATASOURCE 		= "DS", 
			EDITDIST 		= "ED", 
			
			NAME_AND_CAT 	= "NAME_AND_CAT", 
			CATID 			= "CATID", 
			METAPHONE 		= "METAPHONE", 
			STREET 			= "STREET", 
			STREETNO 		= "STREETNO";
			
	/**
	 * Finds POIs by the given postal code and POI name.
	 * 
	 * @param name a String containing a keyword to compare with POI names.
	 * @param postalCode postal code of the area to search
	 * @param dataSource the data source to use.
	 * @param maxOutput maximum number of POIs for return. 
	 * @param editDist edit distance value.
	 * 
	 * @throws ProxySocketException there is connection issue.
	 */ 
	public static PoiResult findPoiByPostalCode(
		String name, 
		String postalCode, 
		String dataSource, 
		long maxOutput, 
		long editDist
	) throws ProxySocketException
	{
		// Defaults to no category filter and to searching by both name and category.
		return findPoiByPostalCode(name, postalCode, dataSource, maxOutput, editDist, null, true);
	}
	
	/**
	 * Finds POIs by the given postal code and POI name.
	 * 
	 * @param name a String containing a keyword to compare with POI names.
	 * @param postalCode postal code of the area to search
	 * @param dataSource the data source to use.
	 * @param maxOutput maximum number of POIs for return. 
	 * @param editDist edit distance value.
	 * @param catIds key word to compare with POI category IDs.
	 * @param searchByNAndC flag to search by name and category. 
	 * 
	 * @throws ProxySocketException there is connection issue.
	 */ 
	public static PoiResult findPoiByPostalCode(
		String name, 
		String postalCode, 
		String dataSource, 
		long maxOutput, 
		long editDist, 
		long[] catIds, 
		boolean searchByNAndC
	) throws ProxySocketException
	{
		// The request has three parts, each closed by "|": the search keys, then the options, then
		// an empty part. Example: "QNB0|%NAME=PIZZA%PC=94085|%M=10%ED=2%NAME_AND_CAT=TRUE||" when
		// the name is "pizza" and no categories are given.
		StringBuffer sb = new StringBuffer(COMMAND_STR);
		
		sb.append("|");
		// name and postalCode must not be null, because toUpperCase is called on them before
		// anything else.
		addParam(sb, POINAME, name.toUpperCase());
		addParam(sb, POSTALCODE, postalCode.toUpperCase());
		// Appends nothing when catIds is null or empty.
		addParam(sb, CATID, catIds);
		sb.append("|");
		
		// The data source is sent only when a name is given, so an empty name leaves the DS key
		// out entirely.
		if(null != name && name.length() != 0)
			addParam(sb, DATASOURCE, dataSource);
		
		// A negative maxOutput or editDist leaves that key out of the request.
		if(maxOutput >= 0)
			addParam(sb, MAX_OUTPUT, new Long(maxOutput).toString());

		if(editDist >= 0)
			addParam(sb, EDITDIST, new Long(editDist).toString());
		
		addParam(sb, NAME_AND_CAT, (searchByNAndC ? "TRUE" : "FALSE"));
		sb.append("||");
		
		String request = sb.toString();
				
		String sendToDds;
		try {
			// A failed character conversion is reported as a ProxySocketException with code 400,
			// the same as a bad request.
			sendToDds = ProxySocket.convertUtfToIso(request);
		} catch (IOException e) {
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, e.getMessage());
		}
		
		// Postal code searches use the default server set, while the region and point searches
		// pick one by country or by coordinates.
		ProxySocket ps = new ProxySocket();
		String ddsResponse = ps.ddsPoiQueryRequest(sendToDds);
		
		return new PoiResult(ddsResponse);  
	}

	/**
	 * Finds POIs by the given area and POI name.
	 * 
	 * @param name a String containing a keyword to compare with POI names.
	 * @param country country to search.
	 * @param state state to search.
	 * @param city city to search.
	 * @param dataSource the data source to use.
	 * @param maxOutput maximum number of POIs for return. 
	 * @param editDist edit distance value.
	 * 
	 * @throws ProxySocketException there is connection issue.
	 */ 
	public static PoiResult findPoiByRegion(
		String name, 
		String country, 
		String state, 
		String city, 
		String dataSource, 
		long maxOutput, 
		long editDist
	) throws ProxySocketException
	{
		return findPoiByRegion(name, country, state, city, dataSource, maxOutput, editDist, null, true);
	}
	
	/**
	 * Finds POIs by the given area and POI name.
	 * 
	 * @param name a String containing a keyword to compare with POI names.
	 * @param country country to search.
	 * @param state state to search.
	 * @param city city to search.
	 * @param dataSource the data source to use.
	 * @param maxOutput maximum number of POIs for return. 
	 * @param editDist edit distance value.
	 * @param catIds key word to compare with POI category IDs.
	 * @param searchByNAndC flag to search by name and category. 
	 * 
	 * @throws ProxySocketException there is connection issue.
	 */ 
	
	public static PoiResult findPoiByRegion(
		String name, 
		String country, 
		String state, 
		String city, 
		String dataSource, 
		long maxOutput, 
		long editDist, 
		long[] catIds, 
		boolean searchByNAndC
	) throws ProxySocketException
	{
		StringBuffer sb = new StringBuffer(COMMAND_STR);
		
		sb.append("|");
		// name, country, state and city must all be non-null; each one is upper-cased before it is
		// sent.
		addParam(sb, POINAME, name.toUpperCase());
		addParam(sb, COUNTRY, country.toUpperCase());
		addParam(sb, STATE, state.toUpperCase());
		addParam(sb, CITY, city.toUpperCase());
		addParam(sb, CATID, catIds);
		sb.append("|");
		
		if(null != name && name.length() != 0)
			addParam(sb, DATASOURCE, dataSource);
		
		if(maxOutput >= 0)
			addParam(sb, MAX_OUTPUT, new Long(maxOutput).toString());

		if(editDist >= 0)
			addParam(sb, EDITDIST, new Long(editDist).toString());
		
		addParam(sb, NAME_AND_CAT, (searchByNAndC ? "TRUE" : "FALSE"));
		sb.append("||");
		
		String request = sb.toString();
				
		String sendToDds;
		try {
			sendToDds = ProxySocket.convertUtfToIso(request);
		} catch (IOException e) {
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, e.getMessage());
		}
		
		// The server set is chosen from the country string, so it must be a value Country.valueOf
		// accepts.
		ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet(Country.valueOf(country), true);
		ProxySocket ps = new ProxySocket(serverSet);
		String ddsResponse = ps.ddsPoiQueryRequest(sendToDds);
		
		return new PoiResult(ddsResponse);  
	}

	/**
	 * Finds POIs around the given point and optional POI name. If POI name is provided, POI names will be compared as well.
	 * 
	 * @param pt A given point to search for POIs.
	 * @param keyWord a String to compare with POI names.
	 * @param searchRadiusLongInKm The radius which will be used to search for POIs.
	 * 
	 * @throws ProxySocketException there is connection issue.
	 */ 

	public static  PoiResult findPoiWithName(
		LatLonPoint pt,
		String keyWord, 
		long searchRadiusLongInKm 
	) throws com.belrebex.mapproxy.ProxySocketException{
		
		// Caps the result at MAX_COUNT (200) records, with no category filter.
		return findPoiWithName(pt, keyWord, searchRadiusLongInKm, MAX_COUNT, null, true);
	}
	
	/**
	 * Finds POIs around the given point and optional POI name. If POI name is provided, POI names will be compared as well.
	 * 
	 * @param pt A given point to search for POIs.
	 * @param keyWord a String to compare with POI names.
	 * @param searchRadiusLongInKm The radius which will be used to search for POIs.
	 * @param maxRecords Specify the number of records for return.
	 * 
	 * @throws ProxySocketException there is connection issue.
	 */ 

	public static  PoiResult findPoiWithName(
		LatLonPoint pt,
		String keyWord, 
		long searchRadiusLongInKm, 
		int maxRecords 
	) throws com.belrebex.mapproxy.ProxySocketException{
		
		return findPoiWithName(pt, keyWord, searchRadiusLongInKm, maxRecords, null, true);
	}
	
	/**
	 * Finds POIs around the given point and optional POI name. If POI name is provided, POI names will be compared as well.
	 * 
	 * @param pt A given point to search for POIs.
	 * @param keyWord a String to compare with POI names.
	 * @param searchRadiusLongInKm The radius which will be used to search for POIs.
	 * @param catIds key word to compare with POI category IDs.
	 * 
	 * @throws ProxySocketException there is connection issue.
	 */ 

	public static  PoiResult findPoiWithName(
		LatLonPoint pt,
		String keyWord, 
		long searchRadiusLongInKm, 
		long[] catIds 
	) throws com.belrebex.mapproxy.ProxySocketException{
		
		return findPoiWithName(pt, keyWord, searchRadiusLongInKm, MAX_COUNT, catIds, true);
	}
	
	/**
	 * Finds POIs around the given point and optional POI name. If POI name is provided, POI names will be compared as well.
	 * 
	 * @param pt A given point to search for POIs.
	 * @param keyWord a String to compare with POI names.
	 * @param searchRadiusLongInKm The radius which will be used to search for POIs.
	 * @param maxRecords Specify the number of records for return.
	 * @param catIds key word to compare with POI category IDs.
	 * @param searchByNAndC flag to search by name and category. 
	 * 
	 * @throws ProxySocketException there is connection issue.
	 */ 
	 
	public static  PoiResult findPoiWithName(
		LatLonPoint pt,
		String keyWord, 
		long searchRadiusLongInKm, 
		int maxRecords, 
		long[] catIds, 
		boolean searchByNAndC 
	) throws com.belrebex.mapproxy.ProxySocketException{
		
		StringBuffer sb = new StringBuffer(COMMAND_STR);
		
		sb.append("|");
		// The point is sent as "lat,lon" under the LL key; see the LatLonPoint overload of
		// addParam.
		addParam(sb, LATLON, pt);
		addParam(sb, CATID, catIds);
		// The name key is added only for a non-empty keyword, so a point-only search matches on
		// location and categories alone.
		if(null != keyWord && keyWord.length() != 0)
			addParam(sb, POINAME, keyWord.toUpperCase());

		sb.append("|");
		// Unlike the region and postal code searches, the radius and record cap are always sent,
		// whatever their value.
		addParam(sb, RADIUS, new Long(searchRadiusLongInKm).toString());
		addParam(sb, MAX_OUTPUT, new Integer(maxRecords).toString()); 
		addParam(sb, NAME_AND_CAT, (searchByNAndC ? "TRUE" : "FALSE"));
		sb.append("||");
		
		String request = sb.toString();
				
		String sendToDds;
		try {
			sendToDds = ProxySocket.convertUtfToIso(request);
		} catch (IOException e) {
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, e.getMessage());
		}
		
		// The server set is chosen from the search point's coordinates.
		ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet(pt.m_dLat, pt.m_dLon, true);
		ProxySocket ps = new ProxySocket(serverSet);
		String ddsResponse = ps.ddsPoiQueryRequest(sendToDds);
		
		return new PoiResult(ddsResponse);  
	}
	
	private static void addParam(StringBuffer sb, String tag, LatLonPoint value)
	{
		StringBuffer sub = new StringBuffer();
		sub.append(value.getLatString());
		sub.append(",");
		sub.append(value.getLonString());
				
		addParam(sb, tag, sub.toString());
		
	}

	/**
	 * Writes one "%TAG=value" pair. The value goes in unescaped, so a value containing "%" or "|"
	 * would break the request format.
	 */
	private static void addParam(StringBuffer sb, String tag, String value)
	{
		sb.append("%");
		sb.append(tag);
		sb.append("=");
		sb.append(value);
	}
	
	/**
	 * Writes the IDs as one comma-separated list; {12, 34} becomes "%CATID=12,34".
	 */
	private static void addParam(StringBuffer sb, String tag, long[] cats)
	{
		if(null != cats && cats.length > 0)
		{
			sb.append("%");
			sb.append(tag);
			sb.append("=");
			
			for(int i=0;i<cats.length;i++)
			{
				sb.append(cats[i]);
				if (i+1 != cats.length)
				{
					sb.append(",");	
				}				
			}
		}
	}
	
	/**
	 * Parsed form of a POI query response: the status, the total count and one PoiItem for each
	 * record.
	 */
	public static class PoiResult
	{
		private String errorMsg = null;
		private int totalNumber;
		private Vector poiList = new Vector();
		
		private PoiResult(String response)
		{
			fromResponse(response);
		}
		
		public String getErrorMessage()
		{
			return errorMsg;
		}
		
		public boolean hasError()
		{
			return (errorMsg != null);
		}
		
		public int getTotalNumber()
		{
			return totalNumber;
		}
				
		public Vector getItems()
		{
			return poiList;
		}
		
		private void fromResponse(String response)
		{
			String responseValue;
			
			// A response of 7 characters or fewer is not parsed at all. The result then has no
			// error, a total of 0 and an empty list.
			if(response.length() > 7)
			{
				StringTokenizer st = new StringTokenizer(response, "|");
				
				// first token is the command str
				responseValue = st.nextToken();
				if(Debug.ON)
					Global.P(3, "Skip " + COMMAND_STR + ": " + responseValue);			
				
				// second token is status
				responseValue = st.nextToken();
				
				if(Debug.ON)
					Global.P(3, "status token is: " + responseValue);			
								
				// A status other than OK sets errorMsg, but the records that follow are still
				// parsed.
				checkStatus(responseValue);
						
				// remaining tokens are records
				while(st.hasMoreTokens())
				{					
					responseValue = st.nextToken();
					if(Debug.ON)
						Global.P(3, "POI token is: " + responseValue);			
									
					// Empty tokens are skipped, so they never turn into records.
					if(responseValue.length() > 0)
					{		
						PoiItem poiItem = new PoiItem(responseValue);
						poiList.addElement(poiItem);
					}	 					
		
				}				
				
			}
			
			return;
					
		}
		
		/**
		 * reads status and total number from the status token of a dds poi response
		 * @param content status token from dds
		 * @return true for success, false for failure
		 */
		private boolean checkStatus(String content)
		{
			String status = ProxyUtility.parseToken(content, "%S=", "%|");
			String result = ProxyUtility.parseToken(content, "%TN=", "%|");
					
			if (result != null && result.length() != 0)
			{
				// Throws NumberFormatException out of the constructor if TN is not an integer.
				totalNumber = Integer.parseInt(result);								
			}
			
			if(status.equals("OK"))
			{
				return true;	
			}
			else
			{
				errorMsg = status;
			}
			
			return false; 
		}		

	}
	
	
// Nested class: PoiItem
// This class encapsules a POI record

	public static class PoiItem
	{
		private LatLonPoint point; 	
		private String name; 			
		private String id; 		
		private long distance; 		
		
		private String catId;
		private String postalCode;
		private String country;
		private String state;
		private String city;
		private String county;
		private String street;		
		private long streetNo;
	
		/**
		 * Parses one record of "%KEY=value" pairs, such as "%LL=lat,lon%NAME=...%POIID=...".
		 */
		private PoiItem(String content)
		{
			fromResponse(content);
		}
	
		public LatLonPoint getPoint()
		{
			return point;
		}

		public String getName()
		{
			return name;
		}

		public String getId()
		{
			return id;
		}

		public long getDistance()
		{
			return distance;
		}

		public String getPostalCode()
		{
			return postalCode;
		}
		
		public String getCatId()
		{
			return catId;
		}

		public String getCountry()
		{
			return country;
		}

		public String getState()
		{
			return state;
		}
		
		public String getCity()
		{
			return city;
		}

		public String getCounty()
		{
			return county;
		}

		public String getStreet()
		{
			return street;
		}

		public long getStreetNo()
		{
			return streetNo;
		}


		private void fromResponse(String content)
		{
			String responseValue;
			
			String[] pairs = ProxyUtility.parsePair(content, "%" + LATLON + "=", "%|");
			// LL must hold two numbers; a missing or malformed pair makes the constructor throw.
			point = new LatLonPoint(Double.parseDouble(pairs[0]), Double.parseDouble(pairs[1]));

			name = ProxyUtility.parseToken(content, "%" + POINAME + "=", "%|");
			
			id = ProxyUtility.parseToken(content, "%" + POIID + "=", "%|");

			
			responseValue = ProxyUtility.parseToken(content, "%" + DISTANCE + "=", "%|");
			// A missing or empty DIST is read as 0.
			if (responseValue == null || responseValue.length() == 0)
			{
				distance = 0;
			}
			else
			{
				distance = Long.parseLong(responseValue);				
			}

			catId = ProxyUtility.parseToken(content, "%" + CATID + "=", "%|");
			
			responseValue = ProxyUtility.parseToken(content, "%" + POSTALCODE + "=", "%|");
			// The postal code is stored as an empty string when it is absent or empty.
			if (responseValue == null || responseValue.length() == 0)
			{
				postalCode = "";
			}
			else
			{
				postalCode = responseValue;				
			}

			country = ProxyUtility.parseToken(content, "%" + COUNTRY + "=", "%|");
			state = ProxyUtility.parseToken(content, "%" + STATE + "=", "%|");
			city = ProxyUtility.parseToken(content, "%" + CITY + "=", "%|");
			county = ProxyUtility.parseToken(content, "%" + COUNTY + "=", "%|");
			street = ProxyUtility.parseToken(content, "%" + STREET + "=", "%|");
			
			responseValue = ProxyUtility.parseToken(content, "%" + STREETNO + "=", "%|");			
			// A missing or empty STREETNO is read as 0; a non-numeric value throws
			// NumberFormatException.
			if (responseValue == null || responseValue.length() == 0)
			{
				streetNo = 0;
			} 
			else
			{
				streetNo = Long.parseLong(responseValue);
			}			
			
		}
	}


}
