/*
 * Stand-in for the public transport (ptp) map server's commands (part of the stand-in map
 * server, see MapServer): answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;

import java.util.Vector;

/**
 * PTP LLS, QBN, LAP and PTP. Stations and lines are matched by name prefix; each direction of a
 * line is its own BUSLINE record. Nothing found is answered S='ERROR' ERR_CODE='NOT FOUND'.
 */
public class Ptp
{
  /** Search radius in metres around the plan's ends when the request gives none. */
  static final double DEFAULT_RADIUS = 500;

  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    if (!"PTP".equals(svc))
      return null;
    MapData map = MapData.get();
    String line = MapServer.str(body, "LINE");
    TonVarArray result = new TonVarArray();
    if ("LLS".equals(cmd))
    {
      Vector stations = map.stationsByPrefix(line);
      for (int i = 0; i < stations.size(); i++)
        result.addValue(station((MapData.Station)stations.elementAt(i)));
    }
    else if ("QBN".equals(cmd) || "LAP".equals(cmd))
    {
      Vector lines = map.busLinesByPrefix(line);
      String direction = MapServer.str(body, "TYPE");
      for (int i = 0; i < lines.size(); i++)
      {
        MapData.BusLine b = (MapData.BusLine)lines.elementAt(i);
        if (direction != null && direction.length() > 0 && !direction.equals(b.direction))
          continue;
        TonObject o = new TonObject();
        MapServer.put(o, "BUS_NAME", b.name);
        MapServer.put(o, "BUS_SPAN_TIME", b.spanTime);
        if ("LAP".equals(cmd))
          MapServer.put(o, "STATIONS", stations(b, 0, b.stations.size() - 1, "POINTS", true));
        result.addValue(o);
      }
    }
    else if ("PTP".equals(cmd))
      plans(MapServer.str(body, "OLL"), MapServer.str(body, "DLL"), MapServer.str(body, "RAD"),
          MapServer.str(body, "RS"), "true".equals(MapServer.str(body, "LL")), result);
    else
      return null;
    if (result.getCount() == 0)
    {
      TocpMessage rep = MapServer.reply(svc, cmd, "ERROR");
      rep.m_Header.addKVP(rep.m_Header.createPair("ERR_CODE", new TonString("NOT FOUND")));
      return rep;
    }
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Body, "RESULT", result);
    return rep;
  }

  /** <STATION_NAME STATION_POINT=<LAT LON>> */
  static TonObject station(MapData.Station s)
  {
    TonObject o = new TonObject();
    MapServer.put(o, "STATION_NAME", s.name);
    MapServer.put(o, "STATION_POINT", MapServer.point(s.lat, s.lon));
    return o;
  }

  /**
   * The stations of a line from index 'from' to 'to', each with the line's shape from it to the
   * next station under pointsKey (the last station's is empty); with 'named' the LAP form (name
   * and point), else the PTP form (name and STATION_ID, the station's place in map.txt from 1).
   */
  static TonVarArray stations(MapData.BusLine b, int from, int to, String pointsKey, boolean named)
  {
    TonVarArray result = new TonVarArray();
    int k = 0;
    for (int i = from; i <= to; i++)
    {
      MapData.Station s = (MapData.Station)b.stations.elementAt(i);
      TonObject o = named ? station(s) : new TonObject();
      if (!named)
      {
        MapServer.put(o, "STATION_NAME", s.name);
        MapServer.put(o, "STATION_ID", String.valueOf(MapData.get().stations.indexOf(s) + 1));
      }
      TonVarArray points = new TonVarArray();
      while (k < b.lats.length && !at(b, k, s))
        k++;
      if (i < to)
      {
        MapData.Station next = (MapData.Station)b.stations.elementAt(i + 1);
        for (; k < b.lats.length; k++)
        {
          points.addValue(MapServer.point(b.lats[k], b.lons[k]));
          if (at(b, k, next))
            break;
        }
      }
      if (pointsKey != null)
        MapServer.put(o, pointsKey, points);
      result.addValue(o);
    }
    return result;
  }

  /** The shape point k of the line is the station's point. */
  static boolean at(MapData.BusLine b, int k, MapData.Station s)
  {
    return Math.abs(b.lats[k] - s.lat) < 1e-6 && Math.abs(b.lons[k] - s.lon) < 1e-6;
  }

  /**
   * Bus plans from the stations within the radius of the origin ("lat,lon" decimal) to those
   * within the radius of the destination: every line record that passes an origin station and
   * later a destination station; where no line does, two rides changing at a station that the
   * first line reaches after the origin and the second leaves before the destination. Each plan
   * is an array of rides (BUS_TYPE 1, BUS_NUM the line's name, DIRECTION, BUS_LINE_ID the
   * record's place in map.txt from 1, STATIONS ridden, with ROUTE_POINTS when LL is true); fewer
   * stops first, at most RS plans when RS is positive.
   */
  static void plans(String oll, String dll, String rad, String rs, boolean ll, TonVarArray result)
  {
    MapData map = MapData.get();
    double radius = rad == null || rad.trim().length() == 0 ? DEFAULT_RADIUS : Double.parseDouble(rad);
    Vector origins = near(oll, radius), destinations = near(dll, radius);
    Vector plans = new Vector(), stops = new Vector();
    for (int i = 0; i < map.busLines.size(); i++)
    {
      MapData.BusLine b = (MapData.BusLine)map.busLines.elementAt(i);
      int[] ride = ride(b, origins, destinations);
      if (ride != null)
        add(plans, stops, new Object[] { b, ride }, ride[1] - ride[0]);
    }
    boolean direct = !plans.isEmpty();
    for (int i = 0; !direct && i < map.busLines.size(); i++)
    {
      MapData.BusLine first = (MapData.BusLine)map.busLines.elementAt(i);
      for (int j = 0; j < map.busLines.size(); j++)
      {
        MapData.BusLine second = (MapData.BusLine)map.busLines.elementAt(j);
        if (first.name.equals(second.name))
          continue;
        for (int t = 0; t < first.stations.size(); t++)
        {
          Vector change = new Vector();
          change.addElement(first.stations.elementAt(t));
          int[] ride1 = ride(first, origins, change), ride2 = ride(second, change, destinations);
          if (ride1 != null && ride2 != null)
            add(plans, stops, new Object[] { first, ride1, second, ride2 }, ride1[1] - ride1[0] + ride2[1] - ride2[0]);
        }
      }
    }
    int max = rs == null || rs.trim().length() == 0 ? 0 : Integer.parseInt(rs.trim());
    for (int p = 0; p < plans.size() && (max <= 0 || p < max); p++)
    {
      Object[] plan = (Object[])plans.elementAt(p);
      TonVarArray rides = new TonVarArray();
      for (int r = 0; r < plan.length; r += 2)
      {
        MapData.BusLine b = (MapData.BusLine)plan[r];
        int[] ride = (int[])plan[r + 1];
        TonObject o = new TonObject();
        MapServer.put(o, "BUS_TYPE", "1");
        MapServer.put(o, "BUS_NUM", b.name);
        MapServer.put(o, "DIRECTION", b.direction);
        MapServer.put(o, "BUS_LINE_ID", String.valueOf(map.busLines.indexOf(b) + 1));
        MapServer.put(o, "STATIONS", stations(b, ride[0], ride[1], ll ? "ROUTE_POINTS" : null, false));
        rides.addValue(o);
      }
      result.addValue(rides);
    }
  }

  /** Stations within the radius of a "lat,lon" point, nearest first. */
  static Vector near(String latLon, double radius)
  {
    double[] ll = MapServer.decimal(latLon);
    return MapData.get().stationsNear(ll[0], ll[1], radius);
  }

  /** {board, alight} station indexes of the line: the first of 'from', then the first of 'to' after it; null if none. */
  static int[] ride(MapData.BusLine b, Vector from, Vector to)
  {
    for (int i = 0; i < b.stations.size(); i++)
      if (from.contains(b.stations.elementAt(i)))
        for (int j = i + 1; j < b.stations.size(); j++)
          if (to.contains(b.stations.elementAt(j)))
            return new int[] { i, j };
    return null;
  }

  /** Inserts a plan in order of its number of stops (stable). */
  static void add(Vector plans, Vector stops, Object[] plan, int n)
  {
    int i = 0;
    while (i < stops.size() && ((Integer)stops.elementAt(i)).intValue() <= n)
      i++;
    plans.insertElementAt(plan, i);
    stops.insertElementAt(new Integer(n), i);
  }
}
