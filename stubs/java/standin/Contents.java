/*
 * Stand-in for the contents and vectormap map servers' commands (part of the stand-in map
 * server, see MapServer): answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonBinary;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;

import java.util.Vector;

/**
 * CONTENT SRC and VECMAP VEC.
 */
public class Contents
{
  /** Metres per degree as the client converts a box into a width and margins. */
  static final double METRES_PER_DEGREE = 111320.0006;

  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    if ("CONTENT".equals(svc) && "SRC".equals(cmd))
      return contents(svc, cmd, body);
    if ("VECMAP".equals(svc) && "VEC".equals(cmd))
      return vectorMap(svc, cmd, body);
    return null;
  }

  /**
   * The street pieces (node to node) in the band around SEGPOINTS, one feature each, filtered by
   * PRIORITY (digits) and PARAM (road types), with traffic (FLOWSET, ALERTSET) when UT and only
   * TMC streets when TMC; the background areas too when TWOD. One point (the box forms): the box
   * of WIDTH across and the margins up and down; several: the corridor of WIDTH along them, its
   * ends pushed out by the margins (OMARGIN before the first point, DMARGIN after the last). The
   * hulls are the band's bounding rectangle. Nothing inside: no FEATSARRAY; negative WIDTH:
   * S='Error'.
   */
  static TocpMessage contents(String svc, String cmd, TonObject body)
  {
    TonVarArray seg = (TonVarArray)body.getFirstValue("SEGPOINTS");
    double width = Double.parseDouble(MapServer.str(body, "WIDTH"));
    if (seg == null || seg.getCount() == 0 || width < 0)
      return MapServer.reply(svc, cmd, "Error");
    int n = seg.getCount();
    double[] lats = new double[n], lons = new double[n];
    for (int i = 0; i < n; i++)
    {
      double[] p = MapServer.latLon(seg.at(i));
      lats[i] = p[0];
      lons[i] = p[1];
    }
    double[] bandLats = lats.clone(), bandLons = lons.clone();
    if (n > 1)
    {
      extend(bandLats, bandLons, 0, 1, margin(body, "OMARGIN"));
      extend(bandLats, bandLons, n - 1, n - 2, margin(body, "DMARGIN"));
    }
    double minLat = 90, minLon = 180, maxLat = -90, maxLon = -180;
    for (int i = 0; i < n; i++)
    {
      minLat = Math.min(minLat, bandLats[i] - width / 2 / METRES_PER_DEGREE);
      maxLat = Math.max(maxLat, bandLats[i] + width / 2 / METRES_PER_DEGREE);
      minLon = Math.min(minLon, bandLons[i] - width / 2 / METRES_PER_DEGREE);
      maxLon = Math.max(maxLon, bandLons[i] + width / 2 / METRES_PER_DEGREE);
    }
    if (n == 1)
    {
      minLat = lats[0] - margin(body, "DMARGIN") / METRES_PER_DEGREE;
      maxLat = lats[0] + margin(body, "OMARGIN") / METRES_PER_DEGREE;
    }
    String priorities = MapServer.str(body, "PRIORITY");
    TonObject roadTypes = (TonObject)body.getFirstValue("PARAM");
    boolean useTraffic = body.getFirstValue("UT") != null, tmcOnly = body.getFirstValue("TMC") != null;
    TonVarArray roads = new TonVarArray();
    Vector streets = MapData.get().streets;
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Street s = (MapData.Street)streets.elementAt(i);
      int[] attr = Routing.roadAttributes(s);
      MapData.Traffic t = traffic(s);
      if ((priorities != null && priorities.indexOf(String.valueOf(attr[0])) < 0)
          || (roadTypes != null && roadTypes.getFirstValue(String.valueOf(s.roadType)) == null)
          || (tmcOnly && t == null))
        continue;
      Vector pieces = MapData.pieces(s);
      for (int j = 0; j < pieces.size(); j++)
      {
        MapData.Edge e = (MapData.Edge)pieces.elementAt(j);
        if (n == 1 ? !inBox(e, minLat, minLon, maxLat, maxLon) : !inCorridor(e, bandLats, bandLons, width))
          continue;
        TonObject f = new TonObject(), featattr = new TonObject(), roadattr = new TonObject();
        MapServer.put(featattr, "PRIO", String.valueOf(attr[0]));
        MapServer.put(featattr, "DIM", "1");
        MapServer.put(featattr, "FEATYPE", "2");
        MapServer.put(featattr, "FLAG1", s.oneway ? "1" : "2");
        MapServer.put(f, "FEATATTR", featattr);
        MapServer.put(roadattr, "RT", String.valueOf(s.roadType));
        MapServer.put(roadattr, "RST", "0");
        MapServer.put(roadattr, "SC", String.valueOf(attr[1]));
        MapServer.put(f, "ROADATTR", roadattr);
        MapServer.put(f, "SHAPE", shape(e.lats, e.lons));
        MapServer.put(f, "MFID", (t == null ? "" : t.tmcId) + "::" + s.id);
        MapServer.put(f, "NAME", names(s, null));
        if (useTraffic && t != null)
          trafficSets(f, t);
        roads.addValue(f);
      }
    }
    TonVarArray groups = new TonVarArray();
    if (roads.getCount() > 0)
      groups.addValue(roads);
    TonVarArray areas = "TRUE".equals(MapServer.str(body, "TWOD")) ? areas(minLat, minLon, maxLat, maxLon, false) : null;
    if (areas != null && areas.getCount() > 0)
      groups.addValue(areas);
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    String hull = "5," + MapServer.e5(minLat, minLon) + "," + Math.round((maxLat - minLat) * 1e5) + ",0,0,"
        + Math.round((maxLon - minLon) * 1e5) + "," + Math.round((minLat - maxLat) * 1e5) + ",0,0,"
        + Math.round((minLon - maxLon) * 1e5);
    MapServer.put(rep.m_Body, "BHPOINTS", hull);
    MapServer.put(rep.m_Body, "CHPOINTS", hull);
    StringBuffer route = new StringBuffer().append(n).append(',').append(MapServer.e5(lats[0], lons[0]));
    for (int i = 1; i < n; i++)
      route.append(',').append(Math.round(lats[i] * 1e5) - Math.round(lats[i - 1] * 1e5))
          .append(',').append(Math.round(lons[i] * 1e5) - Math.round(lons[i - 1] * 1e5));
    MapServer.put(rep.m_Body, "RTPOINTS", route.toString());
    if (groups.getCount() > 0)
      MapServer.put(rep.m_Body, "FEATSARRAY", groups);
    return rep;
  }

  /** Moves point end of a polyline away from point next by the given metres. */
  static void extend(double[] lats, double[] lons, int end, int next, double metres)
  {
    double d = MapData.distance(lats[end], lons[end], lats[next], lons[next]);
    if (d == 0)
      return;
    lats[end] += (lats[end] - lats[next]) * metres / d;
    lons[end] += (lons[end] - lons[next]) * metres / d;
  }

  /** A margin in metres, 0 when absent. */
  static double margin(TonObject body, String key)
  {
    String v = MapServer.str(body, key);
    return v == null ? 0 : Double.parseDouble(v);
  }

  /** FLOWSET (speed in the wire unit, jam) and, when the record has one, ALERTSET (start, end). */
  static void trafficSets(TonObject f, MapData.Traffic t)
  {
    TonObject flow = new TonObject();
    MapServer.put(flow, "SPD", String.valueOf(t.wireSpeed()));
    MapServer.put(flow, "JAM", String.valueOf(t.jam));
    TonVarArray flows = new TonVarArray();
    flows.addValue(flow);
    MapServer.put(f, "FLOWSET", flows);
    if (t.alertStart == 0)
      return;
    TonObject alert = new TonObject();
    MapServer.put(alert, "STIME", String.valueOf(t.alertStart));
    MapServer.put(alert, "ETIME", String.valueOf(t.alertEnd));
    TonVarArray alerts = new TonVarArray();
    alerts.addValue(alert);
    MapServer.put(f, "ALERTSET", alerts);
  }

  /**
   * Road, background and POI features in the box LLPOINT..URPOINT: the street pieces, the areas
   * and the POIs, shapes as little-endian int32 lon, lat in 1e-6 degrees. FILTER 1: map features;
   * 2: the TMC streets only, with TMCID; 3: both. An inverted box: S='Error'.
   */
  static TocpMessage vectorMap(String svc, String cmd, TonObject body)
  {
    double[] ll = MapServer.latLon(body.getFirstValue("LLPOINT")), ur = MapServer.latLon(body.getFirstValue("URPOINT"));
    if (ll[0] > ur[0] || ll[1] > ur[1])
      return MapServer.reply(svc, cmd, "Error");
    String filter = MapServer.str(body, "FILTER");
    boolean tmc = "2".equals(filter) || "3".equals(filter), map = !"2".equals(filter);
    TonVarArray feats = new TonVarArray();
    Vector streets = MapData.get().streets;
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Street s = (MapData.Street)streets.elementAt(i);
      MapData.Traffic t = traffic(s);
      if (!map && t == null)
        continue;
      Vector pieces = MapData.pieces(s);
      for (int j = 0; j < pieces.size(); j++)
      {
        MapData.Edge e = (MapData.Edge)pieces.elementAt(j);
        if (!inBox(e, ll[0], ll[1], ur[0], ur[1]))
          continue;
        TonObject f = new TonObject(), featattr = new TonObject(), roadattr = new TonObject();
        MapServer.put(featattr, "FEATYPE", "2");
        MapServer.put(featattr, "PRIO", String.valueOf(Routing.roadAttributes(s)[0]));
        MapServer.put(featattr, "FLAG1", s.oneway ? "1" : "2");
        MapServer.put(f, "FEATATTR", featattr);
        MapServer.put(f, "NAME", names(s, ""));
        MapServer.put(f, "SHAPE", binaryShape(e.lats, e.lons));
        MapServer.put(roadattr, "RT", String.valueOf(s.roadType));
        MapServer.put(roadattr, "RST", "0");
        MapServer.put(f, "ROADATTR", roadattr);
        if (tmc && t != null)
        {
          TonObject id = new TonObject();
          MapServer.put(id, "DIR", t.tmcId.indexOf('-') >= 0 ? "0" : "1");
          MapServer.put(id, "ID", t.tmcId);
          MapServer.put(f, "TMCID", id);
        }
        feats.addValue(f);
      }
    }
    if (map)
    {
      TonVarArray areas = areas(ll[0], ll[1], ur[0], ur[1], true);
      for (int i = 0; i < areas.getCount(); i++)
        feats.addValue(areas.at(i));
      Vector pois = MapData.get().pois;
      for (int i = 0; i < pois.size(); i++)
      {
        MapData.Poi p = (MapData.Poi)pois.elementAt(i);
        if (p.lat < ll[0] || p.lat > ur[0] || p.lon < ll[1] || p.lon > ur[1])
          continue;
        TonObject f = new TonObject(), featattr = new TonObject(), name = new TonObject(), extra = new TonObject();
        MapServer.put(featattr, "FEATYPE", "4");
        MapServer.put(featattr, "PRIO", String.valueOf(p.category));
        MapServer.put(f, "FEATATTR", featattr);
        MapServer.put(name, "TAG", "");
        MapServer.put(name, "RAW", p.name);
        MapServer.put(name, "LANG", lang(p.country));
        TonVarArray names = new TonVarArray();
        names.addValue(name);
        MapServer.put(f, "NAME", names);
        MapServer.put(f, "SHAPE", binaryShape(new double[] { p.lat }, new double[] { p.lon }));
        MapServer.put(extra, "CATEGORY", String.valueOf(p.category));
        MapServer.put(extra, "ADDRESS", p.number + " " + p.street);
        MapServer.put(f, "UNCOMMON", extra);
        feats.addValue(f);
      }
    }
    TonObject group = new TonObject();
    MapServer.put(group, "FEAT", feats);
    TonVarArray groups = new TonVarArray();
    groups.addValue(group);
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Body, "FEATSARRAY", groups);
    return rep;
  }

  /**
   * The map.txt areas with a corner in the box or covering its centre, as background features
   * (dimension 2): binary shapes for VECMAP, else the CONTENT form.
   */
  static TonVarArray areas(double minLat, double minLon, double maxLat, double maxLon, boolean binary)
  {
    TonVarArray out = new TonVarArray();
    Vector areas = MapData.get().areas;
    for (int i = 0; i < areas.size(); i++)
    {
      MapData.Area a = (MapData.Area)areas.elementAt(i);
      double aMinLat = 90, aMinLon = 180, aMaxLat = -90, aMaxLon = -180;
      for (int k = 0; k < a.lats.length; k++)
      {
        aMinLat = Math.min(aMinLat, a.lats[k]);
        aMaxLat = Math.max(aMaxLat, a.lats[k]);
        aMinLon = Math.min(aMinLon, a.lons[k]);
        aMaxLon = Math.max(aMaxLon, a.lons[k]);
      }
      if (aMinLat > maxLat || aMaxLat < minLat || aMinLon > maxLon || aMaxLon < minLon)
        continue;
      TonObject f = new TonObject(), featattr = new TonObject(), name = new TonObject();
      MapServer.put(featattr, "FEATYPE", "1");
      MapServer.put(featattr, "PRIO", "7");
      MapServer.put(featattr, "DIM", "2");
      MapServer.put(featattr, "FLAG1", "2");
      MapServer.put(f, "FEATATTR", featattr);
      MapServer.put(name, "TAG", "");
      MapServer.put(name, "RAW", a.name);
      MapServer.put(name, "LANG", "ENG");
      TonVarArray names = new TonVarArray();
      names.addValue(name);
      MapServer.put(f, "NAME", names);
      MapServer.put(f, "SHAPE", binary ? (Object)binaryShape(a.lats, a.lons) : shape(a.lats, a.lons));
      MapServer.put(f, "BKTYPE", String.valueOf(a.bkType));
      out.addValue(f);
    }
    return out;
  }

  /** Does a piece have a segment inside or across the box? */
  static boolean inBox(MapData.Edge e, double minLat, double minLon, double maxLat, double maxLon)
  {
    for (int k = 0; k < e.lats.length - 1; k++)
      if (MapData.clips(e.lats[k], e.lons[k], e.lats[k + 1], e.lons[k + 1], minLat, minLon, maxLat, maxLon))
        return true;
    return false;
  }

  /** Does a piece come within width/2 metres of the polyline? */
  static boolean inCorridor(MapData.Edge e, double[] lats, double[] lons, double width)
  {
    for (int k = 0; k < e.lats.length - 1; k++)
      for (int j = 0; j < lats.length - 1; j++)
        if (MapData.segmentDistance(e.lats[k], e.lons[k], e.lats[k + 1], e.lons[k + 1],
            lats[j], lons[j], lats[j + 1], lons[j + 1]) <= width / 2)
          return true;
    return false;
  }

  /** The traffic record of a street, or null. */
  static MapData.Traffic traffic(MapData.Street s)
  {
    Vector traffic = MapData.get().traffic;
    for (int i = 0; i < traffic.size(); i++)
      if (((MapData.Traffic)traffic.elementAt(i)).streetId == s.id)
        return (MapData.Traffic)traffic.elementAt(i);
    return null;
  }

  /** {<[TAG] RAW LANG>} of the name and the alias (a tag only when given). */
  static TonVarArray names(MapData.Street s, String tag)
  {
    TonVarArray a = new TonVarArray();
    String[] n = { s.name, s.alias };
    for (int i = 0; i < n.length; i++)
    {
      if (n[i].length() == 0)
        continue;
      TonObject raw = new TonObject();
      if (tag != null)
        MapServer.put(raw, "TAG", tag);
      MapServer.put(raw, "RAW", n[i]);
      MapServer.put(raw, "LANG", i == 0 ? lang(s.country) : "ENG");
      a.addValue(raw);
    }
    return a;
  }

  static String lang(String country)
  {
    return "CN".equals(country) ? "CHI" : "ENG";
  }

  /** {<LAT LON>..} in 1e-5 degree integers. */
  static TonVarArray shape(double[] lats, double[] lons)
  {
    TonVarArray a = new TonVarArray();
    for (int k = 0; k < lats.length; k++)
    {
      TonObject p = new TonObject();
      MapServer.put(p, "LAT", String.valueOf(Math.round(lats[k] * 1e5)));
      MapServer.put(p, "LON", String.valueOf(Math.round(lons[k] * 1e5)));
      a.addValue(p);
    }
    return a;
  }

  /** Little-endian int32 lon, lat per point, 1e-6 degrees. */
  static TonBinary binaryShape(double[] lats, double[] lons)
  {
    byte[] b = new byte[8 * lats.length];
    for (int k = 0; k < lats.length; k++)
    {
      long[] v = { Math.round(lons[k] * 1e6), Math.round(lats[k] * 1e6) };
      for (int j = 0; j < 8; j++)
        b[8 * k + j] = (byte)(v[j / 4] >> (8 * (j % 4)));
    }
    return new TonBinary(b, b.length);
  }
}
