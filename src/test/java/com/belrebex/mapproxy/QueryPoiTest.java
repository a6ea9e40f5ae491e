package com.belrebex.mapproxy;

import com.belrebex.proxycommon.LatLonPoint;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

public class QueryPoiTest
{
  /** Market St / 4th St. */
  static final LatLonPoint MARKET_4TH = new LatLonPoint(37.78605, -122.40565);

  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  /**
   * Casts the i-th entry of the result's untyped item list to PoiItem.
   */
  static QueryPoi.PoiItem item(QueryPoi.PoiResult r, int i)
  {
    return (QueryPoi.PoiItem)r.getItems().get(i);
  }

  @Test
  public void findsPoisByNameInAPostalCode() throws Exception
  {
    // "street" matches two POIs in 94103; the second is checked for its point and its street
    // number, 870.
    QueryPoi.PoiResult r = QueryPoi.findPoiByPostalCode("street", "94103", "", 10, 0);
    assertFalse(r.hasError());
    assertEquals(2, r.getTotalNumber());
    assertEquals("FIFTH STREET NOODLES", item(r, 0).getName());
    assertEquals("MARKET STREET DELI", item(r, 1).getName());
    assertEquals(37.78497, item(r, 1).getPoint().getLat(), 1e-6);
    assertEquals(-122.40732, item(r, 1).getPoint().getLon(), 1e-6);
    assertEquals(870, item(r, 1).getStreetNo());
  }

  @Test
  public void findsPoisByCategoryInACountryStateAndCity() throws Exception
  {
    // The long array gives category ids 3 and 5; the two hits are checked for name, postal code
    // and street.
    QueryPoi.PoiResult r = QueryPoi.findPoiByRegion("", "US", "CA", "san francisco", "", 10, 0, new long[] { 3, 5 }, true);
    assertEquals(2, r.getTotalNumber());
    assertEquals("HOTEL FIFTY FIVE", item(r, 0).getName());
    assertEquals("94102", item(r, 0).getPostalCode());
    assertEquals("MUSEUM OF MODERN ART", item(r, 1).getName());
    assertEquals("3RD ST", item(r, 1).getStreet());
  }

  @Test
  public void findsPoisByKeywordNearAPointNearestFirst() throws Exception
  {
    // totalNumber counts every match, three, while the item list holds only two, so count and list
    // length can differ; the items come nearest first at about 177 and 467 m from Market/4th.
    QueryPoi.PoiResult r = QueryPoi.findPoiWithName(MARKET_4TH, "coffee", 1, 2);
    assertEquals(3, r.getTotalNumber());
    Vector items = r.getItems();
    assertEquals(2, items.size());
    assertEquals("ELLIS STREET COFFEE", item(r, 0).getName());
    assertEquals(177, item(r, 0).getDistance(), 2);
    assertEquals("SOMA COFFEE HOUSE", item(r, 1).getName());
    assertEquals(467, item(r, 1).getDistance(), 2);
    assertEquals(37.78765, item(r, 1).getPoint().getLat(), 1e-6);
  }

  @Test
  public void aKeywordNoPoiMatchesGivesAnEmptyResult() throws Exception
  {
    // A keyword with no match gives an empty result rather than an error.
    QueryPoi.PoiResult r = QueryPoi.findPoiWithName(MARKET_4TH, "pizza", 1);
    assertFalse(r.hasError());
    assertEquals(0, r.getTotalNumber());
    assertEquals(0, r.getItems().size());
  }
}
