/*
 * Drives turn-by-turn directions, route summaries, search points along the route and point
 * snapping through MapProxy, GetDirection, TelelocatorProxy and SnapProxy. Texts, distances and
 * times are checked against the route the class comment describes. ProxyDirection reports
 * distances in miles, while TlRoute reports kilometres, so the expected values change units
 * between tests.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.dirmsg.AbstractDirectionMessage;
import com.belrebex.mapproxy.route.RouteStyle;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The test route of map.txt: 20 ELLIS ST west 89 m, left onto CYRIL MAGNIN ST 113 m, which becomes
 * 5TH ST at Market (700 m), the ramp (163 m) onto I-80 and 202 m along it: 1268 m, 125 s.
 */
public class DirectionTest
{
  static final ProxyAddress FROM = new ProxyAddress("20 ELLIS ST", "SAN FRANCISCO", "CA", "94102", 37.78539, -122.40703);
  static final ProxyAddress TO = new ProxyAddress("I-80", "SAN FRANCISCO", "CA", "94107", 37.78142, -122.39879);
  /**
   * The route's 1.268 km in miles, about 0.788, using 1.609347 km per mile. Both the summary and
   * the accumulated distance of a ProxyDirection are compared with it.
   */
  static final double MILES = 1.268 / 1.609347;

  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  @Test
  public void directionsTurnFollowTheNameChangeTakeTheRampAndArrive() throws Exception
  {
    ProxyDirection d = new MapProxy().getDirection(FROM, TO, RouteStyle.FASTEST, "GDT");
    assertTrue(d.isValid());
    // 125.5 s is about 2.09 minutes, so the summary time is in minutes and its text reads 2 min.
    assertEquals(125.5 / 60, d.getSummaryTime(), 1e-6);
    assertEquals("2 min", d.getSummaryTimeString());
    assertEquals(MILES, d.getSummaryDistance(), 0.002);
    String[] web = d.getDirectionMessageForWeb(false);
    // There is one message per step: the start, the left turn after 89 m (shown as 300.0 Ft), the
    // name change after 113 m, the ramp after 700 m and the arrival with the last stretch. This
    // form reports feet and miles.
    assertArrayEquals(new String[] { "Start From ELLIS ST and Head West", "Go 300.0 Ft, Turn Left To CYRIL MAGNIN ST",
        "Go 400.0 Ft, CYRIL MAGNIN ST Becomes 5TH ST", "Go 0.4 Miles, Follow the Sign And Enter I-80",
        "Your Destination (I-80) is in 0.1 Miles " }, web);
    assertEquals(MILES, d.getAccumulatedDistance(), 0.002);
    Vector voice = d.getDirectionMessageForVoice();
    assertEquals(5, voice.size());
    // The voice list holds the same five steps. The ramp step's XML carries the 0.700 km distance
    // and the 0.438 Miles display value.
    assertTrue(((AbstractDirectionMessage)voice.get(3)).toXMLString().indexOf(
        "<DistanceVariableToken display_distance=\"0.438\" display_unit=\"Miles\" distance=\"0.700\">") > 0);
    d.printRawRoute();

    // getDirectionX gives the same steps. With true, the WAP text of the ramp step is in
    // kilometres.
    d = new MapProxy().getDirectionX(FROM, TO, RouteStyle.FASTEST);
    assertEquals("Go 0.7 Km, Follow the Sign And Enter I-80", d.getDirectionMessageForWap(true)[3]);
    assertEquals(5, d.getDirectionMessage(new DocumentImpl()).size());
  }

  @Test
  public void directionsLeavingTheHighwayByARampCountTheRampInTheirDistance() throws Exception
  {
    ProxyAddress onI80 = new ProxyAddress("I-80", "SAN FRANCISCO", "CA", "94107", 37.78513, -122.39373);
    ProxyAddress on4th = new ProxyAddress("4TH ST", "SAN FRANCISCO", "CA", "94103", 37.78493, -122.40425);
    ProxyDirection d = new MapProxy().getDirection(onI80, on4th, RouteStyle.FASTEST, "GDT");
    assertTrue(d.isValid());
    // Leaving I-80, the exit and the turn onto 4TH ST come as one message.
    assertEquals("Go 0.3 Miles, Take the 4TH ST exit; Turn Right To 4TH ST", d.getDirectionMessageForWeb(false)[1]);
    assertEquals(1.216 / 1.609347, d.getSummaryDistance(), 0.002);
    // The summed step distances must match the 1.216 km summary, so the ramp leg is not dropped
    // from the sum.
    assertEquals(d.getSummaryDistance(), d.getAccumulatedDistance(), 0.002);
  }

  @Test
  public void directionErrorsAreReportedOnTheResult() throws Exception
  {
    // A destination without coordinates makes the result invalid, with INVALID_DESTINATION and no
    // directions.
    ProxyAddress unvalidated = new ProxyAddress("20 ELLIS ST", "SAN FRANCISCO", "CA", "94102");
    ProxyDirection d = GetDirection.getDirection(FROM, unvalidated, RouteStyle.FASTEST);
    assertFalse(d.isValid());
    assertEquals(ProxyDirection.INVALID_DESTINATION, d.getErrorCode());
    assertNull(d.getDirections());

    d = GetDirection.getDirection(FROM, FROM, RouteStyle.FASTEST);
    assertTrue(d.getRoute().getStatus().isOrigDestTooClose());
    // The first call builds the message. The assertion then checks that a second call still gives
    // the single too-close message.
    d.getDirectionMessageForWeb();
    assertArrayEquals(new String[] { "These Two Stops Are Very Close, Please Consult The Map." }, d.getDirectionMessageForWeb());

    // A destination near 39.9 N, 116.4 E gives no route from FROM, reported as Route Not Found.
    d = GetDirection.getDirection(FROM, new ProxyAddress(39.90840, 116.41800), RouteStyle.FASTEST);
    assertFalse(d.isValid());
    assertEquals("Route Not Found", d.getErrorMessage());
  }

  @Test
  public void routeSummaryFromAddressesAndFromPoints() throws Exception
  {
    TlRoute r = TelelocatorProxy.getRouteSummary(FROM, TO, RouteStyle.FASTEST);
    assertEquals("Route Found", r.getErrorMessage());
    assertEquals(125.5 / 60, r.getSummaryTime(), 1e-6);
    assertEquals("2 min", r.getSummaryTimeString());
    assertEquals(1.268, r.getSummaryDistance(), 0.002);
    assertEquals(8, r.getNumSegments());
    // The summary can also be asked for between bare points, here with the SHORTEST style, and it
    // gives the same 1.268 km.
    r = TelelocatorProxy.getRouteSummary(FROM.getLatLon(), TO.getLatLon(), RouteStyle.SHORTEST);
    assertEquals(1.268, r.getSummaryDistance(), 0.002);
  }

  @Test
  public void searchPointsAlongTheRoute() throws Exception
  {
    TlSearchPts p = TelelocatorProxy.getRouteSearchPts(FROM, TO, RouteStyle.FASTEST);
    assertEquals(0, p.getErrorCode());
    assertEquals(8, p.getNumSegments());
    // There is one search point per shape point, 18 of each over the 8 segments, and the last
    // search point is TO.
    assertEquals(18, p.getSearchPts().size());
    assertEquals(18, p.getShapePts().getLatLonPts().size());
    LatLonPoint last = (LatLonPoint)p.getSearchPts().lastElement();
    assertEquals(37.78142, last.getLat(), 1e-6);
    assertEquals(-122.39879, last.getLon(), 1e-6);
    // the ramp: 5th & Harrison, its bend, I-80
    Vector ramp = p.getSegmentAt(6).getSerachPointVector();
    assertEquals(3, ramp.size());
    assertEquals(37.78, ((LatLonPoint)ramp.get(1)).getLat(), 1e-6);
    assertEquals(-122.40048, ((LatLonPoint)ramp.get(2)).getLon(), 1e-6);
  }

  @Test
  public void snapsAPointToTheNearestStreetAddress() throws Exception
  {
    ProxyAddress a = SnapProxy.convert(new ProxyAddress(37.7852, -122.4072), "GDT");
    // The point snaps to 27 ELLIS ST. Its latitude moves onto the street, from 37.7852 to
    // 37.78539, while the longitude is kept.
    assertEquals("27", a.getStreetNumber());
    assertEquals("ELLIS ST", a.getStreetName());
    assertEquals("94102", a.getZip());
    assertEquals(37.78539, a.getLat(), 1e-6);
    assertEquals(-122.4072, a.getLon(), 1e-6);
    // A point at 37.0, -122.0 snaps to nothing and gives null.
    assertNull(SnapProxy.convert(new ProxyAddress(37.0, -122.0), "GDT"));
    // SnapProxy.main's sample point
    a = SnapProxy.convert(new ProxyAddress("1100 S MAIN ST", "SALINAS", "CA", "", 36.6595, -121.658547), "GDT");
    // The snap fills in the empty zip, 93901, as toString shows.
    assertEquals("1100 S MAIN ST, SALINAS, CA 93901", a.toString());
  }
}
