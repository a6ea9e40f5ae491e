/*
 * Holds one city's name, state and latitude/longitude, and answers city lookups through a single
 * shared table that is built once when the class loads.
 */
package com.belrebex.mapproxy;

import com.belrebex.util.Global;

public class CityCentroid
{
    public String m_strCityName ;
    public String m_strStateName ;
    public double m_dblLat ;
    public double m_dblLon ;

   private static CityHashTable m_CityInfo = null;

   static // loads the city table when the class is loaded
   {
     try
     {
       m_CityInfo = new CityHashTable ();
     }
     catch ( Exception e )
     {
       Global.P ( e );
       Global.P ( 1, "ProxySocket:static - "+e.getMessage() );
     }
   }

   /**
    * Delegates to the shared table, which returns null when the city or state is null, empty or
    * not listed.
    */
   public static CityCentroid queryCityInfo ( String strCity , String strState ) throws Exception
   {
       return m_CityInfo.getCityCentroid( strCity , strState ) ;
   }
}
