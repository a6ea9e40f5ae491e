package com.belrebex.mapproxy;

import com.belrebex.mapproxy.datatypes.mapserverstatus.PtpResponse;
import com.belrebex.mapproxy.datatypes.ptp.Bus;
import com.belrebex.mapproxy.datatypes.ptp.PtpInput;
import com.belrebex.mapproxy.datatypes.ptp.Station;
import com.belrebex.proxycommon.LatLonPoint;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/** Public transport in the CN server set, against the Beijing stations and bus lines of map.txt. */
public class PublicTransportTest
{
  @BeforeClass
  public static void startStandIn()
  {
    StandIn.start();
  }

  @Test
  public void findsStationsByName()
  {
    // A name that exactly one station has gives one result; its point is checked within 1e-6
    // degrees, about a tenth of a metre.
    PtpResponse r = new MapserverProxy().ptpQueryStaions("王府井");
    assertEquals(0, r.status);
    assertEquals(1, r.getResultNum());
    Station s = (Station)r.getResults().get(0);
    assertEquals("王府井", s.getName());
    assertEquals(39.90822, s.getPoint().getLat(), 1e-6);
    assertEquals(116.41130, s.getPoint().getLon(), 1e-6);
  }

  @Test
  public void reportsAStationNameNoStationHasAsNotFound()
  {
    PtpResponse r = new MapserverProxy().ptpQueryStaions("西单");
    // 64 with the message NOT FOUND is the proxy's no-match answer; the reverse-geocoding tests
    // see the same pair.
    assertEquals(64, r.status);
    assertEquals("NOT FOUND", r.errorMsg);
    assertEquals(0, r.getResultNum());
  }

  @Test
  public void findsABusLineInOneDirection()
  {
    // The second argument selects one direction of the line, and a single Bus comes back with its
    // service span as a text range.
    PtpResponse r = new MapserverProxy().ptpQueryBusLine("52路", "1");
    assertEquals(0, r.status);
    assertEquals(1, r.getResultNum());
    Bus b = (Bus)r.getResults().get(0);
    assertEquals("52路", b.getName());
    assertEquals("05:30-22:30", b.getSpanTime());
  }

  @Test
  public void givesALineWithItsStationsAndShape()
  {
    PtpResponse r = new MapserverProxy().ptpQueryStaionsAndRoutePoints("108路");
    // The line query yields two results; only the first, running from 东单 to 灯市口, is checked.
    assertEquals(2, r.getResultNum());
    Bus b = (Bus)r.getResults().get(0);
    assertEquals("东单", b.getFromStationName());
    assertEquals("灯市口", b.getToStationName());
    // getStation is zero-based, so index 1 is the stop after the starting station 东单.
    assertEquals("金鱼胡同", b.getStation(1).getName());
    assertEquals(39.91400, b.getStation(1).getPoint().getLat(), 1e-6);
    // from 东单 the shape turns north at the Dongdan crossing before it reaches 金鱼胡同
    Vector shape = b.getStation(0).getRoutePoints();
    // Route points belong to a station and lead on to the next stop: three points, where the
    // middle one holds the turn's longitude and the last one sits on 金鱼胡同's latitude 39.91400.
    assertEquals(3, shape.size());
    assertEquals(116.41800, ((LatLonPoint)shape.get(1)).getLon(), 1e-6);
    assertEquals(39.91400, ((LatLonPoint)shape.get(2)).getLat(), 1e-6);
  }

  @Test
  public void plansOneRideOrAChangeOfLineAtDongdan()
  {
    MapserverProxy proxy = new MapserverProxy();
    // 天安门东 -> 建国门: 1路 alone
    PtpResponse r = proxy.ptpQueryTransportationPlanning(
        new PtpInput("39.90802,116.40280", "39.90868,116.43300", "300", "5", "", "500", false, false, true));
    assertEquals(0, r.status);
    assertEquals(1, r.getResultNum());
    // Each result is one plan: a Vector of Bus legs in riding order, here a single leg.
    Vector plan = (Vector)r.getResults().get(0);
    assertEquals(1, plan.size());
    Bus ride = (Bus)plan.get(0);
    assertEquals("1路", ride.getNum());
    assertEquals("0", ride.getDirection());
    assertEquals(4, ride.getStationNum());
    assertEquals("天安门东", ride.getFromStationName());
    assertEquals("建国门", ride.getToStationName());
    // The leg's first station carries its route points, just as in the line query above.
    assertEquals(3, ride.getStation(0).getRoutePoints().size());

    // 王府井 -> 灯市口: 1路 or 52路 to 东单, then 108路
    r = proxy.ptpQueryTransportationPlanning(
        new PtpInput("39.90822,116.41130", "39.91700,116.41781", "300", "5", "", "500", false, false));
    // Both plans change to 108路 at 东单 and differ only in the first leg; the two asserts after the
    // loop fix their order, 1路 before 52路.
    assertEquals(2, r.getResultNum());
    for (int i = 0; i < 2; i++)
    {
      plan = (Vector)r.getResults().get(i);
      assertEquals(2, plan.size());
      assertEquals("王府井", ((Bus)plan.get(0)).getFromStationName());
      assertEquals("东单", ((Bus)plan.get(0)).getToStationName());
      assertEquals("108路", ((Bus)plan.get(1)).getNum());
      assertEquals("东单", ((Bus)plan.get(1)).getFromStationName());
      assertEquals("灯市口", ((Bus)plan.get(1)).getToStationName());
    }
    assertEquals("1路", ((Bus)((Vector)r.getResults().get(0)).get(0)).getNum());
    assertEquals("52路", ((Bus)((Vector)r.getResults().get(1)).get(0)).getNum());
  }
}
