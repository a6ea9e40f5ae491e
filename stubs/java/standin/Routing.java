/*
 * Stand-in for the routing map server's commands (part of the stand-in map server, see MapServer):
 * answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;

import java.util.Hashtable;
import java.util.Vector;

/**
 * ROUTING MRD/TRT, TRAFFIC INF, LRTE, LSPT, VSNP and the binary NLRR, YPRR, YPRS.
 */
public class Routing
{
  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    if ("ROUTING".equals(svc) && ("MRD".equals(cmd) || "TRT".equals(cmd)))
      return routing(svc, cmd, body);
    if ("TRAFFIC".equals(svc) && "INF".equals(cmd))
      return traffic(svc, cmd, body);
    return null;
  }

  static byte[] dds(String cmd, String request) throws Exception
  {
    if ("NLRR".equals(cmd))
      return MapServer.latin1(lrr(MapServer.sections(request)));
    if ("YPRR".equals(cmd))
      return MapServer.latin1(prr(MapServer.sections(request)));
    if ("YPRS".equals(cmd))
      return MapServer.latin1(prs(MapServer.sections(request)));
    if ("LRTE".equals(cmd) || "LSPT".equals(cmd))
      return MapServer.latin1(telelocator(cmd, MapServer.sections(request)));
    if ("VSNP".equals(cmd))
      return MapServer.latin1(snap(MapServer.sections(request)));
    return null;
  }

  // ---- ROUTING MRD/TRT ----

  /**
   * The route between ORIGADDR and DESTADDR over the street graph (by length for RS 2 shortest,
   * else by time), one ROUTES element and its EDGES in travel order, each edge carrying the keys
   * of both client parsers (queryRawRoutes and GetDirection). Same spot: S='Error' ERR_CODE='1'
   * (O-D too close); no route or no street near a point: S='Error' without a code (not found).
   */
  static TocpMessage routing(String svc, String cmd, TonObject body)
  {
    double[] o = MapServer.latLon(((TonObject)body.getFirstValue("ORIGADDR")).getFirstValue("POINT"));
    double[] d = MapServer.latLon(((TonObject)body.getFirstValue("DESTADDR")).getFirstValue("POINT"));
    Vector edges = MapData.get().route(o[0], o[1], d[0], d[1], !"2".equals(MapServer.str(body, "RS")));
    if (edges == null)
      return MapServer.reply(svc, cmd, "Error");
    if (edges.isEmpty())
    {
      TocpMessage rep = MapServer.reply(svc, cmd, "Error");
      MapServer.put(rep.m_Header, "ERR_CODE", "1");
      return rep;
    }
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Header, "RN", "1");
    TonVarArray eids = new TonVarArray(), list = new TonVarArray();
    for (int i = 0; i < edges.size(); i++)
    {
      eids.addValue(new TonString(String.valueOf(i)));
      list.addValue(routeEdge((MapData.Edge)edges.elementAt(i)));
    }
    TonObject route = new TonObject();
    MapServer.put(route, "TIME", String.valueOf(seconds(edges)));
    MapServer.put(route, "DIST", String.valueOf(km(edges)));
    MapServer.put(route, "EIDS", eids);
    TonVarArray routes = new TonVarArray();
    routes.addValue(route);
    MapServer.put(rep.m_Body, "ROUTES", routes);
    MapServer.put(rep.m_Body, "EDGES", list);
    return rep;
  }

  /** Free-flow travel time of a route's edges in whole seconds. */
  static long seconds(Vector edges)
  {
    double s = 0;
    for (int i = 0; i < edges.size(); i++)
    {
      MapData.Edge e = (MapData.Edge)edges.elementAt(i);
      s += e.length / (MapData.speedKph(e.street.speedClass) / 3.6);
    }
    return Math.round(s);
  }

  /** Length of a route's edges in km. */
  static double km(Vector edges)
  {
    double m = 0;
    for (int i = 0; i < edges.size(); i++)
      m += ((MapData.Edge)edges.elementAt(i)).length;
    return m / 1000;
  }

  /** One route edge: name, attributes in the codes of AttributeMapping.xml, bearings, km, doors, shape,
   * and for a ramp the sign of its target. */
  static TonObject routeEdge(MapData.Edge e)
  {
    MapData.Street s = e.street;
    int[] attr = roadAttributes(s);
    TonObject edge = new TonObject(), featattr = new TonObject(), feaattr = new TonObject(), roadattr = new TonObject();
    MapServer.put(featattr, "PRIO", String.valueOf(attr[0]));
    MapServer.put(featattr, "FLAG1", s.oneway ? "1" : "2");
    MapServer.put(feaattr, "PRIO", String.valueOf(attr[0]));
    MapServer.put(edge, "FEATATTR", featattr);
    MapServer.put(edge, "FEAATTR", feaattr);
    MapServer.put(edge, "FEANAME", Contents.names(s, null));
    MapServer.put(edge, "FEATNAME", Contents.names(s, null));
    MapServer.put(edge, "COUNTRY", s.country);
    MapServer.put(edge, "STATE", s.state);
    MapServer.put(roadattr, "RT", String.valueOf(s.roadType));
    MapServer.put(roadattr, "RST", "0");
    MapServer.put(roadattr, "SC", String.valueOf(attr[1]));
    MapServer.put(edge, "ROADATTR", roadattr);
    MapServer.put(edge, "BANGLE", String.valueOf(Math.round(e.beginBearing)));
    MapServer.put(edge, "EANGLE", String.valueOf(Math.round(e.endBearing)));
    MapServer.put(edge, "LEN", String.valueOf(e.length / 1000));
    // even numbers on the right looking along the drawing direction: 1 even, -1 odd, 0 no range
    int right = s.lowNo == 0 && s.highNo == 0 ? 0 : e.forward ? 1 : -1;
    MapServer.put(edge, "RDOOR", String.valueOf(right));
    MapServer.put(edge, "LDOOR", String.valueOf(-right));
    TonVarArray shape = new TonVarArray();
    for (int i = 0; i < e.lats.length; i++)
    {
      TonObject p = new TonObject();
      MapServer.put(p, "LAT", String.valueOf(Math.round(e.lats[i] * 1e5)));
      MapServer.put(p, "LON", String.valueOf(Math.round(e.lons[i] * 1e5)));
      shape.addValue(p);
    }
    MapServer.put(edge, "SHAPE", shape);
    if (s.roadType == 9 && s.alias != null)
    {
      // a ramp is signed with its target: alias "TO I-80 E" gives the sign "I-80 E"
      TonObject sign = new TonObject(), raw = new TonObject();
      TonVarArray signs = new TonVarArray(), sn = new TonVarArray();
      MapServer.put(raw, "RAW", s.alias.startsWith("TO ") ? s.alias.substring(3) : s.alias);
      sn.addValue(raw);
      MapServer.put(sign, "ID", String.valueOf(s.id));
      MapServer.put(sign, "SN", sn);
      signs.addValue(sign);
      MapServer.put(edge, "SIGN2", signs);
    }
    return edge;
  }

  /** {PRIO, SC} of a street's road type (highway, ramp, arterial, local/rotary), SC in the country's scale. */
  static int[] roadAttributes(MapData.Street s)
  {
    boolean km = "CN".equals(s.country);
    if (s.roadType == 1)
      return new int[] { 1, km ? 11 : 6 };
    if (s.roadType == 9)
      return new int[] { 1, km ? 5 : 3 };
    if (s.roadType == 2)
      return new int[] { 2, km ? 5 : 3 };
    return new int[] { 3, km ? 3 : 2 };
  }

  // ---- NLRR, YPRR, YPRS (binary DDS) and TRAFFIC INF: map data for navigation clients ----

  /**
   * The street pieces (node to node) touching the box LLMIN..LLMAX, whose corners are whole
   * degrees as the client's coverage check reads them; the corners are echoed. An inverted or
   * unreadable box is answered S=BAD_BOX.
   */
  static String lrr(Vector sections)
  {
    Hashtable q = (Hashtable)sections.elementAt(0);
    int[] min = ints((String)q.get("LLMIN")), max = ints((String)q.get("LLMAX"));
    if (min == null || max == null || min[0] > max[0] || min[1] > max[1])
      return "NLRR|%S=BAD_BOX||";
    StringBuffer records = new StringBuffer();
    int n = 0;
    Vector streets = MapData.get().streets;
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Street s = (MapData.Street)streets.elementAt(i);
      Vector pieces = MapData.pieces(s);
      for (int j = 0; j < pieces.size(); j++)
      {
        MapData.Edge e = (MapData.Edge)pieces.elementAt(j);
        if (!Contents.inBox(e, min[0], min[1], max[0], max[1]))
          continue;
        int last = e.lats.length - 1;
        String b = MapServer.e5(e.lats[0], e.lons[0]), z = MapServer.e5(e.lats[last], e.lons[last]);
        records.append("|%NAME=").append(latinName(s)).append("%BNode=").append(b).append("%ENode=").append(z)
            .append("%BP=").append(b).append("%EP=").append(z);
        for (int k = 1; k < last; k++)
          records.append(k == 1 ? "%VR=" : ",").append(MapServer.e5(e.lats[k], e.lons[k]));
        int[] attr = roadAttributes(s);
        records.append("%TYPE=").append(s.roadType).append("%SPEED=").append((char)(("CN".equals(s.country) ? 'A' : '0') + attr[1]))
            .append("%PRIORITY=").append(attr[0]);
        n++;
      }
    }
    return "NLRR|%S=OK%N=" + n + "%LLMIN=" + min[0] + "," + min[1] + "%LLMAX=" + max[0] + "," + max[1] + records + "||";
  }

  /** "a,b" as two ints, else null. */
  static int[] ints(String v)
  {
    try
    {
      String[] p = v.split(",");
      return new int[] { Integer.parseInt(p[0].trim()), Integer.parseInt(p[1].trim()) };
    }
    catch (RuntimeException e)
    {
      return null;
    }
  }

  /** The street's name, or its Latin alias when the name is not Latin-1 (DDS replies are Latin-1). */
  static String latinName(MapData.Street s)
  {
    for (int i = 0; i < s.name.length(); i++)
      if (s.name.charAt(i) > 0xFF)
        return s.alias;
    return s.name;
  }

  /**
   * The nominal route between OLL and DLL (by length for RS 2, else by time), encoded for the map
   * server as ";"-separated edges "<street id>,<lat>,<lon>,<lat>,<lon>.." (1e-5, travel order);
   * METADATA "<client sections>,<metres>,<seconds>"; and the first client section (one per route
   * edge, ids from 1). No route: S=NO_ROUTE.
   */
  static String prr(Vector sections)
  {
    Hashtable q = (Hashtable)sections.elementAt(0), p = (Hashtable)sections.elementAt(1);
    double[] o = MapServer.decimal((String)q.get("OLL")), d = MapServer.decimal((String)q.get("DLL"));
    Vector edges = MapData.get().route(o[0], o[1], d[0], d[1], !"2".equals(p.get("RS")));
    if (edges == null || edges.isEmpty())
      return "YPRR|%S=NO_ROUTE||";
    StringBuffer route = new StringBuffer();
    for (int i = 0; i < edges.size(); i++)
    {
      MapData.Edge e = (MapData.Edge)edges.elementAt(i);
      route.append(i == 0 ? "" : ";").append(e.street.id);
      for (int k = 0; k < e.lats.length; k++)
        route.append(',').append(MapServer.e5(e.lats[k], e.lons[k]));
    }
    return "YPRR|%S=OK|" + blob("NOMINAL_ROUTE_EDGES", route.toString())
        + "|" + blob("METADATA", edges.size() + "," + Math.round(km(edges) * 1000) + "," + seconds(edges))
        + "|" + blob("CS", section((MapData.Edge)edges.elementAt(0))) + "%SECTION_ID=1||";
  }

  /**
   * The client sections of the nominal route (the bytes YPRR gave) from FIRST_CLIENT_SECTION_ID
   * on, until SERVER_SECTION_LENGTH metres are covered, with LAST_SERVER_SECTION=1 when they reach
   * the route's end. Missing or unreadable route bytes or a section id outside the route:
   * S=NO_SECTION.
   */
  static String prs(Vector sections)
  {
    Hashtable q = (Hashtable)sections.elementAt(0), p = (Hashtable)sections.elementAt(1);
    Vector edges = decodeRoute((String)q.get("NOMINAL_ROUTE_EDGES"));
    int[] first = ints(p.get("FIRST_CLIENT_SECTION_ID") + ",0");
    if (edges == null || first == null || first[0] < 1 || first[0] > edges.size())
      return "YPRS|%S=NO_SECTION||";
    double length = Double.parseDouble((String)p.get("SERVER_SECTION_LENGTH")), metres = 0;
    StringBuffer records = new StringBuffer();
    int i = first[0] - 1;
    do
    {
      MapData.Edge e = (MapData.Edge)edges.elementAt(i++);
      records.append('|').append(blob("CS", section(e))).append("%SECTION_ID=").append(i);
      metres += e.length;
    }
    while (i < edges.size() && metres < length);
    return "YPRS|%S=OK%FIRST_CLIENT_SECTION_ID=" + first[0] + "%LAST_SERVER_SECTION=" + (i == edges.size() ? 1 : 0)
        + records + "||";
  }

  /** The route edges of YPRR's NOMINAL_ROUTE_EDGES bytes, else null. */
  static Vector decodeRoute(String bytes)
  {
    if (bytes == null || bytes.length() == 0)
      return null;
    Vector edges = new Vector();
    String[] list = bytes.split(";");
    try
    {
      for (int i = 0; i < list.length; i++)
      {
        String[] f = list[i].split(",");
        MapData.Edge e = new MapData.Edge();
        e.street = MapData.get().street(Integer.parseInt(f[0]));
        int n = (f.length - 1) / 2;
        e.lats = new double[n];
        e.lons = new double[n];
        for (int k = 0; k < n; k++)
        {
          e.lats[k] = Integer.parseInt(f[1 + 2 * k]) / 1e5;
          e.lons[k] = Integer.parseInt(f[2 + 2 * k]) / 1e5;
          if (k > 0)
            e.length += MapData.distance(e.lats[k - 1], e.lons[k - 1], e.lats[k], e.lons[k]);
        }
        if (e.street == null || n < 2)
          return null;
        edges.addElement(e);
      }
    }
    catch (NumberFormatException ex)
    {
      return null;
    }
    return edges;
  }

  /** A client section's bytes: "<street name>;<metres>;<lat>,<lon>,.." (1e-5, travel order). */
  static String section(MapData.Edge e)
  {
    StringBuffer b = new StringBuffer(latinName(e.street)).append(';').append(Math.round(e.length)).append(';');
    for (int k = 0; k < e.lats.length; k++)
      b.append(k == 0 ? "" : ",").append(MapServer.e5(e.lats[k], e.lons[k]));
    return b.toString();
  }

  /** A length-prefixed DDS byte field "%<n>KEY=<bytes>" (all bytes below 0x80). */
  static String blob(String key, String bytes)
  {
    return "%" + bytes.length() + key + "=" + bytes;
  }

  /**
   * Flows (and alerts) of the map.txt traffic records on the asked MFIDs "<fwd tmc>:<bwd tmc>:<map
   * id>": an id hits a record when its map id is the street id or a TMC id is the record's. No
   * MFID: S='Error'.
   */
  static TocpMessage traffic(String svc, String cmd, TonObject body)
  {
    TonVarArray ids = (TonVarArray)body.getFirstValue("MFID");
    if (ids == null || ids.getCount() == 0)
      return MapServer.reply(svc, cmd, "Error");
    TonVarArray flows = new TonVarArray(), alerts = new TonVarArray();
    Vector traffic = MapData.get().traffic;
    for (int i = 0; i < traffic.size(); i++)
    {
      MapData.Traffic t = (MapData.Traffic)traffic.elementAt(i);
      TonVarArray eids = new TonVarArray(), alertEids = new TonVarArray();
      for (int j = 0; j < ids.getCount(); j++)
      {
        String id = ((TonString)ids.at(j)).getString();
        String[] p = (id + "::").split(":", -1);
        if (p[2].equals(String.valueOf(t.streetId)) || p[0].equals(t.tmcId) || p[1].equals(t.tmcId))
        {
          eids.addValue(new TonString(id));
          alertEids.addValue(new TonString(id));
        }
      }
      if (eids.getCount() == 0)
        continue;
      TonObject flow = new TonObject();
      MapServer.put(flow, "TID", String.valueOf(t.streetId));
      MapServer.put(flow, "TMCID", t.tmcId);
      MapServer.put(flow, "TIME", String.valueOf(System.currentTimeMillis() / 1000));
      MapServer.put(flow, "SPEED", String.valueOf(t.wireSpeed()));
      MapServer.put(flow, "JAM", String.valueOf(t.jam));
      MapServer.put(flow, "EIDS", eids);
      flows.addValue(flow);
      if (t.alertStart == 0)
        continue;
      TonObject alert = new TonObject();
      MapServer.put(alert, "TID", String.valueOf(t.streetId));
      MapServer.put(alert, "TMCID", t.tmcId);
      MapServer.put(alert, "START", String.valueOf(t.alertStart));
      MapServer.put(alert, "END", String.valueOf(t.alertEnd));
      MapServer.put(alert, "EIDS", alertEids);
      alerts.addValue(alert);
    }
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Header, "N", String.valueOf(flows.getCount() + alerts.getCount()));
    MapServer.put(rep.m_Header, "FLOW", String.valueOf(flows.getCount()));
    MapServer.put(rep.m_Header, "ALERT", String.valueOf(alerts.getCount()));
    if (flows.getCount() > 0)
    {
      MapServer.put(rep.m_Body, "FLOWS", flows);
      MapServer.put(rep.m_Body, "ALERTS", alerts);
    }
    return rep;
  }

  // ---- LRTE, LSPT ----

  /**
   * Route summary (LRTE) or search points (LSPT) between OLL and DLL: "%SUMTIME=<s>%SUMDIST=<km>"
   * (LRTE adds NUMSEGS, the edge count), and for LSPT one "%VR=<count>,<lat>,<lon>{,<dlat>,<dlon>}"
   * token per edge in 1e-5 degrees, later points as deltas. A point more than SNAP_METRES from a
   * street: ErrCode 2 (origin) or 3 (destination); no route: ErrCode 1.
   */
  static String telelocator(String cmd, Vector sections)
  {
    Hashtable q = (Hashtable)sections.elementAt(0);
    double[] o = MapServer.decimal((String)q.get("OLL")), d = MapServer.decimal((String)q.get("DLL"));
    MapData map = MapData.get();
    Vector edges = map.route(o[0], o[1], d[0], d[1],
        !"2".equals(((Hashtable)sections.elementAt(1)).get("RS")));
    if (edges == null)
      return cmd + "|%S=Error%ErrCode=" + (map.nearestStreet(o[0], o[1], MapData.SNAP_METRES, true) == null ? 2
          : map.nearestStreet(d[0], d[1], MapData.SNAP_METRES, true) == null ? 3 : 1) + "||";
    StringBuffer vr = new StringBuffer();
    for (int i = 0; i < edges.size(); i++)
    {
      MapData.Edge e = (MapData.Edge)edges.elementAt(i);
      vr.append("|%VR=").append(e.lats.length);
      long lat = 0, lon = 0;
      for (int k = 0; k < e.lats.length; k++)
      {
        long la = Math.round(e.lats[k] * 1e5), lo = Math.round(e.lons[k] * 1e5);
        vr.append(',').append(la - lat).append(',').append(lo - lon);
        lat = la;
        lon = lo;
      }
    }
    String summary = cmd + "|%S=OK|%SUMTIME=" + seconds(edges) + "%SUMDIST=" + km(edges);
    if ("LRTE".equals(cmd))
      return summary + "%NUMSEGS=" + edges.size() + "||";
    return summary + vr + "||";
  }

  // ---- VSNP ----

  /**
   * The point LL snapped to the nearest street with house numbers (within SNAP_METRES): the point
   * on the street, the number interpolated there on the side of the asked point, the street, city,
   * state and zip; N=0 when no street is near.
   */
  static String snap(Vector sections)
  {
    double[] p = MapServer.decimal((String)((Hashtable)sections.elementAt(0)).get("LL"));
    MapData.Hit h = MapData.get().nearestStreet(p[0], p[1], MapData.SNAP_METRES, false);
    if (h == null)
      return "VSNP|%S=OK%N=0||";
    MapData.Street s = h.street;
    return "VSNP|%S=OK%N=1|%LL=" + Math.round(h.lat * 1e6) / 1e6 + "," + Math.round(h.lon * 1e6) / 1e6
        + "%NUMBER=" + h.number + "%STREET=" + s.name + "%CITY=" + s.city + "%STATE=" + s.state + "%ZIP=" + s.zip + "||";
  }
}
