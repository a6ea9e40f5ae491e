/*
 * Decodes a point sequence from a reply string. parseVRs takes the text after "%VR=" and reads a
 * point count, an absolute first point, then one delta pair per further point. Each delta is added
 * to the previous point, and every point is appended to m_vPts. getSerachPointVector exposes the
 * list and print logs it.
 */
package com.belrebex.mapproxy;

import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.util.Global;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

public class SearchPtSegment implements Serializable
{

	/**
	 * parseVRs does not clear this list, so a second call appends after the first call's points.
	 */
	private Vector m_vPts = new Vector();  // vector of LatlonPt
	

    // variables
    private static String STR_KEYWORD_VR = "%VR=";
    
    /**
     * Reply values are divided by this, so 3712345 becomes 37.12345.
     */
    private static double DDS_SCALE_FACTOR = 100000;

    /**
     * 用来序列化的UID(DO NOT MODIFY)
     */
    private static final long serialVersionUID = 45734723145678899L;


	public SearchPtSegment()
	{
		super();
	}
	
	
	/*************************************************************************
	* Getter methods:
	**************************************************************************/
	
	public Vector getSerachPointVector()
	{
		return m_vPts;
	}

	    
	/*************************************************************************
	* Parse method
	**************************************************************************/

    public void parseVRs(String strSrc) throws NumberFormatException
    {
        // 1. get the VR= string,
        int nIdx = strSrc.indexOf( STR_KEYWORD_VR );
        String strVRs = strSrc.substring( nIdx+STR_KEYWORD_VR.length() );

        StringTokenizer strTok = new StringTokenizer(  strVRs, ",");
        // The count includes the first point; a count of 0 or 1 still yields the first point only.
        // Fewer tokens than the count needs throws NoSuchElementException from the tokenizer. For
        // example, "%VR=3,3712345,-12210000,10,-20,5,5" gives (37.12345,-122.1),
        // (37.12355,-122.1002) and (37.1236,-122.10015).
        int ncount = Integer.parseInt(strTok.nextToken());

        // parse the first pt.

        String slat = strTok.nextToken();
        String slon = strTok.nextToken();
        double dbLat = Double.parseDouble( slat ) / DDS_SCALE_FACTOR;
        double dbLon = Double.parseDouble( slon ) / DDS_SCALE_FACTOR;

        m_vPts.addElement( new LatLonPoint(dbLat,dbLon) ) ;


        // parse successive pts, each given as a delta from the previous one
        double dbDeltaLat,dbDeltaLon,dbNewLat,dbNewLon;

        for( int i=0; i<ncount-1; i++ )
        {
            String sDeltaLat = strTok.nextToken();
            String sDeltaLon = strTok.nextToken();

            dbDeltaLat = Double.parseDouble( sDeltaLat ) / DDS_SCALE_FACTOR;
            dbDeltaLon = Double.parseDouble( sDeltaLon ) / DDS_SCALE_FACTOR;

            dbNewLat = dbLat + dbDeltaLat;
            dbNewLon = dbLon + dbDeltaLon;

            m_vPts.addElement( new LatLonPoint(dbNewLat, dbNewLon) );

            // upddate old pts for next round
            dbLat = dbNewLat;
            dbLon = dbNewLon;
        }
    }
	
    public void print()
	{
    	Global.P(3,	"*****SearchPtSegment:: nPts = " + m_vPts.size() );
    	for( int i=0; i<m_vPts.size(); i++ )
    	{
    		LatLonPoint pt = (LatLonPoint)m_vPts.elementAt(i);
    		Global.P(3,	" ...........SearchPtSegment:: " + pt.getLatString() + ", " + pt.getLonString() );
    	}
	}

}
