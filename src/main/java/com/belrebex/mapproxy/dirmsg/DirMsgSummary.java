/*
 * Builds a trip-summary node. The base class holds the total distance, and the constructor appends
 * a time token and a token built from the vector of streets. It then sets both the time-to-live
 * and the estimated free time to MESSAGE_TIME. toString produces the summary sentences only for a
 * non-zero distance and returns an empty string otherwise.
 */
package com.belrebex.mapproxy.dirmsg;

import com.belrebex.util.Global;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;

/**
 *  This message prints the summary of the trip
 */

public class DirMsgSummary extends DirMsgInBetween 
{
    public static final long serialVersionUID = 458037232747523943L;

    Vector                   m_vStreets = new Vector();
    TimeToken                m_tokTime;
    TotalStreetsToken        m_tokTotalStreets;
    /**
     * Equals 15000 and is applied to both the time-to-live and the estimated free time in the
     * constructor.
     */
    private static final int           MESSAGE_TIME = 15*1000; 

    public DirMsgSummary(DistanceVariableToken distToken, double time, 
		                 Vector streets, DocumentImpl doc)
    {
		this(distToken, time, streets, doc, "DirMsgSummary");
    }

    public DirMsgSummary(DistanceVariableToken distToken, double time, 
		                 Vector streets, DocumentImpl doc, String tagName)
    {
        super(distToken, doc, tagName);
        m_tokTime = new TimeToken(time, (DocumentImpl)getOwnerDocument());
        m_tokTotalStreets = new TotalStreetsToken(streets, (DocumentImpl)getOwnerDocument());
        appendChild(m_tokTime);
        appendChild(m_tokTotalStreets);
        setTimeToLive(MESSAGE_TIME);
        setEstimatedFreeTime(MESSAGE_TIME);
    }
    
    public DistanceVariableToken getDistanceToken()
    {
		return m_tokDist;
	}
    
	public TimeToken getTimeToken()
	{
		return m_tokTime;
	}
	
	public TotalStreetsToken getTotalStreetsToken()
	{
		return m_tokTotalStreets;
    }

    public String toString()
    {
		StringBuffer strbuf = new StringBuffer(40);
		// A zero distance returns ""; otherwise the four parts are joined with no separator added
		// between them.
		if (m_tokDist.getDistance() != 0) 
		{
		    strbuf.append("This is a summary of Your trip ");
            strbuf.append("The trip is about "+m_tokDist.toString());
            strbuf.append("It will take you "+m_tokTime.toString());
            strbuf.append("You will go through "+ m_tokTotalStreets.toString()+" Streets");
    	}
		return strbuf.toString();
	}
		
	public static void main(String argv[])
	{
		DocumentImpl doc = new DocumentImpl();
		Vector streets = new Vector();
		streets.addElement(new StreetVariableToken("A Street", doc));
		streets.addElement(new StreetVariableToken("B Street", doc));
		DirMsgSummary summary = new DirMsgSummary(new DistanceVariableToken(0.5, true, doc), 115.0, streets, doc );
		Global.P(3, summary.toString());
	}
}
