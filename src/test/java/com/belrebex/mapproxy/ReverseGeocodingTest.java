package com.belrebex.mapproxy;

import com.belrebex.mapproxy.datatypes.NearbyCrossItem;
import com.belrebex.mapproxy.datatypes.mapserverstatus.RGCStatus;
import com.belrebex.mapproxy.poicheck.PoiRecord;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.proxycommon.RGCAddress;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class ReverseGeocodingTest
{
  // map.txt: POI 101, 12 m off 640 MISSION ST; POI 104, off 760 HOWARD ST; POI 105, off 150 5TH ST
  static final LatLonPoint SOMA_COFFEE = new LatLonPoint(37.78765, -122.40074);
  static final LatLonPoint YERBA_BUENA = new LatLonPoint(37.78455, -122.40204);
  static final LatLonPoint NOODLES = new LatLonPoint(37.78265, -122.40590);

  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  static LatLonPoint pt(double lat, double lon)
  {
    return new LatLonPoint(lat, lon);
  }

  /**
   * Passes when the earth distance between the two points is under the given metres; on failure
   * the message prints both points.
   */
  static void assertNear(LatLonPoint expected, LatLonPoint actual, double metres)
  {
    assertTrue(actual + " is off " + expected, LatLonPoint.earthDistance(expected, actual) < metres);
  }

  @Test
  public void reverseGeocodesAPointToTheNearestStreetAndNumber() throws Exception
  {
    ReverseGeocodingStatus status = ReverseGeoCoder.reverseGeocoding(SOMA_COFFEE);
    assertEquals(ReverseGeocodingStatus.STATUS_OK, status.getStatusCode());
    ProxyAddress a = status.getAddressAt(0);
    assertEquals("MISSION ST", a.getStreetName());
    assertEquals("640", a.getStreetNumber());
    assertEquals("SAN FRANCISCO", a.getCity());
    assertEquals("3RD ST", status.getXStreetAt(0));
    // getDistanceAt gives the gap from the point to the address, 12 m within 1, as map.txt has it;
    // the address point must lie within 13 m of the input.
    assertEquals(12, status.getDistanceAt(0), 1);
    assertNear(SOMA_COFFEE, a.getLatLon(), 13);

    // The proxy call with radius 0.5 must agree with the static call; it reports SAN FRANCISCO in
    // the county field where the static address has the city.
    RGCStatus rgc = new MapserverProxy().queryRGC(SOMA_COFFEE, 0.5);
    assertEquals(0, rgc.status);
    RGCAddress r = (RGCAddress)rgc.addresses.get(0);
    assertEquals("MISSION ST", r.getStreetName());
    assertEquals("640", r.getStreetNumber());
    assertEquals("SAN FRANCISCO", r.getCounty());
    // queryNBX, given the same point and radius, returns the same street number.
    RGCStatus nbx = new MapserverProxy().queryNBX(SOMA_COFFEE, 0.5, -999.0, 0);
    assertEquals("640", ((RGCAddress)nbx.addresses.get(0)).getStreetNumber());
  }

  @Test
  public void headingPicksTheStreetRunningThatWayAtACrossing() throws Exception
  {
    // a few metres from Market/4th; 4TH ST runs NW (315), MARKET ST NE-SW; speed 20 is not a heading
    LatLonPoint p = pt(37.78600, -122.40566);
    // Speed 20 and heading 315 are passed after radius 0.5; at the crossing the NW heading selects
    // 4TH ST.
    ReverseGeocodingStatus status = ReverseGeoCoder.reverseGeocoding(p, ReverseGeoCoder.DEFAULT_DATA_SOURCE, 0.5, 20, 315);
    assertEquals("4TH ST", status.getAddressAt(0).getStreetName());
    // The proxy call, given 45 and 0 after the radius, picks MARKET ST, the NE-SW street.
    assertEquals("MARKET ST", ((RGCAddress)new MapserverProxy().queryRGC(p, 0.5, 45, 0).addresses.get(0)).getStreetName());
  }

  @Test
  public void batchReverseGeocodesEachRecordById() throws Exception
  {
    // Keys are Integer ids, each mapped to a Vector holding one PoiRecord that has only its point
    // set; the result maps the same ids to Vectors of filled records.
    Hashtable table = new Hashtable();
    table.put(new Integer(0), record(YERBA_BUENA));
    table.put(new Integer(1), record(NOODLES));
    // The static and proxy batch calls run on the same table and are checked identically in the
    // loop below.
    Hashtable[] results = { ReverseGeoCoder.BatchReverseGeocoding(table, ReverseGeoCoder.DEFAULT_DATA_SOURCE, 1.0),
        new MapserverProxy().queryBRG(table, ReverseGeoCoder.DEFAULT_DATA_SOURCE, 1.0) };
    for (int i = 0; i < results.length; i++)
    {
      PoiRecord howard = (PoiRecord)((Vector)results[i].get(new Integer(0))).get(0);
      PoiRecord fifth = (PoiRecord)((Vector)results[i].get(new Integer(1))).get(0);
      // Street, number and zip come back in the record's public fields, and m_Point must stay
      // within 13 m of the input.
      assertEquals("HOWARD ST", howard.m_sStreet);
      assertEquals("760", howard.m_sNumber);
      assertEquals("5TH ST", fifth.m_sStreet);
      assertEquals("150", fifth.m_sNumber);
      assertEquals("94103", fifth.m_sZip);
      assertNear(NOODLES, fifth.m_Point, 13);
    }
  }

  static Vector record(LatLonPoint p)
  {
    PoiRecord r = new PoiRecord();
    r.m_Point = p;
    Vector v = new Vector();
    v.add(r);
    return v;
  }

  @Test
  public void findsTheCityAndStateOfAPoint()
  {
    // findCityState returns a new address, while fillCityState sets city and state on the address
    // it is given; the Beijing point shows the lookup also covers the CN data.
    ProxyAddress sf = ReverseGeoCoder.findCityState(SOMA_COFFEE);
    assertEquals("SAN FRANCISCO", sf.getCity());
    assertEquals("CA", sf.getState());
    ProxyAddress beijing = new ProxyAddress(39.90830, 116.41500);
    ReverseGeoCoder.fillCityState(beijing);
    assertEquals("BEIJING", beijing.getCity());
    assertEquals("BEIJING", beijing.getState());
  }

  @Test
  public void findsTheCrossingsAroundAPointOnItsStreet() throws Exception
  {
    // on HOWARD ST between 4TH ST (37.78381,-122.40285) and 5TH ST (37.78216,-122.40510)
    NearbyCrossStatus status = NearbyCrossLookup.FindNearbyCross(pt(37.78299, -122.40398));
    // The point lies on HOWARD ST between two crossings, so one item names 4TH ST as the from
    // crossing and 5TH ST as the to crossing, each within 1 m.
    assertTrue(status.isSuccessful());
    assertEquals(1, status.getResponseCount());
    NearbyCrossItem item = (NearbyCrossItem)status.getNearbyCrossItems().get(0);
    assertEquals("HOWARD ST", item.getStreetName());
    assertEquals("4TH ST", item.getFromXStreetName());
    assertNear(pt(37.78381, -122.40285), item.getFromLL(), 1);
    assertEquals("5TH ST", item.getToXStreetName());
    assertNear(pt(37.78216, -122.40510), item.getToLL(), 1);
    assertTrue(item.TrustDirection());
    assertEquals("SAN FRANCISCO", item.getCity());
  }

  @Test
  public void filtersNearbyCrossingsByMainAndCrossStreet() throws Exception
  {
    // 40 m south-west of 4TH ST midway between HOWARD ST and MISSION ST, both within reach
    LatLonPoint p = pt(37.78412, -122.40387);
    // Without filters more than one crossing is found; naming 4TH ST as the main street and
    // MISSION ST among the cross streets leaves exactly one.
    assertTrue(new MapserverProxy().queryNBX(p).getResponseCount() > 1);
    Vector mission = new Vector();
    mission.add("MISSION ST");
    NearbyCrossStatus status = new MapserverProxy().queryNBX(p, "4TH ST", mission, null);
    assertEquals(1, status.getResponseCount());
    NearbyCrossItem item = (NearbyCrossItem)status.getNearbyCrossItems().get(0);
    assertEquals("4TH ST", item.getStreetName());
    assertEquals("HOWARD ST", item.getFromXStreetName());
    assertEquals("MISSION ST", item.getToXStreetName());
    // This form takes the cross street as text with a state; with FOLSOM ST no crossing near the
    // point qualifies, so the count is zero.
    assertEquals(0, NearbyCrossLookup.FindNearbyCross(p, "4TH ST", "FOLSOM ST,", "CA").getResponseCount());
  }

  @Test
  public void aPointFarFromEveryStreetIsNotFoundByEitherCaller()
  {
    LatLonPoint nowhere = pt(37.0, -120.0);
    // The static call gives STATUS_NOT_FOUND and the proxy gives 64 with NOT FOUND, even with the
    // wider 5.0 radius.
    assertEquals(ReverseGeocodingStatus.STATUS_NOT_FOUND, ReverseGeoCoder.reverseGeocoding(nowhere).getStatusCode());
    RGCStatus rgc = new MapserverProxy().queryRGC(nowhere, 5.0);
    assertEquals(64, rgc.status);
    assertEquals("NOT FOUND", rgc.errorMsg);
  }

  @Test
  public void refusesARadiusOverTheLimitAndAPointNoServerSetCovers()
  {
    // Radius 5.5 is refused with STATUS_OUT_BOUND although this point resolves at 0.5.
    assertEquals(ReverseGeocodingStatus.STATUS_OUT_BOUND,
        ReverseGeoCoder.reverseGeocoding(SOMA_COFFEE, ReverseGeoCoder.DEFAULT_DATA_SOURCE, 5.5).getStatusCode());
    // A point outside every server set gives status 192 with error code 103.
    RGCStatus rgc = new MapserverProxy().queryRGC(pt(48.85, 2.35), 0.5);
    assertEquals(192, rgc.status);
    assertEquals(103, rgc.cecCode.getError());
  }
}
