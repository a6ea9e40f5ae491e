/*
 * Extends the route summary with the geometry of a route. parseDdsResponse turns every token
 * containing "%VR=" into a SearchPtSegment, keeps the segments in order, sets the segment count to
 * how many it found, and then copies each segment's points into one flat list. getSearchPts, print
 * and getShapePts read that list, and addSearchPoint appends to it directly. Status and summary
 * tokens are handled as in the parent, except that no NUMSEGS value is read here.
 */
package com.belrebex.mapproxy;

import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.proxycommon.ShapePts;
import com.belrebex.util.Global;

import java.awt.geom.Point2D;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
   This class is used to hold information returned from a Telelocator 
   LSPT Request.  Such information are lat/lon points
      
*/

public class TlSearchPts extends TlRoute implements Serializable{
  private static final long serialVersionUID = 456872593485239L;

  private Vector			m_vSegments;
  private Vector			m_vSearchPts;
	
  public TlSearchPts ()
  { 
    super();
    m_vSegments = new Vector();
    m_vSearchPts = new Vector();
  }

  public SearchPtSegment getSegmentAt(int index)
  {
    // An out-of-range index is only logged, and elementAt still runs and throws
    // ArrayIndexOutOfBoundsException when the index is not below the vector's size.
    if (index >= getNumSegments())
       Global.P(3, "ProxyDirection::getSegmentAt Error (" + index + ")");

    return (SearchPtSegment)m_vSegments.elementAt(index); 
  }



  // create search points from segments

  private void createSearchPtsFromSegments() 
    {
      Global.P(3, "......TlSearchPts::createSearchPtsFromSegments():: nSegs = " + getNumSegments());
      // parseDdsResponse sets this count to the number of segments it added, so the loop stays
      // within m_vSegments. Points are appended rather than replaced, so the flat list must be
      // cleared beforehand, as the parser does.
      int nSegs = getNumSegments();

      // for each segment, collect its search points
      for (int i = 0; i < nSegs; i++)
      {
        Global.P(3, "...........TlSearchPts::createSearchPtsFromSegments():: seg# = " + i);

	SearchPtSegment ptbSeg = (SearchPtSegment)m_vSegments.elementAt(i);
	ptbSeg.print();

	Vector vPtb = ptbSeg.getSerachPointVector();
        for (int j = 0; j < vPtb.size(); j++)
	{
           LatLonPoint llp = (LatLonPoint)vPtb.elementAt(j);
	   m_vSearchPts.addElement(llp);
	}

      } // for each segment
    }

    public Vector getSearchPts() 
    { 
      // Returns the live vector, so any change a caller makes shows up in this object and in later
      // getShapePts calls.
      return m_vSearchPts; 
    }

  // returns false for an empty response

  public boolean parseDdsResponse(String strResp)
    {
      int pointCnt = 0;

      if (strResp.length() > 0)
      {
        // Clearing happens only for a non-empty response, so an empty one keeps the previous
        // segments and points.
        m_vSegments.removeAllElements();
        m_vSearchPts.removeAllElements();
        StringTokenizer st = new StringTokenizer(strResp, "|");
        int nSegs = 0;

        while(st.hasMoreTokens())
        {
          String lineToken = st.nextToken();
	  pointCnt++;

	  if (lineToken.indexOf("S=OK") != -1)
	  {
      	    Global.P(3, "TlRoute OK Status Found");
	    setErrorCode(0);
	    setErrorMessage(0);
	  }
	  else
          if (lineToken.indexOf("S=Error") != -1)
	  {
	     Global.P(3, "TlRoute Error Status Found");
	     String strErrCode = ProxyUtility.parseToken(lineToken, 
	                         "%ErrCode=", 
				 "%|");
	     setErrorCode(Integer.parseInt(strErrCode));
	     setErrorMessage(Integer.valueOf(strErrCode).intValue());
	  }
	  else
	  if (lineToken.indexOf("SUMTIME") != -1)
	  {
	     Global.P(3, "TlRoute Summary Found: " + lineToken);
	     String strST = ProxyUtility.parseToken(lineToken,
	                    "%SUMTIME=",
			    "%|");
	     double dST = Double.parseDouble(strST);
	     setSummaryTime(dST);

	     String strSD = ProxyUtility.parseToken(lineToken,
	                    "%SUMDIST=",
			    "%|");
	     double dSD = Double.parseDouble(strSD);
	     setSummaryDistance(dSD);
	  }
	  else
	  if (lineToken.indexOf("%VR=") != -1)
	  {
             // parse a new SearchPtSegment and keep it
	     SearchPtSegment ptSeg = new SearchPtSegment();
	     ptSeg.parseVRs(lineToken);
	     m_vSegments.addElement(ptSeg);
             nSegs++;
	  }

        } // while 

        // The count must be set before the copy step, which loops over it.
        setNumSegments(nSegs);

        // copy all pts from each segment up to this TlSearchPts
        createSearchPtsFromSegments();

        return true;
      }
      return false;
    }


    public void print()    {

      Global.P(3, "===TlSearchPts.print()============================================");
      Global.P(3, "===TlSearchPts.print()============================================");
      Global.P(3, "   TlSearchPts:: nSegs = " + getNumSegments());


      Vector vPtb = getSearchPts();
      Global.P(3, "   TlSearchPts:: nPts = " + vPtb.size());

      for (int j = 0; j < vPtb.size(); j++)
      {
         LatLonPoint llp = (LatLonPoint)vPtb.elementAt(j);
         Global.P(3, "                       " + llp.getLatString() + ", " + llp.getLonString());
      }

    }


    public void addSearchPoint( LatLonPoint pt )
    {
	// A point added here belongs to no segment and is dropped by the next non-empty parse.
	m_vSearchPts.addElement( pt );
    } 


    public ShapePts getShapePts()
    {
      // put lat/lon point into shape pts
      ShapePts sp = new ShapePts();
      Enumeration e = getSearchPts().elements();
        while (e.hasMoreElements())
	{
          LatLonPoint llp = (LatLonPoint)e.nextElement();
          // Latitude becomes x and longitude becomes y in each Point2D, in the flat list's order.
          Point2D.Double p2d = new Point2D.Double(llp.getLat(),llp.getLon());
	  sp.append(p2d);
	}
      return sp;
    }



} // end of class
