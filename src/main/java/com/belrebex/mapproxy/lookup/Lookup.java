package com.belrebex.mapproxy.lookup;

import com.telenav.kernel.util.datatypes.TnContext;
import com.belrebex.mapproxy.AddressStatus;
import com.belrebex.mapproxy.DDSBinParser;
import com.belrebex.mapproxy.DDSBinWriter;
import com.belrebex.mapproxy.MapproxyError;
import com.belrebex.mapproxy.ProxySocket;
import com.belrebex.mapproxy.ProxySocketException;
import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.util.Global;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * @class define the functions for geocoding
 */
public class Lookup
{
  /**
   * @function batchGeocoding to geocode a batch of addresses in one request.
   * @param vGeocoding the <code>AddressInput</code> objects to geocode
   * @param datasetId the dataset
   * @param routingMode the routing mode
   * @return <code>Vector</code> of <code>AddressStatus</code>, in the order of the input
   * @exception ProxySocketException
   */
  public static Vector batchGeocoding(Vector vGeocoding, String datasetId, int routingMode) 
    throws ProxySocketException
  {
    // One AddressStatus per input address, in input order, each holding every match returned for
    // that address.
    Vector results = new Vector();
    // Holds the RID of each address, 0 to n-1, so the unordered response can be put back into
    // request order.
    Vector orderVec = new Vector();   // This Vector is used for keeping the original order of addresses in the request
    try
    {
      // Convert the Address in Vector into Deg format string
      DDSBinWriter ddsbw = new DDSBinWriter(LookupConfig.BATCH_GEO_LOOKUP_TOKEN); // Token = LBLK
      Enumeration elms = vGeocoding.elements(); 
      int i = 0;
      // Ends up as the last address's country. The whole batch goes to the server set for that
      // country. It is null when the batch is empty.
      Country countrycode = null; //country code of the last address, used to pick the server set
      while(elms.hasMoreElements())
      {
        AddressInput input = (AddressInput)elms.nextElement();
        countrycode = input.country;
        StringBuffer bgTemp = new StringBuffer();
        bgTemp.append ("%LINE1=" + input.firstLine);
        bgTemp.append ("%LINE2=" + input.lastLine);
        // The RID is the address's position in the input. Response records carry it back so they
        // can be matched to their address.
        bgTemp.append ("%RID=" + i);
        if (null != input.country) bgTemp.append ("%G0=" + input.country);
        byte[] reqBytes = ProxySocket.convertUtfToIsoByte(bgTemp.toString());
        // Read the address from the request in a parallel order and put them in a Vector   
        ddsbw.writeParam ("REQ", reqBytes);
        orderVec.add(new Integer(i));
        i++;
      }
      // Controls go in their own record after all the address records.
      ddsbw.nextRecord(); //New record for controls
      ddsbw.writeParam ("M",routingMode+"");
      ddsbw.writeParam ("DS", datasetId);
      ddsbw.writeParam ("LL");
      //get appropriated serverSet by "countrycode"
      ServerSet serverSet = MapProxyConfig.getDefaultInstance().getServerSet(countrycode,true);
      byte[] bs = ddsbw.toBytes();
      
      ProxySocket ps = new ProxySocket(serverSet);
      byte[] response = ps.ddsGeoCodingRequest(bs);
      byte[] buf = ProxySocket.convertIsoToUtfByte(response);
      DDSBinParser ddsbp = new DDSBinParser(buf);
      Hashtable statusByRid = new Hashtable();
      Hashtable addressesByRid = new Hashtable();
      Hashtable record;
      while(null != (record = ddsbp.nextRecord()))
      {
        // A status record opens the match list for its RID. Match records for that RID are kept
        // only if its status record came first.
        if(record.containsKey("S") && record.containsKey("RID"))
        {
          // ErrCode and ErrMsg must both be present in a status record, and ErrCode must be
          // numeric.
          AddressStatus statusBg = new AddressStatus(Integer.parseInt((String)((Vector)record.get("ErrCode")).firstElement()), null, (String)((Vector)record.get("ErrMsg")).firstElement());
          Integer idRid = new Integer((String)((Vector)record.get("RID")).firstElement());
          statusByRid.put(idRid, statusBg);
          addressesByRid.put(idRid, new Vector());
        }
        else if(record.containsKey("LL") || record.containsKey("XLL")   )
        {
          Integer rid = new Integer((String)((Vector)record.get("RID")).firstElement());
          // Drops matches whose RID had no earlier status record.
          if (!addressesByRid.containsKey(rid)) continue;

          ProxyAddress address = new ProxyAddress();    
          if(record.containsKey("ErrCode"))
              address.setErrorCode(Integer.parseInt((String)((Vector)record.get("ErrCode")).firstElement()));
          if(record.containsKey("ErrMsg")) 
              address.setErrorMessage((String)((Vector)record.get("ErrMsg")).firstElement());
          if(record.containsKey("G0")) 
              address.setCountry(Country.valueOf((String)((Vector)record.get("G0")).firstElement()));
          if(record.containsKey("G1")) 
              address.setState((String)((Vector)record.get("G1")).firstElement());
          if(record.containsKey("G4")) 
              address.setCity((String)((Vector)record.get("G4")).firstElement());
          if(record.containsKey("G5")) 
              address.setNameArea((String)((Vector)record.get("G5")).firstElement());
          if(record.containsKey("G6")) 
              address.setZip((String)((Vector)record.get("G6")).firstElement());
          if(record.containsKey("SN")) 
              address.setStreetName((String)((Vector)record.get("SN")).firstElement());
          if(record.containsKey("NO")) 
              address.setStreetNumber((String)((Vector)record.get("NO")).firstElement());
          if(record.containsKey("XSN")) 
              address.setXstreetName((String)((Vector)record.get("XSN")).firstElement());
          if(record.containsKey("AZ"))
          {
              // AZ is "min-max". For example, "100-198" gives the range 100 to 198.
              String[] sAZ = ProxyUtility.split((String)((Vector)record.get("AZ")).firstElement(),'-');
              address.setStreetNumberRange(Integer.parseInt(sAZ[0]),Integer.parseInt(sAZ[1]));
          }
          if(record.containsKey("LL"))
          {
              String[] s = ProxyUtility.split((String)((Vector)record.get("LL")).firstElement(),',');
              address.setLatLon(new LatLonPoint(Double.parseDouble(s[0]),Double.parseDouble(s[1])));
          }
          /* XLL has higher priority, thus latlon point should use it, if it exist */
          if(record.containsKey("XLL")) 
          {
            String[] xStr = ProxyUtility.split((String)((Vector)record.get("XLL")).firstElement(),',');
            address.setLatLon(new LatLonPoint(Double.parseDouble(xStr[0]),Double.parseDouble(xStr[1])));
          }
          Vector bgVec;
          bgVec = (Vector)addressesByRid.get(rid);
          bgVec.add(address);
        }
      }
      //to order the address by original order
      Enumeration bgelms = orderVec.elements();
      // Every RID sent must have come back in a status record. Otherwise both lookups below yield
      // null.
      while(bgelms.hasMoreElements()  )
      {
        Integer intRID = (Integer) bgelms.nextElement();
        AddressStatus status = (AddressStatus)statusByRid.get(intRID);
        Vector geoaddressvec = (Vector)addressesByRid.get(intRID);
        ProxyAddress[] geocodingAddress = new ProxyAddress[geoaddressvec.size()];
        // This reuses i, which is no longer needed for RIDs.
        for (i=0;i<geoaddressvec.size();i++)
          geocodingAddress[i] = (ProxyAddress)geoaddressvec.get(i);
        status.setAddresses(geocodingAddress);
        results.add(status);
      }
    }
    catch (IOException ioe)
    {
      // Any I/O failure is reported as code 400, with the exception class and message.
      throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, "exception: " + ioe.getClass().getName() + " : " +ioe.getMessage());
    }
    return results;
  }
  
 

  /**
   * @function geocoding to get the geocoding result for an address.
   * @param firstLine the street line
   * @param lastLine the city/state/zip line
   * @param country the country
   * @param dataset the dataset
   * @param routingMode the routing mode
   * @return <code>AddressStatus</code> 
   * @exception ProxySocketException
   */
  public static AddressStatus geocoding(String firstLine, String lastLine, Country country, String dataset, String routingMode )
    throws ProxySocketException
  {
    // The dataset is passed to the server through the context string, not as a control.
    TnContext tc = new TnContext();
    tc.addProperty("dataset", dataset);
    //get appropriated serverSet by "countrycode"
    MapProxyConfig mapProxyConfig = MapProxyConfig.getDefaultInstance();
    // The server set is chosen by country, as in the batch call.
    ServerSet serverSet = mapProxyConfig.getServerSet(country, true);
    return geocoding(tc, firstLine, lastLine, country, routingMode, serverSet);
  }
  /**
   * 
   * @param tc the context sent with the request
   * @param firstLine the street line
   * @param lastLine the city/state/zip line
   * @param country the country
   * @param routingMode the routing mode
   * @param ss the server set to send the request to
   * @return 
   * @throws ProxySocketException
   */
  public static AddressStatus geocoding(TnContext tc, String firstLine, String lastLine, Country country, String routingMode, ServerSet ss)
    throws ProxySocketException
  {
    String context = "";
    Vector vtGeoResult = new Vector();
    int    nErrCode = 0;
    int recordCount = 0;
    
    // A blank last line returns status 6 with no addresses, and no request is sent.
    if (null == lastLine || lastLine.trim().length() == 0)
    {
      return new AddressStatus(ProxyAddress.CITY_NOT_FOUND, null);
    }
    /**
     * Remove trailing invalid characters to prevent request errors
     */                                      
    lastLine = LookupParser.trimRight(lastLine, LookupConfig.INVALID_CHARACTERS);
    firstLine = LookupParser.trimRight(firstLine, LookupConfig.INVALID_CHARACTERS);
    ProxyAddress inputAddress = new ProxyAddress(firstLine, lastLine);
    inputAddress.setCountry(country);
    Global.P("===========================");
    Global.P(inputAddress.getStreetNumber());
    //when request "geocoding" with state and without country, the country may be a wrong default one
    LookupParser.checkProxyAddressState(inputAddress);
    DdsRequest geocodingRequest = new DdsRequest();
    geocodingRequest.setToken(LookupConfig.LKUP_WRAPR_TOKEN);
    geocodingRequest.addInput("LINE1", firstLine);
    geocodingRequest.addInput("LINE2", lastLine);
    if(null!=country)
      geocodingRequest.addInput("G0", country.toString());
    // Only the M control depends on routingMode. LL is always requested.
    if(null != routingMode)
      geocodingRequest.addControl("M", routingMode);
      geocodingRequest.addControl("LL");
    context = tc.toContextString();    
    geocodingRequest.addControl("CONTEXT",context);
    String request = geocodingRequest.toString();
    ProxySocket ps = new ProxySocket(ss);
    
    Global.P("===========================");
    Global.P(request);
    
    String response;
    try
    {
    	// The request is converted to ISO before sending. The response is used as returned.
    	response = ps.ddsGeoCodingRequest(ProxySocket.convertUtfToIso(request));
    }
    catch (IOException ioe)
    {
        // An I/O failure becomes code 400 with only the exception message.
        throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, ioe.getMessage());
    }
    DdsResponse geocodingResponse = new DdsResponse(response);
    recordCount = geocodingResponse.getCount();            
    
    // With no records, the response's own status code and message are returned, with no addresses.
    if (recordCount <= 0)
    {
      return new AddressStatus(geocodingResponse.getStatusCode(), null, geocodingResponse.getStatusMessage());
    }
    for (int idxRec = 0; idxRec < recordCount; idxRec++)
    {
      // These stay NaN unless the chosen coordinate string yields a value.
      double dLat = Double.NaN;
      double dLng = Double.NaN;
      int    nMinHsNr = 0;
      int    nMaxHsNr = 0;
      
      String tdGeCountryCode = geocodingResponse.get("G0",idxRec);
      String tdGeXStreetNr  = geocodingResponse.get("XSN",idxRec);
      String tdGeCity = geocodingResponse.get("G4",idxRec);
      String tdGeCounty = geocodingResponse.get("G2", idxRec);
      String tdGeoDistrict = geocodingResponse.get("G5",idxRec);
      String tdGeStreetName = geocodingResponse.get("SN",idxRec);
      String tdGeState  = geocodingResponse.get("G1",idxRec);
      String tdGeZip    = geocodingResponse.get("G6",idxRec);
      String tdStreetNr = geocodingResponse.get("NO",idxRec);
      String strErrCode = geocodingResponse.get("ErrCode", idxRec);
      String LL = geocodingResponse.get("LL", idxRec);
      String XLL = geocodingResponse.get("XLL", idxRec);
      String strAZ = geocodingResponse.get("AZ", idxRec);
      String dataset = geocodingResponse.get("DS",idxRec);

      String[] latLngInfo;
      String[] tdAZ2;
      // XLL is used only if it has two or more characters and no ",,". Otherwise LL is used, even
      // when XLL is present.
      if(null!=XLL && isLegalSplit(XLL,',')  )
          latLngInfo = ProxyUtility.split(XLL,',');
      else
          latLngInfo = ProxyUtility.split(LL,',');
      if(null!=strAZ && isLegalSplit(strAZ,'-')  )
          tdAZ2 = ProxyUtility.split(strAZ,'-');  
      else
          tdAZ2 = ProxyUtility.split("0-0",'-');       
      
      if(null!=latLngInfo[0]  ) dLat = Double.parseDouble(latLngInfo[0]);
      if(null!=latLngInfo[1]  ) dLng = Double.parseDouble(latLngInfo[1]);
      if(null!=tdAZ2[0]  ) nMinHsNr = Integer.parseInt(tdAZ2[0]);
      if(null!=tdAZ2[1]  ) nMaxHsNr = Integer.parseInt(tdAZ2[1]);

      
      if(null==tdStreetNr) tdStreetNr = "";
      // nErrCode lives outside the loop. A record without ErrCode keeps the previous record's
      // code.
      if(null!=strErrCode) nErrCode = Integer.parseInt(strErrCode);
      ProxyAddress addr = null;
      // With no street number the line starts with a space. For example, "" plus "MAIN ST" gives "
      // MAIN ST".
      if(null!=tdGeStreetName)
          addr = new ProxyAddress(tdStreetNr + " " + tdGeStreetName, tdGeCity, tdGeState,tdGeZip, dLat,dLng);
      else
          addr = new ProxyAddress("", tdGeCity, tdGeState,tdGeZip, dLat,dLng);
      if(null!=tdStreetNr)
          addr.setStreetNumber(tdStreetNr);
      if(null!=tdGeCountryCode)
          addr.setCountry(Country.valueOf(tdGeCountryCode));
      if(null!=tdGeCounty)
          addr.setCounty(tdGeCounty);
      if(null!=tdGeStreetName)
          addr.setStreetName(tdGeStreetName);
      if(null!=tdGeoDistrict)
          addr.setNameArea(tdGeoDistrict);     
      if(null!=tdGeXStreetNr)
          addr.setXstreetName(tdGeXStreetNr);
      // The address is marked as an intersection whenever XLL is present, even if its LL
      // coordinates were used.
      if(null!=XLL)
          addr.setAnIntersection(true);       
      addr.setStreetNumberRange(nMinHsNr, nMaxHsNr);
      // Codes 0 to 16 index strErrorMsgTable. Other codes are not copied to the address.
      if(nErrCode<=16&&nErrCode>=0)
      {
          addr.setErrorCode(nErrCode);
          addr.setErrorMessage(ProxyAddress.strErrorMsgTable[nErrCode]);
      }
      
      if (null != dataset)
          addr.setGeocodingSource(dataset);
      
      vtGeoResult.addElement(addr);          
    }// All address records have decoded
    // more than one match is reported as error code 1
    nErrCode = vtGeoResult.size()>1 ? ProxyAddress.MULTIPLE_MATCH : nErrCode;               

    ProxyAddress[] add = new ProxyAddress[vtGeoResult.size()];
    vtGeoResult.toArray(add);               
    
    return new AddressStatus(nErrCode, add);
    
  }
  /**
   * @function isLegalSplit return true if arg has at least two characters and no two adjacent separators.
   * @param <code>String</code> 
   * @return <code>boolean</code>
   */
  private static boolean isLegalSplit(String arg, char spliter)
  {
    // "1,2" passes, "1,,2" fails and "," fails on length. The separator need not appear, so "12"
    // passes.
    if(arg == null || arg.length() < 2) return false;
    int len = arg.length();
    len--;
    for(int i = 0; i < len; i++)
    {
      char c1 = arg.charAt(i);
      char c2 = arg.charAt(i+1);
      if(c1 == spliter && c2 == spliter) return false;          
    }
    return true;
        
  }
}
