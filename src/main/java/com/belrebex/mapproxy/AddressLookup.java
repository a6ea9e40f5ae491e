/*
 * Builds text and binary geocoding requests for address, street, highway and cross-street lookups,
 * sends them through a ProxySocket, and turns the replies into addresses, street names or
 * cross-street lists. Each text request opens with a command name, joins fields as "%KEY=value"
 * inside "|"-separated sections and ends with "||". Every request is converted from UTF to ISO
 * before sending. When the caller passes no server set, the default MapProxyConfig server set for
 * the country is used. Replies are split on "|": the leading tokens are skipped and each later
 * token becomes one result, which the private parsers (and parseDDSResponse) turn into the return
 * types.
 */
package com.belrebex.mapproxy;

import com.telenav.kernel.util.datatypes.TnContext;
import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.route.routesegment.CrossAddress;
import com.belrebex.mapproxy.route.routesegment.CrossStreet;
import com.belrebex.mapproxy.route.routesegment.CrossStreetList;
import com.belrebex.mapproxy.route.routesegment.StreetRegion;
import com.belrebex.mapproxy.route.routesegment.StreetRegionList;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.util.Global;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

public class AddressLookup {
	/**
	 * Command names sit before the first "|" of a request; TCNT opens the prefix, highway and
	 * cross-street lookups in this class.
	 */
	public static final String AL_COMMAND_STR = "TCNT"; // common address lookup command
	/**
	 * Batch form written into the DDSBinWriter by the two batch methods in place of a text command
	 * line.
	 */
	public static final String BATCH_AL_COMMAND_STR = "TBCT"; // batch version of *TCNT
	public static final String	AL_ADDRESS_COMMAND_STR = "GADR";
	public static final String	AL_LSS_COMMAND_STR = "TLSS";
	public static final String AL_ZIP_TOKEN = "%ZIP=";

	/**
	 * <code> Return address which is nearest to the latitude/longitude and associated to the given street name
	 * @param strStreetName String name of the street to look for
	 * @param latlon LatLonPoint latitude/longitude around which look for
	 * @param isHighway boolean this is a highway name
	 * @param country Country to query against
	 * @return AddressStatus wrapper around list of ProxyAddresses matching this request, if found
	 * @throws ProxySocketException
	 */
	public static AddressStatus	findStreetAroundLatLon(String strStreetName, LatLonPoint latlon, boolean isHighway, Country country)
		throws ProxySocketException	{
		// Passes null context and server set, so the default server set for the country is used
		// and no CONTEXT field is sent.
		return findStreetAroundLatLon(strStreetName, latlon, isHighway, country, null, null);
	}
	
	/**
	 * Looks up a street near a point and builds ProxyAddress objects from the reply records that
	 * follow the status record, reading the count from the status record's N field. Returns
	 * EXACT_FOUND for one address, MULTIPLE_MATCH for more, and NOT_FOUND when the reply is empty
	 * or the count is missing or not positive.
	 */
	public static AddressStatus	findStreetAroundLatLon(String strStreetName, LatLonPoint latlon, boolean isHighway, Country country, TnContext context, ServerSet serverSet)
		throws ProxySocketException	{
		// Example without highway, country or context: name "MAIN ST" at 37.5,-122.1 gives
		// "TLSS|%SN=MAIN ST%LL=37.5,-122.1||".
		StringBuffer	request	= new StringBuffer(AL_LSS_COMMAND_STR);
		
		request.append("|" + "%SN="+strStreetName);
		request.append("%LL="+latlon.getLatString()+","+latlon.getLonString());
		
		if (country != null) {
			request.append("%COUNTRY=" + country.toString());
		}

		if (isHighway)	{
			request.append("|%HWY");
		}
		
		// When isHighway is set, this CONTEXT field follows "%HWY" in the second section;
		// otherwise it stays in the first section.
		request.append((null!=context)?("%CONTEXT=" +context.toContextString()):"");
		
		// The closing "||" ends the request.
		request.append("||");

		Global.P(3, "MapProxy::findStreetAroundLatLon()::req>>>>> \n"+request.toString()+"\n");
		
		// A caller-supplied server set takes precedence over the country default.
		if (null==serverSet)
			serverSet = MapProxyConfig.getDefaultInstance().getServerSet(country, true);
		ProxySocket proxySocket = new ProxySocket(serverSet);
		String	strResponse = "";
		String	strRequest	= "";

		try {
			// Conversion failures are rethrown as ProxySocketException, so callers only handle
			// that one checked type.
			strRequest	= ProxySocket.convertUtfToIso(request.toString());
		}
		catch (IOException	ioex)	{
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}
		
		strResponse	= proxySocket.ddsGeoCodingRequest(strRequest);
        
		// Element 0 is the status record; the address records start at index 1.
		Vector	rawAddresses	= parseDDSResponse(strResponse);
		
		if (rawAddresses.size() != 0) {
			int numAddresses	= -1;
			Properties statusProps	= (Properties)rawAddresses.firstElement();
			
			// The count stays -1 unless the status record carries both the S and N keys, and a
			// count of -1 falls through to NOT_FOUND.
			if (statusProps.containsKey("S") && statusProps.containsKey("N"))	{
				numAddresses	= Integer.valueOf(statusProps.getProperty("N"));
			}
			
			// The array is sized from N, not from the number of records actually received.
			if (numAddresses > 0)	{
				ProxyAddress	addresses[]	= new ProxyAddress[numAddresses];
				Vector			vecAddress	= new Vector();
				
				for (int i = 0; i < numAddresses; i++)	{
					ProxyAddress	address	= new ProxyAddress();
					Properties		props	= null;
					
					// Offset by one to skip the status record at index 0.
					props = (Properties)rawAddresses.elementAt(i + 1);
					
					if (props == null)
						break;

					address.setCountry(Country.valueOf(props.getProperty("COUNTRY")));
					address.setState(props.getProperty("STATE"));
					address.setCity(props.getProperty("CITY"));
					address.setZip(props.getProperty("ZIP"));
					address.setStreetName(props.getProperty("SN"));
					
					// LL holds "lat,lon" and is split at the first comma, so "37.5,-122.1" yields
					// 37.5 and -122.1.
					String	lLLatLon	= props.getProperty("LL");
					int	lOffset	= lLLatLon.indexOf(',');
					
					double	lLat	= Double.parseDouble(lLLatLon.substring(0, lOffset));
					double	lLon	= Double.parseDouble(lLLatLon.substring(lOffset + 1));
					address.setLatLon(new LatLonPoint(lLat, lLon));
					address.setStreetNumber(props.getProperty("NO"));
					vecAddress.addElement(address);
				}
				
				// Copies the collected addresses into the array sized from N.
				vecAddress.toArray(addresses);
				// The status depends only on the array length: length 1 gives EXACT_FOUND and any
				// other positive length gives MULTIPLE_MATCH.
				int status = ((addresses.length == 1) ? ProxyAddress.EXACT_FOUND : ProxyAddress.MULTIPLE_MATCH);
					
				return (new AddressStatus(status, addresses, ProxyAddress.strErrorMsgTable[status]));
			}
		}

		// Reached when the reply has no records or the count is not positive.
		return (new AddressStatus(ProxyAddress.NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.NOT_FOUND]));
	}
	
	public static Vector findCityWithPrefix(String state, String prefix, Country country)
	throws ProxySocketException {
		return findCityWithPrefix(state, prefix, country, null, null);
	}
	
	/**
	 * Finds cities whose names start with the prefix: the "*" after the prefix marks it as a
	 * prefix match. With state "CA", prefix "San" and no country or context, the request is
	 * "TCNT|%CITY=San*%STATE=CA|%M=100||".
	 */
	public static Vector findCityWithPrefix(String state, String prefix, Country country, TnContext context, ServerSet serverSet)
	throws ProxySocketException {
		String	request = AL_COMMAND_STR + "|%CITY=" + prefix + "*%STATE=" + state;
		if (country != null) request += "%COUNTRY=" + country.toString();
		
		request += "|%M=100";
		request += (null!=context)?("%CONTEXT=" +context.toContextString()):"";
		request += "||";

		Global.P(3, "MapProxy::findCityWithPrefix()::req>>>>> "+request+"\n");
		
		if (null==serverSet)
			serverSet = MapProxyConfig.getDefaultInstance().getServerSet(country, true);
		
		ProxySocket proxySocket = new ProxySocket(serverSet);
		
		String	strResponse = "";
		String	strRequest	= "";

		try {
			strRequest = ProxySocket.convertUtfToIso(request);
		}
		catch (IOException	ioex) {
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}
		
		strResponse = proxySocket.ddsGeoCodingRequest(strRequest);

		// Returns the text after "CITY=" in each result token.
		return parseAddressLookup(strResponse, "CITY=");
	}

	/**
	 * Sends all inputs in one binary request and returns one entry per input, in input order. Each
	 * entry is a Vector of street names matched for that input, or null when the reply had no
	 * status record for that input's RID.
	 */
	public static Vector	batchFindStreetWithPrefix(Vector	inputs)
	throws ProxySocketException {
		Vector	rids	= new Vector();
		Vector	results	= new Vector();
		
		try {
			DDSBinWriter	ddsBinWriter	= new DDSBinWriter(BATCH_AL_COMMAND_STR);
		
			// Overwritten on each pass, so the server set is chosen from the country of the last
			// input only.
			String	country	= new String();
			
			for (int i = 0; i < inputs.size(); i++) {
				AddressLookupInput	input	= (AddressLookupInput)inputs.get(i);
				country	= input.country;
				StringBuffer	request	= new StringBuffer();
				
				request.append("%CITY=" + input.city);
				request.append("%STATE=" + input.province);
				
				if (input.country != null) {
					request.append("%COUNTRY=" + input.country);
				}
			
				// The trailing "*" makes the street name a prefix match.
				request.append("%SN=" + input.street + "*");
				// The loop index is sent as RID, and reply records carry it back so results can be
				// matched to inputs.
				request.append("%RID=" + i);
						
				// Every input is written as a REQ parameter in the first record; the shared
				// options go in the next record.
				ddsBinWriter.writeParam("REQ", ProxySocket.convertUtfToIsoByte(request.toString()));
				
				rids.add(new Integer(i));
			}

			// Starts the record holding options common to all inputs: M, DS and a bare SN
			// parameter.
			ddsBinWriter.nextRecord();
			ddsBinWriter.writeParam("M", "100");
			ddsBinWriter.writeParam("DS", "Navtech");
			ddsBinWriter.writeParam("SN");
			
			// Converts the last input's country string to a Country to pick the server set.
			Country	c	= Country.valueOf(country);
				
			ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet(c, true);
			ProxySocket proxySocket = new ProxySocket(serverSet);
		
			byte[]	binRequest	= ddsBinWriter.toBytes();
			byte[] binResponse = proxySocket.ddsGeoCodingRequest(binRequest);
			binResponse = ProxySocket.convertIsoToUtfByte(binResponse);
				
			DDSBinParser	ddsParser	= new DDSBinParser(binResponse);
			Hashtable	record;
			Hashtable	matches	= new Hashtable();
			
			// Status records create an empty list for their RID; SN records then add to that list.
			// A name whose RID has no list yet is dropped, so the status record must come first.
			while ((record = ddsParser.nextRecord()) != null) {
				if (record.containsKey("STATUS") && record.containsKey("RID")) {
					matches.put(
						new Integer((String)((Vector)record.get("RID")).firstElement()),
						new Vector());
				}
				else if (record.containsKey("SN")) {
					// RID values arrive as strings and are converted to Integer so they match the
					// keys put in by the status branch.
					Integer	rid	= new Integer((String)((Vector)record.get("RID")).firstElement());
					
					if (matches.containsKey(rid))
						((Vector)matches.get(rid)).add(((Vector)record.get("SN")).firstElement());
				}
			}
				
			// Walks the RIDs in input order so the results line up with the inputs vector;
			// Hashtable.get returns null for an RID with no status record.
			Enumeration e = rids.elements();
	
			while (e.hasMoreElements()) {
				results.add((Vector)matches.get((Integer)e.nextElement()));
			}
		}
		catch (IOException ioex) {
			throw new ProxySocketException(
				MapproxyError.MAPPROXY_EXCEPTION,
				"exception: " + ioex.getClass().getName() + " : " + ioex.getMessage());
		}
		
		return results;
	}
	
	public static Vector findStreetWithPrefix(String state, String city, String prefix, Country country)
		throws ProxySocketException {
	  return findStreetWithPrefix(state, city, prefix, country, null, null);
	}
	
	/**
	 * Uppercases the prefix before building the request, then returns the street names taken from
	 * each result token. Example: state "CA", city "Oakland", prefix "bro" and no country or
	 * context give "TCNT|%CITY=Oakland%STATE=CA%SN=BRO*|%SN%DS=NavTech%M=100||".
	 */
	public static Vector findStreetWithPrefix(String state, String city, String prefix, Country country, TnContext context, ServerSet serverSet)
		throws ProxySocketException {
	  prefix = prefix.toUpperCase();
	  String request = AL_COMMAND_STR + "|%CITY=" + city + "%STATE=" + state;
	  if (country != null) request += "%COUNTRY=" + country.toString();
	  // The second section asks for SN to be returned with the DS and M options.
	  request += "%SN=" + prefix + "*"+"|%SN%DS=NavTech%M=100";
	  request += (null!=context)?("%CONTEXT=" +context.toContextString()):"";
	  request +=  "||";

	  String	strRequest	= "";
	  try {
		  strRequest	= ProxySocket.convertUtfToIso(request);
	  } catch (IOException	ioex) {
		  throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
	  }
	
	  if (Debug.ON) Global.P(3, "MapProxy::findStreetWithPrefix()::req>>>>> "+strRequest+"\n");
		
	  // Uses the caller's server set when given, otherwise the country default.
	  ServerSet serverSet2	= (null!=serverSet)?serverSet:MapProxyConfig.getDefaultInstance().getServerSet(country, true);
	  ProxySocket proxySocket = new ProxySocket(serverSet2);
	  String strResponse = proxySocket.ddsGeoCodingRequest(strRequest);
        
	  if (Debug.ON) Global.P(3, "MapProxy::findStreetWithPrefix()::ret<<<< "+strResponse+"\n");

	  // Each value is the text after the first "SN=" up to the end of the token, so any field
	  // after it stays attached.
	  Vector	vec	= parseAddressLookup(strResponse, "SN=");
	  Vector	retVec	= new Vector();

	  // Copies into a new Vector, logging each name when Debug.ON is set.
	  for (int i = 0; i < vec.size(); i++) {
		  String	strStreet	= (String)vec.elementAt(i);

		  if (Debug.ON)	{
			  Global.P("MapProxy::AddressLookup:findStreetWithPrefix():: main= " + strStreet);
		  }

		  retVec.add(strStreet);
	  }
		
	  return retVec;
	}

	/**
	 * <code> findStreetWithNearbyCity </code> may supply nearby cities based on nearby boolean
	 * @param state String
	 * @param city String
	 * @param prefix String
	 * @param country Country
	 * @param nearby boolean 
	 * @return StreetRegionList list of StreetRegions with centroids
	 * @throws ProxySocketException
	 */
	public static StreetRegionList findStreetWithNearbyCity(String state,
			String city, String prefix, Country country, boolean nearby)
			throws ProxySocketException {
		// Same street request as findStreetWithPrefix, except the prefix keeps its case, NEARBY
		// can be added and no CONTEXT is sent. The server set is always the country default.
		String request = AL_COMMAND_STR + "|%CITY=" + city + "%STATE=" + state;
		if (country != null)
			request += "%COUNTRY=" + country.toString();
		request += "%SN=" + prefix + "*" + "|%SN%DS=NavTech%M=100";
		// NEARBY is added to the options section only when asked for.
		if (nearby)
			request += "%NEARBY";
		request += "||";

		String strRequest = "";
		try {
			strRequest = ProxySocket.convertUtfToIso(request);
		} catch (IOException ioex) {
			throw new ProxySocketException(
					MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}

		if (Debug.ON)
			Global.P(3, "MapProxy::findStreetWithPrefix()::req>>>>> "
					+ strRequest + "\n");

		ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet(
				country, true);
		
		ProxySocket proxySocket = new ProxySocket(serverSet);
		String strResponse = proxySocket.ddsGeoCodingRequest(strRequest);
        
		if (Debug.ON)
			Global.P(3, "MapProxy::findStreetWithPrefix()::ret<<<< "
					+ strResponse + "\n");

		// Each result token becomes a StreetRegion through StreetRegion.parse.
		return parseStreetRegions(strResponse);
	}
	
	/**
	 * Zip-based variant of the street prefix lookup. It neither uppercases the prefix nor sends a
	 * context, and always uses the country's default server set.
	 */
	public static Vector	findStreetWithZip(String zip, String prefix, Country country)
	throws ProxySocketException {
		String	request = AL_COMMAND_STR + "|%ZIP=" + zip;
		
		if (country != null) request += "%COUNTRY=" + country.toString();
	
		request += "%SN=" + prefix + "*";
	  
		// Options and the closing "||" go in one append, since nothing optional follows.
		request += "|%SN%DS=NavTech%M=100||";

		String	strRequest	= "";

		try {
			strRequest	= ProxySocket.convertUtfToIso(request);
		}
		catch (IOException	ioex)	{
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}
		
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findStreetWithPrefix()::req>>>>> "+strRequest+"\n");
		}

		ServerSet	serverSet	= MapProxyConfig.getDefaultInstance().getServerSet( country, true);
		ProxySocket	proxySocket	= new ProxySocket(serverSet);
		String		strResponse	= proxySocket.ddsGeoCodingRequest( strRequest);
		
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findStreetWithPrefix()::ret<<<< "+strResponse+"\n");
		}

		Vector	vec		= parseAddressLookup(strResponse, "SN=");
		Vector	retVec	= new Vector();

		for (int i = 0; i < vec.size(); i++) {
			String	strStreet	= (String)vec.elementAt(i);

			if (Debug.ON)	{
				Global.P("MapProxy::AddressLookup:findStreetWithPrefix():: main= " + strStreet);
			}

			retVec.add(strStreet);
		}
		
		return (retVec);
	}
	
	/**
	 * Looks up highways by state, city and prefix, and returns the street names in the reply.
	 * Replies without "%STATUS=0%" give an empty Vector.
	 */
	public static Vector	findHighway(String strState, String strCity, String strPrefix, Country	country)
		throws ProxySocketException	{
		// No "*" is added here, unlike the street lookups, so the prefix is sent exactly as given
		// in HIGHWAY.
		String	strCommand	= AL_COMMAND_STR + "|%STATE=" +strState + "%CITY=" +strCity + "%HIGHWAY=" +strPrefix;

		if (country != null) strCommand += "%COUNTRY=" + country.toString();
		strCommand	+= "|%M=100||";

		String	strRequest	= "";

		try	{
			strRequest = ProxySocket.convertUtfToIso(strCommand);
		}
		catch (IOException	ioex)	{
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}
		
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findHighway()::req>>>>> "+strRequest+"\n");
		}
		
		ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet( country, true);
		ProxySocket proxySocket = new ProxySocket(serverSet);
		String strResponse = proxySocket.ddsGeoCodingRequest(strRequest);
        
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findStreetWithPrefix()::ret<<<< "+strResponse+"\n");
		}
		
		Vector	vec	= new Vector();

		// Only a reply containing "%STATUS=0%" is parsed; any other status returns the empty
		// Vector.
		if (-1 != strResponse.indexOf("%STATUS=0%"))	{
			String	sep	= "|";
			StringTokenizer	stok	= new StringTokenizer(strResponse,	sep);
			String	str	= "";

			// The first two tokens, the command echo and the status section, are read and
			// discarded.
			if (stok.hasMoreTokens())	{
				str = stok.nextToken();
			}

			if (stok.hasMoreTokens())	{
				str = stok.nextToken();
			}

			// Tokens without "%SN=" are ignored.
			while (stok.hasMoreTokens())	{
				str	= stok.nextToken();

				String	strSN	= "%SN=";
				int	pos	= str.indexOf(strSN);

				if (-1 != pos)	{
					// Searches from pos+1 to get past the "%" of the tag itself. The value ends at
					// the next "%" or the end of the token, so "%SN=I-80%LL=1,2" gives "I-80".
					int	posend	= str.indexOf("%", pos+1);

					if (-1 == posend)
						posend = str.length();

					vec.add(str.substring(pos+strSN.length(), posend));
				}
			}
		}

		return	vec;
	}
	
	public static StreetRegionList	findHighwayWithNearbyCity(String strState, String	strCity, String strPrefix, Country	country, boolean nearby)
	throws ProxySocketException	{
		return findHighwayWithNearbyCity(strState, strCity, strPrefix, country, nearby, null, null);
	}
	/**
	 * Looks up highways by city, state and prefix, optionally including nearby cities, and parses
	 * each result token into a StreetRegion.
	 */
	public static StreetRegionList	findHighwayWithNearbyCity(String strState, String	strCity, String strPrefix, Country	country, boolean nearby, TnContext context, ServerSet serverSet)
	throws ProxySocketException	{
		String	strCommand	= AL_COMMAND_STR + "|%CITY=" + strCity + "%STATE=" +strState;

		if (country != null)
			strCommand	+= "%COUNTRY=" + country.toString();
		// Unlike findHighway, this request asks for SN with the DS option in its second section.
		strCommand	+= "%HIGHWAY=" + strPrefix + "|%SN%DS=NavTech%M=100";
		if (nearby)
			strCommand	+= "%NEARBY";
		strCommand	+=  (null!=context)?("%CONTEXT=" +context.toContextString()):"";

		strCommand	+= "||";

		String	strRequest	= "";

		try {
			strRequest	= ProxySocket.convertUtfToIso(strCommand);
		}
		catch (IOException	ioex)	{
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}
		
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findStreetWithPrefix()::req>>>>> "+strRequest+"\n");
		}
		
		// fall back to the default server set when no set or no country is given
		ServerSet serverSet2	= (null!=serverSet&&null!=country)?serverSet:MapProxyConfig.getDefaultInstance().getServerSet(country, true);
		ProxySocket proxySocket = new ProxySocket(serverSet2);
		String strResponse = proxySocket.ddsGeoCodingRequest(strRequest);
        
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findStreetWithPrefix()::ret<<<< "+strResponse+"\n");
		}
		
		return	parseStreetRegions(strResponse);
	}
	
	public static Vector	findHighwayWithZip(String zip, String strPrefix, Country	country)
	throws ProxySocketException	{
		// Zip-based variant of findHighway that uses the same STATUS=0 check and "%SN=" extraction
		// on the reply.
		String	strCommand	= AL_COMMAND_STR + "|%ZIP=" + zip +	"%HIGHWAY=" + strPrefix;

		if (country != null)
			strCommand += "%COUNTRY=" + country.toString();
	  
		strCommand += "|%M=100||";

		String	strRequest	= "";

		try	{
			strRequest = ProxySocket.convertUtfToIso(strCommand);
		}
		catch (IOException	ioex)	{
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}
		
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findHighway()::req>>>>> "+strRequest+"\n");
		}
		
		ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet( country, true);
		ProxySocket proxySocket = new ProxySocket( serverSet);
		String strResponse = proxySocket.ddsGeoCodingRequest(strRequest);
        
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findStreetWithPrefix()::ret<<<< "+strResponse+"\n");
		}
		
		Vector	vec	= new Vector();

		// Same parsing as findHighway: the first two tokens are skipped, then the SN value is
		// taken from each later token that has one.
		if (-1 != strResponse.indexOf("%STATUS=0%")) {
			String	sep	= "|";
			StringTokenizer	stok	= new StringTokenizer(strResponse,	sep);
			String	str	= "";

			if (stok.hasMoreTokens())
				str = stok.nextToken();

			if (stok.hasMoreTokens())
				str = stok.nextToken();

			while (stok.hasMoreTokens())	{
				str	= stok.nextToken();

				String	strSN	= "%SN=";
				int	pos	= str.indexOf(strSN);

				if (-1 != pos)	{
					int	posend	= str.indexOf("%", pos+1);

					if (-1 == posend)
						posend = str.length();

					vec.add(str.substring(pos+strSN.length(), posend));
				}
			}
		}
		
		return	vec;
	}
	
	/**
	 * Batch cross-street lookup: one binary request, and for each input in input order a
	 * CrossStreetList, or null when no status record came back for its RID. As in
	 * batchFindStreetWithPrefix, the server set follows the last input's country.
	 */
	public static Vector	batchFindCrossStreet(Vector	inputs)
	throws ProxySocketException {
		Vector	rids	= new Vector();
		Vector	results	= new Vector();
		
		try {
			DDSBinWriter	ddsBinWriter	= new DDSBinWriter(BATCH_AL_COMMAND_STR);
		
			String	country	= new String();
			
			for (int i = 0; i < inputs.size(); i++) {
				AddressLookupInput	input	= (AddressLookupInput)inputs.get(i);
				country	= input.country;
				StringBuffer	request	= new StringBuffer();
				
				request.append("%CITY=" + input.city);
				request.append("%STATE=" + input.province);
				
				if (input.country != null) {
					request.append("%COUNTRY=" + input.country);
				}
			
				// No "*" is added, so the main street is sent as given, and XFILTER carries the
				// cross-street text for each input.
				request.append("%SN=" + input.street);
				request.append("%XFILTER=" + input.crossStreet);
				request.append("%RID=" + i);

				ddsBinWriter.writeParam(
					"REQ",
					ProxySocket.convertUtfToIsoByte(request.toString()));
					
				rids.add(new Integer(i));
			}

			// The options record asks for the cross-street name XSN and its coordinates XLL.
			ddsBinWriter.nextRecord();
			ddsBinWriter.writeParam("M", "100");
			ddsBinWriter.writeParam("DS", "Navtech");
			ddsBinWriter.writeParam("XSN");
			ddsBinWriter.writeParam("XLL");
		
			// Converts the country string of the last input.
			Country	c	= Country.valueOf(country);
		
			ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet(c, true);
			ProxySocket proxySocket = new ProxySocket(serverSet);
		
			byte[]	binRequest	= ddsBinWriter.toBytes();

			byte[] binResponse = proxySocket.ddsGeoCodingRequest(binRequest);
			binResponse = ProxySocket.convertIsoToUtfByte(binResponse);
		
			DDSBinParser	ddsParser	= new DDSBinParser(binResponse);
			Hashtable	record;
			Hashtable	matches	= new Hashtable();
			
			// Writes the request and the converted response to standard output on every call,
			// regardless of Debug.ON.
			System.out.println(">>>" + new String(ddsBinWriter.toBytes()));
			System.out.println("<<<" + new String(binResponse));
		
			while ((record = ddsParser.nextRecord()) != null) {
				// A status record with an RID starts an empty CrossStreetList for that input;
				// later XSN records add to it.
				if (record.containsKey("STATUS") && record.containsKey("RID")) {
					matches.put(
						new Integer((String)((Vector)record.get("RID")).firstElement()),
						new CrossStreetList());
				}
				else if (record.containsKey("XSN")) {
					Integer	rid	= new Integer((String)((Vector)record.get("RID")).firstElement());
					
					// Records whose RID has no list yet are skipped.
					if (matches.containsKey(rid)) {
						// XLL is "lat,lon"; ProxyUtility.split on ',' gives the latitude in
						// element 0 and the longitude in element 1.
						String[]	coords	=
							ProxyUtility.split(
								(String)((Vector)record.get("XLL")).firstElement(),
								',');
						CrossStreet	s	=
							new CrossStreet(
								(String)((Vector)record.get("XSN")).firstElement(),
								Double.parseDouble(coords[0]),
								Double.parseDouble(coords[1]));
								
						((CrossStreetList)matches.get(rid)).addElement(s);
					}
				}
			}
				
			// Keeps input order; Hashtable.get gives null for an RID that never had a status
			// record.
			Enumeration e = rids.elements();
	
			while (e.hasMoreElements()) {
				results.add(matches.get((Integer)e.nextElement()));
			}
		}
		catch (IOException ioex) {
			throw new ProxySocketException(
				MapproxyError.MAPPROXY_EXCEPTION,
				"exception: " + ioex.getClass().getName() + " : " + ioex.getMessage());
		}
		
		return results;
	}
	
	/**
	 * Passes an empty filter, which the full overload leaves out of the request.
	 */
	public static CrossStreetList	findCrossStreet(String state, String city, String street, Country country)
	throws ProxySocketException	{
		return(findCrossStreet(state, city, street, "", country));
	}

	public static CrossStreetList	findCrossStreetWithZip(String zip, String street, Country country)
		throws ProxySocketException	{
		return(findCrossStreetWithZip(zip, street, "", country));
	}

	public static CrossStreetList	findCrossStreet(String state, String city, String street, String filter, Country country)
	throws ProxySocketException	{
		return findCrossStreet(state, city, street, filter, country, null, null);
	}		
	/**
	 * Sends a cross-street request for one main street and returns the parsed list, stamped with
	 * the city, state and main street used and an empty zip.
	 */
	public static CrossStreetList	findCrossStreet(String state, String city, String street, String filter, Country country, TnContext context, ServerSet serverSet)
	throws ProxySocketException	{
		String	strCommand	= AL_COMMAND_STR + "|%CITY=" + city + "%STATE=" + state;

		if (country != null) strCommand	+= "%COUNTRY=" + country.toString();
		// XFILTER is added only for a non-null, non-empty filter. The options ask for XSN and XLL
		// with M=150, so "Main" in Oakland, CA with no filter, country or context gives
		// "TCNT|%CITY=Oakland%STATE=CA%SN=Main|%XSN%XLL%M=150||".
		strCommand	+= "%SN=" + street + (((null!=filter)&&(filter.length()>0))?("%XFILTER=" + filter):"") + "|%XSN%XLL%M=150" + ((null!=context)?("%CONTEXT=" +context.toContextString()):"") + "||";

		String	strRequest	= "";

		try {
			strRequest	= ProxySocket.convertUtfToIso(strCommand);
		}
		catch (IOException	ioex)	{
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}
		
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findCrossStreet():req>>>>> "+strRequest+"\n");
		}
		
		// Uses the caller's server set when given, otherwise the country default.
		ServerSet serverSet2 = (null!=serverSet)?serverSet:MapProxyConfig.getDefaultInstance().getServerSet(country, true);
		ProxySocket proxySocket = new ProxySocket(serverSet2);
		
		String strResponse = proxySocket.ddsGeoCodingRequest(strRequest);
        
if (Debug.ON)	{
	Global.P(3, "MapProxy::findCrossStreet():resp<<<< "+strResponse+"\n");
}

		// The setters stamp the request values onto the list after parsing; the reply itself does
		// not fill these fields.
		CrossStreetList	list	= parseXStreetLookup(strResponse);
		list.setCity(city);
		list.setState(state);
		list.setZip("");
		list.setMainStreet(street);
		
		return	list;
	}

	/**
	 * Zip-based cross-street lookup. It sends no context, always uses the default server set, and
	 * stamps the zip and main street on the list with empty city and state.
	 */
	public static CrossStreetList	findCrossStreetWithZip(String zip, String street, String filter, Country country)
		throws ProxySocketException {
		String	strCommand	= AL_COMMAND_STR + "|%ZIP=" + zip;
		
		if (country != null)
			strCommand	+= "%COUNTRY=" + country.toString();
		// The filter follows the same rule as findCrossStreet: it is added only when non-null and
		// non-empty.
		strCommand	+= "%SN=" + street + ((null!=filter&&filter.length()>0)?("%XFILTER=" + filter):"") + "|%XSN%XLL%M=150||";

		String	strRequest	= "";

		try	{
			strRequest	= ProxySocket.convertUtfToIso(strCommand);
		}
		catch (IOException	ioex)	{
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioex.getMessage());
		}
		
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findCrossStreet():req>>>>> "+strRequest+"\n");
		}
		
		ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet( country, true);
		ProxySocket proxySocket = new ProxySocket( serverSet);
		String strResponse = proxySocket.ddsGeoCodingRequest(strRequest);
		
		if (Debug.ON)	{
			Global.P(3, "MapProxy::findCrossStreet():resp<<<< "+strResponse+"\n");
		}

		CrossStreetList	list	= parseXStreetLookup(strResponse);
		
		list.setCity("");
		list.setState("");
		list.setZip(zip);
		list.setMainStreet(street);
		
		return	list;
	}

	/**
	 * <code> findCrossStreetsWithPrefix </code> returns cross streets 
	 * @param state String
	 * @param city String
	 * @param prefix String
	 * @param country Country
	 * @return Vector a list of cross streets
	 */
	public static Vector	findCrossStreetsWithPrefix(String state, String city,	String prefix, Country country)
	{
		// Returns each cross street of the street wrapped as a CrossAddress with its main street.
		// A ProxySocketException is logged and swallowed, so a failed lookup yields an empty
		// Vector instead of an error.
		Vector	retVec	= new Vector();

		try	
		{
			if (Debug.ON)
			{
				Global.P(3, "MapProxy:modified findCrossStreetsWithPrefix()");
			}
			CrossStreetList	crossst	= findCrossStreet(state, city, prefix, country);
		
			for (int i = 0; i < crossst.getNumElements(); i++)	{
				CrossStreet	cross	= crossst.elementAt(i);

				// The main street passed in comes from the SN value that parseXStreetLookup stored
				// on each CrossStreet.
				retVec.add(new CrossAddress(cross,	cross.getMainStreet()));
			}
		}
		catch (ProxySocketException lce)	{
			Global.P(lce.toString());
			lce.printStackTrace();
		}
    
		return retVec;
	}
	
	/**
	 * Keys each CrossAddress by its CrossStreet. Cross streets that compare equal as Hashtable
	 * keys keep only the last entry, and lookup errors are logged and give an empty table.
	 */
	public static Hashtable	findCrossStreetsWithPrefixAndZip(String zip, String streetName, Country country) {
		Hashtable	hash	= new Hashtable();

		try	{
			if (Debug.ON)	{
				Global.P(3, "MapProxy:modified findCrossStreetsWithPrefix()");
			}

			CrossStreetList	crossst	= findCrossStreetWithZip(zip, streetName, country);

			for (int i = 0; i < crossst.getNumElements(); i++)	{
				CrossStreet	cross	= crossst.elementAt(i);
				hash.put(
					cross,
					new CrossAddress(cross, cross.getMainStreet()));
			}
		}
		catch (ProxySocketException lce)	{
			Global.P(lce.toString());
			lce.printStackTrace();
		}

		return hash;
	}
	
	/**
	 * Same as the four-argument findCrossStreetsWithPrefix but passes a filter, so only cross
	 * streets matching it are requested.
	 */
	public static Vector	findCrossStreetsWithPrefix(String state, String city, String prefix, String filter, Country country)
	{
		Vector	retVec	= new Vector();

		try
		{
			if (Debug.ON)
			{
				Global.P(3, "MapProxy:modified findCrossStreetsWithPrefix()");
			}
			
			CrossStreetList	crossst	= findCrossStreet(state, city, prefix, filter, country);
		
			for (int i = 0; i < crossst.getNumElements(); i++)	{
				CrossStreet	cross	= crossst.elementAt(i);

				retVec.add(new CrossAddress(cross,	cross.getMainStreet()));
			}
		}
		catch (ProxySocketException lce)
		{
			Global.P(lce.toString());
			lce.printStackTrace();
		}
    
		return retVec;
	}
	
	/**
	 * Zip and filter variant. It swallows ProxySocketException like the other wrappers and returns
	 * whatever was collected.
	 */
	public static Vector	findCrossStreetsWithPrefixAndZip(String zip, String prefix,	String filter, Country country)	{
		Vector	retVec	= new Vector();

		try	{
			if (Debug.ON)	{
				Global.P(3, "MapProxy:modified findCrossStreetsWithPrefix()");
			}

			CrossStreetList	crossst	= findCrossStreetWithZip(zip, prefix, filter, country);

			for (int i = 0; i < crossst.getNumElements(); i++)	{
				CrossStreet	cross	= crossst.elementAt(i);
				retVec.add(new CrossAddress(cross,	cross.getMainStreet()));
			}
		}
		catch (ProxySocketException lce)	{
			Global.P(lce.toString());
			lce.printStackTrace();
		}

		return retVec;
	}
	
	/**
	 * Skips the first two tokens, the command echo and the status, and then returns, for each
	 * later "|" token, everything after the first occurrence of strKey.
	 */
	private static Vector	parseAddressLookup(String strResult, String strKey)	{
		Vector	vecRet	= new Vector();

		// A result of 7 characters or fewer is treated as empty and gives an empty Vector without
		// tokenizing.
		if (strResult.length() > 7)	{
			StringTokenizer	lstok	= new StringTokenizer(strResult, "|");
			// Both skipped tokens are read unconditionally, so a longer result must contain at
			// least two "|"-separated tokens.
			String	ltoken0		= lstok.nextToken();
			if (Debug.ON)
				Global.P(3, "Skip GCNT: " + ltoken0);

			String	ltoken1	= lstok.nextToken();

			if (Debug.ON)
				Global.P(3, "Skip status: " + ltoken1);

			while (lstok.hasMoreTokens())	{
				String	lToken	= lstok.nextToken();
				if (Debug.ON)
					Global.P(3, "Token back is " + lToken);

				// Cuts from just after the key to the end of the token, so "%CITY=SAN JOSE" with
				// key "CITY=" yields "SAN JOSE".
				String	lToken1	= lToken.substring(lToken.indexOf(strKey) + strKey.length());
				vecRet.addElement(lToken1);
			}
		}

		return	(vecRet);
	}

	/**
	 * Returns an empty list for a null result; otherwise skips the first two tokens and hands each
	 * later token to StreetRegion.parse.
	 */
	private static StreetRegionList parseStreetRegions(String strResult) {
		StreetRegionList list = new StreetRegionList();
		
		if (strResult == null) return list;
		String str = "";

		// The first two tokens are read without hasMoreTokens checks, so a non-null result needs
		// at least two of them.
		StringTokenizer stok = new StringTokenizer(strResult, "|");
		String token0 = stok.nextToken();
		String token1 = stok.nextToken();

		while (stok.hasMoreTokens()) {
			str = stok.nextToken();
			StreetRegion street = new StreetRegion();
			street.parse(str);
			list.addElement(street);
		}

		return list;
	}
	
	/**
	 * Turns each result token after the first two into a CrossStreet, with the cross-street name,
	 * main street name and coordinates and "NavTech" as the last argument. Results of 7 characters
	 * or fewer give an empty list.
	 */
	private static CrossStreetList	parseXStreetLookup(String	strResult)	{
		CrossStreetList	list	= new CrossStreetList();

		if (strResult.length() > 7)	{
			StringTokenizer	lstok	= new StringTokenizer(strResult,	"|");
			String	ltoken0		= lstok.nextToken();

			// Unlike parseAddressLookup, these skip messages are logged even when Debug.ON is off.
			Global.P(3, "Skip GCNT: " + ltoken0);

			String	ltoken1	= lstok.nextToken();

			Global.P(3, "Skip status: " + ltoken1);

			while (lstok.hasMoreTokens())	{
				try	{
					String	lToken	= lstok.nextToken();
					if (Debug.ON)
						Global.P(3, "Token back is " + lToken);

					// The cross-street name is tagged XSN; the leading "%" of "%SN=" on the next
					// line keeps that lookup from matching inside "%XSN=".
					String	xstreet	= ProxyUtility.parseToken(lToken, "%XSN=",	"%|");
					String	streetName	= ProxyUtility.parseToken(lToken, "%SN=",	"%|");

					// Tokens without an XLL pair give null and are skipped.
					String[]	lLL	= ProxyUtility.parsePair(lToken, "%XLL=",	"%|");

					// Cross streets whose name contains "ramp" in any letter case are left out.
					if (null != lLL) {
						// screen out sections that have the word "ramp" embedded
						if (xstreet.toLowerCase().indexOf("ramp") < 0) {
							// Element 0 of the pair is the latitude and element 1 the longitude.
							double	lLat	= Double.valueOf(lLL[0]).doubleValue();
							double	lLong	= Double.valueOf(lLL[1]).doubleValue();
							list.addElement(new CrossStreet(xstreet,	streetName,	lLat,	lLong, "NavTech"));
						}
					}
				}
				catch (Exception	e)	{
					// A token that fails to parse is logged and skipped, so one bad token does not
					// stop the others from being read.
					Global.P(3, "parsing xstreet error: " + e);
				}
			}
		}

		return list;
	}

	/**
	 * Geocodes a house number on a street in a city and state. It maps the reply's STATUS code to
	 * a ProxyAddress status and, on STATUS 0, returns every matching address.
	 */
	public static AddressStatus	addressLookup(String strState, String strCity, String strStreet, String strNumber, Country	country)
		throws ProxySocketException	{
		// State is only checked for null, while city, street and number must also be non-empty.
		// Any failed check returns CITY_NOT_FOUND without contacting a server.
		if (null == strState || null == strCity || strCity.length() == 0 ||
		null == strStreet || strStreet.length() == 0 ||
		null == strNumber || strNumber.length() == 0)	{
			Global.P(3, "----MapProxy::addressLookup(): one or more inputs empty, returning");
			Global.P(3, "\tState: " + strState);
			Global.P(3, "\tCity: " + strCity);
			Global.P(3, "\tStreet: " + strStreet);
			Global.P(3, "\tNumber: " + strNumber);
			
			return	(new AddressStatus(ProxyAddress.CITY_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.CITY_NOT_FOUND]));
		}

		// Uses the TADR command with the address fields in the first section and an LL request in
		// the second.
		String strCommand	= "TADR|%NO="+strNumber+"%SN="+strStreet+"%CITY="+strCity+"%STATE="+strState;

		if (country != null) strCommand	+= "%COUNTRY=" + country.toString();
		strCommand += "|%LL||";
		
		String	strRequest = "";
		try {
			strRequest	= ProxySocket.convertUtfToIso(strCommand);
		}
		catch (IOException ioe) {
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioe.getMessage());
		}
		
		Global.P(3, "MapProxy::addressLookup():req>>>>> "+strRequest+"\n");
		
		ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet( country, true);
		ProxySocket proxySocket = new ProxySocket( serverSet);
		String strResponse = proxySocket.ddsGeoCodingRequest( strRequest);
        
		if (Debug.ON)
			Global.P(3, "MapProxy::addressLookup():resp<<<<"+strResponse);

		// Element 0 holds the STATUS and N fields, and the address records follow it.
		Vector	vpAddress	= parseDDSResponse(strResponse);
		
		if (vpAddress.size() == 0)	{
			return	(new AddressStatus(ProxyAddress.NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.NOT_FOUND]));
		}

		// Assumes the status record has a STATUS key; a missing key would make the equals calls
		// below throw.
		Properties	pStatus	= (Properties)vpAddress.firstElement();
		
		// STATUS codes map as 5 to ZIP_NOT_FOUND, 4 to COUNTRY_NOT_FOUND, 3 to NOT_FOUND, 2 to
		// STREET_NOT_FOUND and 1 to CITY_NOT_FOUND; any code not listed falls through to
		// NOT_FOUND.
		if (pStatus.getProperty("STATUS").equals("5"))	{
			return	(new AddressStatus(ProxyAddress.ZIP_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.ZIP_NOT_FOUND]));
		}
		else if (pStatus.getProperty("STATUS").equals("4"))	{
			return	(new AddressStatus(ProxyAddress.COUNTRY_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.COUNTRY_NOT_FOUND]));
		}
		else if (pStatus.getProperty("STATUS").equals("3"))	{
			return	(new AddressStatus(ProxyAddress.NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.NOT_FOUND]));
		}
		else if (pStatus.getProperty("STATUS").equals("2"))	{
			return	(new AddressStatus(ProxyAddress.STREET_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.STREET_NOT_FOUND]));
		}
		else if (pStatus.getProperty("STATUS").equals("1"))	{
			return	(new AddressStatus(ProxyAddress.CITY_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.CITY_NOT_FOUND]));
		}
		else if (pStatus.getProperty("STATUS").equals("0"))	{
			// The array is sized from N, and address records are placed at index i-1.
			ProxyAddress[]	ptAddress	= new ProxyAddress[Integer.parseInt(pStatus.getProperty("N"))];

			for (int i = 1; i < vpAddress.size(); i++)	{
				Properties	pAddress	= (Properties)vpAddress.elementAt(i);
				String	lLLatLon	= pAddress.getProperty("LL");
				int	lOffset	= lLLatLon.indexOf(',');
				double	lLat	= Double.parseDouble(lLLatLon.substring(0, lOffset));
				double	lLon	= Double.parseDouble(lLLatLon.substring(lOffset + 1));

				// The street line is the caller's number plus the returned street name, so "12"
				// and "MAIN ST" give "12 MAIN ST". The other fields come from the reply.
				ptAddress[i-1]	= new ProxyAddress(strNumber + " " + pAddress.getProperty("SN"), pAddress.getProperty("CITY"), pAddress.getProperty("STATE"), pAddress.getProperty("ZIP"), lLat, lLon);
			}

			// More than one address gives MULTIPLE_MATCH; otherwise EXACT_FOUND.
			int	status	= ((ptAddress.length > 1) ? ProxyAddress.MULTIPLE_MATCH : ProxyAddress.EXACT_FOUND);
			return	(new AddressStatus(status, ptAddress, ProxyAddress.strErrorMsgTable[status]));
		}
		
		return	(new AddressStatus(ProxyAddress.NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.NOT_FOUND]));
	}
	
	/**
	 * Zip-based form of addressLookup that uses the same TADR request shape, STATUS mapping and
	 * address building.
	 */
	public static AddressStatus	addressLookupWithZip(String zip, String prefix, String number, Country country)
	throws ProxySocketException	{
		// Here zip, street prefix and number must all be non-null and non-empty; any failed check
		// returns CITY_NOT_FOUND.
		if (null == zip||zip.length()==0||null == prefix||prefix.length()==0||null == number||number.length()==0)	{
			Global.P(3, "----MapProxy::addressLookup(): one or more inputs empty, returning");
			Global.P(3, "\tZip: " + zip);
			Global.P(3, "\tStreet: " + prefix);
			Global.P(3, "\tNumber: " + number);
			
			return (new AddressStatus(ProxyAddress.CITY_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.CITY_NOT_FOUND]));
		}

		// Sends the zip in place of city and state; the prefix goes in SN exactly as given, with
		// no "*".
		String strCommand	= "TADR|%NO=" +number+ "%SN=" +prefix+ "%ZIP="+zip;

		if (country != null) strCommand	+= "%COUNTRY=" + country.toString();
		strCommand	+= "|%LL||";
		
		String	strRequest = "";
		try {
			strRequest = ProxySocket.convertUtfToIso( strCommand);
		}
		catch (IOException ioe) {
			throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioe.getMessage());
		}
		Global.P(3, "MapProxy::addressLookup():req>>>>> "+strRequest+"\n");
		
		ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet( country, true);
		ProxySocket proxySocket = new ProxySocket( serverSet);
		
		String strResponse = proxySocket.ddsGeoCodingRequest( strRequest);
        
		if (Debug.ON) Global.P(3, "MapProxy::addressLookup():resp<<<<"+strResponse);

		Vector vpAddress = parseDDSResponse( strResponse);
		if (vpAddress.size() == 0) {
			return (new AddressStatus( ProxyAddress.NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.NOT_FOUND]));
		}
		
		Properties pStatus = (Properties)vpAddress.firstElement();
		
		// Same code-to-status mapping as addressLookup.
		if (pStatus.getProperty("STATUS").equals("5")) return (new AddressStatus( ProxyAddress.ZIP_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.ZIP_NOT_FOUND]));
		else if (pStatus.getProperty("STATUS").equals("4")) return (new AddressStatus( ProxyAddress.COUNTRY_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.COUNTRY_NOT_FOUND]));
		else if (pStatus.getProperty("STATUS").equals("3")) return (new AddressStatus( ProxyAddress.NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.NOT_FOUND]));
		else if (pStatus.getProperty("STATUS").equals("2")) return (new AddressStatus( ProxyAddress.STREET_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.STREET_NOT_FOUND]));
		else if (pStatus.getProperty("STATUS").equals("1")) return (new AddressStatus( ProxyAddress.CITY_NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.CITY_NOT_FOUND]));
		else if (pStatus.getProperty("STATUS").equals("0")) {
			// Same construction as addressLookup: slot i-1 holds record i, and the street line is
			// the number followed by the returned SN.
			ProxyAddress[] ptAddress = new ProxyAddress[Integer.parseInt(pStatus.getProperty("N"))];
			for (int i=1; i < vpAddress.size(); i++) {
				Properties pAddress = (Properties)vpAddress.elementAt(i);
				String lLLatLon = pAddress.getProperty("LL");
				int lOffset = lLLatLon.indexOf(',');
				double lLat = Double.parseDouble(lLLatLon.substring(0, lOffset));
				double lLon = Double.parseDouble(lLLatLon.substring(lOffset+1));
				ptAddress[i-1] = new ProxyAddress( number+" "+pAddress.getProperty("SN"), pAddress.getProperty("CITY"), pAddress.getProperty("STATE"), pAddress.getProperty("ZIP"), lLat, lLon);
			}
			int status = ((ptAddress.length > 1)?ProxyAddress.MULTIPLE_MATCH:ProxyAddress.EXACT_FOUND);
			return new AddressStatus( status, ptAddress, ProxyAddress.strErrorMsgTable[status]);
		}
		return (new AddressStatus( ProxyAddress.NOT_FOUND, null, ProxyAddress.strErrorMsgTable[ProxyAddress.NOT_FOUND]));
	}
	
	/**
	 * Skips the first "|" token and turns each later section into a Properties of its
	 * "%"-separated fields; callers read element 0 as the status record. Example:
	 * "TADR|%STATUS=0%N=1|%SN=MAIN ST%LL=1,2||" gives {STATUS=0, N=1} and {SN=MAIN ST, LL=1,2}.
	 */
	protected static Vector	parseDDSResponse(String	strResponse)	{
		Vector	vecRet	= new Vector();
		// StringTokenizer drops empty tokens, so the trailing "||" and each leading "%" add no
		// empty entries.
		StringTokenizer	lstok	= new StringTokenizer(strResponse,	"|");
		String	lstr	= lstok.nextToken();

		while (lstok.hasMoreTokens())	{
			Properties	pItem	= new Properties();
			String lValues	= lstok.nextToken();
			StringTokenizer	ltoks	= new StringTokenizer(lValues,	"%");

			// Fields are split only on "%", so a value that contains "%" would be split into
			// separate fields.
			while (ltoks.hasMoreTokens())	{
				String	lToken	= ltoks.nextToken();
				int	lEqIndex	= lToken.indexOf('=');

				// A bare flag such as "SN", or a field such as "ZIP=" with nothing after the equal
				// sign, is stored with the value "true".
				if (-1	== lEqIndex || (lEqIndex + 1) == lToken.length())	{
					// no equal sign or no characters after equal sign set to "true"
					pItem.put(lToken,	"true");
				}
				else {
					// Splits at the first "=", so any later "=" characters stay in the value.
					pItem.put(lToken.substring(0, lEqIndex),	lToken.substring(lEqIndex + 1));
				}
			}

			vecRet.add(pItem);
		}

		return (vecRet);

	}
	
	/**
	 * Returns the first address found. When none is found, it returns a placeholder built from the
	 * number and street and "city, state", carrying the lookup's status code and explanation.
	 */
	public static ProxyAddress	findStreetAddress(String strState, String strCity, String strStreet, String strNumber, Country country)
	throws ProxySocketException	{
		AddressStatus as = addressLookup(strState, strCity, strStreet, strNumber, country);
		if (null == as) return null;

		ProxyAddress ret = null;
		// Lookup failures come back as an AddressStatus with no addresses, and their status
		// becomes the placeholder's error code.
		if (0 == as.getNumAddresses()) {
			ret = new ProxyAddress(strNumber + " " + strStreet, strCity + ", " + strState);
			ret.setErrorCode(as.getStatus());
			ret.setErrorMessage(as.getExplanation());
		}
		else ret = as.getFirstAddress();

		return ret;
	}
	
	/**
	 * Zip form of findStreetAddress. Its placeholder is built from "number prefix" and the zip,
	 * with the failing status and explanation copied onto it.
	 */
	public static ProxyAddress	findStreetAddressWithZip(String zip, String prefix, String number, Country country)
	throws ProxySocketException	{
		AddressStatus as = addressLookupWithZip(zip, prefix, number, country);
		if (null == as) return null;

		ProxyAddress ret = null;
		if (0 == as.getNumAddresses()) {
			ret = new ProxyAddress( number+" "+prefix, zip);
			ret.setErrorCode(as.getStatus());
			ret.setErrorMessage(as.getExplanation());
		}
		else ret = as.getFirstAddress();

		return ret;
	}
	
	public static	void main(String[] args) {
	}
}
