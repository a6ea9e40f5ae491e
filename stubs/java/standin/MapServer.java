/*
 * Stand-in for the map servers (geocoding, rgc, routing, contents, vectormap, image, poi, ptp),
 * which can't be had here. It is a plain stand-in: one server that answers every request type the
 * library sends, on loopback, computing each answer from the request and stubs/map.txt.
 */
package standin;

import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.Server;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.mapproxy.protocol.stream.TonInputBuffer;
import com.belrebex.mapproxy.protocol.stream.TonOutputBuffer;
import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonValue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Listens on each distinct host:port that /config/MapproxyConfig.xml names, one thread per
 * connection. A first byte '<' is a TOCP message; anything else is a DDS text or binary request,
 * dispatched on its command token. Each family class owns its commands.
 */
public class MapServer
{
  static final String[] REQUEST_TYPES = {
    MapProxyConfig.GEOCODING_REQUEST, MapProxyConfig.RGC_REQUEST, MapProxyConfig.ROUTING_REQUEST,
    MapProxyConfig.POI_REQUEST, MapProxyConfig.CONTENTS_REQUEST, MapProxyConfig.IMAGE_REQUEST,
    MapProxyConfig.VECTOR_MAP_REQUEST, MapProxyConfig.PTP_REQUEST };

  // DDS binary commands end after two records; DDS text commands at the first "||"
  static final String BINARY_COMMANDS = "TBCT LBLK NLRR YPRR YPRS";

  private static boolean started = false;

  public static void main(String[] args) throws Exception
  {
    start();
    System.out.println("stand-in map server running; stop with Ctrl-C");
    Thread.currentThread().join();
  }

  /** Starts the listeners once per JVM; later calls do nothing. */
  public static synchronized void start() throws IOException
  {
    if (started)
      return;
    MapData.get();
    Hashtable seen = new Hashtable();
    for (Iterator sets = MapProxyConfig.getDefaultInstance().getServerSets(); sets.hasNext();)
    {
      ServerSet set = (ServerSet)sets.next();
      for (int i = 0; i < REQUEST_TYPES.length; i++)
      {
        Server server = set.getServer(REQUEST_TYPES[i]);
        if (server == null || seen.containsKey(server.hostname + ":" + server.port))
          continue;
        seen.put(server.hostname + ":" + server.port, server);
        listen(new ServerSocket(server.port, 50, InetAddress.getByName(server.hostname)));
      }
    }
    started = true;
  }

  private static void listen(final ServerSocket ss)
  {
    Thread t = new Thread("standin-" + ss.getLocalPort()) {
      public void run()
      {
        while (true)
        {
          try
          {
            final Socket s = ss.accept();
            Thread c = new Thread("standin-conn") {
              public void run() { serve(s); }
            };
            c.setDaemon(true);
            c.start();
          }
          catch (IOException e)
          {
            e.printStackTrace();
          }
        }
      }
    };
    t.setDaemon(true);
    t.start();
  }

  static void serve(Socket s)
  {
    try
    {
      TonInputBuffer in = new TonInputBuffer(s.getInputStream(), 8096);
      in.mark(1);
      int first = in.read();
      in.reset();
      if (first == '<')
      {
        TocpMessage req = new TocpMessage(true);
        if (!req.readFromStream(in))
          throw new IOException(req.GetExceptionString());
        TocpMessage rep = tocp(req.m_Header.getServiceName(), req.m_Header.getCommandName(), req.m_Body);
        rep.writeToStream(new TonOutputBuffer(s.getOutputStream(), 8096), false);
      }
      else if (first >= 0)
      {
        byte[] request = readDds(in);
        String text = new String(request, "ISO-8859-1");
        String cmd = text.substring(0, Math.max(0, text.indexOf('|')));
        byte[] reply = dds(cmd, text);
        OutputStream out = s.getOutputStream();
        out.write(reply);
        out.flush();
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      try { s.close(); } catch (IOException e) { }
    }
  }

  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    TocpMessage rep = Geocoding.tocp(svc, cmd, body);
    if (rep == null) rep = ReverseGeocoding.tocp(svc, cmd, body);
    if (rep == null) rep = Routing.tocp(svc, cmd, body);
    if (rep == null) rep = Contents.tocp(svc, cmd, body);
    if (rep == null) rep = Images.tocp(svc, cmd, body);
    if (rep == null) rep = Ptp.tocp(svc, cmd, body);
    if (rep == null) rep = reply(svc, cmd, "ERROR");
    return rep;
  }

  static byte[] dds(String cmd, String request) throws Exception
  {
    byte[] rep = Geocoding.dds(cmd, request);
    if (rep == null) rep = ReverseGeocoding.dds(cmd, request);
    if (rep == null) rep = Routing.dds(cmd, request);
    if (rep == null) rep = Images.dds(cmd, request);
    if (rep == null) rep = Poi.dds(cmd, request);
    if (rep == null) rep = latin1(cmd + "|%S=ERROR%STATUS=3||");
    return rep;
  }

  /**
   * Reads one DDS request: up to the first "||" for text, up to the end of the second record for
   * binary; the bytes of a length-prefixed "%<n>KEY=" field are skipped whole.
   */
  static byte[] readDds(InputStream in) throws IOException
  {
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    int pipes = 0, prev = -1, c;
    boolean binary = false;
    while ((c = in.read()) >= 0)
    {
      buf.write(c);
      if (c == '|')
      {
        pipes++;
        if (pipes == 1)
          binary = BINARY_COMMANDS.indexOf(new String(buf.toByteArray(), "ISO-8859-1").substring(0, buf.size() - 1)) >= 0;
        else if (binary ? pipes == 4 : prev == '|')
          break;
      }
      else if (c == '%')
      {
        in.mark(16);
        int len = 0, d, digits = 0;
        while ((d = in.read()) >= '0' && d <= '9')
        {
          len = len * 10 + (d - '0');
          digits++;
        }
        in.reset();
        if (digits > 0)
        {
          while ((d = in.read()) >= 0 && d != '=')
            buf.write(d);
          buf.write('=');
          for (int i = 0; i < len && (d = in.read()) >= 0; i++)
            buf.write(d);
          c = '=';
        }
      }
      prev = c;
    }
    return buf.toByteArray();
  }

  // ---- helpers shared by the families ----

  static byte[] latin1(String s)
  {
    try { return s.getBytes("ISO-8859-1"); } catch (IOException e) { throw new RuntimeException(e); }
  }

  /**
   * The "%KEY=value" fields of one DDS section as key to value; a bare "%KEY" maps to "". A
   * length-prefixed "%<n>KEY=" field is stored under KEY with its n characters as value.
   */
  static Hashtable fields(String section)
  {
    Hashtable result = new Hashtable();
    int i = 0;
    while ((i = section.indexOf('%', i)) >= 0)
    {
      int j = i + 1, len = -1;
      while (j < section.length() && Character.isDigit(section.charAt(j)))
        j++;
      if (j > i + 1)
        len = Integer.parseInt(section.substring(i + 1, j));
      int end = len >= 0 ? section.indexOf('=', j) : section.indexOf('%', j);
      if (end < 0)
        end = section.length();
      String field = section.substring(j, end);
      if (len >= 0)
      {
        int stop = Math.min(section.length(), end + 1 + len);
        result.put(field, section.substring(end + 1, stop));
        i = stop;
        continue;
      }
      int eq = field.indexOf('=');
      if (eq < 0)
        result.put(field, "");
      else
        result.put(field.substring(0, eq), field.substring(eq + 1));
      i = end;
    }
    return result;
  }

  /**
   * The sections of a DDS request after its command token, each as fields(); length-prefixed
   * payloads may hold "|" and are kept whole.
   */
  static Vector sections(String request)
  {
    Vector result = new Vector();
    int i = request.indexOf('|') + 1, start = i;
    while (i < request.length())
    {
      char ch = request.charAt(i);
      if (ch == '%')
      {
        int j = i + 1;
        while (j < request.length() && Character.isDigit(request.charAt(j)))
          j++;
        if (j > i + 1)
        {
          int eq = request.indexOf('=', j);
          i = eq + 1 + Integer.parseInt(request.substring(i + 1, j));
          continue;
        }
      }
      else if (ch == '|')
      {
        result.addElement(fields(request.substring(start, i)));
        start = i + 1;
      }
      i++;
    }
    return result;
  }

  /** A TOCP reply with its header, S status and an empty body. */
  static TocpMessage reply(String svc, String cmd, String status)
  {
    TocpMessage rep = new TocpMessage(false);
    rep.m_Header.setServiceName(svc);
    rep.m_Header.setCommandName(cmd);
    rep.m_Header.addKVP(rep.m_Header.createPair("S", new TonString(status)));
    return rep;
  }

  /** Adds key='value' to an object. */
  static void put(TonObject o, String key, Object value)
  {
    o.addKVP(new TocpMessage(false).m_Body.createPair(key,
        value instanceof TonValue ? (TonValue)value : new TonString(String.valueOf(value))));
  }

  /** A request string value, or null when absent. */
  static String str(TonObject o, String key)
  {
    TonValue v = o.getFirstValue(key);
    return (v instanceof TonString) ? ((TonString)v).getString() : null;
  }

  /** A <LAT='d' LON='d'> object in decimal degrees. */
  static TonObject point(double lat, double lon)
  {
    TonObject p = new TonObject();
    put(p, "LAT", String.valueOf(lat));
    put(p, "LON", String.valueOf(lon));
    return p;
  }

  /** Decimal degrees of a request's <LAT LON> object: {lat, lon}. */
  static double[] latLon(TonValue v)
  {
    TonObject p = (TonObject)v;
    return new double[] { Double.parseDouble(str(p, "LAT")), Double.parseDouble(str(p, "LON")) };
  }

  /** {lat, lon} of a decimal "lat,lon". */
  static double[] decimal(String latLon)
  {
    int comma = latLon.indexOf(',');
    return new double[] { Double.parseDouble(latLon.substring(0, comma)), Double.parseDouble(latLon.substring(comma + 1)) };
  }

  /** "lat,lon" in 1e-5 degree integers. */
  static String e5(double lat, double lon)
  {
    return Math.round(lat * 1e5) + "," + Math.round(lon * 1e5);
  }
}
