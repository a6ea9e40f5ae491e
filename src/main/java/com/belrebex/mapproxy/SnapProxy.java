package com.belrebex.mapproxy;

import com.belrebex.mapproxy.config.MapProxyConfig;
import com.belrebex.mapproxy.config.ServerSet;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Global;

import java.io.Serializable;
import java.util.StringTokenizer;

public class SnapProxy implements Serializable
{

    /**
     * serilazation used
     */
    private static final long serialVersionUID = 95617231485239L;

    private static final String strSnapToken = "VSNP";

	private static final int MAX_NUMBER_OF_CHARS_TO_PRINT = 100;

	/**
	 * Converts an X/Y coordinate (latlon) to a point from the address database.
	 * @param ptToSnap the point to be snapped 
	 * @param strDataSource the datasource to snap to. Eg "gdt" or "tig"
	 * @return ProxyAddress of the snapped point or NULL if there was an error
	 */
    public static ProxyAddress convert( ProxyAddress ptToSnap, String strDataSource) throws ProxySocketException
    {
        String strResponse = sendRequest(strSnapToken, ptToSnap, strDataSource);
        return parse(strResponse);
    }

    // Sends the snap request to the servers for interpretation
    private static String sendRequest( String strVSNPCommand, ProxyAddress ptToSnap, String strDataSource)
                                        throws ProxySocketException
    {
        // Values go in as they are, so none may contain | or %, which delimit records and fields.
        String strRequest = strVSNPCommand+"|"+
        					"%LL="+ptToSnap.getLatString()+","+ptToSnap.getLonString()+
            				"%NO="+ptToSnap.getStreetNumber()+
            				"%SN="+ptToSnap.getStreetName()+
            				"%CITY="+ptToSnap.getCity()+
            				"%STATE="+ptToSnap.getState()+
            				"|"+"%DS="+strDataSource+"%LL"+
            				"||";

        ServerSet pServerSet = MapProxyConfig.getDefaultInstance().getServerSet(ptToSnap.getCountry(), true);
        ProxySocket socket = new ProxySocket(pServerSet);

        String strResponse = socket.ddsDirectionRequest(strRequest);
        printDebug(strRequest, "req>>>>>");
        printDebug(strResponse, "resp<<<<");

        return strResponse;
    }

    // parses the string and returns the point on the nearest street snappable
    private static ProxyAddress parse(String strSnapPoint)
    {
        ProxyAddress point = null;

        // if the length is 0 then we don't care about it...
        if (strSnapPoint.length() <= 0)
        {
            return point;
        }

		// otherwise...see if there's a reason to convert the string to a point...
        int nIndex = strSnapPoint.indexOf("S=OK%N=");
        if (nIndex<0)
        {
            return point;
        }

        // Now we've got to see if the point came back 0,0 or another address
        StringTokenizer st = new StringTokenizer(strSnapPoint.substring(7+nIndex),"|");
        // A non-numeric count throws NumberFormatException, which this method does not catch.
        int nAddrCount = Integer.parseInt(st.nextToken());
        Global.P(3,"    SnapProxy.parse(): nAddrCount = "+nAddrCount);

        // the only thing we'll respond to is if we've got synonomous addresses
        if (nAddrCount <= 0)
        {
            return point;
        }
        else
        {
            if (st.hasMoreTokens())
            {
                // The whole reply, not the part after the count, is handed to parseDDSToken.
                point =  ProxyAddress.parseDDSToken(strSnapPoint);
            }
        }

        return point;
    }


	private static void printDebug( String strRequest, String strSource )
	{        
		// Logs at most MAX_NUMBER_OF_CHARS_TO_PRINT (100) characters of each message.
		if( strRequest.length() <= MAX_NUMBER_OF_CHARS_TO_PRINT )
		{
			System.out.println( "MapserverProxy:"+strSource+"::"+strRequest );
		}
		else
		{
			System.out.println( "MapserverProxy:"+strSource+"::"+strRequest.substring( 0, MAX_NUMBER_OF_CHARS_TO_PRINT ) );
		}
	}
    
    public static void main( String []a )
    {
        ProxyAddress ptToSnap = new ProxyAddress("1100 S MAIN ST", "SALINAS", "CA", "", 
                36.6595, -121.658547);

        try
        {
            ProxyAddress retAddr = SnapProxy.convert( ptToSnap, "GDT" );
            if (retAddr == null)
            {
                System.out.println("SnapProxy.main():: no snapped address returned");
                return;
            }
            System.out.println("SnapProxy.main():: retAddr.toString()::"+retAddr.toString());
            System.out.println("SnapProxy.main():: retAddr.(lat,lon) ::"+retAddr.getLatString()+","+retAddr.getLonString() );
        }
        catch (ProxySocketException pse)
        {
            System.out.println("SnapProxy socket exception");
        }
    }
}
