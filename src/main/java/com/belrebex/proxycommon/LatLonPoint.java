/*
 * Holds a latitude/longitude pair in degrees as mutable public fields, with chainable setters and
 * in-place arithmetic (add, scale) that return this, plus static helpers that build new points or
 * scan arrays for bounds, center and distance. Equality goes through isSame with a fixed
 * tolerance, which is why hashCode is constant. Two distance measures coexist: distance and length
 * treat degrees as flat planar coordinates, while earthDistance uses the spherical law of cosines
 * and returns meters.
 */
package com.belrebex.proxycommon;

import java.awt.Point;
import java.awt.geom.Point2D;
import java.io.Serializable;
import java.text.DecimalFormat;

public class LatLonPoint implements Serializable {

	private static final long serialVersionUID = 4573476982239L;
	private static final double DEGREE_TO_RADIAN = 0.0174532;
	private static final double EARTH_RADIUS = 6378137; // meter

	/**
	 * Per-axis tolerance used by isSame: points closer than 1e-05 degrees in both latitude and
	 * longitude compare equal.
	 */
	private double DEFAULT_ERROR_TOLERANCE = 1e-05;
	public double m_dLat = 0;
	public double m_dLon = 0;

	public LatLonPoint() {
	}

	public LatLonPoint(double lat, double lon) {
		m_dLat = lat;
		m_dLon = lon;
	}

	public LatLonPoint(LatLonPoint p) {
		this.m_dLat = p.getLat();
		this.m_dLon = p.getLon();
	}

	/**
	 * (0,0) serves as the unset marker, so the default constructor yields an invalid point, and so
	 * does a real point at that position.
	 */
	public boolean isValid() {
		if (this.m_dLat == 0 && this.m_dLon == 0)
			return false;
		return true;
	}

	public double getLat() {
		return m_dLat;
	}

	/**
	 * Keeps at most six decimals, dropping trailing zeros; 37.1234567 formats as "37.123457".
	 */
	public String getLatString()
	{
		DecimalFormat format = new DecimalFormat("#.######");
		return format.format(m_dLat);
	}
	
	public LatLonPoint setLat(double dLat) {
		m_dLat = dLat;
		return this;
	}

	public double getLon() {
		return m_dLon;
	}

	public String getLonString()
	{
		// 0.123456
		DecimalFormat format = new DecimalFormat("#.######");
		return format.format(m_dLon);
	}
	
	public LatLonPoint setLon(double dLon) {
		m_dLon = dLon;
		return this;
	}

	public LatLonPoint setLatLon(LatLonPoint pt) {
		return setLatLon(pt.getLat(), pt.getLon());
	}

	public LatLonPoint setLatLon(double LAT, double LON) {
		m_dLat = LAT;
		m_dLon = LON;
		return this;
	}

	/**
	 * Center of the bounding box, not the mean: latitudes 10, 20 and 40 give 25. An empty array
	 * gives (0,0), which isValid rejects.
	 */
	public static LatLonPoint getCenter(LatLonPoint[] pts) {
		LatLonPoint pt = new LatLonPoint();
		pt.m_dLat = (getMinLat(pts) + getMaxLat(pts)) / 2;
		pt.m_dLon = (getMinLon(pts) + getMaxLon(pts)) / 2;
		return pt;
	}

	public static double getLatBound(LatLonPoint[] pts) {
		return getMaxLat(pts) - getMinLat(pts);
	}

	public static double getLonBound(LatLonPoint[] pts) {
		return getMaxLon(pts) - getMinLon(pts);
	}

	public static double getMinLon(LatLonPoint[] pts) {
		// Starts from 180 so that any in-range value replaces it; on an empty array the start
		// value is returned, so getLonBound then yields -360.
		double result = 180;
		for (int i = 0; i < pts.length; i++) {
			if (result > pts[i].getLon())
				result = pts[i].getLon();
		}
		return result;
	}

	public static double getMaxLon(LatLonPoint[] pts) {
		double result = -180;
		for (int i = 0; i < pts.length; i++) {
			if (result < pts[i].getLon())
				result = pts[i].getLon();
		}
		return result;
	}

	public static double getMinLat(LatLonPoint[] pts) {
		double result = 180;
		for (int i = 0; i < pts.length; i++) {
			if (result > pts[i].getLat())
				result = pts[i].getLat();
		}
		return result;
	}

	public static double getMaxLat(LatLonPoint[] pts) {
		double result = -180;
		for (int i = 0; i < pts.length; i++) {
			if (result < pts[i].getLat())
				result = pts[i].getLat();
		}
		return result;
	}

	/**
	 * Scales degrees by 100000 and truncates toward zero, with x from longitude and y from
	 * latitude; -122.123456 becomes -12212345.
	 */
	public Point toPoint() {
		return new Point((int) (getLon() * 100000.0), (int) (getLat() * 100000.0));
	}

	/**
	 * Euclidean distance in raw degrees, weighting latitude and longitude equally; not meters.
	 */
	public static double distance(LatLonPoint p1, LatLonPoint p2) {
		return Point2D.distance(p1.getLat(), p1.getLon(), p2.getLat(), p2.getLon());
	}

	/**
	 * calculate the distance of two points with respect to earth
	 * 
	 * @param a
	 *            LatLonPoint
	 * @param b
	 *            LatLonPoint
	 * @return double unit meter
	 */
	public static double earthDistance(LatLonPoint a, LatLonPoint b) {
		double lon1 = DEGREE_TO_RADIAN * a.m_dLon;
		double lat1 = DEGREE_TO_RADIAN * a.m_dLat;
		double lon2 = DEGREE_TO_RADIAN * b.m_dLon;
		double lat2 = DEGREE_TO_RADIAN * b.m_dLat;
		// Clamps the cosine into [-1, 1] because rounding can push it just outside, where acos
		// would return NaN.
		return Math.acos(Math.min(1.0, Math.max(-1.0,
				Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2) * Math.cos(lon1 - lon2))))
				* EARTH_RADIUS;
	}

	public boolean isSame(LatLonPoint p) {
		return (Math.abs(p.getLat() - m_dLat) < DEFAULT_ERROR_TOLERANCE
				&& Math.abs(p.getLon() - m_dLon) < DEFAULT_ERROR_TOLERANCE);
	}

	public boolean equals(Object obj) {
		if (null == obj)
			return false;
		if (!(obj instanceof LatLonPoint))
			return false;
		LatLonPoint pt = (LatLonPoint) obj;
		return isSame(pt);
	}

	public int hashCode() {
		// equals allows a tolerance, so points on either side of any grid line can be equal; only
		// a constant hash keeps equal points in the same bucket.
		return 0;
	}

	/**
	 * Changes this point; the static add below leaves both arguments untouched.
	 */
	public LatLonPoint add(LatLonPoint p) {
		m_dLat += p.getLat();
		m_dLon += p.getLon();
		return this;
	}

	public static LatLonPoint add(LatLonPoint A, LatLonPoint B) {
		return new LatLonPoint(A.getLat() + B.getLat(), A.getLon() + B.getLon());
	}

	public double length() {
		return Point2D.distance(m_dLat, m_dLon, 0, 0);
	}

	/**
	 * Returns B minus A, so order matters: diff((1,1),(3,4)) is (2,3).
	 */
	public static LatLonPoint diff(LatLonPoint A, LatLonPoint B) {
		return new LatLonPoint(B.getLat() - A.getLat(), B.getLon() - A.getLon());
	}

	public LatLonPoint scale(double scale) {
		m_dLat *= scale;
		m_dLon *= scale;
		return this;
	}

	public static LatLonPoint scale(LatLonPoint pt, double scale) {
		// Copies the point first so the argument keeps its values.
		return new LatLonPoint(pt).scale(scale);
	}

	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		// Up to six decimals per coordinate, giving for example "Lat=37.5,Lon=-122.25".
		DecimalFormat nf = new DecimalFormat(".######");
		buffer.append("Lat=");
		buffer.append(nf.format(m_dLat)+",");
		buffer.append("Lon=");
		buffer.append(nf.format(m_dLon));
		return buffer.toString();
	}
	
}
