/*
 * Holds a fan angle and a road type code, read from a colon-separated string such as "45.5:12" or
 * set directly; reading the type back folds a range of codes into one value.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Serializable;
import java.util.StringTokenizer;

public class MapProxyFanAngle implements Serializable
{
	private static final long serialVersionUID = 34723106591456457L;

	private static final int ROAD_INTERSECTION = 11;

    protected double dAngle;
    protected int nRoadType;

    public MapProxyFanAngle() {
 		
    }

    public MapProxyFanAngle(String strWithTokens)
    {
         StringTokenizer strToken = new StringTokenizer(strWithTokens,":");
        // A token that fails to parse stops the parse there, so "abc:5" leaves both the angle and
        // the type at zero.
        try
        {
	        if(strToken.hasMoreElements())
    	        dAngle = Double.parseDouble((String) strToken.nextElement());
            
        	if(strToken.hasMoreElements())
	            nRoadType = Integer.parseInt((String) strToken.nextElement());
        }
        catch(NumberFormatException ne)
        {
        
        }
    }

    public double getAngle() { return dAngle; }
    public void setAngle(double dAngle) { this.dAngle = dAngle; }

    /**
     * Codes 11 through 19 except 13 all read back as 11, so 15 gives 11, while 13 and 20 come back
     * unchanged.
     */
    public int getRoadType() { return nRoadType > 10 && nRoadType < 20 && nRoadType != 13 ? ROAD_INTERSECTION : nRoadType; }
    public void setRoadType(int nRoadType) { this.nRoadType = nRoadType; }

	public static void main(String[] args)
	{

	}
}
