/*
 * Stand-in for the geocoding map server's commands (part of the stand-in map server, see
 * MapServer): answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;

import java.util.Hashtable;
import java.util.Vector;

/**
 * TCNT, TADR, LLKW, TLSS, the binary TBCT and LBLK, and TNGEO ADR/SPI/CNT.
 */
public class Geocoding
{
  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    return null;
  }

  static byte[] dds(String cmd, String request) throws Exception
  {
    if ("TCNT".equals(cmd))
      return MapServer.latin1(tcnt(MapServer.sections(request)));
    return null;
  }

  static String tcnt(Vector sections)
  {
    Hashtable q = (Hashtable)sections.elementAt(0);
    if (q.containsKey("HIGHWAY"))
      return highways(q);
    return "TCNT|%S=OK%N=0||";
  }

  /**
   * Highways of the city (or zip) whose name, alias or route number begins with the prefix, in
   * the highway list form: "%STATUS=0%" then one "%SN=" record for each name.
   */
  static String highways(Hashtable q)
  {
    String prefix = ((String)q.get("HIGHWAY")).toUpperCase();
    Vector all = MapData.get().highwaysByPrefix(null, (String)q.get("CITY"), (String)q.get("STATE"),
        (String)q.get("ZIP"), (String)q.get("COUNTRY"));
    StringBuffer records = new StringBuffer();
    Hashtable seen = new Hashtable();
    int n = 0;
    for (int i = 0; i < all.size(); i++)
    {
      MapData.Street s = (MapData.Street)all.elementAt(i);
      if (!seen.containsKey(s.name) && (s.name.startsWith(prefix) || (s.alias != null && s.alias.startsWith(prefix))
          || routeNumber(s.name).startsWith(prefix)))
      {
        seen.put(s.name, s);
        records.append("|%SN=").append(s.name);
        n++;
      }
    }
    return "TCNT|%STATUS=0%N=" + n + records + "||";
  }

  /** The route number of a highway name such as US-101 or I-80. */
  static String routeNumber(String name)
  {
    return name.substring(Math.max(name.lastIndexOf('-'), name.lastIndexOf(' ')) + 1);
  }
}
