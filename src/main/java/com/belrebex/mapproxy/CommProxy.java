/*
 * Builds request messages for several map back-end services (routing, reverse geocoding,
 * route-corridor contents, vector maps, map and traffic images, transit, geocoding), sends each
 * one over a fresh TCP socket, and keeps the last request and reply. Every public send method
 * looks up a named entry in the server set and throws a ProxySocketException with the config-miss
 * code if it is absent. It then calls the matching create method to fill the header and key-value
 * body, and hands the message to sendRequest. The request and response fields are mutable state
 * shared by all send methods, so each send overwrites them and concurrent sends on one instance
 * would overwrite each other. Socket behaviour (timed connect, connect timeout, attempt count) is
 * read once from server-set settings when the object is built.
 */
package com.belrebex.mapproxy;

import com.telenav.kernel.util.datatypes.TnContext;
import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.Server;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.mapproxy.datatypes.RoadType;
import com.belrebex.mapproxy.datatypes.RouteSetting;
import com.belrebex.mapproxy.datatypes.TrafficEdgeID;
import com.belrebex.mapproxy.poicheck.PoiRecord;
import com.belrebex.mapproxy.protocol.stream.TonSocketInputStream;
import com.belrebex.mapproxy.protocol.stream.TonSocketOutputStream;
import com.belrebex.mapproxy.protocol.stream.TonStreamException;
import com.belrebex.mapproxy.protocol.tocp.TocpBody;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;
import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonReadException;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;
import com.belrebex.mapproxy.protocol.ton.TonWriteException;
import com.belrebex.mapproxy.util.CommHelper;
import com.belrebex.mapproxy.util.CommParser;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A caller builds one instance, calls one send method, then reads the result through getResponse
 * or getResponseString. The create methods can also be called alone to build a message without
 * sending it; they return the message and leave the request and response fields untouched.
 */
public class CommProxy
{
  // default service names
  public static final String STR_SERVICE_ROUTING = "ROUTING";
  /**
   * Service names go into the message header; the send methods pick the server separately by a
   * lower-case key such as "rgc" or "image", and that key does not have to match these names.
   */
  public static final String STR_SERVICE_RGC = "REVGC";
  public static final String STR_SERVICE_TNGEO = "TNGEO";
  public static final String STR_SERVICE_CONTENTS = "CONTENT";
  public static final String STR_SERVICE_VECTOR = "VECMAP";
  public static final String STR_SERVICE_TRAFFIC = "TRAFFIC";
  public static final String STR_SERVICE_IMAGE = "IMAGE";
  public static final String STR_SERVICE_PTP = "PTP";
  
  // fan and route versions
  public static final int OLD_FANVERSION = 1;
  /**
   * Versions above the OLD values are sent as ROUTEVER or FANVER in routing requests; a value of 1
   * or less is either omitted or replaced, as createRoutingRequest shows.
   */
  public static final int OLD_ROUTEVERSION = 1;
  public static final int NEW_FANVERSION = 2;
  public static final int NEW_ROUTEVERSION = 2;

  // Tocp command names
  private final static String STR_TOKEN_MULTI_ROUTE = "MRD";
  /**
   * Command tokens go into the header next to a service name. ADR and CNT are each used by more
   * than one geocoding builder; their body keys tell the requests apart.
   */
  private final static String STR_TOKEN_TRAFFIC_ROUTE = "TRT";
  private final static String STR_TOKEN_SURROUND_ROUTE = "SRC";
  private final static String STR_TOKEN_REVERSE_GC = "RGC";
  private final static String STR_TOKEN_BULK_RGC = "BRG";
  private final static String STR_TOKEN_VECTOR_MAP = "VEC";
  private final static String STR_TOKEN_TRAFFIC_INFO = "INF";
  private final static String STR_TOKEN_IMAGE = "MAG";
  private final static String STR_TOKEN_IMAGE_TRAFFIC = "TRAFFIC";
  private final static String STR_TOKEN_IMAGE_TILE = "TILE";
  private final static String STR_TOKEN_NEARBY_CROSS = "NBX";
  private final static String STR_TOKEN_ADR = "ADR";
  private final static String STR_TOKEN_CNT = "CNT";
  private final static String STR_TOKEN_SPI = "SPI";
  private final static String STR_TOKEN_PTP_LLS = "LLS";
  private final static String STR_TOKEN_PTP_QBN = "QBN";
  private final static String STR_TOKEN_PTP_LAP = "LAP";
  private final static String STR_TOKEN_PTP_PTP = "PTP";
  /**
   * Only the starting value of socketCreateTimeout, in milliseconds as Socket.connect expects;
   * initConfig replaces it with the configured value.
   */
  private final static int DEFAULT_SOCKET_TIMEOUT = 2000;

  /**
   * Set by each send method from the return of sendRequest. If sendRequest throws, the assignment
   * is skipped and the field keeps the earlier reply.
   */
  private TocpMessage response = null;
  /**
   * Set by each send method before the socket work starts, so after a failed send it holds the new
   * request while response still holds the old reply.
   */
  private TocpMessage request = null;
  private ServerSet serverSet = null;
  /**
   * Source of the dataset, login and app type properties and of the CONTEXT string that most
   * builders add to the body.
   */
  private TnContext context = null;

  /**
   * Starting value only; initConfig replaces it. A value of zero or less makes the loop in
   * sendRequest run no attempts and throw at once.
   */
  private int maxConnectAttempts = 2;
  private int socketCreateTimeout = DEFAULT_SOCKET_TIMEOUT;
  /**
   * When false, connect is called with timeout 0, which Socket.connect treats as waiting without
   * limit.
   */
  private boolean useTimedSocket = true;

  /**
   * Used twice: as the property key read from the context, and as the key name inside the routing
   * CONTEXT string.
   */
  private static final String STR_APP_TYPE_ID = "appTypeId";

  /**
   * Uses the default config's server set and an empty context.
   */
  public CommProxy()
  {
    serverSet = MapProxyConfig.getDefaultInstance().getDefaultServerSet();
    context = new TnContext();
    initConfig();
  }
  
  /**
   * Either argument may be null: a null server set falls back to the default config's set, and a
   * null context becomes a new empty one.
   */
  public CommProxy(ServerSet servers, TnContext c)
  {
    serverSet = null == servers
      ? MapProxyConfig.getDefaultInstance().getDefaultServerSet()
      : servers;
    context = (c == null) ? new TnContext() : c;
    initConfig();
  }
  
  /**
   * A null config falls back to the default config instance. The context always starts empty.
   */
  public CommProxy(MapProxyConfig mapConf)
  {
    if (mapConf == null)
    {
      serverSet = MapProxyConfig.getDefaultInstance().getDefaultServerSet();
    }
    else
    {
      serverSet = mapConf.getDefaultServerSet();
    }
    context = new TnContext();
    initConfig();
  }

  /**
   * Unlike the two-argument constructor, the context is stored as given with no null fallback. A
   * null context must be replaced through setContext before any builder dereferences it.
   */
  public CommProxy(TnContext c)
  {
    context = c;
    serverSet = MapProxyConfig.getDefaultInstance().getDefaultServerSet();
    initConfig();
  }
  
  /**
   * Must run after serverSet is assigned, which is why every constructor calls it last.
   * Integer.parseInt throws NumberFormatException on a null or non-numeric value, so if either
   * numeric setting comes back null or malformed, construction fails.
   */
  private void initConfig()
  {
    // equalsIgnoreCase returns false for null, so a missing setting turns timed connect off rather
    // than failing.
    useTimedSocket = "true".equalsIgnoreCase(
        serverSet.getServerSetSetting("useTimedSocket"));

    socketCreateTimeout = Integer.parseInt(
        serverSet.getServerSetSetting("socketCreateTimeout"));

    maxConnectAttempts = Integer.parseInt(
        serverSet.getServerSetSetting("retryAttempts"));
  }

  /**
   * A failed send is printed and rethrown, so the caller never reads an older response as the
   * answer to this request.
   */
  public void sendRoutingRequest(ProxyAddress origin, ProxyAddress dest,
      RouteSetting routeSet) throws ProxySocketException
  {
    try
    {
      request = createRoutingRequest(origin, dest, routeSet);
      // Sent through ddxDirectionRequest, so routing always goes to the server-set entry keyed
      // "routing".
      response = ddxDirectionRequest(request);
    }
    catch (ProxySocketException e)
    {
      e.printStackTrace();
      throw e;
    }
  }

  /**
   * Unlike the other send methods, this one takes a ready message and returns the reply without
   * storing either in the request or response fields.
   */
  public TocpMessage ddxDirectionRequest(TocpMessage tm) 
    throws ProxySocketException
  {
    Server server = serverSet.getServer("routing");
    if (null == server)
    {
      throw new ProxySocketException(
        MapproxyError.MAPPROXY_CONFIG_MISS,
        "routing server not specified.  Check MapProxyConfig.xml");
    }
    // The server's timeout is narrowed to int and becomes the socket read timeout in milliseconds.
    return sendRequest(tm, server.hostname, server.port, (int) server.timeout);
  }

  /**
   * Builds ORIGADDR and DESTADDR objects, each holding a POINT object with LAT and LON, then
   * appends route options from routeSet. A null routeSet is allowed and yields a plain MRD request
   * without HEAD, RS, UT, version, avoid-edge, country or via-point keys. The origin and
   * destination must not be null.
   */
  private TocpMessage createRoutingRequest(
      ProxyAddress origin, ProxyAddress dest, RouteSetting routeSet)
  {
    TocpMessage tm = new TocpMessage(true);
    tm.m_Header.setServiceName(STR_SERVICE_ROUTING);

    if (null == routeSet)
    {
      tm.m_Header.setCommandName(STR_TOKEN_MULTI_ROUTE);
    }
    else
    {
      // Command choice, e.g. route output 2 with avoidTraffic false gives TRT; output 0 with
      // avoidTraffic true also gives TRT; output 1 with avoidTraffic false gives MRD.
      if (2 == routeSet.getRouteOutput()
          || routeSet.avoidTraffic())
      {
        tm.m_Header.setCommandName(STR_TOKEN_TRAFFIC_ROUTE);
      }
      else
      {
        tm.m_Header.setCommandName(STR_TOKEN_MULTI_ROUTE);
      }
    }

    // Sets the header directly with the same values initDefaultRequestHeader would use: text body
    // and response type 1.
    tm.m_Header.setBodyType(false);
    tm.m_Header.setRespType(1);

    TocpBody tb = tm.m_Body;
    TonObject tonOrigAddr = new TonObject();
    TonObject tonDestAddr = new TonObject();
    TonObject tonOrigPt = new TonObject();
    TonObject tonDestPt = new TonObject();

    // orig latlong in tonOrigAddr
    tonOrigPt.addKVP(tb.createPair("LAT",
        CommHelper.makeTonValue(origin.getLat())));
    tonOrigPt.addKVP(tb.createPair("LON",
        CommHelper.makeTonValue(origin.getLon())));

    tonOrigAddr.addKVP(tb.createPair("POINT", tonOrigPt));

    // Origin STREET, XSTREET and CROSS are always added, even when the names are null or empty;
    // the destination only adds the names when its street name is non-empty.
    tonOrigAddr.addKVP(tb.createPair("STREET",
        CommHelper.makeTonValue(origin.getStreetName())));
    tonOrigAddr.addKVP(tb.createPair("XSTREET",
        CommHelper.makeTonValue(origin.getXstreetName())));
    tonOrigAddr.addKVP(tb.createPair("CROSS",
        CommHelper.makeTonValue(origin.isAnIntersection())));
    // HEAD is read from routeSet, so it is sent only when a route setting is given.
    if (routeSet != null)
        tonOrigAddr.addKVP(tb.createPair("HEAD",
            CommHelper.makeTonValue(routeSet.getOrigHeading())));

    // dest latlong in tonDestAddr
    tonDestPt.addKVP(tb.createPair("LAT",
        CommHelper.makeTonValue(dest.getLat())));
    tonDestPt.addKVP(tb.createPair("LON",
        CommHelper.makeTonValue(dest.getLon())));

    tonDestAddr.addKVP(tb.createPair("POINT", tonDestPt));

    // Both STREET and XSTREET for the destination are guarded by the destination's street name, so
    // an empty street name drops both keys even if a cross street is set.
    if ((dest.getStreetName() != null) && (dest.getStreetName().length() > 0))
    {
      tonDestAddr.addKVP(tb.createPair("STREET",
          CommHelper.makeTonValue(dest.getStreetName())));
    }

    if ((dest.getStreetName() != null) && (dest.getStreetName().length() > 0))
    {
      tonDestAddr.addKVP(tb.createPair("XSTREET",
          CommHelper.makeTonValue(dest.getXstreetName())));
    }

    tonDestAddr.addKVP(tb.createPair("CROSS",
        CommHelper.makeTonValue(dest.isAnIntersection())));
    if (routeSet != null)
        tonDestAddr.addKVP(tb.createPair("HEAD",
            CommHelper.makeTonValue(routeSet.getOrigHeading())));

    tb.addKVP(tb.createPair("ORIGADDR", tonOrigAddr));
    tb.addKVP(tb.createPair("DESTADDR", tonDestAddr));

    // set route attributes parameters to the body
    tb.addKVP(tb.createPair("RAD", CommHelper.makeTonValue(7)));
    tb.addKVP(tb.createPair("VR", CommHelper.makeTonValue(true)));

    if (null != routeSet)
    {
      // Route style goes as a decimal string, while UT uses the typed boolean value helper.
      tb.addKVP(tb.createPair("RS", new TonString(
          String.valueOf(routeSet.getRouteStyle()))));
      tb.addKVP(tb.createPair("UT", CommHelper.makeTonValue(
          routeSet.useTraffic())));

      // Example: version 2 sends ROUTEVER 2; version 1 with route output 2 sends ROUTEVER 2
      // (NEW_ROUTEVERSION); version 1 with route output 0 sends no ROUTEVER.
      int routeOutput = routeSet.getRouteOutput();
      int v = routeSet.getRouteVersion();
      if (v > OLD_ROUTEVERSION)
      {
       tb.addKVP(tb.createPair("ROUTEVER", CommHelper.makeTonValue(v)));
      }
      else if (0 != routeOutput)
      {
        tb.addKVP(tb.createPair("ROUTEVER",
            CommHelper.makeTonValue(NEW_ROUTEVERSION)));
      }

      // fan version
      v = routeSet.getFanVersion();
      // FANVER follows the same pattern without a fallback: version 1 or less sends no key.
      if (v > OLD_FANVERSION)
      {
       tb.addKVP(tb.createPair("FANVER", CommHelper.makeTonValue(v)));
      }
      
      // Sent only when true, so the key's presence is the signal and its value is always true.
      if (routeSet.isStaticRoute())
      {
        tb.addKVP(tb.createPair("SINGLE_ROUTE",
            CommHelper.makeTonValue(routeSet.isStaticRoute())));
      }

      // Any non-zero route output also adds TI true, matching the ROUTEVER fallback above.
      if (0 != routeOutput)
      {
        tb.addKVP(tb.createPair("TI", CommHelper.makeTonValue(true)));
      }

      TrafficEdgeID[] avoidIDs = routeSet.getAvoidIDs();
      TonVarArray varIDs = new TonVarArray();
      // A null array sends no IE key, while an empty array sends an empty IE array. Each element
      // must be non-null because getIDString is called on it.
      if (null != avoidIDs)
      {
        for (int i = 0; i < avoidIDs.length; ++i)
        {
          varIDs.addValue(new TonString(avoidIDs[i].getIDString()));
        }
        tb.addKVP(tb.createPair("IE", varIDs));
      }
      // The country is sent as its ISO two-letter code only when one is set.
      if (null != routeSet.getCountry())
      {
        tb.addKVP(tb.createPair("COUNTRY",  CommHelper.makeTonValue(
                routeSet.getCountry().getISO2Code())));
      }      
    }
    
    // Routing builds its own CONTEXT string instead of calling toContextString like the other
    // builders.
    String mapSet = context.getProperty("dataset");
    String uid = context.getProperty("login");
    String appTypeId = context.getProperty(STR_APP_TYPE_ID);
    
    // Only a non-empty dataset adds CONTEXT. Null login or app type values are concatenated as the
    // text "null", e.g. dataset "D" with no login gives "login=null;appTypeId=null;dataset=D".
    if ((mapSet != null) && (mapSet.length() > 0))
    {
      String cntx = "login=" + uid + ";"
          + STR_APP_TYPE_ID + "=" + appTypeId + ";"
          + "dataset" + "=" + mapSet;

      tb.addKVP(tb.createPair("CONTEXT", CommHelper.makeTonValue(cntx)));
    }

    ViaPointSet vps = (null == routeSet) ? null : routeSet.getViaPoints();
    // A set with zero via points sends no via-point keys at all.
    if (vps != null && vps.getViaPointsCount() != 0)
    {
       int cnt = vps.getViaPointsCount();
       // set viaPointsCount in the request
       tb.addKVP(tb.createPair("VPCount",
           new TonString(String.valueOf(cnt))));

       // set viaPointsStyle in the request
       tb.addKVP(tb.createPair("VPStyle",
           new TonString(String.valueOf(vps.getViaPointsStyle()))));

       // set the detail viaPointsSet in the request
       TonVarArray varArrayViaPoints = new TonVarArray();     
       for (int i = 0; i < cnt; i++)
       {
          // Each via point must have a non-null LatLonPoint from getLL, since its latitude and
          // longitude are read without a check.
          ViaPointInfo vp = vps.getViaPoint(i);
          TonObject tonVP = new TonObject();
          TonObject tonObjVPLatLon = new TonObject();
          tonObjVPLatLon.addKVP(tb.createPair("LAT",
              CommHelper.makeTonValue(vp.getLL().getLat())));
          tonObjVPLatLon.addKVP(tb.createPair("LON",
              CommHelper.makeTonValue(vp.getLL().getLon())));
          
          tonVP.addKVP(tb.createPair("VPLL", tonObjVPLatLon));
          
          // Optional via-point fields are skipped on a default value: 0 for input way and
          // reliability, null for the street strings and type, and -999.0 for heading, the same
          // value createRgcRequest uses to drop ANG.
          if (0 != vp.getInputWay())
             tonVP.addKVP(tb.createPair("VPInputWay",
                 new TonString(String.valueOf(vp.getInputWay()))));
          
          if (null != vp.getStreet())
             tonVP.addKVP(tb.createPair("VPStreet",
                 new TonString(vp.getStreet())));
          
          if (null != vp.getXStreet())
             tonVP.addKVP(tb.createPair("VPXStreet",
                 new TonString(vp.getXStreet())));
          
          if (0 != vp.getReliable())
             tonVP.addKVP(tb.createPair("VPReliable",
                 new TonString(String.valueOf(vp.getReliable()))));
          
          if (null != vp.getStreetType())
             tonVP.addKVP(tb.createPair("VPStreetType",
                 new TonString(String.valueOf(vp.getStreetType()))));
          
          if (-999.0 != vp.getHeading())
             tonVP.addKVP(tb.createPair("VPHeading",
                 new TonString(String.valueOf(vp.getHeading()))));
          
           // Via points are appended in index order 0 to count-1, so the array order matches the
           // set's order.
           varArrayViaPoints.addValue(tonVP);
       }
      
       tb.addKVP(tb.createPair("VIAPOINTS", varArrayViaPoints));
    }

    // The timestamp is stamped after the body is complete; every builder does this as its last
    // step before returning.
    tm.m_Header.updateTimestamp();
    return tm;
  }

  /**
   * Declares Exception because the content builder does. The server lookup runs first, so a
   * missing "contents" entry fails before any input is parsed.
   */
  public void sendContentRequest(int[] priorityArray,
      RoadType[] roads, Vector squarePoints, double pathWidth,
      double margin1, double margin2,
      boolean useTwoD, int direction, boolean useTraffic, String trafficInfo,
      boolean standard, boolean isTMC)
    throws Exception
  {
    Server server = serverSet.getServer("contents");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
          "Contents server not specified.  Check MapproxyConfig.xml");
    }
    
    request = createContentRequest(priorityArray, roads, squarePoints,
        pathWidth, margin1, margin2, useTwoD, direction, useTraffic,
        trafficInfo, standard, isTMC);
    response = sendRequest(request, server.hostname, server.port,
        (int)server.timeout);
  }

  /**
   * The priority array becomes a mask string and the road types a filter object; the square points
   * become SEGPOINTS through CommParser. Optional keys are added only when their inputs call for
   * them.
   */
  public TocpMessage createContentRequest(int[] priorityArray,
      RoadType[] roads, Vector squarePoints, double pathWidth,
      double margin1, double margin2, boolean useTwoD, int direction,
      boolean useTraffic, String trafficInfo, boolean standard, boolean isTMC)
    throws Exception
  {
    TocpMessage tm = new TocpMessage(true);
    tm.m_Header.setBodyType(false);

    // we want text type response
    tm.m_Header.setRespType(1);

    // Sets service and command; it also sets the body and response types again to the same values
    // already set above.
    initDefaultRequestHeader(tm, STR_SERVICE_CONTENTS, STR_TOKEN_SURROUND_ROUTE);

    // The mask's length is read below, so CommParser must return a non-null string here.
    String mask = CommParser.getPriorityMask(priorityArray);
    // The road filter may be null, in which case no PARAM key is added.
    TonObject roadDef = CommParser.getRoadFilter(tm.m_Body, null, mask, roads);

    TocpBody tb = tm.m_Body;

    // segpoints
    tb.addKVP(tb.createPair("SEGPOINTS",
        CommParser.convSegPoints(squarePoints, tb)));

    // width
    tb.addKVP(tb.createPair("WIDTH",
        new TonString(String.valueOf(pathWidth))));

    // outer margin
    if (margin1 >= 0)
    {
      // A negative margin means the key is omitted; zero is still sent. The same rule holds for
      // DMARGIN.
      tb.addKVP(tb.createPair("OMARGIN", CommHelper.makeTonValue(margin1)));
    }

    // detailed margin
    if (margin2 >= 0)
    {
      tb.addKVP(tb.createPair("DMARGIN", CommHelper.makeTonValue(margin2)));
    }

    tb.addKVP(tb.createPair("TWOD", CommHelper.makeTonValue(useTwoD)));
    tb.addKVP(tb.createPair("PROFILE", CommHelper.makeTonValue(true)));
    // PRIORITY is skipped for an empty mask, e.g. when no priority bits were produced.
    if (mask.length() > 0)
      tb.addKVP(tb.createPair("PRIORITY", new TonString(mask)));
    if (roadDef != null)
        tb.addKVP(tb.createPair("PARAM", roadDef));
    if (useTraffic)
    {
      tb.addKVP(tb.createPair("UT", CommHelper.makeTonValue(true)));
    }
    if (standard)
    {
        tb.addKVP(tb.createPair("STD", CommHelper.makeTonValue(true)));
    }
    // The traffic info string is upper-cased with the default locale, e.g. "abc" becomes "ABC";
    // null omits TI.
    if (trafficInfo != null)
    {
        tb.addKVP(tb.createPair("TI",
            new TonString(trafficInfo.toUpperCase())));
    }
    if (isTMC)
    {
        tb.addKVP(tb.createPair("TMC", CommHelper.makeTonValue(true)));
    }

    // Unlike routing, the full context string is always attached here.
    tb.addKVP(tb.createPair("CONTEXT", new TonString(context
           .toContextString())));

    tm.m_Header.updateTimestamp();
    return tm;
  }

  public void sendBatchRgcRequest(Hashtable poiRecords, double radius)
      throws ProxySocketException
  {
    Server server = serverSet.getServer("rgc");
     if (null == server)
     {
       throw new ProxySocketException(
           MapproxyError.MAPPROXY_CONFIG_MISS,
           "RGC server not specified.  Check MapproxyConfig.xml.");
     }
     
     request = createBatchRgcRequest(poiRecords, radius);
     response = sendRequest(request, server.hostname, server.port,
         (int) server.timeout);
  }

  /**
   * poiRecords maps Integer ids to Vectors of PoiRecord, and only the first record of each Vector
   * is sent. An empty Vector makes firstElement throw NoSuchElementException. Hashtable
   * enumeration order is unspecified, so the request order is arbitrary and the ID key is what
   * ties each reply entry to its input.
   */
  public TocpMessage createBatchRgcRequest(Hashtable poiRecords, double radius)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_RGC, STR_TOKEN_BULK_RGC);
    TocpBody tb = tm.m_Body;

    // create request elements for all PoiRecords
    TonVarArray varRequests = new TonVarArray();

    Enumeration keys = poiRecords.keys();
    while (keys.hasMoreElements())
    {
      Integer id = (Integer) keys.nextElement();
      Vector records = (Vector) poiRecords.get(id);

      // only the first record of each id is sent
      PoiRecord record = (PoiRecord) records.firstElement();
      // This local hides the request field; the field is not touched inside the builder.
      TonObject request = new TonObject();
      request.addKVP(tb.createPair("ID",
          new TonString(id.toString())));
      request.addKVP(tb.createPair("PT",
          CommHelper.makeTonValue(record.m_Point, tb)));
      request.addKVP(tb.createPair("RAD",
          CommHelper.makeTonValue(radius)));
      request.addKVP(tb.createPair("ANG",
          CommHelper.makeTonValue(record.m_dHeading)));
      request.addKVP(tb.createPair("SPD",
          CommHelper.makeTonValue(record.m_dSpeed)));

      varRequests.addValue(request);
    }

    // set request number and requests
    tb.addKVP(tb.createPair("RQN",
        CommHelper.makeTonValue(varRequests.getCount())));
    tb.addKVP(tb.createPair("REQ", varRequests));

    tb.addKVP(tb.createPair("CONTEXT", new TonString(context
        .toContextString())));

    tm.m_Header.updateTimestamp();
    return tm;
  }

  public void sendRgcRequest(LatLonPoint llp, double radius,
      double heading, double speed)
      throws ProxySocketException
  {
     Server server = serverSet.getServer("rgc");
     if (null == server)
     {
       throw new ProxySocketException(
           MapproxyError.MAPPROXY_CONFIG_MISS,
           "RGC server not specified.  Check MapproxyConfig.xml.");
     }
     
     request = createRgcRequest(llp, radius, heading, speed);
     response = sendRequest(request, server.hostname, server.port,
         (int) server.timeout);
  }

  /**
   * The point is encoded through the header entity, while the batch builder encodes points through
   * the body.
   */
  public TocpMessage createRgcRequest(LatLonPoint llp, double radius,
      double heading, double speed)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_RGC, STR_TOKEN_REVERSE_GC);
    TocpBody tb = tm.m_Body;

    tb.addKVP(tb.createPair("PT", CommHelper.makeTonValue(llp,
        tm.m_Header)));
    tb.addKVP(tb.createPair("RAD", CommHelper.makeTonValue(radius)));
    // A heading of exactly -999 drops ANG, and a speed of exactly 0 drops SPD; radius is always
    // sent.
    if (heading != -999d)
    {
      tb.addKVP(tb.createPair("ANG", CommHelper.makeTonValue(heading)));
    }

    if (speed != 0)
    {
       tb.addKVP(tb.createPair("SPD", CommHelper.makeTonValue(speed)));
    }
    
    // set context into the body
    tb.addKVP(tb.createPair("CONTEXT", new TonString(context
        .toContextString())));

    tm.m_Header.updateTimestamp();
    return tm;
  }

  public void sendPtpLlsRequest(String stationName)
      throws ProxySocketException
  {
     Server server = serverSet.getServer("ptp");
     if (null == server)
     {
       throw new ProxySocketException(
           MapproxyError.MAPPROXY_CONFIG_MISS,
           "PTP server not specified.  Check MapproxyConfig.xml.");
     }
     
     request = createPtpLlsRequest(stationName);
     response = sendRequest(request, server.hostname, server.port,
         (int) server.timeout);
  }

  /**
   * The station name argument is sent under the LINE key, the same key the other transit builders
   * use for the line name.
   */
  public TocpMessage createPtpLlsRequest(String stationName)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_PTP, STR_TOKEN_PTP_LLS);
    TocpBody tb = tm.m_Body;

    tb.addKVP(tb.createPair("LINE", new TonString(stationName)));

    tm.m_Header.updateTimestamp();
    return tm;
  }

  public void sendPtpQbnRequest(String lineName, String direction)
      throws ProxySocketException
  {
     Server server = serverSet.getServer("ptp");
     if (null == server)
     {
       throw new ProxySocketException(
           MapproxyError.MAPPROXY_CONFIG_MISS,
           "PTP server not specified.  PTP_CN_SH.xml.");
     }
     
     request = createPtpQbnRequest(lineName, direction);
     response = sendRequest(request, server.hostname, server.port,
         (int) server.timeout);
  }

  /**
   * The direction string is sent unchanged under TYPE.
   */
  public TocpMessage createPtpQbnRequest(String lineName, String direction)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_PTP, STR_TOKEN_PTP_QBN);
    TocpBody tb = tm.m_Body;

    tb.addKVP(tb.createPair("LINE", new TonString(lineName)));
    tb.addKVP(tb.createPair("TYPE", new TonString(direction)));

    tm.m_Header.updateTimestamp();
    return tm;
  }

  public void sendPtpLapRequest(String lineName)
      throws ProxySocketException
  {
     Server server = serverSet.getServer("ptp");
     if (null == server)
     {
       throw new ProxySocketException(
           MapproxyError.MAPPROXY_CONFIG_MISS,
           "PTP server not specified.  PTP_CN_SH.xml.");
     }
     
     request = createPtpLapRequest(lineName);
     response = sendRequest(request, server.hostname, server.port,
         (int) server.timeout);
  }

  public TocpMessage createPtpLapRequest(String lineName)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_PTP, STR_TOKEN_PTP_LAP);
    TocpBody tb = tm.m_Body;

    tb.addKVP(tb.createPair("LINE", new TonString(lineName)));

    tm.m_Header.updateTimestamp();
    return tm;
  }

  public void sendPtpPtpRequest(String originLatLon, String destLatLon,
        String rad, String rs, String time, String transferRadius,
        boolean nav, boolean ps, boolean LL)
    throws ProxySocketException
  {
     Server server = serverSet.getServer("ptp");
     if (null == server)
     {
       throw new ProxySocketException(
           MapproxyError.MAPPROXY_CONFIG_MISS,
           "PTP server not specified.  PTP_CN_SH.xml.");
     }
     
     request = createPtpPtpRequest(originLatLon, destLatLon, rad, rs, time, transferRadius, nav, ps, LL);
     response = sendRequest(request, server.hostname, server.port,
         (int) server.timeout);
  }

  /**
   * All string arguments are wrapped as they are, with no null or empty check. The three flags go
   * as "true" or "false" text.
   */
  public TocpMessage createPtpPtpRequest(String originLatLon, String destLatLon,
            String rad, String rs, String time, String transferRadius,
            boolean nav, boolean ps, boolean LL)
  {
     TocpMessage tm = new TocpMessage(true);
     initDefaultRequestHeader(tm, STR_SERVICE_PTP, STR_TOKEN_PTP_PTP);
     TocpBody tb = tm.m_Body;
     
     tb.addKVP(tb.createPair("OLL", new TonString(originLatLon)));
     tb.addKVP(tb.createPair("DLL", new TonString(destLatLon)));
     tb.addKVP(tb.createPair("RAD", new TonString(rad)));
     tb.addKVP(tb.createPair("RS", new TonString(rs)));
     tb.addKVP(tb.createPair("TIME", new TonString(time)));
     tb.addKVP(tb.createPair("TR", new TonString(transferRadius)));
     tb.addKVP(tb.createPair("NAV",
         new TonString(Boolean.toString(nav))));
     tb.addKVP(tb.createPair("PS",
         new TonString(Boolean.toString(ps))));
     tb.addKVP(tb.createPair("LL",
         new TonString(Boolean.toString(LL))));
      
     tm.m_Header.updateTimestamp();
     return tm;
  }

  public void sendVectorMapRequest(
      double latStart, double lonLeft,
      double latEnd, double lonRight,
      int scale, long filter)
    throws ProxySocketException
  {
    Server server = serverSet.getServer("vectormap");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
          "Vector map server not specified.  Check MapProxyConfig.xml");
    }
    
    request = createVectorMapRequest(
        latStart, lonLeft, latEnd, lonRight, scale, filter);
    response = sendRequest(request, server.hostname, server.port,
        (int) server.timeout);
  }

  /**
   * The lower-left point is built from latStart and lonLeft, and the upper-right point from latEnd
   * and lonRight. Scale and filter go as decimal strings, e.g. filter 5 becomes "5".
   */
  public TocpMessage createVectorMapRequest(
      double latStart, double lonLeft,
      double latEnd, double lonRight,
      int scale, long filter)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_VECTOR, STR_TOKEN_VECTOR_MAP);
    TocpBody tb = tm.m_Body;

    tb.addKVP(tb.createPair("LLPOINT",
        CommHelper.toLatLonPoint(latStart, lonLeft, tb)));
    tb.addKVP(tb.createPair("URPOINT",
        CommHelper.toLatLonPoint(latEnd, lonRight, tb)));
    tb.addKVP(tb.createPair("SCALE", new TonString(String.valueOf(scale))));
    tb.addKVP(tb.createPair("FILTER", new TonString(String.valueOf(filter))));
    tb.addKVP(tb.createPair("CONTEXT",
        new TonString(context.toContextString())));

    tm.m_Header.updateTimestamp();
    return tm;
  }
  
  public TocpMessage createMapImageRequest(
      LatLonPoint currPos, LatLonPoint mapCenter,
      int mapZoom, int orientation,
      Vector routePoints,
      float cropRatio, boolean showScale, boolean showCopyright,
      String hiliteColor)
  {
    // Wraps the arguments in an ImageSettings and delegates, passing null in the slot after the
    // route points.
    return createMapImageRequest(
        new ImageSettings(currPos, mapCenter, mapZoom, orientation,
            routePoints, null,
            cropRatio, showScale, showCopyright, hiliteColor));
  }

  public TocpMessage createMapImageRequest(
      LatLonPoint currPos, LatLonPoint mapCenter,
      int mapZoom, int orientation, boolean showScale, boolean showCopyright,
      String hiliteColor)
  {
    // The same as the overload above with no route points, null in both route slots and a crop
    // ratio of 0.
    return createMapImageRequest(
        new ImageSettings(currPos, mapCenter, mapZoom, orientation,
            null, null,
            0.0F, showScale, showCopyright, hiliteColor));
  }

  public TocpMessage createMapImageRequest(ImageSettings is)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_IMAGE, STR_TOKEN_IMAGE);
    TocpBody tb = tm.m_Body;

    // set up position information first
    switch (is.positionType)
    {
      case 1:
        tb.addKVP(tb.createPair("CENTERPOINT",
            CommHelper.toLatLonPoint(is.centerPoint.getLat(),
                is.centerPoint.getLon(), tm.m_Header)));
        tb.addKVP(tb.createPair("ZOOM",
            new TonString(String.valueOf(is.zoomLevel))));
        break;
      case 2:
        tb.addKVP(tb.createPair("LLPOINT",
            CommHelper.toLatLonPoint(is.minCorner.getLat(),
                is.minCorner.getLon(), tm.m_Header)));
        tb.addKVP(tb.createPair("URPOINT",
            CommHelper.toLatLonPoint(is.maxCorner.getLat(),
                is.maxCorner.getLon(), tm.m_Header)));
        break;
    }

    // Each element of a route list is itself a Vector of LatLonPoint and becomes one ROUTE entry.
    // The first list gets color Hilite9 and the second Hilite10. ROUTE is always added, even as an
    // empty array.
    TonVarArray routes = new TonVarArray();
    if ((is.routePoints1 != null) && (is.routePoints1.size() > 0))
    {
      for (int i = 0; i < is.routePoints1.size(); ++i)
      {
        routes.addValue(createMapImageRouteObject(
            (Vector) is.routePoints1.get(i), "Hilite9", tb));
      }
    }
    if ((is.routePoints2 != null) && (is.routePoints2.size() > 0))
    {
      for (int i = 0; i < is.routePoints2.size(); ++i)
      {
        routes.addValue(createMapImageRouteObject(
            (Vector) is.routePoints2.get(i), "Hilite10", tb));
      }
    }
    tb.addKVP(tb.createPair("ROUTE", routes));

    // show start and end points if the route is set
    TonVarArray annotations = new TonVarArray();
    // Start and end icons come from the first point of the first segment and the last point of the
    // last segment, taken from the first route list when it is non-empty, otherwise from the
    // second. An empty segment makes firstElement or lastElement throw NoSuchElementException.
    if ((is.routePoints1 != null) && (is.routePoints1.size() > 0))
    {
      LatLonPoint start = (LatLonPoint) ((Vector) is.routePoints1
          .firstElement()).firstElement();
      LatLonPoint end = (LatLonPoint) ((Vector) is.routePoints1
          .lastElement()).lastElement();
      annotations.addValue(createMapImageAnnotationObject(
          start, "Icon4", tb));
      annotations.addValue(createMapImageAnnotationObject(
          end, "Icon5", tb));
    }
    else if ((is.routePoints2 != null) && (is.routePoints2.size() > 0))
    {
      LatLonPoint start = (LatLonPoint) ((Vector) is.routePoints2
          .firstElement()).firstElement();
      LatLonPoint end = (LatLonPoint) ((Vector) is.routePoints2
          .lastElement()).lastElement();
      annotations.addValue(createMapImageAnnotationObject(
          start, "Icon4", tb));
      annotations.addValue(createMapImageAnnotationObject(
          end, "Icon5", tb));
    }
    // ANNOTATION is added only when a route supplied the start and end icons.
    if (annotations.getElementNum() > 0)
    {
      tb.addKVP(tb.createPair("ANNOTATION", annotations));
    }

    tb.addKVP(tb.createPair("WIDTH",
        new TonString(String.valueOf(is.width))));
    tb.addKVP(tb.createPair("HEIGHT",
        new TonString(String.valueOf(is.height))));
    tb.addKVP(tb.createPair("OR",
        new TonString(String.valueOf(is.orientation))));

    TonObject format = new TonObject();
    format.addKVP(tb.createPair("TYPE", new TonString(is.imgType)));
    // Format sub-keys are sent only for positive values, so 0 or a negative value leaves the
    // choice to the server; TYPE is always sent.
    if (is.pngColorDepth > 0)
    {
      format.addKVP(tb.createPair("PNGCOLORS",
          new TonString(String.valueOf(is.pngColorDepth))));
    }
    if (is.pngCompression > 0)
    {
      format.addKVP(tb.createPair("PNGCOMPRESSION",
          new TonString(String.valueOf(is.pngCompression))));
    }
    if (is.jpgQuality > 0)
    {
      format.addKVP(tb.createPair("JPGQUALITY",
          new TonString(String.valueOf(is.jpgQuality))));
    }
    tb.addKVP(tb.createPair("FORMAT", format));

    // Map scale is sent as B when shown and N otherwise; the key is never omitted.
    if (is.showMapScale)
    {
      tb.addKVP(tb.createPair("MS", new TonString("B")));
    }
    else
    {
      tb.addKVP(tb.createPair("MS", new TonString("N")));
    }

    if (is.showCopyright)
    {
      Calendar cal = Calendar.getInstance();
      String mapSet = context.getProperty("dataset");

      String copyright = "\u00A9 "
           + cal.get(Calendar.YEAR) + " "
           + ((mapSet == null) ? "Acme Maps" : mapSet);
      tb.addKVP(tb.createPair("COPYRIGHT", new TonString(copyright)));
    } 
    else
    {
      tb.addKVP(tb.createPair("COPYRIGHT", new TonString("")));
    }

    tb.addKVP(tb.createPair("SETTING", new TonString(is.imgSetting)));
    tb.addKVP(tb.createPair("CONTEXT",
        new TonString(context.toContextString())));

    tm.m_Header.updateTimestamp();
    return tm;
  }

  /**
   * Uses the "image" server entry, like every map image and tile request.
   */
  public void sendTrafficMapImageRequest(
       int x, int y, int zoom,
       int filter, int range,
       String tmcId, String dataset,
       String version)
      throws ProxySocketException
    {
       Server server = serverSet.getServer("image");
       if (null == server)
      {
        throw new ProxySocketException(
            MapproxyError.MAPPROXY_CONFIG_MISS,
          "Image server not specified.  Check MapproxyConfig.xml.");
      }
      
      request = createTrafficMapImageRequest(x, y, zoom, filter, range,
        tmcId, dataset, version);
      response = sendRequest(request, server.hostname, server.port,
          (int) server.timeout);
    }

    /**
     * The four traffic image overloads build the same TRAFFIC command and differ only in which
     * position keys they send: tile x, y and zoom here; x, y and zoom plus corners, center and
     * size; center, zoom and size; or corners and size.
     */
    private TocpMessage createTrafficMapImageRequest(
        int x, int y, int zoom,
        int filter, int range,
        String tmcId, String dataset,
        String version)
      {
        TocpMessage tm = new TocpMessage(true);
        initDefaultRequestHeader(tm, STR_SERVICE_IMAGE, STR_TOKEN_IMAGE_TRAFFIC);
        TocpBody tb = tm.m_Body;
        
        tb.addKVP(tb.createPair("X", CommHelper.makeTonValue(x)));
        tb.addKVP(tb.createPair("Y", CommHelper.makeTonValue(y)));
        tb.addKVP(tb.createPair("ZOOM", CommHelper.makeTonValue(zoom)));
        tb.addKVP(tb.createPair("FILTER", CommHelper.makeTonValue(filter)));
        tb.addKVP(tb.createPair("RANGE", CommHelper.makeTonValue(range)));
        // TMCID, DATASET and VERSION are wrapped as given, with no null or empty check.
        tb.addKVP(tb.createPair("TMCID", new TonString(tmcId)));
        tb.addKVP(tb.createPair("DATASET", new TonString(dataset)));
        tb.addKVP(tb.createPair("VERSION", new TonString(version)));
        
        tm.m_Header.updateTimestamp();
        
        return tm;
      }

  public void sendTrafficMapImageRequest(
    int x, int y, int zoom,
    LatLonPoint minCorner, LatLonPoint maxCorner,
    LatLonPoint center,
    int width, int height,
    int filter, int range,
    String tmcId, String dataset,
    String version)
    throws ProxySocketException
  {
    Server server = serverSet.getServer("image");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "Image server not specified.  Check MapproxyConfig.xml.");
    }
    
    request = createTrafficMapImageRequest(x, y, zoom,
      minCorner, maxCorner, center, width, height, filter, range,
      tmcId, dataset, version);
    response = sendRequest(request, server.hostname, server.port,
        (int) server.timeout);
  }

  private TocpMessage createTrafficMapImageRequest(
      int x, int y, int zoom,
      LatLonPoint minCorner, LatLonPoint maxCorner,
      LatLonPoint center,
      int width, int height,
      int filter, int range,
      String tmcId, String dataset,
      String version)
    {
      TocpMessage tm = new TocpMessage(true);
      initDefaultRequestHeader(tm, STR_SERVICE_IMAGE, STR_TOKEN_IMAGE_TRAFFIC);
      TocpBody tb = tm.m_Body;
      
      tb.addKVP(tb.createPair("X", CommHelper.makeTonValue(x)));
      tb.addKVP(tb.createPair("Y", CommHelper.makeTonValue(y)));
      tb.addKVP(tb.createPair("ZOOM", CommHelper.makeTonValue(zoom)));
      // Corner and center points are encoded through the body entity as point values, not as
      // separate latitude and longitude keys.
      tb.addKVP(tb.createPair("LLMIN",
          CommHelper.makeTonValue(minCorner, tb)));
      tb.addKVP(tb.createPair("LLMAX",
          CommHelper.makeTonValue(maxCorner, tb)));
      tb.addKVP(tb.createPair("CENTER",
          CommHelper.makeTonValue(center, tb)));
      
      tb.addKVP(tb.createPair("WIDTH", CommHelper.makeTonValue(width)));
      tb.addKVP(tb.createPair("HEIGHT", CommHelper.makeTonValue(height)));
      tb.addKVP(tb.createPair("FILTER", CommHelper.makeTonValue(filter)));
      tb.addKVP(tb.createPair("RANGE", CommHelper.makeTonValue(range)));
      tb.addKVP(tb.createPair("TMCID", new TonString(tmcId)));
      tb.addKVP(tb.createPair("DATASET", new TonString(dataset)));
      tb.addKVP(tb.createPair("VERSION", new TonString(version)));
      
      tm.m_Header.updateTimestamp();
      
      return tm;
    }
    
  public void sendTrafficMapImageRequest(
      LatLonPoint center,
      int zoom, int width, int height,
      int filter, int range,
      String tmcId, String dataset,
      String version)
            throws ProxySocketException
  {
    Server server = serverSet.getServer("image");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "Image server not specified.  Check MapproxyConfig.xml.");
    }
    
    request = createTrafficMapImageRequest(center, zoom, width, height,
      filter, range, tmcId, dataset, version);
    response = sendRequest(request, server.hostname, server.port,
        (int) server.timeout);
  }

  private TocpMessage createTrafficMapImageRequest(
  LatLonPoint center,
  int zoom, int width, int height,
  int filter, int range,
  String tmcId, String dataset,
  String version)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_IMAGE, STR_TOKEN_IMAGE_TRAFFIC);
    TocpBody tb = tm.m_Body;

    // Only the center and size locate the image here; no tile x or y is sent.
    tb.addKVP(tb.createPair("CENTER",
        CommHelper.makeTonValue(center, tb)));
    
    tb.addKVP(tb.createPair("ZOOM", CommHelper.makeTonValue(zoom)));
    tb.addKVP(tb.createPair("WIDTH", CommHelper.makeTonValue(width)));
    tb.addKVP(tb.createPair("HEIGHT", CommHelper.makeTonValue(height)));
    tb.addKVP(tb.createPair("FILTER", CommHelper.makeTonValue(filter)));
    tb.addKVP(tb.createPair("RANGE", CommHelper.makeTonValue(range)));
    tb.addKVP(tb.createPair("TMCID", new TonString(tmcId)));
    tb.addKVP(tb.createPair("DATASET", new TonString(dataset)));
    tb.addKVP(tb.createPair("VERSION", new TonString(version)));
        
        tm.m_Header.updateTimestamp();
        
        return tm;
    }
    
  public void sendTrafficMapImageRequest(
    LatLonPoint minCorner, LatLonPoint maxCorner,
    int width, int height,
    int filter, int range,
    String tmcId, String dataset,
    String version)
          throws ProxySocketException
  {
    Server server = serverSet.getServer("image");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "Image server not specified.  Check MapproxyConfig.xml.");
    }
    
    request = createTrafficMapImageRequest(minCorner, maxCorner,
    width, height, filter, range, tmcId,
    dataset, version);
    response = sendRequest(request, server.hostname, server.port,
        (int) server.timeout);
  }

  private TocpMessage createTrafficMapImageRequest(
      LatLonPoint minCorner, LatLonPoint maxCorner,
      int width, int height,
      int filter, int range,
      String tmcId, String dataset,
      String version)
    {
      TocpMessage tm = new TocpMessage(true);
      initDefaultRequestHeader(tm, STR_SERVICE_IMAGE,
         STR_TOKEN_IMAGE_TRAFFIC);
      TocpBody tb = tm.m_Body;
     
      // Corners and pixel size alone locate the image; neither zoom nor center is sent.
      tb.addKVP(tb.createPair("LLMIN",
          CommHelper.makeTonValue(minCorner, tb)));
      tb.addKVP(tb.createPair("LLMAX",
          CommHelper.makeTonValue(maxCorner, tb)));
      
      tb.addKVP(tb.createPair("WIDTH", CommHelper.makeTonValue(width)));
      tb.addKVP(tb.createPair("HEIGHT", CommHelper.makeTonValue(height)));
      tb.addKVP(tb.createPair("FILTER", CommHelper.makeTonValue(filter)));
      tb.addKVP(tb.createPair("RANGE", CommHelper.makeTonValue(range)));
      tb.addKVP(tb.createPair("TMCID", new TonString(tmcId)));
      tb.addKVP(tb.createPair("DATASET", new TonString(dataset)));
      tb.addKVP(tb.createPair("VERSION", new TonString(version)));
      tm.m_Header.updateTimestamp();
     
      return tm;
    }

    public void sendMapTileRequest(int x, int y, int zoom, int range,
      String trafficDataSource, String mapDataSource)
        throws ProxySocketException
    {
       Server server = serverSet.getServer("image");
       if (null == server)
       {
         throw new ProxySocketException(
             MapproxyError.MAPPROXY_CONFIG_MISS,
             "Image server not specified.  Check MapproxyConfig.xml.");
     }
     
     request = createMapTileRequest(x, y, zoom, range,
         trafficDataSource, mapDataSource);
     response = sendRequest(request, server.hostname, server.port,
          (int) server.timeout);
  }
    
  /**
   * Tile requests use the TILE command. The traffic data source is sent under DATASET and the map
   * data source under VERSION.
   */
  public TocpMessage createMapTileRequest(
      int x, int y, int zoom, int range,
      String trafficDataSource, String mapDataSource)
  {
     TocpMessage tm = new TocpMessage(true);
     initDefaultRequestHeader(tm, STR_SERVICE_IMAGE, STR_TOKEN_IMAGE_TILE);
     TocpBody tb = tm.m_Body;
     
     tb.addKVP(tb.createPair("X", CommHelper.makeTonValue(x)));
     tb.addKVP(tb.createPair("Y", CommHelper.makeTonValue(y)));
     tb.addKVP(tb.createPair("ZOOM", CommHelper.makeTonValue(zoom)));
     tb.addKVP(tb.createPair("RANGE", CommHelper.makeTonValue(range)));
     tb.addKVP(tb.createPair("DATASET", new TonString(trafficDataSource)));
     tb.addKVP(tb.createPair("VERSION", new TonString(mapDataSource)));
     
     tm.m_Header.updateTimestamp();
     return tm;
  }
  
  /**
   * Every builder except routing goes through here, which gives a text request body and response
   * type 1.
   */
  private void initDefaultRequestHeader(
    TocpMessage tm, String serviceName, String commandName)
  {
    initTextReqTextResp(tm, serviceName, commandName);
  }

  /**
   * Differs from the text-response variant only in response type 0.
   */
  private void initTextReqBinResp(
      TocpMessage tm, String serviceName, String commandName)
  {
    initRequestHeader(tm, serviceName, commandName, false, 0);
  }

  private void initTextReqTextResp(
      TocpMessage tm, String serviceName, String commandName)
  {
    initRequestHeader(tm, serviceName, commandName, false, 1);
  }

  /**
   * The four header fields are independent setters; the order of the calls does not matter.
   */
  private void initRequestHeader(
      TocpMessage tm, String serviceName, String commandName,
      boolean binaryRequest, int responseType)
  {
    tm.m_Header.setServiceName(serviceName);
    tm.m_Header.setCommandName(commandName);
    tm.m_Header.setBodyType(binaryRequest);
    tm.m_Header.setRespType(responseType);
  }

  /**
   * Builds through the ImageSettings builder, so the position, route and format rules of
   * createMapImageRequest apply.
   */
  public void sendMapImageRequest(ImageSettings is)
      throws ProxySocketException, TonStreamException, TonWriteException,
        TonReadException, IOException
  {
     Server server = serverSet.getServer("image");
     if (null == server)
     {
       throw new ProxySocketException(
           MapproxyError.MAPPROXY_CONFIG_MISS,
           "Image server not specified.  Check MapproxyConfig.xml.");
     }

     request = createMapImageRequest(is);
     response = sendRequest(request, server.hostname, server.port,
         (int) server.timeout);
  }

  /**
   * Each element of points must be a LatLonPoint, or the cast throws ClassCastException. The color
   * name is attached under the HILLITECOLOR key as spelled here.
   */
  private TonObject createMapImageRouteObject(
      Vector points, String colorString, TocpEntity entity)
  {
    TonObject res = new TonObject();

    TonVarArray shape = new TonVarArray();
    for (int i = 0; i < points.size(); ++i)
    {
      LatLonPoint llp = (LatLonPoint) points.get(i);
      shape.addValue(CommHelper.makeTonValue(llp, entity));
    }
    res.addKVP(entity.createPair("SHAPE", shape));

    res.addKVP(entity.createPair("HILLITECOLOR", new TonString(colorString)));
    return res;
  }

  /**
   * One annotation: a point under LL and an icon name under ICON.
   */
  private TonObject createMapImageAnnotationObject(
      LatLonPoint pos, String icon, TocpEntity entity)
  {
    TonObject res = new TonObject();
    res.addKVP(entity.createPair("LL", CommHelper.makeTonValue(pos, entity)));
    res.addKVP(entity.createPair("ICON", new TonString(icon)));
    return res;
  }

  /**
   * Nearby cross-street queries go to the "rgc" server, not the geocoding one.
   */
  public void sendNearbyCrossQuery(LatLonPoint currPos,
          String tmcId, String edgeId,
          String streetName, String xStreetName,
          int radius)
  throws ProxySocketException
  {
    Server server = serverSet.getServer("rgc");
    if (null == server)
    {
      throw new ProxySocketException(
              MapproxyError.MAPPROXY_CONFIG_MISS,
              "rgc server not specified.  Check MapProxyConfig.xml");
    }

    request = createNearbyCrossQuery(currPos, tmcId,
            edgeId, streetName, xStreetName, radius);
    response = sendRequest(request, server.hostname, server.port,
              (int) server.timeout);
  }

  /**
   * The position is optional. Empty strings count as absent for the ids and street names, and RAD
   * is sent only when it is positive.
   */
  private TocpMessage createNearbyCrossQuery(
      LatLonPoint currPos,
      String tmc_id, String edge_id,
      String streetName, String xStreetName,
      int radius)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_RGC, STR_TOKEN_NEARBY_CROSS);
    TocpBody tb = tm.m_Body;
    
    if (null != currPos)
    {
      tb.addKVP(tb.createPair ("PT",
            CommHelper.makeTonValue(currPos, tm.m_Header)));
    }

    if ((tmc_id != null) && (!tmc_id.equals("")))
    {
      tb.addKVP(tb.createPair ("TMC_ID", new TonString(tmc_id)));
    }

    if ((edge_id != null) && (!edge_id.equals("")))
    {
      tb.addKVP(tb.createPair ("EDGE_ID", new TonString(edge_id)));
    }

    if ((streetName != null) && (!streetName.equals("")))
    {
      tb.addKVP(tb.createPair ("SN", new TonString(streetName)));
    }

    if ((xStreetName != null) && (!xStreetName.equals("")))
    {
      tb.addKVP(tb.createPair ("XSN", new TonString(xStreetName)));
    }

    if ((radius > 0))
    {
      tb.addKVP(tb.createPair ("RAD", new TonString(String.valueOf(radius))));
    }

    // CONTEXT is the only key always sent, so an all-absent call still produces a valid NBX
    // message with just context.
    tb.addKVP(tb.createPair ("CONTEXT",
        new TonString(context.toContextString())));

    tm.m_Header.updateTimestamp();
    return  tm;
  }

  /**
   * The server set parameter hides the field, so this call looks up "routing" in the set passed in
   * and ignores the instance's own set. A null argument fails on the getServer call.
   */
  public void sendTrafficQuery(
      Vector trafficIds, ServerSet serverSet)
      throws ProxySocketException
  {
    Server server = serverSet.getServer("routing");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
          "Routing server not specified.  Check MapProxyConfig.xml");
    }

    request = createTrafficQuery(trafficIds);
    response = sendRequest(request, server.hostname, server.port,
        (int) server.timeout);

  }

  /**
   * Every element of the Vector must be a TrafficEdgeID; their ID strings are sent in order as the
   * MFID array.
   */
  private TocpMessage createTrafficQuery(
      Vector edgeIDs)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_TRAFFIC, STR_TOKEN_TRAFFIC_INFO);
    TocpBody tb = tm.m_Body;
    TonVarArray var = new TonVarArray();

    for (int i = 0; i < edgeIDs.size(); ++i)
    {
      TrafficEdgeID edgeID = (TrafficEdgeID) edgeIDs.elementAt(i);
      var.addValue(new TonString(edgeID.getIDString()));
    }

    tb.addKVP(tb.createPair("MFID", var));
    tb.addKVP(tb.createPair("CONTEXT",
        new TonString(context.toContextString())));

    tm.m_Header.updateTimestamp();
    return  tm;
  }

  public void sendADRFindCityRequest(String city, String state)
    throws ProxySocketException
  {
    Server server = serverSet.getServer("geocoding");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "TnGEO server not specified.  Check MapproxyConfig.xml.");
    }

    request = createADRFindCityRequest(city, state);
    response = sendRequest(request, server.hostname, server.port,
        (int) server.timeout);
  }

  /**
   * FIRST is sent empty, and LAST joins city and state with a comma and no space, e.g.
   * "Springfield" and "IL" give "Springfield,IL". Null parts become the text "null".
   */
  public TocpMessage createADRFindCityRequest(String city, String state)
   {
     TocpMessage tm = new TocpMessage(true);
     initDefaultRequestHeader(tm, STR_SERVICE_TNGEO, STR_TOKEN_ADR);
     TocpBody tb = tm.m_Body;

     tb.addKVP(tb.createPair("FIRST", CommHelper.makeTonValue("")));
     tb.addKVP(tb.createPair("LAST", CommHelper.makeTonValue(city + "," + state)));
     tb.addKVP(tb.createPair("CONTEXT",
         new TonString(context.toContextString())));
     tm.m_Header.updateTimestamp();
     return  tm;
   }

  public void sendADRGeoCNRequest(String state, String city)
        throws ProxySocketException
  {
    Server server = serverSet.getServer("geocoding");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "TnGEO server not specified.  Check MapproxyConfig.xml.");
    }

    request = createADRGeoCNRequest(state, city);
    response = sendRequest(request, server.hostname, server.port,
          (int) server.timeout);
  }

  /**
   * Unlike the city lookup, state goes in FIRST and city in LAST, each as given.
   */
  public TocpMessage createADRGeoCNRequest(String state, String city)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_TNGEO, STR_TOKEN_ADR);
    TocpBody tb = tm.m_Body;
    tb.addKVP(tb.createPair("FIRST", CommHelper.makeTonValue(state)));
    tb.addKVP(tb.createPair("LAST", CommHelper.makeTonValue(city)));
    tb.addKVP(tb.createPair("CONTEXT",
        new TonString(context.toContextString())));
    tm.m_Header.updateTimestamp();
    return  tm;
  }

  public void sendCNTFindSPStreetWithPrefixRequest(String state, String city, String keyword)
     throws ProxySocketException
  {
    Server server = serverSet.getServer("geocoding");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "TnGEO server not specified.  Check MapproxyConfig.xml.");
    }

    request = createCNTFindSPStreetWithPrefixRequest(state, city, keyword);
    response = sendRequest(request, server.hostname, server.port, (int) server.timeout);
  }

  /**
   * TYPE -1, MAXCOUNT -1 and OPTION 0 are fixed values on every SPI request; only keyword, city
   * and state vary.
   */
  public TocpMessage createCNTFindSPStreetWithPrefixRequest(
          String state, String city, String keyword)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_TNGEO, STR_TOKEN_SPI);

    TocpBody tb = tm.m_Body;

    tb.addKVP(tb.createPair("KEYWORD", CommHelper.makeTonValue(keyword)));
    tb.addKVP(tb.createPair("TYPE", CommHelper.makeTonValue(-1)));
    tb.addKVP(tb.createPair("MAXCOUNT", CommHelper.makeTonValue(-1)));
    tb.addKVP(tb.createPair("OPTION", CommHelper.makeTonValue(0)));
    tb.addKVP(tb.createPair("CITY", CommHelper.makeTonValue(city)));
    tb.addKVP(tb.createPair("STATE", CommHelper.makeTonValue(state)));
    
    tb.addKVP(tb.createPair("CONTEXT", new TonString(context.toContextString())));

    tm.m_Header.updateTimestamp();
    return  tm;
  }

  public void sendCNTFindCNStreetWithPrefixRequest(String state, String city, String snp)
     throws ProxySocketException
  {
    Server server = serverSet.getServer("geocoding");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "TnGEO server not specified.  Check MapproxyConfig.xml.");
    }

    request = createCNTFindCNStreetWithPrefixRequest(state, city, snp);
    response = sendRequest(request, server.hostname, server.port, (int) server.timeout);
  }

  /**
   * The prefix must be non-null, since its length is read at once.
   */
  public TocpMessage createCNTFindCNStreetWithPrefixRequest(
          String state, String city, String snp)
  {
    // append a trailing '*' unless the prefix already ends with one
    if (snp.length() - 1 != snp.lastIndexOf("*")) snp = snp + "*";
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_TNGEO, STR_TOKEN_CNT);

    TocpBody tb = tm.m_Body;

    tb.addKVP(tb.createPair("CITY", CommHelper.makeTonValue(city)));
    tb.addKVP(tb.createPair("STATE", CommHelper.makeTonValue(state)));
    tb.addKVP(tb.createPair("SN", CommHelper.makeTonValue(snp)));
    tb.addKVP(tb.createPair("CONTEXT", new TonString(context.toContextString())));

    tm.m_Header.updateTimestamp();
    return  tm;
  }

  public void sendCNTfindCrossStreetRequest(String state, String city, String streetName)
     throws ProxySocketException
  {
    Server server = serverSet.getServer("geocoding");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "TnGEO server not specified.  Check MapproxyConfig.xml.");
    }

    request = createCNTfindCrossStreetRequest(state, city, streetName);
    response = sendRequest(request, server.hostname, server.port,
          (int) server.timeout);
  }

  /**
   * Shares the CNT command with the prefix search; the empty XSN and XLL keys distinguish the
   * cross-street lookup.
   */
  public TocpMessage createCNTfindCrossStreetRequest(
          String state, String city, String streetName)
  {
    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_TNGEO, STR_TOKEN_CNT);

    TocpBody tb = tm.m_Body;
    tb.addKVP(tb.createPair("CITY", CommHelper.makeTonValue(city)));
    tb.addKVP(tb.createPair("STATE", CommHelper.makeTonValue(state)));
    tb.addKVP(tb.createPair("SN", CommHelper.makeTonValue(streetName)));
    tb.addKVP(tb.createPair("XSN", CommHelper.makeTonValue("")));
    tb.addKVP(tb.createPair("XLL", CommHelper.makeTonValue("")));
    tb.addKVP(tb.createPair("CONTEXT",
        new TonString(context.toContextString())));
    tm.m_Header.updateTimestamp();
    return  tm;
  }

  public void sendADRFindDoorNumberAddrRequest(String state, String city,
      String streetName, String number)
    throws ProxySocketException
  {
    Server server = serverSet.getServer("geocoding");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "TnGEO server not specified.  Check MapproxyConfig.xml.");
    }

    request = createADRFindDoorNumberAddrRequest(
        state, city, streetName, number);
    response = sendRequest(request, server.hostname, server.port,
        (int) server.timeout);
  }

  /**
   * Returns null without building anything when city or street is null or empty, or number is
   * null; state is not checked. An empty number passes, e.g. "" and "Main St" give FIRST " Main
   * St".
   */
  public TocpMessage createADRFindDoorNumberAddrRequest(
        String state, String city, String streetName, String number)
  {
    if ((city == null) || (city.length() == 0) ||
          (streetName == null) || streetName.length() == 0 ||
          (number == null))
    {
      Global.P(3,
            "----MapProxy::findStreetAddress(): one or more inputs empty, returning");
      Global.P(3, "\tState: " + state);
      Global.P(3, "\tCity: " + city);
      Global.P(3, "\tStreet: " + streetName);
      Global.P(3, "\tNumber: " + number);
      return null;
    }

    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_TNGEO, STR_TOKEN_ADR);

    TocpBody tb = tm.m_Body;

    // Example: number "12", street "Main St", city "Springfield", state "IL" give FIRST "12 Main
    // St" and LAST "Springfield, IL".
    tb.addKVP(tb.createPair("FIRST",
        CommHelper.makeTonValue(number + " " + streetName)));
    tb.addKVP(tb.createPair("LAST",
        CommHelper.makeTonValue(city + ", " + state)));
    tb.addKVP(tb.createPair("CONTEXT", new TonString(context.toContextString())));
    tm.m_Header.updateTimestamp();
    return  tm;
  }

  public void sendADRFindXStreetAddrRequest(String state, String city, String streetName, String xstreetName)
    throws ProxySocketException
  {
    Server server = serverSet.getServer("geocoding");
    if (null == server)
    {
      throw new ProxySocketException(
          MapproxyError.MAPPROXY_CONFIG_MISS,
        "TnGEO server not specified.  Check MapproxyConfig.xml.");
    }

    request = createADRFindXStreetAddrRequest(state, city, streetName, xstreetName);
    response = sendRequest(request, server.hostname, server.port,
          (int) server.timeout);
  }

  /**
   * Requires city, street and cross street to be non-null and non-empty, returning null otherwise.
   * FIRST joins the two streets with " at ", e.g. "Main St at Oak Ave", and LAST is "city, state".
   */
  public TocpMessage createADRFindXStreetAddrRequest(
        String state, String city, String streetName, String xstreetName)
  {
    if ((city == null) || (city.length() == 0) ||
          (streetName == null) || streetName.length() == 0 ||
          (xstreetName == null) || xstreetName.length() == 0)
    {
      Global.P(3,
          "----MapProxy::findStreetAddress(): one or more inputs empty, returning");
      Global.P(3, "\tState: " + state);
      Global.P(3, "\tCity: " + city);
      Global.P(3, "\tStreet: " + streetName);
      Global.P(3, "\tNumber: " + xstreetName);
      return null;
    }

    TocpMessage tm = new TocpMessage(true);
    initDefaultRequestHeader(tm, STR_SERVICE_TNGEO, STR_TOKEN_ADR);

    TocpBody tb = tm.m_Body;
    tb.addKVP(tb.createPair("FIRST",
        CommHelper.makeTonValue(streetName + " at " + xstreetName)));
    tb.addKVP(tb.createPair("LAST",
        CommHelper.makeTonValue(city + ", " + state)));
    tb.addKVP(tb.createPair("CONTEXT", new TonString(context.toContextString())));
    tm.m_Header.updateTimestamp();
    return  tm;
  }

  /**
   * Affects only messages built after this call. Any message already built keeps the CONTEXT it
   * was given.
   */
  public void setContext(TnContext c)
  {
    this.context = c;
  }

  /**
   * Null until a send succeeds. After a failed send it still holds the previous reply, which may
   * not match getRequest.
   */
  public TocpMessage getResponse()
  {
    return response;
  }

  /**
   * Text form of the last reply. The request getter passes true in the same helper call, and this
   * one passes false.
   */
  public String getResponseString()
    throws TonWriteException
  {
    return CommHelper.makeTocpMessageTextString(response, false);
  }

  public String getRequestString()
    throws TonWriteException
  {
    return CommHelper.makeTocpMessageTextString(request, true);
  }

  public TocpMessage getRequest()
  {
    return  request;
  }

  /**
   * Sends a request to the server, retrying up to maxConnectAttempts times.
   * @param request message containing the request command
   * @return message containing the associated response from the server
   */
  private TocpMessage sendRequest(TocpMessage request, String host, int port, int socketTimeout)
      throws ProxySocketException
  {
     // Each call opens a new socket per attempt; no connection is reused between requests or
     // attempts.
     Global.P(3, "ProxySocket connecting to " + host + ":" + port);
     Socket socket = null;
     TonSocketOutputStream outStream = null;
     TonSocketInputStream inStream = null;
     int retryCount = 0;
     // Starts as the cannot-connect code. Only a timeout changes it to 402, and the value sticks
     // for later attempts. Example: with two attempts, a timeout then a refused connection still
     // ends in 402.
     int errorCode = MapproxyError.CANNOT_CONNECT;
     while (retryCount < maxConnectAttempts)
     {
       try
       {
         // connect a stream socket to the given host and port
         socket = new Socket();
         // Socket.connect treats a timeout of 0 as no limit, which is what happens when timed
         // sockets are off.
         socket.connect(new InetSocketAddress(host, port),
             useTimedSocket ? socketCreateTimeout : 0);
         // The read timeout applies to each blocking read of the reply; 0 would also mean no
         // limit.
         socket.setSoTimeout(socketTimeout);
         socket.setReuseAddress(true);

         outStream = new TonSocketOutputStream(8096, socket);
         inStream = new TonSocketInputStream(8096, socket);

         // TocpMessage is compatible with the Ton serialization
         // and deserialization stream input and output wrappers
         TocpMessage response = new TocpMessage(false);

         // write out request
         request.writeToStream(outStream, false);

         // read response from the server
         response.readFromStream(inStream);

         // The finally block still runs after this return and closes the streams and socket again;
         // closing an already-closed socket has no effect.
         socket.close();
         return response;
       }
       catch (InterruptedIOException e)
       {
         // InterruptedIOException includes SocketTimeoutException from connect or read. With no
         // continue here, the loop simply goes round again.
         errorCode = 402;
         ++retryCount;
       }
       catch (ConnectException e)
       {
         // ConnectException must be caught before SocketException, and both before IOException,
         // because each is a subclass of the next and Java rejects a catch that a wider one above
         // it already covers.
         Global.P(e);
         Global.P(1, "myProxySocket can not be created=> " + e );
         ++retryCount;
         continue;
       }
       catch (SocketException e)
       {
          Global.P(e);
          Global.P(1, "myProxySocket can not be connected=> " + e );
          ++retryCount;
          continue;
       }
       catch (IOException e)
       {
         Global.P(e);
         Global.P(1, "myProxySocket Other IOException => " + e);
         ++retryCount;
         continue;
       }
       catch (Exception e)
       {
         // Runtime failures, including those from message writing or reading, count as a failed
         // attempt and are retried like I/O errors.
         Global.P(e);
         Global.P(1, "myProxySocket UNKNOWN EXCEPTION=> " + e);
         ++retryCount;
         continue;
       }
       finally
       {
          // Each close sits in its own try, so a failure closing one stream does not stop the
          // socket from being closed. Close errors are swallowed, and the fields are nulled so the
          // next attempt starts clean.
          try
          {
            if (outStream != null)
            {
              outStream.close();
              outStream = null;
            }
          }
          catch (Exception e)
          {
          }
          try
          {
            if (inStream != null)
            {
              inStream.close();
              inStream = null;
            }
          }
          catch (Exception e)
          {
          }
          try
          {
            if (socket != null)
            {
              socket.close();
              socket = null;
            }
          }
          catch (Exception e)
          {
          }
       }
     }
     // all connection attempts failed
     throw new ProxySocketException(errorCode);
  }
}
