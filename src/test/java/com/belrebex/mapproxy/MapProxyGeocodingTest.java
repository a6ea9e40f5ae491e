/*
 * Checks the address look-ups of MapProxy and AddressLookup against the map's data. These cover
 * city, street, highway and cross-street lists by prefix, city or zip, house-number and two-line
 * geocoding, a street near a point, and the batch forms. ProxyAddress parsing, LatLonPoint
 * equality and AddressStatus parsing are checked directly, as are the status codes for missing
 * input and unknown streets.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.mapproxy.route.routesegment.CrossAddress;
import com.belrebex.mapproxy.route.routesegment.CrossStreet;
import com.belrebex.mapproxy.route.routesegment.CrossStreetList;
import com.belrebex.mapproxy.route.routesegment.StreetRegion;
import com.belrebex.mapproxy.route.routesegment.StreetRegionList;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MapProxyGeocodingTest
{
  private static final Country US = Country.UNITED_STATES;

  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  /**
   * Compares a point to five decimals, about a metre.
   */
  private static void assertAt(double lat, double lon, LatLonPoint p)
  {
    assertEquals(lat, p.getLat(), 1e-5);
    assertEquals(lon, p.getLon(), 1e-5);
  }

  @Test
  public void findsTheCitiesOfAStateByPrefix() throws Exception
  {
    // The prefix is matched regardless of case: s gives the three CA cities that start with S, in
    // this order.
    assertEquals(Arrays.asList(new String[] { "SAN FRANCISCO", "SOUTH SAN FRANCISCO", "SALINAS" }),
        MapProxy.findCityWithPrefix("CA", "s", US));
  }

  @Test
  public void findsTheStreetsOfACityByPrefix() throws Exception
  {
    // City and prefix may both be given in lower case.
    assertEquals(Arrays.asList(new String[] { "MARKET ST", "MISSION ST" }),
        MapProxy.findStreetWithPrefix("CA", "san francisco", "m", US));
  }

  @Test
  public void findsAStreetInTheNearbyCitiesOnlyWhenExtended() throws Exception
  {
    // With false, the look-up stays in DALY CITY and finds no MARKET street. With true, it also
    // finds MARKET ST in SAN FRANCISCO.
    assertEquals(0, MapProxy.findStreetWithNearbyCity("CA", "DALY CITY", "MARKET", US, false).getNumElements());
    StreetRegionList found = MapProxy.findStreetWithNearbyCities("CA", "DALY CITY", "MARKET", true);
    assertEquals(1, found.getNumElements());
    StreetRegion r = found.elementAt(0);
    assertEquals("MARKET ST", r.getStreet());
    assertEquals("SAN FRANCISCO", r.getCity());
    assertEquals(US, r.getCountry());
  }

  @Test
  public void findsTheHighwaysOfTheNearbyCities() throws Exception
  {
    // The nearby-cities highway search gives I-80 for prefix I, reported in SAN FRANCISCO.
    StreetRegionList found = MapProxy.findHighwayWithNearbyCity("CA", "DALY CITY", "I", US, true);
    assertEquals(1, found.getNumElements());
    assertEquals("I-80", found.elementAt(0).getStreet());
    assertEquals("SAN FRANCISCO", found.elementAt(0).getCity());
  }

  @Test
  public void findsTheCrossStreetsOfAStreet() throws Exception
  {
    CrossStreetList all = MapProxy.findCrossStreet("CA", "SAN FRANCISCO", "ELLIS ST", US);
    assertEquals(2, all.getNumElements());
    // The cross streets of ELLIS ST come in this order, each with the longitude of its crossing.
    assertEquals("MARKET ST", all.elementAt(0).getCrossStreet());
    assertEquals(-122.40655, all.elementAt(0).getLon(), 1e-5);
    assertEquals("CYRIL MAGNIN ST", all.elementAt(1).getCrossStreet());
    assertEquals(-122.40805, all.elementAt(1).getLon(), 1e-5);

    // The prefix form returns CrossAddress objects rather than a CrossStreetList. C keeps only
    // CYRIL MAGNIN ST, and the form without a prefix keeps both.
    Vector c = MapProxy.findCrossStreetsWithPrefix("CA", "SAN FRANCISCO", "ELLIS ST", "C", US);
    assertEquals(1, c.size());
    assertEquals("CYRIL MAGNIN ST", ((CrossAddress)c.get(0)).getXStreet());
    assertEquals(2, MapProxy.findCrossStreetsWithPrefix("CA", "SAN FRANCISCO", "ELLIS ST", US).size());
  }

  @Test
  public void findsAHouseNumberAlongTheStreetsRange() throws Exception
  {
    // House 700 lies on MARKET ST at 37.78770, -122.40340, and house 800 lands at Market and 4th.
    AddressStatus status = MapProxy.addressLookup("CA", "SAN FRANCISCO", "MARKET ST", "700", US);
    assertEquals(0, status.getStatus());
    assertEquals("700 MARKET ST", status.getFirstAddress().getFirstLine());
    assertAt(37.78770, -122.40340, status.getFirstAddress().getLatLon());
    assertAt(37.78605, -122.40565, AddressLookup.findStreetAddress("CA", "SAN FRANCISCO", "MARKET ST", "800", US).getLatLon());
  }

  @Test
  public void geocodesTwoLines() throws Exception
  {
    // In two-line geocoding, the first line yields the upper-case street name MARKET ST and the
    // second line yields the city.
    AddressStatus status = MapProxy.geocoding("800 Market St", "San Francisco, CA 94103", US, "NavTech", null);
    assertEquals(0, status.getStatus());
    ProxyAddress a = status.getFirstAddress();
    assertEquals("MARKET ST", a.getStreetName());
    assertEquals("SAN FRANCISCO", a.getCity());
    assertAt(37.78605, -122.40565, a.getLatLon());
  }

  @Test
  public void aFirstLineWithOuterBlanksOrALeadingCommaKeepsItsNumberAndCrossStreet()
  {
    // The leading blank is dropped before the number is split off.
    ProxyAddress a = new ProxyAddress(" 20 ELLIS ST", "SAN FRANCISCO", "CA", "94102");
    assertEquals("20", a.getStreetNumber());
    assertEquals("ELLIS ST", a.getStreetName());
    // A leading comma is skipped, and AT splits the street from the cross street.
    a = new ProxyAddress(", MAIN ST AT OAK ST", "SAN FRANCISCO", "CA", "94102");
    assertEquals("MAIN ST", a.getStreetName());
    assertEquals("OAK ST", a.getXstreetName());
  }

  @Test
  public void equalPointsHashAlikeAndAddressesNotYetGeocodedCompareByTheirText()
  {
    // The latitudes differ by 2e-7, so the two points compare equal. They must therefore hash
    // alike, as the equals and hashCode contract requires.
    LatLonPoint a = new LatLonPoint(37.1234999, -122.4), b = new LatLonPoint(37.1235001, -122.4);
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    // Neither address has coordinates, so they are compared by their text, which differs.
    assertFalse(new ProxyAddress("20 ELLIS ST", "SAN FRANCISCO", "CA", "94102").equals(new ProxyAddress("1100 S MAIN ST", "SALINAS", "CA", "93901")));
  }

  @Test
  public void validatedCandidatesWithACodeOutsideTheMessageTableAreStillReturned()
  {
    // Error code 20 has no message of its own, yet the candidate is still returned with Unknown
    // status code (20).
    AddressStatus st = AddressStatus.parseValidateResponse("TADR|%S=OK%N=2|%ErrCode=20%ErrMsg=FUZZY|%STREET=MAIN ST%CITY=SAN JOSE%STATE=CA||", new ProxyAddress());
    assertEquals(1, st.getNumAddresses());
    assertEquals("Unknown status code (20)", st.getFirstAddress().getErrorMessage());
  }

  @Test
  public void findsTheStreetAroundAPoint() throws Exception
  {
    // MARKET STREET DELI, 870 MARKET ST, 12 m off the street
    AddressStatus status = MapProxy.findStreetAroundLatLon("MARKET ST", new LatLonPoint(37.78497, -122.40732), false, US);
    assertEquals(0, status.getStatus());
    assertEquals("MARKET ST", status.getFirstAddress().getStreetName());
    assertEquals("870", status.getFirstAddress().getStreetNumber());
    assertAt(37.78490, -122.40722, status.getFirstAddress().getLatLon());
  }

  @Test
  public void findsByZip() throws Exception
  {
    // In the zip forms, the zip takes the place of city and state; the lower-case prefix e matches
    // ELLIS ST.
    assertEquals(Arrays.asList(new String[] { "ELLIS ST" }), MapProxy.findStreetWithZip("94102", "e", US));
    assertEquals(Arrays.asList(new String[] { "I-80" }), MapProxy.findHighwayWithZip("94107", "I"));
    assertEquals(2, MapProxy.findCrossStreetWithZip("94102", "ELLIS ST").getNumElements());
    Vector m = MapProxy.findCrossStreetsWithPrefixAndZip("94102", "ELLIS ST", "M");
    assertEquals(1, m.size());
    assertEquals("MARKET ST", ((CrossAddress)m.get(0)).getXStreet());
    assertEquals(2, MapProxy.findCrossStreetsWithZip("94102", "ELLIS ST", US).size());
    // House 1 of ELLIS ST lies at its crossing with MARKET ST, -122.40655.
    assertAt(37.78539, -122.40655, MapProxy.addressLookupWithZip("94102", "ELLIS ST", "1").getFirstAddress().getLatLon());
    assertAt(37.78539, -122.40655, MapProxy.findStreetAddressWithZip("94102", "ELLIS ST", "1").getLatLon());
  }

  @Test
  public void batchesStreetAndCrossStreetLookUps() throws Exception
  {
    Vector in = new Vector();
    in.add(input("MA", null));
    in.add(input("E", null));
    // There is one result per input, in input order, and each element is that input's list of
    // streets.
    Vector streets = AddressLookup.batchFindStreetWithPrefix(in);
    assertEquals(Arrays.asList(new String[] { "MARKET ST" }), streets.get(0));
    assertEquals(Arrays.asList(new String[] { "ELLIS ST" }), streets.get(1));

    in.clear();
    in.add(input("ELLIS ST", "C"));
    // For cross streets, each element is a CrossStreetList. With prefix C, its first entry is
    // CYRIL MAGNIN ST with its crossing point.
    CrossStreet x = ((CrossStreetList)AddressLookup.batchFindCrossStreet(in).get(0)).elementAt(0);
    assertEquals("CYRIL MAGNIN ST", x.getCrossStreet());
    assertEquals(37.78539, x.getLat(), 1e-5);
    assertEquals(-122.40805, x.getLon(), 1e-5);
  }

  /**
   * Builds a US, CA, SAN FRANCISCO input. cross may be null for street-only look-ups.
   */
  private static AddressLookupInput input(String street, String cross)
  {
    AddressLookupInput i = new AddressLookupInput();
    i.country = "US";
    i.province = "CA";
    i.city = "SAN FRANCISCO";
    i.street = street;
    i.crossStreet = cross;
    return i;
  }

  @Test
  public void missingInputsAreRefusedBeforeSending() throws Exception
  {
    // An empty city or an empty house number gives status 6.
    assertEquals(6, MapProxy.addressLookup("CA", "", "MARKET ST", "700", US).getStatus());
    assertEquals(6, MapProxy.addressLookup("CA", "SAN FRANCISCO", "MARKET ST", "", US).getStatus());
    // A blank second line also gives 6, with no addresses.
    AddressStatus blank = MapProxy.geocoding("700 MARKET ST", " ", US, "NavTech", null);
    assertEquals(6, blank.getStatus());
    assertEquals(0, blank.getNumAddresses());
  }

  @Test
  public void aStreetTheMapLacksIsNotFound() throws Exception
  {
    // An unknown street gives STREET_NOT_FOUND in both forms, NOT_FOUND near a point, and an empty
    // prefix list.
    assertEquals(ProxyAddress.STREET_NOT_FOUND, MapProxy.addressLookup("CA", "SAN FRANCISCO", "NOWHERE ST", "1", US).getStatus());
    assertEquals(ProxyAddress.STREET_NOT_FOUND, MapProxy.geocoding("1 NOWHERE ST", "SAN FRANCISCO, CA", US, "NavTech", null).getStatus());
    assertEquals(ProxyAddress.NOT_FOUND, MapProxy.findStreetAroundLatLon("NOWHERE ST", new LatLonPoint(37.785, -122.405), false, US).getStatus());
    assertEquals(0, MapProxy.findStreetWithPrefix("CA", "SAN FRANCISCO", "NOWHERE", US).size());
  }
}
