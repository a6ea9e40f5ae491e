/*
 * Converts a raw distance in kilometers into a display value and unit, in either metric or English
 * units, and copies both onto the token's attributes. The constructor fixes the unit system and
 * then calls updateVariables. updateVariables rounds short distances to meters or feet, keeps
 * longer ones in kilometers or miles, and writes the distance, display_distance and display_unit
 * attributes. setDistance reruns the same conversion for a new value. toString reformats the
 * current display value to one decimal place and appends the unit name from the shared table.
 */
package com.belrebex.mapproxy.dirmsg;

import java.text.DecimalFormat;

import org.apache.xerces.dom.DocumentImpl;

/**
*  This object stores the distance to traverse in terms of English system or MetricSystem.
*/
public class DistanceVariableToken extends AbstractMessageToken
{
    public static final long serialVersionUID = 805743037232765940L;

    private double m_dRawDist       = 0;
    private String m_strRawDist     = "";
    private double m_dDisplayDist   = 0;   // It is corrected if the distance is too short;
    private String m_strDisplayDist = "";     
    
    /**
     * Index into m_UnitTable for the unit of m_dDisplayDist. updateVariables sets it only through
     * getDistUnitMetric or getDistUnitEnglish.
     */
    private int    m_nDisplayUnitIdx = 0;   
    
    private boolean m_bUnitInMetric = true;   

    public static final int NO_UNIT      = 0;
    /**
     * The four IDX_ values are positions in m_UnitTable, so their order must match the table's
     * order: Miles, Ft, Km, m.
     */
    public static final int IDX_MILE     = 0;
    public static final int IDX_FEET     = 1;
    public static final int IDX_KILOMETER= 2;
    public static final int IDX_METER    = 3;
    public static final double METERS_IN_KM  = 1000.0;
    public static final double FEET_IN_MILE  = 5280.0;
    /**
     * Kilometers per mile used for the English conversion, so 1.6 km displays as 1.000 mile.
     */
    public static final double RATIO_MILE_TO_KM = 1.6;

    /**
     * Scale selectors for the getDistUnit methods; any value other than DIST_SMALL_SCALE selects
     * the large unit.
     */
    public static final int DIST_SMALL_SCALE = 0;
    public static final int DIST_LARGE_SCALE = 1;

    /**
     * Cut-offs below which a short unit is used: the English one is in miles (0.1 mile is 528 ft),
     * the metric one in kilometers (0.5 km is 500 m).
     */
    private static final double ENGLISH_SMALL_DIST_QUALIFIER = 0.1;
    private static final double METRIC_SMALL_DIST_QUALIFIER = 0.5;
    /**
     * Rounding steps: distances above the first step round to multiples of it, and anything at or
     * below it rounds to multiples of 10.
     */
    private static final int ENGLISH_QUANTIZE_FEET = 100;
    private static final int ENGLISH_QUANTIZE_SHORT_FEET = 10;
    private static final int METRIC_QUANTIZE_METERS = 50;
    private static final int METRIC_QUANTIZE_SHORT_METERS = 10;

    /**
     * Small scale maps to meters; every other value maps to kilometers.
     */
    public int getDistUnitMetric(int nUnit)
    {
        int nRet = IDX_KILOMETER;
        if(nUnit == DIST_SMALL_SCALE)
        {
            nRet = IDX_METER;
        }
        return nRet;
    }
    
    public int getDistUnitEnglish(int nUnit)
    {
        int nRet = IDX_MILE;
        if(nUnit == DIST_SMALL_SCALE)
        {
            nRet = IDX_FEET;
        }
        return nRet;
    }

    /**
       Create a distance token.
       @param dist The distance in kilometers.
    */
    public DistanceVariableToken(double dist, 
        boolean bInMetric, DocumentImpl doc)
    {
        super(doc, "DistanceVariableToken");    
        m_bUnitInMetric = bInMetric;
        
        updateVariables(dist);
    }


    /**
       This is not a bounded variable token, so it returns false.
    */
    public boolean isBoundedVariable() 
    {
        return false;
    }
   
    public void setDistance(double dist)
    {
        updateVariables(dist);
        setAttribute("display_distance", m_strDisplayDist);
    }

    public double getDistance() 
    {
        return m_dDisplayDist;
    }
    public double getRawDistance() 
    {
        return m_dRawDist;
    }

    public String getUit() 
    {
        return m_UnitTable[m_nDisplayUnitIdx];
    }

    public void updateVariables(double dDistance) 
    {
        DecimalFormat dformatDist0d3 = new DecimalFormat("0.000");
        m_dRawDist = dDistance;
        m_strRawDist = dformatDist0d3.format(m_dRawDist);
        
        // A zero distance skips rounding in both systems and shows "0.0" with the miles index,
        // even for a metric token.
        if(m_dRawDist == 0)
        {
            m_dDisplayDist = 0;
            m_strDisplayDist = "0.0";
            m_nDisplayUnitIdx = getDistUnitEnglish(DIST_LARGE_SCALE);
        }
        
        else if ( m_bUnitInMetric )
        {
            // Worked example: 0.085 km gives 85 m, which is above 50, so round(1.7) = 2 and 2 × 50
            // = 100 m. For 0.03 km, 30 m rounds to 3 × 10 = 30 m.
            if(m_dRawDist < METRIC_SMALL_DIST_QUALIFIER)
            {
                double dMeters = m_dRawDist * METERS_IN_KM;
                int nMeters;
                // nearest multiples of 50 
                if(dMeters > METRIC_QUANTIZE_METERS)
                {
                    nMeters = (int) Math.round(dMeters
                          / METRIC_QUANTIZE_METERS) * METRIC_QUANTIZE_METERS; 
                }
                // nearest multiples of 10
                else
                {
                    nMeters = (int) Math.round(dMeters / METRIC_QUANTIZE_SHORT_METERS) * METRIC_QUANTIZE_SHORT_METERS; 
                }
                // Anything under 5 m, or a negative input, rounds to zero or below and is shown as
                // 10 m, so a short step never displays as 0.
                if(nMeters > 0)
                {
                    m_dDisplayDist = nMeters;
                    m_nDisplayUnitIdx = getDistUnitMetric(DIST_SMALL_SCALE);
                }
                else
                {
                    m_dDisplayDist = 10;
                    m_nDisplayUnitIdx = getDistUnitMetric(DIST_SMALL_SCALE);
                }                
            }
            else
            {
                // From 0.5 km upward the kilometer value is kept unrounded and only formatted to
                // three decimals.
                m_dDisplayDist    = m_dRawDist;
                m_nDisplayUnitIdx = getDistUnitMetric(DIST_LARGE_SCALE);
            }
            // Update the display
            m_strDisplayDist = dformatDist0d3.format(m_dDisplayDist);
        }
        else
        {
            // Worked example: 0.085 km / 1.6 = 0.053125 mile, which is below 0.1, giving 280.5 ft;
            // round(2.805) = 3, so the display is 300 Ft.
            m_dDisplayDist = m_dRawDist/RATIO_MILE_TO_KM;
            if(m_dDisplayDist < ENGLISH_SMALL_DIST_QUALIFIER)
            {
                double dFeet = m_dDisplayDist * FEET_IN_MILE;
                int nFeet;
                // nearest multiples of 100 
                if(dFeet > ENGLISH_QUANTIZE_FEET)
                {
                    nFeet = (int) Math.round(dFeet
                          / ENGLISH_QUANTIZE_FEET) * ENGLISH_QUANTIZE_FEET; 
                }
                // nearest multiples of 10
                else
                {
                    nFeet = (int) Math.round(dFeet / ENGLISH_QUANTIZE_SHORT_FEET) * ENGLISH_QUANTIZE_SHORT_FEET; 
                }
                // Under 5 ft, or a negative input, the display is set to a minimum of 10 Ft.
                if(nFeet > 0)
                {
                    m_dDisplayDist = nFeet;
                    m_nDisplayUnitIdx = getDistUnitEnglish(DIST_SMALL_SCALE);
                }
                else
                {
                    m_dDisplayDist = 10;
                    m_nDisplayUnitIdx = getDistUnitEnglish(DIST_SMALL_SCALE);
                }
            }
            else
            {
                // The mile value computed above is kept as the display distance.
                m_nDisplayUnitIdx = getDistUnitEnglish(DIST_LARGE_SCALE);;
            }
            // Update the display
            m_strDisplayDist = dformatDist0d3.format(m_dDisplayDist);
        }
        // All three attributes are rewritten on every update, so they always match the latest
        // distance.
        setAttribute("distance", m_strRawDist);
        setAttribute("display_distance", m_strDisplayDist);
        setAttribute("display_unit", getUit());        
    }

    public String toString()
    {
        String strRet = "";
        
        // This also overwrites m_strDisplayDist with the one-decimal form; for example 300 becomes
        // "300.0 Ft". A later setDistance recomputes the three-decimal string before writing the
        // attribute.
        if(m_dDisplayDist != 0)
        {
            DecimalFormat dformat0d1 = new DecimalFormat("0.0");
            m_strDisplayDist = dformat0d1.format(m_dDisplayDist);
            
            strRet = m_strDisplayDist + " " + m_UnitTable[m_nDisplayUnitIdx];
        }
        else
        {
            strRet = "0.0";
        }

        return strRet;
    }

    /**
     * Unit names indexed by the IDX_ constants; entries must stay in step with them.
     */
    private static final String [] m_UnitTable = 
    {
        "Miles",
        "Ft",
        "Km",
        "m"
    };
    

    /**
     * Prints the input in km, miles and feet. It then shows English and metric tokens for the
     * distance, half of it and a third of it, using setDistance to reuse each token.
     */
    public static void main(String[] args) 
    {
        double dDist = 0.085;
        if(args.length >= 1)
        {
            dDist = Double.parseDouble(args[0]);
        }
        System.out.println("----------------------------------------------------");
        System.out.println("The user input is " + dDist + " KM, "
            + dDist/RATIO_MILE_TO_KM + " Miles, "
            + dDist/RATIO_MILE_TO_KM*FEET_IN_MILE + " Ft");
        System.out.println("----------------------------------------------------");
        DocumentImpl doc = new DocumentImpl();
        DistanceVariableToken distTknEnglish = new DistanceVariableToken(dDist, false, doc);
        System.out.println("Engilish System: " + distTknEnglish.toString());
        distTknEnglish.setDistance(dDist/2);
        System.out.println("Engilish System/2: " + distTknEnglish.toString());
        distTknEnglish.setDistance(dDist/3);
        System.out.println("Engilish System/3: " + distTknEnglish.toString());
        System.out.println("----------------------------------------------------");
        
        DistanceVariableToken distTknMetric = new DistanceVariableToken(dDist, true, doc);
        System.out.println("Metric System: " + distTknMetric.toString());
        distTknMetric.setDistance(dDist/2);
        System.out.println("Metric System/2: " + distTknMetric.toString());
        distTknMetric.setDistance(dDist/3);
        System.out.println("Metric System/3: " + distTknMetric.toString());
    }
}
