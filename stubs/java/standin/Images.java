/*
 * Stand-in for the image map server's commands (part of the stand-in map server, see MapServer):
 * a plain renderer. It draws, with java.awt and ImageIO, an image of the asked size and format:
 * the stubs/map.txt streets inside the asked area as lines, then the asked route lines and icons
 * on top (traffic images also colour the streets that have traffic records).
 */
package standin;

import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonBinary;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.GeneralPath;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.imageio.ImageIO;

/**
 * IGIF (DDS text, answered in the image reply framing) and IMAGE TILE, MAG and TRAFFIC (TOCP).
 *
 * Areas are plain lat/lon boxes drawn without projection (x by longitude, y by latitude):
 * - a tile: zoom z (0..20) splits the world into 2^z by 2^z square cells of 360 / 2^z degrees;
 *   x counts cells east from longitude -180, y counts cells north from latitude -90; a tile is
 *   256x256 pixels, PNG. RANGE and the data set keys are not used.
 * - a centre and zoom z (MAG positionType 1, TRAFFIC CENTER): 360 / 2^z degrees of longitude
 *   wide, and height / width times that of latitude high.
 * - IGIF: centre LL, view size ZM = R<miles> across, 69 miles a degree (as ProxyImage computes
 *   its corners), the latitude span scaled by height / width; always GIF.
 * A size below 1 pixel, a zoom outside 0..20 or a format other than PNG, JPG or GIF is answered
 * without an image (TOCP status ERROR; IGIF a reply without S=OK).
 */
public class Images
{
  static final int TILE_PIXELS = 256;
  static final double MILES_PER_DEGREE = 69.0;

  static
  {
    System.setProperty("java.awt.headless", "true");
  }

  static TocpMessage tocp(String svc, String cmd, TonObject body) throws Exception
  {
    if (!"IMAGE".equals(svc))
      return null;
    Vector routes = new Vector(), icons = new Vector();
    double[] box = null;
    int width = TILE_PIXELS, height = TILE_PIXELS;
    String format = "PNG";
    boolean traffic = false;
    if ("TILE".equals(cmd))
      box = tile(body);
    else if ("MAG".equals(cmd))
    {
      width = integer(body, "WIDTH");
      height = integer(body, "HEIGHT");
      format = MapServer.str((TonObject)body.getFirstValue("FORMAT"), "TYPE");
      if (body.getFirstValue("LLPOINT") != null)
        box = corners(body, "LLPOINT", "URPOINT");
      else if (body.getFirstValue("CENTERPOINT") != null)
        box = centred(MapServer.latLon(body.getFirstValue("CENTERPOINT")), integer(body, "ZOOM"), width, height);
      shapes(body, routes, icons);
    }
    else if ("TRAFFIC".equals(cmd))
    {
      traffic = true;
      if (body.getFirstValue("WIDTH") != null)
      {
        width = integer(body, "WIDTH");
        height = integer(body, "HEIGHT");
      }
      if (body.getFirstValue("LLMIN") != null)
        box = corners(body, "LLMIN", "LLMAX");
      else if (body.getFirstValue("CENTER") != null)
        box = centred(MapServer.latLon(body.getFirstValue("CENTER")), integer(body, "ZOOM"), width, height);
      else
        box = tile(body);
    }
    else
      return null;
    byte[] image = draw(box, width, height, format, routes, icons, traffic);
    if (image == null)
      return MapServer.reply(svc, cmd, "ERROR");
    TocpMessage rep = MapServer.reply(svc, cmd, "OK");
    MapServer.put(rep.m_Body, "IMG", new TonBinary(image, image.length));
    return rep;
  }

  /**
   * IGIF: "S=OK%LLMIN=<lat>,<lon>%LLMAX=<lat>,<lon>%<n>GIF=" and the n image bytes, in one reply.
   */
  static byte[] dds(String cmd, String request) throws Exception
  {
    if (!"IGIF".equals(cmd))
      return null;
    Hashtable q = (Hashtable)MapServer.sections(request).elementAt(0);
    String[] pd = ((String)q.get("PD")).split(",");
    int width = Integer.parseInt(pd[0]), height = Integer.parseInt(pd[1]);
    double[] centre = MapServer.decimal((String)q.get("LL"));
    double halfLon = Double.parseDouble(((String)q.get("ZM")).substring(1)) / 2 / MILES_PER_DEGREE;
    double halfLat = width > 0 ? halfLon * height / width : 0;
    double[] box = { centre[0] - halfLat, centre[1] - halfLon, centre[0] + halfLat, centre[1] + halfLon };
    Vector routes = new Vector(), icons = new Vector();
    payloads(request, routes, icons);
    byte[] image = draw(box, width, height, "GIF", routes, icons, false);
    if (image == null)
      return MapServer.latin1("IGIF|%S=ERROR%N=0||");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(MapServer.latin1("S=OK%LLMIN=" + box[0] + "," + box[1] + "%LLMAX=" + box[2] + "," + box[3]
        + "%" + image.length + "GIF="));
    out.write(image);
    return out.toByteArray();
  }

  /**
   * The "%<n>DDS=" payloads of an IGIF request: PNBO markers "%ICON=..%LL=lat,lon" become icons,
   * ROUT "%VR=<count>,<lat>,<lon>{,<dlat>,<dlon>}" tokens (1e-5 ints, later pairs deltas) route lines.
   */
  static void payloads(String request, Vector routes, Vector icons)
  {
    int i = 0;
    while ((i = request.indexOf('%', i)) >= 0)
    {
      int j = i + 1;
      while (j < request.length() && Character.isDigit(request.charAt(j)))
        j++;
      if (j == i + 1)
      {
        i++;
        continue;
      }
      int eq = request.indexOf('=', j);
      int end = Math.min(request.length(), eq + 1 + Integer.parseInt(request.substring(i + 1, j)));
      StringTokenizer tokens = new StringTokenizer(request.substring(eq + 1, end), "|");
      while (tokens.hasMoreTokens())
      {
        Hashtable f = MapServer.fields(tokens.nextToken());
        if (f.get("ICON") != null && f.get("LL") != null)
          icons.addElement(new Object[] { MapServer.decimal((String)f.get("LL")), Color.ORANGE });
        String vr = (String)f.get("VR");
        if (vr != null && vr.length() > 0)
          routes.addElement(new Object[] { offsets(vr), Color.BLUE });
      }
      i = end;
    }
  }

  /** A VR value as {lats, lons} in degrees. */
  static double[][] offsets(String vr)
  {
    StringTokenizer t = new StringTokenizer(vr, ",");
    t.nextToken();
    Vector values = new Vector();
    while (t.hasMoreTokens())
    {
      String v = t.nextToken().trim();
      if (v.length() > 0)
        values.addElement(Integer.valueOf(v));
    }
    int n = values.size() / 2, lat = 0, lon = 0;
    double[][] line = new double[2][n];
    for (int k = 0; k < n; k++)
    {
      lat += ((Integer)values.elementAt(2 * k)).intValue();
      lon += ((Integer)values.elementAt(2 * k + 1)).intValue();
      line[0][k] = lat / 1e5;
      line[1][k] = lon / 1e5;
    }
    return line;
  }

  /** MAG ROUTE shapes (Hilite9 blue, Hilite10 magenta) and ANNOTATION icons (Icon4 green, else red). */
  static void shapes(TonObject body, Vector routes, Vector icons)
  {
    TonVarArray route = (TonVarArray)body.getFirstValue("ROUTE");
    for (int i = 0; route != null && i < route.getCount(); i++)
    {
      TonObject r = (TonObject)route.at(i);
      TonVarArray shape = (TonVarArray)r.getFirstValue("SHAPE");
      double[][] line = new double[2][shape.getCount()];
      for (int k = 0; k < shape.getCount(); k++)
      {
        double[] p = MapServer.latLon(shape.at(k));
        line[0][k] = p[0];
        line[1][k] = p[1];
      }
      routes.addElement(new Object[] { line, "Hilite10".equals(MapServer.str(r, "HILLITECOLOR")) ? Color.MAGENTA : Color.BLUE });
    }
    TonVarArray notes = (TonVarArray)body.getFirstValue("ANNOTATION");
    for (int i = 0; notes != null && i < notes.getCount(); i++)
    {
      TonObject a = (TonObject)notes.at(i);
      icons.addElement(new Object[] { MapServer.latLon(a.getFirstValue("LL")),
          "Icon4".equals(MapServer.str(a, "ICON")) ? Color.GREEN : Color.RED });
    }
  }

  /** The box {minLat, minLon, maxLat, maxLon} of the tile X, Y at ZOOM, or null for a zoom outside 0..20. */
  static double[] tile(TonObject body)
  {
    int zoom = integer(body, "ZOOM");
    if (zoom < 0 || zoom > 20)
      return null;
    double size = 360.0 / (1 << zoom);
    double lon = -180 + integer(body, "X") * size, lat = -90 + integer(body, "Y") * size;
    return new double[] { lat, lon, lat + size, lon + size };
  }

  /** The box around a centre at zoom 0..20, or null. */
  static double[] centred(double[] c, int zoom, int width, int height)
  {
    if (zoom < 0 || zoom > 20 || width < 1)
      return null;
    double halfLon = 180.0 / (1 << zoom), halfLat = halfLon * height / width;
    return new double[] { c[0] - halfLat, c[1] - halfLon, c[0] + halfLat, c[1] + halfLon };
  }

  static double[] corners(TonObject body, String min, String max)
  {
    double[] a = MapServer.latLon(body.getFirstValue(min)), b = MapServer.latLon(body.getFirstValue(max));
    return new double[] { Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1]) };
  }

  static int integer(TonObject o, String key)
  {
    return Integer.parseInt(MapServer.str(o, key));
  }

  /**
   * Draws the box at width x height and encodes it as PNG, JPG or GIF; null when the box, size or
   * format can't be drawn. routes and icons hold {double[][] {lats, lons}, Color} and
   * {double[] {lat, lon}, Color}.
   */
  static byte[] draw(double[] box, int width, int height, String format, Vector routes, Vector icons,
      boolean traffic) throws Exception
  {
    String type = "PNG".equals(format) ? "png" : "JPG".equals(format) ? "jpg" : "GIF".equals(format) ? "gif" : null;
    if (box == null || width < 1 || height < 1 || type == null || box[2] <= box[0] || box[3] <= box[1])
      return null;
    BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
    g.setColor(new Color(242, 239, 233));
    g.fillRect(0, 0, width, height);
    MapData data = MapData.get();
    Vector streets = data.streetsInBox(box[0], box[1], box[2], box[3]);
    for (int i = 0; i < streets.size(); i++)
    {
      MapData.Street s = (MapData.Street)streets.elementAt(i);
      Color colour = s.roadType == 1 ? new Color(230, 160, 60) : Color.GRAY;
      if (traffic && !data.trafficOn(s.id).isEmpty())
      {
        double jam = ((MapData.Traffic)data.trafficOn(s.id).firstElement()).jam;
        colour = jam >= 0.7 ? Color.RED : jam >= 0.3 ? Color.ORANGE : new Color(0, 160, 0);
      }
      line(g, box, width, height, s.lats, s.lons, colour, s.roadType == 1 ? 4 : 2);
    }
    for (int i = 0; i < routes.size(); i++)
    {
      Object[] r = (Object[])routes.elementAt(i);
      double[][] ll = (double[][])r[0];
      line(g, box, width, height, ll[0], ll[1], (Color)r[1], 4);
    }
    for (int i = 0; i < icons.size(); i++)
    {
      Object[] icon = (Object[])icons.elementAt(i);
      double[] p = (double[])icon[0];
      float x = x(box, width, p[1]), y = y(box, height, p[0]);
      g.setColor((Color)icon[1]);
      g.fillOval(Math.round(x) - 5, Math.round(y) - 5, 10, 10);
      g.setColor(Color.BLACK);
      g.drawOval(Math.round(x) - 5, Math.round(y) - 5, 10, 10);
    }
    g.dispose();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    if (!ImageIO.write(image, type, out))
      return null;
    return out.toByteArray();
  }

  static void line(Graphics2D g, double[] box, int width, int height, double[] lats, double[] lons, Color colour,
      float stroke)
  {
    if (lats.length == 0)
      return;
    GeneralPath path = new GeneralPath();
    path.moveTo(x(box, width, lons[0]), y(box, height, lats[0]));
    for (int k = 1; k < lats.length; k++)
      path.lineTo(x(box, width, lons[k]), y(box, height, lats[k]));
    g.setColor(colour);
    g.setStroke(new BasicStroke(stroke, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
    g.draw(path);
  }

  static float x(double[] box, int width, double lon)
  {
    return (float)((lon - box[1]) / (box[3] - box[1]) * width);
  }

  static float y(double[] box, int height, double lat)
  {
    return (float)((box[2] - lat) / (box[2] - box[0]) * height);
  }
}
