/*
 * Queries MapserverProxy for navigation map data and checks the replies. The data covers an LRR
 * tile and its serialization, a nominal route split into sections, raw routes with numbered edges,
 * map contents filtered by road type and priority, a corridor with traffic, a vector map and
 * traffic look-ups. Two tests check the status and error-code pairs for points away from the test
 * route and for inputs such as reversed corners. One test points the routing server at a closed
 * port. ORIG and DEST are the same in every route test.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.datatypes.ClientSectionMapData;
import com.belrebex.mapproxy.datatypes.ContentQuery;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.datatypes.LrrEdge;
import com.belrebex.mapproxy.datatypes.LrrTile;
import com.belrebex.mapproxy.datatypes.MapProxyEdge;
import com.belrebex.mapproxy.datatypes.MapProxyFanSegment;
import com.belrebex.mapproxy.datatypes.RawRoute;
import com.belrebex.mapproxy.datatypes.RoadType;
import com.belrebex.mapproxy.datatypes.RouteSetting;
import com.belrebex.mapproxy.datatypes.SegmentFeature;
import com.belrebex.mapproxy.datatypes.Speed;
import com.belrebex.mapproxy.datatypes.StreetName;
import com.belrebex.mapproxy.datatypes.TileEdgeID;
import com.belrebex.mapproxy.datatypes.TmsVecMapFeature;
import com.belrebex.mapproxy.datatypes.TrafficAlert;
import com.belrebex.mapproxy.datatypes.TrafficEdgeID;
import com.belrebex.mapproxy.datatypes.TrafficFlow;
import com.belrebex.mapproxy.datatypes.mapserverstatus.LrrStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.MapContentsStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.MapServerStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.PRRStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.PRSStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.RouteStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.TrafficLookupStatus;
import com.belrebex.mapproxy.datatypes.mapserverstatus.VectorMapStatus;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Map data for navigation clients through MapserverProxy: LRR tiles, the nominal route and its
 * sections, map contents, the vector map and traffic, checked against stubs/map.txt.
 */
public class MapserverProxyMapDataTest
{
  // the test route of map.txt: 20 ELLIS ST to a point on I-80, 8 edges, 1266 m
  static final ProxyAddress ORIG = new ProxyAddress(37.78539, -122.40703), DEST = new ProxyAddress(37.78142, -122.39879);
  /**
   * These are the section settings shared by the nominal-route tests. With them, the route's eight
   * edges come back as sections 1 to 8.
   */
  static final RouteSetting SECTIONS = new RouteSetting(1, 500.0, 3, 16, true);

  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  @Test
  public void lrrTileHoldsTheBoxCornersAndTheStreetEdgesInIt()
  {
    // The box runs from 37, -123 to 38, -122, and its corners print as given. Edge points print as
    // integers in 1e-5 degrees, 3778770 being 37.78770.
    LrrStatus st = new MapserverProxy().queryLrrMap(new LrrEdge.Point(37, -123), new LrrEdge.Point(38, -122));
    assertEquals(0, st.status);
    assertEquals("37,-123", st.tile.minCorner.toString());
    assertEquals("38,-122", st.tile.maxCorner.toString());
    assertEquals(44, st.tile.edges.size()); // every San Francisco street between its nodes
    // The loop keeps the last edge named KEARNY ST. If there is none, the assertions below throw
    // NullPointerException.
    LrrEdge kearny = null;
    for (int i = 0; i < st.tile.edges.size(); i++)
      if ("KEARNY ST".equals(((LrrEdge)st.tile.edges.get(i)).name))
        kearny = (LrrEdge)st.tile.edges.get(i);
    assertEquals("3778770,-12240340", kearny.beginPoint.toString());
    assertEquals("3778988,-12240383", kearny.endPoint.toString());
    // tileEdgeId gives the end point back in degrees, matching the end point 3778988,-12240383
    // within 1e-4.
    assertEquals(37.78988, kearny.tileEdgeId.getEndLat(), 1e-4);
    assertEquals(-122.40383, kearny.tileEdgeId.getEndLon(), 1e-4);
    assertEquals("3778880,-12240362", kearny.shapePoints.get(0).toString());
    // The first shape point lies between the begin and end points in both latitude and longitude.
    assertEquals(3, kearny.type.intVal());
  }

  @Test
  public void lrrTileAndItsEdgeIdsComeBackThroughObjectStreams() throws Exception
  {
    LrrTile tile = new MapserverProxy().queryLrrMap(new LrrEdge.Point(37, -123), new LrrEdge.Point(38, -122)).tile;
    LrrEdge first = (LrrEdge)tile.edges.get(0);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    ObjectOutputStream out = new ObjectOutputStream(bytes);
    out.writeObject(tile);
    // The tile and an edge id are written in that order and must be read back in the same order.
    out.writeObject(first.tileEdgeId);
    out.close();
    ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    LrrTile read = (LrrTile)in.readObject();
    assertEquals(44, read.edges.size());
    // Delta 0 means the speed and the end longitude must survive the round trip exactly.
    assertEquals(first.speed.valueOf(), ((LrrEdge)read.edges.get(0)).speed.valueOf(), 0);
    assertEquals(first.tileEdgeId.getEndLon(), ((TileEdgeID)in.readObject()).getEndLon(), 0);
  }

  @Test
  public void nominalRouteComesWithItsFirstSectionAndGivesTheOthersBySectionId()
  {
    MapserverProxy proxy = new MapserverProxy();
    // The meta data starts with 8 edges and 1268. The reply also holds section 1, whose client
    // data starts with ELLIS ST, 90 and its first points.
    PRRStatus prr = proxy.queryNomiminalRouteForMap(ORIG, DEST, SECTIONS);
    assertEquals(0, prr.status);
    assertTrue(new String(prr.nominalRouteMetaData).startsWith("8,1268,"));
    assertEquals(1, prr.nominalRouteSectionID);
    assertTrue(new String(prr.nominalRouteForClient).startsWith("ELLIS ST;90;3778539,-12240703,3778539,-12240805"));

    // Later sections are asked for by id with the data meant for the map server. From id 2, the
    // reply carries sections 2 to 5 and is not the last.
    PRSStatus prs = proxy.querySectionMap(prr.nominalRouteForMapServer, null, 2, SECTIONS, ORIG.getLatLon());
    assertEquals(0, prs.status);
    assertEquals(2, prs.serverSectionData.clientSectionID);
    assertEquals("2 CYRIL MAGNIN ST;113|3 5TH ST;175|4 5TH ST;175|5 5TH ST;175", sections(prs));
    assertFalse(prs.serverSectionData.isLastServerSection);

    prs = proxy.querySectionMap(prr.nominalRouteForMapServer, null, 6, SECTIONS, ORIG.getLatLon());
    // From id 6, the reply carries sections 6 to 8, the end of the route, so isLastServerSection
    // is true.
    assertEquals("6 5TH ST;175|7 RAMP;163|8 I-80;202", sections(prs));
    assertTrue(prs.serverSectionData.isLastServerSection);
  }

  @Test
  public void roadTypeAndClassComeFromWhatAFanSegmentOrAStreetIsBuiltWith()
  {
    // The road type comes from the RoadType the segment is built with: ROAD_ARTERIAL gives 2.
    assertEquals(2, new MapProxyFanSegment(90, RoadType.ROAD_ARTERIAL, 56, 1, "MAIN ST").getRoadType());
    StreetName street = new StreetName(new Speed(Speed.SPEED_55_MPH_IN_KPH), RoadType.ROAD_ARTERIAL);
    // With this raw name and priority 3, the street reports the state highway class and limited
    // access.
    street.setRawStreetName("EL CAMINO REAL\\SR-82");
    street.setPriority(3);
    assertEquals(StreetName.ROAD_CLASS_STATE_HIGHWAY, street.getRoadClass());
    assertTrue(street.isLimitedAccess());
  }

  /**
   * Joins each client section as its id, a space, and its data up to the last ';', so data X;113;Y
   * for section 2 becomes 2 X;113. Sections are separated by |.
   */
  static String sections(PRSStatus prs)
  {
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < prs.serverSectionData.clientSectionData.size(); i++)
    {
      ClientSectionMapData c = (ClientSectionMapData)prs.serverSectionData.clientSectionData.get(i);
      String data = new String(c.sectionData);
      // On data without ';', lastIndexOf gives -1 and substring(0, -1) throws.
      b.append(i == 0 ? "" : "|").append(c.sectionID).append(' ').append(data.substring(0, data.lastIndexOf(';')));
    }
    return b.toString();
  }

  @Test
  public void rawRouteHoldsTheRoutesTimeDistanceAndEdgesNumberedFromTheGivenId()
  {
    // exInfo[0] is the first id to number edges from. The call leaves it at the next free id, 100
    // + 8 = 108.
    int[] exInfo = { 100 };
    RouteStatus st = new MapserverProxy().queryRawRoutes(ORIG, DEST, new RouteSetting(-999.0, 1, true), exInfo);
    assertEquals(0, st.status);
    RawRoute route = (RawRoute)st.rawRouteSet.getRoutes().get(0);
    assertEquals(1.268, route.getTravelDist(), 0.001);
    Vector edges = route.getRouteEdges();
    assertEquals(8, edges.size());
    String[] names = { "ELLIS ST", "CYRIL MAGNIN ST", "5TH ST", "5TH ST", "5TH ST", "5TH ST", "RAMP\\TO I-80 E", "I-80" };
    // Ids need not follow route order, so each id marks its own slot. All eight slots being set
    // shows the ids are distinct and in 100 to 107; an id outside that range throws.
    boolean[] ids = new boolean[8]; // numbered 100..107 in the edge pool's order
    for (int i = 0; i < names.length; i++)
    {
      MapProxyEdge edge = (MapProxyEdge)edges.get(i);
      assertEquals(names[i], edge.street.getRawStreetName());
      ids[edge.id.intValue() - 100] = true;
    }
    assertTrue(java.util.Arrays.equals(new boolean[] { true, true, true, true, true, true, true, true }, ids));
    assertEquals(108, exInfo[0]);
  }

  @Test
  public void contentsOfABoxAreItsLocalStreetsAndTheParkWhenFilteredSo() throws Exception
  {
    // Filtered by priority 3 and the local-street type with the boolean set, the box gives two
    // ELLIS ST edges, CYRIL MAGNIN ST and the park.
    MapContentsStatus st = new MapserverProxy().querySurroundingFeatures(new ContentQuery(37.7835, -122.4095, 37.7865, -122.4020,
        true, new int[] { 3 }, new RoadType[] { RoadType.ROAD_LOCAL_STREET }));
    assertEquals(0, st.status);
    assertEquals("CYRIL MAGNIN ST, ELLIS ST, ELLIS ST, YERBA BUENA GARDENS", names(st));
    // Each edge is checked: the park by its 2D type, and every other edge by its road type.
    for (Enumeration e = st.mapData.getEdges(); e.hasMoreElements();)
    {
      MapProxyEdge edge = (MapProxyEdge)e.nextElement();
      if (edge.street.getRawStreetName().startsWith("YERBA"))
        assertEquals(SegmentFeature.PARK, edge.street.get2DType());
      else
        assertEquals(RoadType.ROAD_LOCAL_STREET.intVal(), edge.street.getRoadType().intVal());
    }
  }

  @Test
  public void contentsFilteredByPrioritiesAloneAreTheEdgesOfThosePriorities() throws Exception
  {
    // Priority 1 alone, with no road types and the boolean false, keeps only the I-80 edges and
    // the ramps.
    MapContentsStatus st = new MapserverProxy().querySurroundingFeatures(new ContentQuery(37.7795, -122.4035, 37.7835, -122.3960,
        false, new int[] { 1 }, null));
    assertEquals(0, st.status);
    // the box holds 4th, 5th and Harrison St too: priority 3
    assertEquals("I-80, I-80, I-80, RAMP\\TO 4TH ST, RAMP\\TO I-80 E", names(st));
  }

  @Test
  public void contentsAlongACorridorCarryTheTrafficOfTheirStreets()
  {
    Vector points = new Vector();
    points.add(new LatLonPoint(37.78019, -122.40048));
    points.add(new LatLonPoint(37.78266, -122.39710));
    // The corridor between these two points gives the same five edges as the priority-1 box.
    MapContentsStatus st = new MapserverProxy().querySurroundingVecMapEdges(-1, -1, points, 20, 0, 0, false, 0,
        null, null, null, true);
    assertEquals(0, st.status);
    // I-80 between the ramps, the pieces before and after it, and the two ramps touching its ends
    assertEquals("I-80, I-80, I-80, RAMP\\TO 4TH ST, RAMP\\TO I-80 E", names(st));
    for (Enumeration e = st.mapData.getEdges(); e.hasMoreElements();)
    {
      MapProxyEdge edge = (MapProxyEdge)e.nextElement();
      // Only I-80 edges are checked for traffic: TMC id 105+04962, a flow of about 35 km/h, and an
      // alert with its start time.
      if (edge.street.getRawStreetName().equals("I-80"))
      {
        assertEquals("105+04962", edge.mfid.getForwardTmcId());
        assertEquals(35, ((TrafficFlow)edge.trafficFlows.get(0)).GetSpeedKPH(), 0.5);
        assertEquals(1796083200L, ((TrafficAlert)edge.trafficAlerts.get(0)).GetStartTime());
      }
    }
  }

  /** Raw names of the edges, sorted, comma-separated. */
  static String names(MapContentsStatus st)
  {
    // Sorting makes the text independent of the order in which the edges are enumerated.
    ArrayList names = new ArrayList();
    for (Enumeration e = st.mapData.getEdges(); e.hasMoreElements();)
      names.add(((MapProxyEdge)e.nextElement()).street.getRawStreetName());
    java.util.Collections.sort(names);
    StringBuffer b = new StringBuffer();
    for (int i = 0; i < names.size(); i++)
      b.append(i == 0 ? "" : ", ").append(names.get(i));
    return b.toString();
  }

  @Test
  public void vectorMapOfABoxHoldsRoadsTheParkAndThePois()
  {
    // The box's features come back as TXD text lines, and contains keeps the checks independent of
    // their order.
    VectorMapStatus st = new MapserverProxy().queryMetricMap(37.7838, -122.4030, 37.7866, -122.4005, 1, 3);
    assertEquals(0, st.status);
    ArrayList txd = new ArrayList();
    for (int i = 0; i < st.getFeatlist().size(); i++)
      txd.add(((TmsVecMapFeature)st.getFeatlist().get(i)).toTxdString());
    // Lines starting RF, AF and PF hold MISSION ST, the park outline, and YERBA BUENA GRILL with
    // its category and address.
    assertTrue(txd.contains("RF;1;37786580,-122402000,37784930,-122404250;2;2;2;0;=MISSION ST|;"));
    assertTrue(txd.contains("AF;1;37786400,-122402000,37784950,-122403980,37784000,-122402850,37785450,-122400870;7;-1;2;5;=YERBA BUENA GARDENS|;"));
    assertTrue(txd.contains("PF;1;37784550,-122402040;1;-1;=YERBA BUENA GRILL|;CATEGORY=1|ADDRESS=760 HOWARD ST|"));
  }

  @Test
  public void trafficOnEdgesIsWhatMapTxtHoldsForTheirStreets()
  {
    Vector eids = new Vector();
    // The three edge ids give two flows, I-80's first, and one alert.
    eids.add(new TrafficEdgeID("::12"));
    eids.add(new TrafficEdgeID("105-04120::"));
    eids.add(new TrafficEdgeID("::7"));
    TrafficLookupStatus st = new MapserverProxy().queryTrafficInfo(eids, null, Country.UNITED_STATES);
    assertEquals(0, st.status);
    assertEquals(2, st.getFlowCount());
    TrafficFlow i80 = st.getTrafficFlowAt(0), mission = st.getTrafficFlowAt(1);
    assertEquals("105+04962", i80.GetTmcId());
    assertEquals(35, i80.GetSpeedKPH(), 0.5);
    assertEquals(0.6, i80.GetJam(), 1e-6);
    // Each flow lists the edge ids it was matched on, here ::12 for I-80.
    assertEquals("::12", i80.GetEdgeIdAt(0));
    assertEquals(12, mission.GetSpeedKPH(), 0.5);
    assertEquals(1, st.getAlertCount());
    assertEquals(1814313600L, st.getTrafficAlertAt(0).GetEndTime());
  }

  @Test
  public void rawRoutesFromARoutingServerThatRefusesEveryConnectionAreAConnectError() throws Exception
  {
    ServerSocket closed = new ServerSocket(0);
    closed.close();
    // The shipped config is copied with the routing server's port swapped for the closed one.
    // replace needs the exact host and port text; otherwise the copy is unchanged and the test
    // reaches the usual routing server.
    String xml = new String(MapProxyConfig.class.getResourceAsStream("/config/MapproxyConfig.xml").readAllBytes(), "UTF-8")
        .replace("\"routing\" host=\"localhost\" port=\"18080\"", "\"routing\" host=\"localhost\" port=\"" + closed.getLocalPort() + "\"");
    // The proxy is built from the edited XML, so only this instance sees the closed port.
    MapserverProxy proxy = new MapserverProxy(new MapProxyConfig(new ByteArrayInputStream(xml.getBytes("UTF-8"))));
    assertEquals(MapServerStatus.S_CONNECT_ERROR, proxy.queryRawRoutes(ORIG, DEST, new RouteSetting(-999.0, 1, true), null).status);
  }

  @Test
  public void requestsOutsideOneServerSetAreNotSent()
  {
    MapserverProxy proxy = new MapserverProxy();
    // Each pair is a status and a cec code. The cases are a box near 0, 0, a destination near 39.9
    // N, 116.4 E, a destination at 1, 1, section data 1 from 0, 0, a corridor reaching 0, 0, a box
    // at 0, 0, and traffic for GERMANY.
    assertStatus(192, 103, proxy.queryLrrMap(new LrrEdge.Point(0, 0), new LrrEdge.Point(1, 1)));
    assertStatus(224, 403, proxy.queryNomiminalRouteForMap(ORIG, new ProxyAddress(39.9084, 116.418), SECTIONS));
    assertStatus(192, 104, proxy.queryRawRoutes(ORIG, new ProxyAddress(1, 1), new RouteSetting(-999.0, 1, true), null));
    assertStatus(192, 103, proxy.querySectionMap(new byte[] { '1' }, null, 1, SECTIONS, new LatLonPoint(0, 0)));
    Vector points = new Vector();
    points.add(new LatLonPoint(37.78019, -122.40048));
    points.add(new LatLonPoint(0, 0));
    assertStatus(192, 104, proxy.querySurroundingVecMapEdges(-1, -1, points, 20, 0, 0, false, 0, null, null));
    assertStatus(192, 103, proxy.queryMetricMap(0, 0, 1, 1, 1));
    assertStatus(192, 404, proxy.queryTrafficInfo(new Vector(), null, Country.GERMANY));
  }

  @Test
  public void repliesTheServerMarksAsFailedGiveTheJobsErrorStatus() throws Exception
  {
    MapserverProxy proxy = new MapserverProxy();
    // These inputs give status 1, or 2 for the metric map. They are corners given largest first, a
    // destination at 40, -100, short section data asked as section 2, a -1 fourth argument, and
    // traffic with no edge ids.
    assertEquals(1, proxy.queryLrrMap(new LrrEdge.Point(38, -122), new LrrEdge.Point(37, -123)).status);
    assertEquals(1, proxy.queryNomiminalRouteForMap(ORIG, new ProxyAddress(40, -100), SECTIONS).status);
    assertStatus(1, 6, proxy.queryRawRoutes(ORIG, new ProxyAddress(40, -100), new RouteSetting(-999.0, 1, true), null));
    assertEquals(1, proxy.querySectionMap("11,3778539,-12240703,3778539,-12240805".getBytes(), null, 2, SECTIONS,
        ORIG.getLatLon()).status);
    Vector points = new Vector();
    points.add(ORIG.getLatLon());
    assertEquals(1, proxy.querySurroundingVecMap(-1, -1, points, -1, 0, 0, false, 0).status);
    assertEquals(2, proxy.queryMetricMap(37.79, -122.40, 37.78, -122.41, 1).status);
    assertEquals(1, proxy.queryTrafficInfo(new Vector(), ORIG.getLatLon(), null).status);
  }

  /**
   * Checks the status and the cec error code together, since the pairs above differ in both.
   */
  static void assertStatus(int status, int code, MapServerStatus st)
  {
    assertEquals(status, st.status);
    assertEquals(code, st.cecCode.getError());
  }
}
