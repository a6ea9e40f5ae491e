package com.belrebex.mapproxy.datatypes.ptp;

import java.util.Vector;

/**
 * One transit line with its ordered stations. The first and last entries give the from and to
 * stations.
 */
public class Bus
{
    /**
     * Each type is its own bit, so types can be OR-ed into one long. For example, night plus
     * subway = 2 | 8 = 10.
     */
    public static final long BUSTYPE_COMMON		= 1;	// 普通公交
    public static final long BUSTYPE_NIGHT		= 1<<1;	// 民工专线，夜班车
    public static final long BUSTYPE_TIDE		= 1<<2;	// 潮汐专线
    public static final long BUSTYPE_SUBWAY 	= 1<<3; // 地铁
    public static final long BUSTYPE_LIGHTWAY 	= 1<<4; // 轻轨
    public static final long BUSTYPE_ELECTRIC 	= 1<<5; // 无轨电车
    public static final long BUSTYPE_SPECIAL 	= 1<<6; // 特殊专线
    
    /**
     * 线路名字，如M5H
     */
    private String m_strName;
    
    /**
     * 编号
     */
    private String m_strNum;
    
    /**
     * 方向
     */
    private String m_strDirection;
    
    /**
     * 公交id
     */
    private long m_busId;
    
    /**
     * 公交类型，步行？ 
     */
    private long m_type;
        
    /**
     * 发车间隔，单位分钟
     */
    private long m_intervalTime;
    
    /**
     * 站集合，包含了 Station 对象
     */
    private Vector m_vStations = new Vector();
    
    /**
     * 首末车时间，格式：hh:mm-hh:mm
     */
    private String m_strSpanTime;

	/**
	 * @return the string name
	 */
	public String getName() {
		return m_strName;
	}

	/**
	 * @param strName set string name
	 */
	public void setName(String strName) {
		m_strName = strName;
	}

	public String getNum() {
		return m_strNum;
	}

	public void setNum(String string) {
		m_strNum = string;
	}

	/**
	 * @return the string direction
	 */
	public String getDirection() {
		return m_strDirection;
	}

	/**
	 * @param strDirection set string direction
	 */
	public void setDirection(String strDirection) {
		m_strDirection = strDirection;
	}

    /**
	 * @return the m_busId
	 */
	public long getId() {
		return m_busId;
	}

	/**
	 * @param busId set m_busId
	 */
	public void setId(long busId) {
		m_busId = busId;
	}

	/**
	 * @return the m_type
	 */
	public long getType() {
		return m_type;
	}

	/**
	 * @param type set m_type
	 */
	public void setType(long type) {
		m_type = type;
	}

	/**
	 * @return the m_intervalTime
	 */
	public long getIntervalTime() {
		return m_intervalTime;
	}

	/**
	 * @param intervalTime set m_intervalTime
	 */
	public void setIntervalTime(long intervalTime) {
		m_intervalTime = intervalTime;
	}

	/**
	 * @return the m_vStations
	 */
	public Vector getStations() {
		return m_vStations;
	}

	/**
	 * @param stations set m_vStations
	 */
	public void setStations(Vector stations) {
		// Stores the reference as given. After a null, addStation, getStationNum and the from/to
		// getters throw.
		m_vStations = stations;
	}
	
	/**
	 * The index must be in 0..getStationNum()-1. Otherwise elementAt throws, unlike the from/to
	 * getters, which guard the empty case.
	 */
	public Station getStation( int stationIndex )
	{
	    return (Station)m_vStations.elementAt( stationIndex );
	}
	
	public void addStation( Station station )
	{
	    m_vStations.addElement( station );
	}
	
	public int getStationNum()
	{
	    return m_vStations.size();
	}

	/**
	 * @return the m_strSpanTime
	 */
	public String getSpanTime() {
		return m_strSpanTime;
	}

	/**
	 * @param spanTime set m_strSpanTime
	 */
	public void setSpanTime(String spanTime) {
		m_strSpanTime = spanTime;
	}
	
	/**
	 * Returns "" for an empty list instead of throwing.
	 */
	public String getFromStationName()
	{
	    if( m_vStations.isEmpty() )
	        return "";
	    return ((Station)m_vStations.elementAt( 0 )).getName();
	}
	
	/**
	 * Returns -1 for an empty list, which stays distinct from a Station's default id of 0.
	 */
	public long getFromStationId()
	{
	    if( m_vStations.isEmpty() )
	        return -1;
	    return ((Station)m_vStations.elementAt( 0 )).getId();
	}
	
	/**
	 * The last station is taken as the end of the line, with the same empty-list fallback as the
	 * from getters.
	 */
	public String getToStationName()
	{
	    if( m_vStations.isEmpty() )
	        return "";
	    return ((Station)m_vStations.elementAt( m_vStations.size()-1 )).getName();
	}
	
	public long getToStationId()
	{
	    if( m_vStations.isEmpty() )
	        return -1;
	    return ((Station)m_vStations.elementAt( m_vStations.size()-1 )).getId();
	}
}
