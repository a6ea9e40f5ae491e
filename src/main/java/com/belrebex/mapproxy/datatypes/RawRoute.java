/*
 * Holds one route as a travel time, a travel distance and an ordered list of edges, kept both as
 * edge objects and as integer edge ids. Writing stores only the ids of the edge objects and
 * reading fills only the id list, so after reading, one of the resolveRouteEdges methods must run
 * against map data to rebuild the edge objects.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class RawRoute implements Externalizable
{
	public static final long serialVersionUID = 238793244327943080L;
	private double travelTime = 0;
	private double travelDist = 0;		
	/**
	 * Edge objects in route order; writeExternal casts each element to MapProxyEdge to get its id.
	 */
	private Vector routeEdges = new Vector();
	/**
	 * Integer ids filled by readExternal or setRouteEdgeIDs; both resolve methods cast every
	 * element to Integer.
	 */
	private Vector routeEdgeIDs = new Vector();
	
	/**
	 * Looks up each id in mapData, then uses the found edge as a key into edgeHash to take the
	 * instance stored there instead. A null or empty id list returns early and keeps the current
	 * edges; otherwise the edge list is replaced, and a missing edge throws after the earlier
	 * edges were already added.
	 */
	public void resolveRouteEdges(MapProxyData mapData,Hashtable edgeHash) throws Exception 
	{
		if ( null == routeEdgeIDs || 0 == routeEdgeIDs.size() )
			return;

		routeEdges = new Vector();
		Enumeration e = routeEdgeIDs.elements();

		Integer id;
		MapProxyEdge mape;
		while (e.hasMoreElements())
		{
			id = (Integer)e.nextElement();
			mape = mapData.getEdge(id);
			if ( null == mape )
				throw new Exception("failed to resolve route edge. Cannot find edge ("+id+")");

			mape = (MapProxyEdge)edgeHash.get(mape);
			if ( null == mape )
				throw new Exception("failed to find unique edge for id ("+id+")");

			routeEdges.add(mape);
		}
	}
	
	/**
	 * Same lookup without the edgeHash step, so the stored edges are whatever objects mapData
	 * returns.
	 */
	public void resolveRouteEdges(MapProxyData mapData) throws Exception 
	{
		if ( null == routeEdgeIDs || 0 == routeEdgeIDs.size() )
			return;

		routeEdges = new Vector();
		Enumeration e = routeEdgeIDs.elements();

		Integer id;
		MapProxyEdge mape;
		while (e.hasMoreElements())
		{
			id = (Integer)e.nextElement();
			mape = mapData.getEdge(id);
			if ( null == mape )
				throw new Exception("failed to resolve route edge. Cannot find edge ("+id+")");

			routeEdges.add(mape);
		}
	}

	
	public Vector getRouteEdges()
	{
		return routeEdges;
	}

	public Vector getRouteEdgesIDs()
	{
		return routeEdgeIDs;
	}

	public void setRouteEdges(Vector routeEdges)
	{
		this.routeEdges = routeEdges;
	}

	public double getTravelDist()
	{
		return travelDist;
	}
	public void setTravelDist(double travelDist)
	{
		this.travelDist = travelDist;
	}
	public double getTravelTime()
	{
		return travelTime;
	}
	public void setTravelTime(double travelTime)
	{
		this.travelTime = travelTime;
	}
	
	public void setRouteEdgeIDs(Vector routeEdgeIDs)
	{
		this.routeEdgeIDs = routeEdgeIDs;
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
	 */
	public void writeExternal(ObjectOutput out) throws IOException
	{
		out.writeDouble(travelTime);
		out.writeDouble(travelDist);
		
		// Layout is time, distance, count, then one int id per edge; two edges give 8+8+4+4+4 = 28
		// bytes of primitive data. The count comes from the edge objects, so a route holding only
		// ids writes a count of 0.
		out.writeInt(routeEdges.size());
		Enumeration e = routeEdges.elements();
		while (e.hasMoreElements())
			out.writeInt(((MapProxyEdge)e.nextElement()).id);
	}

	/* (non-Javadoc)
	 * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
	 */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
	{
		travelTime = in.readDouble();
		travelDist = in.readDouble();
		
		int i;
		int size = in.readInt();
		
		for (i = 0;i<size;i++)
			routeEdgeIDs.add(new Integer(in.readInt()));
	}
}
