/*
 * Wraps a raw Vector of StreetRegion objects with add, indexed read and size. setList stores the
 * caller's Vector itself, so later changes to it show through here, and elementAt casts every
 * element it returns to StreetRegion.
 */
package com.belrebex.mapproxy.route.routesegment;

import java.util.Vector;

/**
 * This class represents a list of StreetRegion objects.
 */
public class StreetRegionList
{
    Vector vCross = new Vector();

    public void addElement(StreetRegion in)
    {
        vCross.addElement(in);
    }

    public StreetRegion elementAt(int i)
    {
        return (StreetRegion) vCross.elementAt(i);
    }

    public int getNumElements()
    {
        return vCross.size();
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append("This List has ");
        buf.append(vCross.size());
        buf.append(" elements");
        return buf.toString();
    }
    
    public void setList(Vector inVCross)
    {
        this.vCross = inVCross;
    }
}
