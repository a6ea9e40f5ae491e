package com.belrebex.mapproxy.dirmsg;

import com.belrebex.mapproxy.util.UnitConversion;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.xerces.dom.DocumentImpl;

/**
  This object stores the time for the transaction in different units.
  
*/
public class TimeToken extends AbstractMessageToken
{
    public static final long serialVersionUID  = 875704878132702L;
    private double m_dRawSeconds        = 0;
    /**
     * Recomputed from m_dRawSeconds on each getDisplayTime call.
     */
    private double m_dDisplayTime       = 0;
    
    /**
     * Always 0, the only unit: minutes.
     */
    private int m_nDisplayUnitIdx = 0;

    public static final int NO_UNIT = -1;
    
    public static final int IDX_MINUTES = 0;

    /**
       Create a new time token from a number of seconds.
    */      
    public TimeToken(double dSeconds, DocumentImpl doc)
    {
        this(dSeconds, doc, "TimeToken");
    }
        
    public TimeToken(double dSeconds, DocumentImpl doc, String strTime)
    {
        super(doc, strTime);

        m_dRawSeconds = dSeconds;

        // The raw seconds as Java double text, e.g. 115.0 gives "115.0".
        setAttribute("time", m_dRawSeconds+"");  
        setAttribute("display_time", getDisplayTime());  
        setAttribute("display_unit", getDisplayUnit());  
    }
    
    /**
       Since this is a bounded variable token, it returns true.
    */
    public boolean isBoundedVariable() 
    {
        return true;
    }
    public String getDisplayUnit()
    {
        return m_UnitTable[m_nDisplayUnitIdx];
    }
    public String getDisplayTime()
    {
        // The cast relies on the default-locale NumberFormat being a DecimalFormat; the result is
        // rounded to whole minutes, e.g. 115 s is 1.92 minutes and rounds to 2.
        NumberFormat numFormat = NumberFormat.getInstance();
        DecimalFormat dFormat = (DecimalFormat)numFormat;
        dFormat.applyPattern("0");
        
        m_dDisplayTime = m_dRawSeconds/UnitConversion.MIN_TO_SEC;    // convert to minutes.            
        return numFormat.format( m_dDisplayTime );
    }

    private static final String [] m_UnitTable = 
    { 
        "Minutes"
    };	

    /**
       Create a string representation for this class.
    */
    public String toString()
    {
        return getDisplayTime() + " " 
             + getDisplayUnit();
    }

    public static void main(String[] args) 
    {
        DocumentImpl doc = new DocumentImpl();
        TimeToken timeToken  = new TimeToken(115.0, doc);
        System.out.println("The Time is " + timeToken.toString());

    }
}
