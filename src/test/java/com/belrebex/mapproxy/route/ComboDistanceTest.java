/*
 * Tests how a routing reply becomes directions: directions() wraps edge strings in an MRD reply,
 * reads it through TocpMessage, parses it with Route.parseDDXRoute and hands the Route to a
 * ProxyDirection. The cases are a street continuing through an intersection segment, a route
 * ending in ramps, a two-segment roundabout and a route of intersection segments alone.
 */
package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.ProxyDirection;
import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.proxycommon.ProxyAddress;

import java.io.ByteArrayInputStream;

import org.junit.Test;

import static org.junit.Assert.*;

/**
 * A route as the routing server sends it: 0.2 km of ELLIS ST, then TOWNSEND ST going on through a
 * 0.02 km intersection segment, 0.72 km in all.
 */
public class ComboDistanceTest
{
  /**
   * Each edge has road type 3, both angles 90 and its length in km; tests change RT or the angles
   * by text replacement.
   */
  static String edge(String name, double km)
  {
    return "<FEAATTR=<PRIO='3'> FEATNAME={<RAW='" + name + "'>} COUNTRY='US' STATE='CA' ROADATTR=<RT='3' RST='0' SC='2'>"
        + " BANGLE='90' EANGLE='90' LEN='" + km + "' RDOOR='1' LDOOR='-1'>";
  }

  @Test
  public void aStreetGoingOnThroughAnIntersectionCountsEachSegmentOnce() throws Exception
  {
    ProxyDirection d = directions(edge("ELLIS ST", 0.2) + " " + edge("TOWNSEND ST", 0.2) + " "
        + edge("STREET INTERSECTION", 0.02) + " " + edge("TOWNSEND ST", 0.3));
    // the run through the intersection is one instruction of 0.52 km
    String[] web = d.getDirectionMessageForWeb(true);
    assertEquals(3, web.length);
    // 0.2 + 0.02 + 0.3 = 0.52 km, shown to one decimal as 0.5.
    assertTrue(web[2], web[2].indexOf("is in 0.5 Km") > 0);
    // Accumulated distance is in miles: all edges, 0.72 km, divided by 1.609347 km per mile.
    assertEquals(0.72 / 1.609347, d.getAccumulatedDistance(), 1e-6);
  }

  static ProxyDirection directions(String edges) throws Exception
  {
    // The route totals and its single edge id are fixed; only the EDGES list changes between
    // tests.
    String reply = "<_SERVICE='ROUTING' _COMMAND='MRD' S='OK'><ROUTES={<TIME='60' DIST='0.72' EIDS={'0'}>} EDGES={" + edges + "}>";
    TocpMessage msg = new TocpMessage(false);
    assertTrue(msg.readFromStream(new TonInputBuffer(new ByteArrayInputStream(reply.getBytes("UTF-8")), 8096)));
    Route route = new Route(new ProxyAddress(37.7, -122.4), new ProxyAddress(37.7, -122.39), RouteStyle.FASTEST, -999.0, "");
    assertTrue(route.parseDDXRoute(msg));
    ProxyDirection d = new ProxyDirection();
    d.setRoute(route);
    d.setDirections(new Directions(route));
    return d;
  }

  @Test
  public void aRouteEndingInARampRunTurnsOntoItsLastRamp() throws Exception
  {
    String rampA = edge("RAMP A", 0.3).replace("RT='3'", "RT='9'");
    // replace swaps every '90', so both BANGLE and EANGLE of RAMP B become 180.
    String rampB = edge("RAMP B", 0.3).replace("RT='3'", "RT='9'").replace("'90'", "'180'");
    ProxyDirection d = directions(edge("MAIN ST", 0.2).replace("RT='3'", "RT='2'") + " " + rampA + " " + rampB);
    assertEquals("Go 200.0 m, Turn Right To RAMP B", d.getDirectionMessageForWeb(true)[1]);
    // 0.2 + 0.3 + 0.3 = 0.8 km, so both ramps count towards the distance.
    assertEquals(0.8 / 1.609347, d.getAccumulatedDistance(), 1e-6);
  }

  @Test
  public void aRoundaboutOfTwoSegmentsIsOneInstructionOntoTheStreetAfterIt() throws Exception
  {
    String circleA = edge("CIRCLE A", 0.05).replace("RT='3'", "RT='8'");
    String circleB = edge("CIRCLE B", 0.05).replace("RT='3'", "RT='8'");
    String[] web = directions(edge("MAIN ST", 0.2) + " " + circleA + " " + circleB + " " + edge("OAK ST", 0.3)).getDirectionMessageForWeb(true);
    assertEquals(3, web.length);
    assertTrue(web[1], web[1].endsWith("Exit To OAK ST"));
  }

  @Test
  public void aRouteOfIntersectionSegmentsAloneHasNoSegments() throws Exception
  {
    assertEquals(0, directions(edge("STREET INTERSECTION", 0.02)).getRoute().getNumSegments());
  }
}
