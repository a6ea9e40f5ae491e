package com.belrebex.mapproxy.route;

import com.belrebex.mapproxy.Debug;
import com.belrebex.mapproxy.dirmsg.DirMsgArrive;
import com.belrebex.mapproxy.dirmsg.DirMsgFollowSignAndConnectTo;
import com.belrebex.mapproxy.dirmsg.DirMsgInBetween;
import com.belrebex.mapproxy.dirmsg.DirMsgStreetNameChange;
import com.belrebex.mapproxy.dirmsg.DirMsgTurnStreet;
import com.belrebex.mapproxy.dirmsg.DirMsgUTurn;
import com.belrebex.mapproxy.dirmsg.DistanceVariableToken;
import com.belrebex.mapproxy.dirmsg.TurnToken;
import com.belrebex.mapproxy.route.routesegment.Angles;
import com.belrebex.mapproxy.route.routesegment.RouteSegment;
import com.belrebex.mapproxy.route.routesegment.StreetCorner;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

/**
 * Builds direction messages for one route. m_idx must track the position of the segment being
 * formatted in the route's segment list, because turn messages look two segments ahead from it.
 */
public class Instruction {

	/**
	 * Index of the current segment in route.getRouteSegments(). formatTurnMessage may advance it
	 * by one extra step.
	 */
	protected int m_idx = 0;

	protected Route route = null;
	/**
	 * A next segment shorter than this raw distance, followed by a segment whose name appears in
	 * the current one, is reported as a U-turn.
	 */
	private static double STREET_INTERSECTION_LENGTH_LIMIT = 300;

	public Instruction(Route directionParent) {
		this.route = directionParent;
	}

	/**
	 * Leaves route null. formatDistMsg, formatTurnMessage and getDestinationDirMsg all dereference
	 * route.
	 */
	public Instruction() {
	}

	/**
	 * Helper function that gets an int that iterates through a Directions
	 * instruction objects.
	 * 
	 * @return int representing index into Directions instructions
	 */
	public int getIndex() {
		return m_idx;
	}

	/**
	 * Helper function that sets the iterator through a Directions instruction
	 * objects.
	 * 
	 * @param idx
	 *            int representing index into Directions instructions
	 */
	public void setIndex(int idx) {
		m_idx = idx;
	}

	/**
	 * Generates driving idrections distance to the next turn -- the present
	 * this works on the current segment
	 * 
	 * @param seg
	 *            the present segment
	 * @param doc
	 * @return the formatted string that will be displayed in the ui
	 */

	public DistanceVariableToken formatDistMsg(RouteSegment seg,
			DocumentImpl doc) {

		DistanceVariableToken distanceVariableToken = null;

		// get the distance of the current segment
		double dist = seg.getRawDistance();

		// get a DistanceVariableToken object
		distanceVariableToken = new DistanceVariableToken(dist, route.getUnit()
				.isInMetric(), doc);

		// return the distancevariabletoken object
		return distanceVariableToken;
	}

	/**
	 * generates driving directions for a turn
	 * <P>
	 * works on current and next segment -- present segment distance is not used
	 * 
	 * @param distanceVariableToken
	 * @param present
	 *            segment
	 * @param next
	 *            segment
	 * @param dsdoc
	 *            the reference DataStructure Document
	 * @return the formatted string that will be displayed in the ui
	 */
	public DirMsgInBetween formatTurnMessage(
			DistanceVariableToken distanceVariableToken, RouteSegment seg,
			RouteSegment nextSeg, DocumentImpl dsdoc) {

		DirMsgInBetween dirMsgInBetween = null;

		// get the angle of the turn
		double dTurnAngle = seg.getAngles().getTurnAngle();
		String pre = seg.getSegmentName().toString();
		String next = nextSeg.getSegmentName().toString();

		if (Debug.ON) {
			Global.P(3, "==== Instruction::formTurnMessage()::dTurnAngle = "
					+ dTurnAngle + "this=" + pre + ",next=" + next);
		}
		// The tests run in order. An angle at or beyond either end of the table becomes a name
		// change before the U-turn band is checked. That band lies strictly between entries 3 and
		// 4.
		if (dTurnAngle <= TurnToken.dTurnAngleTable[0]
				|| dTurnAngle >= TurnToken.dTurnAngleTable[7]) {
			// angle at either end of the turn table: the road just changes
			// its name
			if (Debug.ON)
				Global.P(3, "Instruction::formTurnMessage(): inside Becomes ");

			dirMsgInBetween = new DirMsgStreetNameChange(distanceVariableToken,
					pre, next, dsdoc);

		} else if (dTurnAngle < TurnToken.dTurnAngleTable[4]
				&& dTurnAngle > TurnToken.dTurnAngleTable[3]) {
			if (Debug.ON) {
				Global.P(3, "Instruction::formTurnMessage(): inside UTurn");
			}

			// a U-turn is always reported as 180 degrees
			double dAngle = 180.0;

			// instantiate and output a DirMsgUTurn
			dirMsgInBetween = new DirMsgUTurn(distanceVariableToken, dAngle,
					next, dsdoc);
		} else {
			if (Debug.ON) {
				Global.P(3, "-------------------------------------------------------------------");
				Global.P(3, "Instruction::formTurnMessage(): inside regular");
				Global.P(3, "-------------------------------------------------------------------");
			}
			// Check to see if it is a quick turn. Special cased by
			// checking to see if the next next segment has a streetname
			// with the same beginning as the current segment.
			// This catches all the double back turns (270 U turns)
			Vector allSegments = route.getRouteSegments();
			RouteSegment nextnext = null;

			// nextnext stays null when there are fewer than m_idx + 3 segments, which forces a
			// regular turn. Example: with 5 segments, m_idx 2 gives element 4, and m_idx 3 gives
			// null.
			if (allSegments.size() > m_idx + 2)
				nextnext = (RouteSegment) allSegments.elementAt(m_idx + 2);

			// The name test is a substring search anywhere in pre, not only at its start.
			if ((nextSeg.getRawDistance() < STREET_INTERSECTION_LENGTH_LIMIT)
					&& (null != nextnext)
					&& (pre.indexOf(nextnext.getSegmentName().toString()) >= 0)) {
				Global.P(3, "DrivingMessage::formTurnMessage(): reg u-turn msg");

				// turn message is a U turn
				dirMsgInBetween = new DirMsgUTurn(distanceVariableToken,
						180.0, nextnext.getSegmentName().toString(),
						nextSeg.getSegmentName().toString(), dsdoc);
				// Increase the m_idx by one to skip the next and the
				// next, generator will increment this index to go to
				// the next next.
				m_idx++;
			} else {
				if (Debug.ON) {
					Global.P(3, "DrivingMessage::formTurnMessage(): regular, turn msg");
				}
				// regular turn message
				dirMsgInBetween = new DirMsgTurnStreet(distanceVariableToken,
						Double.valueOf(dTurnAngle).doubleValue(), next, dsdoc);
			}
		}

		// return the DirMsgInBetween
		return dirMsgInBetween;
	}

	/**
	 * Chooses a message from a turn code. The first and last codes of Angles.strTurnStringTableWeb
	 * mean going straight; any other code gives a plain turn.
	 */
	public DirMsgInBetween getTurnDirMsg(
			DistanceVariableToken distanceVariableToken, int turnCode,
			String segmentName, int isShield, String nextSegmentName,
			int strTurnStringTable, DocumentImpl dsdoc) {
		// temp DirMsgInBetween
		DirMsgInBetween dirMsgInBetween = null;
		Vector signages = null;

		// first or last turn code: going straight on
		if (0 == turnCode
				|| turnCode == (Angles.strTurnStringTableWeb.length - 1)) {

			// Check to see if the road has a highway shield
			if (isShield == 1) {

				// make the directions say something like:
				// Continue on Interstate 80

				// there are no highway names yet
				signages = new Vector();

				// create a follow-sign directions message
				dirMsgInBetween = new DirMsgFollowSignAndConnectTo(
						distanceVariableToken, "", nextSegmentName, signages,
						dsdoc);

			} else if (!("STREET INTERSECTION".equals(segmentName))
					&& (!segmentName.trim().equals(nextSegmentName))) {
				// make the directions say something like:
				// Continue on Clements Way
				dirMsgInBetween = new DirMsgStreetNameChange(
						distanceVariableToken, segmentName, nextSegmentName,
						dsdoc);
			} else if (segmentName.trim().equals(nextSegmentName)) {
				// The names match once segmentName is trimmed (nextSegmentName is not trimmed).
				// This still gives a turn message, carrying the straight code.
				dirMsgInBetween = new DirMsgTurnStreet(distanceVariableToken,
						turnCode, nextSegmentName, dsdoc);
			}
		} else {
			// make the directions say something like:
			// Turn Left Onto Clements Way
			dirMsgInBetween = new DirMsgTurnStreet(distanceVariableToken,
					turnCode, nextSegmentName, dsdoc);
		}

		// Null when the code is straight, there is no shield, and segmentName is exactly "STREET
		// INTERSECTION" but differs from nextSegmentName.
		return dirMsgInBetween;
	}

	/**
	 * Builds the arrival message. The token passed in is changed in place, so the caller also sees
	 * any zeroed distance. The city comes from description[0], then a trimmed description[1], then
	 * the segment's own name.
	 */
	protected DirMsgArrive getDestinationDirMsg(
			DistanceVariableToken distanceVariableToken, RouteSegment seg,
			DocumentImpl doc) {
		// if the distance is less than the streetcorner limit, don't announce
		// any distance at all
		if (distanceVariableToken.getRawDistance() <= StreetCorner
				.getStreetCornerLimit(route.getUnit().isInMetric())) {
			distanceVariableToken.setDistance(0.0);
		}

		// reference to get door number message
		int doorNum = getDoorNumberMsg(route.getDestAddress(), seg);

		// city
		String city = "";
		try {
			if (null != route.getDestAddress()
					&& null != route.getDestAddress().getDescription()
					&& 0 != route.getDestAddress().getDescription().length) {
				city = route.getDestAddress().getDescription()[0];
			} else {
				city = "";
			}
			// description[0] is kept unless it is null, empty or a single space. Other
			// whitespace-only values are kept as they are.
			if (null != city && city.length() != 0 && !city.equals(" ")) {
			} else {
				if (null != route.getDestAddress()
						&& null != route.getDestAddress().getDescription()
						&& 2 <= route.getDestAddress().getDescription().length) {
					city = route.getDestAddress().getDescription()[1];
					if (null == city) {
						city = "";
					} else {
						city = city.trim();
						// A lone comma left after trimming counts as no city.
						if (city.length() == 1 && city.startsWith(",")) {
							city = "";
						}
					}
				} else {
					city = "";
				}
			}
		} catch (NullPointerException e) {
			// After a null pointer, city keeps what it held so far, and the street-name fallback
			// below still applies.
			Global.P(e);
			Global.P(1, "Exception:: getDestinationDirMsg()::dest address missing");
		}

		// if there is no city
		if (null == city || city.equals("")) {
			// use street name as the city
			city = seg.getSegmentName().getRawSegmentName();
		}

		// return DirMsgArrive object
		return new DirMsgArrive(distanceVariableToken, city, doorNum, doc);
	}

	/**
	 * Helper function that retrieves the side (LEFT or RIGHT) of the
	 * destination door, or -1 if not valid for the given address.
	 */
	private int getDoorNumberMsg(ProxyAddress destAddr, RouteSegment seg) {
		// Returns RIGHT (1), LEFT (0) or -1. A side value of 1 marks even numbers on that side and
		// -1 marks odd ones. The right side is checked first.
		int LEFT = 0;
		int RIGHT = 1;
		int nRetVal = -1;
		int rightStart = 0;
		int leftStart = 0;
		// make sure the address exists
		if (destAddr != null) {
			// get the door number parity of the segment sides
			rightStart = seg.getDoorNumber().getRightDoorNumber();
			leftStart = seg.getDoorNumber().getLeftDoorNumber();
			// get the street number from the ProxyAddress
			String strDest = destAddr.getStreetNumber();
			if (Debug.ON) {
				Global.P(3, " getDoorNumber: " + strDest);
			}
			try {
				int nStreetNumber = 0;
				if (strDest != null && strDest.length() > 0) {
					// Integer.valueOf does not trim, so "12 " or "12A" throws and gives -1.
					nStreetNumber = Integer.valueOf(strDest).intValue();
				}

				// Zero, negative or missing street numbers give -1. Example: 37 is odd; with
				// rightStart 1 and leftStart -1 the result is LEFT (0).
				if (nStreetNumber > 0) {
					if (nStreetNumber % 2 == 0) {
						if (rightStart == 1) {
							// even numbers are on right
							nRetVal = RIGHT;
						} else {
							if (leftStart == 1) {
								// even numbers are on left
								nRetVal = LEFT;
							}
						}
					} else {
						if (rightStart == -1) {
							// odd numbers are on right
							nRetVal = RIGHT;
						} else {
							if (leftStart == -1) {
								// odd numbers are on left
								nRetVal = LEFT;
							}
						}
					}
				}
			} catch (NumberFormatException e) {
				// if the street number isn't a number
				nRetVal = -1;
			}
		} else {
			// the destination address is invalid
			nRetVal = -1;
		}
		if (Debug.ON) {
			Global.P(3, "End of getDoorNumber: ret val is " + nRetVal);
		}
		// return the door number message
		return nRetVal;
	}

	/**
	 * Always returns an empty string.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("");

		return new String(buffer);
	}

}
