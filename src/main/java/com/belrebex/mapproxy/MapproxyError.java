package com.belrebex.mapproxy;

import com.telenav.kernel.status.CommonStatus;

/**
 * 
 * MapproxyError.java is the error class for this package
 *
 */
public class MapproxyError extends CommonStatus {
	
	// error table resource filename
	private final static String ERROR_TABLE_FILE = "/config/mapproxy.error.table";
	
	public MapproxyError() {
		super();
	}
	
	public String getTableResource() {
		return ERROR_TABLE_FILE;
	}
	
	// error definition, this is standard MapServer error code
	public final static int MAPSERVER_OK = 0;	/* No Error */
	public final static int MAPSERVER_FATAL = 1;	/* System error, probably of tech support */
	public final static int DATASET_ERROR = 2;	/* Dataset not available at moment */
	public final static int BAD_REQUEST_FORMAT = 3;	/* Incorrect format or data in the request */
	public final static int UNSUPPORT_REQUEST = 4; 	/* The request type is not supported yet */
	public final static int MAPSERVER_FAILED = 5;	/* general failure code */	
	public final static int MAPSERVER_TIMEOUT = 6;  /* Server stopped responsing */
	
	// starting from 100 is the equivalent of route status in GC
	public final static int ROUTE_NOT_FOUND = 100;	/* Unable to find route with given inputs */
	public final static int ORIGIN_NOT_FOUND = 101;	/* Start point not found */
	public final static int DESTINATION_NOT_FOUND = 102; /* End point not found */
	public final static int ORIGIN_NOT_COVER = 103;		/* Start point coverage not found */
	public final static int DESTINATION_NOT_COVER = 104;	/* End point coverage not found */
	public final static int ORIG_DEST_TOO_CLOSE = 105;  /* Too close start/end points */
	public final static int RCM_NOT_FOUND = 106;  		/* Routing constraint module(or fine coverage data) not found for origin or destination */
	public final static int VIA_POINTS_NOT_FOUND = 107; /* Via points are failed to connect origin and destination */

	public final static int BANDHULL_WIDTH_ERROR = 200; /* route directions can't be found because the route is longer than the max width set in the request */
	
	// starting from 300 is the equivalent of RGC status in GC
	public final static int RGC_NOT_FOUND = 300; /* reverse geocode for specified point not found */
	
	// starting from 400 is for MapProxy edge status, they won't be passed to ClientProxy of GC
	public final static int MAPPROXY_EXCEPTION = 400; /* MapProxy exception, detailed info is stored in message */
	public final static int CANNOT_CONNECT = 401;	/* can't connect to the MapServer, maybe the server is down temporarily */
	public final static int WAIT_TIMEOUT = 402;     /* MapProxy can't get a request from FrontQueue to send to MapServer in period of time */
	public final static int CROSS_CLUSTER = 403; 		/* MapProxy can't find a common cluster for origin and destination */
	public final static int MAPPROXY_CONFIG_MISS = 404;	/* MapProxy config file has error */
	
	// starting from 500 is the equavalent of TNGEOCODING result status in GC
	// USe it only for text based Geocoding requests
	public final static int TNGEO_EXACT_FOUND = 500;	// Geocoding succeeded (found exact match)
	public final static int TNGEO_MULTIPLE_MATCH = 501;		// multiple exact match found
	public final static int TNGEO_OVERFLOW_MATCH = 502;		// Too many matched
	public final static int TNGEO_NOT_FOUND = 503;		// Address not found
	public final static int TNGEO_NOT_INRANGE = 504; 	// Nearest address not found
}
