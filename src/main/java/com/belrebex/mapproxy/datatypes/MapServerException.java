/*
 * Signals a map server failure and can carry a MapServerStatus; the no-argument form uses a fixed
 * connect or time-out message.
 */
package com.belrebex.mapproxy.datatypes;

import com.belrebex.mapproxy.datatypes.mapserverstatus.MapServerStatus;

public class MapServerException extends Exception
{
	public static final long serialVersionUID = 34723248972343080L;

    private MapServerStatus status;

    public MapServerException()
    {
        super("Map Server Can NOT be connected or time out for return");
    }

    public MapServerException(String sMsg)
    {
        super(sMsg);
    }

    public MapServerException(MapServerStatus status, String sMsg )
    {
        super(sMsg);
        this.status = status;
    }

    /**
     * This is null unless the constructor that takes a status was used.
     */
    public MapServerStatus getMapServerStatus()
    {
        return status;
    }
}
