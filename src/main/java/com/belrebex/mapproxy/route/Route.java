package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.Debug;
import com.belrebex.mapproxy.dirmsg.DistanceVariableToken;
import com.belrebex.mapproxy.protocol.tocp.TocpBody;
import com.belrebex.mapproxy.protocol.tocp.TocpHeader;
import com.belrebex.mapproxy.protocol.tocp.TocpMessage;
import com.belrebex.mapproxy.protocol.ton.TonObject;
import com.belrebex.mapproxy.protocol.ton.TonString;
import com.belrebex.mapproxy.protocol.ton.TonValue;
import com.belrebex.mapproxy.protocol.ton.TonVarArray;
import com.belrebex.mapproxy.route.routesegment.RouteSegment;
import com.belrebex.mapproxy.util.CommHelper;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.io.Serializable;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

/**
 * Route class contains a vector of RouteSegment objects and some methods for
 * getting and parsing route map info from the MapServer response.
 */
public class Route implements Serializable {

	/**
	 * Changing this value stops Route objects serialized under the current value from being read
	 * back.
	 */
	private static final long serialVersionUID = 341289006523934457L;

	protected Status status = null; // we want to make that Route knows its
	// status

	// request parameters
	private ProxyAddress m_cOrigAddress = null;
	private ProxyAddress m_cDestAddress = null;
	private RouteStyle m_cRouteStyle = null;
	private double m_dOrigHeading = -999.0;
	private String m_strDataSet;
	private String m_strCountry;

	// Number of segments in the route
	protected int m_nNumSegments;
	// Vector of segments in the route
	protected Vector m_vSegment;

	private Unit unit = null;

	protected RouteSummary routeSummary = null;

	private static final String DEBUG_8SPACES = "        ";
	private static final String DEBUG_4SPACES = "    ";
	private static final String DEBUG_2SPACES = "  ";

	/**
	 * default constructor
	 */
	public Route() {
		// Skips init(), so segments, status, unit and summary stay null. isValid, setUnit,
		// getNumSegments and toString would then throw.
		m_strCountry = "";
	}

	/**
	 * standard constructor (without country)
	 * 
	 * @param orig
	 *            address
	 * @param dest
	 *            address
	 * @param style
	 *            int
	 * @param origHeading
	 *            double
	 */
	public Route(ProxyAddress orig, ProxyAddress dest, int style, double origHeading,
			String dataset) {
		// store the memeber variables
		m_cOrigAddress = orig;
		m_cDestAddress = dest;
		m_cRouteStyle = new RouteStyle(style);
		m_dOrigHeading = origHeading;
		m_strDataSet = dataset;
		m_strCountry = "";

		// do the members' initializations
		init();

	}

	/**
	 * constructor with country
	 * 
	 * @param orig
	 *            address
	 * @param dest
	 *            address
	 * @param style
	 *            int
	 * @param origHeading
	 *            double
	 * @param country
	 *            String
	 */
	public Route(ProxyAddress orig, ProxyAddress dest, int style, double origHeading,
			String dataset, String country) {
		// store the memeber variables
		m_cOrigAddress = orig;
		m_cDestAddress = dest;
		m_cRouteStyle = new RouteStyle(style);
		m_dOrigHeading = origHeading;
		m_strDataSet = dataset;
		m_strCountry = country;

		// do the members' initializations
		init();
	}

	/**
	 * Common code for constructors: intialize the route data
	 */
	private void init() {
		// intialize Route data
		m_nNumSegments = 0;
		m_vSegment = new Vector();

		// intialize the default status
		status = new Status();
		// Initial status. parseDDXRoute replaces it with 0 on a good response, or with 100 to 105
		// for the mapserver error codes it knows.
		status.setMessage(1);

		// after a route is initiated and before it is filled by values received
		// the unit is the default one
		unit = new Unit();
		// the initiallized route summary's metric or english is same as the
		// route's
		routeSummary = new RouteSummary(unit);
	}

	/**
	 * checks to see if the route is valid
	 * 
	 * @return false if the status code marks an invalid route
	 */
	public boolean isValid() {
		// Only codes 1 to 4 mark an invalid route. Every other code, including ones not listed
		// here, counts as valid.
		if (status.getCode() == 1
				|| status.getCode() == 2
				|| status.getCode() == 3
				|| status.getCode() == 4)
			return false;
		else
			return true;
	}

	public RouteSummary getRouteSummary() {
		return routeSummary;
	}

	/**
	 * set the origin ProxyAddress
	 * 
	 * @param ProxyAddress
	 */
	public void setOrigAddress(ProxyAddress address) {
		m_cOrigAddress = address;
	}

	/**
	 * gets the origin ProxyAddress
	 * 
	 * @return ProxyAddress.
	 */
	public ProxyAddress getOrigAddress() {
		return m_cOrigAddress;
	}

	/**
	 * set the destination ProxyAddress
	 * 
	 * @param ProxyAddress
	 */
	public void setDestAddress(ProxyAddress address) {
		m_cDestAddress = address;
	}

	/**
	 * gets the destination ProxyAddress
	 * 
	 * @return ProxyAddress
	 */
	public ProxyAddress getDestAddress() {
		return m_cDestAddress;
	}

	/**
	 * gets the dataset
	 * 
	 * @return String
	 */
	public String getDataSet() {
		return m_strDataSet;
	}

	/**
	 * sets the country
	 * 
	 * @param String
	 * @return void
	 */
	public void setCountry(String country) {
		m_strCountry = country;
	}

	/**
	 * gets the country
	 * 
	 * @return String
	 */
	public String getCountry() {
		return m_strCountry;
	}

	/**
	 * gets the RouteStyle
	 * 
	 * @return RouteStyle
	 */
	public RouteStyle getRouteStyle() {
		return m_cRouteStyle;
	}

	/**
	 * gets the orig heading
	 * 
	 * @return double
	 */
	public double getOrigHeading() {
		return m_dOrigHeading;
	}

	/**
	 * gets the segments vector
	 * 
	 * @return Vector
	 */
	public Vector getRouteSegments() {
		return m_vSegment;
	}

	public void setRouteSegments(Vector list) {
		// Stores the given vector itself, not a copy, and keeps m_nNumSegments in step. The list
		// must not be null.
		m_vSegment = list;
		m_nNumSegments = m_vSegment.size();
	}

	/**
	 * gets segment count
	 * 
	 * @return int
	 */
	public int getNumSegments() {
		// Uses the vector size. This can differ from m_nNumSegments after the vector is changed
		// through getRouteSegments.
		return m_vSegment.size();
	}

	/**
	 * gets one segment
	 * 
	 * @param idx
	 *            int
	 * @return RouteSegment
	 */
	public RouteSegment getSegmentAt(int idx) {
		// An out-of-range index is only logged. elementAt still throws for an idx at or beyond the
		// vector size.
		if (idx >= m_nNumSegments)
			Global.P(3, "ProxyDirection::getSegmentAt Error (" + idx
					+ ")");
		return (RouteSegment) m_vSegment.elementAt(idx);
	}

	public Unit getUnit() {
		return unit;
	}

	public void setUnit(Unit unit) {
		// Keeps the route and its summary on the same unit.
		this.unit = unit;
		routeSummary.setUnit(unit);
	}

	public void setUnit(int unitCode) {
		// Changes the shared Unit object in place rather than replacing it.
		unit.setUnitSystem(unitCode);
		routeSummary.setUnitSystem(unitCode);
	}

	// these status returns tells if the routing has errors
	public Status getStatus() {
		return status;
	}

	/**
	 * Computes the turn angle codes and propagates the combine flags from
	 * each segment to the next one.
	 */
	public void preProcess() {
		RouteSegment seg;
		RouteSegment next;

		if (Debug.ON)
		{
			Global.P(3, "\n=============================================================================");
			Global.P(3, "  PREPROCESSING FOR COMBO FLAGS");
			Global.P(3, "=============================================================================\n");
		}

		// Go through each segment in the route and compute lots of stuff
		// from the data we have
		for (int i = 0; i < m_nNumSegments; i++) {
			if (Debug.ON)
				Global.P(3, "    Segment # " + i + "/" + m_vSegment.size());
			// The loop bound is m_nNumSegments, so it must match the vector size. setRouteSegments
			// and parseDDXRoute keep the two equal.
			seg = (RouteSegment) m_vSegment.elementAt(i);

			// Call rawAccess decision for current segment
			seg.decideLimitedAccess();

			// The last segment has no successor, so it gets no turn codes and passes on no flag.
			if (i < m_nNumSegments - 1) {
				next = (RouteSegment) m_vSegment.elementAt(i + 1);

				// calculate the next classification of turn based on the beginning
				// angle of the next segment.
				seg.getAngles().calcTurnAngleCode(
						next.getAngles().getBeginAngle());
				seg.getAngles().calcExitAngleCode(
						next.getAngles().getBeginAngle());

				// this is quite lengthy to ensure that certain combinations of
				// combine flags,
				// i.e. limited access, rotary, intersection propagate properly.
				// This code
				// enforces certain rules to insure that the combos don't break.
				int currCombineFlag = seg.getCombineFlag();
				// The limited-access flags 21 to 23 carry over unchanged through ramps and street
				// intersections, else become 0. Example: 21 followed by a plain road gives 0. The
				// intersection (11) and rotary (12) combos are handled in the else branch.
				if (currCombineFlag >= 21) {
					if (isRamp(next) || next.getSegmentName().isStreetIntersection()) {
						if (Debug.ON)
							Global.P(3, "        ---- Propogate existing COMBINE flag: "
									+ (i + 1));
						// next is processed as seg on the following pass, so a flag set here keeps
						// spreading forward. The loop must run in ascending order.
						next.setCombineFlag(currCombineFlag);
					} else {
						if (Debug.ON)
							Global.P
								(3,
								"        **** stop limited COMBINE: " +
								(i + 1));
						if (currCombineFlag == 11)
							next.setCombineFlag(1);
						else if (currCombineFlag == 12)
							next.setCombineFlag(2);
						else
							next.setCombineFlag(0);
					}
				} else {
					if (isRamp(next)) {
						// Start of ramp
						if (seg.getRoadType().getRoadType() == 1) {
							if (Debug.ON)
								Global.P(3, "        **** start COMBINE LIMITED: "
										+ (i + 1));
							next.setCombineFlag(21);
						} else if (
								   seg.getRoadType().getRoadType() == 2) {
							if (Debug.ON)
								Global.P
									(3,
									"        **** start COMBINE Artery To: " +
									(i + 1));
							next.setCombineFlag(22);
						} else if (
								   seg.getRoadType().getRoadType() > 2) {
							if (Debug.ON)
								Global.P
									(3,
									"        **** start COMBINE Local To: " +
									(i + 1));
							next.setCombineFlag(23);
						}
					}

					if (seg.getCombineFlag() == 11) {
						if ( next.getSegmentName().
							isStreetIntersection() ||
							 isRamp(next)  ||  next.getSegmentName().isRoundAbout() )  {
							if (Debug.ON)
								Global.P
									(3,
									 "        **** propagate intersection:   *** " +
									 (i + 1));
							next.setCombineFlag(11);
						} else {
							if (Debug.ON)
								Global.P
									(3,
									 "        **** stop intersection combo: *** " +
									 (i + 1));
							next.setCombineFlag(1);
						}
					} else {
						if (next.getSegmentName().isStreetIntersection() &&
							!isRamp(next)) {
							if (Debug.ON)
								Global.P
									(3,
									 "        **** start intersection combo: *** " +
									 (i+1) );
							next.setCombineFlag(11);
						}
					}
					if ( seg.getCombineFlag() == 12 )
					{
						if ( !next.getSegmentName().isRoundAbout()  )
						{
							if (Debug.ON)
								Global.P
									(3,
									"        **** stop rotary combo: *** " +
									(i + 1));
							next.setCombineFlag(2);
						}
						else
						{
							if (Debug.ON)
								Global.P
									(3,
									"        **** propagate rotary:   *** " +
									(i + 1));
							next.setCombineFlag(12);
						}
					}
					else
					{
						// This test runs last, so a roundabout next segment gets 12 even when the
						// ramp or intersection tests above set 21 to 23 or 11.
						if ( next.getSegmentName().isRoundAbout() )
						{
							if (Debug.ON)
								Global.P
									(3,
													"        **** start rotary combo: *** " +
													(i+1) );
							next.setCombineFlag(12);
						}
					}
				}
				if (Debug.ON)
					Global.P(3, "     after::Current combine flag = "
							+ seg.getCombineFlag() + " next = "
							+ next.getCombineFlag());
			}
		}
		if (Debug.ON)
			Global.P(3, "COMBO FLAGS PROCESSED");

		if (Debug.ON)
			Global.P(3, "=============================================================================\n\n");
	}

	/**
	 * A ramp is road type 9 or a raw name of exactly "Ramp" (case-sensitive).
	 */
	private boolean isRamp(RouteSegment seg) {
		if (	seg.getRoadType().getRoadType()
			  == 9 ||
			  "Ramp".equals(seg.getSegmentName().getRawSegmentName()))
			return true;

		return false;
	}

	/**
	 * Same as Instruction.formatDistMsg, but takes the unit from this route directly.
	 */
	public DistanceVariableToken formatDistMsg(RouteSegment seg,
			DocumentImpl doc) {
		DistanceVariableToken distanceVariableToken = null;

		// get the distance of the current segment
		double dist = seg.getRawDistance();

		// get a DistanceVariableToken object
		distanceVariableToken = new DistanceVariableToken(dist, unit
				.isInMetric(), doc);

		// return the distancevariabletoken object
		return distanceVariableToken;
	}

	public boolean parseDDXRoute(TocpMessage msg) {
		// Combines segments by default.
		return parseDDXRoute(msg, true);
	}

	//------------------------------------------------------------------------------
	// Function:    Route::parseDdsRoute
	//
	// Description: Takes the TON route string; builds nothing and always
	//				returns true.
	//
	//------------------------------------------------------------------------------
	public boolean parseDdsRoute(String ddsTonRoute) {
		return true;
	}

	//------------------------------------------------------------------------------
	// Function:    Route::parseDDXRoute
	//
	// Description: Processes the route response from the map server
	// and builds
	//				the Route.
	//
	// Returns:     false if the response could not be parsed
	//
	//------------------------------------------------------------------------------
	public boolean parseDDXRoute(TocpMessage tocpRouteResponse,
			boolean bcombine) {
		RouteSegment seg;

		Global.P(3, "Route PARSING RESPONSE:");

		// Get the header and body out of the message
		TocpHeader head = tocpRouteResponse.m_Header;
		TocpBody body = tocpRouteResponse.m_Body;

		// Init num segs
		m_nNumSegments = 0;

		try {
			TonString sRes = null;
			{
				sRes = (TonString) head.getFirstValue("S");
				// A missing or non-string S header throws, and the method returns false.
				if (sRes.getString().equalsIgnoreCase("Error")) { // --- Response
					// had error
					String resCode = ((TonString) head
							.getFirstValue("ERR_CODE")).getString();
					Global.P(3, "Error in Response from mapserver");

					if (null != resCode) // ------------ response code != null
					{
						// Error codes 1 to 5 map to messages 100 to 104, and 8 maps to 105. Any
						// other code leaves the status unchanged.
						if ("1".equals(resCode)) {
							status.setMessage(100);
						} else if ("2".equals(resCode)) {
							status.setMessage(101);
						} else if ("3".equals(resCode)) {
							status.setMessage(102);
						} else if ("4".equals(resCode)) {
							status.setMessage(103);
						} else if ("5".equals(resCode)) {
							status.setMessage(104);
						} else if ("8".equals(resCode)) {
							status.setMessage(105);
						}
					}
					// An error response still returns true. Callers must check the status, not the
					// return value.
					return true;
				}
				// Response is good
				Global.P(3, "Response from mapserver is OK");
				status.setMessage(0);
			}

			//
			// === ROUTE INFORMATION ===== ROUTES Value ======================
			//
			{
				// (1) - ROUTES Value --- Get the DDX Path
				TonValue value = body.getFirstValue("ROUTES");
				if (null == value) {
					throw new Exception("ROUTES[Mandatory] Needed.");
				}
				TonVarArray array = (TonVarArray) (value);

				// Each route entry overwrites the summary time and distance, so the last non-null
				// entry wins.
				for (int i = 0; i < array.getCount(); i++) {
					TonObject ddsObj = (TonObject) (array.at(i));
					TonValue defaultSub = null;
					if (null != ddsObj) {
						defaultSub = ddsObj.getFirstValue("TIME");
						routeSummary.setSummaryTime(CommHelper
								.getDouble(defaultSub));
						defaultSub = null;
						defaultSub = ddsObj.getFirstValue("DIST");
						routeSummary.setSummaryDistance(CommHelper
								.getDouble(defaultSub));
						defaultSub = null;
					}

				}

				//
				// === ROUTE SEGEMENT INFORMATION ===== EDGES Value
				// ===========================
				//

				// --- DDS Value --- Get the DDS Path
				value = body.getFirstValue("EDGES");
				if (null == value) {
					throw new Exception("EDGES[Mandatory] Needed.");
				}
				array = (TonVarArray) (value);

				for (int i = 0; i < array.getCount(); i++) {
					if (Debug.ON)
						Global.P(3, "Group Found: " + m_nNumSegments);
					// Segments keep the order of the EDGES array.
					seg = new RouteSegment(); // Create a new segment object
					seg.parseComponents((TonObject) (array.at(i)));

					m_vSegment.addElement(seg); // Add it to the end of the
					// list of route segments

					m_nNumSegments++;
				}
			}

		} catch (Exception e) {
			// Any failure, including a value of the wrong type, gives false. Segments added before
			// the failure stay in m_vSegment.
			return false;
		}

		Global.P(3, "**** before consolidate, size = "
				+ m_vSegment.size());

		// consolidate
		Vector consList = null;

		// With bcombine off, the parsed vector is used as it is.
		if (bcombine)
			consList = RouteSegmentCombine.process(m_vSegment);
		else
			consList = m_vSegment;

		Global.P(3, "**** after consolidate, size = " + consList.size());
		setRouteSegments(consList);

		Global.P(3, "**** after setting, size = " + m_vSegment.size());

		// Leading and trailing segments whose trimmed raw name contains "STREET INTERSECTION" are
		// dropped; those in the middle stay.
		if (m_vSegment.isEmpty() == false) // the vector is not empty
		{
			boolean scanHead = true; // control variable to check node:
			// 'STREET INTERSECTION'
			while (scanHead && !m_vSegment.isEmpty()) {
				seg = (RouteSegment) m_vSegment.firstElement();
				if (seg.getSegmentName() == null) {
					Global.P("the getSegmentName() is null");
				}
				if (seg.getSegmentName().getRawSegmentName() == null) {
					Global.P("the getRawSegmentName() is null");
				}

				if (seg.getSegmentName().getRawSegmentName().trim().indexOf(
						"STREET INTERSECTION") >= 0) {
					m_vSegment.remove(0); // removed
					// 'STREET
					// INTERSECTION'
					// node
					m_nNumSegments--;
				} else {
					scanHead = false;
				}
			}

			boolean scanTail = true; // control variable to check node:
			// 'STREET INTERSECTION'
			while (scanTail && !m_vSegment.isEmpty()) {
				seg = (RouteSegment) m_vSegment.lastElement();

				if (seg.getSegmentName().getRawSegmentName().trim().indexOf(
						"STREET INTERSECTION") >= 0) {
					int last = m_vSegment.size() - 1; // get the position of
					// the last
					// element
					m_vSegment.remove(last); // removed 'STREET
					// INTERSECTION' node
					m_nNumSegments--;
				} else {
					scanTail = false;
				}
			}
			// Brings the count back in line with the vector after trimming.
			m_nNumSegments = m_vSegment.size();
		}

		Global.P(3, "\nparseDdsRoute status= " + status.getMessage());

		Global.P(3, "\n=============================================================================\n");
		return true;
	}

	/**
	 * prints out the raw route info to the log
	 */
	public void printRaw() {
		Global.P(3, toString());
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("\nRoute.toString():" + "  Err: "
				+ status.toString());
		buffer.append("\n                   Sum: "
				+ routeSummary.toString());
		buffer.append("\n                  nSeg: " + getNumSegments());

		for (int i = 0; i < getNumSegments(); i++) {
			buffer.append("\nRoute.toString()::seg idx=" + i);
			buffer.append(getSegmentAt(i).toString());
		}

		return new String(buffer);
	}

}
