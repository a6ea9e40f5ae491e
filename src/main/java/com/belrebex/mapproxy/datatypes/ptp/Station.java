package com.belrebex.mapproxy.datatypes.ptp;

import com.belrebex.proxycommon.LatLonPoint;

import java.util.Vector;

/**
 * A stop on a Bus line. It starts with id 0, distance 0, an empty point and an empty route list.
 */
public class Station
{
    /**
     * 站名，如上海南站
     */
    private String m_strName;
    
    /**
     * 站别名
     */
    private String m_strAlias;
    
    /**
     * 站id
     */
    private long m_stationId = 0;
    
    /**
     * 站点经纬度
     */
    private LatLonPoint m_point = new LatLonPoint();
    
    /**
     * 步行至下一站的轨迹
     */
    private Vector m_vRoutePoints   = new Vector();
    
    /**
     * 距离
     */
    private long m_distance = 0;

	/**
	 * @return the m_strName
	 */
	public String getName() {
		return m_strName;
	}

	/**
	 * @param name set m_strName
	 */
	public void setName(String name) {
		m_strName = name;
	}

	/**
	 * @return the m_strAlias
	 */
	public String getAlias() {
		return m_strAlias;
	}

	/**
	 * @param alias set m_strAlias
	 */
	public void setAlias(String alias) {
		m_strAlias = alias;
	}

	/**
	 * @return the m_stationId
	 */
	public long getId() {
		return m_stationId;
	}

	/**
	 * @param stationId set m_stationId
	 */
	public void setId(long stationId) {
		m_stationId = stationId;
	}
	
	/**
	 * @return the m_point
	 */
	public LatLonPoint getPoint() {
		return m_point;
	}
	
	/**
	 * Latitude first, then longitude, each in Double.toString form. For example, lat 1.5 and lon
	 * 2.0 give "1.5,2.0".
	 */
	public String getPointStr()
	{
	    return new StringBuffer().append( Double.toString( m_point.getLat() ) )
	    					     .append( "," )
	    					     .append( Double.toString( m_point.getLon() ) ).toString();
	}

	/**
	 * @param point set m_point
	 */
	public void setPoint(LatLonPoint point) {
		m_point = point;
	}
	
	/**
	 * Writes into the current point object. A point passed to setPoint and still held elsewhere
	 * changes there too.
	 */
	public void setLat( double dLat )
	{
	    m_point.setLat( dLat );
	}
	
	public void setLon( double dLon )
	{
	    m_point.setLon( dLon );
	}
	/**
	 * @return the m_vRoutePoints
	 */
	public Vector getRoutePoints() {
		return m_vRoutePoints;
	}

	/**
	 * @param routePoints set m_vRoutePoints
	 */
	public void setRoutePoints(Vector routePoints) {
		// Stores the reference as given. After a null, addRoutePoint throws.
		m_vRoutePoints = routePoints;
	}
	
	public void addRoutePoint( LatLonPoint point )
	{
	    m_vRoutePoints.addElement( point );
	}
	
	public long getDistance()
	{
		return m_distance;
	}
	
	public void setDistance( long dis )
	{
		m_distance = dis;
	}
}
