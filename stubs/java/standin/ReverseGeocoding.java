/*
 * Stand-in for the rgc map server's commands (part of the stand-in map server, see MapServer):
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
 * REVGC RGC/BRG/NBX and PIN2.
 */
public class ReverseGeocoding
{
  // streets this much farther than the nearest one may still be chosen by the heading (ANG)
  static final double HEADING_SLACK_METRES = 20;
  // an NBX request carries no radius: streets within this distance of the point are reported
  static final double NBX_METRES = 100;
  static final double METRES_PER_MILE = 1609.344;

  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    if (!"REVGC".equals(svc))
      return null;
    if ("RGC".equals(cmd))
      return rgc(svc, cmd, body);
    if ("BRG".equals(cmd))
      return brg(svc, cmd, body);
    if ("NBX".equals(cmd))
      return nbx(svc, cmd, body);
    return null;
  }

  static byte[] dds(String cmd, String request) throws Exception
  {
    if ("PIN2".equals(cmd))
      return MapServer.latin1(pin2(MapServer.sections(request)));
    return null;
  }

  /**
   * The address at the nearest street within RAD km of PT; none: S='ERROR' ERR_CODE='NOT FOUND'.
   */
  static TocpMessage rgc(String svc, String cmd, TonObject body)
  {
    MapData.Hit h = nearest(body);
    if (h == null)
    {
      TocpMessage rep = MapServer.reply(svc, cmd, "ERROR");
      rep.m_Header.addKVP(rep.m_Header.createPair("ERR_CODE", new TonString("NOT FOUND")));
      return rep;
    }
    TonObject a = address(h);
    MapServer.put(a, "COUNTY", county(h.street));
    MapServer.put(a, "DISTANCE", String.valueOf(Math.round(h.distance * 10) / 10.0));
    MapServer.put(a, "WEIGHT", "1.0");
    TonVarArray addrs = new TonVarArray();
    addrs.addValue(a);
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Body, "ADDRS", addrs);
    return rep;
  }

  /** One RPS row for each REQ element whose point has a street within its RAD km. */
  static TocpMessage brg(String svc, String cmd, TonObject body)
  {
    TonVarArray req = (TonVarArray)body.getFirstValue("REQ");
    TonVarArray rps = new TonVarArray();
    for (int i = 0; i < req.getCount(); i++)
    {
      TonObject q = (TonObject)req.at(i);
      MapData.Hit h = nearest(q);
      if (h == null)
        continue;
      TonObject a = address(h);
      MapServer.put(a, "ID", MapServer.str(q, "ID"));
      MapServer.put(a, "AREA_NAME", county(h.street));
      rps.addValue(a);
    }
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Body, "RPS", rps);
    return rep;
  }

  /**
   * For each street (named SN, if given) within NBX_METRES of PT, nearest first: the crossings
   * before (F_) and after (T_) the point along the street; with XSN ("A,B,") only the streets one
   * of whose two crossings is listed.
   */
  static TocpMessage nbx(String svc, String cmd, TonObject body)
  {
    double[] p = MapServer.latLon(body.getFirstValue("PT"));
    String sn = MapServer.str(body, "SN"), xsn = MapServer.str(body, "XSN");
    MapData data = MapData.get();
    Vector hits = hits(p[0], p[1], NBX_METRES, sn == null ? data.streets : data.streetsByPrefix(sn, null, null, null, null));
    TonVarArray items = new TonVarArray();
    for (int i = 0; i < hits.size(); i++)
    {
      MapData.Hit h = (MapData.Hit)hits.elementAt(i);
      MapData.Crossing from = null, to = null;
      Vector cs = data.crossings(h.street);
      for (int j = 0; j < cs.size(); j++)
      {
        MapData.Crossing c = (MapData.Crossing)cs.elementAt(j);
        if (along(h.street, c) <= h.along)
        {
          if (from == null || from.lat != c.lat || from.lon != c.lon)
            from = c;
        }
        else if (to == null)
          to = c;
      }
      if (xsn != null && !listed(xsn, from) && !listed(xsn, to))
        continue;
      TonObject item = new TonObject();
      MapServer.put(item, "STREET", h.street.name);
      if (from != null)
      {
        MapServer.put(item, "F_S", from.b.name);
        MapServer.put(item, "F_PT", MapServer.e5(from.lat, from.lon));
      }
      if (to != null)
      {
        MapServer.put(item, "T_S", to.b.name);
        MapServer.put(item, "T_PT", MapServer.e5(to.lat, to.lon));
      }
      MapServer.put(item, "DIR", h.street.oneway ? "TRUE" : "FALSE");
      MapServer.put(item, "CITY", h.street.city);
      MapServer.put(item, "STATE", h.street.state);
      MapServer.put(item, "COUNTRY", h.street.country);
      MapServer.put(item, "ZIP", h.street.zip);
      items.addValue(item);
    }
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Body, "NBXRPS", items);
    return rep;
  }

  /**
   * City, county and state of the nearest street within RAD ("R<miles>") of LL; none: S=NOT FOUND
   * and no fields.
   */
  static String pin2(Vector sections)
  {
    double[] ll = MapServer.decimal((String)((Hashtable)sections.elementAt(0)).get("LL"));
    String rad = (String)((Hashtable)sections.elementAt(1)).get("RAD");
    MapData.Hit h = MapData.get().nearestStreet(ll[0], ll[1],
        Double.parseDouble(rad.substring(1)) * METRES_PER_MILE, true);
    if (h == null)
      return "PIN2|%S=NOT FOUND||";
    return "PIN2|%S=OK|%CITY=" + h.street.city + "%COUNTY=" + county(h.street) + "%STATE=" + h.street.state + "||";
  }

  /**
   * The nearest street to a request's PT within its RAD km; of the streets at most
   * HEADING_SLACK_METRES farther, the one running closest to ANG when ANG is given (not -999).
   */
  static MapData.Hit nearest(TonObject q)
  {
    double[] p = MapServer.latLon(q.getFirstValue("PT"));
    Vector hits = hits(p[0], p[1], Double.parseDouble(MapServer.str(q, "RAD")) * 1000, MapData.get().streets);
    double heading = MapServer.str(q, "ANG") == null ? -999 : Double.parseDouble(MapServer.str(q, "ANG"));
    MapData.Hit best = hits.isEmpty() ? null : (MapData.Hit)hits.firstElement();
    for (int i = 1; heading != -999 && i < hits.size(); i++)
    {
      MapData.Hit h = (MapData.Hit)hits.elementAt(i);
      if (h.distance <= ((MapData.Hit)hits.firstElement()).distance + HEADING_SLACK_METRES
          && turn(h, heading) < turn(best, heading))
        best = h;
    }
    return best;
  }

  /** The nearest point of each street within maxMetres, nearest first. */
  static Vector hits(double lat, double lon, double maxMetres, Vector streets)
  {
    Vector hits = new Vector();
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Hit h = MapData.get().nearestOn((MapData.Street)streets.elementAt(i), lat, lon);
      int j = hits.size();
      while (j > 0 && ((MapData.Hit)hits.elementAt(j - 1)).distance > h.distance)
        j--;
      if (h.distance <= maxMetres)
        hits.insertElementAt(h, j);
    }
    return hits;
  }

  /** Degrees (0..90) between a heading and the street's line at the hit, either way along it. */
  static double turn(MapData.Hit h, double heading)
  {
    MapData.Street s = h.street;
    double d = Math.abs(heading - MapData.bearing(s.lats[h.segment], s.lons[h.segment],
        s.lats[h.segment + 1], s.lons[h.segment + 1])) % 180;
    return Math.min(d, 180 - d);
  }

  /** STREET, NUMBER, XSTREET (nearest crossing), CITY, STATE, COUNTRY, ZIP and POINT of a hit. */
  static TonObject address(MapData.Hit h)
  {
    TonObject a = new TonObject();
    MapServer.put(a, "STREET", h.street.name);
    if (h.number > 0)
      MapServer.put(a, "NUMBER", String.valueOf(h.number));
    Vector cs = MapData.get().crossings(h.street);
    MapData.Crossing x = null;
    for (int i = 0; i < cs.size(); i++)
    {
      MapData.Crossing c = (MapData.Crossing)cs.elementAt(i);
      if (x == null || MapData.distance(h.lat, h.lon, c.lat, c.lon) < MapData.distance(h.lat, h.lon, x.lat, x.lon))
        x = c;
    }
    if (x != null)
      MapServer.put(a, "XSTREET", x.b.name);
    MapServer.put(a, "CITY", h.street.city);
    MapServer.put(a, "STATE", h.street.state);
    MapServer.put(a, "COUNTRY", h.street.country);
    MapServer.put(a, "ZIP", h.street.zip);
    MapServer.put(a, "POINT", MapServer.e5(h.lat, h.lon));
    return a;
  }

  static String county(MapData.Street s)
  {
    MapData.City c = MapData.get().city(s.city, s.state);
    return c == null ? "" : c.county;
  }

  /** Metres along s to the crossing's point. */
  static double along(MapData.Street s, MapData.Crossing c)
  {
    int k = 0;
    while (s.lats[k] != c.lat || s.lons[k] != c.lon)
      k++;
    return s.cum[k];
  }

  /** The crossing street's name or alias starts with one of the comma-separated names. */
  static boolean listed(String names, MapData.Crossing c)
  {
    String[] n = names.toUpperCase().split(",");
    for (int i = 0; c != null && i < n.length; i++)
      if (n[i].trim().length() > 0 && (c.b.name.startsWith(n[i].trim()) || c.b.alias.startsWith(n[i].trim())))
        return true;
    return false;
  }
}
