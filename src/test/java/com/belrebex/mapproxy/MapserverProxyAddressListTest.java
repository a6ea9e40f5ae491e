/*
 * Calls MapserverProxy's address-list queries directly and checks both the status field and the
 * result lists. The queries cover cities, streets, highways and cross streets by prefix, a street
 * near a point, a geocoded address, and the reply for an unknown prefix. cnCities builds and
 * parses a city-check request with CommProxy and CommParser to check that exchange on its own.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.datatypes.mapserverstatus.AddressListResult;
import com.belrebex.mapproxy.datatypes.mapserverstatus.GeocodingStatus;
import com.belrebex.mapproxy.route.routesegment.CrossAddress;
import com.belrebex.mapproxy.util.CommParser;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * Address lists on a MapserverProxy in the shipped (US) geocoding mode. In CN mode the calls go
 * through TvGeocoder (see TvGeocoderTest), and queryCities sends the TNGEO city check itself.
 */
public class MapserverProxyAddressListTest
{
  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  @Test
  public void listsCitiesStreetsHighwaysAndCrossStreets()
  {
    MapserverProxy proxy = new MapserverProxy();
    // Prefix SAN gives only SAN FRANCISCO; SOUTH SAN FRANCISCO does not start with it.
    AddressListResult r = proxy.queryCities("SAN", "CA", Country.UNITED_STATES);
    assertEquals(0, r.status);
    assertEquals("[SAN FRANCISCO]", r.resultList.toString());
    assertEquals("[MARKET ST]", proxy.queryStreets("MAR", "SAN FRANCISCO", "CA", Country.UNITED_STATES).resultList.toString());
    assertEquals("[I-80]", proxy.queryHighways("I", "SAN FRANCISCO", "CA", Country.UNITED_STATES, false).resultList.toString());
    // Cross streets come back as CrossAddress objects carrying the main street, the cross street
    // and the crossing point.
    r = proxy.queryCrossStreets("MI", "4TH ST", "SAN FRANCISCO", "CA", Country.UNITED_STATES);
    assertEquals(1, r.resultList.size());
    CrossAddress x = (CrossAddress)r.resultList.get(0);
    assertEquals("MISSION ST", x.getXStreet());
    assertEquals("4TH ST", x.getMainStreet());
    assertEquals(37.78493, x.getLat(), 1e-6);
    assertEquals(-122.40425, x.getLon(), 1e-6);
  }

  @Test
  public void findsAStreetNearAPointAndAnAddress()
  {
    MapserverProxy proxy = new MapserverProxy();
    // The reply's first address is on MISSION ST, within 1e-4 degrees (about 10 m) of 37.78592,
    // -122.40290.
    GeocodingStatus g = proxy.queryStreets("MISSION ST", new LatLonPoint(37.78600, -122.40300), Country.UNITED_STATES, false);
    assertEquals(0, g.status);
    ProxyAddress a = g.addresses.getFirstAddress();
    assertEquals("MISSION ST", a.getStreetName());
    assertEquals(37.78592, a.getLatLon().getLat(), 1e-4);
    assertEquals(-122.40290, a.getLatLon().getLon(), 1e-4);
    assertEquals("I-80", proxy.queryStreets("I-80", new LatLonPoint(37.78157, -122.40005), Country.UNITED_STATES, true)
        .addresses.getFirstAddress().getStreetName()); // true: highways only

    // queryAddressLocation takes the street line and the city line separately.
    g = proxy.queryAddressLocation("870 MARKET ST", "SAN FRANCISCO, CA", Country.UNITED_STATES);
    assertEquals(0, g.status);
    a = g.addresses.getFirstAddress();
    assertEquals("MARKET ST", a.getStreetName());
    assertEquals(37.78489, a.getLatLon().getLat(), 1e-4);
    assertEquals(-122.40723, a.getLatLon().getLon(), 1e-4);
  }

  @Test
  public void reportsACityPrefixNoCityHasAsNotFound() throws Exception
  {
    AddressListResult r = new MapserverProxy().queryCities("ZZ", "CA", Country.UNITED_STATES);
    // An unknown prefix gives status 64, cec 68 and the text NOT FOUND.
    assertEquals(64, r.status);
    assertEquals(68, r.cec);
    assertEquals("NOT FOUND", r.errorMsg);
    // CN mode: queryCities' own city check, "prefix,state", gives no city, which it reports as NOT FOUND
    assertEquals("[BEIJING|BEIJING]", cnCities("BEI", "BEIJING").toString());
    assertEquals("[SAN FRANCISCO|CA]", cnCities("SAN", "CA").toString());
    assertEquals(0, cnCities("ZZ", "CA").size());
  }

  /** The TNGEO city check as queryCities sends and parses it in CN mode. */
  static Vector cnCities(String prefix, String state) throws Exception
  {
    // The request is sent on a new CommProxy, and its response is read back from the same object,
    // so each call is one exchange.
    CommProxy cp = new CommProxy();
    cp.sendADRFindCityRequest(prefix, state);
    Vector cities = new Vector();
    // The parser appends to the given vector, which stays empty when the reply holds no city.
    CommParser.parseADRFindCityResponse(cp.getResponse(), cities);
    return cities;
  }
}
