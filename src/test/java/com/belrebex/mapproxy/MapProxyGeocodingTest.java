package com.belrebex.mapproxy;

import com.belrebex.mapproxy.datatypes.Country;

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

  @Test
  public void findsTheCitiesOfAStateByPrefix() throws Exception
  {
    assertEquals(Arrays.asList(new String[] { "SAN FRANCISCO", "SOUTH SAN FRANCISCO" }),
        MapProxy.findCityWithPrefix("CA", "s", US));
  }

  @Test
  public void findsTheStreetsOfACityByPrefix() throws Exception
  {
    assertEquals(Arrays.asList(new String[] { "MARKET ST", "MISSION ST" }),
        MapProxy.findStreetWithPrefix("CA", "san francisco", "m", US));
  }
}
