/*
 * Holds the outcome of a route request: an error code and message, a segment count, and a total
 * time and distance. parseDdsResponse fills these from a "|"-separated response string by testing
 * each token for a status marker or a summary marker and passing the parsed values to the setters.
 * When no request is sent, callers set an error code and a text message directly instead.
 */
package com.belrebex.mapproxy;

import com.belrebex.mapproxy.util.UnitConversion;
import com.belrebex.proxycommon.ProxyUtility;
import com.belrebex.util.Global;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.StringTokenizer;

/**
   This class is used to hold information about the route
*/

public class TlRoute implements Serializable {
  private static final long serialVersionUID = 456973256984839L;


  private int    m_nNumSegments;
  private double m_dSummaryTime;
  private double m_dSummaryDistance;

  private int    m_nErrorCode;
  private String m_strErrorMessage;

  /**
   * Messages are indexed by error code, and the last entry also serves as the fallback for codes
   * outside the accepted range.
   */
  private String[] m_strErrorMessageArray = 
  {"Route Found",
   "Route Not Found",
   "Coordinates Can Not Be Set As Origin",
   "Coordinates Can Not Be Set As Destination",
   "Internal Client Need to Validate Address First"};


  public TlRoute() {}

  public void setNumSegments(int nSegs) { m_nNumSegments = nSegs; };
  public int getNumSegments() { return m_nNumSegments; };

  public int getErrorCode() { return m_nErrorCode; }
  public void setErrorCode(int nError) { m_nErrorCode = nError; }
  public String getErrorMessage() { return m_strErrorMessage; }
  public void setErrorMessage(int nError) 
    { 
      // Only codes 0 to size-2 pick their own entry, and anything else, negatives included, gets
      // the last entry. With five entries, code 2 gives "Coordinates Can Not Be Set As Origin",
      // while code 4 or 9 gives the last message.
      int size = m_strErrorMessageArray.length;
      if ((nError >= 0) && (nError < size - 1))
        m_strErrorMessage = m_strErrorMessageArray[nError];
      else
        m_strErrorMessage = m_strErrorMessageArray[size - 1];
    }
  public void setErrorMessage(String strErr) { m_strErrorMessage = strErr; }


  /**
   * The half is added before dividing by UnitConversion.MIN_TO_SEC, so the stored value stays in
   * fractional minutes.
   */
  public void setSummaryTime(double dTime) 
  { 
     // convert this time to minutes, rounding
     m_dSummaryTime = (dTime + 0.5) / UnitConversion.MIN_TO_SEC;
  }

  public double getSummaryTime() 
    {
      return m_dSummaryTime;
    }

  public String getSummaryTimeString() 
    {
      NumberFormat nf = NumberFormat.getInstance();
      DecimalFormat df = ((DecimalFormat)nf);
      // Pattern "0" prints no fraction digits, so 12.6 minutes shows as "13 min".
      df.applyPattern("0");

      StringBuffer sb = new StringBuffer();
      sb.append(nf.format(m_dSummaryTime)).append(" min");
      return sb.toString();
    }


  public void setSummaryDistance(double dDist) { m_dSummaryDistance = dDist; }
  public double getSummaryDistance() { return m_dSummaryDistance; }



  // returns false for an empty response

  public boolean parseDdsResponse(String strResp)
    {
      int pointCnt = 0;

      // An empty string leaves every field unchanged and returns false, and a null string throws
      // NullPointerException here.
      if (strResp.length() > 0)
      {
        StringTokenizer st = new StringTokenizer(strResp, "|");

        while(st.hasMoreTokens())
        {
          String lineToken = st.nextToken();
	  pointCnt++;

	  // The tests are exclusive and run in this order, so a token holding both a status and
	  // SUMTIME only sets the status.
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
	     // A code that is not an integer makes parseInt throw NumberFormatException out of this
	     // method.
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

	     String strNS = ProxyUtility.parseToken(lineToken,
	                    "%NUMSEGS=",
			    "%|");
	     int iNS = Integer.parseInt(strNS);
	     setNumSegments(iNS);
	  }

        } // while

        return true;
      }
      return false;
    }


} // end of class
