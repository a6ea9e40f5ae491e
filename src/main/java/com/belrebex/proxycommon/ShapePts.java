package com.belrebex.proxycommon;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Vector;

/**
 * Helper class for the partitioning of a set of latitude/longitude points.
 */
public class ShapePts implements Serializable {

	private static final long serialVersionUID = 45737683489485239L;

	/**
	 * A list of Double lat/lon points, each located in an X/Y Point2D.
	 */
	private Vector m_vLatLonPts = new Vector();

	/**
	 * Default.
	 */
	public ShapePts() {
	}

	/**
	 * COnstructor that takes a vector of 2D points that have been instaniated
	 * as Double precision numbers.
	 * 
	 * @param vec
	 */
	public ShapePts(Vector vec) {
		// Keeps the caller's Vector itself, not a copy, so later appends through this object also
		// change that Vector.
		this.m_vLatLonPts = vec;
	}

	/**
	 * Concatentate th eset of points loaded into the target object with the
	 * points provided by the input set.
	 * 
	 * @param pts
	 *            List of points that are to be added.
	 * @return Handle to the shape points.
	 */
	public ShapePts append(ShapePts pts) {
		getLatLonPts().addAll(pts.getLatLonPts());
		return this;
	}

	/**
	 * Adds a single point, disregarding the check for the point to have
	 * previously been declared in the list.
	 * 
	 * @param pt
	 *            Point to add.
	 * @return Handle to the shape points.
	 */
	public ShapePts append(Point2D.Double pt) {
		getLatLonPts().add(pt);
		return this;
	}

	/**
	 * Concatenate a vector of points to the current list. Note that this does
	 * not remove duplicates.
	 * 
	 * @param vec
	 * @return Handle to the shape points.
	 */
	public ShapePts append(Vector vec) {
		getLatLonPts().addAll(vec);
		return this;
	}

	/**
	 * Bend a line around the list of points provided.
	 * 
	 * @param width
	 *            Distance of the offsets from the center to the edge of the
	 *            strip.
	 */
	public Strip createStrip(double width) {
		return new Strip(getLatLonPts(), width);
	}

	/**
	 * Returns the raw list of point.
	 * 
	 * @return Vector of points.
	 */
	public Vector getLatLonPts() {
		return m_vLatLonPts;
	}

	/**
	 * Maximum number of partitions to return.
	 */
	private int maxPartitions = 100;

	/**
	 * Standard accessor.
	 * 
	 * @return Partition maximum.
	 */
	public int getMaxPartitions() {
		return maxPartitions;
	}

	/**
	 * Returns a set of rectangles, limited to the default maximum number of
	 * partitions.
	 * 
	 * @see getRectPartitions(double, int)
	 * 
	 * @param threshold
	 *            Minimum acceptable partition size costing diminishing returns
	 *            vs precision.
	 * @return A list of rectangles.
	 */
	protected Vector getRectPartitions(double threshold) {
		return getRectPartitions(threshold, getMaxPartitions());
	}

	/**
	 * Partitions the list of points such that each of the segments covers a
	 * rectangle of interest. We start at the beginning, and add point by point
	 * until the rectangle's area exceeds the threshold. We then continue for
	 * the next iteration until we exhaust the vector. The maxPartitions and
	 * threshold are used to keep the length of the SQL predicate bounded.
	 * 
	 * @param threshold
	 *            Area threshold. If less than the area under consideration,
	 *            then the rectangle is closed to further enlargement. If we
	 *            end up with more rectangles than "maxPartitions", then we
	 *            double the threshold, until we get a manageable number.
	 * @param maxPartitions
	 *            The ceiling for the partition count.
	 * @return The set of rectangles, or null if there are no points.
	 */
	protected Vector getRectPartitions(double threshold, int maxPartitions) {
		// Greedy pass in list order. A rectangle grows point by point until its area exceeds the
		// threshold. It is then closed, and a new zero-size rectangle starts at the point that
		// closed it, so neighbouring rectangles share that point.
		Vector vec = getLatLonPts();

		if (null == vec || vec.isEmpty())
			return null;
		Vector vecRet = new Vector();

		Point2D.Double ptStart = (Point2D.Double) vec.firstElement();
		Rectangle2D.Double rect = new Rectangle2D.Double(ptStart.getX(),
				ptStart.getY(), 0, 0);

		Point2D.Double pt = null;
		for (int i = 1; i < vec.size(); i++) {
			pt = (Point2D.Double) vec.elementAt(i);
			rect.add(pt.getX(), pt.getY());
			// The area is width times height in coordinate units. A run of points along one line
			// keeps zero area and never closes a rectangle.
			if (rect.getWidth() * rect.getHeight() > threshold) {
				vecRet.add(rect);
				rect = new Rectangle2D.Double(pt.getX(), pt.getY(), 0, 0);
			}
		}
		/* Add the last remaining entry. */
		if (rect.getWidth() > 0 || rect.getHeight() > 0 || vecRet.isEmpty())
			vecRet.add(rect);

		// Doubling the threshold makes fewer, larger rectangles. It repeats until the count is at
		// most maxPartitions.
		if (vecRet.size() > maxPartitions) {
			/* Try again with a bigger block-size. */
			double next = 2 * threshold;
			if (next <= 0) {
				Rectangle2D.Double first = (Rectangle2D.Double) vecRet.firstElement();
				next = first.getWidth() * first.getHeight();
			}
			return getRectPartitions(next, maxPartitions);
		}

		return vecRet;
	}

	/**
	 * Changes the maximum number of list elements to be returned from the set
	 * of rectangles.
	 * 
	 * @param numPartitions
	 *            The ceiling for the partition count.
	 */
	public void setMaxPartitions(int numPartitions) {
		this.maxPartitions = numPartitions;
	}

	public String toString() {
		return getLatLonPts().toString();
	}

	/*
	 * Default latitude field name.
	 */
	private static final String LAT_FIELD_NAME = "latitude";

	/*
	 * Default longitude field name.
	 */
	private static final String LON_FIELD_NAME = "longtitude";

	/**
	 * Transforms this shape to an SQL WHERE clause for the given tolerance and
	 * the default field names for latitude and longitude.
	 * 
	 * @param delta
	 *            Tolerance around the point.
	 * @return String fragment for the clause.
	 */
	public String toWhereClause(double delta) {
		// The default area is a square of side 5*delta. For delta 0.01 that gives 0.0025.
		return toWhereClause(delta, LAT_FIELD_NAME, LON_FIELD_NAME,
				25.0 * delta * delta);
	}

	/**
	 * Transforms this shape to an SQL WHERE clause for the given tolerance.
	 * 
	 * @param delta
	 *            Tolerance around the point.
	 * @param strFieldLat
	 *            Latitude field name/id.
	 * @param strFieldLon
	 *            Longitude field name/id.
	 * @return String fragment for the clause.
	 */
	public String toWhereClause(double delta, String strFieldLat,
			String strFieldLon) {
		return toWhereClause(delta, strFieldLat, strFieldLon, 25.0 * delta
				* delta);
	}

	/**
	 * Transforms this shape to an SQL WHERE clause for the given tolerance.
	 * 
	 * @param delta
	 *            Tolerance around the point.
	 * @param strFieldLat
	 *            Latitude/YCoord field name/id.
	 * @param strFieldLon
	 *            Longitude/XCoord field name/id.
	 * @param area
	 *            The minimum area of a rectangle we need to process.
	 * @return
	 */
	public String toWhereClause(double delta, String strFieldLat,
			String strFieldLon, double area) {

		Vector vec = getRectPartitions(area);

		return toWhereClause(delta, strFieldLat, strFieldLon, vec);
	}

	/**
	 * Given a list of rectagnles, and a search footprint delta, the field names
	 * of interest and the threshold,
	 * 
	 * @param delta
	 *            The area to search.
	 * @param strFieldLat
	 *            Latitude/Y-coord field name.
	 * @param strFieldLon
	 *            Longitude/X-coord field name.
	 * @param vec
	 *            List of rectangles to search within.
	 * @return String fragment for inclusion in an SQL WHERE clause.
	 */
	protected String toWhereClause(double delta, String strFieldLat,
			String strFieldLon, Vector vec) {
		String strWhere = "";

		if (null == vec || vec.size() <= 0)
			return strWhere;

		Rectangle2D.Double rect;
		// The delta is printed with 3 decimals and the bounds with 5. The subtraction and addition
		// are left to SQL, for example "37.10000-0.010".
		NumberFormat nf = NumberFormat.getInstance(Locale.US);
		((DecimalFormat) nf).applyPattern("0.000");

		String strDelta = nf.format(delta);

		((DecimalFormat) nf).applyPattern("0.00000");
		for (int i = 0; i < vec.size(); i++) {
			rect = (Rectangle2D.Double) vec.elementAt(i);
			String minX = nf.format(rect.getMinX());
			String maxX = nf.format(rect.getMaxX());
			String minY = nf.format(rect.getMinY());
			String maxY = nf.format(rect.getMaxY());

			if (i > 0)
				strWhere += " or ";

			// X bounds are matched to strFieldLat and Y bounds to strFieldLon, so the points must
			// hold latitude in x. Each rectangle becomes one parenthesized range test, joined by "
			// or ".
			strWhere += "(" + " " + strFieldLat + " between ";
			strWhere += minX + "-" + strDelta + " and " + maxX + "+"
					+ strDelta + " ";
			strWhere += "and " + strFieldLon + " between ";
			strWhere += minY + "-" + strDelta + " and " + maxY + "+"
					+ strDelta;
			strWhere += ") \n";
		}

		return strWhere;
	}
}
