package com.belrebex.mapproxy;

import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.lookup.Lookup;
import com.belrebex.mapproxy.route.routesegment.CrossStreetList;
import com.belrebex.mapproxy.route.routesegment.StreetRegionList;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * MapProxy is the interface that client apps get Tele Navigation's services
 * 
 * MapProxy is the interface that client apps get Tele Navigation's services,
 * such as direction, address lookup, city lookup, cross street lookup,
 * highway lookup, map images etc.
 */
public class MapProxy implements Serializable {
	private static final long serialVersionUID = 347231853423934457L;
	public static final String GC_TOKEN_USE_NAVTECH = "AADR";
	public static final String DATASET_NAVTECH = "NavTech";
	public static final String GC_TOKEN_USE_GDT = "BADR";
	public static final String DATASET_GDT = "GDT";
	public static final double ORIGIN_HEADING_NOT_AVAILABLE = -999;
	private static final String DEFAULT_USER_NAME = "MapClient";

	protected String m_strUserId; // key for account

	public final static String DEBUG_LINE = "=============================================================================";
	public final static String DEBUG_SINGLE_LINE = "----------------------------------------------------------------------------";

	public MapProxy() {
		super();
		this.setUserID(DEFAULT_USER_NAME);
	}

	public MapProxy(String userID) {
		setUserID(userID);
	}

	public String getUserID() {
		return m_strUserId;
	}

	public void setUserID(String userID) {
		m_strUserId = userID;
	}

	public static boolean isGeocodingVersionMatched(String iVersionNumber) {
		if (iVersionNumber == null || iVersionNumber.length() == 0) {
			return false;
		}
		return true;
	}

	/********************************* DIRECTION QUERY *********************************/
	public ProxyDirection getDirection(ProxyAddress iFromAddress,
			ProxyAddress iToAddress, int iTypeOfRoute)
			throws ProxySocketException {
		return GetDirection.getDirection(iFromAddress, iToAddress, iTypeOfRoute);
	}

	public ProxyDirection getDirection(ProxyAddress iFromAddress,
			ProxyAddress iToAddress, int iTypeOfRoute, String dataset)
			throws ProxySocketException {
		return GetDirection.getDirection(iFromAddress, iToAddress, iTypeOfRoute, dataset);
	}

	public ProxyDirection getDirection(ProxyAddress iFromAddress,
			ProxyAddress iToAddress, int iTypeOfRoute, double iOriginHeading)
			throws ProxySocketException {
		return GetDirection.getDirection(iFromAddress, iToAddress, iTypeOfRoute,
				iOriginHeading);
	}

	public ProxyDirection getDirection(ProxyAddress iFromAddress,
			ProxyAddress iToAddress, int iTypeOfRoute, double iOriginHeading, String dataset)
			throws ProxySocketException {
		return GetDirection.getDirection(iFromAddress, iToAddress, iTypeOfRoute,
				iOriginHeading, dataset);
	}

	/********************************* DIRECTION QUERY X **********************************/
	public ProxyDirection getDirectionX(ProxyAddress iFromAddress,
			ProxyAddress iToAddress, int iTypeOfRoute)
			throws ProxySocketException {
		return GetDirection.getDirectionX(iFromAddress, iToAddress, iTypeOfRoute);
	}

	public ProxyDirection getDirectionX(ProxyAddress iFromAddress,
			ProxyAddress iToAddress, int iTypeOfRoute, String dataset)
			throws ProxySocketException {
		return GetDirection.getDirectionX(iFromAddress, iToAddress, iTypeOfRoute, dataset);
	}
	public ProxyDirection getDirectionX(ProxyAddress iFromAddress,
			ProxyAddress iToAddress, int iTypeOfRoute, double iOriginHeading)
			throws ProxySocketException {
		return GetDirection.getDirectionX(iFromAddress, iToAddress, iTypeOfRoute,
				iOriginHeading);
	}

	public ProxyDirection getDirectionX(ProxyAddress iFromAddress,
			ProxyAddress iToAddress, int iTypeOfRoute, double iOriginHeading, String dataset)
			throws ProxySocketException {
		return GetDirection.getDirectionX(iFromAddress, iToAddress, iTypeOfRoute,
				iOriginHeading, dataset);
	}

	/********************************* MAP IMAGE ************************************/
	public ByteArrayOutputStream getMapImageStream(String iServerURL)
			throws MalformedURLException, ProxySocketException, IOException,
			Exception {
		return GetMapImage.getMapImageStream(iServerURL, "out.gif");
	}

	public ByteArrayOutputStream getMapImageStream(String iServerURL,
			String iOutPutType) throws MalformedURLException,
			ProxySocketException, IOException, Exception {
		return GetMapImage.getMapImageStream(iServerURL, iOutPutType);
	}

	/********************************** GEOCODING LOOKUP STARTS HERE ************************************/
	/**
	 * Searches for the given street around a position.
	 * @param iStreetName, search street name.
	 * @param iMidPos, position to search around.
	 * @param bHighway, whether the street name is a highway name (searched among the highways).
	 * @param country, search country.
	 * @return AddressStatus object which includes the search status and results
	 * @throws ProxySocketException
	 */	
	public static AddressStatus findStreetAroundLatLon(String iStreetName, LatLonPoint iMidPos, boolean bHighway, Country country)throws ProxySocketException{
		return AddressLookup.findStreetAroundLatLon(iStreetName, iMidPos, bHighway, country);
	}
	
	/**
	 * check if the current geocoding is using China geocoding
	 * @return
	 */
	private static boolean isCNGeocoding(){
		return "true".equalsIgnoreCase(MapProxyConfig.getDefaultInstance()
				.getDefaultServerSet().getServerSetSetting("cngeocoding"));
	}

	/**
	 * This is a helper function for searching the city which matched the prefix from the beginning.
	 * This method is used for implementing a auto complete for searching a city. 
	 * In this method, exact structure match is given, then we pass prefix of the city name, the search results will return a
	 * vector of city names.
	 * All field need to be put in the correct order.
	 * @return a Vector object, each element of the Vector is a String object for city name
	 * An empty vector will be returned if nothing matched.
	 * @throws ProxySocketException
	 */
	public static Vector findCityWithPrefix(String iState, String iCityPrefix, Country country) throws ProxySocketException{
		if(isCNGeocoding())
			return new Vector();
		else
			return AddressLookup.findCityWithPrefix(iState, iCityPrefix, country);
	}

	public static Vector findCityWithPrefix(String iState, String iCityPrefix) throws ProxySocketException{
		return findCityWithPrefix(iState, iCityPrefix, null);
	}
	
	/**
	 * This is a helper function for searching the street which matched the prefix from the beginning.
	 * This method is used for implementing a auto complete for searching a street. 
	 * In this method, prefix of an exact structure is given, then we pass prefix of street name, the search results will return a
	 * vector of street names.
	 * All field need to be put in the correct order.
	 * Leave the fields empty if you did not have information at beginning
	 * @return a Vector object, each element is a String object for street name
	 * An empty vector will be returned if nothing matched.
	 * @throws ProxySocketException
	 */
	public static Vector findStreetWithPrefix(String iState, String iCity, String iStreetPrefix, Country country) throws ProxySocketException{
		if(isCNGeocoding())
			return new Vector();
		else
			return AddressLookup.findStreetWithPrefix(iState, iCity, iStreetPrefix, country);
	}
		
	public static Vector findStreetWithPrefix(String iState, String iCity, String iStreetPrefix) throws ProxySocketException{
		return findStreetWithPrefix(iState, iCity, iStreetPrefix, null);
	}
	
	/**
	 * This is a helper function for searching the highway which matched the prefix from the beginning.
	 * This method is used for implementing a auto complete for searching a highway. 
	 * In this method, prefix of  exact structure is given, then we pass prefix of highway name, the search results will return a
	 * vector of highway names.
	 * All field need to be put in the correct order.
	 * Leave the fields empty if you did not have information at beginning
	 * @return a Vector object, each element is a String object for highway name
	 * An empty vector will be returned if nothing matched.
	 * @throws ProxySocketException
	 */
	public static Vector findHighway(String iState, String iCity, String iHighWayPrefix, Country country) throws ProxySocketException {
		if(isCNGeocoding())
			return new Vector();
		else
			return AddressLookup.findHighway(iState, iCity, iHighWayPrefix, country);
	}
		
	public static Vector findHighway(String iState, String iCity, String iHighWayPrefix) throws ProxySocketException {
		return findHighway(iState, iCity, iHighWayPrefix, null);
	}
	
	/**
	 * This is a helper function for searching the cross streets of a street.
	 * This method is used for implementing a auto complete for searching a cross street. 
	 * In this method, exact structure is given, then we pass the name of the main street, the search results will return a
	 * list of its cross streets.
	 * All field need to be put in the correct order.
	 * Leave the fields empty if you did not have information at beginning
	 * @return a CrossStreetList object
	 * @throws ProxySocketException
	 */
	public static CrossStreetList findCrossStreet(String iState, String iCity, String iMainStreet, Country country) throws ProxySocketException {
		if(isCNGeocoding()){
			if("3.0".equalsIgnoreCase(MapProxyConfig.getDefaultInstance()
					.getDefaultServerSet().getServerSetSetting("cnversion"))){
				return null;
			}else{
				return null;
			}
		}else
			return AddressLookup.findCrossStreet(iState, iCity, iMainStreet, country);
	}
		
	public static CrossStreetList findCrossStreet(String iState, String iCity, String iMainStreet) throws ProxySocketException {
		return findCrossStreet(iState, iCity, iMainStreet, null);
	}
	
	/**
	 * find cross streets with prefix in city
	 * @param iState
	 * @param iCity
	 * @param iMainStreet
	 * @param iCrossStreetPrefix
	 * @param country
	 * @return
	 * @throws ProxySocketException
	 */
	public static Vector findCrossStreetsWithPrefix(String iState, String iCity, String iMainStreet, String iCrossStreetPrefix, Country country) throws ProxySocketException {
		if(isCNGeocoding())
			return null;
		else
			return AddressLookup.findCrossStreetsWithPrefix(iState, iCity, iMainStreet, iCrossStreetPrefix, country);
	}		
	public static Vector findCrossStreetsWithPrefix(String iState, String iCity, String iMainStreet, String iCrossStreetPrefix) throws ProxySocketException {
		return findCrossStreetsWithPrefix(iState, iCity, iMainStreet, iCrossStreetPrefix, null);
	}

	/**
	 * get cross streets in city
	 * @param iState
	 * @param iCity
	 * @param iMainStreet
	 * @param country
	 * @return
	 * @throws ProxySocketException
	 */
	public static Vector findCrossStreetsWithPrefix(String iState, String iCity, String iMainStreet, Country country) throws ProxySocketException {
		if(isCNGeocoding())
			return null;
		else
			return AddressLookup.findCrossStreetsWithPrefix(iState, iCity, iMainStreet, country);
	}
	
	/**
	 * This is a helper function for searching for full address.
	 * All field should be filled in to the correct order.
	 * @param iFirstLine the street line, e.g. "700 MARKET ST"
	 * @param iLastLine the city/state/zip line, e.g. "SAN FRANCISCO, CA 94103"
	 * @param iDataset the dataset
	 * @param iRoutingMode the routing mode (sent as M), or null
	 * @return AddressStatus
	 * @throws ProxySocketException
	 */
	public static AddressStatus geocoding(String iFirstLine, String iLastLine, Country country, String iDataset, String iRoutingMode) throws ProxySocketException {
		if(isCNGeocoding())
			return null;
		else
			return Lookup.geocoding(iFirstLine, iLastLine, country, iDataset, iRoutingMode);
	}
	public static AddressStatus geocoding(String iFirstLine, String iLastLine, String iDataset, String iRoutingMode) throws ProxySocketException {
		return geocoding(iFirstLine, iLastLine, null, iDataset, iRoutingMode);
	}

	/**
	 * This is a helper function for searching for full address.
	 * All field should be filled in to do the search.
	 * @return AddressStatus
	 * @throws ProxySocketException
	 */	
	public static AddressStatus addressLookup(String iState, String iCity, String iStreet, String iHouseNumber, Country country) throws ProxySocketException{
		if(isCNGeocoding())
			return new AddressStatus();
		else
			return AddressLookup.addressLookup(iState, iCity, iStreet, iHouseNumber, country);
	}
		
	/**
	 * This is a helper function for searching a street in a city and its nearby cities.
	 * Leave the fields empty if you did not have information at beginning
	 * @return a StreetRegionList object
	 * @throws ProxySocketException
	 */
	public static StreetRegionList findStreetWithNearbyCity(String iState, String iCity, String iStreet, Country country, boolean bExtend) throws ProxySocketException {
		return AddressLookup.findStreetWithNearbyCity(iState, iCity, iStreet, country, bExtend);
	}
	
	public static StreetRegionList findStreetWithNearbyCities(String iState, String iCity, String iStreet, boolean bExtend) throws ProxySocketException {
		return findStreetWithNearbyCity(iState, iCity, iStreet, null, bExtend);
	}

	/**
	 * search for the streets of a zip by prefix
	 * @param iZipCode
	 * @param iStreetPrefix
	 * @param country
	 * @return
	 * @throws ProxySocketException
	 */
	public static Vector findStreetWithZip(String iZipCode, String iStreetPrefix, Country country) throws ProxySocketException {
		return AddressLookup.findStreetWithZip(iZipCode, iStreetPrefix, country);
	}
	public static Vector findStreetWithZip(String iZipCode, String iStreetPrefix) throws ProxySocketException {
		if(isCNGeocoding())
			return new Vector();
		else
			return findStreetWithZip(iZipCode, iStreetPrefix, null);
	}

	/**
	 * search for address with house number around zip
	 * @param iZipCode
	 * @param iStreet
	 * @param iHouseNumber
	 * @param country
	 * @return
	 * @throws ProxySocketException
	 */
	public static ProxyAddress findStreetAddressWithZip(String iZipCode, String iStreet, String iHouseNumber, Country country) throws ProxySocketException {
		if(isCNGeocoding())
			return new ProxyAddress();
		else
			return AddressLookup.findStreetAddressWithZip(iZipCode, iStreet, iHouseNumber, country);
	}
	
	public static ProxyAddress findStreetAddressWithZip(String iZipCode, String iStreet, String iHouseNumber) throws ProxySocketException {
		return findStreetAddressWithZip(iZipCode, iStreet, iHouseNumber, null);
	}

	/**
	 * search for cross street near zip
	 * @param iZipCode
	 * @param iMainStreet
	 * @param iCrossStreetPrefix
	 * @param country
	 * @return
	 */
	public static Vector findCrossStreetsWithPrefixAndZip(String iZipCode, String iMainStreet, String iCrossStreetPrefix, Country country) {
		if(isCNGeocoding())
			return new Vector();
		else
			return AddressLookup.findCrossStreetsWithPrefixAndZip(iZipCode, iMainStreet, iCrossStreetPrefix, country);
	}
	public static Vector findCrossStreetsWithPrefixAndZip(String iZipCode, String iMainStreet, String iCrossStreetPrefix) {
		
		return findCrossStreetsWithPrefixAndZip(iZipCode, iMainStreet, iCrossStreetPrefix, null);
	}

	/**
	 * search for cross street near zip
	 * @param iZipCode
	 * @param iMainStreet
	 * @param country
	 * @return
	 */
	public static Hashtable findCrossStreetsWithZip(String iZipCode, String iMainStreet, Country country) {
		if(isCNGeocoding())
			return new Hashtable();
		else
			return AddressLookup.findCrossStreetsWithPrefixAndZip(iZipCode,iMainStreet, country);
	}
	
	/**
	 * find cross street near zip
	 * @param iZipCode
	 * @param iMainStreet
	 * @param country
	 * @return
	 * @throws ProxySocketException
	 */
	public static CrossStreetList findCrossStreetWithZip(String iZipCode, String iMainStreet, Country country) throws ProxySocketException {
		if(isCNGeocoding())
			return new CrossStreetList();
		else
			return AddressLookup.findCrossStreetWithZip(iZipCode, iMainStreet, country);
	}
	public static CrossStreetList findCrossStreetWithZip(String iZipCode, String iMainStreet) throws ProxySocketException {
		return findCrossStreetWithZip(iZipCode, iMainStreet, null);
	}
	
	/**
	 * find highway near zip
	 * @param iZipCode
	 * @param iHighwayPrefix
	 * @param country
	 * @return
	 * @throws ProxySocketException
	 */
	public static Vector findHighwayWithZip(String iZipCode, String iHighwayPrefix, Country country) throws ProxySocketException {
		if(isCNGeocoding())
			return new Vector();
		else
			return AddressLookup.findHighwayWithZip(iZipCode, iHighwayPrefix, country);
	}	
	
	public static StreetRegionList findHighwayWithNearbyCity(String iState, String iCity, String iStreet, Country country, boolean bExtend) throws ProxySocketException {
		if(isCNGeocoding())
			return new StreetRegionList();
		else
			return AddressLookup.findHighwayWithNearbyCity(iState, iCity, iStreet, country, bExtend);
	}
	
	public static StreetRegionList findHighwayWithNearbyCities(String iState, String iCity, String iStreet, boolean bExtend) throws ProxySocketException {
		return findHighwayWithNearbyCity(iState, iCity, iStreet, null, bExtend);
	}

	public static Vector findHighwayWithZip(String iZipCode, String iHighwayPrefix) throws ProxySocketException {
		return findHighwayWithZip(iZipCode, iHighwayPrefix, null);
	}

	/**
	 * find address with houese number near zip
	 * @param iZipCode
	 * @param iStreet
	 * @param iHouseNumber
	 * @param country
	 * @return
	 * @throws ProxySocketException
	 */
	public static AddressStatus addressLookupWithZip(String iZipCode, String iStreet, String iHouseNumber, Country country) throws ProxySocketException {
		if(isCNGeocoding())
			return new AddressStatus();
		else
			return AddressLookup.addressLookupWithZip(iZipCode, iStreet, iHouseNumber, country);
	}
	public static AddressStatus addressLookupWithZip(String iZipCode, String iStreet, String iHouseNumber) throws ProxySocketException {
		return addressLookupWithZip(iZipCode, iStreet, iHouseNumber, null);
	}

	/*********************************Other fuctions ************************************/
	public static void main(String[] args) {
		try {
			
			Vector highways = MapProxy.findHighway("CA", "san francisco", "1", Country.UNITED_STATES);
			for(int i =0; i < highways.size(); i ++){
				System.out.println(highways.get(i));
			}
		} catch (Exception ex) {
			System.out.println(ex.getMessage());
			ex.printStackTrace();
		}
	}
}
