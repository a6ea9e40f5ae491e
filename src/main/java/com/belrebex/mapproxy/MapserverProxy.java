/*
 * Turns map, route, geocoding, traffic, image and public-transport queries into requests for a map
 * server cluster, and reports the outcome mainly through a status object rather than through
 * exceptions. Most query methods follow one path: create a fresh status, pick a ServerSet with one
 * of the checkLocation overloads from the request's coordinates or country, and return early
 * carrying the coverage error if none fits. They then send through CommProxy, or through a
 * ProxySocket with a DDSBinWriter payload, and let CommParser or UdmParser fill the status. The
 * context, config and data factory fields are assigned only in initMembers and are shared by every
 * call. Overloads with fewer arguments fill in defaults and delegate to the fullest variant.
 */
package com.belrebex.mapproxy;

import com.telenav.kernel.util.datatypes.TnContext;
import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.mapproxy.datatypes.ContentQuery;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.datatypes.DefaultMapDataFactory;
import com.belrebex.mapproxy.datatypes.IMapDataFactory;
import com.belrebex.mapproxy.datatypes.LrrEdge;
import com.belrebex.mapproxy.datatypes.RoadType;
import com.belrebex.mapproxy.datatypes.RouteSetting;
import com.belrebex.mapproxy.datatypes.TrafficEdgeID;
import com.belrebex.mapproxy.datatypes.mapserverstatus.AddressListResult;
import com.belrebex.mapproxy.datatypes.mapserverstatus.GeocodingStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.ImageStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.LrrStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.MapContentsStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.MapServerStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.PRRStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.PRSStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.PtpResponse;
import com.belrebex.mapproxy.datatypes.mapserverstatus.RGCStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.RouteStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.TrafficLookupStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.VectorMapStatus;
import com.belrebex.mapproxy.datatypes.ptp.PtpInput;
import com.belrebex.mapproxy.lookup.Lookup;
import com.belrebex.mapproxy.route.routesegment.CrossAddress;
import com.belrebex.mapproxy.route.routesegment.CrossStreet;
import com.belrebex.mapproxy.route.routesegment.CrossStreetList;
import com.belrebex.mapproxy.route.routesegment.StreetRegionList;
import com.belrebex.mapproxy.util.CommParser;
import com.belrebex.mapproxy.util.UdmParser;
import com.belrebex.mapproxy.util.UnitConversion;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * This class only provide the interface only. so no cache function avaialable. 
 *
 */
public class MapserverProxy implements Serializable {
    private static final long serialVersionUID = 457347231485239L;

    /**
     * The filter values are bit flags for the contentFilters argument of queryMetricMap. ONLY_MAP
     * is 1 and ONLY_TMC is 2, so OR-ing them gives NEED_BOTH = 3. A caller can test a single flag
     * with a bitwise AND, for example 3 & 2 != 0. The two-argument-shorter queryMetricMap overload
     * passes ONLY_MAP.
     */
    public static final long VECTORMAP_FILTER_ONLY_MAP = 1; // need basic
                                                            // information only
    public static final long VECIORMAP_FILTER_ONLY_TMC = 2; // need TMC extra
                                                            // information
                                                            // only
    public static final long VECTORMAP_FILTER_NEED_BOTH = VECTORMAP_FILTER_ONLY_MAP
            | VECIORMAP_FILTER_ONLY_TMC; // need both basic and TMC extra
    // information

    public static final double ORIGIN_HEADING_NOT_AVAILABLE = -999.0;

    public static final String DATA_NAVTEQ = "Navteq";
    public static final String DATA_TELEATLAS = "TeleAtlas";

    /**
     * IMGSETTINGS_PHONEVIEW and IMGSETTINGS_PHONE_VIEW hold the same string, so either name
     * selects the same settings profile.
     */
    public static final String IMGSETTINGS_PHONEVIEW = "PhoneViewImageSettings";
    public static final String IMGSETTINGS_DEFAULT = "DefaultImageSettings";
    public static final String IMGSETTINGS_PHONE_COURSE = "PhoneCoarseImageSettings";
    public static final String IMGSETTINGS_PHONE_FINE = "PhoneFineImageSettings";
    public static final String IMGSETTINGS_PHONE_VIEW = "PhoneViewImageSettings";
    public static final String IMGSETTINGS_WEB = "WebImageSettings";
    public static final String IMGSETTINGS_TELENAV_MAP = "TelenavMapImageSettings";
    public static final String IMGSETTINGS_TELENAV_WEB = "TelenavWebImageSettings";

    public static final String ROUTE_HILITE_1 = "Hilite9";
    public static final String ROUTE_HILITE_2 = "Hilite10";

    /**
     * Upper bound for reverse-geocoding search radii. queryRGC, the radius form of queryNBX and
     * queryBRG clamp any larger radius down to this value, so a request for 12.5 goes out as 5.0.
     * Smaller and negative values are passed through unchanged.
     */
    public static final double MAX_RADIUS = 5.0;

    // the 4-char route type tokens under the DDS header area
    private static final String STR_DDS_MULTI_ROUTE_TOKEN = "XMRD";
    /**
     * createRouteRequestString starts the route request with XTRT when the route output type is 2
     * or traffic avoidance is on, and with XMRD otherwise.
     */
    private static final String STR_DDS_TRAFFIC_ROUTE_TOKEN = "XTRT";
    private static final String STR_DDS_SUR_ROUTE_TOKEN = "NSRC";
    /**
     * Each LRR token starts one binary request. YPRR is used by queryNomiminalRouteForMap, YPRS by
     * querySectionMap and NLRR by queryLrrMap, so the server tells those requests apart only by
     * this leading token.
     */
    private static final String STR_DDS_LRR_ROUTE_TOKEN = "YPRR";
    private static final String STR_DDS_LRR_SECTION_TOKEN = "YPRS";
    private static final String STR_DDS_LRR_MAP_TOKEN = "NLRR";
    private static final String STR_TRAFFIC_INFO_TOKEN = "AINF";
    private static final String STR_IMAGE_TOKEN = "IMAG";

    // The reverse geocoding token
    private static final String STR_RGC_TOKEN = "ORGC";

    // the vector map request token
    private static final String VEC_REQ = "VVEC";
    /**
     * queryLrrMap uses LLMIN and LLMAX as parameter keys, each with a "lat,lon" value written from
     * the lower and upper corner points.
     */
    private static final String VEC_INPUT_LLMIN = "LLMIN";
    private static final String VEC_INPUT_LLMAX = "LLMAX";
    private static final String VEC_INPUT_ZOOM = "ZOOM";
    private static final String VEC_INPUT_FILTER = "FILTER";

    /**
     * Creates the objects that the CommParser routines build while parsing replies. The
     * bounding-box overloads also use it to make the single center point they send as the route
     * vector.
     */
    private IMapDataFactory mapDataFactory;
    /**
     * Resolves coordinates and countries to server sets in every checkLocation overload, and is
     * handed directly to CommProxy by queryMapTile. isCNGeocoding and the six-argument queryNBX
     * read MapProxyConfig.getDefaultInstance() instead of this field.
     */
    private MapProxyConfig config;

    /**
     * context sent along with the map server requests.
     */
    private TnContext context;


    /**
     * Every constructor funnels into initMembers, passing null for whatever it does not receive. A
     * null argument is then replaced by a default, so each of the three fields is non-null after
     * construction.
     */
    public MapserverProxy() {
        initMembers(null, null, null);
    }

    public MapserverProxy(MapProxyConfig config) {
        initMembers(null, null, config);
    }

    public MapserverProxy(TnContext context, MapProxyConfig config) {
        initMembers(context, null, config);
    }

    public MapserverProxy(IMapDataFactory mapDataFactory, MapProxyConfig config) {
        initMembers(null, mapDataFactory, config);
    }

    public MapserverProxy(IMapDataFactory mapDataFactory) {
        initMembers(null, mapDataFactory, null);
    }

    /**
     * The only constructor that takes all three collaborators. A null argument here still falls
     * back to the same default as in the shorter constructors.
     */
    public MapserverProxy(TnContext tnContext,
            IMapDataFactory mapDataFactory,
            MapProxyConfig config) {
        initMembers(tnContext, mapDataFactory, config);
    }

    /**
     * Decides per call whether the address and city queries go to TvGeocoder or the CN find-city
     * request, or to AddressLookup. It reads the "cngeocoding" setting of the default server set
     * of the global default config, ignoring this.config. Only a case-insensitive "true" switches
     * CN mode on, so a missing or other value leaves it off. Because it is re-evaluated on each
     * call, a config change takes effect on the next query.
     */
    private static boolean isCNGeocoding() {
        return "true".equalsIgnoreCase(MapProxyConfig.getDefaultInstance()
                .getDefaultServerSet().getServerSetSetting("cngeocoding"));
    }

    /**
     * Sets the three shared fields in one place. A null context becomes a new empty TnContext, a
     * null factory becomes a DefaultMapDataFactory, and a null config becomes the global default
     * instance. The later methods dereference all three without null checks.
     */
    private void initMembers(TnContext tnContext, IMapDataFactory mapDataFactory, MapProxyConfig config) {
        this.context = (null == tnContext ? new TnContext() : tnContext);
        this.mapDataFactory = (null == mapDataFactory ? new DefaultMapDataFactory() : mapDataFactory);
        this.config = (null == config ? MapProxyConfig.getDefaultInstance() : config);
    }

    /**
     * Fetches LRR map data for the box spanned by min and max as a binary DDS request. Both
     * corners must resolve to the same server set, or the coverage status comes back without
     * contacting a server. Both the raw request bytes and the UTF-converted reply are kept on the
     * status for callers to inspect.
     */
    public LrrStatus queryLrrMap(LrrEdge.Point min, LrrEdge.Point max) {
        LrrStatus status = new LrrStatus();

        // TODO: use more accurate location and map version
        ServerSet sst = checkLocation(min.lat,
                min.lon,
                max.lat,
                max.lon,
                status);
        // A null server set means checkLocation has already written the S_UNSUPPORTED or
        // S_CROSS_CLUSTER details into status, so it is returned as is.
        if (null == sst) {
            return status;
        }

        ProxySocket mapSocket = null;
        try {

            // The request has two records. The first holds the two corner parameters, written as
            // plain decimal strings such as "37.5,-122.1", and nextRecord closes it. The second
            // carries the length-prefixed context pair.
            DDSBinWriter wrt = new DDSBinWriter(STR_DDS_LRR_MAP_TOKEN);
            wrt.writeParam(VEC_INPUT_LLMIN, "" + min.lat + "," + min.lon);
            wrt.writeParam(VEC_INPUT_LLMAX, "" + max.lat + "," + max.lon);
            wrt.nextRecord();

            wrt.writeParam(generateContextKVP(context));

            byte[] req = wrt.toBytes();
            // store the request message into status
            status.binRequest = req;

            // create and get the LRR map data
            mapSocket = new ProxySocket(sst);
            // Sends the assembled bytes over a new socket to the chosen server set. A
            // ProxySocketException thrown here lands in the connect-error branch, with the
            // exception's own error code copied into cecCode.
            byte[] byteResponse = mapSocket.ddsDirectionRequest(req);

            // The reply arrives in ISO encoding and is converted before storing and parsing, so
            // binResponse and the parser both see UTF bytes.
            byte[] byteResponseUtf = ProxySocket
                    .convertIsoToUtfByte(byteResponse);

            // store the response string as utf to status for top layer use
            status.binResponse = byteResponseUtf;
            UdmParser.parseLrr(byteResponseUtf, status);
        } catch (ProxySocketException pse) {
            // Connection failures map to S_CONNECT_ERROR with cec 128. IOException, which the
            // request-building code can raise, maps to S_FATAL with cec 480. Any other exception
            // is also S_FATAL/480, but its class name and message go into errorMsg.
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (IOException ioe) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "failed to assemble request string";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Requests a nominal route between two addresses as a binary DDS request. The origin and
     * destination coordinates and street names go in the first record, and the route settings and
     * context go in the second. It uses the same coverage check, encoding conversion and error
     * mapping as queryLrrMap, but lets UdmParser.parsePRR fill the status.
     */
    public PRRStatus queryNomiminalRouteForMap(ProxyAddress origAddr,
            ProxyAddress destAddr,
            RouteSetting setting) {

        PRRStatus status = new PRRStatus();

        ServerSet sst = checkLocation(origAddr.getLat(),
                origAddr.getLon(),
                destAddr.getLat(),
                destAddr.getLon(),
                status);
        if (null == sst) {
            return status;

        }

        if (Debug.ON) {
            Global.P(3,
                    "MapseverProxy.queryNomiminalRouteForMap() - sending nominal route request");
        }

        ProxySocket mapSocket = null;
        try {

            DDSBinWriter wrt = new DDSBinWriter(STR_DDS_LRR_ROUTE_TOKEN);
            wrt.writeParam("OLL", "" + origAddr.getLatString() + ","
                    + origAddr.getLonString());
            wrt.writeParam("DLL", "" + destAddr.getLatString() + ","
                    + destAddr.getLonString());

            wrt.writeParam("OSTREET", origAddr.getStreetName());
            wrt.writeParam("DSTREET", destAddr.getStreetName());

            wrt.nextRecord();

            // Only the route style comes from setting. The data source "NavTech", RAD 100 and MSR
            // 200 are fixed values sent with every nominal-route request.
            wrt.writeParam("RS", "" + setting.getRouteStyle());
            wrt.writeParam("DS", "" + "NavTech");
            wrt.writeParam("RAD", "" + "100");
            wrt.writeParam("MSR", "" + "200");

            wrt.writeParam(generateContextKVP(context));

            byte[] req = wrt.toBytes();
            // store the request message into status
            status.binRequest = req;

            if (Debug.ON) {
                Global.P("req>> " + new String(req));
            }

            // create and get the nominal route data
            mapSocket = new ProxySocket(sst);
            byte[] byteResponse = mapSocket.ddsDirectionRequest(req);

            byte[] byteResponseUtf = ProxySocket
                    .convertIsoToUtfByte(byteResponse);

            // store the response string as utf to status for top layer use
            status.binResponse = byteResponseUtf;

            if (Debug.ON) {
                // The debug preview prints at most the first 50 bytes of the reply, and the length
                // falls back to 0 when the conversion returned null. A 20-byte reply prints all 20
                // bytes, and a 300-byte reply prints 50.
                int nlen = (null != byteResponseUtf ? byteResponseUtf.length
                        : 0);
                Global.P("resp>> " + new String(byteResponseUtf, 0,
                        Math.min(50, nlen)) + "...");
            }

            // parsePRR writes into the status created above, so the stored binRequest and
            // binResponse stay on the returned object.
            UdmParser.parsePRR(byteResponseUtf, status);

        } catch (ProxySocketException pse) {

            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (IOException ioe) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "failed to assemble request string";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();

        }

        return status;

    }

    /**
     * Query the segment of LRR map with LRR overlap data
     * 
     * @param curRouteBytes
     * @param overlapEdgeBytes
     * @param sectionId
     * @param RS
     * @param location
     * @return
     */

    public PRSStatus querySectionMap(byte[] curRouteBytes,
            byte[] overlapEdgeBytes,
            int sectionId,
            RouteSetting RS,
            LatLonPoint location) {

        // Requests one map section along a route. Coverage is checked only at the single given
        // location, not at both route ends. The first record carries the optional binary edge
        // blobs, and the second carries section numbering, edge-ID bit length, map depth, section
        // length and context, all taken from RS.
        PRSStatus status = new PRSStatus();

        ServerSet sst = checkLocation(location.getLat(),
                location.getLon(),
                status);
        if (null == sst) {
            return status;

        }

        if (Debug.ON) {
            Global.P(3,
                    "MapseverProxy.queryRouteMap() - sending map section request");
        }

        ProxySocket mapSocket = null;
        try {

            DDSBinWriter wrt = new DDSBinWriter(STR_DDS_LRR_SECTION_TOKEN);

            // Either blob may be null, and its parameter is then simply left out of the first
            // record, so the server receives no edge list under that key.
            if (null != curRouteBytes) {
                wrt.writeParam("NOMINAL_ROUTE_EDGES", curRouteBytes);
            }

            if (null != overlapEdgeBytes) {

                wrt.writeParam("OVERLAP_EDGES_BETWEEN_SECTIONS",
                        overlapEdgeBytes);
            }
            wrt.nextRecord();
            // Numeric settings are written as decimal strings. A sectionId of 7 becomes the value
            // "7".
            wrt.writeParam("FIRST_CLIENT_SECTION_ID", "" + sectionId);
            wrt
                    .writeParam("EDGE_ID_LENGTH", ""
                            + RS.getEdgeIDBits());
            wrt.writeParam("MIN_LEVEL", "" + RS.getMapDepth());

            wrt.writeParam("SERVER_SECTION_LENGTH", "" + RS.getMapLength());

            wrt.writeParam(generateContextKVP(context));

            // ORIGIN_SECTION is sent with an empty value only when the setting marks this as the
            // origin section. Its presence alone is the signal.
            if (RS.isOriginSection()) {
                wrt.writeParam("ORIGIN_SECTION", "");

            }

            byte[] req = wrt.toBytes();
            // store the request message into status
            status.binRequest = req;
            if (Debug.ON) {
                Global.P("req>> " + new String(req, 0, 50) + "...");
            }

            // create and get the map section data
            mapSocket = new ProxySocket(sst);
            byte[] byteResponse = mapSocket.ddsDirectionRequest(req);

            byte[] byteResponseUtf = ProxySocket
                    .convertIsoToUtfByte(byteResponse);

            // store the response string as utf to status for top layer use
            status.binResponse = byteResponseUtf;

            if (Debug.ON) {
                int nlen = (null != byteResponseUtf ? byteResponseUtf.length
                        : 0);
                Global.P("resp>> " + new String(byteResponseUtf, 0,
                        Math.min(50, nlen)) + "...");
            }

            // From here on status refers to the object that parsePRS returns, and that object is
            // what the method returns when parsing succeeds.
            status = UdmParser.parsePRS(byteResponseUtf);

            if (Debug.ON) {
                Global.P(3,
                        "MapseverProxy.queryRouteMap() - sending map section request");
            }

        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (IOException ioe) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "failed to assemble request string";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();

        }

        return status;

    }

    /**
     * Asks the server for raw route data through CommProxy. Both route ends must fall in the same
     * server set. The reply is parsed into status, with the exInfo array handed to the parser
     * alongside it.
     */
    public RouteStatus queryRawRoutes(ProxyAddress orig,
            ProxyAddress dest,
            RouteSetting rs,
            int[] exInfo) {
        RouteStatus status = new RouteStatus();

        // check if we currently cover the location request
        ServerSet sst = checkLocation(orig.getLat(),
                orig.getLon(),
                dest.getLat(),
                dest.getLon(),
                status);
        if (null == sst) {
            return status;
        }

        try {

            CommProxy map = new CommProxy(sst, this.context);
            map.sendRoutingRequest(orig, dest, rs);
            // A fan version above 1 selects the parser overload that also receives the version
            // number, so fan version 2 or 3 replies are decoded differently from version 0 or 1.
            if (1 < rs.getFanVersion()) {
                CommParser.parseRawRouteSet(mapDataFactory,
                        map.getResponse(),
                        exInfo,
                        status,
                        rs.getFanVersion());
            } else {
                CommParser.parseRawRouteSet(mapDataFactory,
                        map.getResponse(),
                        exInfo,
                        status);
            }
            // On any non-zero parsed status, the request and response text are copied onto the
            // status so the failing exchange can be inspected. Successful results do not carry
            // them.
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }
        return status;
    }

    /**
     * Query the vector map for the given content query
     * 
     * @param query
     * @return
     * @throws ProxySocketException
     */
    public MapContentsStatus querySurroundingFeatures(ContentQuery query)
            throws ProxySocketException {
        // Same path as the fullest querySurroundingVecMap, but it takes all its parameters from
        // one ContentQuery. Unlike that method, it also copies the request and response onto the
        // status when parsing reports an error.
        MapContentsStatus status = new MapContentsStatus();

        // check if we currently cover the location request
        LatLonPoint orig = (LatLonPoint) query.routePoints.firstElement();
        // firstElement and lastElement throw NoSuchElementException on an empty Vector. That
        // happens before the try block, so an empty routePoints propagates to the caller instead
        // of becoming a status. With a single point, origin and destination are the same point.
        LatLonPoint dest = (LatLonPoint) query.routePoints.lastElement();
        ServerSet sst = checkLocation(orig.getLat(),
                orig.getLon(),
                dest.getLat(),
                dest.getLon(),
                status);
        if (null == sst) {
            return status;
        }

        try {
            CommProxy map = new CommProxy(sst, this.context);
            map.sendContentRequest(query.priorities,
                    query.roadTypes,
                    query.routePoints,
                    query.width,
                    query.headMargin,
                    query.tailMargin,
                    query.get2D,
                    query.levels,
                    query.useTraffic,
                    query.trafficInfoType,
                    query.standard,
                    query.tmcOnly);
            // The start node and edge IDs are not sent in the request. They go only to the parser
            // together with the reply.
            CommParser.parseSurroundVecMap(mapDataFactory,
                    query.startNodeID,
                    query.startEdgeID,
                    map.getResponse(),
                    status);

            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }
        return status;

    }

    /**
     * Query the the vector map for the given region and parameters
     * 
     * @param startNodeID
     * @param startEdgeID
     * @param routePoints
     * @param width
     * @param headMargin
     * @param tailMargin
     * @param get2D
     * @param levels
     * @return
     */
    public MapContentsStatus querySurroundingVecMap(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels) throws ProxySocketException {

        // Defaults useTraffic to false. The call then passes through the overload chain until
        // standard and tmcOnly are also false.
        return querySurroundingVecMap(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                false);

    }

    /**
     * Query the the vector map for the given region and parameters
     * 
     * @param startNodeID
     * @param startEdgeID
     * @param routePoints
     * @param width
     * @param headMargin
     * @param tailMargin
     * @param get2D
     * @param levels
     * @param useTraffic
     * @return
     */
    public MapContentsStatus querySurroundingVecMap(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            boolean useTraffic) throws ProxySocketException {

        // The two nulls land in the priorities and roadTypes slots of the eleven-argument
        // overload. That overload adds a null trafficInfoType, and the next one adds
        // standard=false and tmcOnly=false.
        return querySurroundingVecMap(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                null,
                null,
                useTraffic);

    }

    /**
     * Adds standard=false and tmcOnly=false before reaching the fourteen-argument implementation.
     */
    public MapContentsStatus querySurroundingVecMap(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType,
            boolean useTraffic) {
        return querySurroundingVecMap(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                priorities,
                roadTypes,
                trafficInfoType,
                useTraffic,
                false,
                false);
    }

    /**
     * Query the the vector map for the given region and parameters
     * 
     * @param startNodeID
     * @param startEdgeID
     * @param routePoints
     * @param width
     * @param headMargin
     * @param tailMargin
     * @param get2D
     * @param levels
     * @param priorities
     * @param roadTypes
     * @param trafficInfoType
     * @param useTraffic
     * @param standard
     * @param tmcOnly
     * @return
     */
    public MapContentsStatus querySurroundingVecMap(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType,
            boolean useTraffic,
            boolean standard,
            boolean tmcOnly) {
        // The implementation behind most querySurroundingVecMap overloads. Coverage is checked on
        // the first and last route points, the content request goes out through CommProxy, and
        // parseSurroundVecMap fills status. Failures are reported only through status codes,
        // without copying the request or response text.
        MapContentsStatus status = new MapContentsStatus();

        // check if we currently cover the location request
        LatLonPoint orig = (LatLonPoint) routePoints.firstElement();
        // The empty-Vector rule from querySurroundingFeatures applies here too:
        // NoSuchElementException escapes before the try block.
        LatLonPoint dest = (LatLonPoint) routePoints.lastElement();
        ServerSet sst = checkLocation(orig.getLat(),
                orig.getLon(),
                dest.getLat(),
                dest.getLon(),
                status);
        if (null == sst) {
            return status;
        }

        try {
            CommProxy map = new CommProxy(sst, this.context);
            // Every flag, mask and margin is forwarded to CommProxy unchanged. Any filtering or
            // defaulting of these values happens there or on the server.
            map.sendContentRequest(priorities,
                    roadTypes,
                    routePoints,
                    width,
                    headMargin,
                    tailMargin,
                    get2D,
                    levels,
                    useTraffic,
                    trafficInfoType,
                    standard,
                    tmcOnly);
            CommParser.parseSurroundVecMap(mapDataFactory,
                    startNodeID,
                    startEdgeID,
                    map.getResponse(),
                    status);
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }
        return status;
    }

    /**
     * Builds the text form of a surrounding-content request. The layout is the NSRC token, "|",
     * then the VR, WIDTH and optional margin keys, "|", then TWOD, LEVEL, the optional PRIORITY
     * and road-type masks, PROFILE with its optional UT, STD, TI and TMC keys, and finally the
     * context pair followed by "||". The result is converted to ISO encoding before it is
     * returned.
     */
    private String createContentRequest(int[] priorities,
            RoadType[] roadTypes,
            Vector points,
            double r,
            double validOriginMargin,
            double validDestMargin,
            boolean get2D,
            int levelOfDetail,
            boolean useTraffic,
            String trafficInfoType,
            boolean standard,
            boolean tmcOnly) throws IOException {
        String priorityMask = UdmParser.getPriorityMask(priorities);
        String roadTypeMask = UdmParser.getRoadTypeMask(roadTypes);
        StringBuffer sb = new StringBuffer();
        final String VR = "%VR=";
        final String WIDTH = "%WIDTH=";
        final String OMARGIN = "%OMARGIN=";
        final String DMARGIN = "%DMARGIN=";
        final String TWOD = "%TWOD=";
        final String LEVEL = "%LEVEL=";
        final String PRIORITY = "%PRIORITY=";
        final String PROFILE = "%PROFILE=";
        final String UT = "%UT=";
        final String TI = "%TI=";
        final String STD = "%STD=true";
        sb.append(STR_DDS_SUR_ROUTE_TOKEN).append("|");
        sb.append(VR).append(UdmParser.convertVR(points));
        sb.append(WIDTH).append(r);
        // A negative margin leaves its key out entirely, so a caller passes -1 to mean "no
        // margin". A margin of 0.0 is still sent as "%OMARGIN=0.0".
        sb.append((validOriginMargin >= 0 ? OMARGIN + validOriginMargin : ""));
        sb.append((validDestMargin >= 0 ? DMARGIN + validDestMargin : ""));
        sb.append("|");
        sb.append(TWOD).append(get2D);
        sb.append(LEVEL).append(levelOfDetail);
        // Empty masks are omitted. A six-character road-type mask is written as "%6STR1=" followed
        // by the mask, because that key carries the value length in front of its name.
        sb.append((priorityMask.length() > 0 ? (PRIORITY + priorityMask) : ""));
        // length-prefixed key: %<len>STR1=<mask>
        sb.append((roadTypeMask.length() > 0 ? ("%" + roadTypeMask.length()
                + "STR1=" + roadTypeMask) : ""));
        // PROFILE is always written, even when nothing follows it. With useTraffic true, the next
        // key is "%UT=".
        sb.append(PROFILE).append(useTraffic ? UT : "");
        sb.append(standard ? STD : "");
        sb.append((trafficInfoType == null ? "" : TI + trafficInfoType));
        
        // TMC is a flag key with an empty value, present only when tmcOnly is true.
        sb.append(tmcOnly ? "%TMC=" : "");
        // The bare "%" joins with the output of generateContextKVP to form
        // "%<length>CONTEXT=<context>". For a context string of 12 characters that is
        // "%12CONTEXT=" followed by those characters.
        sb.append("%");
        sb.append(generateContextKVP(context));
        // "||" closes the request. The earlier single bars separate its field groups.
        sb.append("||");

        // The assembled UTF text is converted to ISO before sending. This is where the declared
        // IOException can arise.
        return ProxySocket.convertUtfToIso(sb.toString());
    }

    /**
     * Defaults useTraffic to false. The eleven-argument overload then adds a null trafficInfoType.
     */
    public MapContentsStatus querySurroundingVecMap(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes) {

        return querySurroundingVecMap(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                priorities,
                roadTypes,
                false);
    }

    /**
     * Adds a null trafficInfoType. The twelve-argument overload then supplies standard=false and
     * tmcOnly=false.
     */
    public MapContentsStatus querySurroundingVecMap(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes,
            boolean useTraffic) {

        return querySurroundingVecMap(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                priorities,
                roadTypes,
                null,
                useTraffic);
    }

    /**
     * Box-based overloads that default one argument at a time: useTraffic false, trafficInfoType
     * null, and standard and tmcOnly false. All of them end at the eleven-argument box version,
     * which turns the box into a one-point route query.
     */
    public MapContentsStatus querySurroundingVecMap(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes) {
        return querySurroundingVecMap(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                false);
    }

    public MapContentsStatus querySurroundingVecMap(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            boolean useTraffic) {
        return querySurroundingVecMap(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                null,
                useTraffic);
    }

    /**
     * Keeps the caller's tmcOnly flag but fixes trafficInfoType to null and standard to false.
     */
    public MapContentsStatus querySurroundingVecMap(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            boolean useTraffic,
            boolean tmcOnly) {
        return querySurroundingVecMap(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                null,
                useTraffic,
                false,
                tmcOnly);
    }

    public MapContentsStatus querySurroundingVecMap(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType) {
        return querySurroundingVecMap(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                trafficInfoType,
                false);
    }

    public MapContentsStatus querySurroundingVecMap(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType,
            boolean useTraffic) {
        return querySurroundingVecMap(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                trafficInfoType,
                useTraffic,
                false,
                false);
    }

    /**
     * Converts a lat/lon box into the route-corridor form. The single route point is the box
     * center, the corridor width comes from the longitude span, and the head and tail margins
     * together cover the latitude span. The start node and edge are -1 and the level is 0, so the
     * server gets no starting edge and the default level.
     */
    public MapContentsStatus querySurroundingVecMap(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType,
            boolean useTraffic,
            boolean standard,
            boolean tmcOnly) {
        // The center is the plain midpoint. A box from 37.0 to 38.0 latitude gives 37.5. Because
        // this is a simple average, no special handling of the date line is attempted.
        double centerlat = (maxlat + minlat) / 2.0;
        double centerlon = (maxlon + minlon) / 2.0;
        // The longitude span is scaled by DM5_TO_KM, KM_TO_M and 100000, then halved. Below it is
        // doubled again, so the width sent equals the full scaled span. The latitude span gets the
        // same scaling without halving, and is then split equally into head and tail margins.
        double widthHoffset = Math.abs(maxlon - minlon) * UnitConversion.DM5_TO_KM * UnitConversion.KM_TO_M
                * 100000 * 0.5;
        double widthVoffset = Math.abs(maxlat - minlat) * UnitConversion.DM5_TO_KM * UnitConversion.KM_TO_M
                * 100000;
        Vector routePoints = new Vector();
        routePoints.add(mapDataFactory.newPoint(centerlat, centerlon));
        return querySurroundingVecMap(-1,
                -1,
                routePoints,
                widthHoffset * 2,
                widthVoffset / 2,
                widthVoffset / 2,
                get2D,
                0,
                priorities,
                roadTypes,
                trafficInfoType,
                useTraffic,
                standard,
                tmcOnly);
    }

    /**
     * Edge-ID variants of the vector-map queries, with the same defaulting chain as
     * querySurroundingVecMap: useTraffic false, trafficInfoType null and standard false. They end
     * at the thirteen-argument method, which always sends tmcOnly false.
     */
    public MapContentsStatus querySurroundingVecMapEdges(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes) {

        return querySurroundingVecMapEdges(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                priorities,
                roadTypes,
                false);
    }

    public MapContentsStatus querySurroundingVecMapEdges(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes,
            boolean useTraffic) {
        return querySurroundingVecMapEdges(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                priorities,
                roadTypes,
                null,
                useTraffic);
    }

    public MapContentsStatus querySurroundingVecMapEdges(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType) {
        return querySurroundingVecMapEdges(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                priorities,
                roadTypes,
                trafficInfoType,
                false);
    }

    public MapContentsStatus querySurroundingVecMapEdges(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType,
            boolean useTraffic) {
        return querySurroundingVecMapEdges(startNodeID,
                startEdgeID,
                routePoints,
                width,
                headMargin,
                tailMargin,
                get2D,
                levels,
                priorities,
                roadTypes,
                trafficInfoType,
                useTraffic,
                false);
    }

    /**
     * Query the vector map edge IDs for the given region and parameters
     */
    public MapContentsStatus querySurroundingVecMapEdges(int startNodeID,
            int startEdgeID,
            Vector routePoints,
            double width,
            double headMargin,
            double tailMargin,
            boolean get2D,
            int levels,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType,
            boolean useTraffic,
            boolean standard) {
        // Same coverage check, request sending and parsing as the fourteen-argument
        // querySurroundingVecMap, except that tmcOnly is always false. The empty-Vector behavior
        // of firstElement and lastElement applies here as well.
        MapContentsStatus status = new MapContentsStatus();

        // check if we currently cover the location request
        LatLonPoint orig = (LatLonPoint) routePoints.firstElement();
        LatLonPoint dest = (LatLonPoint) routePoints.lastElement();
        ServerSet sst = checkLocation(orig.getLat(),
                orig.getLon(),
                dest.getLat(),
                dest.getLon(),
                status);
        if (null == sst) {
            return status;
        }

        try {
            // create and get vector map data
            CommProxy map = new CommProxy(sst, this.context);
            map.sendContentRequest(priorities,
                    roadTypes,
                    routePoints,
                    width,
                    headMargin,
                    tailMargin,
                    get2D,
                    levels,
                    useTraffic,
                    trafficInfoType,
                    standard,
                    false);

            CommParser.parseSurroundVecMap(mapDataFactory,
                    startNodeID,
                    startEdgeID,
                    map.getResponse(),
                    status);
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return status;
    }

    /**
     * Builds the same layout as createContentRequest, with two differences. PROFILE is always
     * followed by "%EDGE=" before the optional UT key, and there is no TMC key. Margin omission,
     * mask encoding, the context pair and the ISO conversion work exactly as in
     * createContentRequest.
     */
    private String CreateContentEdgeRequest(int[] priorities,
            RoadType[] roadTypes,
            Vector points,
            double r,
            double validOriginMargin,
            double validDestMargin,
            boolean get2D,
            int levelOfDetail,
            boolean useTraffic,
            String trafficInfoType,
            boolean standard) throws IOException {
        String priorityMask = UdmParser.getPriorityMask(priorities);
        String roadTypeMask = UdmParser.getRoadTypeMask(roadTypes);
        StringBuffer sb = new StringBuffer();
        final String VR = "%VR=";
        final String WIDTH = "%WIDTH=";
        final String OMARGIN = "%OMARGIN=";
        final String DMARGIN = "%DMARGIN=";
        final String TWOD = "%TWOD=";
        final String LEVEL = "%LEVEL=";
        final String PRIORITY = "%PRIORITY=";
        final String PROFILE = "%PROFILE=";
        final String UT = "%UT=";
        final String TI = "%TI=";
        final String EDGE = "%EDGE=";
        final String STD = "%STD=true";
        sb.append(STR_DDS_SUR_ROUTE_TOKEN).append("|");
        sb.append(VR).append(UdmParser.convertVR(points));
        sb.append(WIDTH).append(r);
        sb.append((validOriginMargin >= 0 ? OMARGIN + validOriginMargin : ""));
        sb.append((validDestMargin >= 0 ? DMARGIN + validDestMargin : ""));
        sb.append("|");
        sb.append(TWOD).append(get2D);
        sb.append(LEVEL).append(levelOfDetail);
        sb.append((priorityMask.length() > 0 ? (PRIORITY + priorityMask) : ""));
        // length-prefixed key: %<len>STR1=<mask>
        sb.append((roadTypeMask.length() > 0 ? ("%" + roadTypeMask.length()
                + "STR1=" + roadTypeMask) : ""));
        // The EDGE key with an empty value follows PROFILE directly, giving "%PROFILE=%EDGE=" in
        // every request of this kind.
        sb.append(PROFILE).append(EDGE);
        sb.append(useTraffic ? UT : "");
        sb.append(standard ? STD : "");
        sb.append((trafficInfoType == null ? "" : TI + trafficInfoType));
        sb.append("%");
        sb.append(generateContextKVP(context));
        sb.append("||");

        return ProxySocket.convertUtfToIso(sb.toString());
    }

    /**
     * Box-based edge overloads. Each defaults useTraffic and standard to false, and the shorter
     * ones also default trafficInfoType to null, before reaching the ten-argument box version.
     */
    public MapContentsStatus querySurroundingVecMapEdges(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType) {

        return querySurroundingVecMapEdges(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                trafficInfoType,
                false);
    }

    public MapContentsStatus querySurroundingVecMapEdges(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType,
            boolean useTraffic) {
        return querySurroundingVecMapEdges(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                trafficInfoType,
                useTraffic,
                false);
    }

    public MapContentsStatus querySurroundingVecMapEdges(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            String trafficInfoType,
            boolean useTraffic,
            boolean standard) {
        // Same box-to-corridor conversion as the querySurroundingVecMap box version: center point,
        // width from the scaled longitude span, and half the scaled latitude span as each margin.
        // Start IDs are -1 and the level is 0.
        double centerlat = (maxlat + minlat) / 2.0;
        double centerlon = (maxlon + minlon) / 2.0;
        double widthHoffset = Math.abs(maxlon - minlon) * UnitConversion.DM5_TO_KM * UnitConversion.KM_TO_M
                * 100000 * 0.5;
        double widthVoffset = Math.abs(maxlat - minlat) * UnitConversion.DM5_TO_KM * UnitConversion.KM_TO_M
                * 100000;
        Vector routePoints = new Vector();
        routePoints.add(mapDataFactory.newPoint(centerlat, centerlon));
        return querySurroundingVecMapEdges(-1,
                -1,
                routePoints,
                widthHoffset * 2,
                widthVoffset / 2,
                widthVoffset / 2,
                get2D,
                0,
                priorities,
                roadTypes,
                trafficInfoType,
                useTraffic,
                standard);
    }

    public MapContentsStatus querySurroundingVecMapEdges(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes) {
        return querySurroundingVecMapEdges(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                false);
    }

    public MapContentsStatus querySurroundingVecMapEdges(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            boolean get2D,
            int[] priorities,
            RoadType[] roadTypes,
            boolean useTraffic) {
        return querySurroundingVecMapEdges(minlat,
                minlon,
                maxlat,
                maxlon,
                get2D,
                priorities,
                roadTypes,
                null,
                useTraffic);
    }

    /**
     * Builds the text route request. It starts with the token, then an origin and destination
     * group, then optional via points, then a group opened by RS with fixed basics and optional
     * keys for fan version, traffic info, route version, avoided edges, single route, way points,
     * HOV and toll avoidance. The context pair and "||" come last.
     */
    private String createRouteRequestString(ProxyAddress orig,
            ProxyAddress dest,
            RouteSetting route) {
        String token;
        // Route output type 2 or traffic avoidance selects the traffic token XTRT. Every other
        // combination uses XMRD.
        if (route.getRouteOutput() == 2
                || route.avoidTraffic()) {
            token = STR_DDS_TRAFFIC_ROUTE_TOKEN;
        } else {
            token = STR_DDS_MULTI_ROUTE_TOKEN;
        }
        final String OLL = "|%OLL=";
        final String OHEAD = "%OHEAD=";
        final String OSTREET = "%OSTREET=";
        final String OXSTREET = "%OXSTREET=";
        final String OX = "%OX=";
        final String DLL = "%DLL=";
        final String DSTREET = "%DSTREET=";
        final String DXSTREET = "%DXSTREET=";
        final String DX = "%DX=";
        final String RS = "|%RS=";
        final String GPSE = "%GPSE=";
        final String RAD = "%RAD=";
        final String RAMP_BREAK = "%RAMP_BREAK";
        final String VR = "%VR";
        final String FANVER = "%FANVER=";
        final String TI = "%TI=";
        final String ROUTEVER = "%ROUTEVER=";
        final String IE = "%IE=";
        final String VPLL = "%VPLL";
        final String VPStyle = "%VPStyle=";
        final String VPCount = "%VPCount=";
        final String VPInputWay = "%VPInputWay";
        final String VPStreet = "%VPStreet";
        final String VPXStreet = "%VPXStreet";
        final String VPReliable = "%VPReliable";
        final String VPStreetType = "%VPStreetType";
        final String VPHeading = "%VPHeading";
        final String SINGLE_ROUTE = "%SINGLE_ROUTE";

        StringBuffer request = new StringBuffer(token);

        // OLL begins with "|", so the origin coordinates open the first field group after the
        // token, for example "XMRD|%OLL=37.1,-122.0".
        request.append(OLL).append(orig.getLatString());
        request.append("," + orig.getLonString());

        request.append(OHEAD).append(route.getOrigHeading());

        request.append(OSTREET).append(orig.getStreetName());
        request.append(OXSTREET).append(orig.getXstreetName());
        request.append(OX).append(orig.isAnIntersection());

        request.append(DLL).append(dest.getLatString());
        request.append("," + dest.getLonString());
        request.append(DSTREET).append(dest.getStreetName());
        request.append(DXSTREET).append(dest.getXstreetName());
        request.append(DX).append(dest.isAnIntersection());

        // Via points are sent only when the set exists and holds at least one point. Their count
        // and style come first, then per-point keys numbered from 1.
        ViaPointSet vps = route.getViaPoints();
        if (vps != null && vps.getViaPointsCount() != 0) {
            int iVPCount = vps.getViaPointsCount();
            request.append(VPCount).append(iVPCount);
            request.append(VPStyle).append(vps.getViaPointsStyle());
            for (int count = 0; count < iVPCount; count++) {
                ViaPointInfo info = vps.getViaPoint(count);
                // The key suffix is count+1, so the first via point is written as "%VPLL1=lat,lon"
                // and its street as "%VPStreet1=...".
                request.append(VPLL).append(count + 1).append("=").append(
                        info.getLL().getLatString());
                request.append(",").append(info.getLL().getLonString());
                // Optional per-point keys are left out when they hold their empty value: 0 for
                // input way and reliability, null for the street, cross street and street type.
                if (0 != info.getInputWay()) {
                    request.append(VPInputWay).append(count + 1).append("=")
                            .append(info.getInputWay());
                }
                if (null != info.getStreet()) {
                    request.append(VPStreet).append(count + 1).append("=")
                            .append(info.getStreet());
                }
                if (null != info.getXStreet()) {
                    request.append(VPXStreet).append(count + 1).append("=")
                            .append(info.getXStreet());
                }
                if (0 != info.getReliable()) {
                    request.append(VPReliable).append(count + 1).append("=")
                            .append(info.getReliable());
                }
                if (null != info.getStreetType()) {
                    request.append(VPStreetType).append(count + 1).append("=")
                            .append(info.getStreetType());
                }
                // -999.0 is the same value as ORIGIN_HEADING_NOT_AVAILABLE, so a via point with no
                // heading omits the heading key.
                if (-999.0 != info.getHeading()) {
                    request.append(VPHeading).append(count + 1).append("=")
                            .append(info.getHeading());
                }
            }
        }

        // RS also begins with "|", so route style starts the second field group after the location
        // keys.
        request.append(RS).append(route.getRouteStyle());

        // add basic settings values.
        request.append(GPSE).append(15);
        request.append(RAD).append(7);
        request.append(RAMP_BREAK);

        request.append(VR);
        int iFanVer = route.getFanVersion();
        // FANVER is sent only for fan versions above 1, which matches the parser choice in
        // queryRawRoutes.
        if (1 < iFanVer) {
            request.append(FANVER).append(iFanVer);
        }

        int iOutputType = route.getRouteOutput();
        // Any non-zero output type adds the bare TI flag.
        if (0 != iOutputType) {
            request.append(TI);
        }

        // default to route version 2 when extra output is requested
        int iRouteVer = route.getRouteVersion();
        // An explicit route version above 1 is sent as given. Otherwise a non-zero output type
        // forces version 2. For example, version 1 with output 2 sends "%ROUTEVER=2", and version
        // 1 with output 0 sends no key.
        if (1 < iRouteVer) {
            request.append(ROUTEVER).append(iRouteVer);
        } else if (0 != iOutputType) {
            request.append(ROUTEVER).append(2);
        }

        TrafficEdgeID[] aObjIEs = route.getAvoidIDs();
        // A non-null avoid array must hold at least one element, because index 0 is read
        // unconditionally. The IDs are comma-joined, so three IDs become "%IE=a,b,c".
        if (null != aObjIEs) {
            // Avoid list may not be empty except no avoiding.
            // So we don't need check the length
            request.append(IE);
            request.append(aObjIEs[0].getIDString());

            for (int i = 1; i < aObjIEs.length; i++) {
                request.append(",");
                request.append(aObjIEs[i].getIDString());
            }
        }

        // A static route adds the SINGLE_ROUTE flag.
        if (route.isStaticRoute()) {
            request.append(SINGLE_ROUTE);
        }

        // way points: origin, intermediate points, destination
        Vector wayPoints = route.getWayPoints();
        // The way-point list is flattened into one comma-separated coordinate string that always
        // starts with the origin and ends with the destination. One intermediate point gives
        // "olat,olon,wlat,wlon,dlat,dlon". BAND_WIDTH is sent only together with way points.
        if (null != wayPoints && wayPoints.size() > 0) {

            StringBuffer sbWayPoints = new StringBuffer();
            sbWayPoints.append(orig.getLatString()).append(",").append(
                    orig.getLonString()).append(",");
            Iterator iter = route.getWayPoints().iterator();

            while (iter.hasNext()) {
                LatLonPoint wayPointInfo = ((LatLonPoint) iter.next());
                sbWayPoints.append(wayPointInfo.getLatString()).append(",")
                        .append(wayPointInfo.getLonString()).append(",");
            }

            sbWayPoints.append(dest.getLatString()).append(",")
                    .append(dest.getLonString());
            request.append("%WAY_POINTS=").append(sbWayPoints.toString());
            request.append("%BAND_WIDTH=").append(route.getWayPointBandWidth());
        }

        // HOV preference and toll minimization are independent flags, and both may appear in the
        // same request.
        if (route.preferHOV()) {
            request.append("%HOV");
        }

        if(route.minimizeTolls()) {
       		request.append("%NOTOLL");
        }
        
        // The same "%<length>CONTEXT=..." pair as in the content requests, followed by the "||"
        // terminator.
        request.append("%").append(generateContextKVP(context));
        request.append("||");

        if (Debug.ON) {
            Global.P(token + " orig 1stline= " + orig.getFirstLine()
                    + ", street= " + orig.getStreetName());
        }
        return request.toString();
    }

    /**
     * Uses ORIGIN_HEADING_NOT_AVAILABLE as the heading and 0 as the street margin.
     */
    public RGCStatus queryRGC(LatLonPoint location, double searchRadius) {
        return queryRGC(location, searchRadius, ORIGIN_HEADING_NOT_AVAILABLE,
                0);
    }

    /**
     * Query the RGC address for the specified (lat, lon) value
     * 
     * @param location
     * @param searchRadius
     * @param heading
     * @param streetMargin
     * @return
     */

    public RGCStatus queryRGC(LatLonPoint location, double searchRadius,
            double heading, double streetMargin) {

        // Reverse-geocodes one point. Coverage is checked at that point alone, the radius is
        // capped, and the request goes through CommProxy before CommParser fills status. Both
        // failure branches also print the exception to standard output and its stack trace.
        RGCStatus status = new RGCStatus();

        ServerSet sst = checkLocation(location.getLat(), location.getLon(),
                status);
        if (null == sst) {
            return status;
        }

        try {
            // The cap is applied to the local parameter only. A radius of 8.0 is sent as 5.0.
            if (searchRadius > MAX_RADIUS) {
                searchRadius = MAX_RADIUS;
            }

            CommProxy rgc = new CommProxy(sst, this.context);
            rgc.sendRgcRequest(location, searchRadius, heading, streetMargin);
            CommParser.parseRgcResponse(rgc.getResponse(), status);
            // As elsewhere, request and response text are kept only when the parsed status is
            // non-zero.
            if (0 != status.status) {
                status.request = rgc.getRequestString();
                status.response = rgc.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Batch reverse geocoding for the given locations.
     */
    public Hashtable queryBRG(Hashtable locations,
                              String datalayer,
                              double searchRadius) throws ProxySocketException {

        // Batch reverse geocoding with no coverage check and no status object. A fresh TnContext
        // carrying only the dataset name is used instead of this.context, and CommProxy is built
        // without a server set. The parsed table is returned directly. Any exception, including a
        // connection failure, is printed to standard error and turned into a null return.
        if (searchRadius > MAX_RADIUS) {
            Global.P("Search radius out of bound, reset to MAX_RADIUS" + MAX_RADIUS);
            searchRadius = MAX_RADIUS;
        }

        try {
            TnContext ctx = new TnContext();
            ctx.addProperty("dataset", datalayer);
            CommProxy map;

            map = new CommProxy(ctx);
            map.sendBatchRgcRequest(locations, searchRadius);

            return CommParser.parseBatchRgcResponse(map.getResponse());
        } catch (Exception e) {
            e.printStackTrace(System.err);
        }
        return null;
    }

    /**
     * Passes null for every filter, -1 for the record limit, and null for the object type, which
     * becomes the dataset property.
     */
    public NearbyCrossStatus queryNBX(LatLonPoint center) throws ProxySocketException {
        return queryNBX(center, null, null, null, null, -1);
    }

    /**
     * Joins the cross-street names into one string with a trailing comma after each name. For
     * ["Main","Oak"] the result is "Main,Oak,". A null Vector passes null on instead.
     */
    public NearbyCrossStatus queryNBX(LatLonPoint center, String mainStreet, Vector crossStreets, String direction) throws ProxySocketException {

        if (crossStreets != null) {
            String paramCrossStreets = new String();
            Iterator iter = crossStreets.iterator();
            while (iter.hasNext()) {
                paramCrossStreets = paramCrossStreets + (String) iter.next() + ",";
            }

            return queryNBX(center, mainStreet, paramCrossStreets, direction, null, -1);

        } else {
            return queryNBX(center, mainStreet, null, direction, null, -1);
        }
    }

    public NearbyCrossStatus queryNBX(LatLonPoint center, String mainStreet, String crossStreets, String direction) throws ProxySocketException {
        return queryNBX(center, mainStreet, crossStreets, direction, null, -1);
    }

    /**
     * Finds nearby cross streets around center. The server set comes from the global default
     * config's getServerSet with its third argument true, read from the center point's fields.
     * When no set is found, the fresh status is returned with no error fields set.
     */
    public NearbyCrossStatus queryNBX(LatLonPoint center, String mainStreet, String crossStreets, String direction, String objecttype, int maxrecords)
            throws ProxySocketException {
        NearbyCrossStatus status = new NearbyCrossStatus();

        // check if we currently cover the location request
        ServerSet sst = MapProxyConfig.getDefaultInstance().getServerSet(center.m_dLat, center.m_dLon, true);
        if (null == sst) {
            return status;
        }

        try {
            TnContext ctx = new TnContext();
            // A new TnContext holding only the dataset property is sent, so none of this.context's
            // properties go with this request.
            ctx.addProperty("dataset", objecttype);
            CommProxy map = new CommProxy(sst, ctx);
            // The request is sent with center, mainStreet and crossStreets, two null arguments and
            // a fixed -1.
            map.sendNearbyCrossQuery(center, null, null, mainStreet, crossStreets, -1);
            CommParser.parseNearbyCrossResponse(map.getResponse(), status);
        } catch (Exception e) {
            // Every failure, a connection error included, is rethrown as a ProxySocketException
            // with the MAPPROXY_EXCEPTION code and the original message. Callers therefore receive
            // an exception here rather than an error status.
            throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION, e.getMessage());
        }

        return status;
    }

    /**
     * Runs the same steps as the four-argument queryRGC, including the radius cap, the diagnostics
     * copy and the printed failures, and returns an RGCStatus.
     */
    public RGCStatus queryNBX(LatLonPoint location, double searchRadius, double heading, double streetMargin) {
        RGCStatus status = new RGCStatus();

        ServerSet sst = checkLocation(location.getLat(), location.getLon(), status);
        if (null == sst) {
            return status;
        }

        try {
            if (searchRadius > MAX_RADIUS) {
                searchRadius = MAX_RADIUS;
            }

            CommProxy rgc = new CommProxy(sst, this.context);
            rgc.sendRgcRequest(location, searchRadius, heading, streetMargin);
            CommParser.parseRgcResponse(rgc.getResponse(), status);
            if (0 != status.status) {
                status.request = rgc.getRequestString();
                status.response = rgc.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : " + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : " + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Defaults contentFilters to VECTORMAP_FILTER_ONLY_MAP, which is 1.
     */
    public VectorMapStatus queryMetricMap(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            int level) {
        return queryMetricMap(minlat, minlon, maxlat, maxlon, level,
                VECTORMAP_FILTER_ONLY_MAP);
    }

    /**
     * Query the vector map for the given region and parameters
     * 
     * @param minlat
     * @param minlon
     * @param maxlat
     * @param maxlon
     * @param level The zoom level for which to collect map data
     * @param contentFilters
     * @return
     */
    public VectorMapStatus queryMetricMap(double minlat,
            double minlon,
            double maxlat,
            double maxlon,
            int level,
            long contentFilters) {

        // Fetches a vector map for a box at a zoom level. Both corners must resolve to the same
        // server set. The box, level and filter bits go to CommProxy unchanged, and
        // CommParser.parseVectorMap fills status.
        VectorMapStatus status = new VectorMapStatus();

        // check if we currently cover the location request
        ServerSet sst = checkLocation(minlat, minlon, maxlat, maxlon, status);
        if (null == sst) {
            return status;
        }

        try {
            CommProxy map = new CommProxy(sst, this.context);
            map.sendVectorMapRequest(minlat,
                    minlon,
                    maxlat,
                    maxlon,
                    level,
                    contentFilters);
            CommParser.parseVectorMap(map.getResponse(), status);
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return status;
    }

    public TrafficLookupStatus queryTrafficInfo(Vector eids,
            LatLonPoint hintLive,
            Country ccHint) {

        TrafficLookupStatus status = new TrafficLookupStatus();

        ServerSet sst = null;

        // A live location hint takes precedence. Only when it is null is the server set chosen by
        // country, and then ccHint drives the lookup.
        if (null != hintLive) {
            sst = checkLocation(hintLive.getLat(), hintLive.getLon(), status);
        } else {
            sst = checkLocation(ccHint, status);
        }
        if (null == sst) {
            return status;
        }

        try {
            CommProxy map = new CommProxy(sst, this.context);
            // The resolved server set is passed to the traffic query again, besides being used to
            // build the CommProxy.
            map.sendTrafficQuery(eids, sst);
            CommParser.parseTrafficInfo(map.getResponse(), status);
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return status;
    }

    /**
     * Map tiles skip the coverage check entirely. CommProxy is built from this.config alone,
     * without a server set or this.context, so routing the tile request is left to CommProxy.
     */
    public ImageStatus queryMapTile(int x, int y, int layer, int level,
            String watermark, String settings) {

        ImageStatus status = new ImageStatus();

        try {
            CommProxy map = new CommProxy(this.config);
            map.sendMapTileRequest(x, y, layer, level, watermark, settings);
            CommParser.parseMapImage(map.getResponse(), status);
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return status;
    }

    public ImageStatus queryMapImage(LatLonPoint orig,
            LatLonPoint dest,
            int width,
            int height,
            boolean withTMC,
            boolean withTraffic,
            String imgType) {
        // Simple image overloads build an ImageSettings with the default settings profile, a scale
        // of 0.0, and null point and overlay vectors where none are given.
        return queryMapImage(new ImageSettings(orig, dest, width, height, null,
                null, (float) 0.0, withTMC, withTraffic, ImageSettings.IMGSETTINGS_DEFAULT, imgType));
    }

    public ImageStatus queryMapImage(LatLonPoint orig,
            LatLonPoint dest,
            int width,
            int height,
            Vector points,
            float scale,
            boolean withTMC,
            boolean withTraffic,
            String imgType) {
        return queryMapImage(new ImageSettings(orig, dest, width, height,
                points, null, scale, withTMC, withTraffic, ImageSettings.IMGSETTINGS_DEFAULT, imgType));
    }

    public ImageStatus queryMapImage(LatLonPoint orig,
            LatLonPoint dest,
            int width,
            int height,
            Vector points,
            Vector overLays,
            float scale,
            boolean withTMC,
            boolean withTraffic,
            String imgType) throws ProxySocketException {
        return queryMapImage(new ImageSettings(orig, dest, width, height,
                points, overLays, scale, withTMC, withTraffic, ImageSettings.IMGSETTINGS_DEFAULT, imgType));
    }

    /**
     * The image position type decides which coordinates must be present and which coverage check
     * runs. Invalid arguments throw IllegalArgumentException before the try block, so the caller
     * receives it directly.
     */
    public ImageStatus queryMapImage(ImageSettings imageSettings) {
        ImageStatus status = new ImageStatus();

        // check if we currently cover the location request
        ServerSet sst = null;
        // Type 1 needs a non-negative zoom level and a center point, and checks that single point.
        // Type 2 needs both corners, and they must share a server set. Any other type runs no
        // check, leaving sst null, so the fresh status is returned without any request being sent.
        switch (imageSettings.positionType) {
            case 1: // center point and zoom level
                if (imageSettings.zoomLevel < 0) {
                    throw new IllegalArgumentException(
                            "Zoom lever should be set.");
                }
                if (imageSettings.centerPoint == null) {
                    throw new IllegalArgumentException(
                            "Center point can not be null.");
                }
                sst = checkLocation(imageSettings.centerPoint.getLat(),
                        imageSettings.centerPoint.getLon(),
                        status);
                break;
            case 2: // min and max corners
                if (imageSettings.minCorner == null) {
                    throw new IllegalArgumentException(
                            "Lower left point can not be null.");
                }
                if (imageSettings.maxCorner == null) {
                    throw new IllegalArgumentException(
                            "Upper right point can not be null.");
                }
                sst = checkLocation(imageSettings.minCorner.getLat(),
                        imageSettings.minCorner.getLon(),
                        imageSettings.maxCorner.getLat(),
                        imageSettings.maxCorner.getLon(),
                        status);
                break;
        }

        if (null == sst) {
            return status;
        }

        try {
            CommProxy map = new CommProxy(sst, this.context);
            map.sendMapImageRequest(imageSettings);
            CommParser.parseMapImage(map.getResponse(), status);
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return status;
    }

    /**
     * Looks up cross streets by state, city, street prefix and cross-street prefix. Coverage is
     * resolved by country. The backend is TvGeocoder in CN mode and AddressLookup with the server
     * set otherwise. On success each result is wrapped as a CrossAddress paired with its main
     * street, and the query fields are echoed onto the result.
     */
    public AddressListResult queryCrossStreets(String crossPrefix,
            String prefix,
            String city,
            String state,
            Country country) {
        AddressListResult result = new AddressListResult();

        ServerSet sst = checkLocation(country, result);
        if (null == sst) {
            return result;
        }

        CrossStreetList addrs = null;
        try {
            if (isCNGeocoding()) {
                addrs = TvGeocoder.findCrossStreets(state,
                        city,
                        prefix,
                        crossPrefix,
                        this.context);
            } else {
                addrs = AddressLookup.findCrossStreet(state, city, prefix,
                        crossPrefix, country, this.context, sst);
            }

            // A null list and an empty list are treated alike: both become S_NOT_FOUND with cec 68
            // and error code 64.
            if (null != addrs && addrs.getNumElements() > 0) {
                // simplify the result, only street names

                result.resultList = new Vector();
                for (int i = 0; i < addrs.getNumElements(); i++) {
                    CrossStreet cstrt = addrs.elementAt(i);
                    CrossAddress caddr = new CrossAddress(cstrt, cstrt
                            .getMainStreet());
                    result.resultList.add(caddr);
                }
                result.country = country;
                result.state = state;
                result.street = prefix;
                result.city = city;

                result.status = 0;
                result.cec = 0;
                result.cecCode.setError(0);
                result.errorMsg = "OK";
            } else {
                result.status = MapServerStatus.S_NOT_FOUND;
                result.cec = 68;
                result.cecCode
                        .setError(64);
                result.errorMsg = "NOT FOUND";
            }
        } catch (ProxySocketException pse) {
            result.status = MapServerStatus.S_CONNECT_ERROR;
            result.cec = 128;
            result.cecCode.setError(pse.errorCode);
            result.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            result.status = MapServerStatus.S_FATAL;
            result.cec = 480;
            result.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            result.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return result;
    }

    /**
     * Encodes the context as a pair whose key carries the value length. A context string "a=1" of
     * 3 characters becomes "3CONTEXT=a=1", which lets the reader take the value by length even
     * when it contains separator characters. The callers add the leading "%" themselves.
     */
    private static String generateContextKVP(TnContext context) {
        StringBuffer sb = new StringBuffer("");
        String str = context.toContextString();
        sb.append(str.length());
        sb.append("CONTEXT=");
        sb.append(str);
        return sb.toString();
    }

    /**
     * Builds a context pair that holds only the login property copied from the given context,
     * dropping everything else.
     */
    private static String generateImageContextKVP(TnContext context) {
        TnContext ctx = new TnContext();
        ctx.addProperty("login", context.getProperty("login"));
        return generateContextKVP(ctx);
    }

    /**
     * Finds streets by prefix within a city and state, choosing TvGeocoder or AddressLookup as in
     * queryCrossStreets. The returned Vector is stored directly as resultList, and the city, state
     * and country are echoed back on success.
     */
    public AddressListResult queryStreets(String prefix, String city,
            String state, Country country) {
        AddressListResult result = new AddressListResult();

        // check if we currently cover the location request
        ServerSet sst = checkLocation(country, result);
        if (null == sst) {
            return result;
        }

        Vector addrs = null;
        try {
            if (isCNGeocoding()) {
                addrs = TvGeocoder.findStreetWithPrefix(state, city, prefix,
                        this.context);
            } else {
                addrs = AddressLookup.findStreetWithPrefix(state, city, prefix,
                        country, this.context, sst);
            }

            // Null and empty results both map to NOT FOUND with cec 68 and code 64. Success sets
            // status and cec to 0.
            if (null != addrs && addrs.size() > 0) {
                result.resultList = addrs;
                result.country = country;
                result.state = state;
                result.city = city;

                result.status = 0;
                result.cec = 0;
                result.cecCode.setError(0);
                result.errorMsg = "OK";
            } else {
                result.status = MapServerStatus.S_NOT_FOUND;
                result.cec = 68;
                result.cecCode
                        .setError(64);
                result.errorMsg = "NOT FOUND";
            }
        } catch (ProxySocketException pse) {
            result.status = MapServerStatus.S_CONNECT_ERROR;
            result.cec = 128;
            result.cecCode.setError(pse.errorCode);
            result.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            result.status = MapServerStatus.S_FATAL;
            result.cec = 480;
            result.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            result.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return result;
    }

    /**
     * This searches around a point instead of a city, and it always uses AddressLookup regardless
     * of the CN flag. With isHighway true only highways are searched.
     */
    public GeocodingStatus queryStreets(String prefix, LatLonPoint center,
            Country country, boolean isHighway) {
        // Unlike the city-based search, coverage here is checked at the center coordinates rather
        // than by country.
        GeocodingStatus result = new GeocodingStatus();

        // check if we currently cover the location request
        ServerSet sst = checkLocation(center.getLat(), center.getLon(), result);
        if (null == sst) {
            return result;
        }

        AddressStatus addrs = null;
        try {
            addrs = AddressLookup.findStreetAroundLatLon(prefix, center,
                    isHighway, country, this.context, sst);

            // The address set is stored on the result only when it holds at least one address.
            // Otherwise the result is marked not found and addresses is left unset.
            if (null != addrs && addrs.getNumAddresses() > 0) {
                result.addresses = addrs;

                result.status = 0;
                result.cec = 0;
                result.cecCode.setError(0);
                result.errorMsg = "OK";
            } else {
                result.status = MapServerStatus.S_NOT_FOUND;
                result.cec = 68;
                result.cecCode
                        .setError(64);
                result.errorMsg = "NOT FOUND";
            }
        } catch (ProxySocketException pse) {
            result.status = MapServerStatus.S_CONNECT_ERROR;
            result.cec = 128;
            result.cecCode.setError(pse.errorCode);
            result.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            result.status = MapServerStatus.S_FATAL;
            result.cec = 480;
            result.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            result.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return result;
    }

    /**
     * Finds highways near a city through AddressLookup only, with no CN switch. bAnywhereInUS is
     * passed on unchanged, and only the street of each region entry is kept in resultList.
     */
    public AddressListResult queryHighways(String prefix, String city,
            String state, Country country, boolean bAnywhereInUS) {
        AddressListResult result = new AddressListResult();

        // check if we currently cover the location request
        ServerSet sst = checkLocation(country, result);
        if (null == sst) {
            return result;
        }

        try {
            StreetRegionList addrs = AddressLookup
                    .findHighwayWithNearbyCity(state, city, prefix, country,
                            bAnywhereInUS, this.context, sst);
            if (null != addrs && addrs.getNumElements() > 0) {

                result.resultList = new Vector();
                for (int i = 0; i < addrs.getNumElements(); i++) {
                    result.resultList.add(addrs.elementAt(i).getStreet());
                }
                result.country = country;
                result.state = state;
                result.city = city;

                result.status = 0;
                result.cec = 0;
                result.cecCode.setError(0);
                result.errorMsg = "OK";
            } else {
                result.status = MapServerStatus.S_NOT_FOUND;
                result.cec = 68;
                result.cecCode
                        .setError(64);
                result.errorMsg = "NOT FOUND";
            }
        } catch (ProxySocketException pse) {
            result.status = MapServerStatus.S_CONNECT_ERROR;
            result.cec = 128;
            result.cecCode.setError(pse.errorCode);
            result.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            result.status = MapServerStatus.S_FATAL;
            result.cec = 480;
            result.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            result.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return result;
    }

    /**
     * In CN mode the cities come straight from this CommProxy; otherwise they come from
     * AddressLookup. In CN mode the request and response are copied for any non-zero status,
     * "NOT FOUND" included.
     */
    public AddressListResult queryCities(String prefix, String state,
            Country country) {
        AddressListResult result = new AddressListResult();

        // check if we currently cover the location request
        ServerSet sst = checkLocation(country, result);
        if (null == sst) {
            return result;
        }

        Vector addrs = null;
        CommProxy addrCom = null;
        try {
            // The CommProxy is built before the mode check, so in non-CN mode it is created but
            // the lookup goes through AddressLookup instead.
            addrCom = new CommProxy(sst, this.context);
            if (isCNGeocoding()) {
                addrs = new Vector();
                addrCom.sendADRFindCityRequest(prefix, state);
                CommParser.parseADRFindCityResponse(addrCom.getResponse(),
                        addrs);
            } else {
                addrs = AddressLookup.findCityWithPrefix(state, prefix, country,
                    this.context, sst);
            }

            if (null != addrs && addrs.size() > 0) {
                result.resultList = addrs;
                result.country = country;
                result.state = state;

                result.status = 0;
                result.cec = 0;
                result.cecCode.setError(0);
                result.errorMsg = "OK";
            } else {
                result.status = MapServerStatus.S_NOT_FOUND;
                result.cec = 68;
                result.cecCode
                        .setError(64);
                result.errorMsg = "NOT FOUND";
            }

            // isCNGeocoding is evaluated a second time here. The copied request and response come
            // from addrCom, which only carries an exchange in CN mode.
            if (0 != result.status && isCNGeocoding()) {
                result.request = addrCom.getRequestString();
                result.response = addrCom.getResponseString();
            }
        } catch (ProxySocketException pse) {
            result.status = MapServerStatus.S_CONNECT_ERROR;
            result.cec = 128;
            result.cecCode.setError(pse.errorCode);
            result.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            result.status = MapServerStatus.S_FATAL;
            result.cec = 480;
            result.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            result.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return result;
    }

    /**
     * Geocodes a free-form address plus city/state/zip line. The backend is TvGeocoder in CN mode
     * and Lookup.geocoding with the resolved server set otherwise. The number of matches then
     * decides the status, and errorMsg always takes the backend's explanation text.
     */
    public GeocodingStatus queryAddressLocation(String addr,
            String csz,
            Country country) {
        GeocodingStatus status = new GeocodingStatus();

        // check if we currently cover the location request
        ServerSet sst = checkLocation(country, status);
        if (null == sst) {
            return status;
        }

        try {
            if (isCNGeocoding()) {
                status.addresses = TvGeocoder.geocoding(addr, csz, this.context);
            } else {
                status.addresses = Lookup.geocoding(this.context, addr, csz,
                        country, null, sst);
            }
            // Zero matches gives NOT FOUND (cec 68, code 64), one gives success (0), and more than
            // one gives S_MULTIPLE_MATCHES with cec 32 and code 32. A null address set fails on
            // getNumAddresses and is reported as S_FATAL by the generic catch.
            if (status.addresses.getNumAddresses() <= 0) {
                status.status = MapServerStatus.S_NOT_FOUND;
                status.cec = 68;
                status.cecCode
                        .setError(64);
                status.errorMsg = status.addresses.getExplanation();
            } else if (1 == status.addresses.getNumAddresses()) {
                status.status = 0;
                status.cec = 0;
                status.cecCode.setError(0);
                status.errorMsg = status.addresses.getExplanation();
            } else if (status.addresses.getNumAddresses() > 1) { // needs to be
                // more
                // than 1
                status.status = MapServerStatus.S_MULTIPLE_MATCHES;
                status.cec = 32;
                status.cecCode.setError(32);
                status.errorMsg = status.addresses.getExplanation();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
        }

        return status;
    }

    /**
     * Public-transport station lookup by name. Unlike the other queries, the server set lookup
     * sits inside the try block, and it always resolves against Country.CHINA. Failures are
     * printed to standard output with a stack trace, in addition to being recorded on the
     * response.
     */
    public PtpResponse ptpQueryStaions(String stationName) {
        PtpResponse response = new PtpResponse();
        try {
            ServerSet ptpServer = checkLocation(Country.CHINA, response);
            if (null == ptpServer) {
                return response;
            }
            CommProxy proxy = new CommProxy(ptpServer, this.context);
            proxy.sendPtpLlsRequest(stationName);
            CommParser.parsePtpLlsResponse(proxy.getResponse(), response);
            if (0 != response.status) {
                response.request = proxy.getRequestString();
                response.response = proxy.getResponseString();
            }
        } catch (ProxySocketException pse) {
            response.status = MapServerStatus.S_CONNECT_ERROR;
            response.cec = 128;
            response.cecCode.setError(pse.errorCode);
            response.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            response.status = MapServerStatus.S_FATAL;
            response.cec = 480;
            response.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            response.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Bus-line query by name and direction, using the same China server set resolution,
     * diagnostics copy and error reporting as ptpQueryStaions.
     */
    public PtpResponse ptpQueryBusLine(String name, String direction) {
        PtpResponse response = new PtpResponse();
        try {
            ServerSet ptpServer = checkLocation(Country.CHINA, response);
            if (null == ptpServer) {
                return response;
            }
            CommProxy proxy = new CommProxy(ptpServer, this.context);
            proxy.sendPtpQbnRequest(name, direction);
            CommParser.parsePtpQbnResponse(proxy.getResponse(), response);
            if (0 != response.status) {
                response.request = proxy.getRequestString();
                response.response = proxy.getResponseString();
            }
        } catch (ProxySocketException pse) {
            response.status = MapServerStatus.S_CONNECT_ERROR;
            response.cec = 128;
            response.cecCode.setError(pse.errorCode);
            response.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            response.status = MapServerStatus.S_FATAL;
            response.cec = 480;
            response.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            response.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Stations-and-route-points query by name. It follows the same steps as ptpQueryStaions, using
     * the LAP request and parser.
     */
    public PtpResponse ptpQueryStaionsAndRoutePoints(String name) {
        PtpResponse response = new PtpResponse();
        try {
            ServerSet ptpServer = checkLocation(Country.CHINA, response);
            if (null == ptpServer) {
                return response;
            }
            CommProxy proxy = new CommProxy(ptpServer, this.context);
            proxy.sendPtpLapRequest(name);
            CommParser.parsePtpLapResponse(proxy.getResponse(), response);
            if (0 != response.status) {
                response.request = proxy.getRequestString();
                response.response = proxy.getResponseString();
            }
        } catch (ProxySocketException pse) {
            response.status = MapServerStatus.S_CONNECT_ERROR;
            response.cec = 128;
            response.cecCode.setError(pse.errorCode);
            response.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            response.status = MapServerStatus.S_FATAL;
            response.cec = 480;
            response.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            response.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Transit planning request. Each PtpInput field is passed positionally to the PTP request.
     * Origin, destination, radius, style, time and transfer strings come first, then the three
     * boolean flags.
     */
    public PtpResponse ptpQueryTransportationPlanning(PtpInput input) {
        PtpResponse response = new PtpResponse();
        try {
            ServerSet ptpServer = checkLocation(Country.CHINA, response);
            if (null == ptpServer) {
                return response;
            }
            CommProxy proxy = new CommProxy(ptpServer, this.context);
            proxy.sendPtpPtpRequest(input.m_strOll,
                    input.m_strDll,
                    input.m_strRad,
                    input.m_strRs,
                    input.m_strTime,
                    input.m_strTr,
                    input.m_isNav,
                    input.m_isPs,
                    input.m_isLl);
            CommParser.parsePtpPtpResponse(proxy.getResponse(), response);
            if (0 != response.status) {
                response.request = proxy.getRequestString();
                response.response = proxy.getResponseString();
            }
        } catch (ProxySocketException pse) {
            response.status = MapServerStatus.S_CONNECT_ERROR;
            response.cec = 128;
            response.cecCode.setError(pse.errorCode);
            response.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            response.status = MapServerStatus.S_FATAL;
            response.cec = 480;
            response.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            response.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }
        return response;
    }

    /**
     * Traffic tile image requests skip the coverage check. CommProxy is built from this.context
     * only, and CommParser.parseMapImage fills the status.
     */
    public ImageStatus queryTrafficMapImage(int x, int y, int layer, int level,
            int size, String watermark, String settings, String routeColor) {
        ImageStatus status = new ImageStatus();
        try {
            CommProxy map = new CommProxy(this.context);
            map.sendTrafficMapImageRequest(x, y, layer, level, size,
                    watermark, settings, routeColor);
            CommParser.parseMapImage(map.getResponse(), status);
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Traffic image for a box given by two corner points. Note that width and height are passed to
     * CommProxy before layer, unlike the order of this method's own parameters.
     */
    public ImageStatus queryTrafficMapImage(LatLonPoint orig,
            LatLonPoint dest,
            int layer,
            int width,
            int height,
            int blockSize,
            String watermark,
            String settings,
            String routeColor) {
        ImageStatus status = new ImageStatus();
        try {
            CommProxy map = new CommProxy(this.context);
            map.sendTrafficMapImageRequest(orig,
                    dest,
                    width,
                    height,
                    layer,
                    blockSize,
                    watermark,
                    settings,
                    routeColor);
            CommParser.parseMapImage(map.getResponse(), status);
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Traffic image around one location, covering blocksAround blocks of blockSize. It uses the
     * same context-only CommProxy, with no coverage check.
     */
    public ImageStatus queryTrafficMapImage(LatLonPoint loc,
            int layer,
            int width,
            int height,
            int blockSize,
            int blocksAround,
            String watermark,
            String settings,
            String routeColor) {
        ImageStatus status = new ImageStatus();
        try {
            CommProxy map = new CommProxy(this.context);
            map.sendTrafficMapImageRequest(loc,
                    layer,
                    width,
                    height,
                    blockSize,
                    blocksAround,
                    watermark,
                    settings,
                    routeColor);
            CommParser.parseMapImage(map.getResponse(), status);
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Traffic image described by a cell range, a flagged tile and its flag coordinates. flagX and
     * flagY are passed first, then layer and the three points, then the size and block limits.
     */
    public ImageStatus queryTrafficMapImage(int layer,
            int blockSize,
            int blockLimit,
            LatLonPoint cellsFrom,
            LatLonPoint cellsTo,
            LatLonPoint flagTile,
            int flagX,
            int flagY,
            int width,
            int height,
            String watermark,
            String settings,
            String routeColor) {
        ImageStatus status = new ImageStatus();
        try {
            CommProxy map = new CommProxy(this.context);
            map
                    .sendTrafficMapImageRequest(flagX,
                            flagY,
                            layer,
                            cellsFrom,
                            cellsTo,
                            flagTile,
                            width,
                            height,
                            blockSize,
                            blockLimit,
                            watermark,
                            settings,
                            routeColor);
            CommParser.parseMapImage(map.getResponse(), status);
            if (0 != status.status) {
                status.request = map.getRequestString();
                status.response = map.getResponseString();
            }
        } catch (ProxySocketException pse) {
            status.status = MapServerStatus.S_CONNECT_ERROR;
            status.cec = 128;
            status.cecCode.setError(pse.errorCode);
            status.errorMsg = "failed to connect to map server";
            System.out.println(pse.getClass().getName() + " : "
                    + pse.getMessage());
            pse.printStackTrace();
        } catch (Exception e) {
            status.status = MapServerStatus.S_FATAL;
            status.cec = 480;
            status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
            status.errorMsg = "exception: " + e.getClass().getName() + " : "
                    + e.getMessage();
            System.out.println(e.getClass().getName() + " : " + e.getMessage());
            e.printStackTrace();
        }

        return status;
    }

    /**
     * Treats a route reply as an error when it is empty or contains "S=Error" anywhere. A null
     * string throws NullPointerException rather than returning true.
     */
    protected static boolean ifRouteResponseError(String strResponse) {
        boolean bErr = false;

        // If no response, then error
        if (strResponse.length() <= 0) {
            bErr = true;
        }

        // Checking error id
        if (strResponse.indexOf("S=Error") >= 0) {
            bErr = true;
        }

        return bErr;
    }

    /**
     * 
     * @param lat1 lat of the first point
     * @param lon1 lon of the first point
     * @param lat2 lat of the second point
     * @param lon2 lon of the second point
     * @return the server set covering both points, null otherwise
     */
    private ServerSet checkLocation(double lat1,
            double lon1,
            double lat2,
            double lon2,
            MapServerStatus status) {
        // Both points are resolved with the third getServerSet argument false. The origin is
        // checked first, so when neither point is covered the status reports ORIGIN_NOT_COVER. An
        // uncovered destination reports DESTINATION_NOT_COVER, and both use S_UNSUPPORTED with cec
        // 192.
        ServerSet sst = config.getServerSet(lat1,
                lon1,
                false);
        ServerSet sst2 = config.getServerSet(lat2,
                lon2,
                false);

        //TODO: need to improve to handle overlaps
        if (null == sst) {
            status.status = MapServerStatus.S_UNSUPPORTED;
            status.cec = 192;
            status.cecCode.setError(MapproxyError.ORIGIN_NOT_COVER);
            status.errorMsg = "location not covered";
            return null;
        } else if (null == sst2) {
            status.status = MapServerStatus.S_UNSUPPORTED;
            status.cec = 192;
            status.cecCode.setError(MapproxyError.DESTINATION_NOT_COVER);
            status.errorMsg = "location not covered";
            return null;
        } else if (sst != sst2) {
            status.status = MapServerStatus.S_CROSS_CLUSTER;
            status.cec = 224;
            status.cecCode.setError(MapproxyError.CROSS_CLUSTER);
            status.errorMsg = "cross server cluster request not supported";
            return null;
        } else
            return sst;
    }

    /**
     * Country-based coverage check. A missing server set gives S_UNSUPPORTED with cec 192 and the
     * literal error code 404 instead of a named MapproxyError constant.
     */
    private ServerSet checkLocation(Country country, MapServerStatus status) {
        // check if we currently cover the location request
        ServerSet sst = config.getServerSet(country, false);
        if (null == sst) {
            status.status = MapServerStatus.S_UNSUPPORTED;
            status.cec = 192;
            status.cecCode.setError(404);
            status.errorMsg = "location not covered";
            return null;
        } else
            return sst;
    }

    /**
     * Single-point coverage check used by the RGC, section and one-point image queries. An
     * uncovered point is always reported as ORIGIN_NOT_COVER with S_UNSUPPORTED and cec 192.
     */
    private ServerSet checkLocation(double lat,
            double lon,
            MapServerStatus status) {
        // check if we currently cover the location request
        ServerSet sst = config.getServerSet(lat, lon, false);
        if (null == sst) {
            status.status = MapServerStatus.S_UNSUPPORTED;
            status.cec = 192;
            status.cecCode.setError(MapproxyError.ORIGIN_NOT_COVER);
            status.errorMsg = "location not covered";
            return null;
        } else
            return sst;
    }
}
