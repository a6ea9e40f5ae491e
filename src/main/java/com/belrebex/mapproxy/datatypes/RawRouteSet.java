/*
 * Bundles a list of RawRoute objects with the map data their edge ids refer to, plus request and
 * response strings. Writing stores the map data and then the route vector; reading restores both
 * in that order and then resolves each route's ids against the restored map data, so routes come
 * back with edge objects. The request and response strings are not written.
 */
package com.belrebex.mapproxy.datatypes;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Enumeration;
import java.util.Vector;

public class RawRouteSet implements Externalizable {
	public static final long serialVersionUID = 347232343269850L;
	private MapProxyData mapData = null;

    private String strReq = "";
    private String strRes = "";
    
	private Vector routes = new Vector();

	public RawRouteSet() {
		this.mapData = null;
	}

	/**
	 * A null factory leaves mapData null.
	 */
	public RawRouteSet(IMapDataFactory mapFactory) {
		if (null != mapFactory)
			this.mapData = mapFactory.newMapProxyData();
	}

    public MapProxyData getMapData() {
        return mapData;
    }

	public Vector getRoutes()
	{
		return routes;
	}
	
	public void setReq(String strReq)
	{
	    this.strReq = strReq;    
	}
	
    public String getReq()
    {
        return strReq;
    }
    
    public void setRes(String strRes)
    {
        this.strRes = strRes;    
    }
    
    public String getRes()
    {
        return strRes;
    }
	/**
	 * @param mapData
	 *            The mapData to set.
	 */
	public void setRouteData(Vector routes, MapProxyData mapData) {
		this.routes = routes;
		this.mapData = mapData;
	}

	/* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeObject(mapData);
		out.writeObject(routes);
	}

	/* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
		mapData = (MapProxyData)in.readObject();
		routes = (Vector)in.readObject();
		// Any failure while resolving, such as an id not found in the map data, is printed and
		// rethrown as an IOException carrying only its message.
		try
		{
			Enumeration e = routes.elements();
			while (e.hasMoreElements())
			{
				((RawRoute)e.nextElement()).resolveRouteEdges(mapData);
			}
		}
		catch (Exception exe)
		{
			exe.printStackTrace();
			throw new IOException(exe.getMessage());
		}
	}

}
