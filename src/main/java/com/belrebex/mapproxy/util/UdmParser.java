/*
 * Converts text and binary responses from a DDS map server into the proxy's data objects, and
 * builds a few request strings in the other direction. Text responses are split on '|' into
 * records and on '%' into key=value pairs, through parseDDSRecord, KeyValPair or
 * ProxyUtility.parseToken, while binary responses are read record by record with DDSBinParser.
 * Each parse method fills a caller-supplied status object, or returns a new one, with status 0 and
 * cec 0 on success and failure fields otherwise. Coordinates travel as integers scaled by
 * DDS_SCALE_FACTOR, usually as a count followed by deltas, which parseVRs decodes and convertVR
 * and hiliteSegments encode. Every method is static and they share nothing but the scale
 * constants.
 */
package com.belrebex.mapproxy.util;

import com.belrebex.mapproxy.DDSBinParser;
import com.belrebex.mapproxy.DDSParser;
import com.belrebex.mapproxy.ImageSettings;
import com.belrebex.mapproxy.MapproxyError;
import com.belrebex.mapproxy.ViaPointInfo;
import com.belrebex.mapproxy.datatypes.BaseEdgeID;
import com.belrebex.mapproxy.datatypes.ClientSectionMapData;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.datatypes.FanAngleWrapper;
import com.belrebex.mapproxy.datatypes.IMapDataFactory;
import com.belrebex.mapproxy.datatypes.LrrEdge;
import com.belrebex.mapproxy.datatypes.LrrTile;
import com.belrebex.mapproxy.datatypes.MapProxyData;
import com.belrebex.mapproxy.datatypes.MapProxyEdge;
import com.belrebex.mapproxy.datatypes.MapProxyNode;
import com.belrebex.mapproxy.datatypes.RawRoute;
import com.belrebex.mapproxy.datatypes.RawRouteSet;
import com.belrebex.mapproxy.datatypes.RoadType;
import com.belrebex.mapproxy.datatypes.SegmentFeature;
import com.belrebex.mapproxy.datatypes.ServerSectionMapData;
import com.belrebex.mapproxy.datatypes.Speed;
import com.belrebex.mapproxy.datatypes.TileEdgeID;
import com.belrebex.mapproxy.datatypes.TrafficAlert;
import com.belrebex.mapproxy.datatypes.TrafficEdgeID;
import com.belrebex.mapproxy.datatypes.TrafficFlow;
import com.belrebex.mapproxy.datatypes.mapserverstatus.ImageStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.LrrStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.MapContentsStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.MapServerStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.PRRStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.PRSStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.RGCStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.RouteStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.TrafficLookupStatus;
import com.belrebex.proxycommon.KeyValPair;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.proxycommon.RGCAddress;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * A collection of parser routines that convert DDS
 * responses into proxy datatypes.
 */
public class UdmParser
{
    public static final String STR_DDS_RAMP = "RAMP";
    public static final String STR_DDS_STREET_INTERSECTION = "STREET INTERSECTION";
    public static final String STR_DDS_INTERSECTION = "INTERSECTION";
    public static final String STR_DDS_ROUND_ABOUT = "ROUND-ABOUT";

    /**
     * Coordinates in DDS strings are integers in units of 1/100000 degree: dividing by this value
     * turns 4000000 into 40.0 degrees, and multiplying and rounding turns it back.
     */
    private static double DDS_SCALE_FACTOR      = 100_000.0;
    private static double VECTOR_MAP_SCALE_FACTOR = 1_000_000;

    /**
     * Default version handed on by the overloads that take no version argument.
     */
    private static final int OLD_FANVERSION = 1;

    public static
    void
    parseRawRouteSet(IMapDataFactory factory, String sRoutes, int pSequence[], RouteStatus gpStatus) throws Exception
    {
        parseRawRouteSet(factory, sRoutes, pSequence, gpStatus, OLD_FANVERSION);
    }

    /**
     * Splits sRoutes on '|' and sorts each part by marker: a status part (%S=), a route part
     * (%RID=) or an edge part (%SID=). The markers are tested in that order, so a part carrying
     * several takes the first branch, and parts with none are ignored. Edges are collected first,
     * then each route resolves its edge IDs, then the distinct edges are renumbered from
     * pSequence[0] (or from 1 when pSequence is null) and the next free number is written back.
     */
    public static
    void
    parseRawRouteSet(IMapDataFactory factory, String sRoutes, int pSequence[], RouteStatus gpStatus, int version) throws Exception
    {
        // Set before parsing so that from here on the status holds a route set, an empty one when
        // a failing status part makes the method return early.
        gpStatus.rawRouteSet = new RawRouteSet(factory);

        Vector vRawRoutes = new Vector();
        // gpFullRouteData receives every edge part in arrival order, duplicates included, while
        // gpNetRouteData and htRouteEdges receive each distinct edge once; the hashtable maps an
        // edge to its first instance using the edge's own equals and hashCode.
        MapProxyData gpFullRouteData = factory.newMapProxyData();
        MapProxyData gpNetRouteData  = factory.newMapProxyData();
        Hashtable htRouteEdges = new Hashtable();

        StringTokenizer stRawRouteSet = new StringTokenizer(sRoutes, "|");
        while (stRawRouteSet.hasMoreTokens())
        {
            String sRawRoute = stRawRouteSet.nextToken();

            if (-1 != sRawRoute.indexOf("%S="))
            {
                Properties properties = parseDDSRecord(sRawRoute);

                String sStatus = properties.getProperty("S");
                // Any status other than OK aborts the whole parse: routes and edges read so far
                // are dropped and only the failure fields are written.
                if (!"OK".equals(sStatus))
                {
                    // error!
                    gpStatus.status = 1;
                    gpStatus.cec = 97L;
                    // ROUTE_NOT_FOUND is the default; a known ErrCode below replaces it, and an
                    // unknown or absent ErrCode leaves it in place. For example ErrCode=3 ends as
                    // DESTINATION_NOT_FOUND.
                    gpStatus.cecCode.setError(MapproxyError.ROUTE_NOT_FOUND);

                    String sErrCode = properties.getProperty("ErrCode");
                    if (null != sErrCode)
                    {
                             if ("2".equals(sErrCode))  { gpStatus.cecCode.setError(MapproxyError.ORIGIN_NOT_FOUND); }
                        else if ("3".equals(sErrCode))  { gpStatus.cecCode.setError(MapproxyError.DESTINATION_NOT_FOUND); }
                        else if ("4".equals(sErrCode))  { gpStatus.cecCode.setError(MapproxyError.ORIGIN_NOT_COVER); }
                        else if ("5".equals(sErrCode))  { gpStatus.cecCode.setError(MapproxyError.DESTINATION_NOT_COVER); }
                        else if ("8".equals(sErrCode))  { gpStatus.cecCode.setError(MapproxyError.ORIG_DEST_TOO_CLOSE); }
                        else if ("9".equals(sErrCode))  { gpStatus.cecCode.setError(MapproxyError.RCM_NOT_FOUND); }
                        else if ("10".equals(sErrCode)) { gpStatus.cecCode.setError(MapproxyError.VIA_POINTS_NOT_FOUND); }
                    }

                    // The raw status text, not a fixed message, becomes the error message.
                    gpStatus.errorMsg = properties.getProperty("S");
                    return;
                }
            }
            else if (-1 != sRawRoute.indexOf("%RID="))
            {
                // construct the route from the edges
                Properties properties = parseDDSRecord(sRawRoute);

                // A route part carries its totals in SUMTIME and SUMDIST and its edge sequence in
                // SIDS as comma-separated integers; a missing key makes the parse throw here.
                RawRoute gpRawRoute = new RawRoute();

                gpRawRoute.setTravelTime(Double.parseDouble(properties.getProperty("SUMTIME")));
                gpRawRoute.setTravelDist(Double.parseDouble(properties.getProperty("SUMDIST")));

                // Edge IDs are kept as Integer objects in route order and matched to edge objects
                // only after every part is read, so edge parts may come before or after the route
                // part that names them.
                Vector vEdgeIDs = new Vector();
                StringTokenizer stSIDs = new StringTokenizer(properties.getProperty("SIDS"), ",");
                while (stSIDs.hasMoreTokens())
                {
                    String sSID = stSIDs.nextToken();
                    vEdgeIDs.add(new Integer(Integer.parseInt(sSID)));
                }

                gpRawRoute.setRouteEdgeIDs(vEdgeIDs);

                vRawRoutes.add(gpRawRoute);
            }
            else if (-1 != sRawRoute.indexOf("%SID="))
            {
                // parse an edge
                MapProxyEdge gpEdge = parseRouteEdge(factory, sRawRoute, version);

                // Only the first instance of an equal edge enters the net data, so the renumbering
                // below gives each distinct edge exactly one ID.
                if (!htRouteEdges.containsKey(gpEdge))
                {
                    htRouteEdges.put(gpEdge, gpEdge);
                    gpNetRouteData.addEdge(gpEdge);
                }

                // Every occurrence still goes into the full data, which resolveRouteEdges receives
                // together with the hashtable.
                gpFullRouteData.addEdge(gpEdge);
            }
        }

        // Runs after the split loop so that every edge is known before any route resolves its IDs.
        Enumeration eRawRoutes = vRawRoutes.elements();
        while (eRawRoutes.hasMoreElements())
        {
            RawRoute gpRawRoute = (RawRoute)eRawRoutes.nextElement();
            gpRawRoute.resolveRouteEdges(gpFullRouteData, htRouteEdges);
        }

        // Numbering starts at the caller's counter, which lets several route sets share one ID
        // space. Example: pSequence[0] = 10 with three distinct edges gives IDs 10, 11 and 12 and
        // leaves pSequence[0] = 13.
        int n = (null == pSequence) ? 1 : pSequence[0];

        // ensure that the road set has consistent IDs with the routes
        Enumeration eEdges = gpNetRouteData.getEdges();
        while (eEdges.hasMoreElements())
        {
            MapProxyEdge gpEdge = (MapProxyEdge)eEdges.nextElement();
            gpEdge.id = new Integer(n++);
        }

        if (null != pSequence)
        {
            pSequence[0] = n;
        }

        // Called only once every net edge holds its new ID.
        gpNetRouteData.refreshIDs();


        // The success fields are written last, so they are reached only when no status part failed
        // and nothing threw.
        gpStatus.rawRouteSet.setRouteData(vRawRoutes, gpNetRouteData);
        gpStatus.status = 0;
        gpStatus.cec = 0L;
        gpStatus.cecCode.setError(0);
        gpStatus.errorMsg = "ok";
    }

    public static
    MapProxyEdge
    parseRouteEdge(IMapDataFactory factory, String edge)
    {
        return parseRouteEdge(factory, edge, OLD_FANVERSION);
    }

    /**
     * Builds one edge from a '%'-separated list of key=value tokens, each split by KeyValPair;
     * tokens it cannot split are skipped and unknown keys are ignored. Keys fill the edge's
     * SegmentFeature, its country and state, its sign and street-name lists, its shape points, fan
     * angles and cross streets. Any via-point key lazily creates one ViaPointInfo, which is
     * attached to the edge after the loop.
     */
    public static
    MapProxyEdge
    parseRouteEdge(IMapDataFactory factory, String edge, int fantype)
    {
        MapProxyEdge gpEdge = factory.newMapProxyEdge();
        // A fresh SegmentFeature is needed because the key handlers below write into street
        // without checking it.
        gpEdge.street = new SegmentFeature();
        ViaPointInfo vpInfo = null;

        KeyValPair pair = new KeyValPair();

        StringTokenizer stEdge = new StringTokenizer(edge, "%");
        while (stEdge.hasMoreTokens())
        {
            String sTok = stEdge.nextToken();
            if (!pair.parseComponents(sTok))
            {
                continue;
            }

            if ("SID".equals(pair.keyString()))
            {
                gpEdge.id = new Integer(Integer.parseInt(pair.valString()));
                continue;
            }
            else if ("FEAT".equals(pair.keyString()))
            {
                // The first character of FEAT is the priority digit; directionality defaults to 0
                // and changes only when the value is exactly four characters long with '+' (1) or
                // '-' (-1) in the fourth place. Example: FEAT=3ab+ gives priority 3 and
                // directionality 1.
                gpEdge.street.setPriority(Integer.parseInt(pair.valString().substring(0,1)));
                gpEdge.street.setDirectionality(0);
                if (pair.valString().length() == 4)
                {
                    if (pair.valString().charAt(3) == '+')
                    {
                        // forwards directional
                        gpEdge.street.setDirectionality(1);
                    }

                    if (pair.valString().charAt(3) == '-')
                    {
                        // backwards directional
                        gpEdge.street.setDirectionality(-1);
                    }
                }
              continue;
            }
            else if ("S1".equals(pair.keyString()))
            {
                // S1 packs the road type in its first character and the speed code in its third; a
                // 'T' in the seventh position overrides the type with ROAD_TUNNEL. The value needs
                // at least three characters or charAt throws.
                gpEdge.street.setRoadType(RoadType.getType(pair.valString().charAt(0)));
                gpEdge.street.setSpeedLimit(new Speed(pair.valString().charAt(2)));

                if (pair.valString().length() >= 7 && 'T' == pair.valString().charAt(6))
                {
                    // tunnel
                    gpEdge.street.setRoadType(RoadType.ROAD_TUNNEL);
                }

                continue;
            }
            else if ("STR".equals(pair.keyString()))
            {
                String sRawStreet = pair.valString();
                gpEdge.street.setRawStreetName(sRawStreet);
                continue;
            }
            else if ("COUNTRY".equals(pair.keyString()))
            {
                gpEdge.country = Country.valueOf(pair.valString());
                continue;
            }
            else if ("STATE".equals(pair.keyString()))
            {
                gpEdge.state = pair.valString();
                continue;
            }
            else if ("BANG".equals(pair.keyString()))
            {
                // Begin and end headings and the length are stored on the street feature here,
                // whereas parseEdge stores them on the edge itself.
                gpEdge.street.setHeadingBegin(Double.parseDouble(pair.valString()));
                continue;
            }
            else if ("EANG".equals(pair.keyString()))
            {
                gpEdge.street.setHeadingEnd(Double.parseDouble(pair.valString()));
                continue;
            }
            else if ("DIST".equals(pair.keyString()))
            {
                gpEdge.street.setLength(Double.parseDouble(pair.valString()));
                continue;
            }
            else if ("RDOOR".equals(pair.keyString()))
            {
                gpEdge.street.setRightDoorNumber(Integer.parseInt(pair.valString()));
                continue;
            }
            else if ("LDOOR".equals(pair.keyString()))
            {
                gpEdge.street.setLeftDoorNumber(Integer.parseInt(pair.valString()));
                continue;
            }
            else if ("VPLL".equals(pair.keyString()))
            {
                // VPLL, VPType, OVPLL, OVPStreet and OVPStreetType all share one ViaPointInfo,
                // created by whichever of them arrives first.
                if (null == vpInfo)
                {
                    vpInfo = new ViaPointInfo();
                }

                String sViaPoint = pair.valString();
                int nComma = sViaPoint.indexOf(",");
                // nComma > 0 requires both a comma and a non-empty latitude before it; otherwise
                // the key is consumed without setting a point. VPLL becomes the on-road point,
                // while OVPLL below becomes the plain point.
                if (nComma > 0)
                {
                    LatLonPoint gpLL = new LatLonPoint();
                    String sLat = sViaPoint.substring(0, nComma);
                    String sLon = sViaPoint.substring(nComma+1);

                    gpLL.setLat(Double.parseDouble(sLat));
                    gpLL.setLon(Double.parseDouble(sLon));
                    vpInfo.setLLOnRoad(gpLL);
                }
                continue;
            }
            else if ("VPType".equals(pair.keyString()))
            {
                if (null == vpInfo)
                {
                    vpInfo = new ViaPointInfo();
                }
                vpInfo.setType(Integer.parseInt(pair.valString()));
                continue;
            }
            else if ("OVPLL".equals(pair.keyString()))
            {
                if (null == vpInfo)
                {
                    vpInfo = new ViaPointInfo();
                }

                String sOriginalViaPoint = pair.valString();
                int nOrigVPComma = sOriginalViaPoint.indexOf(",");
                if (nOrigVPComma > 0)
                {
                    LatLonPoint gpOrigViaPoint = new LatLonPoint();
                    String sLat = sOriginalViaPoint.substring(0, nOrigVPComma);
                    String sLon = sOriginalViaPoint.substring(nOrigVPComma+1);

                    gpOrigViaPoint.setLat(Double.parseDouble(sLat));
                    gpOrigViaPoint.setLon(Double.parseDouble(sLon));
                    vpInfo.setLL(gpOrigViaPoint);
                }
                continue;
            }
            else if ("OVPStreet".equals(pair.keyString()))
            {
                if (null == vpInfo)
                {
                    vpInfo = new ViaPointInfo();
                }
                vpInfo.setStreet(pair.valString());
                continue;
            }
            else if ("OVPStreetType".equals(pair.keyString()))
            {
                if (null == vpInfo)
                {
                    vpInfo = new ViaPointInfo();
                }
                vpInfo.setStreetType(pair.valString());
                continue;
            }

            else if ("SIGN2".equals(pair.keyString()))
            {
                // The sign number is the text before the first '/' and the sign text is everything
                // after the first backslash; the whole value is kept as the sign when there is no
                // backslash. Example: 2/A\B yields number 2 and sign B.
                String sSignNum = "";
                String sSign = pair.valString();

                if ( pair.valString().indexOf("/") > 0)
                {
                    sSignNum = pair.valString().substring(0, pair.valString().indexOf("/"));
                }

                int nPos = pair.valString().indexOf("\\");

                if (nPos >= 0)
                {
                    sSign = pair.valString().substring(nPos+1);
                }

                // The sign is added even when no usable number precedes it; the numbered entry
                // below is added only in addition.
                gpEdge.street.addSign(sSign);

                // Add this sign name if 1. sSignNum is a number. 2. sSign is not empty.
                if ((sSignNum.length() != 0) && isNumber(sSignNum) && (sSign.length() != 0))
                {
                    gpEdge.addSignName(Integer.parseInt(sSignNum), sSign);
                }
                continue;
            }
            /// for routeinfo
             else if ("MFID".equals(pair.keyString()))
             {
                 // Only the first comma-separated traffic ID is kept; an empty MFID value gives
                 // the tokenizer nothing, so nextToken throws.
                 StringTokenizer stTrafficIds = new StringTokenizer(pair.valString(), ",");
                 gpEdge.mfid = new TrafficEdgeID(stTrafficIds.nextToken());
                 continue;
             }
             else if ("TSPD".equals(pair.keyString()))
             {
                 gpEdge.street.setTravelSpeed(Double.parseDouble(pair.valString()));
                 continue;
             }
             else if ("VR".equals(pair.keyString()))
             {
                 // VR holds a point count followed by coordinates, decoded by parseVRs with
                 // DDS_SCALE_FACTOR.
                 gpEdge.points = parseVRs(factory, pair.valString());
                 continue;
             }
             else if ("FANANG".equals(pair.keyString()))
             {
                 // FanAngleWrapper parses the raw value itself through init.
                 gpEdge.fanAngles = new FanAngleWrapper(factory);
                 gpEdge.fanAngles.init(pair.valString());
                 continue;
             }
            else if ("XN".equals(pair.keyString()))
            {
                // Each XN value describes one cross street in the shorter comma-separated form
                // read by parseSimpleRouteEdge, and repeated XN keys accumulate in arrival order.
                if (null == gpEdge.xStreets)
                {
                    gpEdge.xStreets = new Vector();
                }

                // parse a simple edge
                gpEdge.xStreets.add(parseSimpleRouteEdge(factory, pair.valString()));
                continue;
            }
            else if ("TITEM".equals(pair.keyString()))
            {
                // TITEM, STR_NUM and STD_SIGN_NUM are consumed without storing anything.
                continue;
            }
            else if ("STR_NUM".equals(pair.keyString()))
            {
                continue;
            }
            else if ("STD_SIGN_NUM".equals(pair.keyString()))
            {
                continue;
            }
            else if (pair.keyString().indexOf("STR") == 0 && (!"STR".equals(pair.keyString())) && Character.isDigit(pair.keyString().charAt("STR".length())))
            {
                gpEdge.addStreetName(pair.valString());
            }
            else if (pair.keyString().indexOf("STD_SIGN") == 0 && (!"STD_SIGN".equals(pair.keyString())) && Character.isDigit(pair.keyString().charAt("STD_SIGN".length())))
            {
                // STD_SIGN1=1/I 95

                String sSignNum = "";
                // Numbered standard signs split at the first '/' into number and text, and both
                // are required: with 1/I 95 the number is 1 and the text is I 95, while a value
                // without a leading number is dropped.
                String sStdSign = pair.valString();
                if (pair.valString().indexOf("/") > 0)
                {
                    sSignNum = pair.valString().substring(0, pair.valString().indexOf("/"));
                }

                int nPos = pair.valString().indexOf("/");

                if (nPos >= 0)
                {
                    sStdSign = pair.valString().substring(nPos+1);
                }
                if ((sSignNum.length() != 0) && isNumber(sSignNum) && (sStdSign.length()!= 0))
                {
                    gpEdge.addOneSign(Integer.parseInt(sSignNum), sStdSign);
                }
            }
        }
        // The via point is attached only when at least one via-point key appeared.
        if (null != vpInfo)
        {
            gpEdge.setViaPoint(vpInfo);
        }
        return gpEdge;
    }

    /**
     * Reads a comma-separated edge: street name, priority (first character only), road parameters
     * in the S1 layout, then alternating latitude and longitude deltas in DDS units, each added to
     * the previous point. Example: a tail of 4000000,-7400000,10,-5 gives points (40.0, -74.0) and
     * (40.0001, -74.00005). The first three fields are mandatory, a trailing latitude with no
     * longitude adds no point, and points stays unset when there are no coordinates.
     */
    protected static
    MapProxyEdge
    parseSimpleRouteEdge(IMapDataFactory factory, String edge)
    {
        StringTokenizer stStrEdge = new StringTokenizer(edge, ",");
//      fNAME, iPRI, iROADCLASS, fLAT, fLON, fLAT2, ...
        MapProxyEdge dlEdge = factory.newMapProxyEdge();
        dlEdge.street = new SegmentFeature();
        dlEdge.street.setStreetName(stStrEdge.nextToken());
        String sPriority = stStrEdge.nextToken();

        dlEdge.street.setPriority(Integer.parseInt("" + sPriority.charAt(0)));

        String sRoadParam = stStrEdge.nextToken();

        dlEdge.street.setRoadType(RoadType.getType(sRoadParam.charAt(0)));
        dlEdge.street.setSpeedLimit(new Speed(sRoadParam.charAt(2)));

        if (sRoadParam.length() >= 7 && 'T' == sRoadParam.charAt(6))
        {
            // tunnel
            dlEdge.street.setRoadType(RoadType.ROAD_TUNNEL);
        }

        // bLatTok alternates so tokens are consumed as latitude then longitude; the previous point
        // starts at 0, so the first pair acts as an absolute position.
        boolean bLatTok = true;

        double dPreLat = 0.0;
        double dPreLon = 0.0;

        double dLat = 0.0;
        double dLon = 0.0;

        Vector coords = new Vector();

        // parse the point set
        while (stStrEdge.hasMoreTokens())
        {
            if (bLatTok)
            {
                // parse the latitude
                bLatTok = false;
                dLat = dPreLat + (Float.parseFloat(stStrEdge.nextToken()))/DDS_SCALE_FACTOR;
            }
            else
            {
                // parse the longitude and add the new point
                bLatTok = true;
                dLon = dPreLon + (Float.parseFloat(stStrEdge.nextToken()))/DDS_SCALE_FACTOR;

                coords.add(factory.newPoint(dLat, dLon));

                dPreLat = dLat;
                dPreLon = dLon;

            }
        }

        if (coords.size() > 0)
        {
            dlEdge.points = coords;
        }

        return dlEdge;
    }



    /**
     * Turns one '%'-separated record into a Properties table, splitting each token at its first
     * '=' so values may themselves contain '='. A token without '=' is stored under its full text
     * with an empty value, and a token ending in '=' also maps to an empty value. Example:
     * %S=OK%ErrCode=2%X gives S=OK, ErrCode=2 and X with an empty value. Null or empty input gives
     * an empty table, and a repeated key keeps its last value.
     */
    public static
    Properties
    parseDDSRecord(String sRecord)
    {
        Properties p = new Properties();

        if (null == sRecord || 0 == sRecord.length())
        {
            return p;
        }

        StringTokenizer stRecord = new StringTokenizer(sRecord, "%");
        while (stRecord.hasMoreTokens())
        {
            String sTok = stRecord.nextToken();
            int nEqualPos = sTok.indexOf('=');
            if (-1 == nEqualPos)
            {
                p.put(sTok, "");
                continue;
            }

            if (nEqualPos == sTok.length()-1)
            {
                p.setProperty(sTok.substring(0, nEqualPos), "");
            }
            else
            {
                p.setProperty(sTok.substring(0, nEqualPos), sTok.substring(nEqualPos+1));
            }
        }

        return p;
    }

    /**
     * Parses the edge with parseEdge, then scans the same text a second time for numbered keys
     * such as S21 or S22 and adds each value as an extra street name. The exact key S2, already
     * used by parseEdge as the raw street name, is excluded so that charAt(2) stays in range.
     */
    public static
    MapProxyEdge
    parseContentEdge(IMapDataFactory factory, String edge)
    {
        MapProxyEdge edge2 = parseEdge(factory, edge);

        KeyValPair pair = new KeyValPair();

        StringTokenizer stEdge = new StringTokenizer(edge, "%");
        while (stEdge.hasMoreTokens())
        {
            String sTok = stEdge.nextToken();
            if (!pair.parseComponents(sTok))
            {
                continue;
            }

            if (pair.keyString().indexOf("S2") == 0 && (!"S2".equals(pair.keyString())) && Character.isDigit(pair.keyString().charAt("S2".length())))
            {
                edge2.addStreetName(pair.valString());
            }
        }
        return edge2;
    }

    /**
     * Parses a '%'-separated edge from map-content responses. Each part is split with a
     * StringTokenizer on '=', so a value stops at the next '=' and a key with nothing after '='
     * gets an empty value. Traffic keys create TrafficFlow and TrafficAlert entries on demand
     * through checkTrafficVectors, and unknown keys are ignored.
     */
    public static
    MapProxyEdge
    parseEdge(IMapDataFactory factory, String edge)
    {
        MapProxyEdge dlEdge = factory.newMapProxyEdge();
        dlEdge.street = new SegmentFeature();

        StringTokenizer stEdge = new StringTokenizer(edge, "%");
        while (stEdge.hasMoreTokens())
        {
            StringTokenizer stPart = new StringTokenizer(stEdge.nextToken(), "=");
            if (!stPart.hasMoreTokens())
            {
                // invalid part
                continue;
            }

            String sParamName = stPart.nextToken();
            String sParamVal = stPart.hasMoreTokens() ? stPart.nextToken() : "";

            // FEAT and AC share one layout: priority in the first character, a 2 in the third
            // character marks a two-dimensional feature whose type comes from the second
            // character, and '+' or '-' in the fourth sets directionality. Example: 172+ gives
            // priority 1, dimension 2, 2D type 1 and directionality 1. Unlike parseRouteEdge, any
            // value of four or more characters is checked for direction.
            if ("FEAT".equals(sParamName) || "AC".equals(sParamName))
            {
                dlEdge.street.setPriority(Integer.parseInt(sParamVal.substring(0,1)));
                dlEdge.street.setDirectionality(0);

                if (sParamVal.length() >= 4)
                {
                    char cDirectionality = sParamVal.charAt(3);
                    if ('+' == cDirectionality)
                    {
                        dlEdge.street.setDirectionality(1);
                    }
                    else if ('-' == cDirectionality)
                    {
                        dlEdge.street.setDirectionality(-1);
                    }
                }

                if ('2' == sParamVal.charAt(2))
                {
                    dlEdge.street.setDimension(2);

                    // Second-character digits 7 down to 2 map to types 1 up to 6; any other
                    // character maps to 7.
                    switch (sParamVal.charAt(1))
                    {
                    case '7':  dlEdge.street.set2DType(1); break;
                    case '6':  dlEdge.street.set2DType(2); break;
                    case '5':  dlEdge.street.set2DType(3); break;
                    case '4':  dlEdge.street.set2DType(4); break;
                    case '3':  dlEdge.street.set2DType(5); break;
                    case '2':  dlEdge.street.set2DType(6); break;
                    default :  dlEdge.street.set2DType(7); break;
                    }
                }
                else
                {
                    dlEdge.street.setDimension(1);
                }
            }
            else if ("S1".equals(sParamName) && sParamVal.length() >= 3)
            {
                dlEdge.street.setRoadType(RoadType.getType(sParamVal.charAt(0)));
                dlEdge.street.setSpeedLimit(new Speed(sParamVal.charAt(2)));
                if (sParamVal.length() >= 7 && sParamVal.charAt(6) == 'T')
                {
                    dlEdge.street.setRoadType(RoadType.ROAD_TUNNEL);
                }
            }
            else if ("S2".equals(sParamName) || "STR".equals(sParamName))
            {
                dlEdge.street.setRawStreetName(sParamVal);
            }
            else if ("MFID".equals(sParamName))
            {
                StringTokenizer stTrafficIds = new StringTokenizer(sParamVal, ",");
                dlEdge.mfid = new TrafficEdgeID(stTrafficIds.nextToken());
            }
            else if ("VR".equals(sParamName))
            {
                dlEdge.points = parseVRs(factory, sParamVal);
            }
            else if (-1 != sParamName.indexOf("JAM"))
            {
                int nTrafficFlow = checkTrafficVectors(sParamName, dlEdge, "flow");
                ((TrafficFlow)dlEdge.trafficFlows.elementAt(nTrafficFlow)).SetJam(Double.parseDouble(sParamVal));
            }
            else if (-1 != sParamName.indexOf("SPD"))
            {
                int nTrafficFlow = checkTrafficVectors(sParamName, dlEdge, "flow");
                ((TrafficFlow)dlEdge.trafficFlows.elementAt(nTrafficFlow)).SetSpeed(Long.parseLong(sParamVal));
            }
            else if (-1 != sParamName.indexOf("LOC"))
            {
                int nTrafficAlert = checkTrafficVectors(sParamName, dlEdge, "alert");
                TrafficAlert gpAlert = (TrafficAlert)dlEdge.trafficAlerts.elementAt(nTrafficAlert);
                int nCommaIndex = sParamVal.indexOf(',');

                if (-1 != nCommaIndex)
                {
                    LatLonPoint gpLoc = new LatLonPoint();
                    String sLat = sParamVal.substring(0, nCommaIndex);
                    String sLon = sParamVal.substring(nCommaIndex+1);

                    gpLoc.setLat(Double.parseDouble(sLat));
                    gpLoc.setLon(Double.parseDouble(sLon));
                    gpAlert.SetLocation(gpLoc);
                }
            }
            else if (-1 != sParamName.indexOf("SEV"))
            {
                int nTrafficAlert = checkTrafficVectors(sParamName, dlEdge, "alert");
                ((TrafficAlert)dlEdge.trafficAlerts.elementAt(nTrafficAlert)).SetSeverity(Long.parseLong(sParamVal));
            }
            else if (-1 != sParamName.indexOf("BANG"))
            {
                // Headings and length go to edge fields here, not to the street feature as in
                // parseRouteEdge.
                dlEdge.dBeginHeading = Double.parseDouble(sParamVal);
            }
            else if (-1 != sParamName.indexOf("EANG"))
            {
                dlEdge.dEndHeading = Double.parseDouble(sParamVal);
            }
            else if (-1 != sParamName.indexOf("DIST"))
            {
                dlEdge.dEdgeLen = Double.parseDouble(sParamVal);
            }
        }

        return dlEdge;
    }

    /**
     * Returns the digit at position 3 of the key as an index and grows the flow or alert list by
     * at most one entry per call. The index is therefore usable with elementAt only when entries
     * up to it already exist or it is exactly one past the end; with an empty list, JAM0 adds
     * entry 0 and returns 0. A type other than flow or alert changes no list.
     */
    public static
    int
    checkTrafficVectors(String sParamName, MapProxyEdge dlEdge, String sTrafficType)
    {
        int nIndex = sParamName.charAt(3) - '0';

        if (sTrafficType.equals("flow"))
        {
            if (dlEdge.trafficFlows.size() < nIndex + 1)
            {
                dlEdge.trafficFlows.add(new TrafficFlow());
            }
        }
        else if (sTrafficType.equals("alert"))
        {
            if (dlEdge.trafficAlerts.size() < nIndex + 1)
            {
                dlEdge.trafficAlerts.add(new TrafficAlert());
            }
        }

        return nIndex;
    }

    /**
     * Reads a binary DDS response: the first record carries the status, the first client section
     * ID and the last-server-section flag, and each later record supplies the nominal route edges,
     * the overlap between sections, or one client section with its ID. Every value is a Vector
     * whose first element is used. Returns a new status object; null or empty input gives status 2
     * with nothing else set.
     */
    public static
    PRSStatus
    parsePRS(byte pData[])
    {
        PRSStatus gpStatus = new PRSStatus();

        if (null == pData || 0 == pData.length)
        {
            gpStatus.status = 2;
            return gpStatus;
        }

        DDSBinParser ddsParser = new DDSBinParser(pData);
        Hashtable htRecord = ddsParser.nextRecord();

        String sStatus;
        // The header record is required; a missing S key goes through the same failure path as a
        // non-OK status.
        if (htRecord.containsKey("S"))
        {
            sStatus = (String)(((Vector)htRecord.get("S")).firstElement());
        }
        else
        {
            sStatus = "missing status code";
        }

        if (!"OK".equals(sStatus))
        {
            // error!
            gpStatus.status = 1;
            gpStatus.cec = 97L;
            gpStatus.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            gpStatus.errorMsg = sStatus;
            return gpStatus;
        }

        gpStatus.status = 0;
        gpStatus.cec = 0L;
        gpStatus.cecCode.setError(0);
        gpStatus.errorMsg = "ok";

        ServerSectionMapData ssmd = new ServerSectionMapData();

        // These two header keys must be present once the status is OK, since their first elements
        // are read without a check.
        String sFirstClientID = (String)(((Vector)htRecord.get("FIRST_CLIENT_SECTION_ID")).firstElement());
        ssmd.clientSectionID = Integer.parseInt(sFirstClientID);

        String sIsLastSection = (String)(((Vector)htRecord.get("LAST_SERVER_SECTION")).firstElement());
        // Only the exact text 1 marks the last server section; anything else is false.
        ssmd.isLastServerSection = "1".equals(sIsLastSection);

        while (null != (htRecord = ddsParser.nextRecord()))
        {
            if (htRecord.containsKey("NOMINAL_ROUTE_EDGES"))
            {
                Object oNominalRouteEdges = (((Vector)htRecord.get("NOMINAL_ROUTE_EDGES")).firstElement());
                // A value that is not a byte array is stored as null.
                ssmd.nominalRouteEdges = (oNominalRouteEdges instanceof byte[]) ? (byte[])oNominalRouteEdges : null;
            }
            else if (htRecord.containsKey("OVERLAP_EDGES_BETWEEN_SECTIONS"))
            {
                Object oOverlapSection = (((Vector)htRecord.get("OVERLAP_EDGES_BETWEEN_SECTIONS")).firstElement());
                ssmd.overlapSection = (oOverlapSection instanceof byte[]) ? (byte[])oOverlapSection : null;
            }
            else if (htRecord.containsKey("CS") && htRecord.containsKey("SECTION_ID"))
            {
                ClientSectionMapData csmd = new ClientSectionMapData();

                String sSectionID = (String)(((Vector)htRecord.get("SECTION_ID")).firstElement());
                csmd.sectionID = Integer.parseInt(sSectionID);

                Object oSectionData = (((Vector)htRecord.get("CS")).firstElement());
                csmd.sectionData = (oSectionData instanceof byte[]) ? (byte[])oSectionData : null;

                // Client sections are appended in the order their records arrive; the list is
                // created on the first one, so it stays null when none arrive.
                if (null == ssmd.clientSectionData)
                {
                    ssmd.clientSectionData = new Vector();
                }
                ssmd.clientSectionData.addElement(csmd);
            }
        }

        gpStatus.serverSectionData = ssmd;

        return gpStatus;
    }

    /**
     * Reads a '|'-separated traffic lookup response: a title part that is discarded, a status part
     * with S, N, FLOW and ALERT values, then one part per FLOW or ALERT record. Values are pulled
     * out by key with ProxyUtility.parseToken using '%' and '|' as delimiters, and records of any
     * other TYPE are skipped. Results are appended to the lists the status object already holds.
     */
    public static
    void
    parseTrafficInfo(String sInfo, TrafficLookupStatus gpTLStatus)
    {
        if (null == sInfo || 0 == sInfo.length())
        {
            gpTLStatus.status = 2;
            return;
        }

        StringTokenizer st = new StringTokenizer(sInfo, "|");
        if (!st.hasMoreTokens())
        {
            gpTLStatus.status = 2;
            return;
        }

        // get the title string and discard
        st.nextToken();

        // get the status string
        String sStatus = st.nextToken();
        String sStatusVal = ProxyUtility.parseToken(sStatus, "S=", "%|");

        // A status other than OK stops after setting the failure fields, so counts and records are
        // left untouched.
        if (!sStatusVal.equals("OK"))
        {
            gpTLStatus.status = 1;
            gpTLStatus.errorMsg = sStatusVal;
            gpTLStatus.cec = 97L;
            gpTLStatus.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            return;
        }
        gpTLStatus.status = 0;
        gpTLStatus.errorMsg = sStatusVal;
        gpTLStatus.cec = 0L;
        gpTLStatus.cecCode.setError(0);

        // get the res information string
        gpTLStatus.setTotalResultCount(Integer.parseInt(ProxyUtility.parseToken(sStatus, "N=", "%|")));
        gpTLStatus.setFlowCount(Integer.parseInt(ProxyUtility.parseToken(sStatus, "FLOW=", "%|")));
        gpTLStatus.setAlertCount(Integer.parseInt(ProxyUtility.parseToken(sStatus, "ALERT=", "%|")));

        while (st.hasMoreTokens())
        {
            String sPartial = st.nextToken();
            String sType = ProxyUtility.parseToken(sPartial, "TYPE=", "%|");

            // TVG status message might send the status ok wit no values
            if (sType.equals("FLOW"))
            {
                TrafficFlow gpFlow = new TrafficFlow();
                gpFlow.SetFlowId(ProxyUtility.parseToken(sPartial, "TID=", "%|"));
                gpFlow.SetTmcId(ProxyUtility.parseToken(sPartial, "TMCID=", "%|"));
                gpFlow.SetTime(Integer.parseInt(ProxyUtility.parseToken(sPartial, "TIME=", "%|")));
                gpFlow.SetSpeed(Integer.parseInt(ProxyUtility.parseToken(sPartial, "SPD=", "%|")));
                gpFlow.SetJam(Double.parseDouble(ProxyUtility.parseToken(sPartial, "JAM=", "%|")));

                // EIDS lists comma-separated edge IDs; each non-empty one is added to the flow in
                // order, and the alert branch below does the same.
                String sEIDs = ProxyUtility.parseToken(sPartial, "EIDS=", "%|");
                StringTokenizer stIDs = new StringTokenizer(sEIDs, ",");
                while (stIDs.hasMoreTokens())
                {
                    String sNewToken = stIDs.nextToken();
                    if (null == sNewToken || 0 == sNewToken.length())
                    {
                        // invalid ID
                        continue;
                    }

                    gpFlow.AddEdgeId(sNewToken);
                }
                gpTLStatus.getTrafficFlow().add(gpFlow);
            }
            else if (sType.equals("ALERT"))
            {
                TrafficAlert gpAlert = new TrafficAlert();

                gpAlert.SetAlertId(ProxyUtility.parseToken(sPartial, "TID=", "%|"));
                gpAlert.SetTmcId(ProxyUtility.parseToken(sPartial, "TMCID=", "%|"));
                gpAlert.SetStartTime(Integer.parseInt(ProxyUtility.parseToken(sPartial, "START=", "%|")));
                gpAlert.SetEndTime(Integer.parseInt(ProxyUtility.parseToken(sPartial, "END=", "%|")));
                gpAlert.SetSeverity(Integer.parseInt(ProxyUtility.parseToken(sPartial, "SEV=", "%|")));

                // LL is optional; the location is set only when it is present and contains a
                // comma.
                String sLoc = ProxyUtility.parseToken(sPartial, "LL=", "%|");
                if (null != sLoc && 0 != sLoc.length())
                {
                    int nComma = sLoc.indexOf(',');
                    if (-1 != nComma)
                    {
                        LatLonPoint gpLoc = new LatLonPoint();
                        String sLat = sLoc.substring(0, nComma);
                        String sLon = sLoc.substring(nComma+1);

                        gpLoc.setLat(Double.parseDouble(sLat));
                        gpLoc.setLon(Double.parseDouble(sLon));
                        gpAlert.SetLocation(gpLoc);
                    }
                }

                String sEIDs = ProxyUtility.parseToken(sPartial, "EIDS=", "%|");
                StringTokenizer stIDs = new StringTokenizer(sEIDs, ",");
                while (stIDs.hasMoreTokens())
                {
                    String sNewToken = stIDs.nextToken();
                    if (null == sNewToken || 0 == sNewToken.length())
                    {
                        // invalid ID
                        continue;
                    }

                    gpAlert.AddEdgeId(sNewToken);
                }
                gpTLStatus.getTrafficAlert().add(gpAlert);
            }
        }
    }

    /**
     * Reads a binary DDS tile response. The first record holds the status, the edge count N and
     * the tile's LLMIN and LLMAX corners; each later record becomes one LrrEdge with optional
     * name, shape, type, junction flag, speed, priority and begin and end restrictions. Node and
     * point coordinates stay as raw DDS integers on the edge and are divided by DDS_SCALE_FACTOR
     * only to build its TileEdgeID.
     */
    public static void parseLrr(byte[] pData, LrrStatus gpStatus)
    {
        if (null == pData || 0 == pData.length)
        {
            gpStatus.status = 2;
            return;
        }

        DDSBinParser ddsParser = new DDSBinParser(pData);
        Hashtable htRecord = ddsParser.nextRecord();

        String sStatus;
        if (htRecord.containsKey("S"))
        {
            sStatus = (String)(((Vector)htRecord.get("S")).firstElement());
        }
        else
        {
            sStatus = "missing status code";
        }

        if (!"OK".equals(sStatus))
        {
            // error!
            gpStatus.status = 1;
            gpStatus.cec = 97L;
            gpStatus.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            gpStatus.errorMsg = sStatus;

            return;
        }

        gpStatus.status = 0;
        gpStatus.cec = 0L;
        gpStatus.cecCode.setError(0);
        gpStatus.errorMsg = "ok";

        // Get the edge count
        int nEdgeCount = Integer.parseInt((String)(((Vector)htRecord.get("N")).firstElement()));
        gpStatus.tile = new LrrTile();

        // Get the min corner lat/lon
        String sMinCorner = htRecord.containsKey("LLMIN") ? (String)(((Vector)htRecord.get("LLMIN")).firstElement()) : null;
        // The corner is parsed even when its key is absent, in which case fromString receives
        // null.
        gpStatus.tile.minCorner.fromString(sMinCorner);

        // Get the max corner lat/lon
        String sMaxCorner = htRecord.containsKey("LLMAX") ? (String)(((Vector)htRecord.get("LLMAX")).firstElement()) : null;
        gpStatus.tile.maxCorner.fromString(sMaxCorner);

        // A count of zero or less returns with the corners set and edges left null; a positive
        // count only opens the loop, which reads records until the parser returns null rather than
        // stopping after N.
        if (nEdgeCount <= 0)
        {
            return;
        }

        gpStatus.tile.edges = new Vector();

        // Get all record until invalid
        while (null != (htRecord = ddsParser.nextRecord()))
        {

            LrrEdge edge = new LrrEdge();

            if (htRecord.containsKey("NAME"))
            {
                edge.name = (String)(((Vector)htRecord.get("NAME")).firstElement());
            }

            if (htRecord.containsKey("BNode"))
            {
                LrrEdge.Point pb = new LrrEdge.Point();

                String sBNode = (String)(((Vector)htRecord.get("BNode")).firstElement());
                // Node and point values are lat,lon integers in DDS units, such as
                // 4000000,-7400000 for 40.0, -74.0 after the scaling below.
                String[] latlon = sBNode.split(",");
                pb.lat = Integer.parseInt(latlon[0]);
                pb.lon = Integer.parseInt(latlon[1]);

                edge.beginNode = pb;
            }

            if (htRecord.containsKey("ENode"))
            {
                LrrEdge.Point pb = new LrrEdge.Point();

                String sENode = (String)(((Vector)htRecord.get("ENode")).firstElement());
                String[] latlon = sENode.split(",");
                pb.lat = Integer.parseInt(latlon[0]);
                pb.lon = Integer.parseInt(latlon[1]);

                edge.endNode = pb;
            }

            if (htRecord.containsKey("BP"))
            {
                LrrEdge.Point pb = new LrrEdge.Point();

                String sBP = (String)(((Vector)htRecord.get("BP")).firstElement());
                String[] latlon = sBP.split(",");
                pb.lat = Integer.parseInt(latlon[0]);
                pb.lon = Integer.parseInt(latlon[1]);

                edge.beginPoint = pb;
            }

            if (htRecord.containsKey("EP"))
            {
                LrrEdge.Point pb = new LrrEdge.Point();

                String sEP = (String)(((Vector)htRecord.get("EP")).firstElement());
                String[] latlon = sEP.split(",");
                pb.lat = Integer.parseInt(latlon[0]);
                pb.lon = Integer.parseInt(latlon[1]);

                edge.endPoint = pb;
            }

            if (htRecord.containsKey("VR"))
            {
                String sVr = (String)(((Vector)htRecord.get("VR")).firstElement());
                String[] points = sVr.split(",");
                edge.shapePoints = new Vector();
                // Each pass consumes two entries, latitude then longitude, through the extra j++
                // inside the body; the values are stored as absolute integers, not deltas as in
                // parseVRs. Example: 1,2,3,4 gives points (1,2) and (3,4).
                for(int j = 0; j < points.length; j++)
                {
                    LrrEdge.Point p = new LrrEdge.Point();

                    p.lat = Integer.parseInt(points[j++]);
                    p.lon = Integer.parseInt(points[j]);

                    edge.shapePoints.add(p);
                }
            }

            if (htRecord.containsKey("TYPE"))
            {
                int nType = Integer.parseInt((String)((Vector)htRecord.get("TYPE")).firstElement());

                edge.type = RoadType.getType(nType);
            }

            if (htRecord.containsKey("IsJunction"))
            {
                String sIsJunction = (String)(((Vector)htRecord.get("IsJunction")).firstElement());
                // Only T, in either case, marks a junction.
                edge.bJunction = 0 == sIsJunction.compareToIgnoreCase("T");
            }

            if (htRecord.containsKey("SPEED"))
            {
                String sSpeed = (String)(((Vector)htRecord.get("SPEED")).firstElement());
                // Only the first character of SPEED is used as the speed code.
                edge.speed = new Speed(sSpeed.charAt(0));
            }

            if (htRecord.containsKey("PRIORITY"))
            {
                edge.priority = Integer.parseInt((String)(((Vector)htRecord.get("PRIORITY")).firstElement()));
            }

            if (htRecord.containsKey("BREST"))
            {
                String sBeginRestriction = (String)(((Vector)htRecord.get("BREST")).firstElement());
                // Restrictions are ';'-separated id,flag pairs. Example: 12,1;15,0 gives two
                // restrictions, id 12 with flag 1 and id 15 with flag 0.
                String[] restrictions = sBeginRestriction.split(";");
                edge.beginRestriction = new Vector();
                for(int j = 0; j < restrictions.length; j++)
                {
                    LrrEdge.Restriction r = new LrrEdge.Restriction();
                    String[] comps = restrictions[j].split(",");
                    r.id    = Integer.parseInt(comps[0]);
                    r.flag  = Byte.parseByte(comps[1]);
                    edge.beginRestriction.add(r);
                }
            }

            if (htRecord.containsKey("EREST"))
            {
                String sEndRestriction = (String)(((Vector)htRecord.get("EREST")).firstElement());
                String[] restrictions = sEndRestriction.split(";");
                edge.endRestriction = new Vector();
                for(int j = 0; j < restrictions.length; j++)
                {
                    LrrEdge.Restriction r = new LrrEdge.Restriction();
                    String[] comps = restrictions[j].split(",");
                    r.id    = Integer.parseInt(comps[0]);
                    r.flag  = Byte.parseByte(comps[1]);
                    edge.endRestriction.add(r);
                }
            }

            // All four of BNode, ENode, BP and EP are needed to build the edge ID. When one is
            // missing the method stops: edges read so far stay in the tile, the status fields set
            // above are kept, and only the error code becomes 400.
            if (edge.beginNode == null || edge.endNode == null ||
                edge.beginPoint == null || edge.endPoint == null)
            {
                System.out.println("Fatal error");
                gpStatus.cecCode.setError(400);
                return;
            }

            // The base ID is built from the two nodes and the tile ID then adds the begin and end
            // points, all converted to degrees; a node latitude of 4000000 becomes 40.0.
            BaseEdgeID beid = new BaseEdgeID(edge.beginNode.lat / DDS_SCALE_FACTOR,
                                             edge.beginNode.lon / DDS_SCALE_FACTOR,
                                             edge.endNode.lat / DDS_SCALE_FACTOR,
                                             edge.endNode.lon / DDS_SCALE_FACTOR);
            edge.tileEdgeId = new TileEdgeID(beid);
            edge.tileEdgeId.setBeginLat(edge.beginPoint.lat / DDS_SCALE_FACTOR);
            edge.tileEdgeId.setBeginLon(edge.beginPoint.lon / DDS_SCALE_FACTOR);
            edge.tileEdgeId.setEndLat(edge.endPoint.lat / DDS_SCALE_FACTOR);
            edge.tileEdgeId.setEndLon(edge.endPoint.lon / DDS_SCALE_FACTOR);

            gpStatus.tile.edges.add(edge);
        }

    }

    /**
     * Reads a binary DDS response with a status header, then records carrying the nominal route
     * for the map server, its metadata, or the client section with its SECTION_ID. A later record
     * of the same kind overwrites the earlier one, and a CS record must also carry SECTION_ID.
     * Null or empty input sets status 2 only.
     */
    public static void parsePRR(byte[] pData, PRRStatus gpStatus)
    {
         if (null == pData || 0 == pData.length)
         {
            gpStatus.status = 2;
            return;
         }

         DDSBinParser ddsParser = new DDSBinParser(pData);
         Hashtable htRecord = ddsParser.nextRecord();

         String sStatus;
         if (htRecord.containsKey("S"))
         {
             sStatus = (String)(((Vector)htRecord.get("S")).firstElement());
         }
         else
         {
             sStatus = "missing status code";
         }

         if (!"OK".equals(sStatus))
         {
             // error!
             gpStatus.status = 1;
             gpStatus.cec = 97L;
             gpStatus.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
             gpStatus.errorMsg = sStatus;

             return;
         }

         // set the status
         gpStatus.status = 0;
         gpStatus.cec = 0L;
         gpStatus.cecCode.setError(0);
         gpStatus.errorMsg = "ok";


         // Get all record until invalid
         while (null != (htRecord = ddsParser.nextRecord()))
         {
             if (htRecord.containsKey("NOMINAL_ROUTE_EDGES"))
             {
                 Object oNominalRouteEdges = (((Vector)htRecord.get("NOMINAL_ROUTE_EDGES")).firstElement());
                 gpStatus.nominalRouteForMapServer = (oNominalRouteEdges instanceof byte[]) ? (byte[])oNominalRouteEdges : null;
             }

             else if (htRecord.containsKey("METADATA"))
             {
                 gpStatus.nominalRouteMetaData = (byte[])((Vector)htRecord.get("METADATA")).firstElement();
             }

             else if (htRecord.containsKey("CS"))
             {
                 gpStatus.nominalRouteForClient = (byte[])((Vector)htRecord.get("CS")).firstElement();
                 gpStatus.nominalRouteSectionID = Integer.parseInt((String)(((Vector)htRecord.get("SECTION_ID")).firstElement()));
             }
         }
    }

    /**
     * Builds map data from a '|'-separated response: parts containing %BH supply hull and route
     * shape strings, and parts containing %VR each become one edge with its own start and end
     * node. IDs count downward from the edgeId and nodeId arguments, which are local copies, so
     * the caller's counters do not change. Example: edgeId = -1 and nodeId = -1 give edge -1 with
     * nodes -1 and -2, then edge -2 with nodes -3 and -4.
     */
    public static
    void
    parseSurroundVecMap(IMapDataFactory factory, int nodeId, int edgeId, String sMap, MapContentsStatus gpStatus)
    {
        // The map data is replaced up front, so even the empty-response failure leaves a fresh
        // empty container in mapData.
        gpStatus.mapData = factory.newMapProxyData();

        if (null == sMap || 0 == sMap.length())
        {
            gpStatus.status = 2;
            gpStatus.cec = 98L;
            gpStatus.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            gpStatus.errorMsg = "empty response";
            return;
        }

        if (null != sMap && sMap.length() > 0)
        {
            StringTokenizer sTok = new StringTokenizer(sMap, "|");
            while (sTok.hasMoreTokens())
            {
                String sPartMap = sTok.nextToken();

                // Checked before %VR, so a part carrying both markers is read only for its hull
                // values.
                if (-1 != sPartMap.indexOf("%BH"))
                {
                    StringTokenizer stBHToken = new StringTokenizer(sPartMap, "%");
                    while (stBHToken.hasMoreTokens())
                    {
                        StringTokenizer stBH = new StringTokenizer(stBHToken.nextToken(), "=");
                        String key = null;
                        String value = null;

                        if(stBH.hasMoreTokens())
                        {
                            key = stBH.nextToken();
                        }
                        if (stBH.hasMoreTokens())
                        {
                            value = stBH.nextToken();
                        }

                        // Only keys with a value are applied; BH, CH and RT go to the band hull,
                        // convex hull and route strings, and other keys are ignored.
                        if (null != key && null != value)
                        {
                            if(key.equals("BH"))
                                gpStatus.mapData.setBandHullVRPoints(value);
                            if(key.equals("CH"))
                                gpStatus.mapData.setConvexHullVRPoints(value);
                            if(key.equals("RT"))
                                gpStatus.mapData.setRouteVRPoints(value);
                        }

                    }
                }
                else if (-1 != sPartMap.indexOf("%VR"))
                {
                    // Make a big edge
                    MapProxyEdge gpEdge = parseContentEdge(factory, sPartMap);
                    gpEdge.id = new Integer(edgeId--);

                    gpStatus.mapData.addEdge(gpEdge);

                    // Make start node
                    MapProxyNode gpStartNode = factory.newMapProxyNode();
                    gpStartNode.id = new Integer(nodeId--);

                    gpStartNode.htEdges = new Hashtable();
                    gpStartNode.htEdges.put(gpEdge.id, gpEdge);

                    // The first and last shape points place the nodes, so the edge needs at least
                    // one point; a single-point edge puts both nodes at the same place.
                    LatLonPoint llStart = (LatLonPoint)gpEdge.points.firstElement();
                    gpStartNode.point = factory.newPoint(llStart.getLat(), llStart.getLon());

                    gpStatus.mapData.addNode(gpStartNode);

                    // Make end node
                    MapProxyNode gpEndNode = factory.newMapProxyNode();
                    gpEndNode.id = new Integer(nodeId--);

                    gpEndNode.htEdges = new Hashtable();
                    gpEndNode.htEdges.put(gpEdge.id, gpEdge);

                    // Set end node point
                    LatLonPoint llEnd = (LatLonPoint)gpEdge.points.lastElement();
                    gpEndNode.point = factory.newPoint(llEnd.getLat(), llEnd.getLon());
                    gpStatus.mapData.addNode(gpEndNode);
                }
            }

            gpStatus.status = 0;
            gpStatus.cec = 0L;
            gpStatus.cecCode.setError(0);
            gpStatus.errorMsg = "ok";
        }
    }

    /**
     * Copies the image bytes into the status; a null or empty stream sets the failure fields and
     * leaves imageData unchanged.
     */
    public static
    void
    parseMapImage(ByteArrayOutputStream pMapImage, ImageStatus gpImgStatus)
    {
        if (null == pMapImage || 0 == pMapImage.size())
        {
            gpImgStatus.status = 2;
            gpImgStatus.cec = 98L;
            gpImgStatus.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            gpImgStatus.errorMsg = "empty response";
            return;
        }

        gpImgStatus.status = 0;
        gpImgStatus.cec = 0L;
        gpImgStatus.cecCode.setError(0);
        gpImgStatus.errorMsg = "OK";

        gpImgStatus.imageData = pMapImage.toByteArray();
    }

    /**
     * Parses a reverse-geocoding response with DDSParser, reading the STATUS header and then one
     * RGCAddress per record. A missing header, NOT FOUND, or any other non-OK status returns early
     * with its own status and cec. On OK each RET_ key that is present sets one address field, and
     * absent keys leave that field as the new address holds it.
     */
    public static
    void
    parseRGCResponse(String sResponse, RGCStatus gpStatus)
    {
        DDSParser p = new DDSParser();
        p.parse(sResponse);

        String sStatus = p.getStatus("STATUS");

        // if there's some kind of protocol/status error
        // absorb it and set our more consistent error code
        if (null == sStatus)
        {
            // no header information
            gpStatus.status = 1;
            gpStatus.cec = 97L;
            gpStatus.cecCode.setError(MapproxyError.RGC_NOT_FOUND);
            gpStatus.errorMsg = null;

            return;
        }
        else if (sStatus.equals("NOT FOUND"))
        {
            gpStatus.status = MapServerStatus.S_NOT_FOUND;
            gpStatus.cec = 68L;
            gpStatus.cecCode.setError(MapproxyError.RGC_NOT_FOUND);
            gpStatus.errorMsg = sStatus;

            return;
        }
        else if (!sStatus.equals("OK"))
        {
            // unrecognized error
            gpStatus.status = 1;
            gpStatus.cec = 97L;
            gpStatus.cecCode.setError(MapproxyError.RGC_NOT_FOUND);
            gpStatus.errorMsg = sStatus;

            return;
        }

        Vector vAddresses = new Vector();
        p.moveFirst();
        while (!p.EOF())
        {
            RGCAddress gpAddress = new RGCAddress();

            String sStreetName;
            if (null != (sStreetName = p.getValue("RET_STREET")))
            {
                gpAddress.setStreetName(sStreetName);
            }

            String sCityName;
            if (null != (sCityName = p.getValue("RET_CITY")))
            {
                gpAddress.setCity(sCityName);
            }

            String sCountyName;
            if (null != (sCountyName = p.getValue("RET_COUNTY")))
            {
                gpAddress.setCounty(sCountyName);
            }

            String sStateName;
            if (null != (sStateName = p.getValue("RET_STATE")))
            {
                gpAddress.setState(sStateName);
            }

            String sCountryName;
            if (null != (sCountryName = p.getValue("RET_COUNTRY")))
            {
                gpAddress.setCountry(Country.valueOf(sCountryName));
            }

            String sZIP;
            if (null != (sZIP = p.getValue("RET_ZIP")))
            {
                gpAddress.setZip(sZIP);
            }

            String sHouseNumber;
            if (null != (sHouseNumber = p.getValue("RET_NUMBER")))
            {
                gpAddress.setStreetNumber(sHouseNumber);
            }

            String sCrossStreet;
            if (null != (sCrossStreet = p.getValue("RET_XSTREET")))
            {
                gpAddress.setXstreetName(sCrossStreet);
            }

            String sConnectingRoad;
            if (null != (sConnectingRoad = p.getValue("RET_CON_ROAD")))
            {
                gpAddress.setConnectingRoad(sConnectingRoad);
            }

            String sHighwaySignage;
            if (null != (sHighwaySignage = p.getValue("RET_EXIT")))
            {
                gpAddress.setSignage(sHighwaySignage);
            }

            String sDistance;
            if (null != (sDistance = p.getValue("RET_DISTANCE")))
            {
                gpAddress.setDistance(Double.parseDouble(sDistance));
            }

            String sWeight;
            if (null != (sWeight = p.getValue("RET_WEIGHT")))
            {
                gpAddress.setWeight(Double.parseDouble(sWeight));
            }

            String sLL;
            // RET_POINT is lat,lon parsed as plain doubles without DDS scaling; a value without a
            // comma makes the second nextToken throw.
            if (null != (sLL = p.getValue("RET_POINT")))
            {
                StringTokenizer stLL = new StringTokenizer(sLL, ",");
                String lat = stLL.nextToken();
                String lon = stLL.nextToken();
                gpAddress.setLatLon(new LatLonPoint(Double.parseDouble(lat), Double.parseDouble(lon)));
            }

            gpAddress.setErrorCode(0);
            gpAddress.setErrorCodeAutoMsg(0);

            vAddresses.add(gpAddress);

            p.moveNext();
        }

        // An OK header with no records is still reported as not found, and errorMsg then holds the
        // header text OK.
        if (0 < vAddresses.size())
        {
            gpStatus.addresses = vAddresses;
            gpStatus.status = 0;
            gpStatus.cec = 0L;
            gpStatus.cecCode.setError(0);
            gpStatus.errorMsg = "OK";
        }
        else
        {
            gpStatus.status = MapServerStatus.S_NOT_FOUND;
            gpStatus.cec = 68L;
            gpStatus.cecCode.setError(MapproxyError.RGC_NOT_FOUND);
            gpStatus.errorMsg = sStatus;
        }
    }

    /**
     * Builds a bracketed pattern of road type codes: each recognised type appends its digit and a
     * '|', and the final '|' is replaced by ']'. Example: ROAD_ARTERIAL and ROAD_RAMP give ^[2|9].
     * Types without a code are skipped, and a null or empty array, or one with no recognised
     * types, returns an empty string.
     */
    public static
    String
    getRoadTypeMask(RoadType pRoadTypes[])
    {
        StringBuffer sbMask = new StringBuffer("^[");
        if (null != pRoadTypes)
        {
            for (int i = 0; i < pRoadTypes.length; i++)
            {
                     if (RoadType.ROAD_LIMITED_ACCESS.equals(pRoadTypes[i])) { sbMask.append("1|"); }
                else if (RoadType.ROAD_ARTERIAL.equals(pRoadTypes[i]))        { sbMask.append("2|"); }
                else if (RoadType.ROAD_LOCAL_STREET.equals(pRoadTypes[i]))    { sbMask.append("3|"); }
                else if (RoadType.ROAD_RAMP.equals(pRoadTypes[i]))            { sbMask.append("9|"); }
                else if (RoadType.ROAD_ROTARY.equals(pRoadTypes[i]))          { sbMask.append("8|"); }
                else if (RoadType.ROAD_TERMINAL.equals(pRoadTypes[i]))        { sbMask.append("4|"); }
                else if (RoadType.ROAD_TUNNEL.equals(pRoadTypes[i]))          { sbMask.append("5|"); }
            }
        }

        // Length 2 means only ^[ was written, so there is no '|' to replace.
        if (2 == sbMask.length())
        {
            return "";
        }

        sbMask.replace(sbMask.length()-1, sbMask.length(), "]");

        return sbMask.toString();
    }


    /**
     * Concatenates the priorities that fit in one digit, 0 to 9, in array order and drops the
     * rest. Example: {1, 3, 12, -1} gives 13, and null gives an empty string.
     */
    public static
    String
    getPriorityMask(int pnPriorities[])
    {
        StringBuffer sbMask = new StringBuffer();
        if (null != pnPriorities)
        {
            for (int i = 0; i < pnPriorities.length; i++)
            {
                if (pnPriorities[i] >= 0 && pnPriorities[i] <= 9)
                {
                    sbMask.append(pnPriorities[i]);
                }
            }
        }

        return sbMask.toString();
    }


    /**
     * Builds an annotation response with two points, the origin marked Icon4 and the destination
     * Icon5, each written as %LL=lat,lon and the whole ending in ||; both points must be non-null.
     */
    public static
    String
    getODAnnotationString(LatLonPoint gpO, LatLonPoint gpD)
    {
        StringBuffer sbODBand = new StringBuffer();

        sbODBand.append("PNB0|%S=OK%N=2");

        sbODBand.append("|");
        sbODBand.append("%LL=");
        sbODBand.append((new StringBuffer().append(gpO.getLatString()).append(",").append(gpO.getLonString())).toString());
        sbODBand.append("%ICON=Icon4");

        sbODBand.append("|");
        sbODBand.append("%LL=");
        sbODBand.append((new StringBuffer().append(gpD.getLatString()).append(",").append(gpD.getLonString())).toString());
        sbODBand.append("%ICON=Icon5");

        sbODBand.append("|");
        sbODBand.append("|");

        return sbODBand.toString();
    }

    public static
    String
    hiliteSegments(Vector vSegments, ImageSettings settings)
    {
        return hiliteSegments(vSegments, "Hilite9", settings);
    }

    /**
     * Encodes a set of polylines as one highlight route string: each segment is simplified with
     * PolyReduce, then every remaining point is written as an integer delta in DDS units from the
     * previous point. The result is ROUT|%S=OK%N=1|%ROUTEHILITE= with the colour, then %VR= with
     * the point count, the ,dLat,dLon pairs and a closing ||.
     */
    public static
    String
    hiliteSegments(Vector vSegments, String sColor, ImageSettings settings)
    {
        String sPartial = (new StringBuffer()).append("ROUT|%S=OK%N=1|%ROUTEHILITE=").append(sColor).append("%VR=").toString();

        // find the pixel size of the user's current map
        double dMeters = LatLonPoint.earthDistance(new LatLonPoint(settings.maxCorner.getLat(), settings.minCorner.getLon()), settings.maxCorner);
        double dPixelMeters = dMeters/(settings.width);
        double dTolerance = dPixelMeters*(settings.maxPixelTolerance);


        int nPathCount = 0;

        StringBuffer sbVR = new StringBuffer(1024);
        // The delta base starts at 0, so the first written pair is an absolute position, and it is
        // not reset between segments, so each segment continues from the last point of the one
        // before.
        int nLastLat = 0;
        int nLastLon = 0;

        for (int i = 0; i < vSegments.size(); i++)
        {
            final Vector vThisSegment = (Vector)vSegments.elementAt(i);

            Vector vReduced = PolyReduce.reducePolyline(dTolerance, vThisSegment);

            for (int j = 0; j < vReduced.size(); j++)
            {
                LatLonPoint llp = (LatLonPoint)vReduced.elementAt(j);
                int nRawLat = (int)Math.round(llp.getLat() * DDS_SCALE_FACTOR);
                int nRawLon = (int)Math.round(llp.getLon() * DDS_SCALE_FACTOR);

                int nDLat = nRawLat - nLastLat;
                int nDLon = nRawLon - nLastLon;

                // A point that rounds to the previous one adds nothing and is not counted, so the
                // count matches the pairs written. Example: latitudes 40.0 then 40.000001 both
                // round to 4000000 and emit a single pair.
                if (nDLat != 0 || nDLon != 0)
                {
                    sbVR.append(',');
                    sbVR.append(nDLat);
                    sbVR.append(',');
                    sbVR.append(nDLon);
                    nPathCount++;
                }

                nLastLat = nRawLat;
                nLastLon = nRawLon;
            }
        }
        sbVR.append("||");

        return (new StringBuffer(sPartial).append(nPathCount).append(sbVR.toString())).toString();
    }

    public static
    String
    convertVR(Vector points)
    {
        return convertVR(points, 0);
    }
    /**
     * Encodes the points from startIndex on as their count followed by ,dLat,dLon integer deltas
     * in DDS units, the first delta taken from 0, which is the layout parseVRs reads back.
     * Example: (40.0, -74.0) and (40.001, -73.9995) give 2,4000000,-7400000,100,50. Unlike
     * hiliteSegments, zero deltas are kept so the count matches the points; null points or a start
     * index at or past the end gives 0.
     */
    public static
    String
    convertVR(Vector points, int startIndex)
    {

        if(null != points && startIndex < points.size())
        {
            StringBuffer sbVR = new StringBuffer(100);
            int nLastLat = 0;
            int nLastLon = 0;
            int nRawLat = 0;
            int nRawLon = 0;

            sbVR.append(points.size()-startIndex);
            for (int i = startIndex; i < points.size(); i++)
            {
                LatLonPoint p = (LatLonPoint)points.elementAt(i);
                nRawLat = (int)Math.round(p.getLat() * DDS_SCALE_FACTOR);
                nRawLon = (int)Math.round(p.getLon() * DDS_SCALE_FACTOR);

                sbVR.append(',');
                sbVR.append(nRawLat - nLastLat);
                sbVR.append(',');
                sbVR.append(nRawLon - nLastLon);

                nLastLat = nRawLat;
                nLastLon = nRawLon;
            }
            return sbVR.toString();
        }
        else
            return "0";
    }

    public static
    Vector
    parseVRs(IMapDataFactory factory, String VRPoints) throws NumberFormatException
    {
        return parseVRs(factory, VRPoints, DDS_SCALE_FACTOR);
    }

    /**
     * Decodes count,lat,lon,dLat,dLon,... where the first pair is absolute and each later pair is
     * added to the running position, all divided by scaleFactor. Example:
     * 2,4000000,-7400000,100,50 gives (40.0, -74.0) and (40.001, -73.9995). Tokens beyond the
     * count are ignored, a count of 0 or 1 still yields the first point, and too few tokens or an
     * empty string make nextToken throw.
     */
    public static
    Vector
    parseVRs(IMapDataFactory factory, String VRPoints, double scaleFactor) throws NumberFormatException
    {
        Vector pVRPoints = new Vector();
        StringTokenizer stToken = new StringTokenizer(VRPoints, ",");
        String sLat, sLon;

        int nPointCount = Integer.parseInt(stToken.nextToken());

        // init - first point
        sLat = stToken.nextToken();
        sLon = stToken.nextToken();

        double dLat = Double.parseDouble(sLat)/(scaleFactor);
        double dLon = Double.parseDouble(sLon)/(scaleFactor);

        pVRPoints.addElement(factory.newPoint(dLat, dLon));

        // remaining points are deltas from the previous one
        for (int i = 0; i < nPointCount-1; i++)
        {
            sLat = stToken.nextToken();
            sLon = stToken.nextToken();


            dLat += Double.parseDouble(sLat)/(scaleFactor);
            dLon += Double.parseDouble(sLon)/(scaleFactor);

            pVRPoints.addElement(factory.newPoint(dLat, dLon));
        }

        return pVRPoints;
    }

    /**
     * True only for a non-empty string made wholly of characters that Character.isDigit accepts,
     * so a sign, space or decimal point makes it false.
     */
    public static boolean isNumber(String sNum)
    {
        if ((null == sNum) || (sNum.length() == 0))
        {
            return false;
        }
        for(int i = 0; i < sNum.length(); i++)
        {
            if (!Character.isDigit(sNum.charAt(i)))
            {
                return false;
            }
        }
        return true;
    }
}
