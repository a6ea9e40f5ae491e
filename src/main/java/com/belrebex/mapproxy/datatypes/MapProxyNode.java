package com.belrebex.mapproxy.datatypes;

import com.belrebex.proxycommon.LatLonPoint;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class MapProxyNode implements Externalizable
{
	public static final long serialVersionUID = 34723279373943080L;
	
	public static final double MIN_EQUAL_DIST = 0.00002;

    public Integer id = MapConstants.NULL_ID;
    public LatLonPoint point;
    public Hashtable htEdges;

	public Vector vEdgeIDs;
	
	/**
	 *  The hash code is the same for every node, because equality is
	 *  distance based and any grid of cells would split equal nodes.
	 **/
	public int hashCode() {
	    // Nodes within MIN_EQUAL_DIST of each other may lie on either side of any
	    // coordinate boundary, so all nodes share one hash code.
	    return 0;
	}

	/**
	 * Two nodes are equal if their points are closer than
	 * <code>MIN_EQUAL_DIST</code>.
	 */
	public boolean equals(Object aObj) {
	    if (this == aObj)
	    	return true;
	    
	    if (null == aObj)
	    	return false;
	
	    // aObj must be a MapProxyNode, or a ClassCastException is thrown.
	    return LatLonPoint.distance(point, ((MapProxyNode)aObj).point) < MIN_EQUAL_DIST;
	}

	/**
	 * Edges are written as ids only and read back into vEdgeIDs, not htEdges, so edge objects are
	 * not restored. A null or empty table writes 0 and reads back as a null vEdgeIDs.
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		// write out the node id
		out.writeInt(id);
		out.writeObject(point);
		
		// write out the edge ids
		if (null != htEdges && 0 != htEdges.size())
		{
			// write out the count of the elements
			out.writeInt(htEdges.size());
			
			Enumeration iter = htEdges.elements();
			
			while(iter.hasMoreElements())
			{
				MapProxyEdge anEdge = (MapProxyEdge) iter.nextElement();

				// write out the edge id
				out.writeInt(anEdge.id.intValue());
			}
		}
		else	// the count is 0
		{
			out.writeInt(0);	
		}
	}
	
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		// read in the node id
		id = new Integer(in.readInt());
		point = (LatLonPoint)in.readObject();

		// read in the edge IDs	
		// read in the count of the elements
		int count = in.readInt();
		
		if(0 == count)
		{
			vEdgeIDs = null;
		}
		else
		{
			vEdgeIDs = new Vector();
			for(int i=0;i<count; i++)
			{ 
				vEdgeIDs.add(new Integer(in.readInt()));
			}
		}	
	}
}
