/*
 * Asks a map server whether a position lies near a street crossing. Every overload funnels into
 * the six-argument FindNearbyCross. It picks a server set from the point's latitude and longitude,
 * sends the query through CommProxy, and has CommParser fill a NearbyCrossStatus from the
 * response.
 */
package com.belrebex.mapproxy;

import com.telenav.kernel.util.datatypes.TnContext;
import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.mapproxy.util.CommParser;
import com.belrebex.proxycommon.LatLonPoint;

import java.util.Iterator;
import java.util.Vector;

/**
   NearbyCrossLookup.java is the interface to check whether the
   given geo position is close to a street cross.
*/
public class NearbyCrossLookup 
{
    protected static final String DDS_NEARBY_CROSS = "ONBX";

    public static NearbyCrossStatus FindNearbyCross(LatLonPoint iGeoPoint) throws ProxySocketException        
    {
        return FindNearbyCross(iGeoPoint,null,null,null,null,-1);
    }
    
    public static NearbyCrossStatus FindNearbyCross(LatLonPoint iGeoPoint, String iStreetName, Vector iCrossStreets, String iStateName) throws ProxySocketException        
    {
        
        if(iCrossStreets != null)
        {
            Iterator it = iCrossStreets.iterator();
            String sCrossStreets = new String();
            while(it.hasNext())
            {
                // Joins the names into one comma-terminated string, so ["A","B"] becomes "A,B,".
                // An empty vector gives an empty string rather than null.
                sCrossStreets += (String)it.next() + ",";
            }
            return FindNearbyCross(iGeoPoint,iStreetName,sCrossStreets,iStateName,null,-1);
        }
        return FindNearbyCross(iGeoPoint,iStreetName,null,iStateName,null,-1);
    }
                           
    public static NearbyCrossStatus FindNearbyCross(LatLonPoint iGeoPoint, String iStreetName, String iCrossStreets, String iStateName) throws ProxySocketException        
    {
        return FindNearbyCross(iGeoPoint,iStreetName,iCrossStreets,iStateName,null,-1);
    }

    public static NearbyCrossStatus FindNearbyCross(LatLonPoint iGeoPoint, String iStreetName, String iCrossStreets, String iStateName,
                                              String iDataSet, int iDebugLevel) throws ProxySocketException    
    {
        NearbyCrossStatus nrbycross = new NearbyCrossStatus();
        
	// get server set
        ServerSet dds_set = MapProxyConfig.getDefaultInstance().getServerSet(iGeoPoint.m_dLat, iGeoPoint.m_dLon, true);
        // When no server set covers this location, the status comes back untouched: isSuccessful
        // is false and the item list is empty.
        if( null == dds_set )
        {
            return nrbycross;
        }
        
        try
        {
            TnContext tnCtxt = new TnContext();
            // The shorter overloads pass null as the dataset here.
            tnCtxt.addProperty("dataset",iDataSet);
            
            CommProxy proxy = new CommProxy(dds_set, tnCtxt );
            proxy.sendNearbyCrossQuery(iGeoPoint,null,null,iStreetName,iCrossStreets,-1);
            
            // The parser writes its results into nrbycross, which is returned once it has been
            // filled.
            CommParser.parseNearbyCrossResponse(proxy.getResponse(),nrbycross);
            return nrbycross;
        }
        catch(Exception e)
        {
            // Any failure while sending or parsing is rethrown as a ProxySocketException with code
            // MAPPROXY_EXCEPTION, keeping only the original message.
            throw new ProxySocketException(MapproxyError.MAPPROXY_EXCEPTION,e.getMessage());
        }
    }
}
