package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/**
  This object stores the heading information.
*/
 
public class HeadingToken extends AbstractMessageToken
{
    public static final int UNKNOWN = -1;
    public static final int NORTH = 0;
    public static final int NORTH_EAST = 1;
    public static final int EAST = 2;
    public static final int SOUTH_EAST = 3;
    public static final int SOUTH = 4;
    public static final int SOUTH_WEST = 5;
    public static final int WEST = 6;
    public static final int NORTH_WEST = 7;

    /**
     * Upper bounds in degrees of 45-degree sectors centred on the compass points; the first bound
     * at least as large as the angle gives the code, e.g. 100 degrees gives 2, EAST.
     */
    private double m_dHeadingAngleTable[] = {22.5F, 67.5F, 112.5F, 157.5F, 202.5F, 247.5F, 292.5F, 337.5F, 360.F};

    private int m_dir = -1;   // the direction heading to

    /**
     * Nine entries: the ninth covers 337.5 to 360 degrees and repeats North, so that range needs
     * no wrap to 0.
     */
    private static final String [] m_mappingTable = 
    {
        "Head North",
        "Head North East",
        "Head East",
        "Head South East",
        "Head South",
        "Head South West",
        "Head West",
        "Head North West",
        "Head North"
    };
    public static final long serialVersionUID = 834801043037233940L;

    /**
       Create a heading token from a heading angle in degrees.
    */
    public HeadingToken(double dAngle, DocumentImpl doc)
    {
        super(doc, "HeadingToken");
        m_dir = calcHeadingCode(dAngle);

        // set the name attribute
        setAttribute("direction", m_mappingTable[m_dir]);
    }

    

    /**
       Since this is a bounded variable token, it returns true.
    */
    public boolean isBoundedVariable()
    {
        return true;
    } 

    /**
       Create a string representation for this class.
    */
    public String toString()
    {
        return m_mappingTable[m_dir];
    } 

    /**
     * Returns 8 rather than NORTH for angles above 337.5.
     */
    public int getDirectionCode()
    {
        return m_dir;
    }

    /**
     * Angles of 22.5 or less, negative ones included, give 0; results range from 0 to 8 for angles
     * up to 360.
     */
    public int calcHeadingCode(double angle)
    {
        int i;
        int nRet;

        for(i = 0; i < m_dHeadingAngleTable.length; i++)
        {
            if(angle <= m_dHeadingAngleTable[i])
            {
                break;
            }
        }
        nRet = i;
        return nRet;
    }
}
