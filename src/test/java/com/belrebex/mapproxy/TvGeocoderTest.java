package com.belrebex.mapproxy;

import com.belrebex.mapproxy.route.routesegment.CrossAddress;
import com.belrebex.mapproxy.route.routesegment.CrossStreet;
import com.belrebex.mapproxy.route.routesegment.CrossStreetList;
import com.belrebex.mapproxy.util.EncodingUtil;
import com.belrebex.proxycommon.ProxyAddress;
import com.telenav.kernel.util.datatypes.TnContext;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The CN geocoder (TNGEO): street names go in hex-encoded (util/EncodingUtil); Chinese names take
 * the CN path, Latin ones the SP path.
 */
public class TvGeocoderTest
{
  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  static String hex(String s)
  {
    return EncodingUtil.EncodeUNICODE2Hex(s);
  }

  @Test
  public void geocodesChineseAndLatinAddresses() throws Exception
  {
    // The door number is plain, the street is hex-encoded, and city and state form one
    // comma-separated string; the point is checked within 1e-4 degrees, about 11 m.
    AddressStatus cn = TvGeocoder.geocoding("33 " + hex("东长安街"), "BEIJING, BEIJING", new TnContext());
    assertEquals(0, cn.getStatus());
    assertEquals(1, cn.getNumAddresses());
    ProxyAddress a = cn.getFirstAddress();
    assertEquals("东长安街", a.getStreetName());
    assertEquals(39.90817, a.getLatLon().getLat(), 1e-4);
    assertEquals(116.40932, a.getLatLon().getLon(), 1e-4);

    // the city check corrects "san fran" to SAN FRANCISCO before the SP look-ups
    AddressStatus sp = TvGeocoder.geocoding("870 " + hex("MARKET ST"), "san fran, CA", new TnContext());
    assertEquals(1, sp.getNumAddresses());
    a = sp.getFirstAddress();
    assertEquals("MARKET ST", a.getStreetName());
    assertEquals("870", a.getStreetNumber());
    assertEquals(37.78489, a.getLatLon().getLat(), 1e-4);
    assertEquals(-122.40723, a.getLatLon().getLon(), 1e-4);
  }

  @Test
  public void geocodesIntersectionsJoinedByAtAndOrAtSign() throws Exception
  {
    // Each connector must split main and cross street the same way; the connector is the assert
    // message, so a failure names it.
    String[] connectors = { " at ", " and ", " @ " };
    for (int i = 0; i < connectors.length; i++)
    {
      AddressStatus s = TvGeocoder.geocoding(hex("王府井大街") + connectors[i] + hex("金鱼"), "BEIJING, BEIJING", new TnContext());
      assertEquals(connectors[i], 1, s.getNumAddresses());
      // 金鱼 is only a prefix, and the full cross-street name comes back with the crossing's point.
      assertEquals("金鱼胡同", s.getFirstAddress().getXstreetName());
      assertEquals(39.91400, s.getFirstAddress().getLatLon().getLat(), 1e-6);
    }
  }

  @Test
  public void skipsPrefixMatchesThatLackTheDoorNumber() throws Exception
  {
    // DONG matches DONGCHANGAN JIE (1-60) and DONGDAN BEIDAJIE (1-199): only the second has 100
    AddressStatus s = TvGeocoder.geocoding("100 " + hex("DONG"), "BEIJING, BEIJING", new TnContext());
    assertEquals(1, s.getNumAddresses());
    assertEquals("DONGDAN BEIDAJIE", s.getFirstAddress().getStreetName());
    assertEquals(39.91285, s.getFirstAddress().getLatLon().getLat(), 1e-4);
  }

  @Test
  public void listsStreetsByPrefix() throws Exception
  {
    // A Chinese prefix returns the CN street, and the Latin prefix D returns three SP streets in
    // the order asserted, which is not alphabetical.
    Vector cn = TvGeocoder.findStreetWithPrefix("BEIJING", "BEIJING", hex("灯市"), new TnContext());
    assertEquals(1, cn.size());
    assertEquals("灯市口大街", cn.get(0));
    Vector sp = TvGeocoder.findStreetWithPrefix("BEIJING", "BEIJING", hex("D"), new TnContext());
    assertEquals(3, sp.size());
    assertEquals("DONGCHANGAN JIE", sp.get(0));
    assertEquals("DONGDAN BEIDAJIE", sp.get(1));
    assertEquals("DENGSHIKOU DAJIE", sp.get(2));
  }

  @Test
  public void findsCrossStreets() throws Exception
  {
    // Gives the main street's crossings whose names start with the second argument, each with its
    // point.
    CrossStreetList cn = TvGeocoder.findCrossStreets("BEIJING", "BEIJING", hex("王府井大街"), hex("金鱼"), new TnContext());
    assertEquals(1, cn.getNumElements());
    CrossStreet x = cn.elementAt(0);
    assertEquals("金鱼胡同", x.getCrossStreet());
    assertEquals("王府井大街", x.getMainStreet());
    assertEquals(39.91400, x.getLat(), 1e-6);
    assertEquals(116.41080, x.getLon(), 1e-6);

    // With prefixes for both streets, the Latin main street DONGDAN BEIDAJIE is paired with its
    // Chinese cross street.
    Vector sp = TvGeocoder.findCrossStreetsWithPrefix("BEIJING", "BEIJING", hex("DONGDAN"), hex("JIN"), new TnContext());
    assertEquals(1, sp.size());
    CrossAddress c = (CrossAddress)sp.get(0);
    assertEquals("金鱼胡同", c.getXStreet());
    assertEquals("DONGDAN BEIDAJIE", c.getMainStreet());
    assertEquals(116.41790, c.getLon(), 1e-6);

    // Given only 金鱼, the crossings come back with 金鱼胡同 as the main street and the other streets as
    // cross streets.
    Vector all = TvGeocoder.findCrossWithMainStreetPrefix("BEIJING", "BEIJING", hex("金鱼"), new TnContext());
    assertEquals(2, all.size());
    assertEquals("王府井大街", ((CrossAddress)all.get(0)).getXStreet());
    assertEquals("东单北大街", ((CrossAddress)all.get(1)).getXStreet());
    assertEquals("金鱼胡同", ((CrossAddress)all.get(1)).getMainStreet());
  }
}
