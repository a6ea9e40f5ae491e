/*
 * Mutable point-of-interest record: name, address parts, county, country, location, speed, heading
 * and geocoding status. Its public fields are read and overwritten directly by PoiCheck.
 */
package com.belrebex.mapproxy.poicheck;

import com.belrebex.mapproxy.datatypes.Country;
import com.belrebex.proxycommon.LatLonPoint;
import com.belrebex.proxycommon.ProxyAddress;

public class PoiRecord
{
  public  int         m_nID;
  public  String         m_sName;
  public  String         m_sStreet;
  public  String         m_sXStreet;
  public  String         m_sNumber;
  public  String         m_sZip;
  public  String         m_sCity;
  public  String         m_sCounty;
  public  String         m_sState;
  public  Country         m_Country = null;
  public  LatLonPoint     m_Point;
  public  double           m_dSpeed;
  public  double           m_dHeading;
  public  int         m_nStatus             = ProxyAddress.NOT_FOUND;
  
  
  /**
   * Every string starts empty rather than null, so the length checks and concatenation in PoiCheck
   * work on fresh records. m_Country stays null and the status stays NOT_FOUND.
   */
  public PoiRecord()
  {
      m_dSpeed   = 0;
      m_dHeading = -999;
      m_sName    = new String();
      m_sStreet  = new String();
      m_sXStreet = new String();
      m_sNumber  = new String();
      m_sZip     = new String();
      m_sCity    = new String();
      m_sCounty  = new String();
      m_sState   = new String();
      m_Point    = new LatLonPoint();
  }
  

  
}
