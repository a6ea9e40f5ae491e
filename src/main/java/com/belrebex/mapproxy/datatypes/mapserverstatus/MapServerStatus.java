/*
 * Base result type for map server calls: subclasses add a payload, while this class carries the
 * status code, error text, and the request and response in either text or binary form. Status
 * starts as S_UNINITIALIZED with a matching message until a constructor or caller sets it. Two
 * families of codes share one integer space, separated by the bit masks below.
 */
package com.belrebex.mapproxy.datatypes.mapserverstatus;

import com.belrebex.mapproxy.MapproxyError;

public class MapServerStatus
{	
    /**
     * 31 is the largest value that fits MAPPSERVER_CEC_BITMASK, so this marker stays within the
     * low five-bit range.
     */
    public static final int S_UNINITIALIZED		= 31;

	public static final int S_MAPSERVER_OK 		= 0;
	public static final int S_FAILED				= 1;
	public static final int S_EMPTY_RESPONSE 		= 2;
	public static final int S_MALFORMED_RESPONSE 	= 3;
	public static final int S_MAPSERVER_NOT_FOUND  = 4; // raa.pl request, we didn't find a mapserver for x,y
	public static final int S_OUT_OF_BOUNDS        = 5;

	
	/**
	 * Mapproxy codes are small numbers shifted left by five so they sit above the map server
	 * codes; S_OK is zero, so ORing with it changes nothing, giving S_MULTIPLE_MATCHES = 1<<5 =
	 * 32, S_NOT_FOUND = 64 and S_FATAL = 15<<5 = 480.
	 */
	private final static int MAPPROXY_SHIFT  = 5;
	public static final int S_OK					= 0;
	public static final int S_MULTIPLE_MATCHES		= S_OK | (1<<MAPPROXY_SHIFT ); 
	public static final int S_NOT_FOUND			= S_OK | (2<<MAPPROXY_SHIFT ); 
	public static final int S_MAPSERVER_FAILED 	= S_OK | (3<<MAPPROXY_SHIFT );
	public static final int S_CONNECT_ERROR     	= S_OK | (4<<MAPPROXY_SHIFT );	
	public static final int S_MAPSERVER_TIMEOUT	= S_OK | (5<<MAPPROXY_SHIFT ); 
	public static final int S_UNSUPPORTED 		= S_OK | (6<<MAPPROXY_SHIFT );	
	public static final int S_CROSS_CLUSTER 		= S_OK | (7<<MAPPROXY_SHIFT );
	public static final int S_EXACT_FOUND 			= S_OK | (8<<MAPPROXY_SHIFT ); // address matched exactly
	public static final int S_OVERFLOW_MATCH 		= S_OK | (9<<MAPPROXY_SHIFT ); // result overflow, but still some results
	public static final int S_NOT_INRANGE 			= S_OK | (10<<MAPPROXY_SHIFT); // lrr out of range
	public static final int S_FATAL = S_OK | (15<<MAPPROXY_SHIFT);

	/**
	 * 0x1F selects bits 0–4 (values 0–31) and 0xF<<5 = 0x1E0 selects bits 5–8, so masking a
	 * combined value recovers each family; for example, 480|3 masks to 3 and 480.
	 */
	public static final long MAPPSERVER_CEC_BITMASK = 0x1F;
	public static final long MAPPROXY_CEC_BITMASK = 0xF << MAPPROXY_SHIFT;
	
	public String errorMsg 			= "S_UNINITIALIZED";
	public int    status			= S_UNINITIALIZED;
	public long   cec;
	public MapproxyError cecCode 	= new MapproxyError();
	public String request;
	public String response;
		
	public byte[] binRequest;
	public byte[] binResponse;

	
	public MapServerStatus() {}
	
	/**
	 * Text form of the constructor; binRequest and binResponse stay null.
	 */
	public MapServerStatus( int status, String errorMsg, String request, String response )
	{
		this.status   = status;
		this.errorMsg = errorMsg;
		this.request  = request;
		this.response = response;		
	}
	
	/**
	 * Binary form of the constructor; the request and response strings stay null.
	 */
	public MapServerStatus( int status, String errorMsg, byte[] binRequest, byte[] binResponse )
	{
		this.status     = status;
		this.errorMsg   = errorMsg;
		this.binRequest = binRequest;
		this.binResponse = binResponse;		
	}
}
