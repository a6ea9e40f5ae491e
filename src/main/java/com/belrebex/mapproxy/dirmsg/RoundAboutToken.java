package com.belrebex.mapproxy.dirmsg;

import org.apache.xerces.dom.DocumentImpl;

/**
*  This class provides a token for the exit number of a round point.
*/
public class RoundAboutToken extends AbstractMessageToken
{
    public static final long serialVersionUID  = 875740902232724702L;

    public static final int FIRST  = 1;
    public static final int SECOND = 2;
    public static final int THIRD  = 3;
    public static final int FOURTH = 4;
    public static final int FIFTH  = 5;

    /**
     * FIRST to FIFTH are named values only; the constructor stores any int without a range check.
     */
    int m_nExit = FIRST;
    
    /**
       Create a new round about token.
       @param nExit The exit number
    */
    public RoundAboutToken(int nExit, DocumentImpl doc)
    {
        super(doc, "RoundAboutToken");
        m_nExit = nExit;
        // Stored as decimal text, e.g. exit 3 gives "3".
        setAttribute("exit", m_nExit+"");
    }
    
    public int getExitNumber()
    {
        return m_nExit;
    }

    /**
       This is not a bounded variable token, so it returns false.
    */
    public boolean isBoundedVariable() 
    {
        return false;
    }
}
