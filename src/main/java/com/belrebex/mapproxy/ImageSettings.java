package com.belrebex.mapproxy;

import com.belrebex.proxycommon.LatLonPoint;

import java.util.Iterator;
import java.util.Vector;

/**
 *
 * A wrapper class to package various image settings together.
 *
 */
public class ImageSettings {
	//image settings
	public static final String IMGSETTINGS_PHONEVIEW = "PhoneViewImageSettings";
	public static final String IMGSETTINGS_DEFAULT = "DefaultImageSettings";
	public static final String IMGSETTINGS_PHONE_COURSE = "PhoneCoarseImageSettings";
	public static final String IMGSETTINGS_PHONE_FINE = "PhoneFineImageSettings";
	/**
	 * Holds the same value as IMGSETTINGS_PHONEVIEW, so a setting set through either constant
	 * compares equal to the other.
	 */
	public static final String IMGSETTINGS_PHONE_VIEW = "PhoneViewImageSettings";
	public static final String IMGSETTINGS_WEB = "WebImageSettings";
	public static final String IMGSETTINGS_TELENAV_MAP = "TelenavMapImageSettings";
	public static final String IMGSETTINGS_TELENAV_WEB = "TelenavWebImageSettings";
	
	//hilite
	public static final String ROUTE_HILITE_1 = "Hilite9"; 
	public static final String ROUTE_HILITE_2 = "Hilite10";
	
	//Image format
	public static final String FORMAT_PNG = "PNG";
	public static final String FORMAT_JPG = "JPG";
	public static final String FORMAT_GIF = "GIF";
	/**
	 * Has the same value as FORMAT_PNG, so images default to PNG.
	 */
	public static final String FORMAT_DEFAULT = "PNG";

	/**
	 * The positionType field below starts as POSITION_TYPE_LL_UR, and no constructor changes it.
	 */
	public static final int POSITION_TYPE_CENTER = 1;
	public static final int POSITION_TYPE_LL_UR = 2;
	
	//constructors
	public ImageSettings(){}
	
	public ImageSettings(LatLonPoint minCorner, LatLonPoint maxCorner, 
			   int width, int height,
			   boolean showMapScale, boolean showCopyright, String imgSetting) {
		// Passes no route lists and zero orientation.
		this(minCorner, maxCorner,width, height, null, null, 0, showMapScale, showCopyright, imgSetting, FORMAT_DEFAULT);
	}
	
	public ImageSettings(LatLonPoint minCorner, LatLonPoint maxCorner, 
						   int width, int height,
						   Vector routePoints1, float orientation,
						   boolean showMapScale, boolean showCopyright, String imgSetting) {
		// Fills only the first route list; the second is null.
		this(minCorner, maxCorner,width, height, routePoints1, null, orientation, showMapScale, showCopyright, imgSetting, FORMAT_DEFAULT);
	}
	
	public ImageSettings(LatLonPoint minCorner, LatLonPoint maxCorner, 
							int width, int height,
							Vector routePoints1, Vector routePoints2, float orientation, 
							boolean showMapScale, boolean showCopyright, String imgSetting) {

		this(minCorner, maxCorner, width, height, routePoints1, routePoints2, orientation, showMapScale, showCopyright, imgSetting, FORMAT_DEFAULT);
	}							  
								  
	/**
	 * Stores each argument as given, without checks. The route Vectors are kept by reference, so
	 * later changes the caller makes to them show up here.
	 */
	public ImageSettings(LatLonPoint minCorner, LatLonPoint maxCorner, 
									int width, int height,
									Vector routePoints1, Vector routePoints2, float orientation, 
									boolean showMapScale, boolean showCopyright, String imgSetting, String imgType) {
		this.minCorner = minCorner;
		this.maxCorner = maxCorner;
		this.width = width;
		this.height = height;
		this.routePoints1 = routePoints1;
		this.routePoints2 = routePoints2;
		this.orientation = orientation;
		this.showMapScale = showMapScale;
		this.showCopyright = showCopyright;
		this.imgSetting = imgSetting;
		this.imgType = imgType;		
	}
	
	//Fields
	public LatLonPoint minCorner;  //minX, minY corner
	public LatLonPoint maxCorner;  //maxX, MaxY corner
	
	/**
	 * No constructor sets centerPoint or zoomLevel. They stay null and 0 unless assigned directly.
	 */
	public LatLonPoint centerPoint;
	public int zoomLevel;
	
	public int width;	
	public int height;
	
	public Vector routePoints1 = null;
	public Vector routePoints2 = null;
	public float orientation = 0;
	
	public boolean showMapScale = false;
	public boolean showCopyright = true;

	public String imgSetting = IMGSETTINGS_DEFAULT;		
	public String imgType = FORMAT_DEFAULT;
	
	//the image position type
	public int positionType = POSITION_TYPE_LL_UR;
	
	//Image parameter
	//jpg quality
	public int jpgQuality = 80;
		
	//png parameters
	public int pngCompression = 5;
	/**
	 * These PNG and JPG values are plain defaults; no method in this class reads them.
	 */
	public int pngColorDepth = 8;
	
	//image simplification
	public int  maxPixelTolerance = 3; //pixel unit		
	
	/**
	 * 
	 * @param vPointSet
	 * @return a Vector of LatLonPoint
	 */	
	public Vector collapseRoutePoints(Vector vPointSet){
		Iterator itLists = vPointSet.iterator();
		// An empty input is returned as the same object, not a copy. Every element is expected to
		// be a Vector.
		if (!itLists.hasNext()) return vPointSet;
		
		//We will consolidate point lists to first one
		Vector vRet = (Vector)  ((Vector)itLists.next()).clone();
				
		// Each later list is cloned and appended in order, so lists [a,b] and [c] give [a,b,c].
		// The input lists themselves are left unchanged.
		while(itLists.hasNext()) {
			Vector vList = (Vector)itLists.next();
			vRet.addAll((Vector)vList.clone());			
		}			
		return vRet;
	}
}
