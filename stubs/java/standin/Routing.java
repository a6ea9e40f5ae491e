/*
 * Stand-in for the routing map server's commands (part of the stand-in map server, see MapServer):
 * answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;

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
    return null;
  }

  static byte[] dds(String cmd, String request) throws Exception
  {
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
    double seconds = 0, metres = 0;
    for (int i = 0; i < edges.size(); i++)
    {
      MapData.Edge e = (MapData.Edge)edges.elementAt(i);
      seconds += e.length / (MapData.speedKph(e.street.speedClass) / 3.6);
      metres += e.length;
      eids.addValue(new TonString(String.valueOf(i)));
      list.addValue(routeEdge(e));
    }
    TonObject route = new TonObject();
    MapServer.put(route, "TIME", String.valueOf(Math.round(seconds)));
    MapServer.put(route, "DIST", String.valueOf(metres / 1000));
    MapServer.put(route, "EIDS", eids);
    TonVarArray routes = new TonVarArray();
    routes.addValue(route);
    MapServer.put(rep.m_Body, "ROUTES", routes);
    MapServer.put(rep.m_Body, "EDGES", list);
    return rep;
  }

  /** One route edge: name, attributes in the codes of AttributeMapping.xml, bearings, km, doors, shape. */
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
    MapServer.put(edge, "FEANAME", names(s));
    MapServer.put(edge, "FEATNAME", names(s));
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

  /** {<RAW='name'> [<RAW='alias'>]}. */
  static TonVarArray names(MapData.Street s)
  {
    TonVarArray a = new TonVarArray();
    String[] n = { s.name, s.alias };
    for (int i = 0; i < n.length; i++)
    {
      if (n[i] == null || n[i].length() == 0)
        continue;
      TonObject raw = new TonObject();
      MapServer.put(raw, "RAW", n[i]);
      a.addValue(raw);
    }
    return a;
  }
}
