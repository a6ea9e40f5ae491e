package com.belrebex.mapproxy.dirmsg;

import com.belrebex.proxycommon.LatLonPoint;

import dom.Writer;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.apache.xerces.dom.ElementImpl;

/**
 * A direction message is itself a DOM element of proxyDoc, named by strDirMsg, so subclasses can
 * append their tokens to it as child elements.
 */
public abstract class AbstractDirectionMessage 
	extends ElementImpl implements DDStrings
{
	public static final int DEFAULT_TIME_TO_LIVE = 10000;
	public static final int DEFAULT_FREE_TIME = 10000;

	/**
	 * toString joins these with ", "; the list stays empty unless something adds to it, which
	 * yields "".
	 */
	protected Vector m_components = new Vector(); 
	int nTimeToLiveInMsec = DEFAULT_TIME_TO_LIVE;
	int nEstimatedFreeTimeInMsec = DEFAULT_FREE_TIME;
	boolean bIsDeviation = false;
	LatLonPoint ptTurn = new LatLonPoint(); // Where to turn
	/**
	 * Stays -1 until setTurnPoint is called.
	 */
	double dHeading =-1; // what is the heading of the turn

	int nSegmentID=0;

	public AbstractDirectionMessage(DocumentImpl proxyDoc, String strDirMsg)
	{
		super(proxyDoc, strDirMsg);
	}

	/**
	 * is this deviated direction
	 */
	public void setDeviation(boolean b) {bIsDeviation = b;}
	public boolean isDeviation() {return bIsDeviation;}


	/**
	 * return the components that make up the statement
	 */
	public Vector getComponents() { return m_components; }

	/**
	 * is this direction message interactive?
	 */
	public boolean isInteractive() { return false; }

	/**
	 * estimated time from the moment you compute to playback
	 * message
	 */
	public void setTimeToLive(int t) { nTimeToLiveInMsec = t; }
	public int getTimeToLive() { return nTimeToLiveInMsec; }

	/**
	 * do you have this much free time to browser the message,
	 * if you are given interactive route
	 */
	public void setEstimatedFreeTime(int t) { nEstimatedFreeTimeInMsec = t; }
	public int getEstimatedFreeTime() { return nEstimatedFreeTimeInMsec; }

	public void setFinal(boolean isFinal) {}

	/**
	 * glue two message sequence together, use word like by, then
	 */
	public String getGluePhrase() { return "AND"; }

	/**
	 * where do you need to make the turn and what is the turning heading
	 */
	public void setTurnPoint(double dLat, double dLon, double dHeading)
	{
		// ptTurn is changed in place, so a point obtained earlier from getTurnPoint shows the new
		// position.
		ptTurn.setLatLon(dLat, dLon);
		this.dHeading = dHeading;
	}
	public LatLonPoint getTurnPoint() { return ptTurn; }
	public double getTurnHeading() { return dHeading; }

	// tag the message with its segment id
	public void setSegmentID(int id) { this.nSegmentID = id; }


	/**
	 * return string for the whole message
	 */
	public String toString()
	{
		StringBuffer strRetval = new StringBuffer();
		if (!m_components.isEmpty())
		{
			int n;
			// The loop stops one short so there is no trailing separator. With components A, B, C
			// the result is "A, B, C"; with one it is "A"; with none it is "".
			for (n = 0; n < m_components.size()-1; n++)
			{
				strRetval.append(m_components.elementAt(n).toString());
				strRetval.append(", ");
			}
			strRetval.append(m_components.elementAt(n).toString());
		}
		return strRetval.toString();
	}

	/**
	 * use this to output the xml format
	 */
	public String toXMLString()
	{
		// Attributes are set on every call, so the XML reflects the current flags and segment id
		// rather than those present at construction.
		setAttribute(IS_INTERACTIVE, new Boolean(isInteractive()).toString());
		setAttribute(IS_DEVIATION, new Boolean(isDeviation()).toString());
		setAttribute(GLUE_PHRASE, getGluePhrase());
		setAttribute(SEGMENT_ID, new Integer(nSegmentID).toString());

		try
		{
			ByteArrayOutputStream bytesOS = new ByteArrayOutputStream();
			Writer writer = new Writer();
			writer.setOutput(bytesOS, "UTF8");
			writer.write(this);
			return bytesOS.toString("UTF8");
		}
		catch (Exception e)
		{
			// Any serialization failure prints the trace and returns null, so callers must handle
			// null.
			e.printStackTrace();
		}
		return null;
	}

	public static void main(String[] args)
	{
	}
}
