/*
 * Checks the city and zip centroid look-ups against fixed coordinates: a listed city and zip come
 * back with their latitude and longitude, and an unlisted city comes back as null.
 */
package com.belrebex.mapproxy;

import org.junit.Test;

import static org.junit.Assert.*;

public class CentroidTableTest
{
  @Test
  public void readsTheCityAndZipCentroidsOfTheMap() throws Exception
  {
    CityCentroid city = CityCentroid.queryCityInfo("DALY CITY", "CA");
    assertEquals(37.68770, city.m_dblLat, 1e-9);
    assertEquals(-122.47020, city.m_dblLon, 1e-9);
    assertNull(CityCentroid.queryCityInfo("SAN JOSE", "CA"));

    ZipcodeCentroid zip = ZipcodeCentroid.queryZipcodeInfo("100006");
    assertEquals("BEIJING", zip.m_strCity);
    assertEquals(39.91300, zip.m_dblLat, 1e-9);
    assertEquals(116.41100, zip.m_dblLon, 1e-9);
  }
}
