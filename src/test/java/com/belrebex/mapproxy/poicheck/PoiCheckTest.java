/*
 * Tests PoiCheck.updatePOI, which rewrites the PoiRecords of the vector in place: one whose number
 * and street geocode keeps status 0 and its address, one with a misspelt street takes the street,
 * cross street and zip near its point with status 13, and both points move about 12 m.
 */
package com.belrebex.mapproxy.poicheck;

import com.belrebex.mapproxy.StandIn;
import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.proxycommon.LatLonPoint;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class PoiCheckTest
{
  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  /**
   * Builds a San Francisco, CA, US record; only the number, street, zip and point vary between
   * tests.
   */
  static PoiRecord poi(String number, String street, String zip, double lat, double lon)
  {
    PoiRecord r = new PoiRecord();
    r.m_sNumber = number;
    r.m_sStreet = street;
    r.m_sCity = "SAN FRANCISCO";
    r.m_sState = "CA";
    r.m_sZip = zip;
    r.m_Country = Country.UNITED_STATES;
    r.m_Point = new LatLonPoint(lat, lon);
    return r;
  }

  @Test
  public void keepsGeocodedRecordsAndRepairsTheOthersFromTheNearestStreet() throws Exception
  {
    // map.txt POIs 103 (40 ELLIS ST) and 104 (760 HOWARD ST, here misspelt), each 12 m off its address
    Vector pois = new Vector();
    pois.add(poi("40", "ELLIS ST", "94102", 37.78550, -122.40754));
    pois.add(poi("760", "HOWRD ST", "94103", 37.78455, -122.40204));
    PoiCheck.updatePOI(pois);

    PoiRecord ellis = (PoiRecord)pois.get(0);
    assertEquals(0, ellis.m_nStatus);
    assertEquals("ELLIS ST", ellis.m_sStreet);
    assertEquals("40", ellis.m_sNumber);
    // The point moves onto the street: it ends 12 m, give or take 1, from where it started.
    assertEquals(12, LatLonPoint.earthDistance(new LatLonPoint(37.78550, -122.40754), ellis.m_Point), 1);

    PoiRecord howard = (PoiRecord)pois.get(1);
    assertEquals(13, howard.m_nStatus);
    assertEquals("HOWARD ST", howard.m_sStreet);
    assertEquals("760", howard.m_sNumber);
    assertEquals("4TH ST", howard.m_sXStreet);
    assertEquals("94103", howard.m_sZip);
    assertEquals(12, LatLonPoint.earthDistance(new LatLonPoint(37.78455, -122.40204), howard.m_Point), 1);
  }

  @Test
  public void aPointIsNoDistanceFromItself()
  {
    LatLonPoint p = new LatLonPoint(37.77537, -122.40754);
    assertEquals(0, LatLonPoint.earthDistance(p, p), 1e-6);
  }
}
