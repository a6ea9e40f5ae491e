package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/**
 This object helps to generate message saying on your left or on your right.  
 */
public class SideVariableToken extends AbstractMessageToken
{
    public static final long serialVersionUID  = 87524873037234702L;

    public static final int UNKNOWN = -1;
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    /**
     * UNKNOWN (-1) means no side; any other value must be LEFT or RIGHT, since it indexes
     * m_mappingTable directly.
     */
    private int m_side = -1;

    private static final String [] m_mappingTable = 
    {
        "On Your Left",
        "On Your Right"
    };
    /**
     This is a bounded variable token. 
     */
    public SideVariableToken(int side, DocumentImpl doc)
    {
        super(doc, "SideVariableToken");
        
        m_side = side;

        // set the name attribute
        String strSide = "";
        // With no side, the attribute is set to an empty string rather than omitted.
        if(m_side != -1)
        {
            strSide = m_mappingTable[m_side];
        }
        setAttribute("side", strSide);
    }


    /**
     Since this is a bounded variable token, it returns true.
     */
    public boolean isBoundedVariable() 
    {
        return true;
    }

    public String toString()
    {
        String strRet = "";
        // Empty for UNKNOWN, matching the side attribute.
        if(m_side != -1)
        {
            strRet = m_mappingTable[m_side];
        }
        return strRet;
    }

    public int getSideCode()
    {
        return m_side;
    }
}
