package com.belrebex.mapproxy;

import com.belrebex.mapproxy.route.RouteWithShapePoints;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;
import com.belrebex.util.Configurable;
import com.belrebex.util.Global;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

/**
 * General Image Proxy supporting both Clients and Servers
 */

public class ProxyImage implements Serializable {
    private static final long serialVersionUID = 4573472395678239L;

    public static final int NORTH =0;
    public static final int SOUTH =1;
    public static final int WEST  =2;
    public static final int EAST  =3;
    public static final int NORTH_WEST  =4;
    public static final int NORTH_EAST  =5;
    public static final int SOUTH_WEST  =6;
    public static final int SOUTH_EAST  =7;


    public static final double KM_PER_DEG_LAT = 111.0;
    /**
     * 160 / 100 gives 1.6 kilometres per mile.
     */
    public static final double KM_PER_MILE  = 160.0 / 100.0;
    public static final double KM_PER_DEG_LON = 111.0;
    public static final double MI_PER_DEG_LAT = 69.0;
    public static final double MI_PER_DEG_LON = 69.0;

    public static final double MAP_MOVE_SCALE = 0.2;

    public static final String GDT = "GDT";
    public static final String NAVTECH = "Navigation Technologies";

    // Default copyright
    protected String m_strCopyright = NAVTECH;

    /**
     * Index i holds the string for one-based level i + 1; toSize drops the leading R, so levels 1
     * to 10 span 0.5 to 256 miles of map width.
     */
    public static final String[] DDS_ZOOM_STRING = { "R0.5", "R1", "R2", "R4", "R8", "R16", "R32", "R64",
                                                     "R128", "R256" };

    // URL to image cache servlet on the server
    protected URL m_urlImage;
    protected String m_strWWWImageHost;

    // readable property
    protected static String m_strMapImagePath;
    protected String m_strImageFileName;
    protected boolean m_bValid, m_bOk;

    protected LatLonPoint m_ptMapCenter;
    protected int m_nWidthInPixel, m_nHeightInPixel, m_nLevel;
    /**
     * Map width in miles; compared against toSize values to pick a level.
     */
    protected double m_dSize;
    /**
     * While true, getScaleLevel recomputes the level from m_dSize; setScaleLevel clears it.
     */
    protected boolean m_bIsDefaultScale;

    // safe factor to guarantee that size of all
    // the objects are covered in the map image
    protected double m_dSafeFactor;

    // Vector to store LatLonPoint
    protected Vector m_vecPoint;
    protected int m_nNumMarkers;

    // DDS request string without SHAPE points
    protected String m_strAddOnReq;

    // DDS image request string
    protected String m_strDDSReq;

    // route
    protected Vector m_vecRoute;

    /**
     * If reading web.cfg throws, fields not yet set stay null. resetDefault still runs afterwards.
     * The image key is a random long.
     */
    public ProxyImage() {

        try {
          Configurable m_configFile = new Configurable("web.cfg");
          m_strWWWImageHost = m_configFile.getProperty("prefix");

            if (m_strWWWImageHost == null || m_strWWWImageHost.equals(""))
                m_strWWWImageHost = "http://www.mapimages.example";

            // A configured prefix and the fallback host both get /image appended; a path passed
            // later to getImageRequest replaces the whole value without it.
            m_strWWWImageHost = m_strWWWImageHost+"/image";

            Random rand = new Random();
            m_strImageFileName = "" + Math.abs(rand.nextLong());
            m_urlImage = null;
        }//end try
        catch (Exception except) {
        Global.P(1, "ProxyImage::ProxyImage() - " + except.getMessage());
        Global.P(except);
        }

        resetDefault();

    }   // constructor

    public void resetDefault(){
        m_ptMapCenter = new LatLonPoint();
        m_bOk = false;
        m_bValid = false;

        m_strAddOnReq = "";

        m_nLevel = 2;
        m_dSize  = toSize(1); // size of the first zoom level

        m_bIsDefaultScale = true;
        m_dSafeFactor = 1.3;

        m_vecPoint = new Vector();
        m_nNumMarkers = 0;

        m_nWidthInPixel = 400; // default image width
        m_nHeightInPixel = 300; // default image height

        m_vecRoute = new Vector();
   }

    protected boolean isDefaultScale(){ return m_bIsDefaultScale; }

    public void setSafeFactor(double dVal){
        m_dSafeFactor = dVal;
    }

    public URL getURL() { return m_urlImage; }

    public void setURL(URL urlImage){
        m_urlImage = urlImage;
    }

    /**
     * Valid levels are 1 to 10; anything else throws ArrayIndexOutOfBoundsException.
     */
    public String getZoomString(int nZoomLevel) {
        return (DDS_ZOOM_STRING[nZoomLevel -1]);
    }

    public String getImageFileName(){
        return m_strImageFileName;
    }

    // Return level from 1-10, 10 being the highest
    public int getScaleLevel(){
        // Example: m_dSize 3 gives toLevel 3, so the result is 4, and toSize(4) = 4 is the first
        // size not below 3. A size above 256 makes toLevel return 10, which the min cuts back to
        // 10.
        if(isDefaultScale()) {
            if(!m_ptMapCenter.isValid()) calMapCenter();

            m_nLevel = toLevel(m_dSize);
        }

        return Math.min(10,m_nLevel + 1);
    }

    public void setScaleLevel(int nVal){
        if(nVal > 10) nVal = 10;
        if(nVal < 1) nVal = 1;

        // Stored zero-based, so setScaleLevel(4) leaves m_nLevel at 3.
        m_nLevel = nVal - 1;

        m_bIsDefaultScale = false;
    }

    public String getImageRequest(){

        Global.P(3,"Calling getImageRequest(null)");
        return getImageRequest(null);
    }

    public String getImageRequest (String imagePath){

        // A non-null path replaces the host for this and every later request.
        if (imagePath != null) {
            m_strWWWImageHost = imagePath;
            Global.P(3,"ProxyImage: getImageRequest imagePath NOT null, m_strWWWImageHost = " + m_strWWWImageHost);
        }
        else
            Global.P(3,"ProxyImage: getImageRequest imagePath = null, m_strWWWImageHost = " + m_strWWWImageHost);

        // With no element added, the previous m_strDDSReq is returned unchanged, which is null if
        // none was ever built.
        if(isOK()) {
            // Prepare the IGIF request
            m_strDDSReq = "IGIF|";

            // Set up URL to WWW images
            try {
                setURL (new URL (m_strWWWImageHost + "?key=" +  m_strImageFileName));
            }
            catch (Exception e) {
                Global.P(1, "ProxyImage: getImageRequest() - " + e);
                Global.P(e);
            }

            // Set up zoom level
            String strZoom = getZoomString(getScaleLevel());

            // getScaleLevel above may already have computed the center, in which case this check
            // does nothing.
            if(!m_ptMapCenter.isValid()) calMapCenter();

            // With the default scale the exact size is sent, such as R3.588, and setScaleLevel
            // then fixes the level, so default scale is off from here on and a second call sends
            // the level string instead.
            if(isDefaultScale()){
                strZoom = "R" + (float)m_dSize;
                setScaleLevel(toLevel(m_dSize) + 1);
            }

          String strDataSetUsed = "";
          String strDataSetForListImp="";
            if (this.m_strCopyright.trim().equals("GDT")) {
              strDataSetUsed = "GDT";
              strDataSetForListImp="GDT";
            }
            else {
              strDataSetUsed = "NavTech";
              strDataSetForListImp="NavTech";
            }

            //for list impressions
            int minVal=1;
            if ((this.m_dSize > 1000.0) && (strDataSetForListImp.equals("GDT"))) {
              minVal=7;
              strDataSetForListImp="NavTech";
              strDataSetUsed="NavTech";
            }
            else if ((this.m_dSize > 1000.0) && (strDataSetForListImp.equals("NavTech")))
              minVal=7;
            else if(m_nLevel==9)
              minVal=4;
            else if((m_nLevel==8) || (m_nLevel==7))
              minVal=3;
            else if((m_nLevel==6) || (m_nLevel==5) || (m_nLevel==4))
              minVal=2;

            m_strDDSReq += "%LL=" + getMapCenter().getLatString()+ "," + getMapCenter().getLonString() +
                 "%PD=" + getWidth() + "," + getHeight() + "%ZM=" + strZoom + getShapePointRequestString() + 
                 "|" + "%MS" + "%MR=Copyright 2002 Example Maps, Inc.  Copyright 2002 " + m_strCopyright
                     + "%DS=" + strDataSetForListImp+ "%MINP="+minVal+"||";

            Global.P(3,"=============================================================================\n");
            Global.P(3,"ZOOM SIZE ::" + "m_strDDSReq " + "ZOOM SCALE = "+m_nLevel+" SIZE= "+strZoom+" MIN "+minVal+"\n" +
                     "Dataset used: " + strDataSetUsed + ";  Copyright: " + m_strCopyright + "\n"+
                     "Map Center LL  " + getMapCenter().getLat() + " Width Height " + getWidth() + " " + getHeight() +
                     "\n" + "=============================================================================" + "\n" );
        } // if

        return m_strDDSReq;
    }

    /**
     * Built from the NE and SW corners through toPoint: x is the SW x, y is the NE y minus the
     * height, and width and height are absolute differences.
     */
    protected Rectangle getLLRectangle(){
        Point pt1 = getNorthEast().toPoint();
        Point pt2 = getSouthWest().toPoint();

        int nWidthInLL = Math.abs(pt1.x - pt2.x);
        int nHeightInLL = Math.abs(pt1.y - pt2.y);

        return (new Rectangle(pt2.x, pt1.y-nHeightInLL, nWidthInLL,
            nHeightInLL));
    }

    public void setImageRequest(String strVal){ m_strDDSReq = strVal;}

    protected String getShapePointRequestString(){
        String strObject = "";
        int nNumPoints = 0;

        // set up direction request string
        double lPixLen = m_dSize * 100000.0 / MI_PER_DEG_LAT / m_nWidthInPixel;

        // Each route gets the same pixel length, view rectangle, size and level, though the
        // rectangle and level are recomputed per route.
        for (int i=0; i < m_vecRoute.size(); i++){
            strObject +=((RouteWithShapePoints)m_vecRoute.elementAt(i)).
                getShapePointString((int)lPixLen, getLLRectangle(),
                m_dSize, getScaleLevel());
            nNumPoints += ((RouteWithShapePoints)m_vecRoute.elementAt(i)).
                getShapePointCount();
        }

        String strShapeRequest = "";
        if(nNumPoints > 0){
            strShapeRequest = "ROUT|%S=OK%N=" + nNumPoints + strObject + "|%VR" +
                "||";
            // The prefix carries the length of the ROUT block itself, counted before the prefix is
            // added.
            strShapeRequest = "%" + strShapeRequest.length() + "DDS=" +
                strShapeRequest;
        }
        // Marker fragments are always included, even when no route adds points.
        strShapeRequest = m_strAddOnReq + strShapeRequest;

        return strShapeRequest;
    }

    /**
     * Appends rather than replaces; clean() empties it.
     */
    public void setRequestString(String strVal){
        m_strAddOnReq += strVal;
    }

    // m_nLevel is zero-based while setScaleLevel takes a one-based level
    public void zoomIn(){ setScaleLevel(m_nLevel); }
    /**
     * Example: at m_nLevel 3, scale level 4, zoomOut calls setScaleLevel(5) and zoomIn calls
     * setScaleLevel(3); both clamp to 1..10 and switch off the default scale.
     */
    public void zoomOut(){ setScaleLevel(m_nLevel + 2); }
    public int getWidth() { return m_nWidthInPixel; }
    public void setWidth(int nWidth) { m_nWidthInPixel = nWidth; }
    public int getHeight() { return m_nHeightInPixel; }
    public void setHeight(int nHeight) { m_nHeightInPixel= nHeight; }

    public void setSize(int nWidth, int nHeight) {
        m_nWidthInPixel = nWidth;
        m_nHeightInPixel= nHeight;
    }

    /**
     * Keeps the caller's object, so directional moves below change that same object's fields.
     */
    public void setMapCenter(LatLonPoint ptValue){
        m_ptMapCenter = ptValue;
    }

    /**
     * The offset is a fifth of the map width in degrees, from m_nLevel as it stands: level 4 gives
     * 4 / 69 * 0.2 ≈ 0.0116. Diagonals move both axes by the full offset, and an unknown direction
     * leaves the center unchanged.
     */
    public void  setMapCenter(int nDirection){
        // offset in degrees
        double offset = toSize(Math.min(10, m_nLevel+1)) / MI_PER_DEG_LAT * MAP_MOVE_SCALE;

        Global.P(3,"offset : " + (offset) + "Direction: "+nDirection+"\n");
        Global.P(3,"Center:  " + m_ptMapCenter.m_dLat + " "+ m_ptMapCenter.m_dLon+"\n");

        switch (nDirection){
        case NORTH:
            m_ptMapCenter.m_dLat += offset;
            break;
        case SOUTH:
            m_ptMapCenter.m_dLat -= offset;
            break;
        case WEST:
            m_ptMapCenter.m_dLon -= offset;
            break;
        case EAST:
            m_ptMapCenter.m_dLon += offset;
            break;
        case NORTH_WEST:
            m_ptMapCenter.m_dLat += offset;
            m_ptMapCenter.m_dLon -= offset;
            break;
        case NORTH_EAST:
            m_ptMapCenter.m_dLat += offset;
            m_ptMapCenter.m_dLon += offset;
            break;
        case SOUTH_WEST:
            m_ptMapCenter.m_dLat -= offset;
            m_ptMapCenter.m_dLon -= offset;
            break;
        case SOUTH_EAST:
            m_ptMapCenter.m_dLat -= offset;
            m_ptMapCenter.m_dLon += offset;
            break;
        }
     }


    public LatLonPoint getMapCenter(){
        // With no markers calMapCenter changes nothing, so the center keeps its default value.
        if(!m_ptMapCenter.isValid()) calMapCenter();
        return m_ptMapCenter;
    }

    protected void calMapCenter(){
        // Only markers count; routes added through addMapElement never affect the center or size.
        if (!m_vecPoint.isEmpty()){
            m_nNumMarkers = m_vecPoint.size();
            LatLonPoint aptMapPts[] = new LatLonPoint[m_nNumMarkers];
            for (int i=0; i < aptMapPts.length; i++){
                aptMapPts[i] = (LatLonPoint) m_vecPoint.elementAt(i);
            }

            LatLonPoint ptMapCenter = LatLonPoint.getCenter(aptMapPts);
            setMapCenter(ptMapCenter);

            double dLatBound = LatLonPoint.getLatBound(aptMapPts);
            double dLonBound = LatLonPoint.getLonBound(aptMapPts);

            // The latitude span is stretched by width over height so both spans compare as widths.
            // Example: spans 0.03 and 0.02 at 400x300 give max(0.04, 0.02) = 0.04 degrees, times
            // 69 and 1.3 is about 3.59 miles, which falls on level 4; the floor of 0.5 keeps at
            // least the smallest zoom.
            m_dSize = Math.max(dLatBound / m_nHeightInPixel * m_nWidthInPixel, dLonBound);
            m_dSize = m_dSize * MI_PER_DEG_LAT * m_dSafeFactor;

            m_dSize = Math.max(0.5, m_dSize);
        }
    }

    // Add one map element at a time
    public boolean addMapElement(ProxyAddress loc, int icon){

        boolean bAdded = false;

         // An invalid address returns false and leaves all state unchanged; a valid one gets its
         // icon set before its request fragment is read.
         if(loc.isValid()){
             loc.setIcon(icon);
             m_strAddOnReq += loc.getImageRequest();
             m_vecPoint.addElement(loc.getLatLon());
             m_bOk = true;

             if(GDT.equals(loc.getGeocodingSource()) && !m_strCopyright.equals(GDT)){
               m_strCopyright = GDT;
             }

             bAdded = true;
         }

        return bAdded;
    }

    public boolean addMapElement(RouteWithShapePoints loc) {

        boolean bAdded = false;

        // Only valid routes are kept, and each sets m_bOk just as a marker does.
        if(loc.isValid()){
            m_vecRoute.addElement(loc);

            Global.P(3," Geocoding source "+loc.getDataSet()+ " copyright "+m_strCopyright);
            // If geocoding source is used give copyright
            if(loc.getDataSet().equals(GDT) && !m_strCopyright.equals(GDT)){
              m_strCopyright = GDT;
            }

            m_bOk = true;
            bAdded = true;
        }

        return bAdded;
    }

    /**
     * Finds the smallest zero-based level whose size is not below dSize: 0.5 gives 0, 0.6 gives 1,
     * anything above 256 gives 10.
     */
    public int toLevel(double dSize){
        int nLevel = 0;

        while(nLevel < 10){
            if(dSize > toSize(nLevel + 1)) nLevel++;
            else break;
        }

        return nLevel;
    }

    /**
     * nLevel is one-based, 1 to 10.
     */
    public double toSize(int nLevel){
        return Double.valueOf(getZoomString(nLevel).substring(1)).doubleValue();
    }

    public boolean isOK(){return m_bOk;}
    /**
     * m_bValid changes only through setValid; adding elements sets m_bOk instead.
     */
    public boolean isValid(){return m_bValid;}
    public void setValid(){m_bValid = true;}
    public void setValid(boolean bVal){ m_bValid = bVal;}
    /**
     * Clears marker and added request fragments but keeps points and routes.
     */
    public void clean() { m_strAddOnReq = "";}

    /**
     * Half the level's size, converted with 69 miles per degree on both axes, with the latitude
     * half scaled by height over width. Level 4 at 400x300 gives about 0.0290 degrees of longitude
     * and 0.0217 of latitude either side of the center.
     */
    public LatLonPoint getSouthWest(){

        LatLonPoint centerPt = getMapCenter();
        double dLonSize = toSize(getScaleLevel()) / 2.0;
        dLonSize /= MI_PER_DEG_LON;
        double dLatSize = toSize(getScaleLevel()) / 2.0;
        dLatSize /= MI_PER_DEG_LAT;
        dLatSize = dLatSize / m_nWidthInPixel * m_nHeightInPixel;

        return (new LatLonPoint(centerPt.getLat()-dLatSize, centerPt.getLon()-dLonSize));
    }

    /**
     * Mirror of getSouthWest, adding the same half sizes to the center.
     */
    public LatLonPoint getNorthEast(){
        LatLonPoint centerPt = getMapCenter();
        double dLonSize = toSize(getScaleLevel()) / 2.0;
        dLonSize /= MI_PER_DEG_LON;
        double dLatSize = toSize(getScaleLevel()) / 2.0;
        dLatSize /= MI_PER_DEG_LAT;
        dLatSize = dLatSize / m_nWidthInPixel * m_nHeightInPixel;

        return (new LatLonPoint(centerPt.getLat()+ dLatSize, centerPt.getLon() + dLonSize));
    }


    public static void main(String[] args){} // main method
}
