/*
 * Checks MapProxy.findHighway for SAN FRANCISCO. Prefix 1 matches US-101, although its name does
 * not start with 1, and prefix 9 gives an empty list.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.datatypes.Country;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class MapProxyHighwayTest
{
  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  @Test
  public void findsTheCitysHighwaysByRouteNumberPrefix() throws Exception
  {
    Vector highways = MapProxy.findHighway("CA", "san francisco", "1", Country.UNITED_STATES);
    assertEquals(1, highways.size());
    assertEquals("US-101", highways.get(0));
  }

  @Test
  public void findsNothingForAPrefixNoHighwayHas() throws Exception
  {
    assertEquals(0, MapProxy.findHighway("CA", "san francisco", "9", Country.UNITED_STATES).size());
  }
}
