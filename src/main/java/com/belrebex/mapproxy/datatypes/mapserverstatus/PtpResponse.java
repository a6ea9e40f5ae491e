/*
 * Collects results in an untyped Vector that starts empty; add appends to it and getResultNum
 * reports its current size.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import java.util.Vector;

public class PtpResponse extends MapServerStatus 
{
    private Vector m_vResults   = new Vector();
    
    public Vector getResults() {
        return m_vResults;
    }

    /**
     * Stores the given reference without copying it; after a null argument, add and getResultNum
     * throw NullPointerException.
     */
    public void setResults(Vector vResults) {
        m_vResults = vResults;
    }
    
    public void add( Object object )
    {
        m_vResults.addElement( object );
    }
    
    public int getResultNum()
    {
        return m_vResults.size();
    }

	
}
