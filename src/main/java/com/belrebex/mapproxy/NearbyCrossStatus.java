/*
 * Result holder that CommParser fills for NearbyCrossLookup: a success flag, a response count and
 * the list of nearby cross items.
 */
package com.belrebex.mapproxy;

import java.util.Vector;

/**
   NearbyCrossStatus.java holds the result of the query
   with NearbyCrossLookup.FindNearbyCross().
*/
public class NearbyCrossStatus
{   
    private boolean bSuccess;

    private int nResponseCount;
    /**
     * Starts empty rather than null. setNearbyCrossItems replaces it by reference and accepts
     * null.
     */
    private Vector vNearbyCrossItems = new Vector();

    public boolean isSuccessful() { return bSuccess; }
    public void setSuccess(boolean bSuc) { bSuccess = bSuc; }

    public Vector getNearbyCrossItems()
    {
        return vNearbyCrossItems;
    }

    public void setNearbyCrossItems(Vector iNearbyCrossItem)
    {
        vNearbyCrossItems = iNearbyCrossItem;
    }
    
    public int getResponseCount() 
    {
        return nResponseCount;
    }

    public void setResponseCount(int iResponseCount) 
    {
        nResponseCount = iResponseCount;
    }    
}
