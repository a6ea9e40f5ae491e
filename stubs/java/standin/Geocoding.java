/*
 * Stand-in for the geocoding map server's commands (part of the stand-in map server, see
 * MapServer): answers computed from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;
import com.belrebex.mapproxy.util.EncodingUtil;
import com.belrebex.proxycommon.ProxyAddress;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

/**
 * TCNT, TADR, LLKW, TLSS, the binary TBCT and LBLK, and TNGEO ADR/SPI/CNT.
 */
public class Geocoding
{
  /** Other cities of map.txt within this many metres of the asked city are its nearby cities. */
  static final double NEARBY_METRES = 30000;

  /**
   * TNGEO: ADR (city check and addresses, ADRLIST), SPI (street names by a Latin prefix, NAMELIST),
   * CNT without XSN (street names by a prefix, hex-encoded on the CN path, CNTLIST) and CNT with XSN
   * (the cross streets of a street, CNTLIST). Nothing found is an empty list.
   */
  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    if (!"TNGEO".equals(svc) || !("ADR".equals(cmd) || "SPI".equals(cmd) || "CNT".equals(cmd)))
      return null;
    String city = MapServer.str(body, "CITY"), state = MapServer.str(body, "STATE");
    String sn = "CNT".equals(cmd) ? decode(MapServer.str(body, "SN")) : MapServer.str(body, "KEYWORD");
    TonVarArray list = new TonVarArray();
    String key = "CNTLIST";
    if ("ADR".equals(cmd))
    {
      key = "ADRLIST";
      adr(MapServer.str(body, "FIRST").trim(), MapServer.str(body, "LAST"), list);
    }
    else if ("SPI".equals(cmd))
    {
      key = "NAMELIST";
      names("NAME", tngeoStreets(true, sn, city, state), sn, list);
    }
    else if (body.getFirstValue("XSN") == null)
      names("SN", tngeoStreets(true, sn, city, state), sn, list);
    else
      tngeoCrossStreets(sn, city, state, list);
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Body, key, list);
    return rep;
  }

  /**
   * TNGEO ADR: an empty FIRST is the city check (LAST "city prefix,state": the cities whose name
   * begins with the prefix); "main at cross" (or "and", "@") gives the crossings of the streets
   * whose names begin with them; else "number street" gives the house number's point on each
   * street of that name (the middle of the range without a number). LAST of an address is "city,
   * state zip".
   */
  static TonVarArray adr(String first, String last, TonVarArray list)
  {
    int comma = last.indexOf(',');
    String city = (comma < 0 ? last : last.substring(0, comma)).trim();
    String state = comma < 0 ? "" : last.substring(comma + 1).trim();
    if (first.length() == 0)
    {
      Vector cities = MapData.get().citiesByPrefix(city, state, null);
      for (int i = 0; i < cities.size(); i++)
      {
        MapData.City c = (MapData.City)cities.elementAt(i);
        list.addValue(row(new String[] { "CITY", c.name, "STATE", c.state }));
      }
      return list;
    }
    if (state.length() > 0 && Character.isDigit(state.charAt(state.length() - 1)))
      state = state.substring(0, Math.max(0, state.lastIndexOf(' '))).trim();   // drop the zip
    // the intersection connectors of ProxyAddress, tried in its order; each joins main and cross
    String[] connectors = { " at ", " and ", " @ " };
    int at = -1, skip = 0;
    for (int i = 0; i < connectors.length && at <= 0; i++)
    {
      at = first.indexOf(connectors[i]);
      skip = connectors[i].length();
    }
    if (at > 0)
    {
      String main = decode(first.substring(0, at).trim()), cross = decode(first.substring(at + skip).trim());
      Vector streets = tngeoStreets(true, main, city, state);
      for (int i = 0; i < streets.size(); i++)
      {
        Vector crossings = MapData.get().crossings((MapData.Street)streets.elementAt(i));
        for (int j = 0; j < crossings.size(); j++)
        {
          MapData.Crossing c = (MapData.Crossing)crossings.elementAt(j);
          if (MapData.get().streetsByPrefix(cross, null, null, null, null).contains(c.b))
            list.addValue(row(new String[] { "LL", MapServer.e5(c.lat, c.lon), "STREET", label(c.a, main),
                "XSTREET", label(c.b, cross), "CITY", c.a.city, "STATE", c.a.state }));
        }
      }
      return list;
    }
    int space = first.indexOf(' ');
    boolean numbered = space > 0 && Character.isDigit(first.charAt(0));
    String name = decode(numbered ? first.substring(space + 1).trim() : first);
    Vector streets = tngeoStreets(false, name, city, state);
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Street s = (MapData.Street)streets.elementAt(i);
      MapData.Hit h = MapData.get().address(s, numbered ? Integer.parseInt(first.substring(0, space)) : (s.lowNo + s.highNo) / 2);
      if (h != null)
        list.addValue(row(new String[] { "LL", MapServer.e5(h.lat, h.lon), "NUMBER", numbered ? String.valueOf(h.number) : "",
            "STREET", label(s, name), "XSTREET", "", "CITY", s.city, "STATE", s.state,
            "RANGELOW", String.valueOf(s.lowNo), "RANGEHI", String.valueOf(s.highNo) }));
    }
    return list;
  }

  /** TNGEO CNT cross streets: each crossing of the streets named SN, with the cross street's plain-text name. */
  static TonVarArray tngeoCrossStreets(String street, String city, String state, TonVarArray list)
  {
    Vector streets = tngeoStreets(false, street, city, state);
    for (int i = 0; i < streets.size(); i++)
    {
      Vector crossings = MapData.get().crossings((MapData.Street)streets.elementAt(i));
      for (int j = 0; j < crossings.size(); j++)
      {
        MapData.Crossing c = (MapData.Crossing)crossings.elementAt(j);
        list.addValue(row(new String[] { "SN", street, "XSN", c.b.name,
            "XSNPY", c.b.alias.length() > 0 && !ascii(c.b.name) ? c.b.alias : c.b.name, "XLL", MapServer.e5(c.lat, c.lon) }));
      }
    }
    return list;
  }

  /** One row per street name (the form, name or alias, that the prefix matched), each name once. */
  static TonVarArray names(String key, Vector streets, String prefix, TonVarArray list)
  {
    Hashtable seen = new Hashtable();
    for (int i = 0; i < streets.size(); i++)
    {
      String name = label((MapData.Street)streets.elementAt(i), prefix);
      if (seen.put(name, name) == null)
        list.addValue(row(new String[] { key, name }));
    }
    return list;
  }

  /** Streets by prefix or by full name (or alias) in a city, or in a zip given in place of the city. */
  static Vector tngeoStreets(boolean prefix, String name, String city, String state)
  {
    String zip = null;
    if (city != null && city.length() > 0 && Character.isDigit(city.charAt(0)))
    {
      zip = city;
      city = null;
    }
    return prefix ? MapData.get().streetsByPrefix(name, city, state, zip, null)
        : MapData.get().streetsNamed(name, city, state, zip, null);
  }

  /** The street's name, or its alias when the asked name or prefix is the alias's. */
  static String label(MapData.Street s, String asked)
  {
    String a = asked.endsWith("*") ? asked.substring(0, asked.length() - 1) : asked;
    return s.name.toUpperCase().startsWith(a.trim().toUpperCase()) ? s.name : s.alias;
  }

  /** A name as the CN path sends it (hex-encoded UTF-16, see util/EncodingUtil) decoded; other text as is. */
  static String decode(String s)
  {
    if (s.endsWith("*"))
      s = s.substring(0, s.length() - 1);
    return s.length() > 0 && s.length() % 4 == 0 && s.matches("[0-9A-F]+") ? EncodingUtil.DecodeHex2UNICODE(s) : s;
  }

  static boolean ascii(String s)
  {
    return s.matches("\\p{ASCII}*");
  }

  /** An object of the given key, value pairs. */
  static TonObject row(String[] pairs)
  {
    TonObject o = new TonObject();
    for (int i = 0; i < pairs.length; i += 2)
      MapServer.put(o, pairs[i], pairs[i + 1]);
    return o;
  }

  static byte[] dds(String cmd, String request) throws Exception
  {
    if ("TCNT".equals(cmd))
      return MapServer.latin1(tcnt(MapServer.sections(request)));
    if ("TADR".equals(cmd))
      return MapServer.latin1(tadr((Hashtable)MapServer.sections(request).elementAt(0)));
    if ("TLSS".equals(cmd))
      return MapServer.latin1(tlss(MapServer.sections(request)));
    if ("LLKW".equals(cmd))
      return MapServer.latin1(llkw(MapServer.sections(request)));
    if ("TBCT".equals(cmd) || "LBLK".equals(cmd))
      return MapServer.latin1(batch(cmd, request));
    return null;
  }

  /**
   * City names by prefix; street names by prefix (in the street region form, SN last); highways
   * (region form with the highway list's "%STATUS=0%"); cross streets of a street (XSN). Streets and
   * highways come from the asked city or zip, with %NEARBY also from the cities near that city.
   */
  static String tcnt(Vector sections)
  {
    Hashtable q = (Hashtable)sections.elementAt(0), c = (Hashtable)sections.elementAt(1);
    if (q.containsKey("HIGHWAY"))
      return list("TCNT", "%STATUS=0", regions(streets(q, (String)q.get("HIGHWAY"), true, c.containsKey("NEARBY"))));
    if (c.containsKey("XSN"))
      return list("TCNT", "%S=OK", crossStreets(q));
    if (q.containsKey("SN"))
      return list("TCNT", "%S=OK", regions(streets(q, (String)q.get("SN"), false, c.containsKey("NEARBY"))));
    Vector cities = MapData.get().citiesByPrefix((String)q.get("CITY"), (String)q.get("STATE"), (String)q.get("COUNTRY"));
    Vector records = new Vector();
    for (int i = 0; i < cities.size(); i++)
      records.addElement("%CITY=" + ((MapData.City)cities.elementAt(i)).name);
    return list("TCNT", "%S=OK", records);
  }

  /** A DDS text reply: the status section ending in %N=<count>, then one section per record. */
  static String list(String cmd, String status, Vector records)
  {
    StringBuffer b = new StringBuffer(cmd).append('|').append(status).append("%N=").append(records.size());
    for (int i = 0; i < records.size(); i++)
      b.append('|').append(records.elementAt(i));
    return b.append("||").toString();
  }

  /**
   * Streets (or highways, also by route number) whose name or alias begins with the prefix, in the
   * asked city or zip and, when nearby, in the cities of map.txt near that city; one per name and
   * city.
   */
  static Vector streets(Hashtable q, String prefix, boolean highways, boolean nearby)
  {
    MapData map = MapData.get();
    String state = (String)q.get("STATE"), zip = (String)q.get("ZIP"), country = (String)q.get("COUNTRY");
    Vector cities = new Vector();
    cities.addElement(new String[] { (String)q.get("CITY"), state });
    MapData.City asked = q.get("CITY") == null ? null : map.city((String)q.get("CITY"), state);
    for (int i = 0; nearby && asked != null && i < map.cities.size(); i++)
    {
      MapData.City o = (MapData.City)map.cities.elementAt(i);
      if (o != asked && o.country.equals(asked.country)
          && MapData.distance(asked.lat, asked.lon, o.lat, o.lon) <= NEARBY_METRES)
        cities.addElement(new String[] { o.name, o.state });
    }
    Vector found = new Vector();
    Hashtable seen = new Hashtable();
    for (int i = 0; i < cities.size(); i++)
    {
      String[] city = (String[])cities.elementAt(i);
      Vector v = highways ? map.highwaysByPrefix(prefix, city[0], city[1], zip, country)
          : map.streetsByPrefix(prefix, city[0], city[1], zip, country);
      for (int j = 0; j < v.size(); j++)
      {
        MapData.Street s = (MapData.Street)v.elementAt(j);
        if (seen.put(s.name + "|" + s.city, s) == null)
          found.addElement(s);
      }
    }
    return found;
  }

  /** Street region records: %COUNTRY %STATE %CITY and %SN last. */
  static Vector regions(Vector streets)
  {
    Vector records = new Vector();
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Street s = (MapData.Street)streets.elementAt(i);
      records.addElement("%COUNTRY=" + s.country + "%STATE=" + s.state + "%CITY=" + s.city + "%SN=" + s.name);
    }
    return records;
  }

  /**
   * The streets crossing the street named SN in the asked city or zip, whose name begins with
   * XFILTER when given: "%XSN=<cross>%SN=<street>%XLL=<lat>,<lon>", once per cross street and point.
   */
  static Vector crossStreets(Hashtable q)
  {
    String filter = q.get("XFILTER") == null ? "" : ((String)q.get("XFILTER")).trim().toUpperCase();
    Vector mains = MapData.get().streetsNamed((String)q.get("SN"), (String)q.get("CITY"), (String)q.get("STATE"),
        (String)q.get("ZIP"), (String)q.get("COUNTRY"));
    Vector records = new Vector();
    for (int i = 0; i < mains.size(); i++)
    {
      Vector crossings = MapData.get().crossings((MapData.Street)mains.elementAt(i));
      for (int j = 0; j < crossings.size(); j++)
      {
        MapData.Crossing x = (MapData.Crossing)crossings.elementAt(j);
        String record = "%XSN=" + x.b.name + "%SN=" + x.a.name + "%XLL=" + ll(x.lat, x.lon);
        if (x.b.name.toUpperCase().startsWith(filter) && !records.contains(record))
          records.addElement(record);
      }
    }
    return records;
  }

  /**
   * The point of a house number on the street named SN in the asked city (or zip). STATUS 1 city,
   * 5 zip, 2 street unknown, 3 number outside every range; 0 with one record per street.
   */
  static String tadr(Hashtable q)
  {
    MapData map = MapData.get();
    String city = (String)q.get("CITY"), state = (String)q.get("STATE"), zip = (String)q.get("ZIP");
    if (city != null && map.city(city, state) == null)
      return list("TADR", "%STATUS=1", new Vector());
    if (zip != null && map.zip(zip) == null)
      return list("TADR", "%STATUS=5", new Vector());
    Vector streets = map.streetsNamed((String)q.get("SN"), city, state, zip, (String)q.get("COUNTRY"));
    Vector records = new Vector();
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Street s = (MapData.Street)streets.elementAt(i);
      MapData.Hit h = map.address(s, number((String)q.get("NO")));
      if (h != null)
        records.addElement("%SN=" + s.name + "%CITY=" + s.city + "%STATE=" + s.state + "%ZIP=" + s.zip + "%LL=" + ll(h.lat, h.lon));
    }
    return list("TADR", "%STATUS=" + (streets.isEmpty() ? 2 : records.isEmpty() ? 3 : 0), records);
  }

  /** A house number, -1 when not a number. */
  static int number(String no)
  {
    try { return Integer.parseInt(no.trim()); } catch (Exception e) { return -1; }
  }

  /**
   * The street named SN (with %HWY: the highways whose name or route number begins with SN) nearest
   * to LL, within MapData.SNAP_METRES: one record per name with the nearest point and the house
   * number there.
   */
  static String tlss(Vector sections)
  {
    MapData map = MapData.get();
    Hashtable q = (Hashtable)sections.elementAt(0);
    boolean highway = sections.size() > 1 && ((Hashtable)sections.elementAt(1)).containsKey("HWY");
    String name = (String)q.get("SN"), country = (String)q.get("COUNTRY");
    double[] ll = MapServer.decimal((String)q.get("LL"));
    double lat = ll[0], lon = ll[1];
    Vector streets = highway ? map.highwaysByPrefix(name, null, null, null, country) : map.streetsNamed(name, null, null, null, country);
    Hashtable nearest = new Hashtable();
    Vector names = new Vector();
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Hit h = map.nearestOn((MapData.Street)streets.elementAt(i), lat, lon);
      MapData.Hit best = (MapData.Hit)nearest.get(h.street.name);
      if (h.distance <= MapData.SNAP_METRES && (best == null || h.distance < best.distance))
      {
        if (best == null)
          names.addElement(h.street.name);
        nearest.put(h.street.name, h);
      }
    }
    Vector records = new Vector();
    for (int i = 0; i < names.size(); i++)
    {
      MapData.Hit h = (MapData.Hit)nearest.get(names.elementAt(i));
      MapData.Street s = h.street;
      records.addElement("%COUNTRY=" + s.country + "%STATE=" + s.state + "%CITY=" + s.city + "%ZIP=" + s.zip + "%SN=" + s.name
          + "%NO=" + h.number + "%LL=" + ll(h.lat, h.lon));
    }
    return list("TLSS", "%S=OK", records);
  }

  /** Two-line geocoding: the status section carries the code and message of the result. */
  static String llkw(Vector sections)
  {
    Hashtable q = (Hashtable)sections.elementAt(0), c = (Hashtable)sections.elementAt(1);
    int[] code = new int[1];
    Vector records = geocode((String)q.get("LINE1"), (String)q.get("LINE2"), (String)q.get("G0"), max(c), code);
    return list("LLKW", "%S=OK%ErrCode=" + code[0] + "%ErrMsg=" + ProxyAddress.strErrorMsgTable[code[0]], records);
  }

  /** The M control (the most matches to return), 100 when absent. */
  static int max(Hashtable controls)
  {
    int m = number(controls.get("M") == null ? "" : (String)controls.get("M"));
    return m > 0 ? m : 100;
  }

  /**
   * Geocodes a first line ("<number> <street>", "<street> & <cross>", "<street> AT <cross>",
   * "<cross> @ <street>", a street, or blank for the city itself) in the city of a last line
   * ("<city>[,] [<state>] [<zip>]", or a zip alone). Returns at most max records
   * "%G0 %G1 %G4 %G6 %SN %NO %XSN %AZ %LL or %XLL %ErrCode"; code[0] = 0 or the ErrCode of the
   * result (3 number, 5 street, 6 city, 8 intersection not found; 4 number moved into the range;
   * 11 city centroid).
   */
  static Vector geocode(String first, String last, String country, int max, int[] code)
  {
    MapData map = MapData.get();
    Vector records = new Vector();
    MapData.City city = lastLine(last == null ? "" : last.trim().toUpperCase(), country);
    String line = first == null ? "" : first.trim().toUpperCase();
    String[] cross = line.split("\\s*[&@]\\s*|\\s+AT\\s+");
    code[0] = city == null ? ProxyAddress.CITY_NOT_FOUND : line.length() == 0 ? ProxyAddress.CITY_CENTROID_USED : 0;
    if (city == null)
      return records;
    String where = "%G0=" + city.country + "%G1=" + city.state + "%G4=" + city.name;
    if (line.length() == 0)
      records.addElement(where + "%LL=" + ll(city.lat, city.lon) + "%ErrCode=" + code[0]);
    else if (cross.length == 2)
    {
      boolean at = line.indexOf('@') >= 0;
      Vector mains = map.streetsNamed(cross[at ? 1 : 0], city.name, city.state, null, city.country);
      for (int i = 0; i < mains.size(); i++)
      {
        Vector crossings = map.crossings((MapData.Street)mains.elementAt(i));
        for (int j = 0; j < crossings.size() && records.size() < max; j++)
        {
          MapData.Crossing x = (MapData.Crossing)crossings.elementAt(j);
          if (x.b.matches(cross[at ? 0 : 1]))
            records.addElement(where + "%G6=" + x.a.zip + "%SN=" + x.a.name + "%XSN=" + x.b.name + "%XLL=" + ll(x.lat, x.lon) + "%ErrCode=0");
        }
      }
      code[0] = records.isEmpty() ? ProxyAddress.INTERSECTION_NOT_FOUND : 0;
    }
    else
    {
      int space = line.indexOf(' ');
      int no = space > 0 ? number(line.substring(0, space)) : -1;
      Vector streets = map.streetsNamed(no >= 0 ? line.substring(space + 1) : line, city.name, city.state, null, city.country);
      for (int i = 0; i < streets.size() && records.size() < max; i++)
      {
        MapData.Street s = (MapData.Street)streets.elementAt(i);
        int n = Math.max(s.lowNo, Math.min(s.highNo, no));
        MapData.Hit h = no < 0 ? null : map.address(s, n);
        if (no >= 0 && h == null)
          continue;
        String point = h == null ? ll(s.lats[s.lats.length / 2], s.lons[s.lons.length / 2]) : ll(h.lat, h.lon);
        code[0] = n == no || h == null ? 0 : ProxyAddress.ADDRESS_NOT_IN_RANGE;
        records.addElement(where + "%G6=" + s.zip + "%SN=" + s.name + (h == null ? "" : "%NO=" + n) + "%AZ=" + s.lowNo + "-" + s.highNo
            + "%LL=" + point + "%ErrCode=" + code[0]);
      }
      if (records.isEmpty())
        code[0] = streets.isEmpty() ? ProxyAddress.STREET_NOT_FOUND : ProxyAddress.NOT_FOUND;
    }
    return records;
  }

  /** The city a last line names (its longest matching city of map.txt), else the city of its zip. */
  static MapData.City lastLine(String last, String country)
  {
    MapData map = MapData.get();
    MapData.City found = null;
    for (int i = 0; i < map.cities.size(); i++)
    {
      MapData.City c = (MapData.City)map.cities.elementAt(i);
      if (last.startsWith(c.name) && (country == null || c.country.equals(country))
          && (found == null || c.name.length() > found.name.length()))
        found = c;
    }
    String[] tokens = last.split("[ ,]+");
    MapData.Zip zip = map.zip(tokens[tokens.length - 1]);
    return found == null && zip != null ? map.city(zip.city, zip.state) : found;
  }

  /**
   * The binary batches: per REQ payload a status record with its RID, then its match records. TBCT:
   * street names by prefix, or with %XSN in the controls cross streets; LBLK: geocoded lines.
   */
  static String batch(String cmd, String request)
  {
    Hashtable c = (Hashtable)MapServer.sections(request).elementAt(1);
    StringBuffer b = new StringBuffer(cmd);
    int i = request.indexOf('|') + 1;
    while (request.charAt(i) == '%' && Character.isDigit(request.charAt(i + 1)))
    {
      int eq = request.indexOf('=', i), key = i + 1;
      while (Character.isDigit(request.charAt(key)))
        key++;
      int end = eq + 1 + Integer.parseInt(request.substring(i + 1, key));
      Hashtable q = MapServer.fields(request.substring(eq + 1, end));
      i = end;
      String rid = "|%RID=" + q.get("RID");
      int[] code = new int[1];
      Vector records = "LBLK".equals(cmd) ? geocode((String)q.get("LINE1"), (String)q.get("LINE2"), (String)q.get("G0"), max(c), code)
          : c.containsKey("XSN") ? crossStreets(q) : regions(streets(q, (String)q.get("SN"), false, false));
      b.append(rid).append("LBLK".equals(cmd) ? "%S=OK%ErrCode=" + code[0] + "%ErrMsg=" + ProxyAddress.strErrorMsgTable[code[0]] : "%S=OK%STATUS=0");
      for (int j = 0; j < records.size(); j++)
        b.append(rid).append(records.elementAt(j));
    }
    return b.append("||").toString();
  }

  /** "lat,lon" in decimal degrees. */
  static String ll(double lat, double lon)
  {
    DecimalFormat f = new DecimalFormat("0.######", new DecimalFormatSymbols(Locale.US));
    return f.format(lat) + "," + f.format(lon);
  }
}
