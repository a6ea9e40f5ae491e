package com.belrebex.mapproxy.route.routesegment;

import java.io.Serializable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 ---------------------------------------------------------------------------
 @class Angles
 @param <none>
 @return <undef> 

 @comments 
 
 The Angles class contains informations about the angles
 that need to make a turn calculations 
 
 ---------------------------------------------------------------------------
*/

public class Angles implements Serializable {

	private static final long serialVersionUID = 3472378959723934457L; 

    // turn descriptions, indexed by turn code
    public static String[] strTurnStringTableWeb = {
	"Continue", "Bear Right", "Turn Right", "Turn Hard Right", "U-Turn",
	"Turn Hard Left", "Turn Left", "Bear Left", "Continue"};

    private double m_dBeginAngle;
    private double m_dEndAngle;
    private double m_dAngleExtend;
    private double m_dTurnAngle;
    private int m_nTurnCode;
    private int m_nExitCode;

    private String  m_sFanAngle;
    private Vector  m_vFanAngles;

    /**
     * Upper bound in degrees of each turn code's range, where entry i closes the range for code i.
     * Must stay ascending.
     */
    private static double dTurnAngleTable[] = {
	10,45,125,160,200,235,315,350,360};
    
    /**
      ------------------------------------------------------------------------
       @function Angles::Angles
       @param   None
       @return <undef>

       @comments 
       
       constructor
       
      ---------------------------------------------------------------------- 
      */
    
    public Angles(){
	
        m_vFanAngles = new Vector();
	
    }// Angles

    // Accessors
    public double getBeginAngle(){

        return m_dBeginAngle; 

    }// getBeginAngle

    public double getEndAngle(){ 

        return m_dEndAngle;

    } // getEndAngle

    public double getAngleExtend(){

	return m_dAngleExtend;

    } // getAngleExtend

    public int getTurnCode(){
	
	return m_nTurnCode;
	
    }// getTurnCode
    
    public double getTurnAngle(){
	
	return m_dTurnAngle;
	
    }// getTurnAngle

    public Vector getFanAngles(){

	return m_vFanAngles;

    }// getFanAngles

    public int getExitCode(){

	return m_nExitCode;

    }// getExitCode

    /**
     * The highest turn code, 8.
     */
    public static int getLastCode(){

	return dTurnAngleTable.length - 1;

    }// getLastCode

    public String getFanAngleStr(){

	return m_sFanAngle;

    }// getFanAngleStr

    public void setBeginAngle(final double dAngle){ 

        m_dBeginAngle = dAngle; 

    }// setBeginAngle

    public void setEndAngle(final double dAngle){

        m_dEndAngle = dAngle;
	
    }// setEndAngle

    public void setAngleExtend (final double dAngle){
	
	m_dAngleExtend = dAngle; 
	
    }// setAngleExtend      
    
    public void setTurnCode(final int nTurnCode){
	
	m_nTurnCode = nTurnCode;
	
    }// setTurnCode
    
    public void setExitCode(final int nExitCode){

	m_nExitCode = nExitCode;

    }// setExitCode
    
    // parses "angle:roadType" pairs separated by commas
    public void parseFanAngles(final String sINAngles){
	
	// Earlier entries are dropped, so each call replaces the fan list rather than appending to it.
	m_vFanAngles.clear(); 
	m_sFanAngle = sINAngles;
	
	// Each comma-separated item must be "angle:roadType". A missing part or non-numeric text
	// throws, leaving the list with the items parsed so far. Example: "90:3,270:1" gives two
	// FanInfo entries.
	final StringTokenizer strToken = new StringTokenizer(sINAngles,",");

        while (strToken.hasMoreTokens()){

	    final String sToken = strToken.nextToken();
	    
	    final StringTokenizer strToken2 = new StringTokenizer(sToken,":");
		
	    m_vFanAngles.add((Object)
			     new FanInfo (Double.parseDouble(strToken2.nextToken()),
					  Integer.parseInt(strToken2.nextToken())));
	}// while
	
    }// parseFanAngles
    
    
    public void calcTurnAngleCode (final double dMinIn){
	
	final int len = dTurnAngleTable.length;
	double dMin, dX;
	int i;
	
	// Only one 360 wrap is applied below, so the difference must lie in [-360, 720) to land in [0,
	// 360).
	dMin = dMinIn - m_dEndAngle;
	
	dX = 0;
	
	// normalize into [0, 360)
	if (dMin < dX - 0.0) {
	    m_dTurnAngle = dMin + 360;
	} else if (dMin >= 360){
	    m_dTurnAngle = dMin - 360;
	} else {
	    m_dTurnAngle = dMin;	
	}

        // turn code is the index of the first table bound above the angle
        for (i = 0; i < len; i++){
	    if (m_dTurnAngle < dTurnAngleTable[i]){
		break;
	    }
        }
	
	m_nTurnCode = i;

    }// calcTurnAngleCode

    /**
	  ------------------------------------------------------------------------
	   @function Angles::calcExitAngleCode
           @param <double> dMinIn	
	   @return <void>

	   @comments 

	   sets the exit code to 1 if the angle difference is at most 180
	   degrees, 0 otherwise (also 0 when the angle extend is negative)
     
          ---------------------------------------------------------------------- 
	  */
    
    public void calcExitAngleCode (final double dMinIn){
	
	double dMin, dX = 0.0;
        // Reset first so the early return below leaves the code at 0.
        m_nExitCode = 0;

	// A negative extend skips the calculation entirely.
	if (m_dAngleExtend < 0){
	    return;
	}

        dMin = dMinIn - m_dAngleExtend;
	
	if (dMin < dX - 0.0){
	    dMin = dMin + 360;
	} else if (dMin >= 360){
	    dMin = dMin - 360;
	}
	
	
        // After wrapping, 0 to 180 inclusive gives 1 and above 180 gives 0. Example: 90 gives 1
        // and 270 gives 0.
        if (dMin <= 180) {
           m_nExitCode = 1;
        } else { 
           m_nExitCode = 0;
	}
	
        return;
	
    }// calcExitAngleCode
    
    /**
     ---------------------------------------------------------------------------- 
     @struct Fan-Angle Info
     @param <none> 

     @comments 

     FanInfo constructor

     ---------------------------------------------------------------------------
    */
    
    public static class FanInfo implements Serializable {
	
        public double dAngle;
        public int nRoadType;
	
	public FanInfo (final double angle,final int roadType) {
	    dAngle     = angle;
	    nRoadType  = roadType;
	}
	    
    }// FanInfo
    
} // Angles
