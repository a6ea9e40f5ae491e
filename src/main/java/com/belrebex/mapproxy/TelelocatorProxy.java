package com.belrebex.mapproxy;

import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.io.Serializable;

/**
   The purpose of this class is to act as a Proxy for Map Browser
   Applications such as Map Browser.  It provides facilities to get
   a route between two points. 
*/

public class TelelocatorProxy implements Serializable  {
  private static final long serialVersionUID = 457358763485239L;

  /**
   * Maximum number of response characters written to the debug log; longer responses are logged as
   * a prefix followed by " ....".
   */
  private static int NUMBER_OF_CHARS_TO_PRINT = 100;

  /**
   * This method performs a route request and gets back summary 
   * information such as distance, etc...
   * @param orig   the origin address
   * @param dest   the destination address
   * @param nStyle the style used to define the route
   */
  public static TlRoute getRouteSummary(ProxyAddress orig, ProxyAddress dest, int nStyle)
    throws ProxySocketException
    {
    TlRoute routeSum = new TlRoute();
    // A request is sent only when both addresses are valid. Otherwise no socket is opened, error
    // code 4 is set, and the message names whichever side failed, or both.
    if ((orig.isValid()) && (dest.isValid()))
      routeSum.parseDdsResponse(sendTlRequest("LRTE", orig, dest, nStyle));
    else
      if (dest.isValid())
      {
        routeSum.setErrorCode(4); // set internal error
	routeSum.setErrorMessage("Origin Has Not Been Validated by Proxy Client Yet");
      }
    else
      if (orig.isValid())
      {
        routeSum.setErrorCode(4); // set internal error
	routeSum.setErrorMessage("Destination Has Not Been Validated by Proxy Client Yet");
      }
    else
      {
        routeSum.setErrorCode(4); // set internal error
	routeSum.setErrorMessage("Both Orig/Dest Have Not Been Validated Client Yet");
      }

    return routeSum;
  }


  /**
   * This method performs a LSPT request to get a set of lat/lon points
   * along the route.
   * @param orig   the origin address
   * @param dest   the destination address
   * @param nStyle the style used to define the route
   */
  public static TlSearchPts getRouteSearchPts(ProxyAddress orig, ProxyAddress dest, int nStyle)
    throws ProxySocketException
    {
    // This mirrors getRouteSummary but sends "LSPT", so the reply is parsed into segments and
    // search points instead of a summary only.
    TlSearchPts searchPts = new TlSearchPts();
    if ((orig.isValid()) && (dest.isValid()))
      searchPts.parseDdsResponse(sendTlRequest("LSPT", orig, dest, nStyle));
    else
      if (dest.isValid())
      {
        searchPts.setErrorCode(4); // set internal error
	searchPts.setErrorMessage("Origin Has Not Been Validated by Proxy Client Yet");
      }
    else
      if (orig.isValid())
      {
        searchPts.setErrorCode(4); // set internal error
	searchPts.setErrorMessage("Destination Has Not Been Validated by Proxy Client Yet");
      }
    else
      {
        searchPts.setErrorCode(4); // set internal error
	searchPts.setErrorMessage("Both Orig/Dest Have Not Been Validated Client Yet");
      }

    return searchPts;
  }


  /* utility */

  private static String sendTlRequest(String strReq, ProxyAddress org, ProxyAddress dest, int nStyle) 
    throws ProxySocketException
    {
    //get default instance of config
    MapProxyConfig config = MapProxyConfig.getDefaultInstance();
    //determine the proper server set to use based on origin
    ServerSet serverSet = config.getServerSet(org.getLat(), org.getLon(), true);

    // A new socket is created for every request. The server set is chosen only from the origin's
    // coordinates, so the destination never affects which servers are used.
    ProxySocket socket = new ProxySocket(serverSet);

    StringBuffer requestBuffer = new StringBuffer();
    // The request takes the form "LRTE|%OLL=lat,lon%DLL=lat,lon|%RS=2%VR||", with the request code
    // first and the route style after %RS=.
    requestBuffer.append(strReq).append("|%OLL=");
    requestBuffer.append(org.getLatString()).append(",").append(org.getLonString());
    requestBuffer.append("%DLL=");
    requestBuffer.append(dest.getLatString()).append(",").append(dest.getLonString());
    requestBuffer.append("|%RS=").append(nStyle).append("%VR||");

    String ddsRequest = requestBuffer.toString();

    String retStr = socket.ddsDirectionRequest(ddsRequest);
      
    // Only the log line is shortened; the full response is always returned to the caller.
    if (retStr.length() > NUMBER_OF_CHARS_TO_PRINT)
      Global.P(3, "MapProxy::resp<<<< " + retStr.substring(0, NUMBER_OF_CHARS_TO_PRINT) + " ....");
    else
      Global.P(3, "MapProxy::resp<<<< " + retStr);
    return retStr;
  }


  /**
   * This overload takes raw points and does no validity check, so the request is always sent.
   */
  public static TlRoute getRouteSummary(LatLonPoint org, LatLonPoint dest, int nStyle)
    throws ProxySocketException
    {
    TlRoute routeSum = new TlRoute();
    routeSum.parseDdsResponse(sendTlRequest("LRTE", org, dest, nStyle));
    return routeSum;
  }


  /**
   * This builds the same request format as the ProxyAddress overload, but reads the origin's
   * coordinates from m_dLat/m_dLon for server selection.
   */
  private static String sendTlRequest(String strReq, LatLonPoint org, LatLonPoint dest, int nStyle) 
    throws ProxySocketException
    {
    //get default instance of config
    MapProxyConfig config = MapProxyConfig.getDefaultInstance();
    //determine the proper server set to use based on origin
    ServerSet serverSet = config.getServerSet(org.m_dLat, org.m_dLon, true);

    ProxySocket socket = new ProxySocket(serverSet);
      
    StringBuffer requestBuffer = new StringBuffer();
    requestBuffer.append(strReq).append("|%OLL=");
    requestBuffer.append(org.getLatString()).append(",").append(org.getLonString());
    requestBuffer.append("%DLL=");
    requestBuffer.append(dest.getLatString()).append(",").append(dest.getLonString());
    requestBuffer.append("|%RS=").append(nStyle).append("%VR||");

    String ddsRequest = requestBuffer.toString();

    String retStr = socket.ddsDirectionRequest(ddsRequest);
      
    if (retStr.length() > NUMBER_OF_CHARS_TO_PRINT)
      Global.P(3, "MapProxy::resp<<<< " + retStr.substring(0, NUMBER_OF_CHARS_TO_PRINT) + " ....");
    else
      Global.P(3, "MapProxy::resp<<<< " + retStr);
    return retStr;
  }


} // end of class
