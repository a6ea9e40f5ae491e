/*
 * Converts TOCP server replies, whose header and body are TON key/value trees, into the proxy's
 * status and data objects for traffic, vector-map tiles, map contents, reverse geocoding, bus and
 * station lookups, routing and address search. Nearly every parser first reads the header key S,
 * treats anything other than "OK" as failure by filling the caller's status fields, and only then
 * walks the body arrays. Route and map-content parsing share one chain: parseRouteEdge and
 * parseContentEdge build MapProxyEdge objects through parseEdgeAttr, parseEdgeStdName, parseVRs
 * and makeInt, with AttributeMapping supplying road-type and speed lookups. Results go into
 * caller-supplied status objects, vectors or lists, except for a few helpers that return tables,
 * lists or TON filters for outgoing requests. Each static method works only on its arguments plus
 * the class's key names and scale factors.
 */
package com.belrebex.mapproxy.util;

import com.belrebex.mapproxy.AddressStatus;
import com.belrebex.mapproxy.MapproxyError;
import com.belrebex.mapproxy.NearbyCrossStatus;
import com.belrebex.mapproxy.ReverseGeocodingStatus;
import com.belrebex.mapproxy.ViaPointInfo;
import com.belrebex.mapproxy.datatypes.AttributeMapping;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.datatypes.FanAngleWrapper;
import com.belrebex.mapproxy.datatypes.IMapDataFactory;
import com.belrebex.mapproxy.datatypes.MapProxyData;
import com.belrebex.mapproxy.datatypes.MapProxyEdge;
import com.belrebex.mapproxy.datatypes.MapProxyNode;
import com.belrebex.mapproxy.datatypes.NearbyCrossItem;
import com.belrebex.mapproxy.datatypes.RawRoute;
import com.belrebex.mapproxy.datatypes.RawRouteSet;
import com.belrebex.mapproxy.datatypes.RoadType;
import com.belrebex.mapproxy.datatypes.SegmentFeature;
import com.belrebex.mapproxy.datatypes.Speed;
import com.belrebex.mapproxy.datatypes.TmsVecMapBGFeature;
import com.belrebex.mapproxy.datatypes.TmsVecMapFeatNameToken;
import com.belrebex.mapproxy.datatypes.TmsVecMapFeature;
import com.belrebex.mapproxy.datatypes.TmsVecMapPoiFeature;
import com.belrebex.mapproxy.datatypes.TmsVecMapRoadFeature;
import com.belrebex.mapproxy.datatypes.TmsVecMapUncommonToken;
import com.belrebex.mapproxy.datatypes.TrafficAlert;
import com.belrebex.mapproxy.datatypes.TrafficEdgeID;
import com.belrebex.mapproxy.datatypes.TrafficFlow;
import com.belrebex.mapproxy.datatypes.mapserverstatus.ImageStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.MapContentsStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.MapServerStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.PtpResponse;
import com.belrebex.mapproxy.datatypes.mapserverstatus.RGCStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.RouteStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.TrafficLookupStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.VectorMapStatus;
import com.belrebex.mapproxy.datatypes.ptp.Bus;
import com.belrebex.mapproxy.datatypes.ptp.Station;
import com.belrebex.mapproxy.poicheck.PoiRecord;
import com.belrebex.mapproxy.protocol.tocp.TocpBody;
import com.belrebex.mapproxy.protocol.tocp.TocpEntity;
import com.belrebex.mapproxy.protocol.tocp.TocpHeader;
import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonBinary;
import com.belrebex.mapproxy.protocol.ton.TonKVP;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonValue;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;
import com.belrebex.mapproxy.route.routesegment.CrossStreet;
import com.belrebex.mapproxy.route.routesegment.CrossStreetList;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.RGCAddress;
import com.belrebex.util.Global;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * <p>Title: CommParser</p>
 * <p>Description: Parse TONs to data objects</p>
 */
public class CommParser {

    /**
     * Divisor for the fixed-point "lat,lon" strings in the address and cross-street parsers: an LL
     * of "3774000,-12241000" becomes 37.74, -122.41.
     */
    private static double DDS_SCALE_FACTOR = 100000.0;

    private static double VECTOR_MAP_SCALE_FACTOR = 1000000.;

    /**
     * Feature-type codes each occupy one bit (1, 2, 4, 8), but parseVecMapFeature switches on the
     * exact value, so a FEATYPE carrying two bits, such as 3, matches no case and yields no
     * feature.
     */
    private static final int FEATURE_TYPE_BACKGROUND = 1;
    private static final int FEATURE_TYPE_ROAD = 1 << 1;
    private static final int FEATURE_TYPE_POI = 1 << 2;
    private static final int FEATURE_TYPE_LABEL = 1 << 3;

    /**
     * TON key names read by parseVectorMap and the parseVecMap* methods: FEAT names the feature
     * array in each group, FEATATTR, NAME, SHAPE, ROADATTR, TMCID, BKTYPE and UNCOMMON sit on a
     * feature object, and the remaining keys live inside FEATATTR, a NAME entry or ROADATTR.
     */
    private static final String VECTOR_MAP_RESP_FEAT = "FEAT";
    private static final String VECTOR_MAP_RESP_FEATATTR = "FEATATTR";
    private static final String VECTOR_MAP_RESP_FEATATTR_PRIO = "PRIO";
    private static final String VECTOR_MAP_RESP_FEATATTR_DIM = "DIM";
    private static final String VECTOR_MAP_RESP_FEATATTR_FEATTYPE = "FEATYPE";
    private static final String VECTOR_MAP_RESP_FEATATTR_FLAG1 = "FLAG1";
    private static final String VECTOR_MAP_RESP_FEATATTR_FLAG2 = "FLAG2";
    private static final String VECTOR_MAP_RESP_NAME = "NAME";
    private static final String VECTOR_MAP_RESP_NAME_TAG = "TAG";
    private static final String VECTOR_MAP_RESP_NAME_RAW = "RAW";
    private static final String VECTOR_MAP_RESP_NAME_LANG = "LANG";
    private static final String VECTOR_MAP_RESP_SHAPE = "SHAPE";
    private static final String VECTOR_MAP_RESP_ROADATTR = "ROADATTR";
    private static final String VECTOR_MAP_RESP_ROADATTR_RT = "RT";
    private static final String VECTOR_MAP_RESP_ROADATTR_RST = "RST";
    private static final String VECTOR_MAP_RESP_TMCID = "TMCID";
    private static final String VECTOR_MAP_RESP_BKTYPE = "BKTYPE";
    private static final String VECTOR_MAP_RESP_UNCOMMON = "UNCOMMON";

    /**
     *
     * @param message TocpMessage
     * @param status TrafficLookupStatus
     */
    public static void parseTrafficInfo(TocpMessage message, TrafficLookupStatus status) {

        // Fills status from a traffic lookup reply: header S decides success, the header counts N,
        // FLOW and ALERT are copied as given, and each body FLOWS and ALERTS entry becomes a
        // TrafficFlow or TrafficAlert appended to the lists status already holds.
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;

        TonObject obj;
        String sStatus;

        // An absent or empty S gives status 2 and a present but non-"OK" S gives status 1; both
        // return before any count or body entry is read, so the flow and alert lists stay as the
        // caller left them.
        sStatus = CommHelper.getString(header.getFirstValue("S"));
        if (null == sStatus || 0 == sStatus.length()) {
            status.status = 2;
            status.cec = 98;
            status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            status.errorMsg = "Error";
            return;
        }

        if (!sStatus.equals("OK")) {
            status.status = 1;
            status.cec = 97;
            status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            status.errorMsg = "Error";
            return;
        }

        // On this path errorMsg receives the S value itself, which at this point can only be "OK".
        status.status = 0;
        status.errorMsg = sStatus;
        status.cec = 0;
        status.cecCode.setError(0);

        // header
        status.setTotalResultCount(CommHelper.getInt(header.getFirstValue("N")));
        // The header counts are stored as sent and are not compared with how many body entries are
        // actually read below.
        status.setFlowCount(CommHelper.getInt(header.getFirstValue("FLOW")));
        status.setAlertCount(CommHelper.getInt(header.getFirstValue("ALERT")));

        // now body
        TonVarArray flowsArray = (TonVarArray) body.getFirstValue("FLOWS");
        // Without FLOWS no flows are read, but ALERTS is still read below.
        if (null == flowsArray) {
            flowsArray = new TonVarArray();
        }
        // Each flow entry maps TID to the flow id, TMCID as text, TIME as a long, SPEED as an int
        // and JAM as a float, then appends every EIDS string as an edge id in array order.
        for (int i = 0; i < flowsArray.getCount(); i ++) {
            obj = (TonObject) flowsArray.at(i);
            TrafficFlow flow = new TrafficFlow();

            flow.SetFlowId(CommHelper.getString(obj.getFirstValue("TID")));
            flow.SetTmcId(CommHelper.getString(obj.getFirstValue("TMCID")));
            flow.SetTime(CommHelper.getLong(obj.getFirstValue("TIME")));
            flow.SetSpeed(CommHelper.getInt(obj.getFirstValue("SPEED")));
            flow.SetJam(CommHelper.getFloat(obj.getFirstValue("JAM")));

            TonVarArray eidsArray = (TonVarArray) obj.getFirstValue("EIDS");
            for (int j = 0; j < eidsArray.getCount(); j ++) {
                flow.AddEdgeId(CommHelper.getString(eidsArray.at(j)));
            }
            status.getTrafficFlow().add(flow);
        }

        // Without ALERTS the method ends here, keeping the flows already added and the success
        // fields set above.
        TonVarArray alertsArray = (TonVarArray) body.getFirstValue("ALERTS");
        if (null == alertsArray) {
            return;
        }
        // Alerts use TID, TMCID, and START and END as longs; their EIDS strings are appended in
        // order, the same way as for flows.
        for (int i = 0; i < alertsArray.getCount(); i ++) {
            obj = (TonObject) alertsArray.at(i);
            TrafficAlert alert = new TrafficAlert();

            alert.SetAlertId(CommHelper.getString(obj.getFirstValue("TID")));
            alert.SetTmcId(CommHelper.getString(obj.getFirstValue("TMCID")));
            alert.SetStartTime(CommHelper.getLong(obj.getFirstValue("START")));
            alert.SetEndTime(CommHelper.getLong(obj.getFirstValue("END")));

            TonVarArray eidsArray = (TonVarArray) obj.getFirstValue("EIDS");
            for (int j = 0; j < eidsArray.getCount(); j ++) {
                alert.AddEdgeId(CommHelper.getString(eidsArray.at(j)));
            }
            status.getTrafficAlert().add(alert);
        }
    }

    public static void parseSurroundVecMap(IMapDataFactory factory, int nodeID,
        int edgeID, TocpMessage message, MapContentsStatus status) {

        // Builds a fresh MapProxyData from a map-contents reply, turning every feature into one
        // edge plus two end nodes; nodeID and edgeID are the first ids handed out and are
        // decremented on each use.
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        // Both the header and the body are set back to their first pair before any value is read
        // from them.
        header.reset();
        body.reset();

        // mapData is replaced before S is checked, so even on the failure path below the caller
        // sees a new, empty data object rather than a previous one.
        status.mapData = factory.newMapProxyData();
        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        if (!sStatus.equals("OK")) {
            status.status = 1;
            status.cec = 97;
            status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            status.errorMsg = "Error";
            return;
        }

        // The band-hull, convex-hull and route point strings are stored unparsed on mapData;
        // CHPOINTS and RTPOINTS are stored only when their key is present.
        String sBandHullPoints = CommHelper.getString(body.getFirstValue("BHPOINTS"));
        if (sBandHullPoints != "") {
            status.mapData.setBandHullVRPoints(sBandHullPoints);
        }
        TonString tonStr = null;
        String sConvexHullPoints = null;
        tonStr = (TonString) body.getFirstValue("CHPOINTS");
        if (null != tonStr) {
            sConvexHullPoints = tonStr.getString();
            status.mapData.setConvexHullVRPoints(sConvexHullPoints);
        }

        String sRoutePoints = null;
        tonStr = (TonString) body.getFirstValue("RTPOINTS");
        if (null != tonStr) {
            sRoutePoints = tonStr.getString();
            status.mapData.setRouteVRPoints(sRoutePoints);
        }

        // A missing FEATSARRAY ends the method with status 0 but cec 98 and MAPSERVER_FAILED,
        // leaving mapData holding only the point strings set above.
        TonVarArray featsArray = (TonVarArray) body.getFirstValue("FEATSARRAY");
        if (null == featsArray) {
            status.status = 0;
            status.cec = 98;
            status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            status.errorMsg = "Error";
            return;
        }
        MapProxyEdge edge;
        // FEATSARRAY is an array of arrays; every element of an inner array is one feature object.
        for (int i = 0; i < featsArray.getCount(); i++) {

            TonVarArray tonVarArray = (TonVarArray) featsArray.at(i);
            for (int j = 0; j < tonVarArray.getCount(); j++) {
                TonObject tonObj = (TonObject) tonVarArray.at(j); // each feature
                edge = null;
                // The first feature that fails to parse stops the whole method with S_FATAL and
                // the exception class and message in errorMsg; edges and nodes added for earlier
                // features stay in mapData.
                try {
                    edge = parseContentEdge(factory, tonObj, status.mapData);
                } catch (Exception ex) {
                    status.status = MapServerStatus.S_FATAL;
                    status.cec = 480;
                    status.cecCode.setError(MapproxyError.MAPPROXY_EXCEPTION);
                    status.errorMsg = "exception: " + ex.getClass().getName() + " : " +
                        ex.getMessage();
                    return;
                }

                // edge and node IDs count down from the given start values
                edge.id = new Integer(edgeID--);

                status.mapData.addEdge(edge);

                // create the "from" node for the edge
                MapProxyNode node = factory.newMapProxyNode();
                // With nodeID -1 and edgeID -1 on entry, the first feature gets edge -1 with nodes
                // -1 and -2, the second edge -2 with nodes -3 and -4; the counters are local
                // copies, so the caller does not learn the next free ids.
                node.id = new Integer(nodeID--);
                node.htEdges = new Hashtable();
                node.htEdges.put(edge.id, edge);

                // The from node sits on the first shape point and the to node on the last, so
                // edge.points must hold at least one point; nodes are never shared, each holds
                // only its own edge in htEdges, and touching features still get separate nodes.
                LatLonPoint beginPoint = (LatLonPoint) edge.points.firstElement();

                node.point = factory.newPoint(beginPoint.getLat(),
                    beginPoint.getLon());
                status.mapData.addNode(node);

                // create the "to" node
                node = factory.newMapProxyNode();
                node.id = new Integer(nodeID--);
                node.htEdges = new Hashtable();
                node.htEdges.put(edge.id, edge);
                LatLonPoint endPoint = (LatLonPoint) edge.points.lastElement();
                node.point = factory.newPoint(endPoint.getLat(), endPoint.getLon());
                status.mapData.addNode(node);
            }
        }

        // Success is reported only after every feature has been turned into an edge and two nodes.
        status.status = 0;
        status.cec = 0;
        status.cecCode.setError(0);
        status.errorMsg = "OK";
    }

    public static MapProxyEdge parseContentEdge(
        IMapDataFactory factory, TonObject tonObj, MapProxyData mapData) throws
        Exception {
        // Builds one edge from a map-contents feature. The order matters: parseEdgeAttr creates
        // edge.street, which parseEdgeUsageCodes reads the priority from, parseEdgeStdName adds
        // names to, and the BKTYPE step reads the dimension from.
        MapProxyEdge edge = factory.newMapProxyEdge();

        TonVarArray tonArray;
        TonValue tonValue;

        tonValue = tonObj.getFirstValue("FEATATTR");
        parseEdgeAttr( (TonObject) tonValue, edge);

        tonValue = tonObj.getFirstValue("ROADATTR");
        parseEdgeUsageCodes( (TonObject) tonValue, edge);

        tonValue = tonObj.getFirstValue("SHAPE");
        parseEdgePoints(factory, tonValue, edge);

        // MFID is wrapped without a presence check here, unlike in parseRouteEdge where it is
        // optional.
        tonValue = tonObj.getFirstValue("MFID");
        edge.mfid = new TrafficEdgeID(CommHelper.getString(tonValue));

        tonArray = (TonVarArray) tonObj.getFirstValue("NAME");
        parseEdgeStdName(tonArray, edge);

        tonValue = tonObj.getFirstValue("BKTYPE");
        // BKTYPE is mapped together with the street dimension through AttributeMapping; a result
        // of -1 falls back to 2D type 7, the same value parseEdgeAttr sets for roads.
        if (null != tonValue) {
            AttributeMapping map = AttributeMapping.getInstance();
            if (null == map) {
                throw new Exception("Couldn't load Attribute Map!");
            }
            int mappedType = map.getBgType(CommHelper.getInt(tonValue),
                edge.street.getDimension());
            if (-1 == mappedType) {
                edge.street.set2DType(7);
            } else {
                edge.street.set2DType(mappedType);
            }
        }

        // Per-edge traffic comes from FLOWSET and ALERTSET; both helpers return at once when their
        // key is missing.
        tonArray = (TonVarArray) tonObj.getFirstValue("FLOWSET");
        parseFlowSet(tonArray, edge);

        tonArray = (TonVarArray) tonObj.getFirstValue("ALERTSET");
        parseAlertSet(tonArray, edge);

        return edge;
    }


    /**
     * Dispatches one vector-map feature on the FEATYPE inside its mandatory FEATATTR: 1
     * background, 2 road, 4 POI, 8 label. Labels and any other value give null, which
     * parseVectorMap drops, while a missing FEATATTR throws.
     */
    public static TmsVecMapFeature parseVecMapFeature(TonObject iObject) throws
        Exception {
        TmsVecMapFeature feat = null;

        TonObject attr = (TonObject) iObject.getFirstValue(
            VECTOR_MAP_RESP_FEATATTR);
        if (attr != null) {
            int featType = CommHelper.getInt(attr.getFirstValue(
                VECTOR_MAP_RESP_FEATATTR_FEATTYPE));
            switch (featType) {
                case FEATURE_TYPE_BACKGROUND:
                    feat = parseVecMapBkgnd(iObject);
                    break;
                case FEATURE_TYPE_ROAD:
                    feat = parseVecMapRoad(iObject);
                    break;
                case FEATURE_TYPE_POI:
                    feat = parseVecMapPoi(iObject);
                    break;
                case FEATURE_TYPE_LABEL:
                    feat = parseVecMapLabel(iObject);
                    break;
                default:
                    break;
            }
        } else {
            throw new Exception("[Mandatory]FEATATTR is needed.");
        }

        return feat;
    }

    /**
     * Builds a road feature: the dimension is fixed at 1, FLAG1 becomes the orientation, ROADATTR
     * is mandatory and supplies RT as type and RST as subtype, and the optional TMCID object
     * contributes DIR and ID each only when present.
     */
    public static TmsVecMapFeature parseVecMapRoad(TonObject iObject) throws
        Exception {
        TmsVecMapRoadFeature feat = new TmsVecMapRoadFeature();

        TonObject tempObjAttr = (TonObject) iObject.getFirstValue(
            VECTOR_MAP_RESP_FEATATTR);
        feat.setPriority(
            CommHelper.getInt(tempObjAttr.getFirstValue(VECTOR_MAP_RESP_FEATATTR_PRIO)));
        feat.setDimension(1);
        feat.setOrientation(CommHelper.getInt(tempObjAttr.getValue(
            VECTOR_MAP_RESP_FEATATTR_FLAG1)));

        // NAME, SHAPE and UNCOMMON are each decoded by a shared helper that returns null when the
        // value is absent, of another type or empty, so the feature's lists may be null.
        ArrayList nameList = parseVecMapFeatName(iObject.getValue(VECTOR_MAP_RESP_NAME));
        feat.setNamelist(nameList);

        // point data
        ArrayList pointList = parseVecMapFeatBinPoints(iObject.getValue(
            VECTOR_MAP_RESP_SHAPE));
        feat.setPointList(pointList);

        // road attr
        TonObject tempObjRoadAttr = (TonObject) iObject.getValue(VECTOR_MAP_RESP_ROADATTR);
        if (tempObjRoadAttr != null) {
            feat.setType(CommHelper.getInt(tempObjRoadAttr.getFirstValue(
                VECTOR_MAP_RESP_ROADATTR_RT)));
            feat.setSubtype(CommHelper.getInt(tempObjRoadAttr.getValue(
                VECTOR_MAP_RESP_ROADATTR_RST)));
        } else {
            throw new Exception("[Mandatory]ROADATTR is needed for road.");
        }

        // tmc info
        TonObject tmcObj = (TonObject) iObject.getValue(VECTOR_MAP_RESP_TMCID);
        if (tmcObj != null) {
            TonValue dir = tmcObj.getFirstValue("DIR");
            if (dir != null) {
                feat.setTMCDirection(CommHelper.getInt(dir));
            }
            TonValue id = tmcObj.getValue("ID");
            if (id != null) {
                feat.setTMCID(CommHelper.getString(id));
            }
        }

        feat.setUncommonList(parseVecMapFeatUncommon(iObject.getValue(
            VECTOR_MAP_RESP_UNCOMMON)));

        return feat;
    }

    /**
     * Background features read their dimension from DIM instead of a fixed value and add BKTYPE;
     * nothing here is mandatory beyond FEATATTR, which parseVecMapFeature already checked.
     */
    public static TmsVecMapFeature parseVecMapBkgnd(TonObject iObject) {
        TmsVecMapBGFeature feat = new TmsVecMapBGFeature();

        TonObject tempObjAttr = (TonObject) iObject.getFirstValue(
            VECTOR_MAP_RESP_FEATATTR);
        feat.setPriority(
            CommHelper.getInt(tempObjAttr.getFirstValue(VECTOR_MAP_RESP_FEATATTR_PRIO)));
        feat.setDimension(CommHelper.getInt(tempObjAttr.getValue(
            VECTOR_MAP_RESP_FEATATTR_DIM)));
        feat.setOrientation(CommHelper.getInt(tempObjAttr.getValue(
            VECTOR_MAP_RESP_FEATATTR_FLAG1)));

        ArrayList nameList = parseVecMapFeatName(iObject.getValue(VECTOR_MAP_RESP_NAME));
        feat.setNamelist(nameList);

        ArrayList pointList = parseVecMapFeatBinPoints(iObject.getValue(
            VECTOR_MAP_RESP_SHAPE));
        feat.setPointList(pointList);

        // feat type specific
        feat.setBktype(CommHelper.getInt(iObject.getValue(VECTOR_MAP_RESP_BKTYPE)));

        feat.setUncommonList(parseVecMapFeatUncommon(iObject.getValue(
            VECTOR_MAP_RESP_UNCOMMON)));

        return feat;
    }

    /**
     * POI features are fixed at dimension 0 and carry no orientation, type or road attributes,
     * only priority, names, points and uncommon tokens.
     */
    public static TmsVecMapFeature parseVecMapPoi(TonObject iObject) {
        TmsVecMapPoiFeature feat = new TmsVecMapPoiFeature();

        TonObject tempObjAttr = (TonObject) iObject.getFirstValue(
            VECTOR_MAP_RESP_FEATATTR);
        feat.setPriority(
            CommHelper.getInt(tempObjAttr.getFirstValue(VECTOR_MAP_RESP_FEATATTR_PRIO)));
        feat.setDimension(0);

        ArrayList nameList = parseVecMapFeatName(iObject.getValue(VECTOR_MAP_RESP_NAME));
        feat.setNamelist(nameList);

        ArrayList pointList = parseVecMapFeatBinPoints(iObject.getValue(
            VECTOR_MAP_RESP_SHAPE));
        feat.setPointList(pointList);

        feat.setUncommonList(parseVecMapFeatUncommon(iObject.getValue(
            VECTOR_MAP_RESP_UNCOMMON)));

        return feat;
    }

    /**
     * Labels are not built; the null return makes parseVectorMap skip them without error.
     */
    public static TmsVecMapFeature parseVecMapLabel(TonObject iObject) {
        return null;
    }

    /**
     * Returns null when NAME is absent, not an array or empty; otherwise one token per entry
     * holding TAG, RAW and LANG, in server order.
     */
    public static ArrayList parseVecMapFeatName(TonValue iValue) {
        ArrayList list = null;

        if (iValue instanceof TonVarArray) {
            TonVarArray namelist = (TonVarArray) iValue;
            if (namelist.getCount() == 0) {
                return null;
            }

            list = new ArrayList();
            for (int i = 0; i < namelist.getCount(); i++) {
                TonObject tempObjInfo = (TonObject) namelist.at(i);
                TmsVecMapFeatNameToken nameToken = new TmsVecMapFeatNameToken();
                nameToken.setTag(CommHelper.getString(tempObjInfo.getFirstValue(
                    VECTOR_MAP_RESP_NAME_TAG)));
                nameToken.setRaw(CommHelper.getString(tempObjInfo.getFirstValue(
                    VECTOR_MAP_RESP_NAME_RAW)));
                nameToken.setLang(CommHelper.getString(tempObjInfo.getFirstValue(
                    VECTOR_MAP_RESP_NAME_LANG)));

                list.add(nameToken);
            }

        }
        return list;
    }

    /**
     * Decodes points given as objects with decimal LAT and LON, keeping the values unscaled; the
     * same null-on-absent-or-empty rule as the name list applies.
     */
    public static ArrayList parseVecMapFeatPoints(TonValue iValue) {
        ArrayList list = null;

        if (iValue instanceof TonVarArray) {
            TonVarArray pointlist = (TonVarArray) iValue;
            if (pointlist.getCount() == 0) {
                return null;
            }

            list = new ArrayList();
            for (int i = 0; i < pointlist.getCount(); i++) {
                TonObject tempObjPoint = (TonObject) pointlist.at(i);
                LatLonPoint llPoint = new LatLonPoint();
                llPoint.setLat(CommHelper.getDouble(tempObjPoint.getFirstValue("LAT")));
                llPoint.setLon(CommHelper.getDouble(tempObjPoint.getFirstValue("LON")));
                list.add(llPoint);
            }
        }
        return list;
    }

    /**
     * Decodes a binary SHAPE where each 8-byte block holds longitude then latitude as
     * little-endian ints read by makeInt; the raw integers go to LatLonPoint without any scaling.
     * A size of zero or not divisible by 8 gives null, so a 12-byte value yields no points at all.
     */
    public static ArrayList parseVecMapFeatBinPoints(TonValue iValue) {
        ArrayList list = null;

        if (iValue instanceof TonBinary) {
            TonBinary binstr = (TonBinary) iValue;
            int contentSizeInByte = binstr.getBinContentsSize();
            if (contentSizeInByte == 0 || contentSizeInByte % 8 != 0) {
                return null;
            } else {
                list = new ArrayList();
            }

            // binary string
            byte[] buf = binstr.getData();
            // Each makeInt argument advances i by one, so one pass consumes exactly eight bytes,
            // one point; bytes 10 27 00 00 in hex give 10000.
            for (int i = 0; i < buf.length; ) {

                int lon = makeInt(buf[i++], buf[i++], buf[i++], buf[i++]);
                int lat = makeInt(buf[i++], buf[i++], buf[i++], buf[i++]);

                LatLonPoint pt = new LatLonPoint(lat, lon);
                list.add(pt);
            }

        }
        return list;
    }

    /**
     * Turns every key/value pair of the UNCOMMON object into a token of key and string value; the
     * list is created lazily, so an object with no pairs gives null, as does a value of any other
     * type.
     */
    public static ArrayList parseVecMapFeatUncommon(TonValue iValue) {
        ArrayList list = null;

        if (iValue instanceof TonObject) {
            TonObject uncommonlist = (TonObject) iValue;
            TonKVP pair = null;
            // reset is needed before nextKVP so the walk starts at the object's first pair even if
            // it was iterated earlier.
            uncommonlist.reset();
            while ( (pair = uncommonlist.nextKVP()) != null) {
                if (list == null) {
                    list = new ArrayList();
                }

                list.add(new TmsVecMapUncommonToken(pair.getKey(),
                    CommHelper.getString(pair.getValue())));
            }
        }
        return list;
    }

    /**
     * Fills status.getFeatlist from a vector-map reply. Unlike most parsers here, a non-"OK" S
     * only sets the error fields; the body is still parsed afterwards.
     */
    public static void parseVectorMap(TocpMessage message, VectorMapStatus status) throws Exception {
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;

        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        if (sStatus.equals("OK")) {
            status.status = 0;
            status.cec = 0;
            status.cecCode.setError(0);
            status.errorMsg = "OK";
        } else {
            status.status = 2;
            status.cec = 97;
            status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            status.errorMsg = "Error";
        }

        TonKVP kvp;

        // Only the very first body pair is examined; if it is not FEATSARRAY, status keeps what S
        // produced and no features are added.
        body.reset();
        kvp = body.nextKVP();
        if (null == kvp || false == kvp.getKey().equals("FEATSARRAY")) {
            return;
        }

        try {
            // FEATSARRAY holds group objects, each with a FEAT array of feature objects; features
            // are appended group by group, in array order within each group.
            TonVarArray arr = (TonVarArray) kvp.getValue();
            for (int i = 0; i < arr.getCount(); i++) {
                TonObject attrObj = (TonObject) arr.at(i);
                TonVarArray featArr = (TonVarArray) attrObj.getFirstValue(
                    VECTOR_MAP_RESP_FEAT);
                for (int j = 0; j < featArr.getCount(); j++) {
                    TonObject tempObj = (TonObject) featArr.at(j);
                    // A null feature, from a label or unknown type, is dropped silently; only
                    // thrown exceptions reach the catch below.
                    TmsVecMapFeature feat = parseVecMapFeature(tempObj);
                    if (feat != null) {
                        status.getFeatlist().add(feat);
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any exception stops parsing. Features added before it stay in the list, the
            // exception is printed, and the status is set to an error.
            ex.printStackTrace();
            status.status = 2;
            status.cec = 97;
            status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            status.errorMsg = "Error";
        }
    }

    /**
     * Fills a ReverseGeocodingStatus. An absent or empty S is an internal error, "NOT FOUND", or
     * "ERROR" with ERR_CODE "NOT FOUND", is not found, and any other non-"OK" value is an internal
     * error; all three return before the body is read.
     */
    public static void parseRgcResponse(TocpMessage message,
                                        ReverseGeocodingStatus status) {

        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        String s = CommHelper.getString(header.getFirstValue("S"));

        if (null == s || 0 == s.length()) {
            status.setStatusCode(ReverseGeocodingStatus.STATUS_INTERNAL_ERROR);
            return;
        } else if (s.equals("NOT FOUND") || (s.equals("ERROR") && CommHelper.getString(header.getFirstValue("ERR_CODE")).equals("NOT FOUND"))) {
            status.setStatusCode(ReverseGeocodingStatus.STATUS_NOT_FOUND);
            return;
        }

        else if (!s.equals("OK")) {
            status.setStatusCode(ReverseGeocodingStatus.STATUS_INTERNAL_ERROR);
            return;
        }
        Vector addrs = new Vector();
        Vector xstreets = new Vector();
        Vector exits = new Vector();

        // ADDRS must be present once S is "OK"; with zero entries the method returns without
        // setting any status code, leaving the one the caller set.
        TonVarArray adrs = (TonVarArray) body.getFirstValue("ADDRS");
        int nAddrs = adrs.getCount();
        if (0 == nAddrs) {
            return;
        }

        TonObject obj = null;
        for (int i = 0; i < nAddrs; i++) {
            obj = (TonObject) adrs.at(i);
            ProxyAddress addr = new ProxyAddress();
            String xstreet = null;
            // AREA_NAME and COUNTY both go to setCounty; COUNTY is read second, so when both are
            // present it wins.
            if (null != (s = CommHelper.getString(obj.getFirstValue("AREA_NAME")))) {
                addr.setCounty(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("STREET")))) {
                addr.setStreetName(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("COUNTY")))) {
                addr.setCounty(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("CITY")))) {
                addr.setCity(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("STATE")))) {
                addr.setState(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("COUNTRY")))) {
                addr.setCountry(Country.valueOf(s));
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("ZIP")))) {
                addr.setZip(s);
            }
            // DISTANCE and WEIGHT are parsed as doubles and appended to status, not to the
            // address, so those lists hold values only for addresses that carried the key; a
            // non-numeric value throws NumberFormatException out of the method.
            if (null != (s = CommHelper.getString(obj.getFirstValue("DISTANCE")))) {
                status.addDistance(Double.valueOf(s).doubleValue());
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("WEIGHT")))) {
                status.addWeight(Double.valueOf(s).doubleValue());
            }
            // A cross street made only of whitespace is dropped; exits and cross streets are
            // collected only when present, so those vectors may be shorter than the address list
            // and need not line up with it by index.
            if (null != (s = CommHelper.getString(obj.getFirstValue("XSTREET")))) {
                xstreet = 0 != s.trim().length() ? s : null;
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("NUMBER")))) {
                addr.setStreetNumber(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("EXIT")))) {
                exits.add(s);
            }
            // POINT is optional; the address keeps its default location when
            // CommHelper.getLatLonPoint returns null.
            LatLonPoint llPoint = CommHelper.getLatLonPoint((TonString)obj.getFirstValue("POINT"));
            if (null != llPoint) {
                addr.setLatLon(llPoint);
            }
            if (null != xstreet) {
                xstreets.add(xstreet);
            }

            // Each address is marked error-free; the four collected vectors reach status only in
            // the block below, together with STATUS_OK.
            addr.setErrorCode(0);
            addr.setErrorCodeAutoMsg(0);

            addrs.add(addr);
        }
        if (addrs.size() > 0) {
            status.setStatusCode(ReverseGeocodingStatus.STATUS_OK);
            status.setAddressVector(addrs);
            status.setSignageVector(exits);
            status.setXStreetVector(xstreets);
        } else {
            status.setStatusCode(ReverseGeocodingStatus.STATUS_NOT_FOUND);
        }
    }

    /**
     * RGCStatus variant: every failure uses RGC_NOT_FOUND, an empty S leaves errorMsg null, ERROR
     * with ERR_CODE "NOT FOUND" gives S_NOT_FOUND with cec 68, and any other non-"OK" value copies
     * ERR_CODE into errorMsg.
     */
    public static void parseRgcResponse(TocpMessage message, RGCStatus status) {

        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        String s;

        if (null == sStatus || 0 == sStatus.length()) {
            status.status = 1;
            status.cec = 97;
            status.cecCode.setError(MapproxyError.RGC_NOT_FOUND);
            status.errorMsg = null;
            return;
        } else if (sStatus.equals("ERROR") && CommHelper.getString(header.getFirstValue(
                "ERR_CODE")).equals("NOT FOUND")) {
            status.status = MapServerStatus.S_NOT_FOUND;
            status.cec = 68;
            status.cecCode.setError(MapproxyError.RGC_NOT_FOUND);
            status.errorMsg = "NOT FOUND";
            return;
        }

        else if (!sStatus.equals("OK")) {
            status.status = 1;
            status.cec = 97;
            status.cecCode.setError(MapproxyError.RGC_NOT_FOUND);
            status.errorMsg = CommHelper.getString(header.getFirstValue(
                "ERR_CODE"));
            return;
        }

        // Zero ADDRS entries return with status untouched. Each RGCAddress keeps its own distance,
        // weight, cross street, EXIT as signage and CON_ROAD, rather than collecting them in
        // status as the ReverseGeocodingStatus variant does.
        TonVarArray adrs = (TonVarArray) body.getFirstValue("ADDRS");
        int nAddrs = adrs.getCount();
        if (0 == nAddrs) {
            return;
        }

        TonObject obj = null;
        Vector addresses = new Vector();
        for (int i = 0; i < nAddrs; i++) {
            obj = (TonObject) adrs.at(i);
            RGCAddress addr = new RGCAddress();
            // As in the other variant, COUNTY overrides AREA_NAME because it is read later;
            // LOCALITY and SUBCITY fill separate fields from CITY.
            if (null != (s = CommHelper.getString(obj.getFirstValue("AREA_NAME")))) {
                addr.setCounty(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("STREET")))) {
                addr.setStreetName(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("LOCALITY")))) {
                addr.setLocalCity(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("SUBCITY")))) {
                addr.setSubCity(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("CITY")))) {
                addr.setCity(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("COUNTY")))) {
                addr.setCounty(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("STATE")))) {
                addr.setState(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("COUNTRY")))) {
                addr.setCountry(Country.valueOf(s));
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("ZIP")))) {
                addr.setZip(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("DISTANCE")))) {
                addr.setDistance(Double.parseDouble(s));
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("WEIGHT")))) {
                addr.setWeight(Double.parseDouble(s));
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("XSTREET")))) {
                addr.setXstreetName(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("NUMBER")))) {
                addr.setStreetNumber(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("EXIT")))) {
                addr.setSignage(s);
            }
            if (null != (s = CommHelper.getString(obj.getFirstValue("CON_ROAD")))) {
                addr.setConnectingRoad(s);
            }
            LatLonPoint llPoint = CommHelper.getLatLonPoint((TonString)obj.getFirstValue("POINT"));
            if (null != llPoint) {
                addr.setLatLon(llPoint);
            }

            addr.setErrorCode(0);
            addr.setErrorCodeAutoMsg(0);

            addresses.add(addr);
        }
        // Only a non-empty list replaces status.addresses and reports success with errorMsg "OK".
        if (addresses.size() > 0) {
            status.addresses = addresses;
            status.status = 0;
            status.cec = 0;
            status.cecCode.setError(0);
            status.errorMsg = "OK";

        } else {
            status.status = MapServerStatus.S_NOT_FOUND;
            status.cec = 68;
            status.cecCode.setError(MapproxyError.RGC_NOT_FOUND);
            status.errorMsg = sStatus;
        }
    }

    public static void parsePtpLlsResponse(TocpMessage message,
                                           PtpResponse response) {

        // Reads a station list; the header handling is shared by the four bus and station parsers
        // below, with every failure using error code 300, an empty S leaving errorMsg null and
        // other failures copying ERR_CODE.
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        String s;

        if (null == sStatus || 0 == sStatus.length()) {
            response.status = 1;
            response.cec = 97;
            response.cecCode.setError(300);
            response.errorMsg = null;
            return;
        } else if (sStatus.equals("ERROR") && CommHelper.getString(header.getFirstValue(
                "ERR_CODE")).equals("NOT FOUND")) {
            response.status = MapServerStatus.S_NOT_FOUND;
            response.cec = 68;
            response.cecCode.setError(300);
            response.errorMsg = "NOT FOUND";
            return;
        }

        else if (!sStatus.equals("OK")) {
            response.status = 1;
            response.cec = 97;
            response.cecCode.setError(300);
            response.errorMsg = CommHelper.getString(header.getFirstValue(
                "ERR_CODE"));
            return;
        }

        // RESULT must be present once S is "OK"; a zero count returns with response untouched.
        TonVarArray results = (TonVarArray) body.getFirstValue("RESULT");
        int nResults = results.getCount();
        if (0 == nResults) {
            return;
        }

        TonObject obj = null;
        for (int i = 0; i < nResults; i++) {
            obj = (TonObject) results.at(i);
            Station station = new Station();
            // Each entry gives a station with STATION_NAME and LAT and LON from its STATION_POINT
            // object; STATION_POINT must be present, and LAT or LON text that is not a number
            // makes Double.parseDouble throw out of the method.
            if ("" != (s = CommHelper.getString(obj.getFirstValue("STATION_NAME")))) {
                station.setName(s);
            }
            TonObject stationPoint = (TonObject) obj.getFirstValue("STATION_POINT");
            if ("" != (s = CommHelper.getString(stationPoint.getFirstValue("LAT")))) {
                station.setLat(Double.parseDouble(s));
            }
            if ("" != (s = CommHelper.getString(stationPoint.getFirstValue("LON")))) {
                station.setLon(Double.parseDouble(s));
            }

            response.add(station);
        }

        // Success or not found is decided from response.getResultNum after all entries are added;
        // the not-found message is the S value.
        if (response.getResultNum() > 0) {
            response.status = 0;
            response.cec = 0;
            response.cecCode.setError(0);
            response.errorMsg = "OK";
        } else {
            response.status = MapServerStatus.S_NOT_FOUND;
            response.cec = 68;
            response.cecCode.setError(300);
            response.errorMsg = sStatus;
        }
    }

    public static void parsePtpQbnResponse(TocpMessage message,
                                           PtpResponse response) {

        // Each RESULT entry becomes a Bus with only BUS_NAME and BUS_SPAN_TIME, the span time kept
        // as text; no stations are read.
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        String s;

        if (null == sStatus || 0 == sStatus.length()) {
            response.status = 1;
            response.cec = 97;
            response.cecCode.setError(300);
            response.errorMsg = null;
            return;
        } else if (sStatus.equals("ERROR") && CommHelper.getString(header.getFirstValue(
                "ERR_CODE")).equals("NOT FOUND")) {
            response.status = MapServerStatus.S_NOT_FOUND;
            response.cec = 68;
            response.cecCode.setError(300);
            response.errorMsg = "NOT FOUND";
            return;
        }

        else if (!sStatus.equals("OK")) {
            response.status = 1;
            response.cec = 97;
            response.cecCode.setError(300);
            response.errorMsg = CommHelper.getString(header.getFirstValue(
                "ERR_CODE"));
            return;
        }

        TonVarArray results = (TonVarArray) body.getFirstValue("RESULT");
        int nResults = results.getCount();
        if (0 == nResults) {
            return;
        }

        TonObject obj = null;
        for (int i = 0; i < nResults; i++) {
            obj = (TonObject) results.at(i);
            Bus bus = new Bus();
            if ("" != (s = CommHelper.getString(obj.getFirstValue("BUS_NAME")))) {
                bus.setName(s);
            }
            if ("" != (s = CommHelper.getString(obj.getFirstValue("BUS_SPAN_TIME")))) {
                bus.setSpanTime(s);
            }

            response.add(bus);
        }

        if (response.getResultNum() > 0) {
            response.status = 0;
            response.cec = 0;
            response.cecCode.setError(0);
            response.errorMsg = "OK";
        } else {
            response.status = MapServerStatus.S_NOT_FOUND;
            response.cec = 68;
            response.cecCode.setError(300);
            response.errorMsg = sStatus;
        }
    }

    public static void parsePtpLapResponse(TocpMessage message,
                                           PtpResponse response) {

        // Builds buses with full station lists: each bus entry needs STATIONS, each station needs
        // STATION_POINT and POINTS, and every POINTS entry becomes a route point of that station,
        // in order.
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        String s;

        if (null == sStatus || 0 == sStatus.length()) {
            response.status = 1;
            response.cec = 97;
            response.cecCode.setError(300);
            response.errorMsg = null;
            return;
        } else if (sStatus.equals("ERROR") && CommHelper.getString(header.getFirstValue(
                "ERR_CODE")).equals("NOT FOUND")) {
            response.status = MapServerStatus.S_NOT_FOUND;
            response.cec = 68;
            response.cecCode.setError(300);
            response.errorMsg = "NOT FOUND";
            return;
        }

        else if (!sStatus.equals("OK")) {
            response.status = 1;
            response.cec = 97;
            response.cecCode.setError(300);
            response.errorMsg = CommHelper.getString(header.getFirstValue(
                "ERR_CODE"));
            return;
        }

        TonVarArray results = (TonVarArray) body.getFirstValue("RESULT");
        int nResults = results.getCount();
        if (0 == nResults) {
            return;
        }

        TonObject busObj = null;
        for (int i = 0; i < nResults; i++) {
            busObj = (TonObject) results.at(i);
            Bus bus = new Bus();
            if ("" != (s = CommHelper.getString(busObj.getFirstValue("BUS_NAME")))) {
                bus.setName(s);
            }
            if ("" != (s = CommHelper.getString(busObj.getFirstValue("BUS_SPAN_TIME")))) {
                bus.setSpanTime(s);
            }
            // STATIONS is required on every bus here; an entry without it stops the method with a
            // NullPointerException.
            TonVarArray stations = (TonVarArray) busObj.getFirstValue("STATIONS");
            int nStations = stations.getCount();
            for (int j = 0; j < nStations; j++) {
                Station station = new Station();
                bus.addStation(station);
                TonObject stationObj = (TonObject) stations.at(j);
                if ("" != (s = CommHelper.getString(stationObj.getFirstValue("STATION_NAME")))) {
                    station.setName(s);
                }
                TonObject stationPointObj = (TonObject) stationObj.getFirstValue("STATION_POINT");
                if ("" != (s = CommHelper.getString(stationPointObj.getFirstValue("LAT")))) {
                    station.setLat(Double.parseDouble(s));
                }
                if ("" != (s = CommHelper.getString(stationPointObj.getFirstValue("LON")))) {
                    station.setLon(Double.parseDouble(s));
                }
                // Route point LAT and LON are decimal strings parsed as-is, with no fixed-point
                // scaling as in the address parsers.
                TonVarArray routePoints = (TonVarArray) stationObj.getFirstValue("POINTS");
                int nRoutePoints = routePoints.getCount();
                for (int k = 0; k < nRoutePoints; k++) {
                    TonObject routePointObj = (TonObject) routePoints.at(k);
                    LatLonPoint routePoint = new LatLonPoint();
                    if ("" != (s = CommHelper.getString(routePointObj.getFirstValue("LAT")))) {
                        routePoint.setLat(Double.parseDouble(s));
                    }
                    if ("" != (s = CommHelper.getString(routePointObj.getFirstValue("LON")))) {
                        routePoint.setLon(Double.parseDouble(s));
                    }
                    station.addRoutePoint(routePoint);
                }
            }
            response.add(bus);
        }

        if (response.getResultNum() > 0) {
            response.status = 0;
            response.cec = 0;
            response.cecCode.setError(0);
            response.errorMsg = "OK";
        } else {
            response.status = MapServerStatus.S_NOT_FOUND;
            response.cec = 68;
            response.cecCode.setError(300);
            response.errorMsg = sStatus;
        }
    }

    public static void parsePtpPtpResponse(TocpMessage message,
                                           PtpResponse response)
        throws IOException {

        // RESULT here is an array of arrays: each inner array is one alternative whose objects
        // become buses, and that whole Vector of buses is added to response as a single result.
        // STATIONS and ROUTE_POINTS are optional, unlike in parsePtpLapResponse.
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        String s;

        if (null == sStatus || 0 == sStatus.length()) {
            response.status = 1;
            response.cec = 97;
            response.cecCode.setError(300);
            response.errorMsg = null;
            return;
        } else if (sStatus.equals("ERROR") && CommHelper.getString(header.getFirstValue(
                "ERR_CODE")).equals("NOT FOUND")) {
            response.status = MapServerStatus.S_NOT_FOUND;
            response.cec = 68;
            response.cecCode.setError(300);
            response.errorMsg = "NOT FOUND";
            return;
        }

        else if (!sStatus.equals("OK")) {
            response.status = 1;
            response.cec = 97;
            response.cecCode.setError(300);
            response.errorMsg = CommHelper.getString(header.getFirstValue(
                "ERR_CODE"));
            return;
        }

        TonVarArray results = (TonVarArray) body.getFirstValue("RESULT");
        int nResults = results.getCount();
        if (0 == nResults) {
            return;
        }

        TonObject obj = null;

        for (int i = 0; i < nResults; i++) {
            Vector buses = new Vector();
            TonVarArray array = (TonVarArray) results.at(i);
            int nArray = array.getCount();
            for (int j = 0; j < nArray; j++) {
                obj = (TonObject) array.at(j);
                Bus bus = new Bus();
                // BUS_TYPE and BUS_LINE_ID, like STATION_ID below, are parsed with Long.parseLong,
                // so a non-numeric value throws NumberFormatException out of the method.
                if ("" != (s = CommHelper.getString(obj.getFirstValue("BUS_TYPE")))) {
                    bus.setType(Long.parseLong(s));
                }
                if ("" != (s = CommHelper.getString(obj.getFirstValue("BUS_NUM")))) {
                    bus.setNum(s);
                }
                if ("" != (s = CommHelper.getString(obj.getFirstValue("DIRECTION")))) {
                    bus.setDirection(s);
                }
                if ("" != (s = CommHelper.getString(obj.getFirstValue("BUS_LINE_ID")))) {
                    bus.setId(Long.parseLong(s));
                }
                TonVarArray stations = (TonVarArray) obj.getFirstValue("STATIONS");
                if (null != stations) {
                    int nStations = stations.getCount();
                    for (int k = 0; k < nStations; k++) {
                        TonObject stationObj = (TonObject) stations.at(k);
                        Station station = new Station();
                        if ("" != (s = CommHelper.getString(stationObj.getFirstValue("STATION_NAME")))) {
                            station.setName(s);
                        }
                        if ("" != (s = CommHelper.getString(stationObj.getFirstValue("STATION_ID")))) {
                            station.setId(Long.parseLong(s));
                        }
                        // Route points of each station come from ROUTE_POINTS here, not POINTS as
                        // in parsePtpLapResponse, and are added in array order.
                        TonVarArray routePoints = (TonVarArray) stationObj.getFirstValue("ROUTE_POINTS");
                        if (null != routePoints) {
                            int nRoutePoints = routePoints.getCount();
                            for (int l = 0; l < nRoutePoints; l++) {
                                TonObject routePointObj = (TonObject) routePoints.at(l);
                                LatLonPoint routePoint = new LatLonPoint();
                                if ("" != (s = CommHelper.getString(routePointObj.getFirstValue("LAT")))) {
                                    routePoint.setLat(Double.parseDouble(s));
                                }
                                if ("" != (s = CommHelper.getString(routePointObj.getFirstValue("LON")))) {
                                    routePoint.setLon(Double.parseDouble(s));
                                }
                                station.addRoutePoint(routePoint);
                            }
                        }
                        bus.addStation(station);
                    }
                }
                buses.add(bus);
            }

            response.add(buses);
        }

        if (response.getResultNum() > 0) {
            response.status = 0;
            response.cec = 0;
            response.cecCode.setError(0);
            response.errorMsg = "OK";
        } else {
            response.status = MapServerStatus.S_NOT_FOUND;
            response.cec = 68;
            response.cecCode.setError(300);
            response.errorMsg = sStatus;
        }
    }

    /**
     * Groups batch reverse-geocoding results by request ID into a Hashtable from Integer ID to a
     * Vector of PoiRecord. An absent, empty or "NOT FOUND" S gives an empty table; any other S,
     * including error values, goes on to read RPS.
     */
    public static Hashtable parseBatchRgcResponse(TocpMessage message) {
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        Hashtable h = new Hashtable();

        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        if (sStatus == null || sStatus.equals("") || sStatus.equals("NOT FOUND")) {
            return h;
        }
        TonVarArray rps = (TonVarArray) body.getFirstValue("RPS");

        // A missing RPS is reported on standard output and returns null, unlike the empty table
        // above, so callers must handle both.
        if (null == rps) {
            System.out.println("parseBatchRgcResponse error");
            return null;
        }
        int nrps = rps.getCount();
        for (int i = 0; i < nrps; i++) {

            TonObject rp = (TonObject) rps.at(i);
            String s;
            PoiRecord addr = new PoiRecord();
            Integer id;
            // An entry carrying its own S key is skipped entirely, so entries with a per-point
            // status never reach the table.
            if (null != rp.getFirstValue("S")) {
                continue;
            }
            // AREA_NAME fills m_sCounty; this variant has no separate COUNTY key to override it.
            id = new Integer(CommHelper.getInt(rp.getFirstValue("ID")));
            if (null != (s = CommHelper.getString(rp.getFirstValue(
                "AREA_NAME")))) {
                addr.m_sCounty = s;
            }
            if (null != (s = CommHelper.getString(rp.getFirstValue("STREET")))) {
                addr.m_sStreet = s;
            }
            if (null != (s = CommHelper.getString(rp.getFirstValue("CITY")))) {
                addr.m_sCity = s;
            }
            if (null != (s = CommHelper.getString(rp.getFirstValue("STATE")))) {
                addr.m_sState = s;
            }
            if (null != (s = CommHelper.getString(rp.getFirstValue("COUNTRY")))) {
                addr.m_Country = Country.valueOf(s);
            }
            if (null != (s = CommHelper.getString(rp.getFirstValue("ZIP")))) {
                addr.m_sZip = s;
            }
            if (null != (s = CommHelper.getString(rp.getFirstValue("XSTREET")))) {
                addr.m_sXStreet = s;
            }
            if (null != (s = CommHelper.getString(rp.getFirstValue("NUMBER")))) {
                addr.m_sNumber = s;
            }

            LatLonPoint llPoint = CommHelper.getLatLonPoint( (TonString) rp.
                getFirstValue("POINT"));
            if (null != llPoint) {
                addr.m_Point = llPoint;
            }
            // Entries sharing an ID append to one Vector in RPS order; IDs 5, 5, 7 give 5 with two
            // records and 7 with one.
            if (h.containsKey(id)) {
                ( (Vector) h.get(id)).add(addr);
            } else {
                Vector v = new Vector();
                v.add(addr);
                h.put(id, v);
            }
        }

        return h;
    }

    public static void parseNearbyCrossResponse(TocpMessage message,
                                                NearbyCrossStatus status) {
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;
        // Any S other than exactly "OK" marks the status unsuccessful, including any case variant
        // of "ERROR". On success every NBXRPS object is handed to the NearbyCrossItem constructor
        // and the count is taken from the resulting vector.
        String sstatus = CommHelper.getString(header.getFirstValue("S"));

        if (0 == sstatus.compareToIgnoreCase("ERROR") ||
            !sstatus.equals("OK")) {
            status.setSuccess(false);
            return;
        }

        // NBXRPS must be present once S is "OK"; an empty array still reports success with a count
        // of 0.
        TonVarArray xrps = (TonVarArray) body.getFirstValue("NBXRPS");

        Vector v = new Vector();
        for (int i = 0; i < xrps.getCount(); i++) {
            TonObject xrp = (TonObject) xrps.at(i);
            NearbyCrossItem nb = new NearbyCrossItem(xrp);
            v.add(nb);
        }
        status.setNearbyCrossItems(v);
        status.setResponseCount(v.size());
        status.setSuccess(true);

    }

    /**
     * Parse TON to ImageStatus
     * @param message TocpMessage
     * @param status ImageStatus
     */
    public static void parseMapImage(TocpMessage message, ImageStatus status) {
        // On "OK" the success fields are set first; the image is taken only if the first body pair
        // is IMG, so an OK reply without it reports success with imageData unchanged.
        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;

        String sStatus = CommHelper.getString(header.getFirstValue("S"));
        if (sStatus.equals("OK")) {
            status.status = 0;
            status.cec = 0;
            status.cecCode.setError(0);
            status.errorMsg = "OK";
        } else {
            status.status = 2;
            status.cec = 97;
            status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            status.errorMsg = "Error";
            return;
        }

        TonKVP kv;

        // the first pair in the body is the image data
        body.reset();
        kv = body.nextKVP();
        if (false == kv.getKey().equals("IMG")) {
            return;
        }

        // IMG must be a TonBinary; its raw bytes become the image data.
        status.imageData = ((TonBinary) kv.getValue()).getData();

        return;
    }

    /**
     * Builds a digit string of the requested priorities, keeping values 0 to 9 and summing 1 << p
     * alongside. When the sum equals 0xFF, as when 0 to 7 each appear once, the empty string is
     * returned. {1,3,5} gives "135"; duplicates are kept, so {2,2} gives "22" with a sum of 8.
     */
    public static String getPriorityMask(int[] iaMask) {
        int nMask = 0x000000FF;
        int nPriority = 0;
        if (null == iaMask) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        // Values outside 0..9 are dropped from both the string and the sum; priority 8 or 9 alone
        // adds at least 256, so the sum never matches 0xFF and a mask is returned.
        for (int i = 0; i < iaMask.length; i++) {
            if (iaMask[i] < 0 || iaMask[i] > 9) {
                continue;
            }
            nPriority += 1 << iaMask[i];

            sb.append(iaMask[i]);
        }

        if (nPriority == nMask) {
            return "";
        }

        return sb.toString();
    }

    /**
     * Builds the road filter TON object for a request: keys are server road types and values are
     * arrays of subtypes, gathered from AttributeMapping for the given country and each requested
     * proxy road type. Returns null when no filter is needed.
     */
    public static TonObject getRoadFilter(TocpEntity theEntity,
                                          String country, String priorityMask,
                                          RoadType[] roadtypes) throws
        Exception {

        // The mapping is loaded before the null check, so a failed load throws even when roadtypes
        // is null.
        AttributeMapping map = AttributeMapping.getInstance();
        if (map == null) {
            throw new Exception("Can't load 'AttributeMapping.xml'");
        }

        if (roadtypes == null) {
            return null;
        }
        else if ( priorityMask == "" && roadtypes != null) {
            int nAllType = 0x0000033E; // 1100111110
            int nCurrentType = 0;
            for (int i = 0; i < roadtypes.length; i++) {
                nCurrentType += 1 << roadtypes[i].intVal();
            }
            if (nAllType == nCurrentType) {
                return null;
            }
        }

        // hmapRT2RST maps each server road type string to the set of subtype strings collected for
        // it; HashSet removes repeats across requested types.
        HashMap hmapRT2RST = new HashMap();
        String roadType;
        String subType;
        String priority;
        HashSet setEle;
        AttributeMapping.RoadAttribute.TmeRoadElement eleRoad;
        // Each requested type is looked up for the country; types the mapping does not know are
        // skipped. An element is kept when its priority string occurs in the mask, when its
        // priority is "*", or when the mask is empty.
        for (int i = 0; i < roadtypes.length; i ++) {

            setEle = map.getTmeRoadElements(
                country, String.valueOf(roadtypes[i].intVal()));
            if (null == setEle) {
                continue;
            }
            Iterator iter = setEle.iterator();
            while (iter.hasNext()) {
                eleRoad = (AttributeMapping.RoadAttribute.TmeRoadElement) iter.
                    next();
                priority = eleRoad.priority;
                roadType = eleRoad.roadtype;
                subType = eleRoad.subtype;

                // indexOf works on substrings, so with mask "135" an element priority of "3" is
                // kept and "2" is skipped.
                if (-1 == priorityMask.indexOf(priority) &&
                    !priority.equals("*") && priorityMask.length() != 0) {
                    continue;
                }

                HashSet s = (HashSet) hmapRT2RST.get(roadType);
                if (null == s) {
                    s = new HashSet();
                    hmapRT2RST.put(roadType, s);
                }
                s.add(subType);
            }
        }
        // A road type that collected 16 distinct subtypes is collapsed to the single subtype "*";
        // the sets inside hmapRT2RST are changed in place before they are written out.
        HashSet temp = null;
        Set keys = hmapRT2RST.keySet();
        Iterator it = keys.iterator();
        while (it.hasNext()) {
            temp = (HashSet) hmapRT2RST.get(it.next());
            if (16 == temp.size()) {
                // '*' stands for all
                temp.clear();
                temp.add("*");
            }
        }

        Iterator iter = keys.iterator();
        String key;
        TonObject qFilter = new TonObject();
        // One pair per road type is added through theEntity; when no element survived, qFilter
        // comes back with no pairs rather than null.
        while (iter.hasNext()) {
            key = (String) iter.next();
            HashSet s1 = (HashSet) hmapRT2RST.get(key);

            Iterator iter1 = s1.iterator();
            TonVarArray vval = new TonVarArray();
            while (iter1.hasNext()) {
                vval.addValue(CommHelper.makeTonValue( (String) iter1.next()));
            }
            if (vval.getCount() > 0) {
                qFilter.addKVP(theEntity.createPair(key, vval));
            }
        }

        return qFilter;
    }

    /**
     * Converts every point of the vector, starting at index 0.
     */
    public static TonVarArray convSegPoints(Vector pts, TocpEntity theEntity) {
        return convSegPoints(pts, theEntity, 0);
    }

    /**
     * Converts points from nStart to the end into TON values through theEntity; a null vector or
     * nStart at or past the size gives an empty array, and a negative nStart makes
     * Vector.elementAt throw.
     */
    public static TonVarArray convSegPoints(Vector pts, TocpEntity theEntity,
                                            int nStart) {
        TonVarArray points = new TonVarArray();
        if (null == pts || nStart >= pts.size()) {
            return points;
        }

        for (int i = nStart; i < pts.size(); i ++) {
            points.addValue(CommHelper.makeTonValue( (LatLonPoint) (pts.
                elementAt(i)), theEntity));
        }

        return points;
    }

    /**
     * Uses the layer name "Hilite9"; the named overload returns "" for any input, so both give the
     * empty string.
     */
    public static String hiliteSegments(Vector vcSegs) {
        return hiliteSegments(vcSegs, "Hilite9");
    }

    public static String hiliteSegments(Vector vcSegs, String sName) {
        return "";
    }

    /**
     * Get the annotation string for the origin and destination points
     *
     * @param iPG LatLonPoint
     * @param iDest LatLonPoint
     * @return String
     */
    public static String getODAnnotationString(LatLonPoint iPG, LatLonPoint iDest) {
        // Returns null for every pair of points.
        return null;
    }

    /**
     *
     * @param message TocpMessage
     * @param nextEdgeID int[]
     * @param status RouteStatus
     */
    public static void parseRawRouteSet(IMapDataFactory factory,
                                        TocpMessage message, int[] nextEdgeID,
                                        RouteStatus status, int currentID) throws
        Exception {

        // Parses a routing reply into status.rawRouteSet, created first so it exists even when
        // parsing fails. Routes come from ROUTES and edges from EDGES; duplicate edges collapse
        // into a pool, routes are resolved, and pool edges then get ids starting at nextEdgeID[0],
        // or 1 when nextEdgeID is null.
        status.rawRouteSet = new RawRouteSet(factory);

        Vector vRoutes = new Vector();
        // edges keeps every parsed edge, duplicates included, while edgePool keeps only the first
        // of each group; htEdgeLookup maps an edge to that first instance using MapProxyEdge's
        // equals and hashCode.
        MapProxyData edges = factory.newMapProxyData();
        MapProxyData edgePool = factory.newMapProxyData();
        Hashtable htEdgeLookup = new Hashtable();

        TocpHeader header = message.m_Header;
        TocpBody body = message.m_Body;

        TonValue tonValue;

        try {
            // check for error conditions and get explanation:
            tonValue = header.getFirstValue("S");
            // A missing S sets only cecCode and returns, leaving status, cec and errorMsg as the
            // caller had them.
            if (null == tonValue) {
                status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
                return;
            }
            String sStatus = ( (TonString) tonValue).getString();

            // The S test here ignores case, unlike the other parsers in this class.
            if (!sStatus.equalsIgnoreCase("OK")) {
                status.status = 1;
                status.cec = 97;
                status.cecCode.setError(MapproxyError.ROUTE_NOT_FOUND);

                tonValue = header.getFirstValue("ERR_CODE");
                // Without ERR_CODE the error becomes 6 and neither errorMsg nor the response
                // string is set.
                if (null == tonValue) {
                    status.cecCode.setError(6);
                    return;
                }
                String sErrorCode = ( (TonString) tonValue).getString();

                if (null != sErrorCode) {
                    // Codes 1 to 5 and 8 map to specific errors; any other code keeps the
                    // ROUTE_NOT_FOUND set above.
                    if ("1".equals(sErrorCode)) {
                        status.cecCode.setError(MapproxyError.ROUTE_NOT_FOUND);
                    } else if ("2".equals(sErrorCode)) {
                        status.cecCode.setError(MapproxyError.ORIGIN_NOT_FOUND);
                    } else if ("3".equals(sErrorCode)) {
                        status.cecCode.setError(MapproxyError.DESTINATION_NOT_FOUND);
                    } else if ("4".equals(sErrorCode)) {
                        status.cecCode.setError(MapproxyError.ORIGIN_NOT_COVER);
                    } else if ("5".equals(sErrorCode)) {
                        status.cecCode.setError(MapproxyError.DESTINATION_NOT_COVER);
                    } else if ("8".equals(sErrorCode)) {
                        status.cecCode.setError(MapproxyError.ORIG_DEST_TOO_CLOSE);
                    }

                    // errorMsg becomes S itself, or "Error" when S begins with "ERROR".
                    status.errorMsg = sStatus;
                    if (0 == status.errorMsg.indexOf("ERROR")) {
                        status.errorMsg = "Error";
                    }
                }

                // response records the failure as a request-style string carrying the server's
                // code, e.g. SERVICE='ROUTING' S='ERROR' ERR_CODE='3'.
                status.response = "SERVICE='ROUTING' S='ERROR' ERR_CODE='" +
                    sErrorCode + "'";
                return;
            }
            // RN must hold a valid route count
            tonValue = header.getFirstValue("RN");
            // The route count is parsed only to validate it: a missing or non-numeric RN throws
            // into the catch below and fails the whole reply.
            Integer.parseInt(( (TonString) tonValue).getString());

            TonObject obj = null;
            tonValue = body.getFirstValue("ROUTES");
            if (null == tonValue) {
                throw new Exception("ROUTES[Mandatory] Needed.");
            }
            TonVarArray tonArray = (TonVarArray) tonValue;
            // Null route entries are skipped; each route keeps TIME and DIST as doubles and its
            // EIDS as Integer edge references in server order.
            for (int i = 0; i < tonArray.getCount(); i++) {
                obj = (TonObject) tonArray.at(i);
                if (null == obj) {
                    continue;
                }

                // create a raw route
                RawRoute route = new RawRoute();
                // set TIME, DIST and EIDS of the route
                tonValue = obj.getFirstValue("TIME");
                route.setTravelTime(CommHelper.getDouble(tonValue));
                tonValue = obj.getFirstValue("DIST");
                route.setTravelDist(CommHelper.getDouble(tonValue));

                Vector theIDs = new Vector();
                tonValue = obj.getFirstValue("EIDS");
                int[] eids = CommHelper.getInts(tonValue);
                for (int j = 0; j < eids.length; j++) {
                    theIDs.add(new Integer(eids[j]));
                }
                route.setRouteEdgeIDs(theIDs);

                vRoutes.add(route);
            }

            // EDGES is mandatory; its absence throws into the catch below like any other parse
            // error.
            tonValue = body.getFirstValue("EDGES");
            if (null == tonValue) {
                throw new Exception("EDGES[Mandatory] Needed.");
            }
            TonVarArray edgeArray = (TonVarArray) tonValue;
            //build edges for routes
            for (int i = 0; i < edgeArray.getCount(); i++) {
                // Each edge gets its position in EDGES as a temporary id; routes are resolved
                // while these ids are in place, and only pooled edges are renumbered afterwards.
                MapProxyEdge edge = parseRouteEdge(factory,
                    (TonObject) edgeArray.at(i), currentID);
                edge.id = new Integer(i);
                // filter duplicates
                if (!htEdgeLookup.containsKey(edge)) {
                    htEdgeLookup.put(edge, edge);
                    edgePool.addEdge(edge);
                }
                edges.addEdge(edge);
            }
        } catch (Exception e) {
            // Any exception from the header or body walk, including a missing mandatory key in
            // parseRouteEdge, prints its stack trace and fails the reply; no routes reach
            // rawRouteSet.
            e.printStackTrace();
            status.status = 1;
            status.cec = 97;
            status.cecCode.setError(MapproxyError.MAPSERVER_FAILED);
            status.errorMsg = "Error";
            return;
        }
        //--------------
        // connect node
        //--------------
        Enumeration rE = vRoutes.elements();
        // Every route is resolved against both the full edge list and the duplicate lookup before
        // any id is renumbered.
        while (rE.hasMoreElements()) {
            RawRoute route = (RawRoute) rE.nextElement();
            route.resolveRouteEdges(edges, htEdgeLookup);
        }

        //assign edges ids--------------------------------------
        int nStartID = null == nextEdgeID ? 1 : nextEdgeID[0];
        // Pool edges are numbered consecutively in the order getEdges yields them; with
        // nextEdgeID[0] = 10 and three pooled edges they become 10, 11 and 12 and nextEdgeID[0]
        // becomes 13, so passing the same array to the next call keeps ids from repeating.
        Enumeration edgeEnum = edgePool.getEdges();

        while (edgeEnum.hasMoreElements()) {
            MapProxyEdge edge = (MapProxyEdge) edgeEnum.nextElement();
            edge.id = new Integer(nStartID++);
        }


        if (null != nextEdgeID) {
            nextEdgeID[0] = nStartID;
        }

        // the edge ids were renumbered in sequence, so refresh the ids in the edge pool
        edgePool.refreshIDs();
        //------------------------------------------------------
        status.rawRouteSet.setRouteData(vRoutes, edgePool);

        // Success sets the lowercase message "ok".
        status.status = 0;
        status.cec = 0;
        status.cecCode.setError(0);
        status.errorMsg = "ok";

        return;
    }

    /**
     * Parse the feature attributes of an edge
     * @param iEdgeObj TonObject
     * @param edge MapProxyEdge
     */
    public static void parseEdgeAttr(TonObject iEdgeObj, MapProxyEdge edge) {
        // Replaces edge.street with a new SegmentFeature, discarding any earlier one, then fills
        // priority, dimension, 2D type and directionality from whichever keys are present; a null
        // object leaves the edge untouched.
        if (null == iEdgeObj) {
            return;
        }
        TonValue tonValue = null;
        edge.street = new SegmentFeature();

        // priority
        tonValue = iEdgeObj.getFirstValue("PRIO");
        if (null != tonValue) {
            edge.street.setPriority(CommHelper.getInt(tonValue));
        }

        // DIMENTION
        tonValue = iEdgeObj.getFirstValue("DIM");
        if (null != tonValue) {
            edge.street.setDimension(CommHelper.getInt(tonValue));
        }

        // nType defaults to road, so FLAG1 is read as road directionality when FEATYPE is absent,
        // but 2D type 7 is set only when FEATYPE is present and equals 2.
        int nType = 2; // feature type, 2-road
        tonValue = iEdgeObj.getFirstValue("FEATYPE");
        if (null != tonValue) {
            nType = CommHelper.getInt(tonValue);
            if (2 == nType) {
                edge.street.set2DType(7);
            }
        }

        // directionality
        tonValue = iEdgeObj.getFirstValue("FLAG1");
        // For roads FLAG1 0 gives -1, 1 gives 1 and anything else 0; for type 1 the mapping flips
        // to 0 giving 1 and 1 giving -1, otherwise 0; for any other type directionality is not set
        // here.
        if (null != tonValue) {
            if (2 == nType) { // road
                switch (CommHelper.getInt(tonValue)) {
                    case 0: // no entry
                        edge.street.setDirectionality( -1);
                        break;
                    case 1: // one-way
                        edge.street.setDirectionality(1);
                        break;
                    case 2: // both
                        edge.street.setDirectionality(0);
                        break;
                    case 3: // both
                        edge.street.setDirectionality(0);
                        break;
                    default: // subtype
                        edge.street.setDirectionality(0);
                        break;
                }
            } else if (1 == nType) { // water
                switch (CommHelper.getInt(tonValue)) {
                    case 0: // ferry
                        edge.street.setDirectionality(1);
                        break;
                    case 1: // water
                        edge.street.setDirectionality( -1);
                        break;
                    default: // subtype
                        edge.street.setDirectionality(0);
                        break;
                }
            }
        }
    }

    /**
     * Get the usage codes for a road segment
     * @param edgeObj TonObject
     * @param edge MapProxyEdge
     */
    public static void parseEdgeUsageCodes(TonObject edgeObj, MapProxyEdge edge) throws
        Exception {
        // A null ROADATTR returns before the mapping is loaded, leaving road type and speed limit
        // unset.
        if (edgeObj == null) {
            return;
        }

        AttributeMapping map = AttributeMapping.getInstance();
        if (map == null) {
            throw new Exception("Can't load 'AttributeMapping.xml'");
        }

        // The ISO2 code stays null when edge.country is null and is then passed to both lookups as
        // is.
        String sISO2 = null;
        if (null != edge.country) {
            sISO2 = edge.country.getISO2Code();
        }

        // The proxy road type comes from the country, the street priority set by parseEdgeAttr, RT
        // and RST; SC selects the speed-limit type for the country.
        edge.street.setRoadType(RoadType.getType(map.getProxyRoadType(sISO2,
             edge.street.getPriority(), CommHelper.getInt(edgeObj.getFirstValue("RT")),
             CommHelper.getInt(edgeObj.getFirstValue("RST")))));

        edge.street.setSpeedLimit(new Speed(map.getSpeedTypeByCountry(
            sISO2, CommHelper.getInt(edgeObj.getFirstValue("SC")))));
    }

    public static void parseEdgePoints(IMapDataFactory factory, TonValue valPoints, MapProxyEdge edge) {
        if (null == valPoints) {
            return;
        }
        // Shape points are scaled by 1e-5, so a stored latitude of 3774000 becomes 37.74; a
        // missing SHAPE leaves edge.points as it was.
        edge.points = parseVRs(factory, valPoints, 1e-5);
    }

    /**
     * Parse Edge Standard name
     * @param arrStdName TonVarArray
     * @param edge MapProxyEdge
     */
    public static void parseEdgeStdName(TonVarArray arrStdName,
                                        MapProxyEdge edge) {
        // Adds each name object to the edge and its RAW text to the street, and joins the RAW
        // texts with a single backslash: "Main St" and "US-1" give "Main St\US-1". Null entries
        // are skipped, and a null array leaves the raw name unset.
        if (null == arrStdName) {
            return;
        }
        TonObject stdName;
        TonValue valSNField;
        String raw = new String();

        for (int i = 0; i < arrStdName.getCount(); i++) {
            stdName = (TonObject) arrStdName.at(i);
            if (null != stdName) {
                edge.addStreetName(stdName);

                valSNField = stdName.getFirstValue("RAW");
                String sName = CommHelper.getString(valSNField);
                edge.street.addStreetName(sName);
                if (0 != raw.length()) {
                    raw = raw + "\\";
                }
                raw = raw + sName;
            }
        }

        edge.street.setRawStreetName(raw);
    }

    /**
     * Parse FLOWSET
     * @param flowSetArr TonVarArray
     * @param edge MapProxyEdge
     */
    public static void parseFlowSet(TonVarArray flowSetArr, MapProxyEdge edge) {
        // Each non-null FLOWSET entry adds a TrafficFlow with SPD read as a long and JAM as a
        // double; a null array adds nothing.
        if (null == flowSetArr) {
            return;
        }
        TonValue tValue;
        TonObject tempObj;
        TrafficFlow flow;
        for (int i = 0; i < flowSetArr.getCount(); i++) {
            tValue = flowSetArr.at(i);
            if (null == tValue) {
                continue;
            }
            tempObj = (TonObject) tValue;
            flow = new TrafficFlow();
            flow.SetSpeed(CommHelper.getLong(tempObj.getFirstValue("SPD")));
            flow.SetJam(CommHelper.getDouble(tempObj.getFirstValue("JAM")));
            edge.trafficFlows.add(flow);
        }
    }

    /**
     * Parse ALERTSET
     * @param alertSetArr TonVarArray
     * @param edge MapProxyEdge
     */
    public static void parseAlertSet(TonVarArray alertSetArr,
                                     MapProxyEdge edge) {
        // Each non-null ALERTSET entry adds an alert; STIME, ETIME and SEV are copied as longs
        // only when present, and LOC must be a string, converted by CommHelper.getLatLonPoint.
        if (null == alertSetArr) {
            return;
        }
        TonValue tValue;
        TonObject tempObj;
        TonValue tempValue;
        TrafficAlert alert;
        for (int i = 0; i < alertSetArr.getCount(); i++) {
            tValue = alertSetArr.at(i);
            if (null == tValue) {
                continue;
            }
            tempObj = (TonObject) tValue;
            alert = new TrafficAlert();
            tempValue = tempObj.getFirstValue("STIME");
            if (null != tempValue) {
                alert.SetStartTime(CommHelper.getLong(tempValue));
            }
            tempValue = tempObj.getFirstValue("ETIME");
            if (null != tempValue) {
                alert.SetEndTime(CommHelper.getLong(tempValue));
            }
            tempValue = tempObj.getFirstValue("SEV");
            if (null != tempValue) {
                alert.SetSeverity(CommHelper.getLong(tempValue));
            }
            tempValue = tempObj.getFirstValue("LOC");
            if (null != tempValue) {
                LatLonPoint loc = CommHelper.getLatLonPoint( ((TonString) tempValue).getString());
                alert.SetLocation(loc);
            }
            edge.trafficAlerts.add(alert);
        }
    }

    /**
     * Parse a "lat,lon" string
     * @param latlon String
     * @return LatLonPoint
     */
    public static LatLonPoint parseLatLon(String latlon) {
        // Splits on commas and uses only the first two tokens: "37.5,-122.1" gives that point,
        // "37.5" or "" gives null, and extra tokens are ignored. A non-numeric token throws
        // NumberFormatException, and a null string makes StringTokenizer throw.
        StringTokenizer st = new StringTokenizer(latlon, ",");
        double lat = 0;
        double lon = 0;
        LatLonPoint point;
        if (st.hasMoreTokens()) {
            lat = Double.parseDouble(st.nextToken());
            if (st.hasMoreTokens()) {
                lon = Double.parseDouble(st.nextToken());
                point = new LatLonPoint(lat, lon);
            } else {
                return null;
            }
        } else {
            return null;
        }

        return point;
    }

    public static MapProxyEdge parseRouteEdge(IMapDataFactory factory,
        TonObject tonEdge, int currentID) throws Exception {
        // Builds a route edge. FEATATTR, FEANAME, COUNTRY, STATE, ROADATTR, LEN, RDOOR and LDOOR
        // are mandatory and each throws an exception naming the key, which parseRawRouteSet turns
        // into a failed reply; all other keys are optional.
        MapProxyEdge edge = factory.newMapProxyEdge();
        TonObject tonFeat = null;
        TonObject tonRoadAttr = null;

        TonValue tonValue;
        TonValue vaVPLL, vaVPType, vaOVPLL, vaStreet, vaStType;
        String s;

        edge.street = new SegmentFeature();
        ViaPointInfo vpInfo = null;
        // segment attributes
        tonFeat = (TonObject) tonEdge.getFirstValue("FEATATTR");
        if (null == tonFeat) {
            throw new Exception("FEATATTR[Mandatory] Needed.");
        }
        edge.street.setPriority(CommHelper.getInt(tonFeat.getFirstValue("PRIO")));

        // Unlike parseEdgeAttr, FLAG1 is always read as road directionality here, whatever the
        // feature type.
        switch (CommHelper.getInt(tonFeat.getFirstValue("FLAG1"))) {
            case 0: // no entry
                edge.street.setDirectionality( -1);
                break;
            case 1: // one-way
                edge.street.setDirectionality(1);
                break;
            case 2: // both
                edge.street.setDirectionality(0);
                break;
            case 3: // both
                edge.street.setDirectionality(0);
                break;
            default: // both
                edge.street.setDirectionality(0);
                break;
        }

        // segement names
        TonVarArray feaname = (TonVarArray) tonEdge.getFirstValue("FEANAME");
        if (null == feaname) {
            throw new Exception("FEANAME[Mandatory] Needed.");
        }
        parseEdgeStdName(feaname, edge);

        tonValue = tonEdge.getFirstValue("COUNTRY");
        if (null == tonValue) {
            throw new Exception("COUNTRY[Mandatory] Needed.");
        }
        // The country must be set before the road-attribute and fan-angle steps, which both pass
        // its ISO2 code to lookups.
        edge.country = Country.valueOf( ( (TonString) tonValue).getString());

        tonValue = tonEdge.getFirstValue("STATE");
        if (null == tonValue) {
            throw new Exception("STATE[Mandatory] Needed.");
        }
        edge.state = ( (TonString) tonValue).getString();

//---------------------------------------------------
        int nRT, nRST;
        tonRoadAttr = (TonObject) tonEdge.getFirstValue("ROADATTR");
        if (null == tonRoadAttr) {
            throw new Exception("ROADATTR[Mandatory] Needed.");
        }
        AttributeMapping map = AttributeMapping.getInstance();
        if (map == null) {
            throw new Exception("Can't load 'AttributeMapping.xml");
        }
        int nPriority = edge.street.getPriority();
        nRT = CommHelper.getInt(tonRoadAttr.getFirstValue("RT"));
        nRST = CommHelper.getInt(tonRoadAttr.getFirstValue("RST"));

        // Subtypes 3 and 4 are typed as intersections directly, bypassing the mapping; every other
        // RT and RST pair goes through AttributeMapping with the country and priority.
        if (nRST == 3 || nRST == 4) {
            edge.street.setRoadType(RoadType.ROAD_INTERSECTION);

        } else {

            edge.street.setRoadType(
                RoadType.getType(map.getProxyRoadType(edge.country.getISO2Code(),
            nPriority, nRT, nRST)));
        }
        edge.street.setSpeedLimit(new Speed(map.getSpeedTypeByCountry(
            edge.country.getISO2Code(),
            CommHelper.getInt(tonRoadAttr.getFirstValue("SC")))));

//----------------------------------------------------
        tonValue = tonEdge.getFirstValue("BANGLE");
        // Headings at the start and end are optional; length and both door numbers are mandatory.
        if (null != tonValue) {
            edge.street.setHeadingBegin(CommHelper.getDouble(tonValue));
        }

        tonValue = tonEdge.getFirstValue("EANGLE");
        if (null != tonValue) {
            edge.street.setHeadingEnd(CommHelper.getDouble(tonValue));
        }

        tonValue = tonEdge.getFirstValue("LEN");
        if (null == tonValue) {
            throw new Exception("LEN[Mandatory] Needed.");
        }
        edge.street.setLength(CommHelper.getDouble(tonValue));

        tonValue = tonEdge.getFirstValue("RDOOR");
        if (null == tonValue) {
            throw new Exception("RDOOR[Mandatory] Needed.");
        }
        edge.street.setRightDoorNumber(CommHelper.getInt(tonValue));

        tonValue = tonEdge.getFirstValue("LDOOR");
        if (null == tonValue) {
            throw new Exception("LDOOR[Mandatory] Needed.");
        }
        edge.street.setLeftDoorNumber(CommHelper.getInt(tonValue));



        vaVPLL = tonEdge.getFirstValue("VPLL");
        vaVPType = tonEdge.getFirstValue("VPType");
        vaOVPLL = tonEdge.getFirstValue("OVPLL");
        vaStreet = tonEdge.getFirstValue("OVPStreet");
        vaStType = tonEdge.getFirstValue("OVPStreetType");
        // A ViaPointInfo is created only when at least one of the five via-point keys exists; the
        // two point strings go through parseLatLon, so a malformed one throws out of the method.
        // It is attached to the edge only at the end.
        if (null != vaVPLL || null != vaVPType || null != vaOVPLL ||
            null != vaStreet || null != vaStType) {

            vpInfo = new ViaPointInfo();
            if (null != vaVPLL) {
                vpInfo.setLLOnRoad(parseLatLon(CommHelper.getString(vaVPLL)));
            }
            if (null != vaVPType) {
                vpInfo.setType(CommHelper.getInt(vaVPType));
            }
            if (null != vaOVPLL) {
                vpInfo.setLL(parseLatLon(CommHelper.getString(vaOVPLL)));
            }
            if (null != vaStreet) {
                vpInfo.setStreet(CommHelper.getString(vaStreet));
            }
            if (null != vaStType) {
                vpInfo.setStreetType(String.valueOf(CommHelper.getInt(vaStType)));
            }
        }

        // SIGN2 entries are stored on the street and on the edge; the edge keeps each sign's array
        // index, so skipped null entries leave gaps in that index sequence.
        tonValue = tonEdge.getFirstValue("SIGN2");
        if (null != tonValue) {
            TonVarArray sign2Array = (TonVarArray) tonValue;
            for (int i = 0; i < sign2Array.getCount(); i++) {
                tonValue = sign2Array.at(i);
                if (null != tonValue) {
                    TonObject sign = (TonObject) tonValue;
                    edge.street.addSign(sign);
                    edge.addSignName(i, sign);
                }
            }
        }


        // MFID
        tonValue = tonEdge.getFirstValue("MFID");
        // MFID is optional here, so route edges without it keep whatever mfid the factory gave
        // them.
        if (null != tonValue) {
            edge.mfid = new TrafficEdgeID(CommHelper.getString(tonValue));
        }

        // TSPD
        tonValue = tonEdge.getFirstValue("TSPD");
        if (null != tonValue) {
            edge.street.setTravelSpeed(CommHelper.getDouble(tonValue));
        }

        // SHAPE
        tonValue = tonEdge.getFirstValue("SHAPE");
        if (null != tonValue) {
            // SHAPE uses the same 1e-5 scaling as parseEdgePoints.
            edge.points = parseVRs(factory, tonValue, 1e-5);
        }

        // FAN ANGLES
        tonValue = tonEdge.getFirstValue("FANANGLE");
        if (null != tonValue) {
            // Fan angles are initialised from the array together with the edge's country code.
            edge.fanAngles = new FanAngleWrapper(factory);
            edge.fanAngles.init( (TonVarArray) tonValue, edge.country.getISO2Code());
        }

        // SIGNINFO
        tonValue = tonEdge.getFirstValue("SIGNINFO");
        // Each RAWSTRING is split at the first "/": "2/Exit 5" adds sign branch 2 named "Exit 5".
        // A string with no slash, a leading slash, a non-digit branch such as "A/Exit" or nothing
        // after the slash is skipped; a digit branch too large for an int makes Integer.parseInt
        // throw.
        if (null != tonValue) {
            TonObject exit;
            TonVarArray es = (TonVarArray) tonValue;
            for (int i = 0; i < es.getCount(); i++) {
                tonValue = es.at(i);
                if (null != tonValue) {
                    exit = (TonObject) tonValue;
                    s = CommHelper.getString(exit.getFirstValue("RAWSTRING"));
                    int nSep;
                    String sBranch = "";
                    String sName = s;
                    nSep = s.indexOf("/");
                    if (nSep > 0) {
                        sBranch = s.substring(0, nSep);
                    }
                    if (nSep >= 0) {
                        sName = s.substring(nSep + 1);
                    }
                    if (0 == sBranch.length() || !isNumber(sBranch)) {
                        continue;
                    } else if (0 == sName.length()) {
                        continue;
                    }
                    edge.addOneSign(Integer.parseInt(sBranch), sName);
                }
            }
        }

        //BF
        tonValue = tonEdge.getFirstValue("BFS");
        // Each BFS object may hold several BF strings, read one after another with getFirstValue
        // and then getValue.
        if (null != tonValue) {
            TonObject btFork;
            TonVarArray arrBF = (TonVarArray) tonValue;
            for (int i = 0; i < arrBF.getCount(); i++) {
                tonValue = arrBF.at(i);
                if (null != tonValue) {
                    btFork = (TonObject) tonValue;
                    tonValue = btFork.getFirstValue("BF");
                    s = CommHelper.getString(tonValue);

                    // Each BF string is a sign followed by a number: "-12" sets the end fork to 12
                    // and any other first character, such as "+7", sets the begin fork to 7. The
                    // first character is always dropped, so an unsigned "7" leaves an empty number
                    // and throws.
                    while (s != "") {
                        int nID = Integer.parseInt(s.substring(1));

                        if (s.charAt(0) == '-') {
                            edge.nEndFork = nID;
                        } else {
                            edge.nBeginFork = nID;
                        }

                        tonValue = btFork.getValue("BF");
                        s = CommHelper.getString(tonValue);
                    }
                }
            }
        }

        // The via point is attached last, after every other field has been parsed.
        if (null != vpInfo) {
            edge.setViaPoint(vpInfo);
        }

        return edge;
    }

    /**
     *
     * @param message TocpMessage
     * @param status RouteStatus
     * @param nextEdgeID int[]
     * @throws Exception
     */
    public static void parseRawRouteSet(IMapDataFactory factory,
                                        TocpMessage message, int[] nextEdgeID,
                                        RouteStatus status) throws Exception {
        // Delegates with currentID 1.
        parseRawRouteSet(factory, message, nextEdgeID, status, 1);
    }
	
    /**
     * Appends one "CITY|STATE" string per ADRLIST entry to the caller's vector, e.g. "Oakland|CA";
     * a non-"OK" S or an empty list leaves the vector unchanged, and ADRLIST must be present once
     * S is "OK".
     */
    public static void parseADRFindCityResponse(TocpMessage message,
                                               Vector vcCityAndState)
    {
      TocpHeader header = message.m_Header;
      TocpBody   body   = message.m_Body;

      String s = CommHelper.getString(header.getFirstValue("S"));

      if (!s.equals("OK"))
      {
        return;
      }

      TonObject obj = null;
      TonVarArray adrs = (TonVarArray) body.getFirstValue("ADRLIST");
      int nAddrs = adrs.getCount();
      if (0 == nAddrs)
      {
        return;
      }
      for (int i = 0; i < nAddrs; i++)
      {
        obj = (TonObject) adrs.at(i);

        String sCity  = CommHelper.getString(obj.getFirstValue("CITY"));
        String sState = CommHelper.getString(obj.getFirstValue("STATE"));

        vcCityAndState.add(sCity + "|" + sState);
      }
    }
	
    // cross street address search
    public static void parseADRFindXStreetAddrResponse(TocpMessage message,
        					       AddressStatus status)
    {
      	// Collects cross-street addresses from ADRLIST into status. Entries without LL are skipped
      	// and any entry whose parsing throws is logged and dropped, so one bad entry does not stop
      	// the rest; a non-"OK" S, an empty list or no usable entry returns with status untouched.
      	TocpHeader header = message.m_Header;
      	TocpBody   body   = message.m_Body;
      	ProxyAddress xstreetsAddr[];
    	
      	Vector vcResponseXStreets = new Vector();
      	String s = CommHelper.getString(header.getFirstValue("S"));

      	if (!s.equals("OK"))
      	{		
           	return;
      	}

      	TonObject obj = null;
      	TonVarArray adrs = (TonVarArray) body.getFirstValue("ADRLIST");
      	int nAddrs = adrs.getCount();
      	if (0 == nAddrs)
      	{
	    return;
      	}
      		
      for (int i = 0; i < nAddrs; i++)
      {	
	  try
	  {
            obj = (TonObject) adrs.at(i);
            String ll = CommHelper.getString(obj.getFirstValue("LL"));
                if (ll == null)
                {
                  continue;
                }

            String sStreet = CommHelper.getString(obj.getFirstValue("STREET"));
            String sXStreet = CommHelper.getString(obj.getFirstValue("XSTREET"));
            String sCity = CommHelper.getString(obj.getFirstValue("CITY"));
            String sState = CommHelper.getString(obj.getFirstValue("STATE"));

            // LL is "lat,lon" in fixed point divided by DDS_SCALE_FACTOR: "3774000,-12241000"
            // gives 37.74, -122.41. A string without a comma makes substring throw, which the
            // catch turns into a skipped entry.
            double latitude = Double.valueOf(ll.substring(0,ll.indexOf(","))).doubleValue();
            double longitude = Double.valueOf(ll.substring(ll.indexOf(",")+1)).doubleValue(); 

	    ProxyAddress addressResponse = new ProxyAddress( latitude/DDS_SCALE_FACTOR, longitude/DDS_SCALE_FACTOR );

	    addressResponse.setStreetName(sStreet);
	    addressResponse.setXstreetName(sXStreet);
	    addressResponse.setCity( sCity );
            addressResponse.setState( sState );

	    vcResponseXStreets.addElement( addressResponse );
	  }
	  catch (Exception e)
	  {
	       Global.P(3,"parsing xstreet error: "+e);
	  }

      }//end for

      if(vcResponseXStreets.size() == 0 )//NOT FOUND
      {
	  Global.P(3,"Address Not Found");
	  return;
      }

      // Several results are de-duplicated by a key holding the two street names in descending
      // order joined by "_", so street "Main" with cross street "Oak" and the reverse pair both
      // give "Oak_Main"; an empty cross street uses the first address line instead.
      if( vcResponseXStreets.size() > 1 )
      {
			
	  Hashtable hashResult = new Hashtable();

	  for( int i = 0; i < vcResponseXStreets.size(); i++ )
	  {
	      ProxyAddress result = (ProxyAddress)vcResponseXStreets.elementAt(i);
			
    		      String sKey; 
    		      if (result.getXstreetName().length() == 0)
    		      {
    		          sKey = result.getFirstLine();
    		      }		
    		      else if(result.getStreetName().compareTo(result.getXstreetName())>0)
    		      {
    		           sKey = result.getStreetName()+"_"+result.getXstreetName();
    		      }
    		      else
    		      {
    		          sKey = result.getXstreetName()+"_"+result.getStreetName();
    		      }
	      hashResult.put( sKey, result );
	  }

	  // Later entries with an equal key have replaced earlier ones, so the array can be shorter
	  // than the reply, and its order follows the Hashtable enumeration, not the reply.
	  xstreetsAddr = new ProxyAddress[hashResult.size()];
	  Enumeration resultEnum = hashResult.elements();
			
	  for( int i = 0; resultEnum.hasMoreElements(); i++ )
	  {
	      xstreetsAddr[i] = (ProxyAddress)resultEnum.nextElement();
	  }
	  //put address result into status
          status.setAddresses(xstreetsAddr);
	}
	else
	{
	    // put address result into status.
            xstreetsAddr = new ProxyAddress[1];
	    // With exactly one parsed entry it is passed through without keying.
	    vcResponseXStreets.toArray(xstreetsAddr);
            status.setAddresses(xstreetsAddr);
	}
			
	// The status uses the count before de-duplication: two entries collapsing to one address still
	// report MULTIPLE_MATCH, while a single entry reports that address's own error code.
	if( vcResponseXStreets.size()==1 )
	{
            Global.P(3,((ProxyAddress)vcResponseXStreets.elementAt(0)).getErrorMessage());
	    status.setStatus(((ProxyAddress)vcResponseXStreets.elementAt(0)).getErrorCode());
	}
	else
	{
	    Global.P(3,ProxyAddress.strErrorMsgTable[ProxyAddress.MULTIPLE_MATCH]);
	    status.setStatus(ProxyAddress.MULTIPLE_MATCH);
	}
	// Unsuccessful outcomes are logged with the status explanation; status is already set at this
	// point.
	if(!status.isSuccessful())
	{
	  Global.P(3,status.getExplanation());
	}
	
    }

    public static void parseADRGeoCNResponse(TocpMessage message,
        					       AddressStatus status)
    {
      	// Same flow as parseADRFindXStreetAddrResponse, with each entry also carrying a house
      	// number, a number range and a MEMO code; entries without LL are skipped and a throwing
      	// entry is logged and dropped.
      	TocpHeader header = message.m_Header;
      	TocpBody   body   = message.m_Body;
      	ProxyAddress addresses[];
    	
      	Vector vcResponseXStreets = new Vector();
      	String s = CommHelper.getString(header.getFirstValue("S"));

      	if (!s.equals("OK"))
      	{		
           	return;
      	}

      	TonObject obj = null;
      	TonVarArray adrs = (TonVarArray) body.getFirstValue("ADRLIST");
      	int nAddrs = adrs.getCount();
      	if (0 == nAddrs)
      	{
	    return;
      	}
      		
      for (int i = 0; i < nAddrs; i++)
      {	
	  try
	  {
            obj = (TonObject) adrs.at(i);
            String ll = CommHelper.getString(obj.getFirstValue("LL"));
                
                if (ll == null)
                {
                  continue;
                }

            String sRangeLo = CommHelper.getString(obj.getFirstValue("RANGELOW"));
            String sRangeHi = CommHelper.getString(obj.getFirstValue("RANGEHI"));
            String sMemo = CommHelper.getString(obj.getFirstValue("MEMO"));
            String sNumber = CommHelper.getString(obj.getFirstValue("NUMBER"));

            String sStreet = CommHelper.getString(obj.getFirstValue("STREET"));
            String sXStreet = CommHelper.getString(obj.getFirstValue("XSTREET"));
            String sCity = CommHelper.getString(obj.getFirstValue("CITY"));
            String sState = CommHelper.getString(obj.getFirstValue("STATE"));            
           
            double latitude = Double.valueOf(ll.substring(0,ll.indexOf(","))).doubleValue();
            double longitude = Double.valueOf(ll.substring(ll.indexOf(",")+1)).doubleValue(); 

  	        // An empty RANGELOW or RANGEHI leaves 0 in the range; a non-empty MEMO is parsed as an
  	        // int and stored as the address's automatic error code, and a non-numeric MEMO throws
  	        // into the catch, dropping that entry.
  	        int nRangeLo = 0;
    	    int nRangeHi = 0;
    	    if (sRangeLo.length() != 0)
    	    	nRangeLo = Integer.valueOf(sRangeLo).intValue();
    	    if (sRangeHi.length() != 0)
    	    	nRangeHi = Integer.valueOf(sRangeHi).intValue();
    	    ProxyAddress addressResponse = new ProxyAddress( latitude/DDS_SCALE_FACTOR, longitude/DDS_SCALE_FACTOR );
    	    addressResponse.setStreetNumberRange(nRangeLo, nRangeHi);
    	    addressResponse.setStreetNumber(sNumber);
    	    addressResponse.setStreetName(sStreet);
    	    addressResponse.setXstreetName(sXStreet);
    	    addressResponse.setCity( sCity );
            addressResponse.setState( sState );
            if (sMemo.length() > 0)
            	addressResponse.setErrorCodeAutoMsg(Integer.parseInt(sMemo));
    	    vcResponseXStreets.addElement( addressResponse );
    	  }
    	  catch (Exception e)
    	  {
    	       Global.P(3,"parsing xstreet error: "+e);
    	  }

      }//end for

      if(vcResponseXStreets.size() == 0 )//NOT FOUND
      {
	  Global.P(3,"Address Not Found");
	  return;
      }

      // De-duplication and status setting follow parseADRFindXStreetAddrResponse exactly: names in
      // descending order joined by "_", and MULTIPLE_MATCH whenever more than one entry parsed.
      if( vcResponseXStreets.size() > 1 )
      {
			
	  Hashtable hashResult = new Hashtable();

	  for( int i = 0; i < vcResponseXStreets.size(); i++ )
	  {
	      ProxyAddress result = (ProxyAddress)vcResponseXStreets.elementAt(i);
			
    		      String sKey; 
    		      if (result.getXstreetName().length() == 0)
    		      {
    		          sKey = result.getFirstLine();
    		      }		
    		      else if(result.getStreetName().compareTo(result.getXstreetName())>0)
    		      {
    		           sKey = result.getStreetName()+"_"+result.getXstreetName();
    		      }
    		      else
    		      {
    		          sKey = result.getXstreetName()+"_"+result.getStreetName();
    		      }
	      hashResult.put( sKey, result );
	  }

	  addresses = new ProxyAddress[hashResult.size()];
	  Enumeration resultEnum = hashResult.elements();
			
	  for( int i = 0; resultEnum.hasMoreElements(); i++ )
	  {
	      addresses[i] = (ProxyAddress)resultEnum.nextElement();
	  }
	  //put address result into status
        status.setAddresses(addresses);
	}
	else
	{
	    // put address result into status.
            addresses = new ProxyAddress[1];
	    vcResponseXStreets.toArray(addresses);
            status.setAddresses(addresses);
	}
			
	if( vcResponseXStreets.size()==1 )
	{
        Global.P(3,((ProxyAddress)vcResponseXStreets.elementAt(0)).getErrorMessage());
	    status.setStatus(((ProxyAddress)vcResponseXStreets.elementAt(0)).getErrorCode());
	}
	else
	{
	    Global.P(3,ProxyAddress.strErrorMsgTable[ProxyAddress.MULTIPLE_MATCH]);
	    status.setStatus(ProxyAddress.MULTIPLE_MATCH);
	}
	if(!status.isSuccessful())
	{
	      Global.P(3,status.getExplanation());
	}	
    }

    public static void parseCNTFindSPStreetWithPrefixResponse(TocpMessage message, Vector sStreets)
    {
      // Appends each NAMELIST entry's NAME to sStreets in reply order; a non-"OK" S or zero
      // entries leave the vector untouched, and NAMELIST must exist once S is "OK".
      TocpHeader header = message.m_Header;
      TocpBody   body   = message.m_Body;

      String s = CommHelper.getString(header.getFirstValue("S"));

      if( !s.equals("OK") )
         return;

      TonObject obj = null;
      TonVarArray arrNames = (TonVarArray) body.getFirstValue("NAMELIST");
      int nNames = arrNames.getCount();
      if( 0==nNames )
         return;
      
      // parse street name
      for (int i=0; i<nNames; i++)
      {
        obj = (TonObject) arrNames.at(i);
        
        sStreets.add(CommHelper.getString(obj.getFirstValue("NAME")));
      }
      
      return;
    }
    
    public static void parseCNTFindCNStreetWithPrefixResponse(TocpMessage message, Vector sCities)
    {
      // Reads CNTLIST and appends each entry's SN to sCities in reply order; no other field of an
      // entry is read.
      TocpHeader header = message.m_Header;
      TocpBody   body   = message.m_Body;

      String s = CommHelper.getString(header.getFirstValue("S"));

      if (!s.equals("OK"))
      {
        return;
      }

      TonObject obj = null;
      TonVarArray arrNames = (TonVarArray) body.getFirstValue("CNTLIST");
      int nNames = arrNames.getCount();
      if (0 == nNames)
      {
        return;
      }

      // parse street name
      for (int i = 0; i < nNames; i++)
      {
        obj = (TonObject) arrNames.at(i);

        sCities.add(CommHelper.getString(obj.getFirstValue("SN")));
      }

      return;
    }

    public static void parseCNTfindCrossStreetResponse(TocpMessage message, CrossStreetList cStreetList)
    {
      // Builds CrossStreet objects from CNTLIST and hands them to the list through setList;
      // entries lacking XLL are skipped. A non-"OK" S or an empty list returns before setList,
      // leaving the earlier list in place.
      TocpHeader header = message.m_Header;
      TocpBody   body   = message.m_Body;

      String s = CommHelper.getString(header.getFirstValue("S"));

      if( !s.equals("OK") )
         return;

      TonObject obj = null;
      TonVarArray arrNames = (TonVarArray) body.getFirstValue("CNTLIST");
      int nNames = arrNames.getCount();
      if( 0==nNames )
         return;

      Vector vcResult = new Vector();

      // parse street name
      for (int i=0; i<nNames; i++)
      {
        obj = (TonObject) arrNames.at(i);
	    String sXLL = CommHelper.getString(obj.getFirstValue("XLL"));
                if (sXLL == null)
                {
                  continue;
                }

        String sXSN = CommHelper.getString(obj.getFirstValue("XSN"));
        String sSN  = CommHelper.getString(obj.getFirstValue("SN"));
        String sXSNPY = CommHelper.getString(obj.getFirstValue("XSNPY"));


       	// XLL uses the same fixed-point "lat,lon" form divided by DDS_SCALE_FACTOR; there is no
       	// try block here, so a malformed XLL throws out of the method before setList is reached.
       	double dLat = Double.valueOf(sXLL.substring(0,sXLL.indexOf(","))).doubleValue();
       	double dLon = Double.valueOf(sXLL.substring(sXLL.indexOf(",")+1)).doubleValue();

		vcResult.addElement( new CrossStreet(sXSN,sSN,sXSNPY, dLat/DDS_SCALE_FACTOR, dLon/DDS_SCALE_FACTOR,
		                                       "NavTech") );
      }

      cStreetList.setList(vcResult);

      return;
    }

    public static void parseADRFindDoorNumberAddrResponse(TocpMessage message, CrossStreetList cStreetList)
    {
      // Reads CNTLIST exactly as parseCNTfindCrossStreetResponse does: XSN, SN and XSNPY with the
      // scaled XLL point, entries without XLL skipped, and setList called only after the whole
      // list parses.
      TocpHeader header = message.m_Header;
      TocpBody   body   = message.m_Body;

      String s = CommHelper.getString(header.getFirstValue("S"));

      if( !s.equals("OK") )
         return;

      TonObject obj = null;
      TonVarArray arrNames = (TonVarArray) body.getFirstValue("CNTLIST");
      int nNames = arrNames.getCount();
      if( 0==nNames )
         return;

      Vector vcResult = new Vector();

      // parse street name
      for (int i=0; i<nNames; i++)
      {
        obj = (TonObject) arrNames.at(i);
	    String sXLL = CommHelper.getString(obj.getFirstValue("XLL"));
                if (sXLL == null)
                {
                  continue;
                }

        String sXSN = CommHelper.getString(obj.getFirstValue("XSN"));
        String sSN  = CommHelper.getString(obj.getFirstValue("SN"));
        String sXSNPY = CommHelper.getString(obj.getFirstValue("XSNPY"));


       	double dLat = Double.valueOf(sXLL.substring(0,sXLL.indexOf(","))).doubleValue();
       	double dLon = Double.valueOf(sXLL.substring(sXLL.indexOf(",")+1)).doubleValue();

		vcResult.addElement( new CrossStreet(sXSN,sSN,sXSNPY, dLat/DDS_SCALE_FACTOR, dLon/DDS_SCALE_FACTOR,
		             "NavTech") );
      }

      cStreetList.setList(vcResult);

      return;
    }
    
    /**
     * Decodes shape points from binary or from an array of point values and scales each by
     * dScaleFactor through factory.newPoint. Binary data is 8 bytes per point, longitude then
     * latitude, each a little-endian int; nLat 3774000 at 1e-5 gives 37.74. A binary size of zero
     * or not divisible by 8, or any other value type, gives null.
     */
    public static Vector parseVRs(IMapDataFactory factory, TonValue tonVRs, double dScaleFactor) {
        if (tonVRs instanceof TonBinary) {
            // read from binary
            TonBinary tonBin = (TonBinary) tonVRs;
            int iPointCount = tonBin.getBinContentsSize();
            if (0 == iPointCount || iPointCount % 8 != 0) {
                return null;
            }
            Vector vcREs = new Vector();
            byte[] byteArray = tonBin.getData();
            for (int i = 0; i < byteArray.length; ) {
                int nLon = makeInt(byteArray[i++], byteArray[i++], byteArray[i++], byteArray[i++]);
                int nLat = makeInt(byteArray[i++], byteArray[i++], byteArray[i++], byteArray[i++]);
                vcREs.addElement(factory.newPoint(nLat * dScaleFactor, nLon * dScaleFactor));
            }
            return vcREs;
        } else if (tonVRs instanceof TonVarArray) {
            TonVarArray tonArray = (TonVarArray) tonVRs;
            Vector vcREs = new Vector();
            int nRE = tonArray.getCount();
            LatLonPoint llRE;
            for (int i = 0; i < nRE; i++) {
                // Array entries are scaled in place on the LatLonPoint from
                // CommHelper.getLatLonPoint, then copied into a factory point.
                llRE = CommHelper.getLatLonPoint(tonArray.at(i));
                llRE.scale(dScaleFactor);
                vcREs.addElement(factory.newPoint(llRE.m_dLat, llRE.m_dLon));
            }
            return vcREs;
        }
        return null;
    }

    /**
     * True only for a non-empty string of digits; Character.isDigit also accepts non-ASCII digits,
     * which Integer.parseInt in the SIGNINFO step accepts too.
     */
    public static boolean isNumber(String s) {
        if (s == null || s.length() == 0) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char schar = s.charAt(i);
            if (!Character.isDigit(schar)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Make Integer from byte
     * @param ch1 byte
     * @param ch2 byte
     * @param ch3 byte
     * @param ch4 byte
     * @return int
     */
    public static int makeInt(byte ch1, byte ch2, byte ch3, byte ch4) {
        // Assembles an int little-endian, ch1 lowest: bytes 10 27 00 00 in hex give 0x2710 =
        // 10000. Masking each byte with 0xff stops negative bytes from sign-extending, and four
        // 0xFF bytes wrap to -1.
        return ((ch4 & 0xff) << 24) + ((ch3 & 0xff) << 16) + ((ch2 & 0xff) << 8) +
            (ch1 & 0xff);
    }
}
