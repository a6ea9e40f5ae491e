/*
 * Stand-in for the poi map server's command (part of the stand-in map server, see MapServer):
 * answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.datatypes.Country;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * QNB0: POIs by name in a postal code (PC), in a country, state and city (COUNTRY, STATE, CITY)
 * or near a point (LL, RAD in km, nearest first with DIST in metres). NAME is matched word by
 * word: each asked word begins a word of the POI's name or is within ED edits of one. CATID lists
 * category ids. NAME_AND_CAT=TRUE: a POI must match both the name and the categories asked;
 * FALSE: either one is enough. TN is the number found, M caps the records sent.
 */
public class Poi
{
  static byte[] dds(String cmd, String request) throws Exception
  {
    if ("QNB0".equals(cmd))
      return qnb0(MapServer.sections(request)).getBytes("UTF-8");
    return null;
  }

  static String qnb0(Vector sections)
  {
    Hashtable q = (Hashtable)sections.elementAt(0);
    Hashtable o = sections.size() > 1 ? (Hashtable)sections.elementAt(1) : new Hashtable();
    MapData data = MapData.get();
    Vector found = new Vector();
    double lat = 0, lon = 0;
    boolean near = q.containsKey("LL");
    if (near)
    {
      double[] ll = MapServer.decimal((String)q.get("LL"));
      lat = ll[0];
      lon = ll[1];
      found = data.poisNear(lat, lon, number(o, "RAD", 0) * 1000);
    }
    else if (q.containsKey("PC") || q.containsKey("COUNTRY"))
    {
      String country = (String)q.get("COUNTRY");
      Country cc = Country.valueOf(country);
      if (cc != null)
        country = cc.getISO2Code();
      for (int i = 0; i < data.pois.size(); i++)
      {
        MapData.Poi p = (MapData.Poi)data.pois.elementAt(i);
        if (is(q.get("PC"), p.zip) && is(country, p.country) && is(q.get("STATE"), p.state)
            && is(q.get("CITY"), p.city))
          found.addElement(p);
      }
    }
    else
      return "QNB0|%S=ERROR||";

    String name = (String)q.get("NAME");
    String cats = (String)q.get("CATID");
    boolean hasName = name != null && name.length() > 0, hasCats = cats != null && cats.length() > 0;
    boolean both = !"FALSE".equals(o.get("NAME_AND_CAT"));
    int edits = (int)number(o, "ED", 0);
    long max = (long)number(o, "M", -1);
    StringBuffer records = new StringBuffer();
    int n = 0;
    for (int i = 0; i < found.size(); i++)
    {
      MapData.Poi p = (MapData.Poi)found.elementAt(i);
      boolean byName = hasName && named(p.name, name, edits);
      boolean byCat = hasCats && ("," + cats + ",").indexOf("," + p.category + ",") >= 0;
      if (both ? (hasName && !byName) || (hasCats && !byCat) : (hasName || hasCats) && !byName && !byCat)
        continue;
      if (max < 0 || n < max)
      {
        MapData.City city = data.city(p.city, p.state);
        records.append("|%LL=").append(p.lat).append(',').append(p.lon).append("%NAME=").append(p.name)
            .append("%POIID=").append(p.id);
        if (near)
          records.append("%DIST=").append(Math.round(MapData.distance(lat, lon, p.lat, p.lon)));
        records.append("%CATID=").append(p.category).append("%PC=").append(p.zip).append("%COUNTRY=")
            .append(p.country).append("%STATE=").append(p.state).append("%CITY=").append(p.city)
            .append("%COUNTY=").append(city == null ? "" : city.county).append("%STREET=").append(p.street)
            .append("%STREETNO=").append(p.number);
      }
      n++;
    }
    return "QNB0|%S=OK%TN=" + n + records + "||";
  }

  /** A number field of the options, or the default when absent or empty. */
  static double number(Hashtable o, String key, double dflt)
  {
    String v = (String)o.get(key);
    return v == null || v.length() == 0 ? dflt : Double.parseDouble(v);
  }

  /** An absent or empty filter matches any value; else equal, case-insensitive. */
  static boolean is(Object filter, String value)
  {
    return filter == null || ((String)filter).trim().length() == 0 || ((String)filter).trim().equalsIgnoreCase(value);
  }

  /**
   * Each word of the asked name (a trailing '*' ignored) begins a word of the POI's name or is
   * within the given number of edits of one.
   */
  static boolean named(String poiName, String asked, int edits)
  {
    StringTokenizer words = new StringTokenizer(asked.toUpperCase(), " *");
    while (words.hasMoreTokens())
    {
      String w = words.nextToken();
      boolean hit = false;
      StringTokenizer own = new StringTokenizer(poiName.toUpperCase(), " ");
      while (!hit && own.hasMoreTokens())
      {
        String v = own.nextToken();
        hit = v.startsWith(w) || edits(w, v) <= edits;
      }
      if (!hit)
        return false;
    }
    return true;
  }

  /** Levenshtein distance between two words. */
  static int edits(String a, String b)
  {
    int[] row = new int[b.length() + 1];
    for (int j = 0; j <= b.length(); j++)
      row[j] = j;
    for (int i = 1; i <= a.length(); i++)
    {
      int diag = row[0];
      row[0] = i;
      for (int j = 1; j <= b.length(); j++)
      {
        int up = row[j];
        row[j] = Math.min(Math.min(row[j] + 1, row[j - 1] + 1), diag + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
        diag = up;
      }
    }
    return row[b.length()];
  }
}
