/*
 * Stand-in for the map servers' data: reads the small map file stubs/map.txt (cities, zips, streets with
 * house ranges, highways and ramps, POIs, Beijing bus stations and lines, traffic) once, and offers the
 * look-ups that every family handler of the stand-in server shares: names by prefix, a point from a street
 * and house number, the nearest street or crossing to a point, features inside a box or corridor, and a
 * route over the street graph (nodes where polylines share a point, Dijkstra by length or by time).
 * The record format is described at the top of stubs/map.txt. Depends on the JDK only.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class MapData {

    public static class City {
        public String name, state, country, county; public double lat, lon;
        public String toString() { return name + ", " + state; }
    }

    public static class Zip {
        public String zip, city, state, country; public double lat, lon;
        public String toString() { return zip; }
    }

    public static class Street {
        public int id; public String name, alias, city, state, zip, country; public int roadType, speedClass;
        public boolean oneway;          // travel only from the first point toward the last
        public int lowNo, highNo;       // house range, lowNo <= highNo (0 0 = none)
        public int firstNo, lastNo;     // house numbers at the first and last point (may decrease along it)
        public double[] lats, lons;
        double[] cum;                   // metres from the first point to each point
        boolean[] node;                 // point is a graph node (shared by 2+ streets, or a polyline end)

        /** Metres along the polyline. */
        public double length() { return cum[cum.length - 1]; }

        /** Name or alias equals n, case-insensitive. */
        public boolean matches(String n) {
            return n != null && (name.equalsIgnoreCase(n.trim()) || (alias.length() > 0 && alias.equalsIgnoreCase(n.trim())));
        }

        public String toString() { return name; }
    }

    public static class Poi {
        public int id; public String name; public int category; public double lat, lon; public int number;
        public String street, city, state, zip, country;
        public String toString() { return name; }
    }

    public static class Station {
        public String name; public double lat, lon;
        public String toString() { return name; }
    }

    public static class BusLine {
        public String name, spanTime, direction;
        public Vector stations;         // Station, in travel order
        public double[] lats, lons;     // shape in travel order, through every station's point
        public String toString() { return name + " (" + direction + ")"; }
    }

    public static class Traffic {
        public int streetId; public int speedKph; public double jam; public String tmcId;
        public long alertStart, alertEnd; // epoch seconds, 0 = no alert
        /** The speed in the unit traffic replies carry (the library divides by 2.500003 for km/h). */
        public long wireSpeed() { return Math.round(speedKph * 2.500003); }
    }

    public static class Area {
        public String name; public int bkType;  // background type (AttributeMapping BKTYPE: 5 park, 3 water, ..)
        public double[] lats, lons;     // outline, first point not repeated
        public String toString() { return name; }
    }

    public static class Hit {
        public Street street; public double lat, lon;
        public double distance;         // metres from the asked point (0 for an address)
        public int number;              // interpolated house number, 0 if the street has no range
        public int segment;             // index of the polyline point that starts the segment
        public double along;            // metres from the street's first point
    }

    public static class Crossing {
        public Street a, b; public double lat, lon;
        public String toString() { return a.name + " & " + b.name; }
    }

    public static class Edge {
        public Street street;
        public boolean forward;         // travelled from the street's first point toward its last
        public double[] lats, lons;     // in travel order
        public double length;           // metres
        public double beginBearing, endBearing;
        public String toString() { return street.name + (forward ? " >" : " <") + " " + Math.round(length) + "m"; }
    }

    /** Radius within which route() snaps its origin and destination to a street. */
    public static final double SNAP_METRES = 1500;
    private static final double EARTH = 6371000.0;
    private static final int[] SPEED_KPH = { 10, 15, 25, 35, 50, 65, 80, 100 };

    public Vector cities = new Vector(), zips = new Vector(), streets = new Vector(), pois = new Vector(),
            stations = new Vector(), busLines = new Vector(), traffic = new Vector(), areas = new Vector();

    private final Hashtable points = new Hashtable(); // point key -> Vector of Street having that point

    private static MapData instance;

    /** The data of stubs/map.txt (relative to the working directory), else of the path in -Dstandin.map. */
    public static synchronized MapData get() {
        if (instance == null) {
            File f = new File("stubs/map.txt");
            if (!f.isFile() && System.getProperty("standin.map") != null)
                f = new File(System.getProperty("standin.map"));
            try {
                instance = new MapData(f);
            } catch (IOException e) {
                throw new RuntimeException("cannot load map data from " + f.getAbsolutePath() + ": " + e.getMessage(), e);
            }
        }
        return instance;
    }

    public MapData(File f) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
        try {
            String line;
            for (int no = 1; (line = in.readLine()) != null; no++) {
                line = line.replace('\uFEFF', ' ').trim();
                try {
                    if (line.length() > 0 && line.charAt(0) != '#')
                        parse(line.split("\\|", -1));
                } catch (RuntimeException e) {
                    throw new IOException(f + ":" + no + ": " + e);
                }
            }
        } finally {
            in.close();
        }
        for (int i = 0; i < streets.size(); i++) {   // index the points, then mark the nodes
            Street s = (Street) streets.get(i);
            for (int k = 0; k < s.lats.length; k++) {
                Vector v = (Vector) points.get(key(s.lats[k], s.lons[k]));
                if (v == null)
                    points.put(key(s.lats[k], s.lons[k]), v = new Vector());
                if (!v.contains(s))
                    v.add(s);
            }
        }
        for (int i = 0; i < streets.size(); i++) {
            Street s = (Street) streets.get(i);
            s.node = new boolean[s.lats.length];
            for (int k = 0; k < s.lats.length; k++)
                s.node[k] = k == 0 || k == s.lats.length - 1 || ((Vector) points.get(key(s.lats[k], s.lons[k]))).size() > 1;
        }
    }

    private void parse(String[] f) {
        String t = f[0];
        if (t.equals("CITY")) {
            fields(f, 7);
            City c = new City();
            c.name = f[1]; c.state = f[2]; c.country = f[3]; c.county = f[4];
            c.lat = num(f[5]); c.lon = num(f[6]);
            cities.add(c);
        } else if (t.equals("ZIP")) {
            fields(f, 7);
            Zip z = new Zip();
            z.zip = f[1]; z.city = f[2]; z.state = f[3]; z.country = f[4];
            z.lat = num(f[5]); z.lon = num(f[6]);
            zips.add(z);
        } else if (t.equals("STREET")) {
            fields(f, 14);
            Street s = new Street();
            s.id = Integer.parseInt(f[1]);
            if (street(s.id) != null)
                throw new IllegalArgumentException("duplicate street id " + s.id);
            s.name = f[2]; s.alias = f[3]; s.city = f[4]; s.state = f[5]; s.zip = f[6]; s.country = f[7];
            s.roadType = Integer.parseInt(f[8]); s.speedClass = Integer.parseInt(f[9]);
            s.oneway = f[10].equals("1");
            s.firstNo = Integer.parseInt(f[11]); s.lastNo = Integer.parseInt(f[12]);
            s.lowNo = Math.min(s.firstNo, s.lastNo); s.highNo = Math.max(s.firstNo, s.lastNo);
            double[][] p = polyline(f[13]);
            if (p[0].length < 2)
                throw new IllegalArgumentException("a street needs 2+ points");
            s.lats = p[0]; s.lons = p[1];
            s.cum = new double[s.lats.length];
            for (int k = 1; k < s.lats.length; k++)
                s.cum[k] = s.cum[k - 1] + distance(s.lats[k - 1], s.lons[k - 1], s.lats[k], s.lons[k]);
            streets.add(s);
        } else if (t.equals("POI")) {
            fields(f, 12);
            Poi p = new Poi();
            p.id = Integer.parseInt(f[1]); p.name = f[2]; p.category = Integer.parseInt(f[3]);
            p.lat = num(f[4]); p.lon = num(f[5]); p.number = Integer.parseInt(f[6]);
            p.street = f[7]; p.city = f[8]; p.state = f[9]; p.zip = f[10]; p.country = f[11];
            pois.add(p);
        } else if (t.equals("STATION")) {
            fields(f, 4);
            Station s = new Station();
            s.name = f[1]; s.lat = num(f[2]); s.lon = num(f[3]);
            stations.add(s);
        } else if (t.equals("BUSLINE")) {
            fields(f, 6);
            BusLine b = new BusLine();
            b.name = f[1]; b.spanTime = f[2]; b.direction = f[3];
            b.stations = new Vector();
            String[] names = f[4].split(";");
            for (int i = 0; i < names.length; i++) {
                Station s = station(names[i]);
                if (s == null)
                    throw new IllegalArgumentException("unknown station " + names[i]);
                b.stations.add(s);
            }
            double[][] p = polyline(f[5]);
            b.lats = p[0]; b.lons = p[1];
            busLines.add(b);
        } else if (t.equals("TRAFFIC")) {
            fields(f, 7);
            Traffic r = new Traffic();
            r.streetId = Integer.parseInt(f[1]); r.speedKph = Integer.parseInt(f[2]); r.jam = num(f[3]);
            r.alertStart = f[4].length() == 0 ? 0 : Long.parseLong(f[4]);
            r.alertEnd = f[5].length() == 0 ? 0 : Long.parseLong(f[5]);
            r.tmcId = f[6];
            traffic.add(r);
        } else if (t.equals("AREA")) {
            fields(f, 4);
            Area a = new Area();
            a.name = f[1]; a.bkType = Integer.parseInt(f[2]);
            double[][] p = polyline(f[3]);
            a.lats = p[0]; a.lons = p[1];
            areas.add(a);
        } else {
            throw new IllegalArgumentException("unknown record type " + t);
        }
    }

    private static void fields(String[] f, int n) {
        if (f.length != n)
            throw new IllegalArgumentException(f[0] + " needs " + n + " fields, has " + f.length);
        for (int i = 0; i < n; i++)
            f[i] = f[i].trim();
    }

    private static double num(String s) { return Double.parseDouble(s); }

    private static double[][] polyline(String s) {
        String[] pts = s.split(";");
        double[][] p = new double[2][pts.length];
        for (int i = 0; i < pts.length; i++) {
            String[] ll = pts[i].split(",");
            if (ll.length != 2)
                throw new IllegalArgumentException("bad point " + pts[i]);
            p[0][i] = num(ll[0].trim());
            p[1][i] = num(ll[1].trim());
        }
        return p;
    }

    /** Points within about 0.1 m are the same node. */
    private static String key(double lat, double lon) {
        return Math.round(lat * 1e6) + "," + Math.round(lon * 1e6);
    }

    // ---------------------------------------------------------------- names

    private static String up(String s) { return s == null ? "" : s.trim().toUpperCase(Locale.ENGLISH); }

    /** Upper-cased prefix without a trailing '*'. */
    private static String prefix(String p) {
        p = up(p);
        while (p.endsWith("*"))
            p = p.substring(0, p.length() - 1).trim();
        return p;
    }

    /** Null or empty filter = any value. */
    private static boolean is(String filter, String value) {
        return filter == null || filter.trim().length() == 0 || up(filter).equals(up(value));
    }

    private static boolean starts(String value, String prefix) {
        return value.length() > 0 && up(value).startsWith(prefix);
    }

    public Vector citiesByPrefix(String prefix, String state, String country) {
        String p = prefix(prefix);
        Vector out = new Vector();
        for (int i = 0; i < cities.size(); i++) {
            City c = (City) cities.get(i);
            if (starts(c.name, p) && is(state, c.state) && is(country, c.country))
                out.add(c);
        }
        return out;
    }

    public City city(String name, String state) {
        for (int i = 0; i < cities.size(); i++) {
            City c = (City) cities.get(i);
            if (up(c.name).equals(up(name)) && is(state, c.state))
                return c;
        }
        return null;
    }

    public Zip zip(String code) {
        for (int i = 0; i < zips.size(); i++)
            if (((Zip) zips.get(i)).zip.equalsIgnoreCase(up(code)))
                return (Zip) zips.get(i);
        return null;
    }

    public Street street(int id) {
        for (int i = 0; i < streets.size(); i++)
            if (((Street) streets.get(i)).id == id)
                return (Street) streets.get(i);
        return null;
    }

    private static final int PREFIX = 0, NAMED = 1, HIGHWAY = 2;

    /** Streets in file order matching the name the given way, in the area (null or empty filters = any). */
    private Vector select(int how, String name, String city, String state, String zip, String country) {
        String p = prefix(name);
        Vector out = new Vector();
        for (int i = 0; i < streets.size(); i++) {
            Street s = (Street) streets.get(i);
            String number = s.name.substring(s.name.indexOf('-') + 1);   // "101" of US-101
            boolean ok = how == NAMED ? s.matches(name) : starts(s.name, p) || starts(s.alias, p)
                    || (how == HIGHWAY && s.name.indexOf('-') > 0 && starts(number, p));
            if (ok && (how != HIGHWAY || s.roadType == 1) && is(city, s.city) && is(state, s.state) && is(zip, s.zip)
                    && is(country, s.country))
                out.add(s);
        }
        return out;
    }

    /** Streets (highways and ramps included) whose name or alias starts with the prefix. */
    public Vector streetsByPrefix(String prefix, String city, String state, String zip, String country) {
        return select(PREFIX, prefix, city, state, zip, country);
    }

    /** Streets whose name or alias equals the name (case-insensitive). */
    public Vector streetsNamed(String name, String city, String state, String zip, String country) {
        return select(NAMED, name, city, state, zip, country);
    }

    /** Highways (road type 1) whose name, alias or route number (101 of US-101) starts with the prefix. */
    public Vector highwaysByPrefix(String prefix, String city, String state, String zip, String country) {
        return select(HIGHWAY, prefix, city, state, zip, country);
    }

    // ---------------------------------------------------------------- geometry

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Compass bearing from point 1 to point 2, degrees 0..360 (0 = north, 90 = east). */
    public static double bearing(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2), dl = Math.toRadians(lon2 - lon1);
        double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(p2),
                Math.cos(p1) * Math.sin(p2) - Math.sin(p1) * Math.cos(p2) * Math.cos(dl)));
        return (b + 360) % 360;
    }

    /** Free-flow speed of a speed class (0..7), used for routes by time. */
    public static int speedKph(int speedClass) {
        return SPEED_KPH[Math.max(0, Math.min(SPEED_KPH.length - 1, speedClass))];
    }

    /**
     * Projection of a point on segment a-b in a local flat frame: {t 0..1 along the segment, metres to the
     * segment, side (> 0 left of a->b, < 0 right)}.
     */
    private static double[] project(double lat, double lon, double aLat, double aLon, double bLat, double bLon) {
        double c = Math.cos(Math.toRadians(lat));
        double ax = (aLon - lon) * c, ay = aLat - lat, dx = (bLon - aLon) * c, dy = bLat - aLat;
        double l2 = dx * dx + dy * dy;
        double t = l2 == 0 ? 0 : Math.max(0, Math.min(1, -(ax * dx + ay * dy) / l2));
        return new double[] { t, distance(lat, lon, aLat + t * (bLat - aLat), aLon + t * (bLon - aLon)), dy * ax - dx * ay };
    }

    /** Metres between segments a-b and c-d (0 when they cross). */
    static double segmentDistance(double aLat, double aLon, double bLat, double bLon,
                                          double cLat, double cLon, double dLat, double dLon) {
        double c = Math.cos(Math.toRadians(aLat));
        double o1 = side(aLat, aLon * c, bLat, bLon * c, cLat, cLon * c), o2 = side(aLat, aLon * c, bLat, bLon * c, dLat, dLon * c);
        double o3 = side(cLat, cLon * c, dLat, dLon * c, aLat, aLon * c), o4 = side(cLat, cLon * c, dLat, dLon * c, bLat, bLon * c);
        if (o1 * o2 < 0 && o3 * o4 < 0)
            return 0;
        return Math.min(Math.min(project(aLat, aLon, cLat, cLon, dLat, dLon)[1], project(bLat, bLon, cLat, cLon, dLat, dLon)[1]),
                Math.min(project(cLat, cLon, aLat, aLon, bLat, bLon)[1], project(dLat, dLon, aLat, aLon, bLat, bLon)[1]));
    }

    private static double side(double ay, double ax, double by, double bx, double py, double px) {
        return (bx - ax) * (py - ay) - (by - ay) * (px - ax);
    }

    /** Point at the given metres along a street: {lat, lon, segment}. */
    private static double[] pointAt(Street s, double along) {
        int k = 0;
        while (k < s.lats.length - 2 && s.cum[k + 1] < along)
            k++;
        double len = s.cum[k + 1] - s.cum[k];
        double t = len == 0 ? 0 : Math.max(0, Math.min(1, (along - s.cum[k]) / len));
        return new double[] { s.lats[k] + t * (s.lats[k + 1] - s.lats[k]), s.lons[k] + t * (s.lons[k + 1] - s.lons[k]), k };
    }

    /** House number at a distance along a street; even numbers on the right of the drawing direction. */
    private static int numberAt(Street s, double along, boolean right) {
        if (s.lowNo == 0 && s.highNo == 0)
            return 0;
        double f = s.length() == 0 ? 0 : along / s.length();
        int n = (int) Math.round(s.firstNo + (s.lastNo - s.firstNo) * f);
        if ((n % 2 == 0) != right)
            n = n + 1 <= s.highNo ? n + 1 : n - 1;
        return Math.max(s.lowNo, Math.min(s.highNo, n));
    }

    /** The point of a house number, interpolated along the range; null if the number is outside it. */
    public Hit address(Street s, int number) {
        if ((s.lowNo == 0 && s.highNo == 0) || number < s.lowNo || number > s.highNo)
            return null;
        double f = s.firstNo == s.lastNo ? 0 : (double) (number - s.firstNo) / (s.lastNo - s.firstNo);
        double[] p = pointAt(s, f * s.length());
        Hit h = new Hit();
        h.street = s; h.lat = p[0]; h.lon = p[1]; h.segment = (int) p[2]; h.along = f * s.length(); h.number = number;
        return h;
    }

    /**
     * The nearest point on a street within maxMetres (ramps count as highways), with its distance and the
     * house number interpolated there on the side of the asked point; null if none.
     */
    public Hit nearestStreet(double lat, double lon, double maxMetres, boolean includeHighways) {
        Hit best = null;
        for (int i = 0; i < streets.size(); i++) {
            Street s = (Street) streets.get(i);
            if (!includeHighways && (s.roadType == 1 || s.roadType == 9))
                continue;
            Hit h = nearestOn(s, lat, lon);
            if (h.distance <= maxMetres && (best == null || h.distance < best.distance))
                best = h;
        }
        return best;
    }

    /** The nearest point of one street, with its distance and the house number there on the side of the asked point. */
    public Hit nearestOn(Street s, double lat, double lon) {
        Hit best = null;
        double side = 0;
        for (int k = 0; k < s.lats.length - 1; k++) {
            double[] p = project(lat, lon, s.lats[k], s.lons[k], s.lats[k + 1], s.lons[k + 1]);
            if (best == null || p[1] < best.distance) {
                best = new Hit();
                best.street = s; best.segment = k; best.distance = p[1];
                best.along = s.cum[k] + p[0] * (s.cum[k + 1] - s.cum[k]);
                best.lat = s.lats[k] + p[0] * (s.lats[k + 1] - s.lats[k]);
                best.lon = s.lons[k] + p[0] * (s.lons[k + 1] - s.lons[k]);
                side = p[2];
            }
        }
        best.number = numberAt(s, best.along, side < 0);
        return best;
    }

    private Crossing crossing(Street a, Street b, double lat, double lon) {
        Crossing c = new Crossing();
        c.a = a; c.b = b; c.lat = lat; c.lon = lon;
        return c;
    }

    /** Every other street (of another name) sharing a point with s, in order along s. */
    public Vector crossings(Street s) {
        Vector out = new Vector();
        for (int k = 0; k < s.lats.length; k++) {
            Vector v = (Vector) points.get(key(s.lats[k], s.lons[k]));
            for (int j = 0; j < v.size(); j++) {
                Street t = (Street) v.get(j);
                if (!t.name.equalsIgnoreCase(s.name))
                    out.add(crossing(s, t, s.lats[k], s.lons[k]));
            }
        }
        return out;
    }

    /** Pairs of differently named streets sharing a point within maxMetres, nearest first. */
    public Vector crossingsNear(double lat, double lon, double maxMetres) {
        Vector out = new Vector(), d = new Vector();
        for (int i = 0; i < streets.size(); i++) {
            Street s = (Street) streets.get(i);
            for (int k = 0; k < s.lats.length; k++) {
                double m = distance(lat, lon, s.lats[k], s.lons[k]);
                Vector v = (Vector) points.get(key(s.lats[k], s.lons[k]));
                for (int j = 0; m <= maxMetres && j < v.size(); j++) {
                    Street t = (Street) v.get(j);
                    if (streets.indexOf(t) > i && !t.name.equalsIgnoreCase(s.name)) {
                        out.add(crossing(s, t, s.lats[k], s.lons[k]));
                        d.add(new Double(m));
                    }
                }
            }
        }
        return sorted(out, d);
    }

    /** Streets with any segment inside or across the box. */
    public Vector streetsInBox(double minLat, double minLon, double maxLat, double maxLon) {
        Vector out = new Vector();
        for (int i = 0; i < streets.size(); i++) {
            Street s = (Street) streets.get(i);
            for (int k = 0; k < s.lats.length - 1; k++) {
                if (clips(s.lats[k], s.lons[k], s.lats[k + 1], s.lons[k + 1], minLat, minLon, maxLat, maxLon)) {
                    out.add(s);
                    break;
                }
            }
        }
        return out;
    }

    /** Liang-Barsky: does segment 0-1 touch the box? */
    static boolean clips(double y0, double x0, double y1, double x1, double minY, double minX, double maxY, double maxX) {
        double[] p = { x0 - x1, x1 - x0, y0 - y1, y1 - y0 }, q = { x0 - minX, maxX - x0, y0 - minY, maxY - y0 };
        double t0 = 0, t1 = 1;
        for (int i = 0; i < 4; i++) {
            if (p[i] == 0 && q[i] < 0)
                return false;
            if (p[i] < 0)
                t0 = Math.max(t0, q[i] / p[i]);
            if (p[i] > 0)
                t1 = Math.min(t1, q[i] / p[i]);
        }
        return t0 <= t1;
    }

    /** Streets with a point within widthMetres/2 of the polyline. */
    public Vector streetsInCorridor(double[] lats, double[] lons, double widthMetres) {
        Vector out = new Vector();
        for (int i = 0; lats.length > 0 && i < streets.size(); i++) {
            Street s = (Street) streets.get(i);
            boolean in = false;
            for (int k = 0; !in && k < s.lats.length - 1; k++) {
                for (int j = 0; !in && j < Math.max(1, lats.length - 1); j++) {
                    int j2 = Math.min(j + 1, lats.length - 1);
                    in = segmentDistance(s.lats[k], s.lons[k], s.lats[k + 1], s.lons[k + 1],
                            lats[j], lons[j], lats[j2], lons[j2]) <= widthMetres / 2;
                }
            }
            if (in)
                out.add(s);
        }
        return out;
    }

    /** POIs within maxMetres of a point, nearest first. */
    public Vector poisNear(double lat, double lon, double maxMetres) { return near(pois, lat, lon, maxMetres); }

    /** Items (Poi or Station) within maxMetres of a point, nearest first. */
    private static Vector near(Vector items, double lat, double lon, double maxMetres) {
        Vector out = new Vector(), d = new Vector();
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            double m = o instanceof Poi ? distance(lat, lon, ((Poi) o).lat, ((Poi) o).lon)
                    : distance(lat, lon, ((Station) o).lat, ((Station) o).lon);
            if (m <= maxMetres) {
                out.add(o);
                d.add(new Double(m));
            }
        }
        return sorted(out, d);
    }

    /** Items ordered by their distances (stable insertion sort). */
    private static Vector sorted(Vector items, Vector dist) {
        for (int i = 1; i < items.size(); i++) {
            for (int j = i; j > 0 && ((Double) dist.get(j - 1)).doubleValue() > ((Double) dist.get(j)).doubleValue(); j--) {
                dist.add(j - 1, dist.remove(j));
                items.add(j - 1, items.remove(j));
            }
        }
        return items;
    }

    // ---------------------------------------------------------------- route

    /** One directed piece of a street between two graph nodes (or a snapped origin/destination). */
    private static class Arc {
        int from, to; Street s;
        double p0, p1, weight;          // metres along s where the arc starts and ends; cost
    }

    private void arc(Vector arcs, int from, int to, Street s, double p0, double p1, boolean byTime) {
        Arc a = new Arc();
        a.from = from; a.to = to; a.s = s; a.p0 = p0; a.p1 = p1;
        a.weight = Math.abs(p1 - p0) / (byTime ? speedKph(s.speedClass) / 3.6 : 1);
        arcs.add(a);
    }

    private static int node(Hashtable ids, Street s, int k) {
        String key = key(s.lats[k], s.lons[k]);
        if (ids.get(key) == null)
            ids.put(key, new Integer(ids.size() + 2));
        return ((Integer) ids.get(key)).intValue();
    }

    /** Graph node indexes on s at or before / after the given segment. */
    private static int nodeBefore(Street s, int seg) { while (!s.node[seg]) seg--; return seg; }
    private static int nodeAfter(Street s, int seg) { seg++; while (!s.node[seg]) seg++; return seg; }

    /**
     * The shortest (byTime: quickest) route between the streets nearest to the two points, as Edges in
     * travel order (first and last edges partial), respecting one-way streets; null if either point is more
     * than SNAP_METRES from a street or no route exists; an empty Vector when both snap to the same point.
     */
    public Vector route(double oLat, double oLon, double dLat, double dLon, boolean byTime) {
        Hit o = nearestStreet(oLat, oLon, SNAP_METRES, true), d = nearestStreet(dLat, dLon, SNAP_METRES, true);
        if (o == null || d == null)
            return null;
        Hashtable ids = new Hashtable();   // node 0 = origin, 1 = destination
        Vector arcs = new Vector();
        for (int i = 0; i < streets.size(); i++) {
            Street s = (Street) streets.get(i);
            for (int a = 0, b = 1; b < s.lats.length; b++) {
                if (!s.node[b])
                    continue;
                arc(arcs, node(ids, s, a), node(ids, s, b), s, s.cum[a], s.cum[b], byTime);
                if (!s.oneway)
                    arc(arcs, node(ids, s, b), node(ids, s, a), s, s.cum[b], s.cum[a], byTime);
                a = b;
            }
        }
        Street os = o.street, ds = d.street;
        int oa = nodeBefore(os, o.segment), ob = nodeAfter(os, o.segment);
        int da = nodeBefore(ds, d.segment), db = nodeAfter(ds, d.segment);
        arc(arcs, 0, node(ids, os, ob), os, o.along, os.cum[ob], byTime);
        if (!os.oneway)
            arc(arcs, 0, node(ids, os, oa), os, o.along, os.cum[oa], byTime);
        arc(arcs, node(ids, ds, da), 1, ds, ds.cum[da], d.along, byTime);
        if (!ds.oneway)
            arc(arcs, node(ids, ds, db), 1, ds, ds.cum[db], d.along, byTime);
        if (os == ds && oa == da && (d.along >= o.along || !os.oneway))
            arc(arcs, 0, 1, os, o.along, d.along, byTime);
        if (o.along - os.cum[oa] < 0.5)    // snapped onto a node: leave it by any street
            arc(arcs, 0, node(ids, os, oa), os, o.along, os.cum[oa], byTime);
        if (ds.cum[db] - d.along < 0.5)    // snapped onto a node: reach it by any street
            arc(arcs, node(ids, ds, db), 1, ds, ds.cum[db], d.along, byTime);

        int n = ids.size() + 2;
        double[] dist = new double[n];
        Arc[] via = new Arc[n];
        boolean[] done = new boolean[n];
        java.util.Arrays.fill(dist, Double.POSITIVE_INFINITY);
        dist[0] = 0;
        while (true) {
            int u = -1;
            for (int i = 0; i < n; i++)
                if (!done[i] && dist[i] < Double.POSITIVE_INFINITY && (u < 0 || dist[i] < dist[u]))
                    u = i;
            if (u < 0)
                return null;
            if (u == 1)
                break;
            done[u] = true;
            for (int i = 0; i < arcs.size(); i++) {
                Arc a = (Arc) arcs.get(i);
                if (a.from == u && dist[u] + a.weight < dist[a.to]) {
                    dist[a.to] = dist[u] + a.weight;
                    via[a.to] = a;
                }
            }
        }
        Vector edges = new Vector();
        for (Arc a = via[1]; a != null; a = via[a.from])
            if (Math.abs(a.p1 - a.p0) >= 0.01)
                edges.add(0, edge(a.s, a.p0, a.p1));
        return edges;
    }

    /** The pieces of a street between its graph nodes, as Edges in drawing order. */
    public static Vector pieces(Street s) {
        Vector out = new Vector();
        for (int a = 0, b = 1; b < s.lats.length; b++) {
            if (s.node[b]) {
                out.add(edge(s, s.cum[a], s.cum[b]));
                a = b;
            }
        }
        return out;
    }

    /** The part of s between two distances along it, in travel order. */
    private static Edge edge(Street s, double p0, double p1) {
        double lo = Math.min(p0, p1), hi = Math.max(p0, p1);
        Vector pts = new Vector();
        pts.add(pointAt(s, lo));
        for (int k = 0; k < s.lats.length; k++)
            if (s.cum[k] > lo && s.cum[k] < hi)
                pts.add(new double[] { s.lats[k], s.lons[k] });
        pts.add(pointAt(s, hi));
        Edge e = new Edge();
        e.street = s; e.forward = p1 >= p0; e.length = hi - lo;
        int n = pts.size();
        e.lats = new double[n]; e.lons = new double[n];
        for (int i = 0; i < n; i++) {
            double[] p = (double[]) pts.get(e.forward ? i : n - 1 - i);
            e.lats[i] = p[0]; e.lons[i] = p[1];
        }
        int b = 0, z = n - 1;
        while (b < n - 2 && distance(e.lats[b], e.lons[b], e.lats[b + 1], e.lons[b + 1]) < 0.01)
            b++;
        while (z > 1 && distance(e.lats[z - 1], e.lons[z - 1], e.lats[z], e.lons[z]) < 0.01)
            z--;
        e.beginBearing = bearing(e.lats[b], e.lons[b], e.lats[b + 1], e.lons[b + 1]);
        e.endBearing = bearing(e.lats[z - 1], e.lons[z - 1], e.lats[z], e.lons[z]);
        return e;
    }

    // ---------------------------------------------------------------- public transport

    public Station station(String name) {
        for (int i = 0; i < stations.size(); i++)
            if (up(((Station) stations.get(i)).name).equals(up(name)))
                return (Station) stations.get(i);
        return null;
    }

    /** Stations whose name starts with the prefix (null or empty = all). */
    public Vector stationsByPrefix(String prefix) { return byPrefix(stations, prefix); }

    /** Stations within maxMetres of a point, nearest first. */
    public Vector stationsNear(double lat, double lon, double maxMetres) { return near(stations, lat, lon, maxMetres); }

    /** Bus lines (each direction is its own record) whose name starts with the prefix (null or empty = all). */
    public Vector busLinesByPrefix(String prefix) { return byPrefix(busLines, prefix); }

    /** Items (Station or BusLine) whose name starts with the prefix. */
    private static Vector byPrefix(Vector items, String prefix) {
        String p = prefix(prefix);
        Vector out = new Vector();
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            if (starts(o instanceof Station ? ((Station) o).name : ((BusLine) o).name, p))
                out.add(o);
        }
        return out;
    }

    /** Bus lines stopping at the station. */
    public Vector busLinesServing(String stationName) {
        Station s = station(stationName);
        Vector out = new Vector();
        for (int i = 0; s != null && i < busLines.size(); i++)
            if (((BusLine) busLines.get(i)).stations.contains(s))
                out.add(busLines.get(i));
        return out;
    }

    /** Traffic records of a street. */
    public Vector trafficOn(int streetId) {
        Vector out = new Vector();
        for (int i = 0; i < traffic.size(); i++)
            if (((Traffic) traffic.get(i)).streetId == streetId)
                out.add(traffic.get(i));
        return out;
    }
}
